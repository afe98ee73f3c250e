package garvinia;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.Test;

/** Tabelle mit Datenbank-Anbindung und Textdokument der Eingabefelder. */
public class SwingPartsTest
{
    @Test(timeout = 30000)
    public void editTableShowsTheConnectorsRows() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            JGEditTable table = new JGEditTable(new JGTableConnector() {
                public ArrayList getColumnNames() { return new ArrayList<String>(Arrays.asList("Nr", "Name")); }
                public ArrayList fetchRows() { return new ArrayList<String[]>(Arrays.asList(new String[] { "1", "Meier" }, new String[] { "2", "Schulz" })); }
                public boolean deleteRow(ArrayList row) { return false; }
                public boolean addRow(ArrayList row) { return false; }
                public boolean updateRow(ArrayList oldRow, ArrayList newRow) { return false; }
            });
            JTable t = null;
            for (Component c : table.getComponents())
                if (c instanceof JScrollPane) t = (JTable) ((JScrollPane) c).getViewport().getView();
            assertEquals(2, t.getRowCount());
            assertEquals("Schulz", t.getValueAt(1, 1));
        } });
    }

    @Test(timeout = 30000)
    public void clonedDocumentIsEditedAlone() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            JGTextDocument doc = new JGTextDocument();
            doc.setTextByProgram("Meier");
            JGTextDocument copy = (JGTextDocument) doc.clone();
            copy.setTextByProgram("Schulz");
            try {
                assertEquals("Meier", doc.getText(0, doc.getLength()));
                assertEquals("Schulz", copy.getText(0, copy.getLength()));
            } catch (BadLocationException ex) { throw new AssertionError(ex); }
        } });
    }
}
