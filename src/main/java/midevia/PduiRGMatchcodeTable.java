/*
 * Measures and paints a Swing table model as a report table that continues across pages.
 * formatData makes a measuring pass from rowOffset, using formatHeader and formatRow. When a row
 * overflows the area's height, or a marked row ends the page, it asks the top-level parent for a
 * new page and gives the continuation table the next starting row. draw repeats the same pass with
 * drawHeader and drawRow, so both passes must see the same shape, rowOffset and models. The shape
 * comes from setParent as the parent's size less the insets. Column widths are fractions of the
 * JTable's widths scaled to the area width. A PduiMatchcodeTableModel can add a bold sum row after
 * the last data row.
 */
package midevia;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import midevia.pduirgmatchcode.PduiRGMatchcodeCell;

import zenderen.PduiMatchcodeTableModel;

/**
 * Report area that draws a matchcode table, continuing it on further pages
 * when it does not fit on one page.
 */

public class PduiRGMatchcodeTable
  extends PduiRGArea
  implements Cloneable
{
  /**
   * Shared by reference with clones and continuation tables; only rowOffset differs between them.
   */
  private TableModel       tableModel;
  private TableColumnModel columnModel;
  /**
   * First model row this instance lays out; 0 unless set by setTableRowOffset or by
   * createNextTable for a continuation page.
   */
  private int              rowOffset;
  /**
   * One fraction per view column, relative to the total column width; for widths 100 and 300 this
   * holds 0.25 and 0.75.
   */
  private double[]         fieldWidths;
  /**
   * Integer arithmetic makes the size 12 * 2 / 3 = 8; headers and the sum row use the bold
   * variant.
   */
  private Font             font       = new Font("Arial", Font.PLAIN, 12 * 2 / 3);
  /**
   * Margin subtracted from the parent's shape in setParent.
   */
  private Insets           insets     = new Insets(10,10,10,10);
  /**
   * When true, a grid rectangle is drawn around each header and data cell; the sum row never gets
   * one.
   */
  private boolean           visibleTableBorder = true;
  
  /**
   * Passed to createNewPage so the new page is built for the same address.
   */
  public static final String ADDRESS      = "matchcodeTable";
  
  /**
   * summation row ends page
   */
  private boolean mySumEndsPage = false;

  /**
   * Drawable table and TableModel associated
   *
   * @param model   TableModel to be drawn as a table
   * @param columnModel the columnModel of this table (widths of table columns)
   */
  public PduiRGMatchcodeTable(TableModel model, TableColumnModel columnModel)
  {
    super(null);
    super.setAddress(ADDRESS);
    tableModel     = model;
    this.columnModel = columnModel;

    // init the <code>fieldWidths</code> with relatives of the <code>JTable</code>
    fieldWidths = new double[columnModel.getColumnCount()];
    // If the total is 0, the double division yields NaN or infinity for every fraction instead of
    // throwing.
    int totalWidth = columnModel.getTotalColumnWidth();
    for (int i = 0; i < columnModel.getColumnCount(); ++i) {
      TableColumn tc = columnModel.getColumn(i);

      // For a 100-wide column in a 400-wide table the fraction is 0.25.
      fieldWidths[i] = (double)(tc.getWidth()) / totalWidth;
    }
  }

  /**************************************************************************/

  public Object clone()
  {
    // The models and the fieldWidths array stay shared with the original; rowOffset is copied as a
    // value.
    PduiRGMatchcodeTable result = (PduiRGMatchcodeTable)super.clone();

    result.tableModel   = tableModel;
    result.columnModel  = columnModel;
    result.rowOffset    = rowOffset;
    result.fieldWidths  = fieldWidths;

    return(result);
  }

  /***************************************************************************/

  public void setSumEndsPage(boolean flag) {
    // Must be set before formatData and draw, since both consult it through endsPage.
    mySumEndsPage = flag;
  }
  
  /***************************************************************************/

  public void setParent(PduiRGArea parent)
  {
    super.setParent(parent);

    if (parent != null)
    {
      // The shape is relative to the parent: a 500 by 800 parent gives (10, 10, 480, 780) with the
      // default insets.
      Rectangle2D.Double s = parent.getShape();
      Rectangle2D.Double newShape = new Rectangle2D.Double(insets.left, insets.top,
                  s.getWidth() - insets.left - insets.right,
                  s.getHeight() - insets.top - insets.bottom);

      // Every later height and width check reads this shape, so setParent has to run before
      // formatData or draw.
      super.setShape(newShape);
    }
  }

  /***************************************************************************/

  public void setTableRowOffset(int offset)
  {
    rowOffset = offset;
  }

  /***************************************************************************/
  
  private double formatHeader(int rowIndex, Graphics2D g) {
  	// Measures only, with the bold font, and returns the tallest header cell; the header can vary
  	// per row through getHeaderValue.
  	double height = 0.;
    g.setFont(font.deriveFont(Font.BOLD));

    for (int columnIndex = 0; columnIndex < columnModel.getColumnCount();
           ++columnIndex) {
      // String concatenation turns a null header into the text "null".
      String text = "" + getHeaderValue(rowIndex, columnIndex);
      double columnWidth = getColumnWidth(columnIndex);
      // Caps a header cell at 3.5 line heights of the bold font.
      double columnHeight = g.getFontMetrics().getHeight() * 3.5;

      PduiRGMatchcodeCell cell = PduiRGMatchcodeCell.createCell(g, text, columnWidth,
          columnHeight);
      
      // determine height of cell and use maximum height of row
      height = Math.max(cell.getHeight(), height);
    }
    return height;      
  }
  
  /**
   * Measures one data row with the plain font and returns its tallest cell; nothing is drawn.
   */
  private double formatRow(int rowIndex, Graphics2D g, double columnHeight) {
  	double rowHeight = 0.;
    g.setFont(font);
      for (int columnIndex = 0; columnIndex < columnModel.getColumnCount();
           ++columnIndex) {
        // Maps the view column to its model column, so reordered columns still read the right
        // data.
        int modelIndex = columnModel.getColumn(columnIndex).getModelIndex();
        Object value;
        value = tableModel.getValueAt(rowIndex, modelIndex);
        String text = (value == null ? "" : value.toString());
        double columnWidth = getColumnWidth(columnIndex);
        PduiRGMatchcodeCell cell = PduiRGMatchcodeCell.createCell(g, text, columnWidth,
            columnHeight);
        
        // determine height of cell and use maximum height of row
        rowHeight = Math.max(rowHeight, cell.getHeight());
      }
    return rowHeight;
    }

  /**
   * Returns the new top-level page when this table must continue elsewhere, or null when every
   * remaining row, and any sum row, fits here.
   */
  public PduiRGArea formatData(Graphics2D g) {
    double yPos = formatHeader(rowOffset, g);
    
    // Height cap for every data cell: the area height less the first header's height.
    double columnHeight = super.getShape().getHeight() - yPos;
    int rowIndex = 0;
    for (rowIndex = rowOffset; rowIndex < tableModel.getRowCount(); ++rowIndex) {

      double rowHeight = 0.;
      
      // A repeated header is measured before the row; it is never inserted before the first row of
      // the page, which already has one.
      if (rowIndex > rowOffset && rowNeedsNewHeader(rowIndex)) {
      	rowHeight = formatHeader(rowIndex, g);
      }
      
      // If the repeated header itself overflows, the row is not measured, and rowHeight still
      // holds the header height for the overflow test below.
      if (yPos + rowHeight < super.getShape().getHeight()) {
      	yPos += rowHeight;
      	rowHeight = formatRow(rowIndex, g, columnHeight);
      }
      
      // A marked row that fits and is not the last ends this page, so the continuation starts at
      // the following row.
      if (endsPage(rowIndex) && rowIndex + 1 < tableModel.getRowCount()
          && yPos + rowHeight < super.getShape().getHeight()) {
      	return createNextTable(rowIndex + 1).getToplevelPage();
      }
      // With area height 780, yPos 760 and a 30-high row, 790 >= 780, so the continuation starts
      // with this same row.
      if (yPos + rowHeight >= super.getShape().getHeight()) {
      	return createNextTable(rowIndex).getToplevelPage();
      }
      
      yPos  += rowHeight;
    }
    
    // the TableModel itself may add a special 'sum' data row (PduiMatchcodeTableModel)
    if ((tableModel instanceof PduiMatchcodeTableModel) && 
            rowIndex >= tableModel.getRowCount() - 1) {
      g.setFont(font.deriveFont(Font.BOLD));
      // The sum values are indexed by view column and supplied by the model.
      String[] sumData = ((PduiMatchcodeTableModel)tableModel).getSumData(columnModel);
      double rowHeight = 0.;
      for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); ++columnIndex) {
        String text = sumData[columnIndex];
        // Null sum entries are skipped, so a row of only nulls has height 0 and is ignored.
        if (text != null) {
          double columnWidth = getColumnWidth(columnIndex);
          PduiRGMatchcodeCell cell = PduiRGMatchcodeCell.createCell(g, text, columnWidth, columnHeight);
          rowHeight = Math.max(rowHeight, cell.getHeight());
        }
      }
      if (rowHeight > 0.) {
        // When the sum row does not fit, the continuation starts at getRowCount(); its data loop
        // never runs, so that page shows only the header and the sum row.
        if (yPos + rowHeight >= super.getShape().getHeight()) {
          // does not fit, switch to next page
          return createNextTable(tableModel.getRowCount()).getToplevelPage();
        }
        yPos  += rowHeight;
      }
    }
    // Null tells the caller that no further page is needed for this table.
    return null;
  }
  
  private double getColumnWidth(int columnIndex) {
  	// For an area width of 480 and a fraction of 0.25 this gives 120.
  	return super.getShape().getWidth() * fieldWidths[columnIndex];
  }
  
  private PduiRGMatchcodeTable createNextTable(int rowIndex) {
    // The parent builds the page for this report ID and address; the result is cast back to this
    // class, and only its rowOffset is set here.
    PduiRGMatchcodeTable nextTable = 
      (PduiRGMatchcodeTable)super.getToplevelParent()
      .createNewPage(super.getToplevelPageReportID(), super.getAddress(), 
                     super.getToplevelPage());
    nextTable.rowOffset = rowIndex;
    return nextTable;
  }
  
  private Object getHeaderValue(int rowIndex, int columnIndex) {
    TableColumn tc = columnModel.getColumn(columnIndex);

    // A PduiRGTableColumn may give a different header per row; a plain TableColumn always gives
    // its single header value.
    if (tc instanceof PduiRGTableColumn) {
      return ((PduiRGTableColumn)tc).getHeaderValue(rowIndex);
    } else {
      return tc.getHeaderValue();
    }    
  }
  
  /**
   * Draws header.
   *
   * @param g the Graphic object to draw the header
   * @return height of header
   */
  private double drawHeader(int rowIndex, Graphics2D g, double[] xCoordinates, double yPos) {
    // Uses the same measurement as formatHeader, but paints only if the header fits. The height is
    // returned even when nothing is painted, so the caller still sees the overflow.
    PduiRGMatchcodeCell[] row = new PduiRGMatchcodeCell[columnModel.getColumnCount()];
    // draw header
    double rowHeight = 0.;
    g.setFont(font.deriveFont(Font.BOLD));
    for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); 
        ++columnIndex) {
      String text = "" + getHeaderValue(rowIndex, columnIndex);
      double columnWidth = getColumnWidth(columnIndex);
      double columnHeight = g.getFontMetrics().getHeight() * 3.5;

      row[columnIndex] = PduiRGMatchcodeCell.createCell(g, text, columnWidth, columnHeight);
      rowHeight = Math.max(rowHeight, row[columnIndex].getHeight());
    }
    if (yPos + rowHeight < super.getShape().getHeight()) {
      for (int i = 0; i < row.length; ++i) {
        row[i].draw(g, (float)xCoordinates[i], (float)yPos);
      }
      if (visibleTableBorder){
        drawColumnGrid(g, yPos, rowHeight);
      }
    }
    return rowHeight;              
  }
  
  private boolean endsPage(int rowIndex) {
  // The first model column's value, not the first view column's, is searched for the fixed marker
  // text; String.valueOf turns null into "null".
  return mySumEndsPage && 
         String.valueOf(tableModel.getValueAt(rowIndex, 0)).contains("<c>3869ff</c>");
  }

  /**
   * Mirrors formatRow, then paints the cells with each column's alignment if the row fits, and
   * returns its height either way.
   */
  private double drawRow(int rowIndex, Graphics2D g, double[] xCoordinates, double yPos,
                         double columnHeight) {
    double rowHeight;
    rowHeight = 0.;
    g.setFont(font);
      PduiRGMatchcodeCell[] row = new PduiRGMatchcodeCell[columnModel.getColumnCount()];
      for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); ++columnIndex) {
        int modelIndex = columnModel.getColumn(columnIndex).getModelIndex();
        Object value;
        value = tableModel.getValueAt(rowIndex, modelIndex);
        String text = (value == null ? "" : value.toString());
        row[columnIndex] = PduiRGMatchcodeCell.createCell(g, text, getColumnWidth(columnIndex), columnHeight);
        rowHeight = Math.max(rowHeight, row[columnIndex].getHeight());
      }
      if (yPos + rowHeight < super.getShape().getHeight()) {
        for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); ++columnIndex) {
          // Columns that are not PduiRGTableColumn, or that have no alignment, are aligned left.
          PduiRGTableColumn.Alignment alignment = getAlignment(columnModel.getColumn(columnIndex));
          row[columnIndex].draw(g, (float)xCoordinates[columnIndex], (float)yPos, alignment);
        }
        if (visibleTableBorder){
          drawColumnGrid(g, yPos, rowHeight);
        }
      } // draw row
    return rowHeight;
  }

  private boolean rowNeedsNewHeader(int rowIndex) {
    // Row 0 starts the table and already has its header.
    if (rowIndex == 0) {
      return false;
    }
    // Only the first view column decides whether a header repeats.
    TableColumn tc = columnModel.getColumn(0);
    if (tc instanceof PduiRGTableColumn) {
      return ((PduiRGTableColumn)tc).rowNeedsNewHeader(rowIndex);
    } else {
      return false;
    }
  }
  
  /**
   * Paints the page share that formatData laid out. The transform, rendering hints and color are
   * saved first and restored at the end.
   */
  public void draw(Graphics2D g, boolean isPrinting, boolean isVisible)
  {
    AffineTransform oldTransform = g.getTransform();
		
    RenderingHints  oldHints     = g.getRenderingHints();
		
    Color           oldColor     = g.getColor();
		
    // Antialiasing follows the document builder's flag; the top-level parent must be a
    // PduiRGDocument.
    if (((PduiRGDocument)getToplevelParent()).getRGBuilder().myIsAntiAliasing)
      {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                           RenderingHints.VALUE_ANTIALIAS_ON);
      }	
		
    // Moves the origin to the parent's position plus this shape's offset, so cells are painted
    // from (0, 0); a parent at (50, 100) and a shape at (10, 10) give (60, 110).
    g.translate(getParent().getShape().x + super.getShape().getX(),
                getParent().getShape().y + super.getShape().getY());

    // Computed once and reused for every row.
    double[] xCoordinates = getColumnXCoordinates();
    double yPos = drawHeader(rowOffset, g, xCoordinates, 0.);
    // Same formula as in formatData, so both passes break pages at the same rows.
    double columnHeight = super.getShape().getHeight() - yPos;
    int rowIndex = 0;
    for (rowIndex = rowOffset; rowIndex < tableModel.getRowCount(); ++rowIndex) {
      double rowHeight = 0.;
      
      if (rowIndex > rowOffset && rowNeedsNewHeader(rowIndex)) {
        rowHeight = drawHeader(rowIndex, g, xCoordinates, yPos);
      }
      if (yPos + rowHeight < super.getShape().getHeight()) {
        yPos += rowHeight;
				rowHeight = drawRow(rowIndex, g, xCoordinates, yPos, columnHeight);
      } 
      
      // Stops after the marked row, matching formatData, whose continuation table starts at the
      // next row.
      if (endsPage(rowIndex) && rowIndex + 1 < tableModel.getRowCount())
      {
        break;
      }
      
      // A row that did not fit was not painted by drawRow; the loop stops and leaves it to the
      // continuation page.
      if (yPos + rowHeight < super.getShape().getHeight()) {
      	yPos  += rowHeight;
      } else {
        break;
      }
    }
    
    // the TableModel itself may add a special 'sum' data row
    if ((tableModel instanceof PduiMatchcodeTableModel) && 
            rowIndex  >= tableModel.getRowCount()) {
      // Reached with rowIndex equal to getRowCount() only when the loop ran past the last row
      // without a break.
      g.setFont(font.deriveFont(Font.BOLD));
      String[] sumData = ((PduiMatchcodeTableModel)tableModel).getSumData(columnModel);
      PduiRGMatchcodeCell[] row = new PduiRGMatchcodeCell[columnModel.getColumnCount()];
      double rowHeight = 0.;
      for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); 
           ++columnIndex) {
        // Null sum entries become empty cells, so every column has a cell to paint.
        String text = sumData[columnIndex] == null ? "" : sumData[columnIndex];
        double columnWidth = getColumnWidth(columnIndex);
        row[columnIndex] = 
          PduiRGMatchcodeCell.createCell(g, text, columnWidth, columnHeight);
        rowHeight = Math.max(rowHeight, row[columnIndex].getHeight());
      }
      // The sum row is painted only if it has height and fits, and it gets no column grid.
      if (rowHeight > 0. && yPos + rowHeight < super.getShape().getHeight()) {
        for (int columnIndex = 0; columnIndex < row.length; ++columnIndex) {
          row[columnIndex].draw(g, (float)xCoordinates[columnIndex], (float)yPos);
        }
      }
    }
								
    // Restores the caller's color, transform and hints.
    g.setColor(oldColor);
    g.setTransform(oldTransform);
    g.setRenderingHints(oldHints);
  }

  /**
   * Draws one rectangle per column between neighboring x boundaries, covering the height of one
   * row.
   */
  public void drawColumnGrid(Graphics2D g, double yPos, double height){
    double[] xCoordinates = getColumnXCoordinates();
    for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); 
         ++columnIndex) {
      Rectangle2D.Double rect = new Rectangle2D.Double(xCoordinates[columnIndex], yPos, 
             xCoordinates[columnIndex + 1] - xCoordinates[columnIndex], height);
      g.draw(rect);   
    }    
  }
    
  private double[] getColumnXCoordinates() {
    // Holds one more boundary than there are columns. The last boundary is pinned to the full
    // width so rounding leaves no gap: width 480 with fractions 0.25 and 0.75 gives [0, 120, 480].
    double[] result = new double[columnModel.getColumnCount() + 1];
    result[0] = 0.;
    for (int i = 1; i < columnModel.getColumnCount(); ++i) {
      double columnWidth = super.getShape().getWidth() * fieldWidths[i - 1];
      result[i] = result[i - 1] + columnWidth;
    }
    result[result.length - 1] = super.getShape().getWidth();
    return result;
  }
  
  /*
   * Creates a tab separated String of the column values.
   *
   * @return String of the column values, tab separated
   */

  public String toString() {
    // The header line uses the view columns' header values, while data rows use the model columns
    // in model order. Newlines inside values become spaces.
    StringBuffer result = new StringBuffer();
    for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); ++columnIndex) {
      result.append(columnModel.getColumn(columnIndex).getHeaderValue().toString().replace("\n", " ") + "\t");
    }
    // Swaps the trailing tab for a blank line after the header; each data row's trailing tab
    // becomes a single newline.
    result.replace(result.length()-1, result.length(), "\n\n");
    for (int rowIndex = 0; rowIndex < tableModel.getRowCount(); ++rowIndex) {
      for (int columnIndex = 0; columnIndex < tableModel.getColumnCount(); ++columnIndex) {
        Object value = tableModel.getValueAt(rowIndex, columnIndex);
        result.append((value == null ? "" : value.toString().replace("\n", " ")) + "\t");
      }
      result.replace(result.length()-1, result.length(), "\n");
    }
    return result.toString();
  }
  
 /************************* Helper methods ************************/
 

  private static PduiRGTableColumn.Alignment getAlignment(TableColumn tableColumn) {
    // Falls back to LEFT for plain TableColumns and for a missing alignment.
    PduiRGTableColumn.Alignment result = null;
    if (tableColumn instanceof PduiRGTableColumn) {
      result = ((PduiRGTableColumn)tableColumn).getAlignment();
    }
    if (result == null) {
      result = PduiRGTableColumn.Alignment.LEFT;
    }
    return result;
  }
  
  private static Color getColor(String text) {
    Matcher m = Pattern.compile("<[cC]>\\S{1,6}</[cC]>").matcher(text);
    Color color = Color.BLACK;
    if (m.find()) {
      String colorText = text.substring(m.start(), m.end()).replaceAll("</{0,1}[cC]>", "");
      color = Color.decode("0x" + colorText);
    }
    return color;
  }
}
