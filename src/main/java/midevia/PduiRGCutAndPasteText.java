package midevia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * Popup-Menü mit Ausschneiden, Kopieren und Einfügen für ein Textfeld.
 */
public class PduiRGCutAndPasteText implements ActionListener
{
	private JTextArea myTextArea;

	public PduiRGCutAndPasteText(JTextArea textArea)
	{
		myTextArea = textArea;
		JPopupMenu menu = new JPopupMenu();
		addItem(menu, "Ausschneiden", "cut");
		addItem(menu, "Kopieren", "copy");
		addItem(menu, "Einfügen", "paste");
		textArea.addMouseListener(new PduiRGPopupListener(menu, textArea));
	}

	private void addItem(JPopupMenu menu, String text, String command)
	{
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(this);
		menu.add(item);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("cut")) myTextArea.cut();
		else if (e.getActionCommand().equals("copy")) myTextArea.copy();
		else myTextArea.paste();
	}
}
