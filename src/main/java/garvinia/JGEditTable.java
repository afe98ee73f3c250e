/*
 * Swing panel that shows an EnhancedTableModel in an editable JTable, filled either from a
 * connector's column names and fetched rows or from built-in sample data. A header left click
 * sorts by the clicked model column and restores the column widths afterwards. A header right
 * click opens a "Search..." popup that reveals one text field per column, laid out above the
 * columns; pressing Enter in a field runs the model's search on that column. Row and column
 * selection listeners keep the last selected cell indices, and the String cell editor reads them
 * to push changed text into the model. The model must be assigned before supportConstructor runs,
 * because the search fields are sized from its column count.
 */
package garvinia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * class for displaying tables designed for editing or browsing
 */

public class JGEditTable extends JPanel 
{
	/**
	 * Stays null after the no-argument constructor unless setConnector is called.
	 */
	private JGTableConnector myDbConnector;	// database connector
	/**
	 * Shared by the table, the header sorter, the search fields and the Insert and Delete buttons.
	 */
	private EnhancedTableModel myData;		// data in the component

	private JTable myTable;				// table for displaying data in  
	private JPopupMenu popup;			// header popup menu offering column search
	private JLabel searchLabel;			// label for the search bar
	private JPanel mySearchPanel;		// dashboard for text fields
	/**
	 * Field i is named with the string of i, so listeners can parse the name back to its index.
	 */
	private JTextField[] mySearchFields;// Array of fields for column searches
	private JButton insertButton, deleteButton;	// buttons for deleting and inserting records
	private int mySearchColumnIndex;	// index of target column for searches
	private final String myInitialText = "<Enter search text here>"; 
	private JScrollPane scrollpane;		// panel for dispalying table
	private Object backupOfRowData;		// backup for data in a row
	/**
	 * View indices last reported by the selection listeners; the custom cell editor reads both
	 * when editing stops.
	 */
	private int selectedRowIndex, selectedColumnIndex;	// number of selected row, col

/**
 * constructor of class
 */
	public JGEditTable()
	{
		 // Must come first, since supportConstructor reads the column count from myData.
		 customData();		// create sample data
		 supportConstructor();		// initialize other components
	}


	public JGEditTable(JGTableConnector myConnector)
	{
		myDbConnector = myConnector;
		// Rows are fetched once, at construction; later connector changes do not refresh the
		// model.
		myData = new EnhancedTableModel((String[])myConnector.getColumnNames().toArray(new String[0]), myConnector.fetchRows());

		supportConstructor();	// initialize other components
	}

	/**
	 * Builds the table, the header popup, the search fields and the buttons, then lays them out;
	 * expects myData to be set.
	 */
	private void supportConstructor()
	{
		backupOfRowData = new Object();
		selectedRowIndex = 0;
		selectedColumnIndex = 0;

		

		// Creates myTable and scrollpane; it must run before scrollpane is added below, or that
		// add would receive null.
		tableAdjust();

		popup = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Search...");	// "search..." option
		popup.add(menuItem);
		menuItem.addActionListener(new ActionListener()
		{
		
			public void actionPerformed(ActionEvent e)
			{
				showSearch();
			}		
		});
		
		searchLabel = new JLabel(" ");
		
		// A three-column model gets fields named "0", "1" and "2", each hidden until Search... is
		// chosen.
		mySearchFields = new JTextField[myData.getColumnCount()];
		for (int i = 0; i<myData.getColumnCount(); i++)
		{
			mySearchFields[i] = new JTextField(myInitialText);
			mySearchFields[i].setVisible(false);
			mySearchFields[i].setName(Integer.toString(i));

			// Enter runs the search for this field; the focus listener clears the placeholder on
			// first focus.
			mySearchFields[i].addActionListener(new CustomActionListener());
			mySearchFields[i].addFocusListener(new CustomActionListener());
		}

		CustomButtonHandler buttonHandler = new CustomButtonHandler();
		JPanel dataChangePanel = dataChangeButtons(buttonHandler);

		mySearchPanel = new JPanel();
		// No layout manager, so the fields appear only where resizeSearchFields places them with
		// explicit bounds.
		mySearchPanel.setLayout(null);
		// Only the height matters here; BorderLayout stretches the NORTH panel to the full width.
		mySearchPanel.setPreferredSize(new Dimension(0,18));

		for (int i = 0; i<myData.getColumnCount(); i++)
		{
			mySearchPanel.add(mySearchFields[i]);
		}
		mySearchPanel.setVisible(true);

		setLayout(new BorderLayout());

		add(mySearchPanel, BorderLayout.NORTH);
		add(scrollpane, BorderLayout.CENTER);
		add(dataChangePanel, BorderLayout.EAST);

		setVisible(true);
	}

	private void tableAdjust()
	{
		myTable = myData.createJTable();			// create JTable 
		myTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN); // set property										
		scrollpane = new JScrollPane(myTable);		// create scrollable content pane
		scrollpane.setBorder(new BevelBorder(BevelBorder.LOWERED));
		// setCellSelectionEnabled(true) below also allows column selection again, so it undoes the
		// setColumnSelectionAllowed(false) made inside this call.
		addMouseListenerToHeaderInTable(myTable); // add event sorting with respect to the columns

		// On a JTable this sets single selection on both the row and the column selection models,
		// so the minimum selected index is the only one.
		myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		myData.setCellsEditable(true);
		myTable.setCellSelectionEnabled(true);
		myTable.setRowSelectionAllowed(true);

		// register listener for column selection
		ListSelectionModel  colSM = myTable.getColumnModel().getSelectionModel();
        // Ignores intermediate events while a drag is in progress and keeps the final selected
        // view column.
        colSM.addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent e) 
            {
                if (e.getValueIsAdjusting()) 
					return;

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) 
                     System.out.println("No columns are selected.");
				else 
				{
                    int selectedCol = lsm.getMinSelectionIndex();
                    selectedColumnIndex = selectedCol;
					System.out.println("Column: " + selectedColumnIndex +
												". Row: " + selectedRowIndex + ".");
			    }
			}

        });
	   		
		// Column resizing and dragging shift the column edges, so the search fields are laid out
		// again to stay above their columns.
		myTable.getColumnModel().addColumnModelListener
			(new TableColumnModelListener()
			{
				public void columnMarginChanged(ChangeEvent e) {
					resizeSearchFields();
				}

				public void columnMoved(TableColumnModelEvent e){
					resizeSearchFields();
				}

				public void columnSelectionChanged(ListSelectionEvent e){
				}

				public void columnAdded(TableColumnModelEvent e){
				}

				public void columnRemoved(TableColumnModelEvent e){
				}
			}
		);

		// register listener for row selection
		ListSelectionModel  rowSM = myTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() 
        {
            public void valueChanged(ListSelectionEvent e) 
            {
                if (e.getValueIsAdjusting()) 
					return;

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (!lsm.isSelectionEmpty()) {
                    int selectedRow = lsm.getMinSelectionIndex();
                    selectedRowIndex = selectedRow;
					System.out.println("Row: " + selectedRowIndex +
											". Column: " + selectedColumnIndex + ".");
	
				}
			}


        });

		     
        final JTextField myTextField = new JTextField(5);
        // JTable calls getCellEditorValue when editing stops. Its result is compared with the
        // model value at the stored row and the converted column; only a change is written through
        // updateData. For example, editing "Data" to "Date" writes it, while leaving the text
        // unchanged only prints a message.
        DefaultCellEditor aCellEditor = new DefaultCellEditor(myTextField)
        {
        	public Object getCellEditorValue()
        	{
        		Object newCellData = myTextField.getText();
				// Columns can be dragged, so the view index must be mapped: if model column 2 is
				// moved to the front, view 0 maps to model 2.
				int modelColumnIndex = myTable.convertColumnIndexToModel(selectedColumnIndex);
				Object oldCellData = myData.getValueAt(selectedRowIndex, modelColumnIndex);
				
				if (!newCellData.equals(oldCellData))
				{
					updateData(newCellData, selectedRowIndex, modelColumnIndex);
				}
				else
				{
					System.out.println("Database not updated.");
				}

        		return new String(myTextField.getText());
        	}
        };
        // Used only for columns whose class is reported as String; other column classes keep
        // JTable's default editors.
        myTable.setDefaultEditor(String.class, aCellEditor);
	}

	public void setConnector(JGTableConnector aConnector)
	{
		myDbConnector = aConnector;
	}

	public JGTableConnector getConnector()
	{
		return myDbConnector;
	}

	/**
	 * Changes only the model; the connector is not called.
	 */
	public void addRow(String[] newRowData)
	{
		myData.addRow(newRowData);
	}

	/**
	 * The connector takes a list of rows, so the single row is wrapped in a one-element list; a
	 * connector must be set.
	 */
	private void addDataInDatabase(String[] newRowData)
	{
		ArrayList aList = new ArrayList();
		aList.add(newRowData);
		myDbConnector.addRow(aList);
	}

	/**
	 * The index comes from getSelectedRow, which is a view row. The row data read first is not
	 * kept, and only the model row is removed.
	 */
	public void deleteRow(int index)
	{
		myData.getRowData(index);
		myData.removeRow(index);
		System.out.println("Database data deleted.");
	}

	private void deleteRowDataFromDatabase(Object o)
	{
		ArrayList lData = new ArrayList();
		lData.add(o);
		myDbConnector.deleteRow(lData);
	}

	/**
	 * Writes the value into the model with setValueAt; the row data read before and after the
	 * write is discarded.
	 */
	public void updateData(Object newData, int rowIndex, int columnIndex)
	{
		
		myData.getRowData(rowIndex);
		myData.setValueAt(newData, rowIndex, columnIndex);

		myData.getRowData(rowIndex);
		System.out.println("Database updated.");
	}

	/**
	 * Old and new values each go to updateRow as one-element lists.
	 */
	private void updateDataInDatabase(Object oldData, Object newData)
	{
		ArrayList oldValue = new ArrayList();
		ArrayList newValue = new ArrayList();
		oldValue.add(oldData);
		newValue.add(newData);
		myDbConnector.updateRow(oldValue, newValue);
	}

	private void addMouseListenerToHeaderInTable(JTable table)
 	{
		final EnhancedTableModel sorter = myData;
		final JTable tableView = table;
		tableView.setColumnSelectionAllowed(false);
		MouseAdapter listMouseListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = tableView.getColumnModel();
				// getColumnIndexAtX gives -1 past the last column, and convertColumnIndexToModel
				// returns negative input unchanged, so the -1 checks below skip such clicks.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tableView.convertColumnIndexToModel(viewColumn);
				// A right button press sets the meta modifier on AWT mouse events.
				if (e.isMetaDown())
				{
					if (e.getClickCount() == 1 && column != -1)
					{
						// right click
						showPopup(e, column);
					}
				}
				else 
				{
					if (e.getClickCount() == 1 && column != -1) 
					{
						// left click
						e.consume();

						// Widths are saved before sorting and reapplied as preferred widths
						// afterwards, so a sort that resets the columns still keeps the user's
						// widths.
						int colCount = myTable.getColumnCount();
						int[] tempList = new int[colCount];
						for (int i=0; i<colCount; i++)
						{
							tempList[i] = myTable.getColumnModel().getColumn(i).getWidth();
						}	
						sorter.sort(column);
						for (int i=0; i<colCount; i++)
						{
							myTable.getColumnModel().getColumn(i).setPreferredWidth(tempList[i]);
							
						}

							
					}
				}
			}

			/**
			 * displays popup menu
			 */
			private void showPopup(MouseEvent e, int col)
			{
				
				// Records the right-clicked model column before showing the popup.
				mySearchColumnIndex = col;
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		};
		JTableHeader th = tableView.getTableHeader();
		th.addMouseListener(listMouseListener);
	}

	/**
	 * resize the search fields so that they fit correctly
	 * above each of the columns
	 */
	public void resizeSearchFields()
	{
		// cx is the running left edge, starting one pixel in, and cy is the current column width.
		// With widths 50, 80 and 120, the fields get x positions 1, 51 and 131, each 20 pixels
		// high. Field j is placed over view column j.
		int cx = 1;		
		int cy = 0; 		
		for (int j = 0; j<myData.getColumnCount(); j++)
		{
			cy = myTable.getColumnModel().getColumn(j).getWidth();
			mySearchFields[j].setMinimumSize(new Dimension(0,0));
			mySearchFields[j].setBounds(cx, 0, cy, 20);
			cx += cy;
		}
	}


	/**
	 * makes searchfields visible
	 */
	private void showSearch()
	{
		for (int i = 0; i<myData.getColumnCount(); i++)
		{
			mySearchFields[i].setVisible(true);
		}	
	}

	/**
	 * Both buttons share one handler, which tells them apart by event source.
	 */
	private JPanel dataChangeButtons(CustomButtonHandler buttonHandler)
	{	
		JPanel pnlDataChangeButtons = new JPanel();

		insertButton = new JButton("Insert ");
		insertButton.addActionListener(buttonHandler);
		deleteButton = new JButton("Delete");
		deleteButton.addActionListener(buttonHandler);

		pnlDataChangeButtons.setLayout(new BoxLayout(pnlDataChangeButtons,  BoxLayout.Y_AXIS));
		pnlDataChangeButtons.add(insertButton);
		pnlDataChangeButtons.add(deleteButton);

		return pnlDataChangeButtons;
	}

	/**
	 * main method -- for testing 
	 */
	public static void main(String[] args)
	{
		JGEditTable p = new JGEditTable();
		JFrame f = new JFrame("Hello");
		f.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		f.setBackground(Color.lightGray);
		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add(p, BorderLayout.CENTER);
		f.pack();
		f.show();
	}

	/**
	 * fills the model with sample data
	 */
	private void customData()
	{
		// Three columns, all headed "1", with four rows of text.
		myData = new EnhancedTableModel(
			new String[] {"1", "1", "1"},
			new String[][] 
			{
				{"1", "S", "Structured"},
				{"2", "D", "Data"},
				{"3", "S", "Systems"},
				{"4", "L", "Limited"}
			}
		);
	}

	/*
	 * inner class
	 */

	private class CustomButtonHandler implements ActionListener
	{
		/**
		 * Insert appends a row with one empty string per column. Delete removes the selected row,
		 * and getSelectedRow returns -1 when no row is selected.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource().equals(insertButton))
			{
				int size = myData.getColumnCount();
				String[] row = new String[size];
				for (int i = 0; i < size; i++)
				{
					row[i] = "";
				}
				addRow(row);
			}
			else if (e.getSource().equals(deleteButton))
			{
				int row = myTable.getSelectedRow();
				if (row >= 0)
				{
					deleteRow(row);
				}
				else
				{
					System.out.println("Error: row not selected.");
				}
			}
		}
	}


	/*
	 * inner class
	 */
	private class CustomActionListener implements ActionListener, FocusListener
	{

		/**
		 * Scratch values: each search field gets its own action listener instance and its own
		 * focus listener instance.
		 */
		JTextField tf;
		int i;

		public void actionPerformed(ActionEvent e)  
		{
			tf = (JTextField)e.getSource();
			// Field i sits over view column i, so getModelIndex gives the model column to search;
			// if model column 2 is dragged to the front, field 0 searches column 2.
			i = Integer.parseInt(tf.getName());
			myData.search(mySearchFields[i].getText(),
						myTable.getColumnModel().getColumn(i).getModelIndex());
		}

		public void focusGained(FocusEvent e) 
		{		
			tf = (JTextField)e.getSource();
			i = Integer.parseInt(tf.getName());
			// Clears only the untouched placeholder; focusLost does not put it back.
			if (mySearchFields[i].getText().equals(myInitialText))
				mySearchFields[i].setText("");
		}

		public void focusLost(FocusEvent e)
		{}
	}

	/**
	 * Colors both the table and the surrounding panel.
	 */
	public void setBackgroundColor(Color bgColor)
	{
		myTable.setBackground(bgColor);
		setBackground( bgColor );
	}

	public java.awt.Color getBackgroundColor()
	{
		return myTable.getBackground();
	}

	public void setForegroundColor(Color fgColor)
	{
		myTable.setForeground(fgColor);
	}

	public java.awt.Color getForegroundColor()
	{
		return myTable.getForeground();
	}

	public void setTableFont(Font newFont)
	{
		myTable.setFont(newFont);
	}

	public java.awt.Font getTableFont()
	{
		return myTable.getFont();
	}

}
