package garvinia;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//  Purpose:     Class which holds the Document for the textbox, allowing various
//               methods to restrict or alter what goes into the document.  For
//               example, a max document size can be specified.

public class JGTextDocument
        extends PlainDocument implements Cloneable
{
        public Object clone() {
                try {
                        // A new document with the same text, so the clone has its own content,
                        // elements and listeners.
                        JGTextDocument result = new JGTextDocument();
                        result.myMaxColumns = myMaxColumns;
                        result.myIsUpshift = myIsUpshift;
                        result.myIsDownshift = myIsDownshift;
                        result.setTextByProgram(getText(0, getLength()));
                        // A clone always starts out marked as changed by program, whatever the
                        // source's flag was.
                        result.myLastChangeWasByProgram = true;
                        return result;
                } catch (BadLocationException ex) {ex.printStackTrace();}
                return null;
        }

        /**
         * Zero or a negative value means no length limit.
         */
        private int              myMaxColumns = 0;
        private boolean  myIsUpshift;
        private boolean  myIsDownshift;
        private boolean  myLastChangeWasByProgram = true;
        public boolean lastChangeWasByProgram()
                {return myLastChangeWasByProgram;}
        public void lastChangeWasByProgram(boolean flag)
                {myLastChangeWasByProgram = flag;}

        public void setMaxColumns(int n)
                {myMaxColumns = n;}
        public int getMaxColumns()
                {return myMaxColumns;}

        public void setTextByProgram(String s) {
                Checker.assertSwingThread();
                // The document holds a single line; newlines become spaces.
                s = s.replace('\n', ' ');
                try {
                        // Set before remove and insert, so listeners see these events as program
                        // changes, and cleared after them: an empty text fires no insert, and the
                        // first typed character would otherwise count as set by program.
                        lastChangeWasByProgram(true);
                        remove(0, getLength());
                        // Calls PlainDocument directly, so text set by program skips upshift,
                        // downshift and the column limit.
                        super.insertString(0, s, null);
                        lastChangeWasByProgram(false);
                } catch (BadLocationException ex)
                        {ex.printStackTrace();}
        }

        public void insertString(
                int offset, java.lang.String str, javax.swing.text.AttributeSet a
                ) throws
                        javax.swing.text.BadLocationException
        {
                // Upshift wins when both upshift and downshift are set.
                if (myIsUpshift)                                                        str = str.toUpperCase();
                else if (myIsDownshift)             str = str.toLowerCase();
                super.insertString(offset, str, a);
                // Trims from the end after inserting. For example, with max 5, appending "xyz" to
                // "abcd" leaves "abcdx".
                if (myMaxColumns > 0 && getLength() + str.length() > myMaxColumns)
                        remove(myMaxColumns, getLength() - myMaxColumns);
        }
        public void setUpshift(boolean flag)                                        {myIsUpshift = flag;}
        public void setDownshift(boolean flag)          {myIsDownshift = flag;}
}
