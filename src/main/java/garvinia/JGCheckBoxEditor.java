/*
 * Shows a yes/no value held as text in a check box. setContent reads the last character of a text
 * to pick the state and the pair of strings that stand for checked and unchecked, and a longer
 * text's first character becomes a prefix on that pair. getContent returns the string for the
 * current selection. Mouse and motion listeners are recorded in two lists besides the superclass
 * registration, and processMouseEvent forwards events from those lists only to JGMouseListener
 * instances.
 */
package garvinia;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;

public class JGCheckBoxEditor extends JCheckBox implements JGTextControl {

    /**
     * Returned by getContent while selected, and the unchecked value below while not selected;
     * both change through setYesNoValues or setContent.
     */
    private String myCheckedValue = "1";

    private String myUncheckedValue = "0";

    /**
     * Every listener given to addMouseListener once the list exists; processMouseEvent reads it
     * instead of the superclass dispatch.
     */
    private ArrayList myMouseListeners = new ArrayList();

    private ArrayList myMouseMotionListeners = new ArrayList();

    /**
     * F10 presses are consumed before every key event goes on to the superclass. A KEY_TYPED event
     * carries VK_UNDEFINED as its key code, so only KEY_PRESSED can match the F10 test.
     */
    protected void processKeyEvent(KeyEvent e) {
        switch (e.getID()) {
            case KeyEvent.KEY_TYPED: // fall through
            case KeyEvent.KEY_PRESSED:

                // F10 is consumed before normal key handling
                if (e.getKeyCode() == KeyEvent.VK_F10) {
                    e.consume();
                }

                break;
        }
        super.processKeyEvent(e);
    }

    /**
     * The selection is left as it is. A later setContent ending in '0', '1', 'y', 'Y', 'j' or 'J'
     * replaces both strings; one ending in 'n' or 'N' replaces the unchecked one, and the checked
     * one only if it is "1".
     */
    public void setYesNoValues(String yes, String no) {

        myCheckedValue = yes;
        myUncheckedValue = no;
    }

    /**
     * Text must not be null. Only the last character decides the state. A longer text also adds
     * its first character as a prefix to reset values and to kept ones not carrying it yet.
     */
    public void setContent(String text) {
        Checker.assertSwingThread();
        boolean selected = false;
        boolean checkedReset = false;
        boolean uncheckedReset = false;

        if (text.equals("")) {
            setSelected(false);
        } else {

            switch (text.charAt(text.length() - 1)) {

                case ' ':
                case 'n':
                case 'N':
                case '0':
                    selected = false;

                    // 'n' and 'N' swap only a checked "1" for the matching yes letter, so a
                    // "J"/"N" pair becomes "J"/"n" after "n". A blank sets neither flag and keeps
                    // both strings.
                    if (text.charAt(text.length() - 1) == '0') {
                        myCheckedValue = "1";
                        myUncheckedValue = "0";
                        checkedReset = true;
                        uncheckedReset = true;
                    } else if (text.charAt(text.length() - 1) == 'n') {
                        if (myCheckedValue.equals("1")) {
                            myCheckedValue = "y";
                            checkedReset = true;
                        }

                        myUncheckedValue = "n";
                        uncheckedReset = true;
                    } else if (text.charAt(text.length() - 1) == 'N') {
                        if (myCheckedValue.equals("1")) {
                            myCheckedValue = "Y";
                            checkedReset = true;
                        }

                        myUncheckedValue = "N";
                        uncheckedReset = true;
                    }

                    break;
                case 'y':
                case 'Y':
                case '1':
                case 'j':
                case 'J':

                    // Each yes character replaces both strings, so "j" after "1"/"0" gives
                    // "j"/"n".
                    selected = true;
                    checkedReset = true;
                    uncheckedReset = true;

                    if (text.charAt(text.length() - 1) == '1') {
                        myCheckedValue = "1";
                        myUncheckedValue = "0";
                    } else if (text.charAt(text.length() - 1) == 'y') {
                        myCheckedValue = "y";
                        myUncheckedValue = "n";
                    } else if (text.charAt(text.length() - 1) == 'Y') {
                        myCheckedValue = "Y";
                        myUncheckedValue = "N";
                    } else if (text.charAt(text.length() - 1) == 'j') {
                        myCheckedValue = "j";
                        myUncheckedValue = "n";
                    } else if (text.charAt(text.length() - 1) == 'J') {
                        myCheckedValue = "J";
                        myUncheckedValue = "N";
                    }

                    break;
                // Any other last character counts as unchecked and leaves both strings untouched.
                default:
                    selected = false;
                    System.out.println("Illegal value for checkbox: \"" + text + "\"");
            }

            // prepend the first char as prefix of the checked/unchecked values
            if (text.length() > 1) {
                // With fresh values, "Xy" gives "Xy"/"Xn". A value this call did not reset gets
                // the prefix only if it does not carry it yet.
                if (checkedReset || !myCheckedValue.startsWith(text.substring(0, 1))) {
                    // With "y"/"n" kept, "X " resets nothing and gives "Xy"/"Xn"; a second "X "
                    // then changes nothing, since both already start with "X".
                    myCheckedValue = text.charAt(0) + myCheckedValue;
                }

                if (uncheckedReset || !myUncheckedValue.startsWith(text.substring(0, 1))) {
                    myUncheckedValue = text.charAt(0) + myUncheckedValue;
                }
            }
        }

        setSelected(selected);
    }

    /**
     * The null test covers calls made while the superclass constructor runs, before the field
     * initializer creates the list. Such listeners are registered with the component but never
     * recorded, so processMouseEvent does not reach them.
     */
    public void addMouseListener(MouseListener l) {
        super.addMouseListener(l);

        if (myMouseListeners != null) {
            myMouseListeners.add(l);
        }
    }

    public void addMouseMotionListener(MouseMotionListener l) {
        super.addMouseMotionListener(l);

        if (myMouseMotionListeners != null) {
            myMouseMotionListeners.add(l);
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice stays recorded
     * once.
     */
    public void removeMouseListener(MouseListener l) {
        super.removeMouseListener(l);

        if (myMouseListeners != null) {
            myMouseListeners.remove(l);
        }
    }

    public void removeMouseMotionListener(MouseMotionListener l) {
        super.removeMouseMotionListener(l);

        if (myMouseMotionListeners != null) {
            myMouseMotionListeners.remove(l);
        }
    }

    // mouse events are only delivered to JGMouseListener instances
    protected void processMouseEvent(MouseEvent e) {

        // Both loops run for every event; the switches send clicks, presses, releases, enters and
        // exits to the first list and moves and drags to the second. Listeners that are not
        // JGMouseListener instances get nothing from here.
        for (int i = 0; i < myMouseListeners.size(); i++) {
            MouseListener l = (MouseListener) myMouseListeners.get(i);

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

        for (int i = 0; i < myMouseMotionListeners.size(); i++) {
            MouseMotionListener l = (MouseMotionListener) myMouseMotionListeners.get(i);

            if (l instanceof JGMouseListener) {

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
    }

    /**
     * Reads isSelected at call time, so a state changed by the user or setSelected shows up
     * without another setContent.
     */
    public String getContent() {
        Checker.assertSwingThread();

        if (isSelected()) {
            return myCheckedValue;
        } else {
            return myUncheckedValue;
        }
    }

    /**
     * The label is separate from the value: setContent never touches it.
     */
    public void setLabel(String text) {
        Checker.assertSwingThread();
        super.setText(text);
    }

    public String getLabel() {
        Checker.assertSwingThread();

        return super.getText();
    }

    public String getCheckedValue() {
        return myCheckedValue;
    }

    public String getUncheckedValue() {
        return myUncheckedValue;
    }
}
