package garvinia;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Abstract version of JGAbstractAction that catches exceptions that will otherwise
 * go undetected by the JVM. These exceptions are caught and reported
 * via the GarviNia.handleException() method.
 *
 * <p> To use, create an instance and override the abstract
 * jgactionPerformed() method. E.g.,
 * <pre class="code">
 *    // Add an action for a button
 *    myButton.setAction(new JGAbstractAction("Button")
 *    {
 *       public void jgactionPerformed(ActionEvent e)
 *       {
 *          // do something
 *       }
 *    });
 * </pre>
 */
public abstract class JGAbstractAction
   extends AbstractAction
{
   /**
    * Construct with the given action name.
    *
    * @param name of the action.
    */
   public JGAbstractAction(final String name)
   {
      super(name);
   }


   /**
    * Calls jgactionPerformed() and reports any exception it throws.
    */
   public final void actionPerformed(final ActionEvent e)
   {
      // Only Exception is caught, so Errors still reach the event thread. actionPerformed is
      // final, so every subclass goes through this handling.
      try
      {
         jgactionPerformed(e);
      }
      catch (Exception ex)
      {
         // The exception is reported here and is not passed to the caller of actionPerformed.
         GarviNia.handleException(ex);
      }
   }


   /**
    * We implement similar to actionPerformed but without the final
    * qualifier. Since we have declared the final qualifier for the
    * actionPerformed() method, we must have a different method that
    * cannot be declared final.
    *
    * @param e
    *
    * @see javax.swing.AbstractAction
    */
   abstract public void jgactionPerformed(ActionEvent e);
}
