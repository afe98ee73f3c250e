/*
 * Keeps the matchcode rows as a list of row objects whose column lists hold the cell values,
 * filled cell by cell through setData with addresses of the form column@row. A map built in the
 * constructor turns column addresses into model column indexes. Type codes set per column through
 * setDbType decide how setValueAt converts input, which class getColumnClass reports, which
 * columns getSumData totals and how sorting compares. sortByColumn reorders the row list in place,
 * and its first call stamps each row with its position so sorted indexes can be mapped back. Each
 * change fires a full data-changed event.
 */
package zenderen;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Ein besseres Datenmodell, damit wir den Matchcodetable mit
 * setData füllen können.
 */
public class PduiMatchcodeTableModel extends AbstractTableModel {

  /** Spaltenüberschriften */
  private String [] columnNames;
  
  /**
   * Type code per model column: 0 tc, 1 td, 2 tf, 3 ti; all start at 0 because the array is
   * freshly allocated.
   */
  private int [] dbColumnTypes;

  /** Quasi Adressmap */
  private HashMap columnAddressMap = new HashMap();
  
  /** Daten */
  private ArrayList rows = new ArrayList();
  
  /**
   * Created by the first sortByColumn call; it stays null until then.
   */
  private TableComparator tableComparator;
  
  public PduiMatchcodeTableModel(String [] columnAddresses) {
    super();
    // Spaltennamen übersetzen
    this.columnNames = new String [columnAddresses.length];
    for (int i=0; i<columnAddresses.length; i++)
      this.columnNames[i] = Gui.getOptions().translationTable.translate(columnAddresses[i]);
    
    // Sized from the column count so that every model column has a type slot.
    this.dbColumnTypes = new int [this.columnNames.length];
    // Hashmap erzeugen
    for (int i=0; i<columnAddresses.length; i++)
      this.columnAddressMap.put(columnAddresses[i], new Integer(i));
  }
  
  public void insertLines(ArrayList lineNumbers) {
    for (int i=0; i<lineNumbers.size(); i++) {
      // Each entry must be a String holding an index from 0 up to the current row count, or
      // parsing or the insert throws; later entries see the list already grown by earlier ones.
      int lineNumber = Integer.parseInt((String) lineNumbers.get(i));
      this.rows.add(lineNumber, new TableRow());
    }
    super.fireTableDataChanged();
  } // insertLines
  
  public void removeRow(int index) {
    this.rows.remove(index);
    super.fireTableDataChanged();
  }
  
  public String getColumnName(int columnIndex) {
    return Gui.getOptions().translationTable.translate(columnNames[columnIndex]);
  }

  /**
   * Die Zellen sind nie editierbar
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }
  
  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // Cells past the end of a row's column list read as the empty string, because rows grow only
    // as far as the highest column set.
    ArrayList columns = ((TableRow)this.rows.get(rowIndex)).columns;
    if (columnIndex < columns.size())
      return columns.get(columnIndex);
    else
      return "";
  }
  
  @Override
  public Class getColumnClass(int columnIndex) {
    // Code 1 (td) falls to the default, so only codes 2 and 3 get numeric classes.
    switch (getDbType(columnIndex)) {
      case 2: return Double.class;
      case 3: return Number.class;  // sonst waere 1 kleiner als 12, sort fehler
      default: return Object.class;
    }
  }
  
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Blank or whitespace-only input is stored as null, which getValueAt returns as null rather
    // than "".
    if (("" + aValue).trim().length()==0)
      aValue = null;
    if (aValue != null)
      switch (getDbType(columnIndex)) {
        // Commas become dots before parsing, so "1,5" in a tf column is stored as 1.5; a value
        // that does not parse throws NumberFormatException out of this method.
        case 2: aValue = Double.parseDouble(("" +aValue).replaceAll(",", ".")); break;
        case 3: aValue = Integer.parseInt("" + aValue); break;
        default: break;
      }
    // Missing rows and cells are padded first, so setting row 5 of an empty model creates rows 0
    // to 5.
    while (rowIndex >= this.rows.size())
      this.rows.add(new TableRow());
    ArrayList columns = ((TableRow)this.rows.get(rowIndex)).columns;
    while (columnIndex >= columns.size())
      columns.add("");
    // Removing and then inserting at the same index replaces the cell without shifting the cells
    // after it.
    columns.remove(columnIndex);
    columns.add(columnIndex, aValue);
    super.fireTableDataChanged();
  }
  
  public void setData(String address, String aValue) {
    int delimiter = address.indexOf('@');
    String columnAddress = address.substring(0, delimiter);
    // Row numbers in addresses count from 1: "NAME@3" writes row index 2. An address without '@'
    // makes substring throw.
    int rowIndex = Integer.parseInt(address.substring(delimiter + 1)) - 1;
    if (aValue.startsWith("\b"))
      aValue = aValue.substring(1);
    // For addresses containing "Array", the column index is parsed from the text after the first
    // dot of the column part, bypassing the address map.
    if (address.indexOf("Array") != -1) {
      int columnIndex = Integer.parseInt(
        columnAddress.substring(columnAddress.indexOf('.')+1)
      );
      setValueAt(aValue, rowIndex, columnIndex);
    }
    else {
      Integer columnIndex = (Integer) columnAddressMap.get(columnAddress);
      if (columnIndex == null) {
        System.err.println("Address \"" + columnAddress + "\" not found in Matchcodetable.");
        return;
      }
      setValueAt(aValue, rowIndex, columnIndex.intValue());
    }
  }
    

  /**
   * Setzt, wenn vorhanden, den dbColumnType der Spaltenadresse address fest.
   * 
   * @param address z.B. SMALLQS@1. Wenn als Adresse eine "Array" Adresse mitgegeben wird,
   *                so wird nichts getan.
   * @param typeToken tc, td, tf, ti oder leer.
   */
  public void setDbType(String address, String typeToken) {
    String columnAddress = address.substring(0, address.indexOf('@'));
    // The "Array" test covers the whole address, so array addresses leave every type unchanged.
    if (address.indexOf("Array") == -1) {
      Integer columnIndex = (Integer) columnAddressMap.get(columnAddress);
      if (columnIndex == null) {
        System.err.println("Address \"" + columnAddress + "\" not found in Matchcodetable.");
        return;
      }
      // Empty or "tc" gives 0; any token other than tc, td, tf, ti or empty throws
      // IllegalArgumentException.
      int type = 0;
      if (typeToken.equals("tc"))
        type = 0;
      else if (typeToken.equals("td"))
        type = 1;
      else if (typeToken.equals("tf"))
        type = 2;
      else if (typeToken.equals("ti"))
        type = 3;
      else if (typeToken.equals(""))
        type = 0;
      else
        throw new IllegalArgumentException(typeToken);
      this.dbColumnTypes[columnIndex.intValue()] = type;
    }
  }
  
  /**
   * 
   * @param columnIndex the columnIndex in the model
   * @return 0 (tc), 1 (td), 2 (tf) or 3 (ti)
   */
  public int getDbType(int columnIndex) {
    return this.dbColumnTypes[columnIndex];
  }
  
  public String[] getSumData(TableColumnModel columnModel) {
    String[] result = new String[columnModel.getColumnCount()];
    // Result slots follow the visible column order, so hidden or moved columns are mapped through
    // getModelIndex.
    for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {
      int modelIndex = columnModel.getColumn(columnIndex).getModelIndex();
      if ((this.getDbType(modelIndex) == 2) || (this.getDbType(modelIndex) == 3)) {
        double value = 0.0;
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
          Object n = getValueAt(rowIndex, modelIndex);
          // Only Number cells count; null and "" are skipped, so values 1.5, blank, 2 total 3.5,
          // formatted with the default locale's NumberFormat.
          if (n instanceof Number)
            value += ((Number) n).doubleValue();
        } // for rowIndex
        result[columnIndex] = NumberFormat.getInstance().format(value);
      }
      else
        result[columnIndex] = null; // sum for this column not possible
    }
    return result;
  } // getSumData 
  
  /**
   * this method returns the Index of the unsorted TableModel, pointed
   * by the given index of the sorted TableModel.
   * 
   * @param rowIndex index in the sorted TableModel
   * @return index in the unsorted TableModel
   */
  public int getUnsortedRowIndexFor(int rowIndex) {
    int unsortedIndex = ((TableRow)this.rows.get(rowIndex)).unsortedRowIndex;
    // A negative stamp returns the index unchanged.
    return unsortedIndex<0?rowIndex:unsortedIndex;
  } // getUnsortedRowIndexFor(int index)
  
  public void sortByColumn(int index) {
    if (this.tableComparator == null) {
      this.tableComparator = new TableComparator();
      // The current positions are recorded only on this first call, and they become the unsorted
      // indexes for all later sorts.
      for (int i=0; i<this.rows.size(); i++)
        ((TableRow)this.rows.get(i)).unsortedRowIndex = i;
    }
    // Clicking the same column again flips the direction; a new column always starts ascending.
    if (this.tableComparator.getColumnIndex() == index)
      this.tableComparator.toggleDescend();
    else {
      this.tableComparator.setColumnIndex(index);
      this.tableComparator.setDescend(false);
    }
    
    // Types are passed again on every sort, so setDbType calls made after the first sort still
    // apply.
    this.tableComparator.setColumnTypes(this.dbColumnTypes);
    Collections.sort(this.rows, this.tableComparator);
    super.fireTableDataChanged();
  }

} // PduiMatchcodeTableModel
