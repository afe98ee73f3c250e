package garvinia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Square button showing a downward-pointing arrow. This is useful when
 * using an editable JComboBox, which does not come with an arrow
 * button for selecting pre-defined list values, so a button is needed
 * that lets the user perform the same functionality.
 */
public class ComboBoxButton
   extends JButton
{
   /**
    * Constructor.
    */
   public ComboBoxButton()
   {
      super();

      // not default button for the GUI
      setDefaultCapable(false);

      // set the arrow icon (pointing down!) in normal and disabled
      // state
      int mySize = getHeight();

      // A new button has zero size, so both icons start at size 0 and paintComponent replaces them
      // once the button has a height. super.setIcon is needed because this class's own setIcon
      // ignores its argument.
      super.setIcon(new ComboButtonIcon(mySize, Color.black));
      super.setDisabledIcon(new ComboButtonIcon(mySize, Color.gray));
   }


   /**
    * Called when the component needs to be repainted. We redefine this
    * method to make sure that we get the icon sizes correct. If the
    * icon sizes are incorrect, then a new ComboButtonIcon must be created
    * with the correct size.
    *
    * @param g  handle to graphics object
    */
   public void paintComponent(final Graphics g)
   {
      int mySize = getHeight();

      Icon oldIcon = super.getIcon();
      Icon oldDisabledIcon = super.getDisabledIcon();

      // Icons are rebuilt only when the height changes. For example, a button resized to 24 pixels
      // gets two new 24 by 24 icons before painting.
      if (oldIcon.getIconHeight() != mySize ||
            oldDisabledIcon.getIconHeight() != mySize)
      {
         super.setIcon(new ComboButtonIcon(mySize, Color.black));
         super.setDisabledIcon(new ComboButtonIcon(mySize, Color.gray));
      }

      super.paintComponent(g);
   }


   /**
    * Overridden to disable the text associated with the button.
    * 
    * @param text
    */
   public void setText(String text)
   {
   }
   

   /**
    * Overridden to disable the icon associated with this button.
    * 
    * @param icon
    */
   public void setIcon(Icon icon)
   {
   }
   

   /**
    * Overridden to disable any focus that may have inadvertantly
    * transfered to this button.
    */
   public void requestFocus()
   {
   }
   

   /**
    * Override since default gives us something that is too big.
    * 
    * @return Dimension
    */
   public Dimension getMinimumSize()
   {
      // The button is square, with the parent's height on both sides. It must already be in a
      // container, since getParent() is dereferenced here.
      int size = super.getParent().getHeight();
      return new Dimension(size, size);
   }
   

   /**
    * Override since default gives us something that is too big.
    * 
    * @return Dimension
    */
   public Dimension getPreferredSize()
   {
      // Same square size as getMinimumSize.
      int size = super.getParent().getHeight();
      return new Dimension(size, size);
   }
   

   /**
    * Override since default gives us something that is too big.
    * 
    * @return Dimension
    */
   public Dimension getMaximumSize()
   {
      // Same square size as getMinimumSize.
      int size = super.getParent().getHeight();
      return new Dimension(size, size);
   }
}
