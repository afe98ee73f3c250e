package garvinia;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JTextArea;

/**
 * Purpose:     Multi-line text block with lockable content and its own
 *              mouse listener handling. <br>
 */
public class  JGTextBlock extends JTextArea {
        static final char CURSORCHAR = '\u25c6';

        private boolean myIsLocked;
        private ArrayList myMouseListeners = new ArrayList();

        public JGTextBlock() {super();}
        public void setForeground(Color c)

                // Keep the text color the same when the control is disabled
                {super.setForeground(c); setDisabledTextColor(c);}
        public JGTextBlock(String content)
                {super(content);}
        public boolean isFocusTraversable()
                {return true;}

        public void setText(String s) {
                Checker.assertSwingThread();

                // Show \u0001 as the cursor char and strip the lock prefix;
                // getText reverses this.

                s = s.replace('\u0001', CURSORCHAR);
                myIsLocked = JGTextAreaCell.isLocked(s);
                if (myIsLocked)
                        s = JGTextAreaCell.unlock(s);
                super.setText(s);
        }

        public String getText() {
                if (myIsLocked)
                        return JGTextAreaCell.getLockPrefix() + super.getText().replace(CURSORCHAR, '\u0001');
                else
                        return new String(super.getText().replace(CURSORCHAR, '\u0001'));
        }
        protected void processMouseEvent(MouseEvent e) {
                // The block only handles mouse events itself while it has focus;
                // registered JGMouseListeners always get them.
                Checker.assertSwingThread();
                if (hasFocus()) super.processMouseEvent(e);
                for (int i = 0; i < myMouseListeners.size(); i++) {
                        MouseListener l = (MouseListener)myMouseListeners.get(i);
                        if (l instanceof JGMouseListener) {
                                switch (e.getID()) {
                                        case MouseEvent.MOUSE_CLICKED:
                                                l.mouseClicked(e);
                                                break;
                                        case MouseEvent.MOUSE_PRESSED:
                                                l.mousePressed(e);
                                                break;
                                        case MouseEvent.MOUSE_RELEASED:
                                                l.mouseReleased(e);
                                                break;
                                        case MouseEvent.MOUSE_ENTERED:
                                                l.mouseEntered(e);
                                                break;
                                        case MouseEvent.MOUSE_EXITED:
                                                l.mouseExited(e);
                                                break;
                                }
                        }
                }
        }
        public void addMouseListener(MouseListener l)
                {if (myMouseListeners       != null) myMouseListeners       .add(l);        else super.addMouseListener(l);}
        public void removeMouseListener(MouseListener l)
                {if (myMouseListeners       != null) myMouseListeners       .remove(l); else super.removeMouseListener(l);}
}
