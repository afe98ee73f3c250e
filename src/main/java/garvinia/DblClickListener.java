package garvinia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * Used to wrap another mouse listener and reimplement the
 * mouseClicked() method so that a single click is only passed on to
 * the parent's mouseClicked() method when an interval timer fires
 * before a second click is made. If a second click arrives in time,
 * it is passed on to the parent immediately instead.
 */
public class DblClickListener
   implements JGMouseListener
{
   /**
    * Receives all mouse events; single mouse clicks are delayed until
    * the timer fires.
    */
   private JGMouseListener myParent;

   /**
    * Stores mouse event data for a pending single mouse click. If the
    * timer doesn't expire before another mouse event is generated,
    * then the pending single mouse click becomes a double mouse click.
    */
   private MouseEvent myPendingSingleClick;


   /**
    * Constructor that allows the caller to specify another mouse
    * listener instance.
    *
    * @param parent JGMouseListener instance to be wrapped by this
    * instance.
    */
   public DblClickListener(final JGMouseListener parent )
   {
      myParent = parent;
   }
   

   /**
    * Used to detect the occurrence of a second mouse click within the
    * given interval.
    */ 
   private final Timer myTimer = new Timer(200, new ActionListener()
   {
      // Runs on the event thread when 200 ms pass without a second click. A Timer repeats by
      // default, so it is stopped here after one delivery.
      public void actionPerformed(final ActionEvent e)
      {
         if(myPendingSingleClick != null)
         {
            myParent.mouseClicked(myPendingSingleClick);
         }
         
         myTimer.stop();
      }
   });
   
   
   //===================================================================
   // Start of JGMouseListener interface implementation.
   //===================================================================

   /**
    * Delays single clicks until the timer fires; a second click within
    * the interval is passed on at once.
    */
   public void mouseClicked(final MouseEvent e)
   {
      // A running timer means a first click is waiting. The second click is passed on instead, and
      // the waiting one is never delivered.
      if(myTimer.isRunning())
      {
         myTimer.stop();
         // double mouse click.
         myParent.mouseClicked(e);
      }
      else
      {
         // single mouse click; keep going
         myPendingSingleClick = e;
         // restart also starts a stopped timer, so each first click opens a fresh 200 ms window.
         myTimer.restart();
      }
   }

   /**
    * Events other than clicks are passed on at once, without delay.
    */
   public void mousePressed(final MouseEvent e)
   {
      myParent.mousePressed(e);
   }


   public void mouseReleased(final MouseEvent e)
   {
      myParent.mouseReleased(e);
   }


   public void mouseEntered(final MouseEvent e)
   {
      myParent.mouseEntered(e);
   }


   public void mouseExited(final MouseEvent e)
   {
      myParent.mouseExited(e);
   }
   
   //===================================================================
   // End of JGMouseListener Implementation.
   //===================================================================
}
