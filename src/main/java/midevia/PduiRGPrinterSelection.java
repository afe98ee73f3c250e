/*
 * Modal dialog that lets the user pick one of the system's print services. showDialog fills the
 * combo box with every service from PrinterJob.lookupPrintServices and preselects the one named by
 * defaultSelection. It then shows the dialog, which blocks until actionPerformed disposes it. OK
 * or Enter stores the selected service in result; Cancel, Escape or closing the window leaves it
 * null.
 */
package midevia;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import zenderen.Messages;

public class PduiRGPrinterSelection extends JDialog implements ActionListener
{

	/**
	 * Action commands for the synthetic events that the combo box's key listener feeds into
	 * actionPerformed.
	 */
	public static final String ITEM_SELECTED = "item_selected";
	public static final String DISPOSE = "dispose";
	JComboBox printers = new JComboBox();
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton(Messages.getString("PduiRGPrinterSelection.Abbrechen"));

	/**
	 * Stays null unless a printer is confirmed; showDialog returns it.
	 */
	PrintService result;

	private PduiRGPrinterSelection(Frame owner)
	{
		super(owner, Messages.getString("PduiRGPrinterSelection.DruckerWaehlen"), true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Enter and Escape in the combo box are routed through actionPerformed with the combo box
		// as source, so keyboard and buttons share one path.
		printers.addKeyListener(new KeyAdapter()
		{

			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					actionPerformed(new ActionEvent(printers,
					                                ActionEvent.ACTION_FIRST, ITEM_SELECTED));
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					actionPerformed(new ActionEvent(printers,
					                                ActionEvent.ACTION_FIRST, DISPOSE));
				}
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(printers, java.awt.BorderLayout.CENTER);
		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Escape and Cancel fail this test and only dispose; with no item selected, even OK leaves
		// result null.
		if ((e.getSource() == okButton
		     || (e.getSource() == printers && e.getActionCommand().equals(ITEM_SELECTED)))
		    && printers.getSelectedItem() != null)
		{
			result = ((PrintServiceItem) printers.getSelectedItem())
			         .getPrintService();
		}
		dispose();
	}

	/*
	 * @see java.awt.Window#setVisible(boolean)
	 */
	public void setVisible(boolean visible)
	{
		pack();
		// After pack the dialog is widened to at least 300 pixels and centered on its owner.
		if (this.getWidth() < 300)
		{
			setSize(300, this.getHeight());
		}
		setLocationRelativeTo(this.getOwner());
		super.setVisible(visible);
	}


	public static PrintService showDialog(Frame owner, String defaultSelection)
	{
		PduiRGPrinterSelection dialog = new PduiRGPrinterSelection(owner);

		PrintService printServices[] = PrinterJob.lookupPrintServices();
		for (int i = 0; i < printServices.length; i++)
		{
			dialog.printers.addItem(new PrintServiceItem(printServices[i]));
			// Items are added in service order, so index i is the matching item; if several names
			// match, the last one stays selected.
			if (printServices[i].getName().equals(defaultSelection))
			{
				dialog.printers.setSelectedIndex(i);
			}
		}

		// Blocks here because the dialog is modal, until actionPerformed or the close box disposes
		// it.
		dialog.setVisible(true);

		return dialog.result;
	}
}
