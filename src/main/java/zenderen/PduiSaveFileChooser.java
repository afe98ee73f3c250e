/*
 * Shows a save dialog that asks for confirmation when the chosen file already exists.
 */
package zenderen;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A FileChooser that asks before overwriting existing files.
 *
 */
public class PduiSaveFileChooser extends JFileChooser
{
  public PduiSaveFileChooser(String workingDirectory)
  {
    super(workingDirectory);
  }

  public int showSaveDialog(Component parent)
  {
    int myUsersChoice = super.showSaveDialog(parent);

    if (myUsersChoice == JFileChooser.APPROVE_OPTION && super.getSelectedFile().exists())
    {
      int reply = JOptionPane.showConfirmDialog(null,Messages.getString("PduiSaveFileChooser.dialog.text"),Messages.getString("PduiSaveFileChooser.dialog.title"),JOptionPane.YES_NO_OPTION);
      // Declining reopens the dialog recursively, and its outcome, approve or cancel, replaces the
      // first choice.
      if (reply != JOptionPane.YES_OPTION)
        myUsersChoice = showSaveDialog(parent);
    }

    return myUsersChoice;
  }
}
