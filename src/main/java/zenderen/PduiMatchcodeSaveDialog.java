package zenderen;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The file save dialog of the matchcode list (PduiMatchcodeTable.openSaveDialog): it asks before
 * overwriting a file, and beside the files the user sets the column and line separators.
 */
public class PduiMatchcodeSaveDialog extends PduiSaveFileChooser
{
  private static final String[] COLUMN_NAMES={"Tabulator","Semikolon","Komma","Leerzeichen",
      "Feste Spaltenbreite"};
  // null: no separator, every field is padded to the size of its column.
  private static final String[] COLUMN_SEPARATORS={"\t",";",","," ",null};
  private static final String[] LINE_NAMES={"System","Windows (CR LF)","Unix (LF)"};
  // null: the line separator of this system.
  private static final String[] LINE_SEPARATORS={null,"\r\n","\n"};
  private Frame myOwner;
  private JComboBox<String> myColumnSeparator;
  private JComboBox<String> myLineSeparator;

  public PduiMatchcodeSaveDialog(Frame owner)
  {
    super(null);
    myOwner=owner;
    myColumnSeparator=new JComboBox<String>(COLUMN_NAMES);
    myLineSeparator=new JComboBox<String>(LINE_NAMES);
    JPanel panel=new JPanel(new GridLayout(0,1));
    panel.add(new JLabel("Spaltentrenner:"));
    panel.add(myColumnSeparator);
    panel.add(new JLabel("Zeilentrenner:"));
    panel.add(myLineSeparator);
    JPanel accessory=new JPanel(new BorderLayout());
    accessory.add(panel,BorderLayout.NORTH);
    setAccessory(accessory);
  }

  /* Returns JFileChooser.APPROVE_OPTION when a file was chosen.
   */
  public int showDialog()
  {
    return showSaveDialog(myOwner);
  }

  public String getColumnSeparator()
  {
    return COLUMN_SEPARATORS[myColumnSeparator.getSelectedIndex()];
  }

  public String getLineSeparator()
  {
    return LINE_SEPARATORS[myLineSeparator.getSelectedIndex()];
  }
}
