package garvinia;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

/**
 * Purpose:     Single-line text cell with lockable content, upshift/downshift,
 *              a maximum length and its own mouse and key listener handling.
 */


public class JGTextAreaCell extends JPasswordField implements JGTextControl2, Cloneable {

        //***************************************************************************
        //
        //  Purpose:      Handles mouse and keyboard events sent from the contained
        //                text control.  Allows user to override cell mouse and cell
        //                keyboard events.
        //
        //***************************************************************************
        private ArrayList myMouseListeners;
        private ArrayList myMouseMotionListeners;
        private ArrayList myKeyListeners;
        /**
         * Method: processKeyEvent <br>
         * <br>
         * Passes keyboard events to the registered JGKeyListeners before the field handles them. <br>
         *
         */
        public void processKeyEvent(KeyEvent e) {
                Checker.assertSwingThread();
                for (int i = 0; i < myKeyListeners.size(); i++) {
                        KeyListener l = (KeyListener)myKeyListeners.get(i);
                        if (l instanceof JGKeyListener) {
                                switch (e.getID()) {
                                        case KeyEvent.KEY_TYPED:
                                                if (e.getKeyCode() == KeyEvent.VK_F10)
                                                        e.consume();
                                                l.keyTyped(e);
                                                break;
                                        case KeyEvent.KEY_PRESSED:
                                                if (e.getKeyCode() == KeyEvent.VK_F10)
                                                        e.consume();
                                                l.keyPressed(e);
                                                break;
                                        case KeyEvent.KEY_RELEASED:
                                                l.keyReleased(e);
                                                break;
                                }
                        }
                }
                
                // Up, down, page up and page down are not passed to the field itself.
                if (e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN
                        && e.getKeyCode() != KeyEvent.VK_PAGE_UP && e.getKeyCode() != KeyEvent.VK_PAGE_DOWN)

                        // Okay to process it now
                        super.processKeyEvent(e);
                        
                // Continuing input needs to know the text has changed,
                // not the keystroke. So fire the event AFTER processing the
                // key
                if (e.getID() == KeyEvent.KEY_TYPED) {
                        Iterator i = myAfterKeyTypedListeners.iterator();
                        while (i.hasNext()) {
                                ((AfterKeyTypedListener)i.next()).afterKeyTyped(e);
                        }
                }
        }
        
        protected void processMouseEvent(MouseEvent e) {
                // The field only handles mouse events itself while it has focus;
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

        protected void processMouseMotionEvent(MouseEvent e) {
                // Same as processMouseEvent, but every registered motion listener is called
                Checker.assertSwingThread();
                if (hasFocus()) super.processMouseMotionEvent(e);
                for (int i = 0; i < myMouseMotionListeners.size(); i++) {
                        MouseMotionListener l = (MouseMotionListener)myMouseMotionListeners.get(i);
                        switch (e.getID()) {
                                case MouseEvent.MOUSE_MOVED:
                                        l.mouseMoved(e);
                                        break;
                                case MouseEvent.MOUSE_DRAGGED:
                                        l.mouseDragged(e);
                                        break;
                        }
                }
        }
        public void addKeyListener(KeyListener l)           {if (myKeyListeners                 != null) myKeyListeners.add(l);                 else super.addKeyListener(l);}
        public void removeKeyListener(KeyListener l)        {if (myKeyListeners                 != null) myKeyListeners.remove(l);              else super.removeKeyListener(l);}
        public void addMouseListener(MouseListener l)       {if (myMouseListeners                   != null) myMouseListeners                   .add(l);    else super.addMouseListener(l);}
        public void removeMouseListener(MouseListener l)        {if (myMouseListeners                   != null) myMouseListeners                   .remove(l); else super.removeMouseListener(l);}
        public void addMouseMotionListener(MouseMotionListener l)   {if (myMouseMotionListeners        != null) myMouseMotionListeners     .add(l);    else super.addMouseMotionListener(l);}
        public void removeMouseListener(MouseMotionListener l)  {if (myMouseMotionListeners         != null) myMouseMotionListeners     .remove(l); else super.removeMouseMotionListener(l);}
        public void removeMouseMotionListener(MouseMotionListener l) {removeMouseListener(l); super.removeMouseMotionListener(l);}
        public Object clone()
        {
                try {
                        JGTextAreaCell result = (JGTextAreaCell)super.clone();
                        result.myIsLocked = myIsLocked;

                        result.myMouseListeners = new ArrayList();
                        result.myMouseMotionListeners = new ArrayList();
                        result.myKeyListeners = new ArrayList();

                        Checker.assertSwingThread();
                        result.setBorder(getBorder());
                        result.myDocument = (JGTextDocument)myDocument.clone();
                        result.setDocument(result.myDocument);
                        result.enableInputMethods(false);
                        result.setEchoChar('\u0000');
                        return result;
                } catch (CloneNotSupportedException ex) {ex.printStackTrace();}
                return null;
        }

        public JGTextAreaCell(boolean doTabHandling) {
                myIsLocked = false;
                myMouseListeners                = new ArrayList();
                myMouseMotionListeners  = new ArrayList();
                myKeyListeners                  = new ArrayList();

                Checker.assertSwingThread();

                setBorder(null);
                myDocument = new JGTextDocument();
                setDocument(myDocument);

                enableInputMethods(false);
                setEchoChar('\u0000');
        }

        public JGTextAreaCell()
                {this(false);}

        public void selectAll() {
                Checker.assertSwingThread();
                int len = super.getPassword().length;
                setCaretPosition(len);
                moveCaretPosition(0);
        }

    public void setContent(final String s) {
                Checker.assertSwingThread();
                String actualStr = s;
                myIsLocked = isLocked(s);
                if (myIsLocked)
                        actualStr = unlock(s);

                myDocument.getMaxColumns();

                ((JGTextDocument)getDocument()).setTextByProgram(actualStr);
        }
        public void setText(String s)
                {setContent(s);}

    public String getContent() {
                Checker.assertSwingThread();
                return isLocked() ?
                        LOCK_STRING + new String(super.getPassword()) :
                        new String(super.getPassword());
        }
        public String getText()
                {return getContent();}

    public void setTextColor(final Color color) {
                if(color != null) {
                        super.setForeground(color);
                        super.setSelectedTextColor(color);
                }
                else {
                        super.setForeground(UIManager.getColor("PasswordField.foreground"));
                        super.setSelectedTextColor(UIManager.getColor("PasswordField.selectionForeground"));
                }
        }


    public boolean isManagingFocus() {return false;}

    public boolean isFocusTraversable() {return true;}


        private JGTextDocument myDocument;
        public void setMaxColumns(int i)  {
                myDocument.setMaxColumns(i);
        }

    public void setUpshift(boolean upshift) {myDocument.setUpshift(upshift);}
    public void setDownshift(boolean upshift) {myDocument.setDownshift(upshift);}


    private boolean myIsLocked;
    // Prefix that marks locked content
    private static final String LOCK_STRING = "\010";

    public boolean isLocked()           {return myIsLocked;}
    public static String getLockPrefix()    {return LOCK_STRING;}
    public static boolean isLocked(String s) {return s.startsWith(getLockPrefix());}
    public static String unlock(String s)
                {return s.startsWith(getLockPrefix()) ? s.substring(getLockPrefix().length()) : s;}

        private ArrayList<AfterKeyTypedListener> myAfterKeyTypedListeners = new ArrayList();
        public void addAfterKeyTypedListener(AfterKeyTypedListener l)
                {myAfterKeyTypedListeners.add(l);}
        public interface AfterKeyTypedListener {void afterKeyTyped(KeyEvent e);}

        public void copy() {copy(false);}
        public void cut() {copy(true);}

        private void copy(boolean andCut) {
                // With an echo char set, leave copying to the password field.
                // Otherwise the text is shown in clear, so copy the selection
                // to the clipboard by hand.
                if (echoCharIsSet())
                        super.copy();
                else {
                        int start = getSelectionStart();
                        int end = getSelectionEnd();
                        if (end > start) {
                                StringSelection text = new StringSelection(
                                        new String(super.getPassword()).substring(start, end));
                                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                                        text, null);
                                try {
                                        if (andCut)
                                                getDocument().remove(start, end - start);
                                } catch (javax.swing.text.BadLocationException ex)
                                        {ex.printStackTrace();}
                        }
                 }
        }
}
