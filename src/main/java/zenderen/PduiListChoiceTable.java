package zenderen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGSwingCmd;

/** modal dialog showing a table with search fields above its columns
  */
public class PduiListChoiceTable extends JDialog implements MouseListener , PduiListChoice
{ private JTable myTable;

  private PduiBasicTable myData;

  /** search fields (text controls for the search in the columns)
    */
  private JTextField[] mySearchFields;

  /** the panel containing the search fields (mySearchFields).
    */
  private JPanel      mySearchPanel;

  private Dimension defaultDimension;

  private final String myInitialText="";

  /** used in the _column_ resize method
    */
  private TableColumnModelListener myTableColumnModelListener;

  private boolean myAborted;

  private JPopupMenu myPopupMenu;

  /** text used to preselect a matching row
    */
  private String myOldComboBoxText;

  /** Dialog containing a JTable with columns and rows.
   *
   * @param data the table data
   * @param mainFrame the owner frame
   * @param selectedText text of the row to preselect
   */
  public PduiListChoiceTable( PduiBasicTable data, PduiFrame mainFrame,
    String selectedText)
  { super(mainFrame);
    Checker.assertSwingThread();

    // Selects the preselected row again once the dialog is visible, so it scrolls into view.
    this.addWindowListener(new WindowAdapter()
      { public void windowOpened(WindowEvent e)
        { myTable.changeSelection(myTable.getSelectedRow(), 0, false, false);
        }
      }
    );
    CustomActionListener customActionListener = new CustomActionListener ();
    myOldComboBoxText= selectedText;
    myData= data;
    myTable= data.createJTable();
    // focusGained sends focus from the table and the scroll bars back to the first search field,
    // so typing always reaches the search.
    myTable.addFocusListener(customActionListener);

    myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    myTable.addMouseListener(this);
    getContentPane().setLayout(new BorderLayout());
    //-- populate search fields
    mySearchFields= new JTextField[myData.getColumnCount()];
    for (int i= 0; i< myData.getColumnCount(); i++)
    { mySearchFields[i]= new JTextField(myInitialText);
      mySearchFields[i].setVisible(false);
      mySearchFields[i].setName(Integer.toString(i));
      mySearchFields[i].addKeyListener(customActionListener);
    }
    // Resizing or moving a column realigns the search fields.
    myTableColumnModelListener = new TableColumnModelListener()
    {
      public void columnMarginChanged(ChangeEvent e)
      {
        resizeSearchFields();
      }
      public void columnMoved(TableColumnModelEvent e)
      {
        resizeSearchFields();
      }
      public void columnAdded(TableColumnModelEvent e) {}
      public void columnRemoved(TableColumnModelEvent e) {}
      public void columnSelectionChanged(ListSelectionEvent e) {}
    };
    myTable.getColumnModel().addColumnModelListener(myTableColumnModelListener);
    this.addWindowListener (new WindowAdapter ()
                 { public void windowClosing (WindowEvent evt)
                   { abort();
                   }
                 }
                );
    mySearchPanel = new JPanel();
    // A null layout keeps the bounds set in resizeSearchFields.
    mySearchPanel.setLayout(null);
    mySearchPanel.setPreferredSize(new Dimension(0,18));
    for (int i = 0; i < myData.getColumnCount(); i++)
    { mySearchPanel.add(mySearchFields[i]);
    }
    mySearchPanel.setVisible(true);
    addMouseListenerToHeaderInTable(myTable);
    getContentPane().add(mySearchPanel,BorderLayout.NORTH);
    JScrollPane scrollPane= new JScrollPane(myTable);
    scrollPane.getHorizontalScrollBar().addFocusListener(customActionListener);
    scrollPane.getVerticalScrollBar().addFocusListener(customActionListener);
    getContentPane().add(scrollPane,BorderLayout.CENTER);
    // Modal, so show() in run() blocks until the dialog is disposed.
    setModal(true);
    pack();
    // Lets showSearch tell whether the size has changed since the first pack().
    defaultDimension= getSize();
    myPopupMenu= new JPopupMenu();
    JMenuItem item= new JMenuItem(Messages.getString("PduiListChoiceTable.Kopieren")); //$NON-NLS-1$
    item.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { copyToClipboard();
      }
    });
    myPopupMenu.add(item);

    // Escape in a search field is handled by CustomActionListener. Without fields, the table needs
    // its own handler.
    if ( mySearchFields.length > 0 )
    {
      showSearch();
    }
    else
    { //-- no search fields: escape on the table closes the dialog
      myTable.addKeyListener(new KeyAdapter()
      {  public void keyPressed(KeyEvent e)
       { if (e.getKeyCode()==KeyEvent.VK_ESCAPE)
           abort();
       }
      }
      );
    }
  }

  /**
   * run() checks myAborted after show() returns, so it reports -1 instead of the selected row.
   */
  private void abort()
  { new JGSwingCmd()
    { public void run()
      { myData.restoreData();
        PduiListChoiceTable.this.dispose();
      }
    }.go();
    myAborted= true;
  }

  /**
   * Removes the listeners the constructor added to the table.
   */
  public void dispose()
  { if (myTable!= null)
    { myTable.removeMouseListener(this);
      myTable.getColumnModel().removeColumnModelListener(myTableColumnModelListener);
    }
    super.dispose();
  }

  /**
   * Every cell is followed by a tab, the last one too, and every row by the platform line
   * separator. E.g. "a","b" gives "a\tb\t\n".
   */
  private void copyToClipboard()
  { StringBuffer buffer= new StringBuffer();
    for (int row= 0; row<myTable.getRowCount(); row++)
    { for (int column= 0; column<myTable.getColumnCount(); column++)
      { buffer.append(myTable.getValueAt(row, column)+"\t");
      }
      buffer.append(System.getProperty("line.separator"));
    }
    Clipboard clipboard= Toolkit.getDefaultToolkit().getSystemClipboard();
    clipboard.setContents(new StringSelection(buffer.toString()), null);
  }

  /** keeps the search fields aligned with the table columns:
   *  each search field gets the width of its column
   */
  public void resizeSearchFields()
  { int cx = 1, cy = 0;
    for (int i = 0; i < myData.getColumnCount(); i++)
    { cy = myTable.getColumnModel().getColumn(i).getWidth();
      mySearchFields[i].setMinimumSize(new Dimension(0,0));
      mySearchFields[i].setBounds(cx,0,cy, 20);
      cx+= cy;
    }
  }

  /** shows the search fields, which are invisible at first,
    * and selects the row matching the initial text.
    * This method is called at construction time.
    */
  private void showSearch()
  { Checker.assertSwingThread();
    for (int i= 0; i< myData.getColumnCount(); i++)
      mySearchFields[i].setVisible(true);
    // Packs again only if the size is unchanged since construction; otherwise validate() keeps the
    // current size.
    if (defaultDimension.equals(getSize()))
    { pack();
    }
    else
    { validate();
    }
    // Safe to index: showSearch is called only when there is at least one field.
    mySearchFields[0].requestFocus();
    //-- if combo box text not empty: highlight row which corrisponds to text
    int row= 0;
    // Picks the first row whose column 0, column 1, or "col0 col1" equals the text. If nothing
    // matches, row 0 is selected.
    if ( myOldComboBoxText != null && myOldComboBoxText.length() > 0 )
    { for (int i= 0; i<myTable.getRowCount(); i++ )
      { if (myOldComboBoxText.equals(myTable.getValueAt(i,0))
            || (myTable.getColumnCount()>1
             && (myOldComboBoxText.equals(myTable.getValueAt(i, 1))
              || myOldComboBoxText.equals(
                   myTable.getValueAt(i, 0)+" "+myTable.getValueAt(i, 1))))
           )
        { row= i;
          break;
        }
      }
    }
    myTable.changeSelection(row, 0, false, false);
  }


  /** run this list choice synchronously
    * on a visual component
    * (typically on a window).
    * origin is a point in the coordinate system of the parent control.
    * @return the line which was selected.
    */
  public int run(JComponent parent, Point origin, int buttonSize)
  { Checker.assertSwingThread();
    invalidate();
    this.pack();
    if (parent!=null)
    { Point pos= parent.getLocationOnScreen();
      if (origin!=null)
        pos.translate(origin.x, origin.y);
      Dimension size= this.getSize();

      // check if the panel fits into the screen;
      Rectangle screen= GarviNia.findMaximumWindowBounds(parent);
      Rectangle popup= new Rectangle(pos, size);

      // if it doesn't fit to the right and there is enough room on
      // the left, move it to the left; otherwise make it narrower
      if (popup.x+popup.width> screen.x+screen.width
          && popup.width<=popup.x)
      { popup.translate(-popup.width+buttonSize, 0);// right align with the button
      }
      else
      { // make sure it fits on the screen
        popup.width= Math.min(popup.width, screen.x+screen.width-popup.x);
      }

      // E.g. screen 0..800, y=600, height 300, button 20: the height stays 300 (room 620) and y
      // becomes 320, so the bottom is at 620.
      if (popup.y+popup.height>screen.y+screen.height
          && popup.y>screen.y+screen.height/2) // popup starts in the bottom half of the screen
      { popup.height= Math.min(popup.height, popup.y+buttonSize-screen.y);
        popup.translate(0, -popup.height+buttonSize); // align to bottom
      }
      else
      { popup.height= Math.min(popup.height, screen.y+screen.height-popup.y);
      }
      pos= popup.getLocation();
      size= popup.getSize();

      this.setLocation(pos);
      this.setSize(size);
    }
    myAborted= false;
    // Enter, a click or abort() disposes the dialog, which ends the blocking show().
    this.show(); // the function will block here until we are ready with the user's interaction
    int row= - 1;
    if (!myAborted && myTable.getRowCount() >= 1 )
      row= myTable.getSelectedRow();
    return row;
  }

  private void userMadeChoice()
  { Checker.assertSwingThread();
    this.dispose();
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  { if (e.isPopupTrigger())
      myPopupMenu.show(myTable, e.getPoint().x, e.getPoint().y);
  }

  public void mousePressed(MouseEvent e)
  { if (e.isPopupTrigger())
      myPopupMenu.show(myTable, e.getPoint().x, e.getPoint().y);
  }

  /**
   * Any single click in the table, other than a popup or right click, accepts the current row.
   */
  public void mouseClicked(MouseEvent e)
  { if (e.isPopupTrigger())
      myPopupMenu.show(myTable, e.getPoint().x, e.getPoint().y);
    else if (!e.isMetaDown())
      userMadeChoice();
  }


  private class CustomActionListener implements FocusListener, KeyListener
  {

    public void keyPressed(KeyEvent e)
    { int row= 0, pageSize= 1;
      switch (e.getKeyCode())
      { case KeyEvent.VK_ENTER:
        { userMadeChoice();
        }
        break;
        case KeyEvent.VK_ESCAPE:
        { abort();
        }
        break;
        case KeyEvent.VK_PAGE_UP:
        { //-- get number of full visible rows
          // Visible rows minus two; e.g. 200 px with 16 px rows gives 12-2 = 10.
          pageSize= myTable.getVisibleRect().height/myTable.getRowHeight() - 2;
          row= Math.max(0, myTable.getSelectedRow() - pageSize);
          myTable.changeSelection(row, 0, false, false);
        }
        break;
        case KeyEvent.VK_PAGE_DOWN:
        { //-- get number of full visible rows
          pageSize= myTable.getVisibleRect().height/myTable.getRowHeight() - 2;
          row= Math.min(myTable.getRowCount()-1,
                 myTable.getSelectedRow() + pageSize);
          myTable.changeSelection(row, 0, false, false);
        }
        break;
        case KeyEvent.VK_UP:
        { row= myTable.getSelectedRow();
          row--;
          if (row >= 0 )
          { myTable.changeSelection(row, 0, false, false);
          }
        }
        break;
        case KeyEvent.VK_DOWN:
        { row= myTable.getSelectedRow();
          row++;
          if (row < myTable.getRowCount())
          { myTable.changeSelection(row, 0, false, false);
          }
        }
        break;
        case KeyEvent.VK_HOME:
        { row= 0;
          myTable.changeSelection(row, 0, false, false);
        }
        break;
        case KeyEvent.VK_END:
        { row= myTable.getRowCount() - 1;
          myTable.changeSelection(row, 0, false, false);
        }
        break;
      }
    }

    public void keyReleased(KeyEvent e)
    { if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
      {
        return;
      }
      // Exact comparison: Ctrl+Shift+C does not copy.
      if (e.getModifiers()==KeyEvent.CTRL_MASK
          && e.getKeyCode()==KeyEvent.VK_C)
      { copyToClipboard();
        return;
      }
      //-- a searchfield was edited, update data in table, apply search
      myData.resetSearch();
      for (int o =0; o< mySearchFields.length; o++)
        if (mySearchFields[o].getText().length() != 0)
        { myData.search(mySearchFields[o].getText(),
            myTable.getColumnModel().getColumn(o).getModelIndex());
        }
      myTable.changeSelection(0, 0, false, false);
    }

    public void keyTyped(KeyEvent e)
    {
    }
    public void focusGained(FocusEvent e)
    {
      // keep the focus in the first search field
      if (mySearchFields != null
         && mySearchFields.length > 0)
      { mySearchFields[0].requestFocus();
      }
    }

    public void focusLost(FocusEvent e)
    {
    }
  }


  /* Add a mouse listener to the Table to trigger a table sort
   * when a column heading is clicked in the JTable.
   * @see PduiBasicTable
   */
  public void addMouseListenerToHeaderInTable(JTable table)
  { final PduiBasicTable sorter = myData;
    final JTable tableView = table;
    tableView.setColumnSelectionAllowed(false);
    MouseAdapter listMouseListener = new MouseAdapter()
    { public void mouseClicked(MouseEvent e)
      { TableColumnModel columnModel= tableView.getColumnModel();
        int viewColumn= columnModel.getColumnIndexAtX(e.getX());
        int column= tableView.convertColumnIndexToModel(viewColumn);
           /* The index of the column whose header was clicked*/
        /* We don't use the rightclick */
        if (e.isMetaDown () == false && e.getClickCount() == 1 && column != -1)
        { e.consume();
          int colCount= myTable.getColumnCount();
          int[] tempList = new int[colCount];
          //-- remember column widths
          for (int i = 0; i < colCount; i++)
            tempList[i] = myTable.getColumnModel().getColumn(i).getWidth();
          //-- sort table
          sorter.sort(column);
          //-- restore column widths
          for (int i = 0; i < colCount; i++)
            myTable.getColumnModel().getColumn(i).setPreferredWidth(tempList[i]);
        }
      }
    };
    JTableHeader th= tableView.getTableHeader();
      // Get the header from the JTable,
      // which registers the mouse-events
    th.addMouseListener(listMouseListener);
  }

}
