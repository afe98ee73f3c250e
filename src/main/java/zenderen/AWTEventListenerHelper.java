/*
 * Global AWT listener that turns mouse and key events into actions on the PduiFrame that contains
 * the event source. For mouse events, it converts the point into window coordinates by adding each
 * ancestor's offset up to the Window. It then updates the cursor appendices, the balloon tip, the
 * stored mouse position and, if enabled, the title. For key presses, it hides the balloon tip and
 * shows it again on F1. Events from windows that are not a PduiFrame are ignored.
 */
package zenderen;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * AWTEventListenerHelper.java: Kleine Helferklasse zur Ermittlung der globalen X/Y Position der Maus. 
 * */
class AWTEventListenerHelper implements AWTEventListener
{
  public void eventDispatched(AWTEvent e)
  {
    if (e instanceof java.awt.event.MouseEvent)
    {
      MouseEvent me = (MouseEvent)e;

      int x = me.getX();
      int y = me.getY();

      if (!(me.getSource() instanceof java.awt.Component))
        return;
      Component c = (Component)me.getSource();

      // Offsets add up parent by parent, so a click at (5,5) in a button at (10,20) inside a panel
      // at (0,30) gives (15,55). The Window's own position is never added. A null parent means the
      // component is not inside a window, so the event is dropped.
      while (!(c instanceof Window))
      {
        // Aufschlagen und Parent ausser Window nicht erlaubt
        if (c == null)
          return;
        // Hinzaddieren...
        x += c.getX();
        y += c.getY();
        // Wieder nach oben gehen.
        c = c.getParent();
      }

      if (!(c instanceof PduiFrame))
        return;
      PduiFrame pduiFrame = (PduiFrame)c;

      if (me.getID() == MouseEvent.MOUSE_MOVED)
        pduiFrame.manageCursorAppendix(x, y);

      else if (me.getID() == MouseEvent.MOUSE_CLICKED)
      {
        pduiFrame.hideBalloonTip();
        pduiFrame.manageCursorAppendix(x, y);
      }

      // Maus ausserhalb des ursprünglich Untergeordneten Fensters? Alle Appendices löschen.
      else if (me.getID() == MouseEvent.MOUSE_EXITED)
      {
        // MOUSE_EXITED arrives for every component the mouse leaves, so appendices are removed
        // only when the frame itself is left.
        if (me.getSource() == pduiFrame)
          pduiFrame.removeCursorAppendices();
      }

      else if (me.getID() == MouseEvent.MOUSE_DRAGGED)
      {
        pduiFrame.manageCursorAppendix(x, y);
      }

      // This runs for every mouse event id, including pressed, released and entered, not just the
      // four handled above.
      pduiFrame.setCurrentMousePosition(new Point(x, y));

      if (pduiFrame.isShowingMousePosition())
        pduiFrame.setTitle(x + "::" + y);
    }

    if (e instanceof java.awt.event.KeyEvent)
    {
      KeyEvent ke = (KeyEvent)e;

      Component c = (Component)e.getSource();
      while (!(c instanceof Window))
        c = c.getParent();

      if (!(c instanceof PduiFrame))
        return;
      PduiFrame pduiFrame = (PduiFrame)c;

      if (ke.getID() == KeyEvent.KEY_PRESSED)
      {
        pduiFrame.hideBalloonTip();
        if (ke.getKeyCode() == KeyEvent.VK_F1)
        {
          pduiFrame.showBalloonTip();
          // Consuming F1 stops the key from being dispatched further.
          ke.consume();
        }
      }
    }
  }
}

// Eof
