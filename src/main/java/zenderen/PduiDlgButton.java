package zenderen;

import javax.swing.JDialog;

/**
 * Represents a button in a dialog
 */
public class PduiDlgButton extends PduiButton
{
	/**
	 * Reference to the dialog that contains this button.
	 */
	private JDialog myDlg;

	public PduiDlgButton(String text, JDialog dlg)
	{
		super(text);
		myDlg = dlg;
	}
}
