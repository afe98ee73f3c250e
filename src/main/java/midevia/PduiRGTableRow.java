/*
 * Models one section of a report table: a grid of cell areas kept in myRows as one Vector per row,
 * with rows and columns numbered from 1 in every public method. In the designer, hit tests record
 * the touched row and column in myRowHit and myColumnHit, and the move, snap and split-line
 * methods then act on that stored hit, so a hit test has to run before them. Editing methods add,
 * insert, delete, swap and resize cells and keep the x positions within a row and the y positions
 * down the rows adjacent. The grid is saved by write and rebuilt by readMyValue, which turns the
 * parsed children into one row at each rowend marker. For printing, format or breakColumns sets
 * row heights and y positions and the range myRowStartIndex..myRowEndIndex, and draw then paints
 * that range, hiding group cells whose content repeats the previous row or previous tuples.
 */
package midevia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Holds one section's cells as rows of PduiRGArea; the public API counts rows and columns from 1,
 * while the inner Vectors are indexed from 0, so most calls translate with i + 1 or row - 1.
 */
public class PduiRGTableRow extends PduiRGArea implements Cloneable {
	/**
	 * Outer Vector holds one inner Vector per row; an inner Vector may be empty, which write,
	 * getFullHeight and fitRows treat as a row with no cells.
	 */
	private Vector myRows;
	/**
	 * Vertical offset of this section; setYOffset moves every cell by the change, and addColumn,
	 * fitRows and resizeRows stack rows starting at this value.
	 */
	private double myYOffset;
	/**
	 * 0-based first row of the printed range; format, formatColumns, neededHeight(g, false),
	 * getFullHeight and draw when printing start here.
	 */
	private int myRowStartIndex;
	/**
	 * 0-based exclusive end of the printed range, written by format, formatColumns and
	 * setRowEndIndex.
	 */
	private int myRowEndIndex;
	/**
	 * 1-based row recorded by the last hit test, 0 when nothing was hit; getHitX, getHitY and the
	 * move and snap methods read it.
	 */
	private int myRowHit;
	/**
	 * 1-based column recorded by the last hit test; after isHitVerticalLines it is the cell left
	 * of the hit line, so column myColumnHit + 1 is its right neighbour.
	 */
	private int myColumnHit;
	/**
	 * Section type compared against "header", "labels", "datafields" and "footer" in fitRows and
	 * markerColor; any other value falls to their default branches.
	 */
	private String myObjectType;
	private boolean drawn = false;

	/**
	 * Starts with no rows and zero hit state; table is handed to the area constructor as this
	 * row's parent.
	 */
	public PduiRGTableRow(PduiRGArea table) {
		// Area-Constructor aufrufen: ID 0, Position 0/0
		super(0, 0, 0, table);

	  myRows = new Vector();
		myRowHit = 0;
		myColumnHit = 0;
		myYOffset = 0;
		// Zeile hat noch keinen Objekttyp
		myObjectType = new String();
	}

	/**
	 * Creates a row with no parent table.
	 */
	public PduiRGTableRow() {
		this(null);
	}

	/**
	 * A null objectType makes the String copy constructor throw NullPointerException.
	 */
	public PduiRGTableRow(PduiRGArea table, String objectType) {
		this(table);
		myObjectType = new String(objectType);
	}

	/**
	 * Returns a copy whose row vectors and cells are new objects, so editing the clone's grid does
	 * not touch this row.
	 */
	@Override
	public Object clone() {
		// super.clone macht eine flache Kopie und erledigt notwendige
		// Konvertierungen implizit
		PduiRGTableRow result = (PduiRGTableRow) super.clone();

		result.myRowHit = myRowHit;
		result.myColumnHit = myColumnHit;
		result.myYOffset = myYOffset;
		// The row structure is rebuilt instead of kept from the shallow copy, one new inner Vector
		// per source row in the same order.
		result.myRows = new Vector();
		for (int i = 0; i < myRows.size(); i++) {
			Vector v = new Vector();
			result.myRows.addElement(v);
			Vector rowVector = (Vector) myRows.elementAt(i);
			for (int j = 0; j < rowVector.size(); j++) {
				PduiRGArea a = (PduiRGArea) ( (PduiRGArea) rowVector.elementAt(j)).
				    clone();
				// Each cloned cell is re-parented to the clone so its parent link does not point
				// back at this row.
				a.setParent(result);
				v.addElement(a);
			}
		}

		return result;
	}

	@Override
	public void write(PrintWriter f) {
		try {
			// Block layout is: areatablerow marker, typestring, yoffset, then each row's cells
			// followed by rowend, then end.
			writeValue(f, "areatablerow", null);
			writeValue(f, "typestring", myObjectType);
			writeValue(f, "yoffset", myYOffset);

			// Rows without cells get no rowend marker, and readMyValue only creates a row on
			// rowend when children exist, so empty rows are not saved.
			for (int i = 0; i < numRows(); i++) {
				if (numColumns(i + 1) > 0) {
					for (int j = 0; j < numColumns(i + 1); j++) {
						PduiRGArea a;
						// Null cells are skipped instead of being written as placeholders.
						if ( (a = getColumn(i + 1, j + 1)) != null) {
							a.write(f);
						}
					}
					// The rowend marker closes the row; readMyValue gathers every child read since
					// the previous marker into one row when it sees it.
					writeValue(f, "rowend", "");
				}
			}
			writeValue(f, "end", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void read(BufferedReader f) {
		// A null reader is ignored and nothing is read.
		if (f != null) {
			super.read(f);
		}
	}

	@Override
	public void readMyValue(String address, String value) {
		// Addresses arrive with angle brackets, matching the keys written by write.
		if (address.equals("<typestring>")) {
			myObjectType = value;
		}
		if (address.equals("<yoffset>")) {
			// A yoffset value that is not a number makes parseDouble throw NumberFormatException.
			myYOffset = Double.parseDouble(value);
		}
		// A rowend marker with no pending children adds no row, mirroring write, which never emits
		// rowend for an empty row.
		if (address.equals("<rowend>") && super.getNumberOfChildren() > 0) {
			Vector rowVector = new Vector();

			// Alle Kinder geklont in einen Vektor tun
			for (int i = 0; i < super.getNumberOfChildren(); i++) {
				// The children are copied into the row vector before removeAllChildren empties the
				// child list, so the next row's cells are collected from an empty list.
				rowVector.addElement(super.getChildByID(i).clone());
			}

			// Kinderelemente entfernen
			super.removeAllChildren();
			myRows.addElement(rowVector);
		}
	}

	@Override
	public void printStrings() {
		super.printStrings();

		for (int i = 0; i < myRows.size(); i++) {
			Vector v = (Vector) myRows.get(i);
			for (int j = 0; j < v.size(); j++) {
				( (PduiRGArea) v.get(j)).printStrings();
			}
		}
	}

	/**
	 * Delegates with isFirst set to true.
	 */
	@Override
	public PduiRGArea markCell(double x, double y, Graphics2D g) {
		// Default-Parameter true
		return markCell(x, y, g, true);
	}

	/**
	 * Visits cells row by row and returns the first area that reports a mark, or null when none
	 * does.
	 */
	@Override
	public PduiRGArea markCell(double x, double y, Graphics2D g, boolean isFirst) {
		getBorderRect();

		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				// Null beachten, falls die Validität der Objekte nicht garantiert ist
				if (a != null) {
					PduiRGArea ma = null;
					// Sonderbehandlung für geschachtelte Tabellen:
					if (a instanceof PduiRGTable) {
						// A nested table whose flag is set is marked as a whole once and the flag
						// is cleared, so the next call that reaches it descends into its cells
						// instead.
						if ( ( (PduiRGTable) a).getMarkEmbeddedTable()) {
							// Die geschachtelte Tabelle als Ganzes markieren
							ma = a.markArea(x, y, g, isFirst);
							( (PduiRGTable) a).setMarkEmbeddedTable(false);
						}
						else {
							// Flag not set: the mark is searched inside the nested table's own
							// cells.
							ma = a.markCell(x, y, g, isFirst);
						}
					}
					else {
						// A plain cell is tested as a whole area.
						ma = a.markArea(x, y, g, isFirst);
						// After a plain cell is marked, every nested table in this section gets
						// its flag set again, so a later click on one of them first selects the
						// whole table.
						if (ma != null) {
							// Keine geschachtelte Tabelle => Markierungsflags aller geschachtelten Tabellen setzen
							for (int k = 0; k < numRows(); k++) {
								for (int l = 0; l < numColumns(k + 1); l++) {
									if (getColumn(k + 1, l + 1) instanceof PduiRGTable) {
										( (PduiRGTable) getColumn(k + 1, l + 1)).setMarkEmbeddedTable(true);
									}
								}
							}
						}
					}

					// The first marked cell ends the search; cells after it are not visited.
					if (ma != null) {
						return ma;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Sets the data on every cell, then records the address/content pair in prepareResult and
	 * returns that same object.
	 */
	@Override
	public PduiRGPrepareResult prepareData(String address, String content, PduiRGPrepareResult prepareResult) {
		setData(address, content);
		prepareResult.addDataTupel(address, content);
		return prepareResult;
	}

	@Override
	public void setData(String address, String content) {
		// Every cell receives the same address and content, whatever its own address; cells must
		// not be null here.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				getColumn(i + 1, j + 1).setData(address, content);
			}
		}
	}

	@Override
	public void setTableData(String address, String content) {
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				getColumn(i + 1, j + 1).setTableData(address, content);
			}
		}
	}

  @Override
  public boolean isMyAddress(String address) {
		// True as soon as any cell accepts the address; cells after it are not asked.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				if (getColumn(i + 1, j + 1).isMyAddress(address)) {
					return true;
				}
			}
		}
		return false;
	}

  @Override
  public boolean isMyAttribute(String address) {
		// True as soon as any cell accepts the address as an attribute.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				if (getColumn(i + 1, j + 1).isMyAttribute(address)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves each cell by the difference between the new and old offset; with the offset going from
	 * 10 to 25, a cell at y 40 moves to 55.
	 */
	public void setYOffset(double y) {
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				// Alten Offset abziehen und neuen hinzuaddieren
				a.setY(a.getShape().y - myYOffset + y);
			}
		}
		// Stored only after the loop, because the loop subtracts the old offset.
		myYOffset = y;
	}

	/**
	 * Löscht die Daten aller Zellen mit Adresse; geschachtelte Tabellen
	 * werden ebenfalls geleert.
	 */
	public void clearColumnsData() {
		// Unlike clearData, only nested tables and cells with a non-empty address are touched.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				// A nested table is cleared completely, even when it has no address of its own.
				if (a instanceof PduiRGTable) {
					((PduiRGTable) a).clearData();
				}
				// Daten nur loeschen, wenn die Zelle eine Adressangabe besitzt
				if (!(a.getAddress().equals(""))) {
					// The cell's data is replaced by an empty string under its own address.
					a.setData(a.getAddress(), "");
				}
			}
		}
	}

	@Override
	public void clearData() {
		// Calls clearData on every cell without checking for an address.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				getColumn(i + 1, j + 1).clearData();
			}
		}
	}

	/**
	 * Pads with empty rows until at least row rows exist and never removes any; with 1 row and row
	 * = 3 it appends two empty rows.
	 */
	private void addRows(int row) {
		if (myRows.size() < row) {
			for (int i = myRows.size(); i < row; i++) {
				myRows.addElement(new Vector());
			}
		}
	}

	/**
	 * Same as the full overload with resizeCells true, so existing cells are rescaled to make
	 * room.
	 */
	public void addColumn(int row, int objecttype, String text, double y, double fullWidth, double minHeight, PduiRGTableDefaults tableDefaults, boolean newTable) {
	  addColumn(row, objecttype, text, y, fullWidth, minHeight, tableDefaults, newTable, true);
	}

	/**
	 * Appends a new cell of the given type at the end of row, creating missing rows first, then
	 * sets widths across the row and the new cell's height and y.
	 */
	public void addColumn(int row, int objecttype, String text, double y, double fullWidth, double minHeight, PduiRGTableDefaults tableDefaults, boolean newTable, boolean resizeCells) {
		// Es kann sein dass hier erst Zeilenvektoren angelegt werden müssen
		addRows(row);

		// Ein neues Area anlegen und gleich alles entsprechend seiner Position etc. festlegen
		PduiRGArea a = createChildByType(0, 0, y, objecttype);
		a.setParent(this);
		if (tableDefaults != null) {
			a.setTableDefaults(tableDefaults);
			// Spezialbehandlung für Text:
			if (a instanceof PduiRGText) {
				( (PduiRGText) a).setPointSize(tableDefaults.myPointSize);
				( (PduiRGText) a).setIsBreakText(tableDefaults.myIsBreakText);
			}
		}
		// Spaltentext bei Textzellen auch setzen
		if (objecttype == 10) {
			// Type code 10 is the one insertCell uses for text cells; their initial text is stored
			// as data under the cell's own address.
			a.setData(a.getAddress(), text);
		}

		// Vektor holen (oder schon zuvor angelegt oder neu angelegt)
		Vector rowVector = (Vector) myRows.elementAt(row - 1);
		// Das neue Area in den Vektor tun
		rowVector.addElement(a);

		// Widths are redistributed when the row already has widths or when the new cell is the
		// only one, which lets the first cell take the full width.
		if (!isNoRowWidth(row) || numColumns(row) == 1) {
			double nc = (double) numColumns(row);
			double newWidth = fullWidth / nc;
			// Example: fullWidth 300, two cells of 150 each, a third is added: nc = 3, factor 2/3,
			// so the old cells become 100 each, the new one gets 100, and x positions come out as
			// 0, 100 and 200.
			double factor = (nc - 1) / nc;
			double xPosition = 0;
			// Alle Spaltenelemente durchlaufen (und nochmal positionieren)
			for (int i = 0; i < rowVector.size(); i++) {
				PduiRGArea ca = (PduiRGArea) rowVector.elementAt(i);
				// Every cell but the new last one shrinks by factor; the new one gets an equal
				// share fullWidth / nc.
				if (i < rowVector.size() - 1) {
					if (resizeCells) {
						ca.setWidth(ca.getShape().width * factor);
						ca.setX(xPosition);
					}
				}
				else {
					if (resizeCells) {
						ca.setWidth(newWidth);
						ca.setX(xPosition);
					}
				}
				// Cells are laid out left to right, each starting where the previous one ends.
				xPosition += ca.getShape().width;
			}
		}

		// Neuer Spalteinhalt
		// Ist irgendeine Spalte außer dieser schon vorhanden?
		if (rowVector.size() > 1) {
			// Höhe und Position der vorherigen Spalte übernehmen
			a.setHeight( ( (PduiRGArea) rowVector.elementAt(rowVector.size() - 2)).getShape().height);
			// With other cells in the row, the new cell copies the height and y of its left
			// neighbour so the row stays level.
			a.setY( ( (PduiRGArea) rowVector.elementAt(rowVector.size() - 2)).getShape().y);
		}
		else if(!newTable){
						// Keine Spalte vorhanden => Höhe der Zeile m. aktuellem Spalteninhalt
			if (!isNoRowHeight(row - 1)) {
				// A new row in an existing table gets an equal share of the current full height;
				// with fullHeight 90 and 3 rows the new cell is 30 high at y 60 + myYOffset, and
				// the earlier rows are scaled by 60 / 90.
				double fullHeight = getFullHeight(null, null);
				double newHeight = fullHeight / numRows();
				double newY = fullHeight - newHeight + myYOffset;

				double factor = (fullHeight - newHeight) / fullHeight;
				//Setze Höhe und y der neu eingefügten Spalte
				a.setHeight(newHeight);
				a.setY(newY);

				// Earlier rows are restacked from myYOffset; each row advances yPos by the scaled
				// height of its last non-null cell.
				double yPos = myYOffset;
				double rowHeight = 0;
				//Verkleinere alle Zellen um factor
				for (int i = 0; i < numRows() - 1; i++) {
					for (int j = 0; j < numColumns(i + 1); j++) {
						PduiRGArea ca = getColumn(i + 1, j + 1);
						if (ca != null) {
							ca.setY(yPos);
							ca.setHeight(ca.getShape().height * factor);
							rowHeight = ca.getShape().height;
						}
					}
					yPos += rowHeight;
				}
			}
		}else{//Neue Tabelle: Zeilen mit Mindesthöhe untereinander
			// In a new table rows are stacked at minHeight each, so with minHeight 20 the third
			// row starts at myYOffset + 40.
			double yPos = myYOffset + minHeight*(numRows()-1);
			a.setHeight(minHeight);
			a.setY(yPos);
		}
		// Sonderfall: Einzige Zeile mit erster Spalte => Mindesthöhe eintragen
		if (numRows() == 1 && numColumns(1) == 1) {
			// The very first cell of the whole section always gets minHeight, overriding the
			// branches above.
			a.setHeight(minHeight);
		}
	}

	/**
	 * Shortcut without table defaults.
	 */
	public void addColumn(int row, int objecttype, String text, double y, double fullWidth, double minHeight) {
		addColumn(row, objecttype, text, y, fullWidth, minHeight, null);
	}

	/**
	 * Shortcut for an existing table with resized cells.
	 */
	public void addColumn(int row, int objecttype, String text, double y, double fullWidth, double minHeight, PduiRGTableDefaults td) {
		addColumn(row, objecttype, text, y, fullWidth, minHeight, td, false);
	}

	/**
	 * Shortcut at y 0 with minimum height 0.
	 */
	public void addColumn(int row, int objecttype, String text, double fullWidth) {
		addColumn(row, objecttype, text, 0, fullWidth, 0);
	}

	/**
	 * Shortcut for a cell without text.
	 */
	public void addColumn(int row, int objecttype, double fullWidth) {
		addColumn(row, objecttype, "", fullWidth);
	}

	/**
	 * Shortcut for a cell without text at the given y.
	 */
	public void addColumn(int row, int objecttype, double y, double fullWidth) {
		addColumn(row, objecttype, "", y, fullWidth, 0);
	}

	/**
	 * Finds the row by identity, removes the cell and lets fitRowCells close the gap; a cell not
	 * held here yields row 0, and elementAt(-1) throws ArrayIndexOutOfBoundsException.
	 */
	public void deleteColumn(PduiRGArea a) {
		int row = getRowNumberOfChild(a);
		( (Vector) myRows.elementAt(row - 1)).removeElement(a);
		// Neue Anordnung adjustieren
		fitRowCells(row);
	}

	/**
	 * Row numbers beyond the last row are ignored; later rows move up by one.
	 */
	public void deleteRow(int row) {
		if (row <= myRows.size()) {
			myRows.removeElementAt(row - 1);
		}
	}

	/**
	 * Removes a whole row cell by cell through deleteColumn, so fitRowCells and fitRows keep the
	 * layout consistent while it empties.
	 */
	public void deleteRowByArea(PduiRGArea a) {
		int rowToDelete = getCellByArea(a)[0];
		// A row number of 0 means getCellByArea found no matching shape, and nothing happens.
		if (rowToDelete != 0) {
			int rows = numRows();
			int cols = numColumns(rowToDelete);
			// Stops once the row count changes, which happens when fitRows deletes the emptied
			// row, so the loop does not go on into the next row.
			for (int i = 0; i < cols && rows == numRows(); i++) {
				// Always takes the first cell, because each deletion moves the remaining cells one
				// place left.
				PduiRGArea area = getColumn(rowToDelete, 1);
				deleteColumn(area);
			}
		}
	}

	/**
	 * Shows a modal dialog, then adds a copy of cell a before or after it, with the same type,
	 * address plus "_2", style and distances.
	 */
	public void insertCell(PduiRGArea a) {
		JDialog d = new JDialog( (Frame)null, "Zelle einfügen");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(160, 170));

		JPanel jp = new JPanel(new XYLayout(150, 96));
		JCheckBox fitCells = new JCheckBox("Zellbreite anpassen");
		fitCells.setSelected(true);
		JRadioButton before = new JRadioButton("davor");
		JRadioButton after = new JRadioButton("dahinter");
		after.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(before);
		group.add(after);
		jp.add("15,10", before);
		jp.add("15,30", after);
		jp.add("15,60", fitCells);

		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);

		contentPane.add("0,0", jp);
		contentPane.add("0,100", bp.getPanel());

		d.setBounds(0, 0, 160, 170);
		d.setResizable(false);
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on the screen.
		d.setLocation( (int) ( (sd.getWidth() - d.getWidth()) / 2.0),
		              (int) (sd.getHeight() - d.getHeight()) / 2);
		d.setModal(true);
		// A modal dialog blocks in setVisible until it is closed, so the checkbox and button
		// states read below are the user's final choice.
		d.setVisible(true);

		if (bp.isButtonOK()) {
			int row = getCellByArea(a)[0];
			int col = getCellByArea(a)[1];
			// Maps the cell class to the type code for addColumn: text 10, image 40, table 100,
			// barcode 50; any other class falls back to 10.
			int type = 0;

			if (a instanceof PduiRGText) {
				type = 10;
			}
			else if (a instanceof PduiRGImage) {
				type = 40;
			}
			else if (a instanceof PduiRGTable) {
				type = 100;
			}
			else if (a instanceof PduiRGBarcode) {
				type = 50;
			}
			else {
				type = 10;
			}
			// The copy is appended at the end of the row; the shifting at the end moves it next to
			// a.
			addColumn(row, type, a.getData(), a.getShape().y, a.getParent().getParent().getShape().width, 0, a.getTableDefaults(), false, fitCells.isSelected());

			// The new cell is the last one in the row.
			int lastCol = numColumns(row);

			// Without automatic fitting the new cell sits right after the previous last cell,
			// takes a's width, and the parent is widened to the new cell's right edge.
			if(!fitCells.isSelected()){
				// Zellposition und -breite anpassen, da keine automatische Anpassung erfolgte
				getColumn(row, lastCol).setX(getColumn(row, lastCol-1).getShape().x+getColumn(row, lastCol-1).getShape().width);
				getColumn(row, lastCol).setWidth(a.getShape().width);
				
				// Tabellenbreite auch anpassen
				getParent().setWidth(getColumn(row, lastCol).getShape().x+getColumn(row, lastCol).getShape().width, false);				
			}

			// The copy gets a's address plus "_2", so it is distinct from a's own address.
			getColumn(row, lastCol).setAddress(a.getAddress()+"_2");

			// Border and fill properties are taken from a's rectangle properties.
			getColumn(row, lastCol).setValuesFromRectangleProperties(a.createRectangleProperties());
			getColumn(row, lastCol).setFillColor(a.createRectangleProperties().getBackground());
			getColumn(row, lastCol).setXDistance(a.getXDistance());
			getColumn(row, lastCol).setYDistance(a.getYDistance());

			// Text gesondert behandeln
			if (a instanceof PduiRGText) {
				( (PduiRGText) getColumn(row, lastCol)).setPointSize( ( (PduiRGText) a).getPointSize());
				( (PduiRGText) getColumn(row, lastCol)).setFontName( ( (PduiRGText) a).getFontName());
				( (PduiRGText) getColumn(row, lastCol)).setTextStyle( ( (PduiRGText) a).getTextStyle());
				( (PduiRGText) getColumn(row, lastCol)).setBlockFormat( ( (PduiRGText) a).getBlockFormat());
			}

			// Walks the new last cell left by swapping with neighbours; the first call targets
			// column numColumns + 1, which shiftColumnUp ignores. Example: 3 cells, inserting
			// after column 1 puts the copy at column 4, and shifts at 4 and 3 bring it to column
			// 2.
			if (before.isSelected()) {
			  for (int i = numColumns(row); i >= col; i--) {
          shiftColumnUp(row, i+1);
        }
			}
			else {
        // Stopping one step earlier than the before branch leaves the copy at col + 1 instead of
        // col.
        for (int i = numColumns(row); i > col; i--) {
          shiftColumnUp(row, i+1);
        }
			}
		}
	}

	/**
	 * Splits the span from the left edge of colmin to the right edge of colmax evenly; with x 0 to
	 * 300 over columns 1 to 3, each gets width 100 at x 0, 100 and 200.
	 */
	public void equalCellWidth(int row, int colmin, int colmax) {

		//Breite ermitteln
		double availableWidth = getColumn(row, colmax).getShape().x + getColumn(row, colmax).getShape().width - getColumn(row, colmin).getShape().x;
		double cellWidth = availableWidth / ( (colmax - colmin) + 1);

		double currentX = getColumn(row, colmin).getShape().x;

		for (int i = colmin; i <= colmax; i++) {
			getColumn(row, i).setX(currentX);
			getColumn(row, i).setWidth(cellWidth);
			currentX = getColumn(row, i).getShape().x + getColumn(row, i).getShape().width;
		}
	}

	/**
	 * Shows a modal dialog for the new cell type and, on OK, replaces cell a in place by a new
	 * area of that type with the same shape, defaults, address and style.
	 */
	public void changeCellType(PduiRGArea a, Graphics2D pg2d) {
		// Neuen Dialog erzeugen
		JDialog d = new JDialog( (Frame)null, "Zelltyp ändern");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(160, 190));

		// Beschreibung
		JPanel jp = new JPanel(new XYLayout(150, 116));

		JRadioButton text = new JRadioButton("Text");
		JRadioButton image = new JRadioButton("Bild");
		JRadioButton table = new JRadioButton("Tabelle");
		JRadioButton barcode = new JRadioButton("Barcode");
		text.setSelected(true);

		ButtonGroup group = new ButtonGroup();
		group.add(text);
		group.add(image);
		group.add(table);
		group.add(barcode);

		JLabel chooseTypeLabel = new JLabel("Zelltyp wählen");
		jp.add("15,10", chooseTypeLabel);
		jp.add("15,30", text);
		jp.add("15,50", image);
		jp.add("15,70", table);
		jp.add("15,90", barcode);

		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);

		contentPane.add("0,0", jp);
		contentPane.add("0,120", bp.getPanel());

		d.setBounds(0, 0, 160, 190);
		d.setResizable(false);
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		d.setLocation( (int) ( (sd.getWidth() - d.getWidth()) / 2.0),
		              (int) (sd.getHeight() - d.getHeight()) / 2);
		d.setModal(true);
		d.setVisible(true);

		// Zelle durch neuen Zelltyp ersetzen
		if (bp.isButtonOK()) {
			// The cell is located by shape equality, not identity.
			int row = getCellByArea(a)[0];
			int col = getCellByArea(a)[1];

			PduiRGArea newArea = null;

			// Text is preselected, so the text branch is taken unless another button is chosen.
			if (text.isSelected()) {
				PduiRGText newTextArea = new PduiRGText(a.getID(), a.getShape().x, a.getShape().y, a.getParent());
				newArea = (PduiRGArea) newTextArea;
			}
			else if (image.isSelected()) {
				PduiRGImage newImageArea = new PduiRGImage(a.getID(), a.getShape().x, a.getShape().y, a.getParent());
				newArea = (PduiRGArea) newImageArea;
			}
			else if (table.isSelected()) {
				PduiRGTable newTableArea = new PduiRGTable(a.getID(), a.getShape().x, a.getShape().y, a.getParent());
				newArea = (PduiRGArea) newTableArea;
			}
			else if (barcode.isSelected()) {
				PduiRGBarcode newBarcodeArea = new PduiRGBarcode(a.getID(), a.getShape().x, a.getShape().y, a.getParent());
				newArea = (PduiRGArea) newBarcodeArea;
			}

			// Parameter übernehmen
			newArea.setShape(a.getShape());
			// The new area takes over a's shape, table defaults, address, rectangle properties,
			// fill colour and distances; cell data is not copied.
			newArea.setTableDefaults(a.getTableDefaults());
			newArea.setAddress(a.getAddress());
			newArea.setValuesFromRectangleProperties(a.createRectangleProperties());
			newArea.setFillColor(a.createRectangleProperties().getBackground());
			newArea.setXDistance(a.getXDistance());
			newArea.setYDistance(a.getYDistance());

			( (Vector) myRows.elementAt(row - 1)).setElementAt(newArea, col - 1);

			// A new nested table is given its properties after it is placed in the row.
			if (newArea instanceof PduiRGTable) {
				( (PduiRGTable) newArea).defineTableProperties(pg2d);
			}

		}
	}

	/**
	 * Returns {row, column}, both 1-based, or {0, 0} when no cell matches.
	 */
	public int[] getCellByArea(PduiRGArea a) {
		int[] cell = new int[2];
		cell[0] = 0;
		cell[1] = 0;
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				// Shapes are compared with equals, so when two cells have equal shapes the later
				// one in row order wins.
				if (getColumn(i + 1, j + 1).getShape().equals(a.getShape())) {
					cell[0] = i + 1;
					cell[1] = j + 1;
				}
			}
		}
		return cell;
	}

	/**
	 * Closes gaps left after a deletion: the first cell is stretched to x 0, and each later cell
	 * shares the gap to its left neighbour.
	 */
	public void fitRowCells(int row) {
		for (int i = 0; i < numColumns(row); i++) {
			if (i == 0) {
				PduiRGArea a = getColumn(row, i + 1);
				// A first cell that does not start at 0 is widened leftwards so its right edge
				// stays where it was.
				if (a.getShape().x != 0) {
					a.setWidth(a.getShape().x + a.getShape().width);
					a.setX(0);
				}
				else if (numColumns(row) == 1) {
					// A single cell that already starts at 0 takes the border width of its
					// grandparent, which is cast to PduiRGTable.
					a.setWidth( ( (PduiRGTable) a.getParent().getParent()).getBorderRect().width);
					a.setX(0);
				}
			}
			else {
				PduiRGArea a = getColumn(row, i + 1);
				PduiRGArea preA = getColumn(row, i);

				// Example: left cell x 0 width 100, right cell x 140 width 60; xDiff 40, the left
				// cell grows to 120, and the right cell moves to x 120 with width 80, keeping its
				// right edge at 200.
				if (a.getShape().x != preA.getShape().x + preA.getShape().width) {
					double xDiff = a.getShape().x - (preA.getShape().x + preA.getShape().width);
					preA.setWidth(preA.getShape().width + xDiff / 2);
					a.setWidth(a.getShape().x + a.getShape().width - (preA.getShape().x + preA.getShape().width));
					a.setX(preA.getShape().x + preA.getShape().width);
				}
			}
		}

		// Falls die Zeile keine Spalten mehr besitzt
		if (numColumns(row) == 0) {
			// A row left without cells is handed to fitRows, which redistributes heights and
			// deletes empty rows.
			fitRows();
		}
	}

	/**
	 * Spreads this section's height evenly over its non-empty rows and deletes empty rows; if the
	 * section's only row is empty it collapses the section out of the parent table.
	 */
	public void fitRows() {
		double fullHeight = 0;
		boolean sectionGone = false;

		// The section height comes from the y offset of a following section in the parent table,
		// or the table height for the footer; other types leave it 0 and nothing is resized.
		if (myObjectType.equals("header")) {
			fullHeight = ( (PduiRGTable) getParent()).getTableRowByNumber(1).getYOffset();
		}
		else if (myObjectType.equals("labels")) {
			fullHeight = ( (PduiRGTable) getParent()).getTableRowByNumber(2).getYOffset() - myYOffset;
		}
		else if (myObjectType.equals("datafields")) {
			fullHeight = ( (PduiRGTable) getParent()).getTableRowByNumber(3).getYOffset() - myYOffset;
		}
		else if (myObjectType.equals("footer")) {
			fullHeight = getParent().getShape().height - myYOffset;
		}

		// Leere Zeilen zählen; sie werden unten gelöscht
		int emptyRows = 0;

		for (int i = 0; i < numRows(); i++) {
			if (numColumns(i + 1) == 0) {
				emptyRows++;
			}
		}

		if (fullHeight != 0 && numRows() != 0) {
			// Example: fullHeight 90, 4 rows of which 1 is empty: each remaining row becomes 30
			// high, stacked from myYOffset.
			double intendedHeight = fullHeight / (numRows() - emptyRows);
			double yOffset = myYOffset;

			for (int i = 0; i < numRows(); i++) {
				for (int j = 0; j < numColumns(i + 1); j++) {
					PduiRGArea a = getColumn(i + 1, j + 1);
					a.setY(yOffset);
					a.setHeight(intendedHeight);
				}
				if (numColumns(i + 1) != 0) {
					yOffset += intendedHeight;
				}
				else {
					// An empty single row cannot be deleted here; the section is marked gone and
					// collapsed below.
					if (numRows() == 1) {
						sectionGone = true;
					}
					else {
						// Deleting shifts the next row into index i, so i is decremented to visit
						// it.
						deleteRow(i + 1);
						i--;
					}
				}
			}
		}

		// A collapsed section moves the y offsets of the following sections up by its height, runs
		// fitRows again and shrinks the table by the same amount.
		if (sectionGone) {
			if (myObjectType.equals("header")) {
			  ((PduiRGTable)getParent()).getTableRowByNumber(1).setYOffset( ( (PduiRGTable) getParent()).getTableRowByNumber(1).getYOffset() - fullHeight);
			  ((PduiRGTable)getParent()).getTableRowByNumber(2).setYOffset( ( (PduiRGTable) getParent()).getTableRowByNumber(2).getYOffset() - fullHeight);
			  ((PduiRGTable)getParent()).getTableRowByNumber(3).setYOffset( ( (PduiRGTable) getParent()).getTableRowByNumber(3).getYOffset() - fullHeight);
				fitRows();
				( (PduiRGTable) getParent()).setHeightNonResizing(( (PduiRGTable) getParent()).getShape().height - fullHeight);
			}
			else if (myObjectType.equals("labels")) {
			  ((PduiRGTable)getParent()).getTableRowByNumber(2).setYOffset( ( (PduiRGTable) getParent()).getTableRowByNumber(2).getYOffset() - fullHeight);
			  ((PduiRGTable)getParent()).getTableRowByNumber(3).setYOffset( ( (PduiRGTable) getParent()).getTableRowByNumber(3).getYOffset() - fullHeight);
				fitRows();
				( (PduiRGTable) getParent()).setHeightNonResizing(( (PduiRGTable) getParent()).getShape().height - fullHeight);
			}
			else if (myObjectType.equals("datafields")) {
			  ((PduiRGTable)getParent()).getTableRowByNumber(3).setYOffset( ( (PduiRGTable) getParent()).getTableRowByNumber(3).getYOffset() - fullHeight);
				fitRows();
				( (PduiRGTable) getParent()).setHeightNonResizing(( (PduiRGTable) getParent()).getShape().height - fullHeight);
			}
			else if (myObjectType.equals("footer")) {
				( (PduiRGTable) getParent()).setHeightNonResizing(( (PduiRGTable) getParent()).getShape().height - fullHeight);
			}
		}
	}

	/**
	 * Removes one cell and hands its width to the remaining cells in proportion to their widths;
	 * out-of-range rows or columns are ignored.
	 */
	public void deleteColumn(int row, int column, double fullWidth) {
		if (row <= myRows.size()) {
			Vector rowVector = (Vector) myRows.elementAt(row - 1);
			// Nur wenn das Element wirklich vorhanden ist
			if (column <= rowVector.size()) {
				// Breite des gelöschten Elements
				double width = ( (PduiRGArea) rowVector.elementAt(column - 1)).getShape().width;
				rowVector.removeElementAt(column - 1);

				// Nur wenn die Zeile Breiten besitzt, die freie Breite verteilen
				if (!isNoRowWidth(row)) {
					double xPosition = 0;
					// Verbliebene Elemente neu positionieren und Breite neu interpolieren
					for (int i = 0; i < rowVector.size(); i++) {
						PduiRGArea ca = (PduiRGArea) rowVector.elementAt(i);
						// Example: fullWidth 300, a 100-wide cell is removed, remaining 120 and 80
						// get 60 and 40 more, ending at 180 and 120 at x 0 and 180.
						double newWidth = width * ca.getShape().width / (fullWidth - width);
						ca.setWidth(ca.getShape().width + newWidth);
						ca.setX(xPosition);
						xPosition += ca.getShape().width;
					}
				}
			}
			// Falls leer Zeile überhaupt löschen
			if (rowVector.size() == 0) {
				// A row emptied by this deletion is removed entirely.
				deleteRow(row);
			}
		}
	}

	/**
	 * 1-based access; out-of-range numbers make Vector.get throw ArrayIndexOutOfBoundsException.
	 */
	public PduiRGArea getColumn(int row, int column) {
		return (PduiRGArea) ( (Vector) myRows.get(row - 1)).get(column - 1);
	}

	/**
	 * Höhe der "row"-ten Zeile als Maximalhöhe aller sichtbaren Spalten.
	 * Die übrigen Parameter dienen der Sichtbarkeitsprüfung von
	 * Gruppenelementen und dürfen <em>null</em> sein.
	 */
	private double getMaxRowHeight(int row, PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels) {
		// Tallest border height among the visible cells of the row; hidden group cells do not
		// count, and a row with none visible is 0 high.
		double max = 0;

		for (int i = 1; i <= numColumns(row); i++) {
			PduiRGArea a = getColumn(row, i);
			if (isVisibleGroupElement(row, i, a, previousRow, previousTupels, nextTupels)) {
				double height = a.getBorderRect().getHeight();
				max = Math.max(height, max);
			}
		}

		return max;
	}

	/**
	 * Shortcut without previous row or tuples.
	 */
	public double getFullHeight() {
		return getFullHeight(null, null);
	}

	/**
	 * Höhe der Gesamtzeile; im Designmodus die Höhe aller Zeilen, sonst bei
	 * Toplevel-Tabellen nur die der Zeilen zwischen Start- und Endindex.
	 */
	public double getFullHeight(PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels) {
		// In design mode all rows count and no group cells are hidden.
		if (getBuilder().isInDesignMode()) {
			return getDesignHeight();
		}

		double height = 0;
		// For a toplevel table only the range myRowStartIndex..myRowEndIndex counts; otherwise
		// everything from the start index to the last row.
		boolean toplevelTable =( (PduiRGTable)getParent()).isToplevelTable();
		for (int i = myRowStartIndex; i < (toplevelTable?myRowEndIndex:numRows()); i++) {
			if (numColumns(i + 1) > 0) {
				height += getMaxRowHeight(i + 1, previousRow, previousTupels, nextTupels);
			}
		}

		return height;
	}

	/**
	 * Width of the widest row, each row's width being the sum of its cell widths.
	 */
	public double getFullWidth() {
		double width = 0;
		double maxWidth = 0;

		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				width += getColumn(i + 1, j + 1).getShape().width;
			}

			if (width > maxWidth) {
				maxWidth = width;
			}

			width = 0;
		}

		return maxWidth;
	}

	/**
	 * Sum of the tallest cell of each non-empty row, with no group cells hidden.
	 */
	public double getDesignHeight() {
		double height = 0;
		for (int i = 0; i < numRows(); i++) {
			if (numColumns(i + 1) > 0) {
				height += getMaxRowHeight(i + 1, null, null, null);
			}
		}

		return height;
	}

	/**
	 * Shortcut without next tuples.
	 */
	public double getFullHeight(PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels) {
		return getFullHeight(previousRow, previousTupels, null);
	}

	/**
	 * Only text cells are changed; other cell types are left as they are.
	 */
	public void setText(int row, int column, String text) {
		PduiRGArea a = getColumn(row, column);
		if (a != null && a instanceof PduiRGText) {
			a.setData(a.getAddress(), text);
		}
	}

	/**
	 * Returns an empty string for non-text cells.
	 */
	public String getText(int row, int column) {
		String s = new String("");
		PduiRGArea a = getColumn(row, column);
		if (a != null && a instanceof PduiRGText) {
			s = ( (PduiRGText) a).getText();
		}
		return s;
	}

	public int numRows() {
		return myRows.size();
	}

	/**
	 * Throws for row numbers outside 1..numRows().
	 */
	public int numColumns(int row) {
		return ( (Vector) myRows.get(row - 1)).size();
	}

	/**
	 * Total number of cells over all rows.
	 */
	public int numAllColumns() {
		int columns = 0;

		for (int i = 0; i < numRows(); i++) {
			columns += numColumns(i + 1);
		}

		return columns;
	}

	/**
	 * True when every cell of the row has zero border width; also true for rows without cells or
	 * outside 1..numRows().
	 */
	public boolean isNoRowWidth(int row) {
		// Gibt es keine Zeile oder sind die Breiten aller Spalten 0?
		if (row <= numRows() && row > 0) {
			for (int i = 0; i < numColumns(row); i++) {
				if (getColumn(row, i + 1).getBorderRect().getWidth() != 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Same test as isNoRowWidth, using border heights.
	 */
	public boolean isNoRowHeight(int row) {
		if (row <= numRows() && row > 0) {
			for (int i = 0; i < numColumns(row); i++) {
				if (getColumn(row, i + 1).getBorderRect().getHeight() != 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Tests the left edges of all cells except the first in each row, records the hit cell in
	 * myRowHit and myColumnHit, and otherwise asks the nested cells.
	 */
	@Override
	public boolean isHitVerticalLines(double x, double y) {
		// Sonderbehandlung der linken Kante -> keine senkrechte Kante
		for (int i = 0; i < myRows.size(); i++) {
			Vector v = (Vector) myRows.elementAt(i);
			for (int j = 1; j < v.size(); j++) {
				Rectangle2D.Double r = ( (PduiRGArea) v.elementAt(j)).getBorderRect();
				// The hit zone reaches 2.5 units on each side of the edge and 2.5 above and below
				// the cell.
				if (y >= r.y - 2.5 && y <= r.y + r.height + 2.5 &&
				    x >= r.x - 2.5 && x <= r.x + 2.5) {
					myRowHit = i + 1;
					// j is the 0-based index of the cell right of the line, which is the 1-based
					// number of the cell to its left, the one whose width grows when the line
					// moves.
					myColumnHit = j;
					return true;
				}
			}
		}

		// Wenn nichts getroffen wurde -> zurücksetzen
		myRowHit = 0;
		// Cleared before the nested search, so a hit found inside a nested cell leaves this row's
		// hit state at 0.
		myColumnHit = 0;

		// Aufgrund geschachtelter Tabellen muss auch rekursiv gerufen werden
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				// Nested tables record their own hit state; the first one that reports a hit ends
				// the search.
				if (getColumn(i + 1, j + 1).isHitVerticalLines(x, y)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the 1-based {row, column} of the first cell whose border rectangle contains the
	 * point, edges included, or {0, 0}.
	 */
	public int[] getCursorCell(double x, double y) {
		int[] cell = new int[2];
		cell[0] = 0;
		cell[1] = 0;

		for (int i = 0; i < myRows.size(); i++) {
			Vector v = (Vector) myRows.elementAt(i);
			for (int j = 0; j < v.size(); j++) {
				Rectangle2D.Double r = ( (PduiRGArea) v.elementAt(j)).getBorderRect();
				if (y >= r.y && y <= r.y + r.height &&
				    x >= r.x && x <= r.x + r.width) {
					cell[0] = i + 1;
					cell[1] = j + 1;
					return cell;
				}
			}
		}

		return cell;
	}

	public boolean isRowHit() {
		// True when the last hit test recorded a row.
		return myRowHit != 0;
	}

	public int getRowHit() {
		return myRowHit;
	}

	public boolean isColumnHit() {
		// True when the last hit test recorded a column.
		return myColumnHit != 0;
	}

	public int getColumnHit() {
		return myColumnHit;
	}

	@Override
	public boolean isHitHorizontalLines(double x, double y) {
		// Untere Kante jeder Zeile prüfen
		for (int i = 0; i < numRows(); i++) {
			// Nur, wenn die Zeile auch Spalten enthält
			if (numColumns(i + 1) > 0) {
				// A row's bottom edge is taken from its first cell, and its horizontal extent runs
				// from the first cell's left edge to the last cell's right edge.
				Rectangle2D.Double r = getColumn(i + 1, 1).getBorderRect();
				// Horizontalen Bereich der Zeile bestimmen
				double leftX = r.getX();
				Rectangle2D.Double lastR = getColumn(i + 1, numColumns(i + 1)).getBorderRect();
				double rightX = lastR.getX() + lastR.getWidth();
				if (y >= r.y + r.height - 2.5 && y <= r.y + r.height + 2.5 &&
				    x >= leftX - 2.5 && x <= rightX + 2.5) {
					myRowHit = i + 1;
					// Horizontal hits always record column 1, since only the row number matters
					// for moving the line.
					myColumnHit = 1;
					return true;
				}
			}
		}

		myRowHit = 0;
		myColumnHit = 0;

		// Aufgrund geschachtelter Tabellen muss auch rekursiv gerufen werden
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				// Nested cells are asked only when no bottom edge of this section was hit.
				if (getColumn(i + 1, j + 1).isHitHorizontalLines(x, y)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A hit needs a point within 5 percent of the cell height and 10 percent of its width around
	 * the centre; for a 100 by 40 cell at 0/0 that is x 40 to 60 and y 18 to 22.
	 */
	public boolean isHitCellCenter(double x, double y) {
		// Alle Zellen durchsuchen, ob die Zellmitte getroffen wurde
		for (int i = 0; i < myRows.size(); i++) {
			Vector v = (Vector) myRows.elementAt(i);
			for (int j = 0; j < v.size(); j++) {
				Rectangle2D.Double r = ( (PduiRGArea) v.elementAt(j)).getBorderRect();
				if (y >= r.y + ( (r.height) * 0.5 - (r.height) * 0.05) &&
				    y <= r.y + (r.height) * 0.5 + (r.height) * 0.05 &&
				    x >= r.x + ( (r.width) * 0.5 - (r.width) * 0.1) &&
				    x <= r.x + (r.width) * 0.5 + (r.width) * 0.1) {
					myRowHit = i + 1;
					myColumnHit = j + 1;
					return true;
				}
			}
		}

		// In allen anderen Fällen Nullsetzen
		myRowHit = 0;
		myColumnHit = 0;
		return false;
	}

	/**
	 * x of the right edge of the hit cell, which is the vertical line being dragged; 0 without a
	 * valid hit.
	 */
	private double getHitX() {
		if (myRowHit > 0 && myRowHit <= myRows.size()) {
			Vector v = (Vector) myRows.elementAt(myRowHit - 1);
			if (myColumnHit > 0 && myColumnHit <= v.size()) {
				PduiRGArea a = (PduiRGArea) v.elementAt(myColumnHit - 1);
				return a.getBorderRect().x + a.getBorderRect().width;
			}
		}

		return 0;
	}

	/**
	 * y of the bottom edge of the hit cell; 0 without a valid hit.
	 */
	private double getHitY() {
		if (myRowHit > 0 && myRowHit <= myRows.size()) {
			Vector v = (Vector) myRows.elementAt(myRowHit - 1);
			if (myColumnHit > 0 && myColumnHit <= v.size()) {
				PduiRGArea a = (PduiRGArea) v.elementAt(myColumnHit - 1);
				return a.getBorderRect().y + a.getBorderRect().height;
			}
		}

		return 0;
	}

	@Override
	public double getYOffset() {
		return myYOffset;
	}

	/**
	 * Draws the split line in XOR mode, where drawing the same line twice restores the original
	 * pixels, and then lets every cell draw its own part.
	 */
	public void drawSplitline(Graphics2D g, double startpos, double endpos, int direction) {
		g.setXORMode(Color.white);
		g.setColor(Color.gray);
		g.setStroke(new BasicStroke(0));

		// Trennlinie abhängig von der Richtung
		Line2D.Double l = new Line2D.Double(0, 0, 0, 0);
		// Direction 10 draws a vertical line at the hit cell's right edge from startpos to endpos;
		// 11 draws a horizontal line at its bottom edge; any other value draws a zero-length line.
		switch (direction) {
			case 10:
				l.setLine(getHitX(), startpos, getHitX(), endpos);
				break;
			case 11:
				l.setLine(startpos, getHitY(), endpos, getHitY());
				break;
			default:
				break;
		}

		g.draw(l);
		// Paint mode is restored so later drawing is not XORed.
		g.setPaintMode();

		// Alle Linienteile der Kinder zeichnen
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				// Nested cells add their own split-line parts.
				getColumn(i + 1, j + 1).startSplitLine(g, direction);
			}
		}
	}

	/**
	 * Moves a cell by repeated swaps with neighbours: first whole rows from startRow to row, then
	 * cells within row from startCell to cell. Example: startRow 1, row 3 calls shiftRowUp(2) and
	 * shiftRowUp(3), carrying the first row down to the third.
	 */
	public void moveCell(Graphics2D g, double x, double y, int row, int startRow, int cell,
	                     int startCell) {
		// Zeilen und Spalten schrittweise an die Zielposition schieben
		if (startRow < row) {
			for (int i = startRow + 1; i <= row; i++) {
				shiftRowUp(i);
			}
		}
		else if (startRow > row) {
			for (int i = startRow; i > row; i--) {
				shiftRowUp(i);
			}
		}

		if (startCell < cell) {
			for (int i = startCell + 1; i <= cell; i++) {
				shiftColumnUp(row, i);
			}
		}
		else if (startCell > cell) {
			for (int i = startCell; i > cell; i--) {
				shiftColumnUp(row, i);
			}
		}
	}

	/**
	 * x is the drag offset: the left cell of the hit line grows by x while its right neighbour
	 * shrinks by x and moves by x, keeping the right neighbour's right edge fixed.
	 */
	public void moveVerticalLine(Graphics2D g, double x, double y, int part) {
		if (myRowHit > 0 && myRowHit <= myRows.size()) {
			Vector v = (Vector) myRows.elementAt(myRowHit - 1);
			if (myColumnHit > 0 && myColumnHit <= v.size()) {
				PduiRGArea aLeft = (PduiRGArea) v.elementAt(myColumnHit - 1);
				double newLeftWidth = aLeft.getShape().width + x;
				// Assumes the hit came from isHitVerticalLines, where the hit column always has a
				// right neighbour.
				PduiRGArea aRight = (PduiRGArea) v.elementAt(myColumnHit);
				double newRightWidth = aRight.getShape().width - x;

				// The move is dropped if either cell would get a negative width.
				if (newLeftWidth >= 0 && newRightWidth >= 0) {
					aLeft.setWidth(newLeftWidth);
					aRight.setWidth(newRightWidth);
					aRight.setX(aRight.getShape().x + x);
				}
			}
		}

		// Every cell also gets the move so nested tables can move their own hit lines.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				getColumn(i + 1, j + 1).moveSize(g, x, y, part);
			}
		}
	}

	/**
	 * y is the drag offset: all cells of the hit row grow by y, and the row below moves down by y
	 * and shrinks by y, so the lower row's bottom edge stays put.
	 */
	public void moveHorizontalLine(Graphics2D g, double x, double y, int part, double maxHeight) {
		if (myRowHit > 0 && myRowHit <= myRows.size()) {
			Vector va = (Vector) myRows.elementAt(myRowHit - 1);
			double aboveHeight = ( (PduiRGArea) va.elementAt(0)).getShape().getHeight();
			double belowHeight;

			if (myRowHit < myRows.size()) {
				Vector vb = (Vector) myRows.elementAt(myRowHit);
				belowHeight = ( (PduiRGArea) vb.elementAt(0)).getShape().getHeight();
			}
			else {
				// For the last row there is no row below; with belowHeight equal to y that check
				// passes, and the section's full height against maxHeight limits the move instead.
				belowHeight = y;
			}

			// Überhaupt verschiebbar?
			if (aboveHeight + y >= 0 && belowHeight - y >= 0 && !(myRowHit == myRows.size() && getFullHeight(null,
			    null) + y > maxHeight)
			    ) {

				// Heights are read from each row's first cell but applied to every cell in the
				// row.
				Vector v = (Vector) myRows.elementAt(myRowHit - 1);
				for (int i = 0; i < v.size(); i++) {
					PduiRGArea a = (PduiRGArea) v.elementAt(i);
					a.setHeight(a.getShape().height + y);
				}
				if (myRowHit < myRows.size()) {
					v = (Vector) myRows.elementAt(myRowHit);
					for (int i = 0; i < v.size(); i++) {
						PduiRGArea a = (PduiRGArea) v.elementAt(i);
						a.setY(a.getShape().y + y);
						a.setHeight(a.getShape().height - y);
					}
				}
			}
		}

		// Nested cells get the same move for their own hit lines.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				getColumn(i + 1, j + 1).moveSize(g, x, y, part);
			}
		}
	}

	/**
	 * Same as the full overload without the Ctrl key.
	 */
	public Point2D.Double snapVerticalLine(Graphics2D g, double x, double y, double snapX, double snapY, int part) {
		return snapVerticalLine(g, x, y, snapX, snapY, part, false);
	}

	/**
	 * Moves the hit vertical line to the snapped position; returns the part of x that was not
	 * applied, or asks nested cells when this row has no valid hit.
	 */
	public Point2D.Double snapVerticalLine(Graphics2D g, double x, double y, double snapX, double snapY, int part, boolean isCtrlDown) {
		double sx = 0;
		double sy = 0;
		Point2D.Double p = null;

		if (myRowHit > 0 && myRowHit <= myRows.size()) {
			Vector v = (Vector) myRows.elementAt(myRowHit - 1);
			if (myColumnHit > 0 && myColumnHit <= v.size()) {
				PduiRGArea aLeft = (PduiRGArea) v.elementAt(myColumnHit - 1);
				PduiRGArea aRight = (PduiRGArea) v.elementAt(myColumnHit);
				Rectangle2D.Double r = aLeft.getBorderRect();
				// doSnapX is the distance from the current right edge of the left cell to the
				// position doSnap returns for the dragged edge.
				double doSnapX = PduiRGFunctions.doSnap(r.x + r.width + x, snapX) - r.x - r.width;

				if (!isCtrlDown) {
					double newLeftWidth = aLeft.getShape().width + doSnapX;
					double newRightWidth = aRight.getShape().width - doSnapX;
					if (newLeftWidth >= 0 && newRightWidth >= 0) {
						// The returned x remainder is the drag offset minus the applied snap
						// distance; it stays 0 when the move is rejected.
						sx = x - doSnapX;
						aLeft.setWidth(newLeftWidth);
						aRight.setWidth(newRightWidth);
						aRight.setX(aRight.getShape().x + doSnapX);
					}
					p = new Point2D.Double(sx, sy);
				}
				else {
					// With Ctrl the right neighbour keeps its width and all cells from it to the
					// row end shift by doSnapX, so the row gets wider or narrower instead of
					// trading width.
					double newLeftWidth = aLeft.getShape().width + doSnapX;
					double newRightWidth = aRight.getShape().width;

					if (newLeftWidth >= 0) {
						sx = x - doSnapX;
						aLeft.setWidth(newLeftWidth);
						aRight.setWidth(newRightWidth);

						// Alle rechten Spalten mitverschieben
						for (int i = myColumnHit; i < numColumns(myRowHit); i++) {
							PduiRGArea a = (PduiRGArea) v.elementAt(i);
							a.setX(a.getShape().x + doSnapX);
						}

						// Tabellenbreite anpassen, falls sie von der breitesten Zeile abweicht

						// Ermittle breiteste Zeile
						double maxWidth = Math.max(Math.max((( (PduiRGTable) getParent()).getTableRowByNumber(0)).getFullWidth(),
						    (( (PduiRGTable) getParent()).getTableRowByNumber(1)).getFullWidth()),
						    Math.max( (( (PduiRGTable) getParent()).getTableRowByNumber(2)).getFullWidth(),
						             (( (PduiRGTable) getParent()).getTableRowByNumber(3)).getFullWidth()));

						// Vergleiche maxWidth mit Tabellenbreite
						if (getParent().getShape().width != maxWidth) {
							// The table width follows the change only when it differs from the
							// widest of the four sections 0 to 3, measured after the cells were
							// shifted.
							getParent().setWidth(getParent().getShape().width + doSnapX, false);
						}

					}
					p = new Point2D.Double(sx, sy);
				}
			}
		}

		// Sonderbehandlung von geschachtelten Tabellen,
		// die sich evtl. schon gesnapped haben...

		if (p == null) {
			// Only when this row had no valid hit are nested cells asked, and the first non-null
			// snap result is returned.
			for (int i = 0; i < numRows(); i++) {
				for (int j = 0; j < numColumns(i + 1); j++) {
					p = getColumn(i + 1, j + 1).sizeToSnap(g, x, y, snapX, snapY, part);
					if (p != null) {
						return p;
					}
				}
			}
		}

		return p;
	}

	public Point2D.Double snapHorizontalLine(Graphics2D g, double x, double y, double snapX, double snapY, int part, double maxHeight) {
		return snapHorizontalLine(g, x, y, snapX, snapY, part, maxHeight, false);
	}

	/**
	 * Vertical counterpart of snapVerticalLine: snaps the bottom edge of the hit row and returns
	 * the unapplied remainder of y in the point's y.
	 */
	public Point2D.Double snapHorizontalLine(Graphics2D g, double x, double y, double snapX, double snapY, int part, double maxHeight, boolean isCtrlDown) {
		double sx = 0;
		double sy = 0;
		Point2D.Double p = null;

		if (myRowHit > 0 && myRowHit <= myRows.size()) {

			// Einrasten der unteren Kante der getroffenen Zeile
			Vector va = (Vector) myRows.elementAt(myRowHit - 1);
			double aboveHeight = ( (PduiRGArea) va.elementAt(0)).getShape().getHeight();
			double aboveY = ( (PduiRGArea) va.elementAt(0)).getBorderRect().getY();
			double belowHeight;

			Vector vb = null;

			// A row below counts only if it exists and has cells; otherwise belowHeight equals y
			// and the below check passes.
			if (myRowHit < myRows.size() && ( (Vector) myRows.get(myRowHit)).size() > 0) {
				vb = (Vector) myRows.elementAt(myRowHit);
				belowHeight = ( (PduiRGArea) vb.elementAt(0)).getShape().getHeight();
			}
			else {
				belowHeight = y;
			}

			if (!isCtrlDown) {
				// Überhaupt verschiebbar?
				if (aboveHeight + y >= 0 && belowHeight - y >= 0 && !(myRowHit == myRows.size() && getFullHeight(null,
				    null) + y > maxHeight)
				    ) {
					// doSnapY is the distance from the current bottom edge of the hit row to the
					// snapped position of the dragged edge.
					double doSnapY = PduiRGFunctions.doSnap(aboveY + aboveHeight + y, snapY) - aboveY - aboveHeight;
					sy = y - doSnapY;

					Vector v = (Vector) myRows.elementAt(myRowHit - 1);
					for (int i = 0; i < v.size(); i++) {
						PduiRGArea a = (PduiRGArea) v.elementAt(i);
						a.setHeight(a.getShape().height + doSnapY);
					}
					if (myRowHit < myRows.size()) {
						v = (Vector) myRows.elementAt(myRowHit);
						for (int i = 0; i < v.size(); i++) {
							PduiRGArea a = (PduiRGArea) v.elementAt(i);
							a.setY(a.getShape().y + doSnapY);
							a.setHeight(a.getShape().height - doSnapY);
						}
					}
				}
			}
			else {
				// Überhaupt verschiebbar?
				if (aboveHeight + y >= 0 && belowHeight - y >= 0) {
					double doSnapY = PduiRGFunctions.doSnap(aboveY + aboveHeight + y, snapY) - aboveY - aboveHeight;
					sy = y - doSnapY;

					Vector v = (Vector) myRows.elementAt(myRowHit - 1);
					for (int i = 0; i < v.size(); i++) {
						PduiRGArea a = (PduiRGArea) v.elementAt(i);
						a.setHeight(a.getShape().height + doSnapY);
					}

					// y-Koordinaten der unteren Zeilen verschieben
					for (int c = myRowHit; c < myRows.size(); c++) {
						// With Ctrl every lower row only moves down; none of them shrinks.
						v = (Vector) myRows.elementAt(c);
						for (int i = 0; i < v.size(); i++) {
							PduiRGArea a = (PduiRGArea) v.elementAt(i);
							a.setY(a.getShape().y + doSnapY);
						}
					}

					// Hoehe der Tabelle anpassen, nach moeglicher Veraenderung einer Zelle
					double totalHeight = ( (PduiRGTable) getParent()).getTableRowByNumber(0).getFullHeight() +
					    ( (PduiRGTable) getParent()).getTableRowByNumber(1).getFullHeight() +
					    ( (PduiRGTable) getParent()).getTableRowByNumber(2).getFullHeight() +
					    ( (PduiRGTable) getParent()).getTableRowByNumber(3).getFullHeight();

					// The table height is reset to the sum of the full heights of sections 0 to 3
					// whenever they differ.
					if (getParent().getShape().height != totalHeight) {
						( (PduiRGTable) getParent()).setHeightNonResizing(totalHeight);
					}

				}
			}

			// Whenever a row hit exists a point is returned, even if nothing moved, so nested
			// cells are then not asked.
			p = new Point2D.Double(sx, sy);
		}

		// Sonderbehandlung von geschachtelten Tabellen,
		// die sich evtl. schon gesnapped haben...

		if (p == null) {
			for (int i = 0; i < numRows(); i++) {
				for (int j = 0; j < numColumns(i + 1); j++) {
					p = getColumn(i + 1, j + 1).sizeToSnap(g, x, y, snapX, snapY, part);
					if (p != null) {
						return p;
					}
				}
			}

		}

		return p;
	}

	/**
	 * Moves every cell by x and y; the section's own offset is not changed.
	 */
	@Override
	public void movePosition(double x, double y) {
		for (int i = 0; i < numRows(); i++) {
			Vector rowVector = (Vector) myRows.elementAt(i);
			for (int j = 0; j < rowVector.size(); j++) {
				PduiRGArea a = (PduiRGArea) rowVector.elementAt(j);
				a.movePosition(x, y);
			}
		}
	}

	/**
	 * Scales one row to a new width and sets every cell's height to height divided by the number
	 * of rows; out-of-range rows are ignored.
	 */
	public void resizeRow(Graphics2D g, int row, double oldwidth, double width, double height) {
		double yPosition = 0;

		if (row <= myRows.size() && row > 0) {
			Vector rowVector = (Vector) myRows.elementAt(row - 1);

			// Rows without widths get equal shares width / numColumns.
			if (isNoRowWidth(row)) {
				for (int i = 0; i < rowVector.size(); i++) {
					PduiRGArea a = (PduiRGArea) rowVector.elementAt(i);
					a.setWidth(width / numColumns(row));

					if (i > 0) {
						PduiRGArea leftHandArea = (PduiRGArea) rowVector.elementAt(i - 1);
						a.setX(leftHandArea.getShape().x + leftHandArea.getShape().width);
					}

					// Maximale Zeilenhöhe ist höhe der Gesamtzelle durch Anzahl der Zeilen
					double maxHeightPerRow = height / numRows();
					a.setHeight(maxHeightPerRow);

				}
			}
			else {
				for (int i = 0; i < rowVector.size(); i++) {
					PduiRGArea a = (PduiRGArea) rowVector.elementAt(i);
					// Otherwise each cell keeps its share of oldwidth; with oldwidth 200 and width
					// 300 a 50-wide cell becomes 75; an oldwidth of 0 gives infinite or NaN
					// widths.
					double percentage = a.getShape().width / oldwidth;
					a.setWidth(percentage * width);

					if (i > 0) {
						PduiRGArea leftHandArea = (PduiRGArea) rowVector.elementAt(i - 1);
						// The first cell keeps its x; each later cell starts at its left
						// neighbour's right edge.
						a.setX(leftHandArea.getShape().x + leftHandArea.getShape().width);
					}

					// Maximale Zeilenhöhe ist höhe der Gesamtzelle durch Anzahl der Zeilen
					double maxHeightPerRow = height / numRows();
					a.setHeight(maxHeightPerRow);
				}
			}
		}
	}

	/**
	 * Resizes every row: y is stacked from the bottom of the previous row's first cell, height is
	 * an equal share or proportional to oldheight, width as in resizeRow.
	 */
	public void resizeRows(Graphics2D g, double oldwidth, double oldheight, double width, double height) {
		double yPosition = myYOffset;

		for (int i = 0; i < myRows.size(); i++) {
			Vector rowVector = (Vector) myRows.elementAt(i);

			double rowY = myYOffset;

			if (i > 0) {
				Vector v = (Vector) myRows.elementAt(i - 1);

				if (v.size() > 0) {
					PduiRGArea topArea = (PduiRGArea) v.elementAt(0);
					// A row after an empty row starts at myYOffset because there is no first cell
					// to stack on.
					rowY = topArea.getShape().y + topArea.getShape().height;
				}
			}

			double rowHeight;

			// A row whose cells are all zero high gets height / numRows; otherwise its first
			// cell's share of oldheight sets the whole row's height.
			if (isNoRowHeight(i + 1)) {
				rowHeight = height / numRows();
			}
			else {
				PduiRGArea a = (PduiRGArea) rowVector.elementAt(0);
				double percentage = a.getShape().height / oldheight;
				rowHeight = percentage * height;
			}
			for (int j = 0; j < rowVector.size(); j++) {
				PduiRGArea a = (PduiRGArea) rowVector.elementAt(j);
				a.setHeight(rowHeight);
				a.setY(rowY);
			}

			if (isNoRowWidth(i + 1)) {
				// Widths follow the same two cases as resizeRow; the first cell's x is left
				// unchanged.
				double columnWidth = width / numColumns(i + 1);
				for (int j = 0; j < rowVector.size(); j++) {
					PduiRGArea a = (PduiRGArea) rowVector.elementAt(j);
					a.setWidth(columnWidth);

					if (j > 0) {
						PduiRGArea leftHandArea = (PduiRGArea) rowVector.elementAt(j - 1);
						a.setX(leftHandArea.getShape().x + leftHandArea.getShape().width);
					}
				}
			}
			else {
				for (int j = 0; j < rowVector.size(); j++) {
					PduiRGArea a = (PduiRGArea) rowVector.elementAt(j);
					double percentage = a.getShape().width / oldwidth;
					a.setWidth(percentage * width);

					if (j > 0) {
						PduiRGArea leftHandArea = (PduiRGArea) rowVector.elementAt(j - 1);
						a.setX(leftHandArea.getShape().x + leftHandArea.getShape().width);
					}
				}
			}
		}

	}

	/**
	 * Sum over the rows of the tallest needed height of any cell, either over all rows or over the
	 * printed range only.
	 */
	public double neededHeight(Graphics2D g, boolean allRows) {
		double neededHeight = 0.0;
		for (int i = allRows ? 0 : myRowStartIndex; i < (allRows ? numRows() : myRowEndIndex); i++) {
			double maxHeight = 0.0;
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				maxHeight = Math.max(maxHeight, a.neededHeight(g));
			}

			neededHeight += maxHeight;
		}

		return neededHeight;
	}

	@Override
	public double neededHeight(Graphics2D g) {
		// Counts all rows, not just the printed range.
		return neededHeight(g, true);
	}

	// Zeile nur 0-hoch?
	private boolean isZeroHeightRow(int row) {
		// Zeile nicht 0 hoch, wenn irgendeine Spalte größer als 0 hoch
		if (row > 0 && row <= numRows() && numColumns(row) > 0) {
			Vector rowVector = (Vector) myRows.elementAt(row - 1);

			for (int i = 0; i < rowVector.size(); i++) {
				PduiRGArea a = (PduiRGArea) rowVector.elementAt(i);
				if (a.getShape().height > 0) {
					return false;
				}
			}
		}

		// Rows outside 1..numRows() or without cells count as zero high, so drawRow and
		// tableExport skip them.
		return true;
	}

	// Höhe aller Spalten der row-ten Zeile auf einheitliche Höhe height setzen
	private void setRowHeight(int row, double height) {
		// Applies one height to every cell of the row through setAreaHeight; out-of-range rows are
		// ignored.
		if (row > 0 && row <= numRows()) {
			for (int i = 0; i < numColumns(row); i++) {
				getColumn(row, i + 1).setAreaHeight(height);
			}
		}
	}

	// Position y für alle Spalten der row-ten Zeile setzen
	private void setRowY(int row, double y) {
		// Applies one y to every cell of the row through setAreaY.
		if (row > 0 && row <= numRows()) {
			for (int i = 0; i < numColumns(row); i++) {
				getColumn(row, i + 1).setAreaY(y);
			}
		}
	}

	// Höhe und Position aller Spalten der row-ten Zeile setzen
	private void setRowYAndHeight(int row, double y, double height) {
		if (row > 0 && row <= numRows()) {
			// The column count is read once before the loop.
			int num = numColumns(row);
			for (int i = 0; i < num; i++) {
				PduiRGArea a = getColumn(row, i + 1);
				a.setAreaY(y);
				a.setAreaHeight(height);
			}
		}
	}

	// Element einer Sortiergruppe mit seiner Zeilen- und Spaltennummer
	private static class GroupListElement {
		/**
		 * Position of a group member, 1-based, so its counterpart in a previous row can be looked
		 * up by the same row and column.
		 */
		public int myRow;
		public int myColumn;
		public PduiRGArea myArea;

		GroupListElement(int row, int column, PduiRGArea area) {
			myRow = row;
			myColumn = column;
			myArea = area;
		}
	}

	/**
	 * Sichtbarkeitsprüfung: Elemente, die nach der Gruppe stehen, werden
	 * gegen <em>nextTupels</em> geprüft, alle anderen gegen <em>prevTupels</em>.
	 */
	private boolean isVisibleGroupElement(int row, int column, PduiRGArea area, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels, PduiRGTableRowTupels nextTupels) {

		// Cells flagged as after the group are compared with the next tuples, all others with the
		// previous tuples.
		if (area.isAfterGroup()) {
			return isVisibleGroupElement(row, column, area, prevRow, nextTupels);
		}
		else {
			return isVisibleGroupElement(row, column, area, prevRow, prevTupels);
		}
	}

	/**
	 * Bestimmt, ob ein Element gezeichnet wird oder wegen seiner Order-Group-ID
	 * bei gleichem Inhalt wie in der vorherigen Zeile bzw. den vorherigen
	 * Wertetupeln weggelassen wird.
	 */
	public boolean isVisibleGroupElement(int row, int column, PduiRGArea area, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels) {
		// Gruppenelemente mussen den gleichen Inhalt haben, damit sie
		// weggelassen werden duerfen
		boolean isVisible = true;
		// OrderGroupID muss gesetzt sein
		int orderGroupID = area.getOrderGroupID();

		// Only cells with a positive order group ID can be hidden; all others are always visible.
		if (orderGroupID > 0) {
			// Wenn keine vorherige Zeile angegeben, muss auf jeden Fall gedruckt werden
			int orderNumber = area.getOrderNumber();

			// Without a previous row and without previous tuples there is nothing to compare, so
			// the cell is shown.
			if (prevRow != null || prevTupels != null) {
				boolean isEqualContent = false;

				// A previous row takes precedence over tuples: the cell at the same row and column
				// there is compared.
				if (prevRow != null) {
					// Inhalt des gleichen Bereichs aus der vorherigen Zeile holen
					PduiRGArea a = prevRow.getColumn(row, column);
					isEqualContent = a.getData().equals(area.getData());
				}
				else {
					String content = prevTupels.getContentForAddress(area.getAddress());
					isEqualContent = content != null && content.equals(area.getData());
					// With tuples, label cells always count as equal content, so a label in a
					// group is hidden unless another group member changed.
					if (area.isLabel()) {
						isEqualContent = true;
					}
				}

				// Page number addresses are hidden whenever there is something to compare with,
				// and they never take part in the group check below.
				if (isEqualContent || PduiRGDocument.isPagenumberAddress(area.getAddress())) {
					isVisible = false;

					// Cells with order number 1 that are not visible group members stay hidden
					// once equal; later members are shown again if any earlier member changed.
					if ((orderNumber > 1 || area.isVisibleGroupMember())
							&& !PduiRGDocument.isPagenumberAddress(area.getAddress())) {
						Vector orderAreas = new Vector();

						// Elemente derselben Gruppe nach Ordnungsnummer sammeln
						for (int i = 0; i < numRows(); i++) {
							for (int j = 0; j < numColumns(i + 1); j++) {
								PduiRGArea testArea = getColumn(i + 1, j + 1);
								// ID muss gleich sein
								// ...und keine Seitennummer-Adresse
								if (testArea.getOrderGroupID() == orderGroupID && !PduiRGDocument.isPagenumberAddress(testArea.getAddress())) {
									int on = testArea.getOrderNumber();

									// Only members ordered before this cell are collected, or all
									// members when the cell is a visible group member; slots are
									// indexed by order number minus 1.
									if (on < orderNumber || area.isVisibleGroupMember()) {
										// Missing order numbers leave null slots, skipped in the
										// check below.
										for (int k = orderAreas.size(); k < on; k++) {
											orderAreas.addElement( (PduiRGTableRow.GroupListElement) null);
										}
										orderAreas.setElementAt(new PduiRGTableRow.GroupListElement(i + 1, j +
										    1, testArea), on - 1);
									}
								}
							}
						}

						// Greedy: Elemente mit der hoechsten OrderNumber zuerst ueberpruefen
						for (int idx = orderAreas.size() - 1; idx >= 0; idx--) {
							// Checks from the highest order number down and stops at the first
							// change. Example: a member with order 3 and equal content is shown
							// again if the member with order 2 differs from the previous row.
							PduiRGTableRow.GroupListElement elem = (PduiRGTableRow.GroupListElement)
							    orderAreas.elementAt(idx);
							if (elem != null) {

								if (prevRow != null) {
									PduiRGArea a = prevRow.getColumn(elem.myRow, elem.myColumn);

									isEqualContent = elem.myArea.getData().equals(a.getData());
								}
								else {
									PduiRGArea elemArea = elem.myArea;
									// Labels gelten immer als gleich
									if (elemArea.isLabel()) {
										isEqualContent = true;
									}
									else {
										String content = prevTupels.getContentForAddress(elemArea.getAddress());
										isEqualContent = content != null && content.equals(elemArea.getData());
									}
								}

								if (!isEqualContent) {
									isVisible = true;
									break; // Aussteigen
								}
							}
						}

					}
				}
			}
		}

		// true means the cell is drawn normally; drawRow passes this value on to the cell's draw
		// call.
		return isVisible;
	}

	/**
	 * Shortcut without next tuples.
	 */
	public void drawRow(Graphics2D g, int row, boolean isPrinting, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels) {
		drawRow(g, row, isPrinting, prevRow, prevTupels, null);
	}

	public void drawRow(Graphics2D g, int row, boolean isPrinting, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels, PduiRGTableRowTupels nextTupels) {
		// Out-of-range rows are ignored.
		if (row <= myRows.size() && row > 0) {
			Vector rowVector = (Vector) myRows.elementAt(row - 1);

			// Zeilen mit Höhe 0 werden nicht gezeichnet
			boolean isZeroHeight = isZeroHeightRow(row);
			for (int i = 0; i < rowVector.size(); i++) {
				PduiRGArea a = (PduiRGArea) rowVector.elementAt(i);
				// A row with all cells zero high is not drawn; otherwise each cell is drawn with
				// its group visibility flag.
				if (!isZeroHeight) {
					a.draw(g, isPrinting, isVisibleGroupElement(row, i + 1, a, prevRow, prevTupels, nextTupels));
				}
			}
		}
	}

	@Override
	public void drawBoundingLines(Graphics2D g) {
		// Null cells are skipped; each cell draws its own bounding lines.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				// NPE Referenzen unterstuetzen
				if (a != null) {
					a.drawBoundingLines(g);
				}
			}
		}
	}

	@Override
	public void drawFrameLines(Graphics2D g) {
		// Each non-null cell draws its frame lines.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				// NPE Referenzen unterstuetzen
				if (a != null) {
					a.drawFrameLines(g);
				}
			}
		}
	}

	@Override
	public void drawFillBackground(Graphics2D g) {
		// Each non-null cell fills its own background.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				// NPE Referenzen unterstuetzen
				if (a != null) {
					a.drawFillBackground(g);
				}
			}
		}
	}

	@Override
	public void drawAddress(Graphics2D g) {
		// Each non-null cell draws its address.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				// NPE Referenzen unterstuetzen
				if (a != null) {
					a.drawAddress(g);
				}
			}
		}
	}

	@Override
	public void draw(Graphics2D g, boolean isPrinting) {
		// Draws without group comparison, so no group cell is hidden.
		draw(g, isPrinting, null, null);
	}

	public void draw(Graphics2D g, boolean isPrinting, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels) {
		// Shortcut without next tuples.
		draw(g, isPrinting, prevRow, prevTupels, null);
	}

	/**
	 * Farbe der Bereichsmarkierung abhängig vom Objekttyp der Zeile.
	 *
	 * @return Color
	 */
	private Color markerColor() {
		// Each section type gets its own pale colour; unknown types are drawn gray.
		if (getObjectType().equals("labels")) {
			return new Color(200, 200, 255);
		}
		else if (getObjectType().equals("datafields")) {
			return new Color(200, 255, 200);
		}
		else if (getObjectType().equals("header")) {
			return new Color(255, 200, 200);
		}
		else if (getObjectType().equals("footer")) {
			return new Color(200, 255, 255);
		}

		return Color.gray;
	}

	public void draw(Graphics2D g, boolean isPrinting, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels, PduiRGTableRowTupels nextTupels) {
		// Printing draws only the range set by format or formatColumns; on screen every row is
		// drawn.
		if (isPrinting) {
			for (int i = myRowStartIndex; i < myRowEndIndex; i++) {
				drawRow(g, i + 1, isPrinting, prevRow, prevTupels, nextTupels);
			}
		}
		else {
			for (int i = 0; i < numRows(); i++) {
				drawRow(g, i + 1, isPrinting, prevRow, prevTupels, nextTupels);
			}

			// On screen, a selected parent gets a strip 0.2 cm wide left of the first cell, as
			// tall as the section's full height, coloured by section type.
			if (super.getParent().isSelected() && numRows() > 0 && numColumns(1) > 0) {
				PduiRGArea a = getColumn(1, 1);

				if (a != null) {
					Rectangle2D.Double r = a.getBorderRect();
					double height = getFullHeight();
					Rectangle2D.Double fillRect = new Rectangle2D.Double(r.x - PduiRGFunctions.cmToPoint(0.2), r.y,
					    PduiRGFunctions.cmToPoint(0.2), height);

					// Markierung links neben der Zeile in der Farbe des Objekttyps
					g.setColor(markerColor());

					g.fill(fillRect);
				}
			}
		}
	}

	/**
	 * Exportiert die sichtbaren Zellen dieser Zeile in die Exporttabelle.
	 */
	public void tableExport(PduiRGExportTable exportTable, PduiRGTableRow prevRow, PduiRGTableRowTupels prevTupels) {
		// Export row
		for (int row = 1; row <= numRows(); row++) {
			// Export column
			for (int column = 1; column <= numColumns(row); column++) {

				// The cell is read before the null check, and the visibility test uses it.
				PduiRGArea area = getColumn(row, column);
				boolean visible = isVisibleGroupElement(row, column, area, prevRow, prevTupels);

				// Zelle vorhanden und sichtbar?
				if (area != null && visible) {

					// Zeilen mit Höhe 0 werden nicht exportiert
					if (!isZeroHeightRow(row)) {

						// Tabelle in Tabelle
						if (area instanceof PduiRGTable) {
							// For a nested table the export table's row offset is restored after
							// the string conversion.
							int rowOffset = exportTable.getRowOffset();
							area.toString();
							exportTable.setRowOffset(rowOffset);
						}

						else {
							// Visible cells are written to row 0 with the cell's absolute x as the
							// column.
							exportTable.setValueAt(0, area.getAbsoluteX(), area.getData());
						}
					}
				}
			}

			// After each row the export table's row offset is moved to its current row count.
			exportTable.setRowOffset(exportTable.getRowCount());
		}
	}

	/**
	 * Formatiert die Zeilen und zeichnet sie, falls alle Zeilen passen.
	 *
	 * @return boolean <em>true</em>, wenn gezeichnet wurde
	 */
	public boolean drawFormatted(Graphics2D g, double y, boolean isPrinting, Rectangle2D.Double r, PduiRGTableRow prevRow) {
		// Draws only when every row fits; otherwise nothing is drawn, although format has already
		// set the heights and the end index.
		if (setFormatted(g, y, r, prevRow, null)) {
			draw(g, isPrinting, prevRow, null);
			return true;
		}

		return false;
	}

	public void shiftColumnUp(int row, int column) {
		// Swaps a cell with its left neighbour and exchanges their places: with the left cell at x
		// 0 width 100 and the right at x 100 width 50, the right moves to x 0 and the left to x
		// 50. Column 1 and out-of-range values are ignored.
		if (row > 0 && row <= numRows() && column > 1 && column <= numColumns(row)) {
			Vector rowVector = (Vector) myRows.elementAt(row - 1);
			PduiRGArea aHi = (PduiRGArea) rowVector.elementAt(column - 1);
      PduiRGArea aLo = (PduiRGArea) rowVector.elementAt(column - 2);

			Rectangle2D.Double rHi = aHi.getShape();
			Rectangle2D.Double rLo = aLo.getShape();

			double newXHi = rLo.x;
      double newXLo = newXHi+rHi.width;

			aHi.setX(newXHi);
			aLo.setX(newXLo);

			rowVector.setElementAt(aHi, column - 2);
			rowVector.setElementAt(aLo, column - 1);
		}
	}

	public void shiftRowUp(int row) {
		// Swaps a row with the row above: the lower row takes the upper row's y, and the upper row
		// moves to that y plus the lower row's height, both read from first cells, so both rows
		// need at least one cell.
		if (row > 1 && row <= numRows()) {
			Vector rowHi = (Vector) myRows.elementAt(row - 1);
			Vector rowLo = (Vector) myRows.elementAt(row - 2);
			PduiRGArea aHi = (PduiRGArea) rowHi.elementAt(0);
			PduiRGArea aLo = (PduiRGArea) rowLo.elementAt(0);

			Rectangle2D.Double rHi = aHi.getShape();
			Rectangle2D.Double rLo = aLo.getShape();

			double newYHi = rLo.y;
			double newYLo = newYHi + rHi.height;

			for (int i = 0; i < numColumns(row); i++) {
				PduiRGArea a = (PduiRGArea) rowHi.elementAt(i);
				a.setY(newYHi);
			}
			for (int i = 0; i < numColumns(row - 1); i++) {
				PduiRGArea a = (PduiRGArea) rowLo.elementAt(i);
				a.setY(newYLo);
			}
			myRows.setElementAt(rowHi, row - 2);
			myRows.setElementAt(rowLo, row - 1);
		}
	}

	@Override
	public boolean isPrintNeeded(Vector compareTree) {
		// A row marked for printing is needed when no page in compareTree contains its address.
		if (isToBePrinted()) {
			boolean notFound = true;
			for (int i = 0; i < compareTree.size(); i++) {
				PduiRGArea page = (PduiRGArea) compareTree.elementAt(i);
				if (page.isAddressInTree(super.getAddress())) {
					notFound = false;
					break;
				}
			}

			if (notFound) {
				return true;
			}
		}

		// Otherwise it is needed when any cell is needed.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				if (getColumn(i + 1, j + 1).isPrintNeeded(compareTree)) {
					return true;
				}
			}
		}

		return false;
	}

	public String getPageSumAreaByAddress(String address) {
		// The first cell with exactly this address supplies the answer; null when none matches.
		for (int i = 1; i <= numRows(); i++) {
			for (int j = 1; j <= numColumns(i); j++) {
				PduiRGArea a = getColumn(i, j);
				if (a.getAddress().equals(address)) {
					return a.getPageSumAreaAddress();
				}
			}
		}

		return null;
	}

	/**
	 * Formatiert alle Zeilen ab <em>y</em>; passt ein sichtbares Element
	 * nicht mehr in <em>r</em>, wird abgebrochen.
	 *
	 * @return boolean <em>false</em>, falls eine Zeile nicht vollständig passt
	 */
	public boolean breakColumns(PduiRGTable nextTable, Graphics2D g, double y, Rectangle2D.Double r,
			PduiRGTableRow previousRow, PduiRGTableRowTupels previousTupels,
			PduiRGTableRowTupels nextTupels) {
		// Zerbreche und formatiere verbliebene Spalten
		double drawY = y;
		// Set once any visible cell needs more height than remains; the method then returns false
		// after the current row, leaving earlier rows laid out.
		boolean isRowWithSplitColumn = false;

		for (int i = 0; i < numRows(); i++) {
			double minHeight = 0;
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);

				// Each cell is formatted before its needed height is read.
				a.formatData(g);
				double neededHeight = a.neededHeight(g);

				// Nur sichtbare Gruppenelemente bestimmen die Zeilenhöhe
				if (isVisibleGroupElement(i + 1, j + 1, a, previousRow, previousTupels, nextTupels)) {
					// Only r.height is compared with the running drawY; r.x and r.y are not read.
					if (r.height >= drawY + neededHeight) {
						minHeight = Math.max(minHeight, neededHeight);
					}
					else {
						// Element passt nicht mehr: Zeile wird umgebrochen
						isRowWithSplitColumn = true;
						System.out.println("PduiRGTableRow#breakColumns: " + a.getAddress()
										+ " cannot Render Content \"" + a.getData() + "\"");
					}
				}
			}

			// Returns before the overflowing row gets a height or y.
			if (isRowWithSplitColumn) {
				System.out.println("PduiRGTableRow#breakColumns: Achtung!!! Jetzt macht der Repgen groben Unfug mit den Daten!");
				return false;
			}

			// Zeilenhoehe setzen
			setRowHeight(i + 1, minHeight);
			// Rows are stacked from y, each as tall as its tallest visible cell.
			setRowY(i + 1, drawY);
			drawY += minHeight;
		}

		return true;
	}

	@Override
	public String getToplevelTableAddress() {
		// Delegates to the parent.
		return getParent().getToplevelTableAddress();
	}

	/**
	 * format Formatiere die noch nicht gezeichneten Zeilen und liefere
	 * Auskunft ueber die Anzahl der erfolgreich formatierten
	 *
	 * @param g Graphics2D
	 * @param y double
	 * @param r Rectangle2D.Double
	 * @param previousRow PduiRGTableRow
	 * @param previousTupels PduiRGTableRowTupels
	 * @param nextTupels PduiRGTableRowTupels
	 * @return int
	 */
	public int format(Graphics2D g, double y, Rectangle2D.Double r, PduiRGTableRow previousRow,
			PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels) {
		return format(g, y, r, previousRow, previousTupels, nextTupels, false);
	}

	/**
	 * format
	 *
	 * @param g Graphics2D
	 * @param y double
	 * @param r Rectangle2D.Double
	 * @param previousRow PduiRGTableRow
	 * @param previousTupels PduiRGTableRowTupels
	 * @param nextTupels PduiRGTableRowTupels
	 * @return Index der Zeile, bei der die Formatierung endete (numRows(), wenn alle passen)
	 */
	public int format(Graphics2D g, double y, Rectangle2D.Double r, PduiRGTableRow previousRow,
			PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels, boolean forceAtLeastOneLine) {
		// Zerbreche und formatiere verbliebene Spalten
		double drawY = y;
		int rowIndex;

			// Lays out rows from myRowStartIndex, each as tall as its tallest visible cell, and
			// stops after the first row whose bottom passes r.height.
			for (rowIndex = myRowStartIndex; rowIndex < numRows(); rowIndex++) {
			double rowHeight = 0;
			for (int j = 0; j < numColumns(rowIndex + 1); j++) {
				PduiRGArea a = getColumn(rowIndex + 1, j + 1);

				a.formatData(g);

				// Dasselbe Muster wie in breakColumns...
				if (isVisibleGroupElement(rowIndex + 1, j + 1, a, previousRow, previousTupels, nextTupels)) {
					// Hidden group cells are formatted but do not add height.
					rowHeight = Math.max(rowHeight, a.neededHeight(g));
				}
			}

			setRowHeight(rowIndex + 1, rowHeight);
			setRowY(rowIndex + 1, drawY);
			drawY += rowHeight;

			// With forceAtLeastOneLine the first row is kept even if it overflows; the overflowing
			// row has already been given its height and y.
			if ( (rowIndex>myRowStartIndex || !forceAtLeastOneLine) && (drawY > r.height))
				break;
		}

		// rowIndex is the overflowing row or numRows() if all fit. Example: rows 30 high, r.height
		// 70, start 0: bottoms 30, 60, 90, break at rowIndex 2, so rows 0 and 1 are printed; an
		// overflow at row 0 still sets the end index to 1 but returns 0.
		myRowEndIndex = Math.max(rowIndex, 1);
		return rowIndex;
	}

	/**
	 * setFormatted Formatiere die noch nicht gezeichneten Zeilen und liefere
	 * <em>true</em>, falls alle Zeilen dieser Tabelle formatiert werden konnten.
	 *
	 * @param g Graphics2D
	 * @param y double
	 * @param r Rectangle2D.Double
	 * @param previousRow PduiRGTableRow
	 * @param previousTupels PduiRGTableRowTupels
	 * @param nextTupels PduiRGTableRowTupels
	 * @return boolean <em>true</em>, wenn alle Zeilen passen
	 */
	public boolean setFormatted(Graphics2D g, double y, Rectangle2D.Double r, PduiRGTableRow previousRow,
			PduiRGTableRowTupels previousTupels, PduiRGTableRowTupels nextTupels) {
		// True only if format ran past the last row without a break.
		return format(g, y, r, previousRow, previousTupels, nextTupels) == numRows();
	}

			/**
			 * setFormatted
			 *
			 * Überladener setFormatted-Wrapper ohne <em>nextTupels</em>.
			 *
			 * @param g Graphics2D
			 * @param y double
			 * @param r Rectangle2D.Double
			 * @param previousRow PduiRGTableRow
			 * @param previousTupels PduiRGTableRowTupels
			 * @return boolean
			 */
			public boolean setFormatted(Graphics2D g, double y, Rectangle2D.Double r, PduiRGTableRow
																 previousRow, PduiRGTableRowTupels previousTupels) {
		// Shortcut without next tuples.
		return setFormatted(g, y, r, previousRow, previousTupels, null);
	}

	@Override
	public double getSurroundingTablesAdditionalHeight(double y) {
		// Space left from y to the bottom of the parent's largest possible rectangle.
		Rectangle2D.Double r = super.getParent().getMaxPossibleRect();
		return r.getY() + r.getHeight() - y;
	}

	public void formatColumns(Graphics2D g) {
		// Formatiere alle Spalten ab dem Startindex

		myRowEndIndex = numRows();

		// The end index is set to the last row first, so every row from the start index is
		// formatted.
		for (int i = myRowStartIndex; i < myRowEndIndex; i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				getColumn(i + 1, j + 1).formatData(g);
			}
		}
	}

	@Override
	public PduiRGArea getChildAreaByAddress(String address) {
		// Returns the first cell with exactly this address, or null.
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				if (a.getAddress().equals(address)) {
					return a;
				}
			}
		}

		return null;
	}

	/**
	 * Lists the row's cells as "[text]" for text cells and "[]" for others; returns null only for
	 * row numbers below 1.
	 */
	public DefaultListModel getTextListModel(int row) {
		DefaultListModel lm = null;

		if (row > 0) {
			// Creates any missing rows as a side effect, so asking for a row past the end leaves
			// empty rows behind and returns an empty list.
			addRows(row);
			if (row <= myRows.size()) {
				lm = new DefaultListModel();
				Vector rowVector = (Vector) myRows.elementAt(row - 1);
				for (int i = 0; i < rowVector.size(); i++) {
					PduiRGArea a = (PduiRGArea) rowVector.elementAt(i);
					if (a instanceof PduiRGText) {
						lm.addElement("[" + ( (PduiRGText) a).getText() + "]");
					}
					else {
						lm.addElement("[]");
					}
				}
			}
		}

		return lm;
	}

	@Override
	public void setPageNumber(int page, int total) {
		// This area and every cell receive the page number and total.
		super.setPageNumber(page, total);

		// Auch Kinder besuchen...
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				getColumn(i + 1, j + 1).setPageNumber(page, total);
			}
		}

	}

	/**
	 * Collects the addresses of the cells in group groupID; cells without order number are
	 * appended, and ordered ones are placed at slot orderNumber - 1, padding gaps with empty
	 * strings.
	 */
	public DefaultListModel getAddressListModel(int groupID, int excludeID) {
		// Addressen der Elemente bestimmter Gruppenzuordnung rausholen
		DefaultListModel lm = new DefaultListModel();
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				if (!a.getAddress().equals("") && groupID == a.getOrderGroupID()) {
					int orderNumber = a.getOrderNumber();
					if (orderNumber == 0) {
						lm.addElement(a.getAddress());
					}
					else {
						// an ordnungsgemaesse Stelle durch vorhandene Leereintraege setzen
						for (int k = lm.size(); k < orderNumber; k++) {
							lm.addElement(new String(""));
						}
						lm.setElementAt(a.getAddress(), orderNumber - 1);
					}
				}
			}
		}

		return lm;
	}

	/**
	 * Every cell with this address gets the group ID and order number, not just the first.
	 */
	public void setGroupValues(String address, int orderGroupID, int orderNumber) {
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				if (a.getAddress().equals(address)) {
					a.setOrderGroupID(orderGroupID);
					a.setOrderNumber(orderNumber);
				}
			}
		}
	}

	public boolean isNoRow() {
		return myRows.size() == 0;
	}

	/**
	 * Highest order group ID of any cell; 0 when there are no cells or none is grouped.
	 */
	public int getMaxGroupID() {
		int maxID = 0;
		for (int i = 0; i < numRows(); i++) {
			for (int j = 0; j < numColumns(i + 1); j++) {
				PduiRGArea a = getColumn(i + 1, j + 1);
				if (a.getOrderGroupID() > maxID) {
					maxID = a.getOrderGroupID();
				}
			}
		}

		return maxID;
	}

	public String getObjectType() {
		return myObjectType;
	}

	public int getRowEndIndex() {
		return myRowEndIndex;
	}

	public int getRowStartIndex() {
		return myRowStartIndex;
	}

	/**
	 * Liefert die Zeilennummer (ab 1) des Kindes oder 0, falls es nicht enthalten ist.
	 *
	 * @param a PduiRGArea
	 * @return int
	 */
	public int getRowNumberOfChild(PduiRGArea a) {
		// Compares by identity, unlike getCellByArea, which compares shapes.
		for (int i = 0; i < myRows.size(); i++) {
			Vector rowVector = (Vector) myRows.elementAt(i); // Eigentliche Zeile
			for (int j = 0; j < rowVector.size(); j++) { // Elemente der Zeile
				if ( (PduiRGArea) rowVector.elementAt(j) == a) {
					return i + 1;
				}
			}
		}
		return 0;
	}

	public void setRowStartIndex(int index) {
		// Sets the 0-based first row of the printed range.
		myRowStartIndex = index;
	}

	public void setRowEndIndex(int index) {
		// Sets the 0-based exclusive end of the printed range.
		myRowEndIndex = index;
	}

}
