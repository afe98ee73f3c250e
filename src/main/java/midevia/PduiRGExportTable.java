package midevia;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Erzeugt eine ArrayList entsprechend der eingef&uuml;gten Daten zum exportieren
 */

public class PduiRGExportTable {

	/**
	 * Created lazily by getSharedInstance. After dispose, the next call starts with an empty
	 * table, no column positions and offset 0.
	 */
	private static PduiRGExportTable sharedInstance = null;

	/**
	 * One ArrayList of String cells per row. Rows may differ in length; gaps are filled with "".
	 */
	private ArrayList table = new ArrayList();
	/**
	 * Ascending list of rounded x keys (xPos/5). The list index of a key is its column index in
	 * every row.
	 */
	private ArrayList xPositions = new ArrayList();
	/**
	 * Added to every row index passed to getColumnCount and setValueAt. getRowCount ignores it.
	 */
	private int rowOffset = 0; 


	/**
	 * privater Konstruktor
	 *
	 */
	private PduiRGExportTable() {
	}

	/**
	 * Eine Instanz der Klasse zur&uuml;ckgeben, erzeugt sie, sofern sie nicht
	 * schon exisitiert
	 * 
	 * @return Eine Instanz der Tabelle
	 */
	public static PduiRGExportTable getSharedInstance() {
		if (sharedInstance == null)
			sharedInstance = new PduiRGExportTable();
		return sharedInstance;
	}

	/**
	 * Frei machen der Instanz
	 */
	public static void dispose() {
		sharedInstance = null;
	}

	/**
	 * Liefert die aktuelle Anzahl der Zeilen
	 * 
	 * @return Anzahl der Zeilen
	 */
	public int getRowCount() {
		return table.size();
	}

	/**
	 * Liefert die aktuelle Anzahl der Spalten der zu &uuml;bergebenden Zeile
	 * 
	 * @param rowIndex
	 *            Index der Zeile deren Spaltenzahl gesucht ist
	 * @return Anzahl der Spalten in der Zeile
	 */
	public int getColumnCount(int rowIndex) {
		return ((ArrayList) table.get(rowIndex + rowOffset)).size();
	}

	/**
	 * F&uuml;ge Daten an der voregebenen Position in die Tabelle ein.
	 * 
	 * @param rowIndex
	 *            Zeilenindex
	 * @param columnIndex
	 *            Spaltenindex
	 * @param data
	 *            Einzuf&uuml;gende Daten incl. Newlines(\n) und Tabs(\t).
	 */
	public void setValueAt(int rowIndex, int columnIndex, String data) {
		rowIndex += rowOffset;
		String string;
		// StringTokenizer skips empty tokens, so empty lines and empty tab fields take no row or
		// column. For example, "a\n\nb" puts b in row r+1, and "a\t\tb" puts b in column c+1.
		StringTokenizer lineTokenizer = new StringTokenizer(data, "\n");
		int lineIndex = 0;
		while (lineTokenizer.hasMoreTokens()) {
			string = lineTokenizer.nextToken();
			StringTokenizer columnTokenizer = new StringTokenizer(string, "\t");
			int columnOffset = 0;
			while (columnTokenizer.hasMoreTokens()) {
				String columnText = columnTokenizer.nextToken();
				// createField guarantees the cell exists, so the remove/add pair overwrites it
				// instead of shifting the row.
				createField(rowIndex + lineIndex, columnIndex + columnOffset);
				((ArrayList) table.get(rowIndex + lineIndex)).remove(columnIndex + columnOffset);
				((ArrayList) table.get(rowIndex + lineIndex)).add(columnIndex + columnOffset, columnText);
				columnOffset++;
			}
			lineIndex++;
		}
	}

	/**
	 * F&uuml;ge Daten an der voregebenen Zeile in die Tabelle ein.
	 * 
	 * @param rowIndex
	 *            Zeilenindex
	 * @param xPos
	 *            x-Position, wird auf die n&auml;chste durch 5 teilbare Ganzzahl
	 *            gerundet
	 * @param data
	 *            Einzuf&uuml;gende Daten incl. Newlines(\n) und Tabs(\t).
	 */
	public void setValueAt(int rowIndex, double xPos, String data) {
		setValueAt(rowIndex, getColumnIndexForX(xPos), data);
	}

	/**
	 * Liefert den Index der Spalte zur&uuml;ck, die einem &uuml;bergebenem
	 * x-Wert entspricht. Fall noch keine Spalte f&uuml;r diesen Wert existiert,
	 * wird sie eingef&uuml;gt.
	 * 
	 * @param xPos
	 *            Position f&uuml;r die die Spalte gesucht wird(auf n&auml;chste durch
	 *            5 teilbare Ganzzahl gerundet)
	 * @return Spaltenindex
	 */
	private int getColumnIndexForX(double xPos) {
		// Positions in the same rounding bucket share a column. For example, 12.4/5 = 2.48 gives
		// key 2, while 13/5 = 2.6 gives key 3.
		long x = Math.round(xPos / 5);

		for (int index = 0; index < xPositions.size(); index++) {
			long tableX = ((Long) xPositions.get(index)).longValue();
			if (tableX == x) {
				return index;
			}
			// The list stays sorted, so the first larger key is the insertion point.
			if (tableX > x) {
				// Rows are shifted before the key is inserted, keeping xPositions and row cells
				// aligned.
				insertColumn(index);
				xPositions.add(index, new Long(x));
				return index;
			}
		}
		// neuer x-Wert ist größer als alle bisherigen
		insertColumn(xPositions.size());
		xPositions.add(new Long(x));
		return xPositions.size() - 1;
	}

	/**
	 * Erzeuge eine neue Spalte an der &uuml;bergebenen Stelle
	 * 
	 * @param columnIndex
	 *            Position der neuen Spalte
	 */
	private void insertColumn(int columnIndex) {
		for (int rowIndex = 0; rowIndex < table.size(); rowIndex++) {
			ArrayList rowList = (ArrayList) table.get(rowIndex);
			// ArrayList.add(index) throws if index > size, so shorter rows are padded up to and
			// including columnIndex.
			if (rowList.size() < columnIndex) {
				createField(rowIndex, columnIndex);
			} else {
				rowList.add(columnIndex, "");
			}
		}
	}

	/**
	 * Erstelle die Zelle bei rowIndex, columnIndex. Erzeuge die entsprechende Zeile
	 * und Spalte, wenn nötig.
	 * 
	 * @param rowIndex
	 *            Neuer vertikaler Feldindex
	 * @param columnIndex
	 *            Neuer horizontaler Feldindex
	 */
	private void createField(int rowIndex, int columnIndex) {
		// Appends missing rows, then pads this row with "" through columnIndex. Existing cells are
		// kept.
		for (int newRow = table.size(); newRow <= rowIndex; newRow++) {
			table.add(newRow, new ArrayList());
		}
		ArrayList row = (ArrayList) table.get(rowIndex);
		for (int column = row.size(); column <= columnIndex; column++) {
			row.add(column, "");
		}
	}

	/**
	 * Setze eine Zeilenverschiebung
	 * @param offset Offset
	 */
	public void setRowOffset(int offset) {
		this.rowOffset = offset;
	}

	/**
	 * Liefert die Zeilenverschiebung
	 * @return Offset
	 */
	public int getRowOffset() {
		return rowOffset;
	}
	
	/**
	 * Liefert eine der Tabelle entsprechende Zeichenkette zur&uuml;ck. Zeilenende
	 * ist das System spezifische Ende, Spaltenende ist ein Tabulator
	 * 
	 * @return Entsprechende Zeichenkette
	 */
	public String toString() {
		StringBuffer content = new StringBuffer();
		// Counts consecutive rows whose cells are all blank. A row is written only
		// while the count is below 2. For example, rows "ab", "", "", "cd" give "ab", "", "cd".
		int emptyLines = 0;
		for (int row = 0; row < table.size(); row++) {
			ArrayList rowList = ((ArrayList) table.get(row));
			StringBuffer lineContent = new StringBuffer();
			emptyLines++;
			for (int column = 0; column < rowList.size(); column++) {
				// Tab between cells, none after the last.
				lineContent.append((String) rowList.get(column) + (column < rowList.size() - 1 ? "\t" : ""));
				if (((String) rowList.get(column)).trim().length() > 0) {
					emptyLines = 0;
				}
			}
			if (emptyLines < 2) { // bei weniger als 2 leeren aufeinanderfolgenden
									// Zeilen werden die Inhalte übernommen
				content.append(lineContent + System.getProperty("line.separator"));
			}
		}
		return content.toString();
	}
}
