/*
 * Wraps an editable combo box of font names in a component that normalizes whatever the user picks
 * or types and passes the event on. actionPerformed matches the entry against the list, stores the
 * result in myFontName and forwards the event to a single listener, replacing the command if a
 * basic one was set. setFontName changes the selection without forwarding anything.
 */
package midevia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Stellt die Auswahl einer Schriftart dar
 */
public class PduiRGFontChooser extends JComponent implements ActionListener {

	private String myFontName;

	private String[] myFontList;

	private ActionListener myActionListener;

	private String myActionCommand;

	private JComboBox myFontBox;

	public PduiRGFontChooser(String fontName, String[] fontList) {
		super();

		myFontName = fontName;
		myFontList = fontList;
		myActionCommand = null;

		setLayout(new XYLayout(0, 0));

		myFontBox = new JComboBox(myFontList);
		myFontBox.setEditable(true);
		myFontBox.setToolTipText("Auswahl Schriftart"); //$NON-NLS-1$
		myFontBox.addActionListener(this);
		myFontBox.setSelectedItem(myFontName);
		add("0,0", myFontBox);
		// The component takes exactly the combo box's preferred size, so the box fills its single
		// cell.
		setPreferredSize(new Dimension((int) myFontBox.getPreferredSize().getWidth(), (int) myFontBox
				.getPreferredSize().getHeight()));
	}

	public void actionPerformed(ActionEvent e) {
		// Input is trimmed and matched ignoring case, so typing " arial " selects a list entry
		// "Arial".
		String s = ((String) myFontBox.getSelectedItem()).trim();
		String font = null;

		for (int i = 0; i < myFontList.length; i++) {
			if (myFontList[i].equalsIgnoreCase(s)) {
				font = myFontList[i];
				break;
			}
		}

		// Text that matches no entry falls back to the first list entry, so myFontName only ever
		// holds a list name.
		myFontBox.setSelectedItem(font == null ? myFontList[0] : font);

		myFontName = (String) myFontBox.getSelectedItem();

		if (myActionListener != null) {
			if (myActionCommand != null) {
				// The forwarded event keeps the source, ID and modifiers and swaps in only the
				// basic command.
				myActionListener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), myActionCommand, e
						.getModifiers()));
			} else {
				myActionListener.actionPerformed(e);
			}
		}
	}

	public void setActionListener(ActionListener listener) {
		myActionListener = listener;
	}

	public void setBasicActionCommand(String actionCommand) {
		myActionCommand = new String(actionCommand);
	}

	public void setActionCommand(String command) {
		myFontBox.setActionCommand(command);
	}

	public String getActionCommand() {
		return myFontBox.getActionCommand();
	}

	public void setLocation(int x, int y) {
		super.setLocation(x, y);
	}

	public String getFontName() {
		return myFontName;
	}

	/**
	 * Sets the name of the font to be selected in the combobox.
	 * 
	 * @param fontName
	 *            the String informing about the name of the font to be selected
	 */
	public void setFontName(String fontName) {
		myFontBox.removeActionListener(myActionListener);
		// The box's handler is detached while the item is set programmatically, so no event
		// reaches the external listener.
		myFontBox.removeActionListener(this);
		myFontBox.setSelectedItem(fontName);
		myFontName = fontName;
		myFontBox.addActionListener(this);
	}

	public void setEnabled(boolean isEnabled) {
		myFontBox.setEnabled(isEnabled);
	}
}
