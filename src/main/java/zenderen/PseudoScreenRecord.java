package zenderen;

import java.util.ArrayList;

/**
 * Ein Pseudo Screen Record den es gar nicht gibt.
 */
class PseudoScreenRecord extends PduiScreenRecord {
	private PduiMatchcodeTable table;

	/**
	 * Konstruktor
	 */
	public PseudoScreenRecord(String name, PduiMatchcodeTable table) {
		super(name);
		this.table = table;
	}

	/**
	 * Always returns the control at (0, 0), whatever the arguments.
	 */
	public PduiControl getControl(int n, int idx) {
		return super.getControl(0, 0);
	}

    public PduiControl getControl(String fieldname, int idx) {
        return super.getControl(0, 0);
    }

	public void insertRows(int line, int n, ArrayList activeControlSet) {
		ArrayList lines = new ArrayList();
		// As in PduiScreenRecord the new lines follow line, so each of the n holds line+1 as text.
		for (int i=0; i<n; i++)
			lines.add(""+(line+1));//$NON-NLS-1$

		table.insertLines(lines);
	}
	public void removeRow(int index) {
		table.removeRow(index);
	}

	@Override
	public void clearExcessiveRows(int index) {
		// Removes rows at index until exactly index rows remain; nothing happens if index is not
		// below the row count.
		while (table.getRowCount() > index) {
			table.removeRow(index);
		}
	}

	// Liefert 0, wenn keine Zeile ausgewählt ist
	public int getSelectedIndex() {
		// Row 0 and no selection give the same result.
		return Math.max(table.getUnsortedSelectedRow(), 0);
	}
}
