package garvinia;

import javax.swing.table.DefaultTableCellRenderer;

public class JGTextRenderer extends DefaultTableCellRenderer implements JGTextControl {
        // JGTextRenderer is basically a TableCellRenderer that is dressed up a
        // bit, so that a cell that is not being edited looks like the other
        // text controls.

        // The renderer is based on JLabel.
        private char myEchoChar;
        public JGTextRenderer() {
                // Uses a custom label UI so a cell that is not being edited looks like the other
                // text controls.
                setUI(new JGBasicLabelUI(this));
                myEchoChar = '\000';
        }
        /**
         * The echo char is only stored here and read back through getEchoChar.
         */
        public void setEchoChar(char c)
                {myEchoChar = c;}
        public char getEchoChar()
                {return myEchoChar;}

        // Text Control interface
        public String getContent()
                {return getText();}
        /**
         * Content goes to setText unchanged, with no lock prefix handling.
         */
        public void setContent(String text)
                {setText(text);}


}
