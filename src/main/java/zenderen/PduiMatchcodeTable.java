package zenderen;

import javax.xml.parsers.DocumentBuilderFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import garvinia.GarviNia;
import garvinia.JGSwingCmd;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import midevia.PduiRGBuilder;
import midevia.PduiRGMatchcodeTable;

/**
 * This class provides several additional
 * functions around the JTable class.
 */
public class PduiMatchcodeTable extends JTable implements MouseListener {
  
  /**
   * All tables share this preferences node. Each table's entry lives under prefKey, so tables
   * built from the same column addresses in the same order share stored widths and order.
   */
  private static final Preferences PREFS = Preferences.userRoot().node("/prodress/PduiMatchcodeTable");
  
  /**
   * This must stay non-empty, because prepareRenderer indexes it with the row modulo its length.
   */
  private Color [] lineBackgrounds = {new Color(0x00ffffff)};
  
  private int [] fieldSizes;
  
  private String description;
  
  private String prefKey = "";
  
  /**
   * The model goes to super before the popup menus are built, because createHeaderPopupMenu reads
   * the model's column names. Stored preferences are written when the parent window is closed and
   * read only through setFieldSizes.
   */
  public PduiMatchcodeTable(Window parent, String [] columnAddresses) {
    super(new PduiMatchcodeTableModel(columnAddresses));
    this.setShowHorizontalLines(false);
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    getTableHeader().addMouseListener(this);
    this.createHeaderPopupMenu();
    this.createTablePopupMenu();
    // The key depends on address order: addresses A and B give "A:B:" before hashing, while B and
    // A give "B:A:".
    for (String address : columnAddresses)
      prefKey += address+":";
    prefKey = GarviNia.getMD5Hash(prefKey);
    // windowClosed fires once the window is disposed, not merely on a close request, so widths are
    // saved only then.
    parent.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        savePrefs();
      }
    });
  } // ctor
  
  /**
   * Writes one column element per visible column in view order, holding its view index, current
   * width and header text. Hidden columns are not written, which is how loadPrefs knows to drop
   * them again.
   */
  private void savePrefs() {
    try {
    org.w3c.dom.Document aDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = aDocument.createElement("matchcodeTable");
    aDocument.appendChild(root);
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      TableColumn column = columnModel.getColumn(i);
      Element columnElement = aDocument.createElement("column");
      columnElement.setAttribute("index", ""+i);
      columnElement.setAttribute("width", ""+column.getWidth());
      columnElement.setTextContent(""+column.getHeaderValue());
      root.appendChild(columnElement);
    }
      // Any failure is only logged, so closing the window never fails because of preferences.
      PREFS.put(prefKey, GarviNia.xmlDocument2String(aDocument));
      PREFS.sync();
    }
    catch (Exception ex) {
      System.err.println("Spaltenbreiten für Matchcodetabelle konnten nicht gespeichert werden.");
      ex.printStackTrace();
    }
  } // savePrefs
  
  /**
   * Columns are matched by header text. An unknown name makes getColumnIndex throw, and the stored
   * entry is then removed so the next table starts with defaults; moves already made remain.
   */
  private void loadPrefs() {
    try {
      String xmlData = PREFS.get(prefKey, null);
      if (xmlData == null)
        return;
      org.w3c.dom.Document document = null;
      try {
        document = GarviNia.xmlString2Document(xmlData);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      // An entry that cannot be parsed returns here and stays stored.
      if (document == null)
        return;
      ArrayList<Node> columnList = new ArrayList<Node>();
      NodeList xmlColumns = document.getElementsByTagName("column");
      int i=0;
      // Elements come in saved order with index 0 first, so moving each one to its stored index
      // rebuilds the order from left to right.
      for (; i < xmlColumns.getLength(); i++) {
        Node xmlNode = xmlColumns.item(i);
        int columnIndex = columnModel.getColumnIndex(xmlNode.getTextContent());
        columnModel.getColumn(columnIndex).setPreferredWidth(
          getValueFromNode(xmlNode, "width")
        );
        columnModel.moveColumn(columnIndex, getValueFromNode(xmlNode, "index"));
      }
      // falls wir mehr Spalten haben als in der Pref-Datei weg damit
      while (columnModel.getColumnCount() > i)
        columnModel.removeColumn(columnModel.getColumn(i));
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.err.println("Laden der alten Matchcodespaltenbreiten/reihenfolg nicht möglich, setze zurück auf Standard");
      PREFS.remove(prefKey);
    }
  } // loadPrefs
  
  /**
   * this method is for use with the prefs.
   * call with index or width and a sane xml structure, else exceptions are to be expected...
   */
  private int getValueFromNode(Node xmlNode, String name) {
    // A missing attribute throws NullPointerException and a non-number throws
    // NumberFormatException; both end in the handler in loadPrefs.
    return Integer.parseInt(xmlNode.getAttributes().getNamedItem(name).getTextContent());
  }
  
  /**
   * sets columnsizes in chars, not bytes.
   * the width of a char is taken as the width of "Q" in the current font.
   * if stored preferences exist, they are used instead.
   * 
   * @param fieldSizes
   */
  public final void setFieldSizes(int [] fieldSizes) {
    // This is kept even when preferences win, because fixed-width export pads each model column to
    // fieldSizes.
    this.fieldSizes = fieldSizes;
    if (PREFS.get(prefKey, "").trim().length() > 0)
      loadPrefs();
    else {
      // For example, a field of 10 chars with "Q" 7 pixels wide gets 70 pixels. Entries map to
      // column model positions, and there must be no more entries than columns.
      FontMetrics fm = getFontMetrics(getFont());
      for (int i=0; i<fieldSizes.length; i++) {
        columnModel.getColumn(i).setPreferredWidth(fieldSizes[i] * fm.stringWidth("Q"));
      }
    }
  }
  
  @Override
  public Component prepareRenderer(TableCellRenderer renderer,
                                       int row,
                                       int column) 
  {
    Component c = super.prepareRenderer(renderer, row, column);
    // Selected rows keep the renderer's selection colour. Other rows cycle through the colours:
    // with two colours, rows 0, 2 and 4 get the first and rows 1 and 3 the second. A null entry
    // paints white.
    if (!super.isRowSelected(row)) { // notwendig weil sonst die selektion nicht erkannt wird
        Color background = lineBackgrounds[row%lineBackgrounds.length];
        c.setBackground(background==null?Color.WHITE:background);
    }
    return c;
  }
  
  @Override
  public void setModel(TableModel dataModel) {
    // Every delegating method casts the model, so any other model type is refused. The JTable
    // constructor already passes through here.
    if (!(dataModel instanceof  PduiMatchcodeTableModel))
      throw new IllegalArgumentException("PduiMatchcodeTableModel only");
    super.setModel(dataModel); // gibt die exception weiter
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * Used by pdprint dialogs. description will be set as default-name to print file.
   * 
   * @return description
   */
  public String getDescription() {
    return description;
  }
  
  /**
   * selects the first row later on if nothing is selected yet,
   * so rows added after this call are taken into account.
   */
  @Override
  public void requestFocus() {
    super.requestFocus();
    (new JGSwingCmd() {
      public void run() {
        // Runs only if no row is selected and at least one row exists; an existing selection is
        // left alone.
        if ((getSelectedRow() == -1) && (getRowCount() > 0))
          changeSelection(0, 0, false, false);
      }
    }).goLater(true);
  }
  
  /**
   * the rows can be alternately painted white
   * and grey. -> lineBackgrounds.length == 2;
   *  
   * @param lineBackgrounds
   */
  public void setLineBackgrounds(Color [] lineBackgrounds) {
    // Null or empty input falls back to plain white, so the modulo in prepareRenderer never
    // divides by zero.
    if ((lineBackgrounds != null) && (lineBackgrounds.length > 0))
      this.lineBackgrounds = lineBackgrounds;
    else
      this.lineBackgrounds = new Color [] {Color.WHITE};
  }
  
  /**
   * when inserting lines, the model itself needs care taken to
   * preserve the sorting-mechanism.
   * 
   * @param lineNumbers
   */
  public void insertLines(ArrayList lineNumbers) {
    ((PduiMatchcodeTableModel) getModel()).insertLines(lineNumbers);
  }
  
  /**
   * same as insertLines.
   */
  public void removeRow(int index) {
    ((PduiMatchcodeTableModel) getModel()).removeRow(index);  
  }
  
  /**
   * as matchcodetable holds no data, this method is always delegated
   * to the internal data model.
   * 
   * @param address
   * @param aValue
   */
  public void setData(String address, String aValue) {
    ((PduiMatchcodeTableModel) dataModel).setData(address, aValue);
  }
  
  /**
   * if type is given, this datatype type will also be set.
   * the datatype is used for sorting and for printing.
   * 
   * @param aValue one out of tc, td, tf and ti
   */
  public void setDbType(String address, String aValue) {
    ((PduiMatchcodeTableModel) dataModel).setDbType(address, aValue);
  }
  
  /**
   * when renderer calls model for values or setting values, it internally needs to work on the sorted table.
   * 
   * <p>for user actions selections, etc, the indices needed are these from the unsorted tableModel, so
   * these methods exist.
   */
  public int getUnsortedRowIndexFor(int rowIndex) {
    // No RowSorter is installed. The model reorders its own rows, so the view row index is the
    // index into the sorted model.
    return ((PduiMatchcodeTableModel) dataModel).getUnsortedRowIndexFor(rowIndex);
  }
  
  /**
   * this method is the mirror of getSelectedRow that returns JTables row translated to the model's row.
   */
  public int getUnsortedSelectedRow() {
    // Returns -1 when nothing is selected, as getSelectedRow does.
    if (getSelectedRow() >= 0)
      return getUnsortedRowIndexFor(getSelectedRow());
    return -1;
  } // getUnsortedSelectedRow
  
  /**
   * like getUnsortedSelectedRow but for a selection of rows.
   */
  public int [] getUnsortedSelectedRows() {
    int [] selRows = getSelectedRows();
    int [] result = new int[selRows.length];
    for (int i=0; i<selRows.length; i++)
      result[i] = getUnsortedRowIndexFor(selRows[i]);
    return result;
  }
  
  /**
   * Every non-popup click on the header sorts by the column under the pointer. The view index is
   * converted because columns can be moved or hidden. Clicking the same column again reverses the
   * order.
   */
  public void mouseClicked(MouseEvent e) {
    final JTableHeader header = super.getTableHeader();
    if (!e.isPopupTrigger() && SwingUtilities.isLeftMouseButton(e)) {
      int columnModelIndex = header.columnAtPoint(e.getPoint());
      int tableModelIndex = convertColumnIndexToModel(columnModelIndex);
      ((PduiMatchcodeTableModel) getModel()).sortByColumn(tableModelIndex);
    }
  }
  
  /**
   * Only clicks are used here; popups come from a separate listener.
   */
  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  
  /**
   * Presents options to user for showing and hiding columns.
   */
  public final void createHeaderPopupMenu() {
    // Header Popout
    JTableHeader header = this.getTableHeader();
    // One checkbox per model column, all checked at the start. A column that is checked again is
    // appended at the right end as a new TableColumn.
    final JPopupMenu menu = new JPopupMenu();
    final TableModel model = this.getModel();
    /* Liste */
    for (int i = 0; i < model.getColumnCount(); i++) {
      final int modelIndex = i;
      final JCheckBoxMenuItem item = new JCheckBoxMenuItem(model.getColumnName(modelIndex), true);
      item.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          if (item.getState() == true) {
            TableColumn tc = new TableColumn(modelIndex);
            tc.setHeaderValue(model.getColumnName(modelIndex));
            columnModel.addColumn(tc);
          }
          else {
            // The last visible column cannot be hidden, so the checkbox is re-checked instead.
            if (columnModel.getColumnCount() == 1) {
              item.setState(true);
              return;
            }
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
              if (columnModel.getColumn(i).getModelIndex() == modelIndex) {
                columnModel.removeColumn(columnModel.getColumn(i));
                return;
              }
            } // for i
          } // if
        } // actionPerformed
      });
      // Keeps the checkbox in step when columns are added or removed elsewhere, for example by
      // loadPrefs. getColumnIndex compares identifiers, which for these columns fall back to the
      // header value, so the lookup is by displayed name. One listener is registered per column,
      // and each reacts to every event.
      columnModel.addColumnModelListener( new TableColumnModelListener() {
        public void columnAdded(TableColumnModelEvent e) {
          try {
            columnModel.getColumnIndex(item.getText());
            item.setState(true);
          }
          catch (IllegalArgumentException iae) {/* ignored */}      
        }
        public void columnRemoved(TableColumnModelEvent e) {
          try {
            columnModel.getColumnIndex(item.getText());
          }
          catch (IllegalArgumentException iae) {
            item.setState(false);
          }
        }
        public void columnMoved(TableColumnModelEvent e) {}
        public void columnMarginChanged(ChangeEvent e) {}
        public void columnSelectionChanged(ListSelectionEvent e) {}
      });
      menu.add(item);
    }
    // Both press and release are checked because platforms differ in which one is the popup
    // trigger.
    header.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }
      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }
      public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
          menu.show(e.getComponent(), e.getX(), e.getY());
        } // if
      } // maybeShowPopup
    });
  }
  
  public final void createTablePopupMenu() {
    final JPopupMenu menu = new JPopupMenu();
    // Report drucken
    final JMenuItem printItem = new JMenuItem(Messages.getString("PduiMatchcodeTable.DruckenPdfMail")); //$NON-NLS-1$
    menu.add(printItem);
    printItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        openReportGenerator();
      } // actionPerformed
    }); // printItem
    // Inhalt kopieren
    final JMenuItem clipboardItem = new JMenuItem(Messages.getString("PduiMatchcodeTable.Kopieren")); //$NON-NLS-1$
    menu.add(clipboardItem);
    clipboardItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        copyToClipboard();
      } // actionPerformed
    }); // clipboardItem
    // in Datei speichern
    final JMenuItem saveItem = new JMenuItem(Messages.getString("PduiMatchcodeTable.SaveToFile")); //$NON-NLS-1$
    menu.add(saveItem);
    saveItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // The table itself is passed, and openSaveDialog looks up its owning frame.
        openSaveDialog(PduiMatchcodeTable.this);
      } // actionPerformed
    }); // saveItem
    this.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }
      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }
      public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
          menu.show(e.getComponent(), e.getX(), e.getY());
        }
      } // maybeShowPopup
    }); // addMouseListener
  }
  
  public void openReportGenerator() {
    try {
      // The report gets the model and the live column model, so it follows the current column
      // order and visibility. Failures are only logged.
      PduiRGMatchcodeTable table = new PduiRGMatchcodeTable(this.getModel(), columnModel);
      PduiRGBuilder repgen = new PduiRGBuilder(this.getDescription(), table);
      repgen.setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
    } // try-catch
  }
  
  /**
   * kopiert die aktuelle matchcodeliste in den clipboard.
   */
  public void copyToClipboard() {
    // The output starts with the header texts of the visible columns, each followed by a tab, then
    // a blank line, then the rows. For example, columns Nr and Name give "Nr\tName\t", two line
    // separators, then "1\tX\t" per row.
    String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
    StringBuilder bufferOut = new StringBuilder();
    for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {
      TableColumn column = columnModel.getColumn(columnIndex);
      bufferOut.append(column.getHeaderValue() + "\t"); //$NON-NLS-1$
    } // for columnIndex
    bufferOut.append(lineSeparator + lineSeparator); // Zeilenumbruch in Clipboard
    
    // Inhalt der Tabelle
    bufferOut.append(this.generateStringRepresentation("\t", lineSeparator));
    
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    clipboard.setContents(new StringSelection(bufferOut.toString()), null);
  } // copyToClipboard
  
  /**
   * Speichert den Matchcode in einer Textdatei. Dabei wird der File Save Dialog geöffnet,
   * in dem man Spalten- und Zeilentrenner einstellt.
   */
  public void openSaveDialog(Component parent) {
    Frame parentFrame = null;
    // windowForComponent looks above the given component, so it would not find a Frame passed in
    // directly; the second check covers that case. If neither is a Frame, the dialog gets no
    // owner.
    Window parentWindow = SwingUtilities.windowForComponent(parent);
    if (parentWindow instanceof Frame)
      parentFrame = (Frame) parentWindow;
    if (parent instanceof Frame)
      parentFrame = (Frame) parent;
    PduiMatchcodeSaveDialog asd = new PduiMatchcodeSaveDialog(parentFrame);
    int result = asd.showDialog();
    if (result == JFileChooser.APPROVE_OPTION) {
      String output = this.generateStringRepresentation(asd.getColumnSeparator(), asd.getLineSeparator());
      
      // --  Schreiben
      try {
        // The file is written in the platform default charset. Errors such as an unwritable path
        // are shown to the user rather than thrown.
        PrintWriter pw = new PrintWriter(asd.getSelectedFile());
        pw.print(output);
        pw.close();
        if (pw.checkError())
          throw new java.io.IOException("Datei konnte nicht vollständig geschrieben werden: " + asd.getSelectedFile()); //$NON-NLS-1$
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(parent, "Fehler: "+ex.getMessage()); //$NON-NLS-1$
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * gets the data of the underlying model and formats it
   * for exporting to file
   * 
   * @param fieldSeparator string to put after each field (tab, semicolon, whitespace, ...).
   *                       if null, fields are padded to their field sizes
   * @param lineSeparator line separator string. if null, then System.getProperty("line.separator") will be used
   */
  private String generateStringRepresentation(String fieldSeparator, String lineSeparator) {
    // Prints numbers without grouping, exponent or trailing zeros, using the default locale's
    // decimal separator: 1234.50 gives "1234.5" and 3.0 gives "3".
    final DecimalFormat df = new DecimalFormat("0.##################################################");
    if (lineSeparator == null)
      lineSeparator = System.getProperty("line.separator");
    StringBuilder result = new StringBuilder();
    // Rows go out in the current sort order because the model list itself is sorted.
    for (int rowIndex = 0; rowIndex < this.getRowCount(); rowIndex++) {
      for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
        // visible columns may be hidden or moved, so map to the model column
        int modelIndex = convertColumnIndexToModel(columnIndex);
        Object o = this.getModel().getValueAt(rowIndex, modelIndex);
        o = o == null ? "" : o; //$NON-NLS-1$
        String value;
        if (o instanceof Number)
          value = df.format(o);
        else
          value = o.toString();
        // A null separator means fixed-width fields with nothing between them. In that case
        // fieldSizes must have an entry for every model column shown.
        if (fieldSeparator == null)
          result.append(toFixedLength(value, fieldSizes[modelIndex]));
        else
          result.append(value + fieldSeparator);
      } // for columnIndex
      result.append(lineSeparator);
    } // for rowIndex
    return result.toString();
  } // generateStringRepresentation
  
  /**
   * Pads with spaces or cuts to exactly length: ("abc", 5) gives "abc  " and ("abcdef", 4) gives
   * "abcd". A negative length throws StringIndexOutOfBoundsException.
   */
  public static String toFixedLength(String aString, int length) {
    StringBuilder result = new StringBuilder(aString);
    while (result.length() < length)
      result.append(" ");
    return result.substring(0, length);
  }
  
} // klasse PduiMatchcodeTable
