package zenderen;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import garvinia.Checker;

/**
 * Der erzeugt den Dialog zum editieren des PduiValidators.
 */
public class PduiValidatorEditor extends JDialog implements ListSelectionListener
{
	/** Der Pdui Validator */
    PduiValidator myValidator;
	/** Der übergeordnete Builder */
    PduiBuilder myBuilder;
	/** Die Intervalle in Tabellenform */
    PduiBasicTable myFromToBasicTable;
	/** Wurden die Werte mit Ok übernommen? */
    private boolean myIsModified;
	/** Der JTable */
	JTable myFromToTable;

	// Variablen zugrff von GUI Builder
	JScrollPane jScrollPane1 = new JScrollPane();
	JButton myBtnOk = new JButton();
	JButton myBtnCancel = new JButton();
	JButton myBtnNewInt = new JButton();
	JButton myBtnDelInt = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();


	/**
	 * Konstruktor.
	 * @param validator - der Validator.
	 * @param parent - der parent Frame.
	 */
	public PduiValidatorEditor(PduiValidator validator, PduiBuilder parent)
	{
		super(parent);
		Checker.assertSwingThread();
		myValidator = validator;
		myBuilder = parent;
		myFromToBasicTable = createBasicTable(); // erzeuge table
		myFromToBasicTable.setCellsEditable(true);
		myFromToTable = myFromToBasicTable.createJTable(); // JTable fuer table erzeugen
		// Enter confirms the dialog like the Ok button.
		getRootPane().setDefaultButton(myBtnOk);
		// Single selection makes the minimum selection index the row to delete.
		myFromToTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Modal, so run() blocks until the dialog is hidden.
		setModal(true);


		// Notwendig um loeschen Button zu (de)aktivieren
		myFromToTable.getSelectionModel().addListSelectionListener(this);

		// If building the layout fails, the dialog is still constructed and only the stack trace
		// is printed.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Konstruktor.
	 */
	public PduiValidatorEditor()
	{
		this(null, null);
	}

	/**
	 * Erzeugt die Basic Table table, die die Daten des validators repraesentiert.
	 * @return die table.
	 */
    private PduiBasicTable createBasicTable()
    {
		String[] columnNames = {"Von", "Bis"};
		// Rows are sized by the from part; the to part is read at the same index, so both lists
		// must be at least as long.
		String[][] rows = new String[myValidator.getPossibleValuesFromPart().size()][2];

        for (int i = 0; i < myValidator.getPossibleValuesFromPart().size(); i++)
        {
            rows[i][0] = (String)myValidator.getPossibleValuesFromPart().get(i);
            rows[i][1] = (String)myValidator.getPossibleValuesToPart().get(i);
        }

		// The validator is only changed through the Ok button, which writes this table back.
		return new PduiBasicTable(columnNames, rows);
    }

	/**
	 * Editor anzeigen und Datenstruktur bearbeiten
	 * @return modifiziert?
	 */
	public boolean run()
	{
		Checker.assertSwingThread();
		this.pack();
		// Returns only after Ok or Abbruch has hidden the modal dialog.
		this.show();
		return myIsModified;
	}

	/**
	 * Behandelt Ereignisse bei veraendern des Auswahl.
	 * Wird verwendet, um den Loeschen Button zu de(aktivieren).
	 * @param e the ListSelectionEvent.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		Checker.assertSwingThread();
		// Only the final state of a selection change is evaluated.
		if (e.getValueIsAdjusting()) return; // Event doppelt, ignorieren

		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		myBtnDelInt.setEnabled(!lsm.isSelectionEmpty());
	}

	/**
	 * Initialisiert die Oberfläche. Wird vom Konstruktor aufgerufen.
	 * @throws Exception
	 */
	private void jbInit() throws Exception
	{
		Checker.assertSwingThread();
		this.getContentPane().setLayout(gridBagLayout1);
		this.setTitle("Validierung");
		myBtnOk.setText("Ok");
		myBtnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myBtnOk_actionPerformed(e);
			}
		});
		myBtnCancel.setText("Abbruch");
		myBtnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myBtnCancel_actionPerformed(e);
			}
		});
		myBtnNewInt.setText("Intervall hinzufügen...");
		myBtnNewInt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myBtnNewInt_actionPerformed(e);
			}
		});
		// Disabled until a row is selected.
		myBtnDelInt.setEnabled(false);
		myBtnDelInt.setText("Intervall entfernen...");
		myBtnDelInt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myBtnDelInt_actionPerformed(e);
			}
		});
		this.getContentPane().add(myBtnOk,
			new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(44, 33, 13, 75), 30, 0));
		this.getContentPane().add(myBtnCancel,
			new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(45, 21, 13, 113), 0, 0));
		this.getContentPane().add(jScrollPane1,
			new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(21, 25, 0, 0), -292, -210));
		this.getContentPane().add(myBtnNewInt,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(21, 17, 0, 34), 13, 0));
		this.getContentPane().add(myBtnDelInt,
			new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(8, 17, 132, 34), 21, 0));
		jScrollPane1.getViewport().add(myFromToTable, null);
	}

	/**
	 * Behandelt Ereignisse bei Klick auf Ok Button
	 * @param e Action Event
	 */
	void myBtnOk_actionPerformed(ActionEvent e)
	{
		Checker.assertSwingThread();
		// The validator takes over the table contents before the result is marked as changed.
		myValidator.setPossibleValues(myFromToBasicTable);
		myIsModified = true;
		this.hide();
	}

	/**
	 * Behandelt Ereignisse bei Klick auf Abbruch Button
	 * @param e Action Event
	 */
	void myBtnCancel_actionPerformed(ActionEvent e)
	{
		Checker.assertSwingThread();
		myIsModified = false;
		this.hide();
	}

	/**
	 * Behandelt Ereignisse bei Klick auf hinzufuegen Button
	 * @param e Action Event
	 */
	void myBtnNewInt_actionPerformed(ActionEvent e)
	{
		// For numeric and date types this placeholder range cannot be parsed and is therefore
		// skipped during validation.
		String[] newRow = {"neuer Eintrag", "neuer Eintrag"};
		myFromToBasicTable.addRow(newRow);

	}

	/**
	 * Behandelt Ereignisse bei Klick auf loeschen Button
	 * @param e Action Event
	 */
	void myBtnDelInt_actionPerformed(ActionEvent e)
	{
		int row = myFromToTable.getSelectionModel().getMinSelectionIndex();
		myFromToBasicTable.removeRow(row);

		Checker.assertSwingThread();
		// The button stays enabled while rows remain.
		myBtnDelInt.setEnabled(myFromToBasicTable.getRowCount() > 0);
	}
}
