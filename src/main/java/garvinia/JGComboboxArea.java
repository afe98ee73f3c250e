/*
 * A scrollable list of text lines whose cells are edited and drawn by combo box editor components.
 * Beside each line's text it keeps two parallel lists: the value getContent returns and the last
 * generated text. The value follows edits unless the shown text still equals a non-empty generated
 * text, so an opener can show one text while a line keeps a different value. A press on the
 * right-hand button strip passes the line and its screen origin to the ComboboxOpener. Inserting
 * and removing lines moves both lists together with text and alignment.
 */
package garvinia;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;

import zenderen.PduiControl;

public class JGComboboxArea extends JGScrollableArea implements JGScrollableCell {

    /**
     * Editor and renderer register for cell height changes before initialize, so their button
     * sizes follow the line height.
     */
    public JGComboboxArea(PduiControl control) {
        myEditor = new JGComboboxEditor();
        myRenderer = new JGComboboxRenderer();
        addCellHeightListener(myEditor);
        addCellHeightListener(myRenderer);
        myComboboxOpener = null;
        initialize(this, control);
        setFocusHighlight(SystemColor.window);
    }

    /**
     * The editor receives the same listener, so presses on its text cell and button reach it too;
     * the null test covers calls made during superclass construction.
     */
    public void addMouseListener(MouseListener l) {
        super.addMouseListener(l);

        if (myEditor != null) {
            myEditor.addMouseListener(l);
        }
    }

    public void removeMouseListener(MouseListener l) {
        super.removeMouseListener(l);

        if (myEditor != null) {
            myEditor.removeMouseListener(l);
        }
    }

    /**
     * Leaves a square at the right for the button: a 200 by 20 cell gives 180.
     */
    protected int getMaxTextWidth() {
        Rectangle r = this.getCellRect(0);
        return r.width - r.height;
    }

    /**
     * Pads with empty strings or trims from the end until both lists hold getLineCount() entries.
     * The assertion requires the two lists to match in length beforehand.
     */
    protected void ensureCapacity(int n) {
        super.ensureCapacity(n);

        if (myLastGeneratedTexts == null) {
            myLastGeneratedTexts = new ArrayList();
        }

        if (myGetContentValues == null) {
            myGetContentValues = new ArrayList();
        }

        Assertion.enforce(myLastGeneratedTexts.size() == myGetContentValues.size(), "Mismatch in array sizes");

        while (myLastGeneratedTexts.size() < getLineCount()) {
            myLastGeneratedTexts.add("");
            myGetContentValues.add("");
        }

        while (myLastGeneratedTexts.size() > getLineCount()) {
            myLastGeneratedTexts.remove(myLastGeneratedTexts.size() - 1);
            myGetContentValues.remove(myGetContentValues.size() - 1);
        }
    }

    /**
     * Text set here also becomes the line's value; copyLine calls the superclass version so that a
     * copied value is not overwritten.
     */
    public void setTextLine(String text, int line) {
        super.setTextLine(text, line);
        setGetContentValue(text, line);
    }

    public void setGetContentValue(String value, int cell) {
        myGetContentValues.set(cell, value);
    }

    /**
     * While the line is being edited, its shown text replaces the stored value unless it equals
     * the non-empty generated text. Example: with text "Apple", generated text "Apple" and value
     * "A", the result is "A"; after the user types "Apples" it is "Apples".
     */
    public String getContent(final int cell) {
        new JGSwingCmd() {
            public void run() {
                if (isEditingCell(cell)) {
                    String content = JGComboboxArea.super.getLine(cell);
                    String lastGeneratedText = getLastGeneratedText(cell);

                    if (lastGeneratedText.equals("") || !content.equals(lastGeneratedText)) {
                        setGetContentValue(content, cell);
                    }
                }
            }
        }.go();

        return (String) myGetContentValues.get(cell);
    }

    private void copyLine(int from, int to) {
        myGetContentValues.set(to, myGetContentValues.get(from));
        myLastGeneratedTexts.set(to, myLastGeneratedTexts.get(from));
        super.setTextLine(getLine(from), to);
        int align = getHorizontalAlignment(from);
        this.setHorizontalAlignment(align, to);
    }

    /**
     * New blank lines follow line l. If the count grows from 3 to 5, insertLines(0, 2) copies 2 to
     * 4 and 1 to 3, then blanks 1 and 2. Copying from the end downward reads each source line
     * before it is overwritten.
     */
    public void insertLines(int l, int n) {
        setCapacity(getLineCount() + n);

        for (int i = getLineCount() - 1; i > l + n; i--) {
            copyLine(i - n, i);
        }

        int align = getHorizontalAlignment(-1);

        for (int i = 1; i <= n; i++) {
            myLastGeneratedTexts.set(l + i, "");
            setTextLine("", l + i);
            this.setHorizontalAlignment(align, l + i);
        }
    }

    /**
     * Lines after l move up one; the last is blanked and the capacity shrinks. With no lines,
     * nothing shrinks.
     */
    public void removeLine(int l) {

        for (int i = l + 1; i < getLineCount(); i++) {
            copyLine(i, i - 1);
        }

        int align = getHorizontalAlignment(-1);

        int last = getLineCount() - 1;

        if (last >= 0) {
            myLastGeneratedTexts.set(last, "");
            setTextLine("", last);
            this.setHorizontalAlignment(align, last);

            setCapacity(getLineCount() - 1);
        }
    }

    public synchronized void stopEditing() {
        Checker.assertSwingThread();

        super.stopEditing();

        int cell = getSelectedLine();

        String content = super.getLine(cell);

        // When the text still matches the generated text, both the value and the generated text
        // are kept.
        if (getLastGeneratedText(cell).length() == 0 || !content.equals(getLastGeneratedText(cell))) {
            setGetContentValue(content, cell);
            setLastGeneratedText("", cell);
        }
    }

    public void setLastGeneratedText(String text, int cell) {
        // Stored with newlines turned into spaces; getContent and stopEditing compare the line
        // text against this form.
        text = text.replaceAll("\n", " ");
        myLastGeneratedTexts.set(cell, text);
    }

    public String getLastGeneratedText(int cell) {
        return (String) myLastGeneratedTexts.get(cell);
    }

    public void setComboboxOpener(ComboboxOpener opener) {
        myComboboxOpener = opener;
    }

    public JComponent getEditor() {
        return myEditor;
    }

    public JComponent getRenderer() {
        return myRenderer;
    }

    public void setCaretPos(int n) {
        Checker.assertSwingThread();
        myEditor.setCaretPos(n);
    }

    public Dimension getButtonSize() {
        Checker.assertSwingThread();
        return myEditor.getButtonSize();
    }

    protected void processMouseEvent(MouseEvent e) {
        Checker.assertSwingThread();

        if (e.getID() == MouseEvent.MOUSE_PRESSED && isOnButton(e.getPoint())) {

            // if the button has been pressed, then open the combo box
            e.consume();

            requestFocusInWindow();

            // openCombobox does not test for a null opener, so this check must come first.
            if (myComboboxOpener != null) {
                openCombobox(getLineFromMouseEvent(e));
            }

        } else {
            super.processMouseEvent(e);
        }
    }

    public void openCombobox(int line) {

        if (isEditable()) {
            Dimension size = getSize();
            Dimension buttonSize = getButtonSize();
            Point origin = new Point(size.width - buttonSize.width, (line - getScrollOffset()) * buttonSize.height);
            myComboboxOpener.openCombobox(this, origin, buttonSize.height, line);
        }
    }

    private boolean isOnButton(Point p) {
        Checker.assertSwingThread();

        Rectangle buttonBox = getBounds();
        Dimension buttonSize = myEditor.getButtonSize();
        // Only x is moved; every point from width minus button width to the right edge counts, at
        // any height, so the strip covers every line.
        buttonBox.x = buttonBox.width - buttonSize.width;
        buttonBox.y = 0;
        return buttonBox.contains(p);
    }

    private JGComboboxEditor myEditor;

    private JGComboboxRenderer myRenderer;

    private ComboboxOpener myComboboxOpener;

    private ArrayList myLastGeneratedTexts = new ArrayList();

    private ArrayList myGetContentValues = new ArrayList();
}
