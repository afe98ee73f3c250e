/*
 * Holds back key events while buffering is on and replays them later. processKeyEvent copies each
 * unconsumed event into a list and consumes the original, and stopBuffering clears the flag and
 * replays the list on the Swing thread. When the focus manager is a PduiInputManager in an event
 * transaction, events stay queued, and Enter, Tab and F1 to F12 are routed through that manager
 * instead of straight to the focus owner.
 */
package garvinia;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.FocusManager;

import zenderen.PduiInputManager;

public class JGKeyboardBuffer
{
   /**
    * Distinct KeyEvent subclass used for the stored copies.
    */
   public class BufferedKeyEvent extends KeyEvent
   {
      public BufferedKeyEvent(Component source, int id, long when, int modifiers, int keycode, char keychar)
      {
         super(source, id, when, modifiers, keycode, keychar);
      }
   }
      
   private boolean myIsBuffering=false;

   /**
    * Copies in arrival order, filled by processKeyEvent and drained by stopBuffering.
    */
   private ArrayList myBuffer=new ArrayList();
   
   public void startBuffering()
   {
      new JGSwingCmd(){public void run(){myIsBuffering=true;}}.goLater(true);
   }

   private void sendEvent(KeyEvent e,PduiInputManager im)
   {
      Checker.assertSwingThread();
      
      Component focusOwner=FocusManager.getCurrentManager().getFocusOwner();    
      
      // Enter, Tab and F1 to F12 go to the input manager with the event's own component when one
      // exists; every other key, and these keys when im is null, is dispatched straight to the
      // current focus owner.
      if (e.getKeyChar()=='\n'||e.getKeyCode()==java.awt.event.KeyEvent.VK_F1||e.getKeyCode()==java.awt.event.KeyEvent.VK_F2||e.getKeyCode()==java.awt.event.KeyEvent.VK_F3||e.getKeyCode()==java.awt.event.KeyEvent.VK_F4||e.getKeyCode()==java.awt.event.KeyEvent.VK_F5||e.getKeyCode()==java.awt.event.KeyEvent.VK_F6||e.getKeyCode()==java.awt.event.KeyEvent.VK_F7||e.getKeyCode()==java.awt.event.KeyEvent.VK_F8||e.getKeyCode()==java.awt.event.KeyEvent.VK_F9||e.getKeyCode()==java.awt.event.KeyEvent.VK_F10||e.getKeyCode()==java.awt.event.KeyEvent.VK_F11||e.getKeyCode()==java.awt.event.KeyEvent.VK_F12||e.getKeyCode()==java.awt.event.KeyEvent.VK_TAB)
      {                        
         if (im!=null)
         {
            im.processKeyEvent(e.getComponent(),e);
         }
         else
         {
            focusOwner.dispatchEvent(e);
         }
      }
      else 
      {
         focusOwner.dispatchEvent(e);
      }   
   }

   public void stopBuffering()
   {
      new JGSwingCmd()
      {
         public void run()
         {
            myIsBuffering=false;
            
            // The list is copied and cleared first so events re-queued during a transaction land
            // in the emptied buffer and the loop never iterates over what it adds.
            ArrayList eventlist=(ArrayList)myBuffer.clone();

            myBuffer.clear();
            
            // With no focus owner the copied events are dropped, since the buffer was already
            // cleared.
            if (FocusManager.getCurrentManager().getFocusOwner()==null)
            {
               return;
            }

            PduiInputManager im=null;
            
            if (FocusManager.getCurrentManager() instanceof PduiInputManager)
            {
               im=(PduiInputManager)FocusManager.getCurrentManager();
            }
            
            for (int i=0;i<eventlist.size();++i)
            {
               //If in a transaction then we've got to keep the events buffered..
               
               if (im!=null&&im.isInEventTransaction())
               {
                  myBuffer.add(eventlist.get(i));
               }
               else
               {
                  sendEvent((KeyEvent)eventlist.get(i),im);
               }
            }
         }
      }.go();
   }

   public boolean isBuffering()
   {
      return myIsBuffering;
   }

   public void processKeyEvent(Component c, KeyEvent e)
   {
      // When not buffering, or the event is already consumed, the method does nothing and the
      // event passes on untouched.
      if (myIsBuffering&&!e.isConsumed())
      {
         // The copy keeps source, id, time, modifiers, key code and char; consuming the original
         // stops its normal delivery.
         KeyEvent copy=new BufferedKeyEvent((Component)e.getSource(),e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar());
         
         myBuffer.add(copy);      
         
         e.consume();
      
         return; //Suppress the keyevent (consumption)
      }         
   }
}
