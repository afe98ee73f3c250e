package garvinia;

import java.awt.Color;

import javax.swing.text.Caret;
import javax.swing.text.Document;

public interface JGTextControl2 extends JGTextControl {
        // Text control with caret, document and text color access.

        Caret getCaret();
        /**
         * Positions are document offsets, from 0 to the document length.
         */
        void setCaretPosition(int pos);
        int getCaretPosition();
        Document getDocument();
        void selectAll();
        void setTextColor(Color color);
}
