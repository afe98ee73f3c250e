/*
 * A horizontal panel pairing a text cell with a combo box button, acting as one text control.
 * Text, caret, focus, key, colour and listener calls are passed on to the text cell. Pressing the
 * button builds a MOUSE_PRESSED event at the button's position and hands it to a parent
 * JGComboboxArea, whose button test then opens the list. The button's height follows the cell
 * height passed to cellHeightChanged, and its width is the look-and-feel scroll bar width.
 */
package garvinia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Caret;
import javax.swing.text.Document;

public class JGComboboxEditor extends JPanel implements JGTextControl2, ActionListener, Cloneable, CellHeightListener {

    /**
     * Gives the copy a cloned text cell and a new button added to a new horizontal layout.
     */
    public Object clone() {
        try {
            Checker.assertSwingThread();

            JGComboboxEditor result = (JGComboboxEditor) super.clone();
            result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

            result.myEdit = (JGTextAreaCell) myEdit.clone();
            result.add(result.myEdit);

            result.myButton = result.createButton();
            result.add(result.myButton);

            return result;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public JGComboboxEditor() {
        Checker.assertSwingThread();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        myEdit = new JGTextAreaCell();
        myEdit.setBorder(null);
        add(myEdit);

        myButton = createButton();
        add(myButton);
    }

    /**
     * Focus listeners go only to the text cell; before it exists they are dropped.
     */
    public void addFocusListener(FocusListener l) {
        Checker.assertSwingThread();

        if (myEdit != null) {
            myEdit.addFocusListener(l);
        }
    }

    public void removeFocusListener(FocusListener l) {
        Checker.assertSwingThread();

        if (myEdit != null) {
            myEdit.removeFocusListener(l);
        }
    }

    public void addMouseListener(MouseListener l) {
        Checker.assertSwingThread();

        if (myEdit != null) {
            myEdit.addMouseListener(l);
        }

        if (myButton != null) {
            myButton.addMouseListener(l);
        }
    }

    public void removeMouseListener(MouseListener l) {
        Checker.assertSwingThread();

        if (myEdit != null) {
            myEdit.removeMouseListener(l);
        }

        if (myButton != null) {
            myButton.removeMouseListener(l);
        }
    }

    public void setMaxColumns(int n) {
        myEdit.setMaxColumns(n);
    }

    /**
     * The early return skips setting the panel's own font too when called during superclass
     * construction.
     */
    public void setFont(Font f) {

        if (myEdit == null) {
            return;
        }

        Checker.assertSwingThread();
        super.setFont(f);
        myEdit.setFont(f);
    }

    /**
     * The text cell's minimum width plus the button width, and at least the cell height: a 100 by
     * 16 text cell with width 17 and cell height 20 gives 117 by 20.
     */
    public Dimension getMinimumSize() {
        Dimension result = myEdit.getMinimumSize();
        result.width += getButtonSize().width;
        result.height = Math.max(result.height, myCurrentCellHeight);
        return result;
    }

    public void setContent(String s) {
        Checker.assertSwingThread();

        myEdit.setText(s);
    }

    public String getContent() {
        Checker.assertSwingThread();

        return myEdit.getText();
    }

    public JGTextAreaCell getTextAreaCell() {
        return myEdit;
    }

    private JButton createButton() {
        Checker.assertSwingThread();

        // A square sized from the text cell's minimum height, so the text cell must exist first.
        Dimension size = new Dimension(myEdit.getMinimumSize().height, myEdit.getMinimumSize().height);

        JButton button = new ComboBoxButton();
        button.setMinimumSize(size);

        button.addActionListener(this);

        return button;
    }

    public void actionPerformed(ActionEvent e) {

        // send the mouse event that will open the combobox if possible
        if (getParent() instanceof JGComboboxArea) {
            JGComboboxArea parent = (JGComboboxArea) getParent();

            Insets insets = myButton.getInsets();
            // One pixel inside the button's insets, in the parent's coordinates, so the parent's
            // button strip contains it.
            Point p = SwingUtilities.convertPoint(myButton, insets.left + 1, insets.top + 1, parent);

            MouseEvent click = new MouseEvent(parent, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, false);
            parent.processMouseEvent(click);
        }
    }

    public void setCaretPos(int n) {
        Checker.assertSwingThread();

        myEdit.setCaretPosition(n);
    }

    public Dimension getButtonSize() {
        Checker.assertSwingThread();

        // UIManager.getInt gives 0 when the key holds no Integer.
        int width = UIManager.getInt("ScrollBar.width");

        Dimension dimension = new Dimension(width, myCurrentCellHeight);

        return dimension;
    }

    public void selectAll() {
        Checker.assertSwingThread();

        myEdit.selectAll();
    }

    public void setUpshift(boolean flag) {
        Checker.assertSwingThread();
        myEdit.setUpshift(flag);
    }

    public void setTextColor(Color color) {
        myEdit.setTextColor(color);
    }

    public Document getDocument() {
        Checker.assertSwingThread();

        return myEdit.getDocument();
    }

    public Caret getCaret() {
        Checker.assertSwingThread();

        return myEdit.getCaret();
    }

    public void setCaretPosition(int p) {
        Checker.assertSwingThread();

        myEdit.setCaretPosition(p);
    }

    public int getCaretPosition() {
        Checker.assertSwingThread();

        return myEdit.getCaretPosition();
    }

    public void requestFocus() {
        Checker.assertSwingThread();

        myEdit.requestFocus();
    }

    public boolean hasFocus() {
        Checker.assertSwingThread();

        return myEdit.hasFocus();
    }

    public void setBackground(Color c) {
        Checker.assertSwingThread();

        super.setBackground(c);

        if (myEdit != null) {
            myEdit.setBackground(c);
        }
    }

    public void setForeground(Color c) {
        Checker.assertSwingThread();

        super.setForeground(c);

        if (myEdit != null) {
            myEdit.setForeground(c);
        }
    }

    public void addKeyListener(KeyListener l) {
        Checker.assertSwingThread();

        if (myEdit != null) {
            myEdit.addKeyListener(l);
        }
    }

    public void removeKeyListener(KeyListener l) {
        Checker.assertSwingThread();

        if (myEdit != null) {
            myEdit.removeKeyListener(l);
        }
    }

    public boolean isManagingFocus() {
        return false;
    }

    public boolean isFocusTraversable() {
        return true;
    }

    private JGTextAreaCell myEdit;

    private JButton myButton;

    /**
     * Zero until cellHeightChanged first runs; read by getButtonSize and getMinimumSize.
     */
    private int myCurrentCellHeight;

    public void cellHeightChanged(int cellHeight) {
        myCurrentCellHeight = cellHeight;
    }
}
