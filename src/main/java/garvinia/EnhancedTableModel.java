package garvinia;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * EnhancedTableModel.java - TableModel for use in EnhancedTableTypes
 * EnhancedTableModel extends the TableModel allowing for row addition,
 * deletion without resetting the data.
 * 
 * The table can be sorted and searched. Optionally the table
 * can be restored to pre-search state by calling restoreData().
 * 
 * Also contains functions for performing table column auto-sizing for
 * a JTable. A reference to the table is required to get the current
 * fonts
 * 
 * To use:
 *    1. Create an ArrayList with the data Strings. The column data
 *       for each row must be packed into an array of Strings.
 *       As an example:
 *          myData = new ArrayList();
 *          String[] row = new String[2];
 *          row[0] = "Java online user group";
 *          row[1] = "www.javagroups.com"
 *          myData.add(myData.size(), row);
 *          
 *          row = new String[2];
 *          row[0] = "Yahoo groups";
 *          row[1] = "www.yahoogroups.com"
 *          myData.add(myData.size(), row);
 *          
 *          String[] colNames = new String[myData.length];
 *          colNames[0] = "Group Name";
 *          colNames[1] = "Group url";
 *    2. Now create and initialize an EnhancedTableModel:
 *       EnhancedTableModel model = new EnhancedTableModel(colNames,
 *       myData);
 *    3. To make a rectangular table view from the model:
 *       JTable tblView = new JTable(model);
 *       JScrollPane scrollPane = new JScrollPane(tblView);
 *       scrollPane.setPreferredSize(new Dimension(180,170));
 *       getContentPane().add(scrollPane, BorderLayout.CENTER);
 *    4. If the zeroth column "Group Name" is to be sorted when clicked
 *       then add the following lines to your mouse click handler code:
 *          DefaultListSelectionModel selectionModel = 
 *          (DefaultListSelectionModel)tblView.getSelectionModel();
 *          selectionModel.setSelectionInterval(rowIndex, rowIndex);
 *          selectionModel.addListSelectionListener(new SelectionListener(this));    
 *    5. Implement the ListSelectionListener same as above.
 *    6. Now your application behaves as follows:
 *       a. Displays a two-column rectangular table with column
 *          headings "Group Name" and "Group url"
 *       b. Entries under "Group Name" are sorted alphabetically when
 *          "Group Name" heading button is clicked           
 *       c. Each row of table can be edited after setCellsEditable(true)
 *       d. The table rows automatically adjust when rows are inserted
 *          or deleted
 *    7. If a search criteria is to be used to display a subset of the
 *       data we can do the following:
 *          model.search(String myText, int colIndex); 
 *       Afterwards, to restore original data call:
 * 	        model.restoreData();
 *       
 *****************************************************************************/
public class EnhancedTableModel
   extends AbstractTableModel 
{
   /**
    * Column headings.
    */
   private ArrayList myColumnNames;
   
   /**
    * Row data structure.
    */
   private ArrayList myData;

   /**
    * The data used in search criteria.
    */
   private ArrayList myTempData;

   /**
    * If true, cell entries are editable.
    */
   private boolean myCellsEditable;

   /**
    * Sort indexes after sorting.
    */
   private int[] myIndex;

   /**
    * If true, then sort ascending.
    */
   private boolean[] myIsSortAscending;

   /**
    * The current column being sorted
    */
   private int myCurrentSortColumn;

   /**
    * Used to determine if table is in a sorted state or not. If
    * false, then data is not sorted. 
    */
   private boolean myIsSortWasCalled;
   
   /**
    * Used to store column names without appended " +" or " -" for
    * sorting ascending/descending.
    */
   private ArrayList myColNamesBackup;
   
   /**
    * If true, then search criteria applied to table.
    */
   private boolean myIsSearchWasCalled; 
 
   /**
    * Initialize table fields.
    */
   private void clear()
   {
      // Resets sort and search state only. The rows, myTempData and myColNamesBackup are left as
      // they are.
      myIsSortWasCalled = false;
      myIsSearchWasCalled = false;

      // set the sort column to -1, meaning no sorting on the table is made
      // yet
      myCurrentSortColumn = -1;

      // Sized from getColumnCount(), so this must run after the column names are filled in.
      myIsSortAscending = new boolean[getColumnCount()];

      // all the columns are sorted in ascending order first
      for (int index = 0; index < getColumnCount(); index++)
      { 
         myIsSortAscending[index] = true;
      }
   }
   
   /**
    * Constructor.
    * 
    * Column names and data must be passed in.
    *
    * @param columnNames String[] name of the column headers.
    * @param data String[][] table of values.
    */
   public EnhancedTableModel(final String[] columnNames,
                             final String[][] data)
   {
      //set the cells editable as FALSE
      myCellsEditable = false;
      myColumnNames = new ArrayList();

      for (int i = 0; i < Array.getLength(columnNames); i++)
      {
         myColumnNames.add(columnNames[i]);
      }

      myData = new ArrayList();

      for (int i = 0; i < Array.getLength(data); i++)
      {
         // Rows are stored by reference, and unlike addRow their length is not checked here.
         // setValueAt writes into the caller's arrays.
         myData.add(data[i]);
      }
      clear();
   }


   /**
    * Constructor.
    *
    * @param columnNames String[] name of the column headers.
    * @param data table of values.
    */
   public EnhancedTableModel(final String[] columnNames,
                             final ArrayList data)
   {
      // Each list element must be a String[], or listToArray throws ClassCastException.
      this(columnNames, listToArray(data));
   }
   
   
   /**
    * Constructor.
    *
    * @param columns int number of columns.
    * @param data String[][] table of values.
    */
   public EnhancedTableModel(final int columns,
                             final String[][] data)
   {
      // Every header reads "<>". Cells stay non-editable because the flag defaults to false.
      myColumnNames = new ArrayList();

      for (int i = 0; i < columns; i++)
      {
         myColumnNames.add("<>");
      }

      myData = new ArrayList();

      for (int i = 0; i < Array.getLength(data); i++)
      {
         myData.add(data[i]);
      }
      clear();
   }


   /**
    * Constructor.
    *
    * @param columns int number of columns.
    * @param data table of values.
    */
   public EnhancedTableModel(final int columns,
                             final ArrayList data)
   {
      this(columns, listToArray(data));
   }
   
   
   /**
    * Default constructor.
    */
   public EnhancedTableModel()
   {
      // Zero columns and zero rows.
      this(new String[0], new String[0][]);
   }


   /**
    * Returns a two-dim array of string data.
    *
    * @param l data for the table.
    * @return String[][] 2D array of string data
    */
   private static String[][] listToArray(final ArrayList l)
   {
      String[][] result = new String[l.size()][];
      for (int i = 0; i < l.size(); i++)
      {
         result[i] = (String[])l.get(i);
      }
      return result;
   }


   /**
    * Adds the given row.
    *
    * @param row row to be added.
    * @throws ArrayStoreException if the size of the array is not correct
    * for this table.
    */
   public void addRow(final String[] row)
   {
      // A row needs exactly one entry per column. It is appended and listeners get its index; for
      // example, a fifth row fires rows inserted from 4 to 4.
      if (Array.getLength(row) != myColumnNames.size()) throw new ArrayStoreException();

      myData.add(row);
      fireTableRowsInserted(myData.size() - 1, myData.size() - 1);
   }


   /**
    * Removes the given row.
    *
    * @param row int row to be removed.
    */
   public void removeRow(final int row)
   {
      // During a search this removes from the filtered rows only. restoreData brings back the
      // saved copy, which still holds the row.
      myData.remove(row);
      fireTableRowsDeleted(row, row);
   }


   /**
    * Returns the pixel width of the given column.
    * 
    * @param column int number of column to be measured.
    * @param m FontMetrics
    * @return int width in number of pixels.
    */
   public int columnWidth(final int column, final FontMetrics m)
   {
      // Get column header's size
      int width = m.stringWidth((String)myColumnNames.get(column));

      // Get biggest column size
      for (int i = 0; i < myData.size(); i++)
         width = Math.max(width, m.stringWidth((String)getValueAt(i, column)));
      // The result is the larger of the header and the widest cell text. For example, a 40 pixel
      // header over cells of 35 and 60 pixels gives 60.
      return width;
   }


   /**
    * Returns an now, default enhanced-looking JTable.
    *
    * @return JTable new table.
    */
   public JTable createJTable()
   {
      // Generate the table
      JTable jtable = new JTable(this);

      // Set default spacing based size
      Dimension   spacing;
      // Per-column spacing is the table's minimum width split evenly, e.g. 300 pixels over 3
      // columns gives 100. Math.max keeps zero columns from dividing by zero.
      spacing = jtable.getMinimumSize();
      spacing.width = spacing.width / Math.max(1, getColumnCount());
      // The zero factor makes the height spacing always 0.
      spacing.height = 0 * jtable.getIntercellSpacing().height;

      // Set default column width based on header/data size
      int totalWidth = 0;
      for (int i = 0; i < myColumnNames.size(); i++)
      {
         // Get max width
         int width = columnWidth(i, jtable.getFontMetrics(jtable.getFont()));
         width += spacing.width;

         // Set column actual width
         jtable.getColumnModel().getColumn(i).setPreferredWidth(width);

         // Add to total width
         totalWidth += width;
      }

      // Width adds the spacing once more per column. For example, text widths 50 and 70 with
      // spacing 100 give columns of 150 and 170, a total of 320, and a viewport of 520. Height
      // covers every row.
      jtable.setPreferredScrollableViewportSize
         (
            new Dimension(totalWidth + spacing.width * jtable.getColumnCount(), 
                          jtable.getRowCount() * (jtable.getRowHeight() + spacing.height)
            )
         );
      
      // The header gets the viewport's width and one row's height.
      int width = totalWidth + spacing.width * jtable.getColumnCount();
      int height = jtable.getRowHeight() + spacing.height;
      jtable = setTableHeaderSize(jtable, width, height);

      // Return the completed table
      return jtable;
   }
   
   
   /**
    * Implements TableModel.
    *
    * @return int number of rows in the model.
    * @see TableModel
    */
   public int getRowCount()
   {
      return myData.size(); 
   }


   /**
    * Implements TableModel.
    *
    * @return int number of columns in the model.
    * @see TableModel
    */
   public int getColumnCount()
   { 
      return myColumnNames.size(); 
   }


   /**
    * Returns the internal data for the given row.
    * 
    * @param row int row number to retrieve.
    * @return retrieved row.
    */
   public Object getRowData(final int row)
   {
      return myData.get(row);
   }
   
   
   /**
    * Implements TableModel.
    *
    * @param row int row number to retrieve.
    * @param col int column number to retrieve.
    * @return retrieved value.
    * @see TableModel
    */
   public Object getValueAt(final int row, final int col)
   {
      String[] r = (String[])myData.get(row);
      return r[col];
   }


   /**
    * Implements TableModel.
    *
    * @param column int column number to retrieve.
    * @return retrieved name.
    * @see TableModel
    */
   public String getColumnName(final int column) 
   {
      return (String)myColumnNames.get(column);
   }


   /**
    * Sets the table header size.
    * 
    * @param jtable JTable to set the size in.
    * @param width int width in number of pixels to be set.
    * @param height int height in number of pixels to be set.
    */
   private JTable setTableHeaderSize(final JTable jtable, final int width,
      final int height)
   {
      jtable.getTableHeader().setPreferredSize
         (
            new Dimension( width, height )
         );

      return jtable;
   }
   
   
   /**
    * Implements TableModel
    * @param c int column number.
    * @return class of the retrieved value.
    * @see TableModel
    */
   public Class getColumnClass(final int c)
   {
      // Needs at least one row and a non-null value in row 0 of the column. With String[] rows the
      // result is String.class.
      return getValueAt(0, c).getClass();
   }
   
   
   /**
    * Sets the column name at the specified column.
    * 
    * @param column int column to repalce name.
    * @param name  name of the new column.
    */
   private void setColumnName(final int column, final Object name)
   {
      myColumnNames.set(column, name);
      // With default JTable settings this rebuilds the columns from the model. The new header name
      // then shows, and widths set by createJTable are replaced.
      fireTableStructureChanged();
   }
   
   
   /**
    * If true is passed, when called, isCellEditable() returns true for
    * all cells in the model. Otherwise, returns false.
    * 
    * @param flag 
    */
   public void setCellsEditable(final boolean flag)
   {
      myCellsEditable = flag;
   }
   
   
   /**
    * Returns whether the cells were made editable with
    * setCellsEditable().
    * 
    * @param row int row number to retrieve.
    * @param col int column number to retrieve.
    * @return true if cell is editable.
    */
   public boolean isCellEditable(final int row, final int col) 
   {
      // One flag covers all cells; row and col are ignored.
      return myCellsEditable;
   }


   /**
    * Implements TableModel.
    *
    * @param value new value gor the cell at <code>row</code> and
    * <code>column</code> 
    * @param row the row whose value is to be changed 
    * @param col the column whose value is to be changed
    * @see TableModel
    */
   public void setValueAt(final Object value, final int row, final int col)
   {
      String[] r = (String[])myData.get(row);
      // Only a String or null can be stored; any other value throws ClassCastException.
      r[col] = (String)value;
   } 
   
   
   /**
    * Sort the table based on the clicked column.
    *
    * @param column int number of column to be sorted.
    */
   public void sort(final int column)
   {
      // if there is no data to be sorted just return
      if (myData.size() <= 0) return;
      
      // if this is the first time sort's called, keep a copy of the column
      // names so they can be restored
      if (!myIsSortWasCalled)
      {
         // The unmarked names are saved once, so each marker is appended to the original name
         // rather than to one already ending in " +" or " -".
         myColNamesBackup = new ArrayList(myColumnNames);
      }
      
      myIsSortWasCalled = true;

      // if the previous clicked column is not same as this clicked column,
      // restore the original name of the previous column
      if ((myCurrentSortColumn != column) && (myCurrentSortColumn >= 0))
      {
         String s;
         s = (String)myColNamesBackup.get(myCurrentSortColumn);
         // The previously sorted column gets its plain name back.
         setColumnName(myCurrentSortColumn, s);
      }
      
      // if not sorted in ascending order
      if (myIsSortAscending[column])
      {
         // Clicks on one column alternate between ascending and descending, starting with
         // ascending, as each helper flips the flag.
         ascendSort(column);
      }
      // if sorted in ascending order
      else
      {
         descendSort(column);
      }

      // set current sort column
      myCurrentSortColumn = column;
   }


   /**
    * In descending sort, just reverse the order of elements.
    * 
    * @param column int number of column to be sorted.
    */
   private void descendSort(final int column)
   {
      // put the rows in this column's ascending order first when another
      // column was sorted last
      if (myCurrentSortColumn != column) ascendSort(column);

      // update the isSortAscending flag to reflect the new sort
      // order so that next iteration will the ascend sort happen.
      myIsSortAscending[column] = true;

      // change the column name, to reflect the way of sort.
      String colName = (String)myColNamesBackup.get(column);
      setColumnName(column, colName + " -");

      // if there is no variance in data just return, instead
      // of reversing the data.
      if (!checkVarianceInData(column)) return;

      // Descending order is made by reversing the current rows. It is descending by this column
      // only when the rows were last put in this column's ascending order.
      ArrayList tmpData = new ArrayList();

      // get the data in the column reverse order
      for (int i = myData.size() - 1; i >= 0; i--)
      {
         tmpData.add(myData.get(i));
      }
      
      myData = new ArrayList(tmpData);
   }


   /**
    * Ascending sort is performed as follows:
    * 
    *  1. Get the type of the given column.
    *  2. Set all the myIndex values from 0 to getRowCount() -1.
    *  3. Loop through the column sorting myIndexs based only on change
    *     in the column.
    *  4. Create a new myData list.
    *  5. Based on the myIndex values, set the myData.
    * 
    * @param column int number of column to be sorted.
    */
   private void ascendSort(final int column)
   {
      // update the isSortAscending flag to reflect the new sort
      // order so that next iteration will the descend sort happen.
      myIsSortAscending[column] = false;

      // change the column name, to reflect the way of sort. 
      String colName;
      colName = (String)myColNamesBackup.get(column);
      setColumnName(column, colName + " +");

      // get the column type
      Class type = getColumnClass(column);
      int rows = getRowCount();

      // create myIndex based on the number of rows
      myIndex = new int[rows];

      // initialize the myIndex, since the myIndex will be sorted later on.
      for (int i = 0; i < rows; i++)
      {
         myIndex[i] = i;
      }
      
      // Exchange sort over indexes: after pass i, position i holds the least remaining value for
      // String, Date and Boolean columns. n rows take n(n-1)/2 comparisons, so 100 rows need 4950.
      for (int i = 0; i < rows - 1; i++)
      {
         // sort the myIndexes based on the column type
         Object  val = getValueAt(myIndex[i], column);

         if (val == null)
            continue;
         for (int j = i + 1; j < rows; j++) 
         {
            Object  obj = getValueAt(myIndex[j], column);

            if (obj == null)
            {
               swap(i, j);
               break;
            }
            else if (type.getSuperclass() == Number.class)
            {
               // process Number data
               Number  no = (Number)getValueAt(myIndex[i], column);
               no.doubleValue();
               Number  no2 = (Number)getValueAt(myIndex[j], column);
               no2.doubleValue();

               swap(i, j);
            }
            else if (type == Date.class)
            {
               // process Date data
               Date tm = (Date)getValueAt(myIndex[i], column);
               long n = tm.getTime();
               Date tm2 = (Date)getValueAt(myIndex[j], column);
               long n2 = tm2.getTime();

               // Earlier dates come first.
               if (n > n2)
                  swap(i, j);
            }
            else if (type == String.class)
            {
               // process String data
               String a = (String)getValueAt(myIndex[i], column);
               String b = (String)getValueAt(myIndex[j], column);
               // compareTo orders by UTF-16 code unit, so case matters. For example, "Zebra" sorts
               // before "apple".
               int result = a.compareTo(b);

               if (result > 0)
                  swap(i, j);
            }
            else if (type == Boolean.class)
            {
               // process Boolean data
               Boolean bool = (Boolean)getValueAt(myIndex[i], column);
               boolean a = bool.booleanValue();
               Boolean b = (Boolean) getValueAt(myIndex[j], column);
               boolean b1 = b.booleanValue();

               // false sorts before true.
               if (a == true && b1 == false)
                  swap(i, j);
            }
            else
            {
               // dont know the object type, do default comparison using the
               // toString() of all the objects.
               Object a = getValueAt(myIndex[i], column);
               // Other types compare by their toString() text.
               String aStr = a.toString();

               Object b = getValueAt(myIndex[j], column);
               String bStr = b.toString();

               int result = aStr.compareTo(bStr);

               if (result > 0)
                  swap(i, j);
            }
         }
      }

      // Rows move only here, once the index order is final.
      sortData();
   }

   /**
    * Swaps the given indexes.
    * 
    * @param i int value to be swapped 
    * @param j int value to be swapped
    */
   private void swap(final int i, final int j)
   {
      // swap myIndex values
      int temp;
      // Swaps entries of myIndex, not rows.
      temp = myIndex[i];
      myIndex[i] = myIndex[j];
      myIndex[j] = temp;
   }

   /**
    * Sorts the data based on myIndex.
    */
   private void sortData()
   {
      // rearrange myData based on the myIndex values
      ArrayList tmpData = new ArrayList();

      // New row k is old row myIndex[k]. For example, myIndex {2, 0, 1} puts old row 2 first.
      for (int i = 0; i < myIndex.length; i++)
         tmpData.add(myData.get(myIndex[i]));

      // myTempData is a separate list, so restoreData brings back the order saved when searching
      // began, not this sorted order.
      myData = new ArrayList(tmpData);
   }


   /**
    * Searches for the given string in the table.
    *
    * @param searchStr String to search in the table.
    * @param columnIndex int column in which the search to be focused.
    */
   public void search(String searchStr, final int columnIndex)
   {
      // trim the leading and trailing spaces
      searchStr = searchStr.trim();
      
      // searchStr must not be null, because trim is called on it above.
      searching(searchStr, columnIndex);
      // One data-changed event covers any number of removed or restored rows.
      fireTableDataChanged();
   }


   /**
    * Deletes table items based on the search criteria.
    * 
    * Do a presence check for searchStr in myData[rowIndex][colIndex].
    * The possible combinations are: xyz, xyz<*>, <*>xyz,
    * where xyz is any combination of chars.
    * 
    * <p> <b>Note:</b><i> * - can be any combinaion of char(s) </i>
    * 
    * @param searchStr String to search in the table.
    * @param colIndex int column in which the search to be focused.
    */
   private void searching(String searchStr, final int colIndex)
   {
      boolean searchFromEnd;
      boolean searchFromFront;
      String  colData;

      // if the search string is empty and search was called go to pre search
      // state
      if (myIsSearchWasCalled && searchStr.length() == 0)
      {
         // An empty search restores the saved rows but keeps the search flag set. The next search
         // then filters these rows, and the saved copy stays as it is.
         myData = new ArrayList(myTempData);
         return;
      }
      // if it already it's in pre search state already... get out
      else if (searchStr.length() == 0)
      {
         return;
      }

      // if it's first time search is called store the working data in a temp
      // variable so that to restore when needed
      if (!myIsSearchWasCalled)
      {
         // keep a copy of the grid which mean, we get a fresh copy of myData
         myTempData = new ArrayList(myData); 
      }
      
      // Only the first search saves the rows. Later searches narrow the rows already filtered, and
      // restoreData returns to the state before the first search.
      myIsSearchWasCalled = true;
      char firstChar = searchStr.charAt(0);
      char lastChar = searchStr.charAt(searchStr.length() - 1);

      // check if the search should start at the end of it or at the front of
      // it
      searchFromEnd = (firstChar == '*');
      // A leading '*' matches a suffix and a trailing '*' a prefix; otherwise the whole cell must
      // match. For example, "*com" keeps "yahoo.com" and "ya*" keeps "yahoo". With both, only the
      // leading one is stripped, so "*ab*" keeps cells ending in "ab*", and a lone "*" keeps every
      // row.
      searchFromFront = (lastChar == '*');

      // the keepRow will have false entries, which means
      // those rows in the myData should be deleted
      boolean[] keepRow = new boolean[getRowCount()];

      for (int i = 0; i < getRowCount(); i++)
         keepRow[i] = true;

      // if it has a '*' char in the string either at the start or end then
      // take those out
      if (searchFromEnd)
      {
         searchStr = searchStr.substring(1); 
      }
      else if (searchFromFront)
      {
         searchStr = searchStr.substring(0, searchStr.length() - 1); 
      }

      // loop thru the rows of the table
      for (int index = 0; index < getRowCount(); index++)
      {
         // get the column data
         colData = (String)getValueAt(index, colIndex);

         // trim the leading and trailing blanks from the data
         colData = colData.trim();

         if (searchFromEnd)
         {
            if (!colData.endsWith(searchStr))
               keepRow[index] = false;
         }
         else if (searchFromFront)
         {
            if (!colData.startsWith(searchStr))
               keepRow[index] = false;
         }
         else 
         {
            // Exact match is case-sensitive and compares the trimmed cell text to the trimmed
            // search text.
            if (colData.compareTo(searchStr) != 0)
               keepRow[index] = false;
         }
      }

      sortSearchTable(keepRow);
   }


   /**
    * Delete all the rows which are false in the given
    * array and corresponding to the myData array.
    *
    * @param keepRow lines which were true.
    */
   private void sortSearchTable(final boolean[] keepRow)
   {
      int ctr = 0;

      for (int i = 0; i < keepRow.length; i++)
      {
         // Each removal shifts later rows down by one, so ctr counts the removals so far. For
         // example, keep flags {true, false, true, false} remove index 1 and then index 3 - 1 = 2.
         if (!keepRow[i])
            myData.remove(i - ctr++);
      }
   }


   /**
    * Checks if there is any variance in the data.
    *  
    * when there is no variance, we don't have to sort the data,
    * this will return 'true' here if there is a variance between any
    * two data elements of the grid in the given column.
    * 
    * @param column int column to check for variance.
    * @return true if value of data changed.
    */
   private boolean checkVarianceInData(final int column)
   {
      // loop through the rows
      for (int row = 0; row < getRowCount() - 1; row++)
      {
         // A null cell before the last row throws NullPointerException here. Zero or one row
         // returns false.
         if (!(getValueAt(row, column).equals(getValueAt(row + 1, column))))
            return true;
      }
     return false;
   }


   /**
    * Restore the table to pre search state. 
    */
   public void restoreData()
   {
      // Does nothing before the first search. The saved copy is kept, so a second call restores
      // the same rows again.
      if (myTempData != null)
      {
         myData = new ArrayList(myTempData);
         myIsSearchWasCalled = false;
         fireTableDataChanged();
      } 
   }
}
