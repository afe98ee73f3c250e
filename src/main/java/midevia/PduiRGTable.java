/*
 * Lays out a report table as four stacked row groups (header, label, data, footer), each a
 * PduiRGTableRow placed by a y offset. The offset is the summed full height of the groups above
 * it. The table does not store data rows itself: setData appends PduiRGTableRowTupels to the
 * document's shared tuple list and keeps only a half-open index range into it. formatData walks
 * that range and fills a cloned data row per tuple. When a row, header or footer does not fit, it
 * asks the top-level parent for a new page and hands the remaining range to the table there. draw
 * later replays the same range. Geometry edits and the property dialogs re-stack the groups after
 * each change, and write and readMyValue persist the groups and options.
 */
package midevia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class PduiRGTable extends PduiRGArea implements Cloneable
{
	private final boolean USE_NEW_METHOD = true;
    private double  myLineWidth;
    private boolean myIsFilled;
    private Color   myLineColor;
    private Color   myFillColor;
    private java.util.ArrayList myPrintRows; // Liste wird im Moment nicht verwendet
    /**
     * Row groups stacked top to bottom as header, label, data, footer; each holds its own cells
     * and a y offset relative to the table.
     */
    private PduiRGTableRow myHeaderColumns;
    private PduiRGTableRow myLabelColumns;
    /**
     * Template for one data row: when printing, formatting or exporting, the code clones it and
     * fills the clone once per tuple instead of writing tuple data into it.
     */
    private PduiRGTableRow myDataColumns;
    private PduiRGTableRow myFooterColumns;
    /**
     * Controls whether the header is formatted and printed; passDataTupels clears it, and
     * formatData sets it again on a new page when the header itself did not fit.
     */
    private boolean        myIsTablesFirstPage;
    /**
     * Controls whether the footer is printed; formatData clears it when data rows continue on a
     * following page or when no footer row fitted.
     */
    private boolean        myIsTablesLastPage;
    private PduiRGTableDefaults myTableDefaults;
    /**
     * When true, draw paints the frame with myFitHeight instead of the designed height and
     * restores the designed height afterwards.
     */
    private boolean             myIsSetHeightToFit;
    /**
     * Height actually used by formatted content, summed by formatData from header, label, data
     * rows and footer.
     */
    private double  myFitHeight;
    /**
     * Rows handed in through passTableRow, each a re-parented clone; used for page numbering and
     * for isPrintNeeded.
     */
    private java.util.ArrayList myPrintData;
    /**
     * Start and end form a half-open range [start, end) into the document's table row tuple list;
     * start equal to end means no data rows. Tables on several pages can point into the same list
     * through passDataTupels and transferTableRowTupels.
     */
    private int        myTupelStartIndex;
    private int        myTupelEndIndex;
    /**
     * When set, the printed footer is shifted down to the bottom of the maximum possible rectangle
     * rather than following the last data row.
     */
    private boolean    myIsDrawFooterBottom;
    /**
     * Persisted as "1" or "0"; when the footer overflows, a true value moves the last data tuple
     * to the next page instead of an empty placeholder tuple.
     */
    private boolean    mySetDataOnLastPage = false;
    private boolean markEmbeddedTable = true;
    
    /**
     * Listener and graphics context kept so the defaults button in defineTableProperties can open
     * the defaults editor with the same Graphics2D.
     */
    private ActionListener _buttonListener;
    private Graphics2D _g2d;
    
    public static final int SPLITLINE_H = 0;
    public static final int SPLITLINE_V = 1;
    
    /**
     * Builds an empty table with thin black lines, no fill and four empty row groups; it starts as
     * both first and last page of its series.
     */
    public PduiRGTable(int ID, double x, double y, PduiRGArea parent)
    {
        super(ID, x, y, parent);

        // The range starts empty at the current end of the document's tuple list, so tuples added
        // later land after every tuple that already exists.
        myTupelStartIndex      = getDocument().getTableRowTupels().size();
        myTupelEndIndex        = myTupelStartIndex;
        myLineWidth            = 0.5;
        myIsFilled             = false;
        myLineColor            = Color.black;
        myFillColor            = Color.white;
        myIsSetHeightToFit     = true;
        // The fit height starts at the designed border height until formatData computes the real
        // one.
        myFitHeight            = super.getBorderRect().getHeight();
        myTableDefaults        = new PduiRGTableDefaults();
    	myPrintRows            = new ArrayList(); // Liste wird im Moment nicht verwendet
    	myLabelColumns         = new PduiRGTableRow(this, "labels");
    	myDataColumns          = new PduiRGTableRow(this, "datafields");
    	myHeaderColumns        = new PduiRGTableRow(this, "header");
    	myFooterColumns        = new PduiRGTableRow(this, "footer");
    	myPrintData            = new ArrayList();
        myIsTablesFirstPage    = true;
        myIsTablesLastPage     = true;
        myIsDrawFooterBottom   = true;
    }
    
    /**
     * The given defaults go to the superclass setter; myTableDefaults keeps the fresh instance
     * created by the delegated constructor.
     */
    public PduiRGTable(int ID, double x, double y, PduiRGArea parent, PduiRGTableDefaults tableDefaults)
    {
        this(ID, x, y, parent);
        super.setTableDefaults(tableDefaults);
    }
    
    /**
     * Deep-copies row groups, defaults and print rows and re-parents each copy to the clone, so
     * edits through the copy do not reach this table's rows. The tuple range is copied as plain
     * indices, so original and clone read the same entries of the document's tuple list. Color
     * objects are shared, which is harmless as java.awt.Color is immutable.
     */
    public Object clone()
    {
        PduiRGTable result;
        
        result = (PduiRGTable)super.clone();
        
        result.myLineWidth      = myLineWidth;
        result.myIsFilled       = myIsFilled;
        result.myLineColor      = myLineColor;
        result.myFillColor      = myFillColor;
        result.myIsSetHeightToFit = myIsSetHeightToFit;
        result.myFitHeight      = myFitHeight;
        result.myPrintRows            = new java.util.ArrayList(); // Liste wird im Moment nicht verwendet
        result.myLabelColumns   = (PduiRGTableRow)myLabelColumns.clone();
        result.myLabelColumns.setParent(result);
        result.myDataColumns    = (PduiRGTableRow)myDataColumns.clone();
        result.myDataColumns.setParent(result);
        result.myHeaderColumns  = (PduiRGTableRow)myHeaderColumns.clone();
        result.myHeaderColumns.setParent(result);
        result.myFooterColumns  = (PduiRGTableRow)myFooterColumns.clone();
        result.myFooterColumns.setParent(result);
        result.myTableDefaults  = (PduiRGTableDefaults)myTableDefaults.clone();
        result.myPrintData = new ArrayList(myPrintData.size());
        for(int i = 0; i < myPrintData.size(); i++)
        {
            PduiRGTableRow tr = (PduiRGTableRow)((PduiRGTableRow)myPrintData.get(i)).clone();
            tr.setParent(result);
            result.myPrintData.add(tr);
        }
        result.myTupelStartIndex            = myTupelStartIndex;
        result.myTupelEndIndex              = myTupelEndIndex;
        result.myIsTablesFirstPage          = myIsTablesFirstPage;
        result.myIsTablesLastPage           = myIsTablesLastPage;
        result.myIsDrawFooterBottom         = myIsDrawFooterBottom;
        return result;
    }
    
    /**
     * Writes an "areatable" record, the base area data, the defaults and the groups in label,
     * data, header, footer order, then "rowend", the option flag and "end". readMyValue maps child
     * IDs 0 to 3 to label, data, header and footer, the same order written here. Any exception is
     * printed and swallowed, so the writer can be left with partial output.
     */
    public void write(PrintWriter writer)
    {
    	try
    	{
		    writeValue(writer,"areatable", null);
    		
            super.writeData(writer);

            myTableDefaults.write(writer);
            myLabelColumns.write(writer);
            myDataColumns.write(writer);
            myHeaderColumns.write(writer);
            myFooterColumns.write(writer);
            
            writeValue(writer, "rowend", "");
            writeValue(writer, "setDataOnLastPage", mySetDataOnLastPage ? "1" : "0");

		    writeValue(writer, "end", null);
    	}
    	catch(Exception e)
    	{
            e.printStackTrace();
    	}
    }
    
    /**
     * A null reader makes this a no-op; otherwise the base class reads the records and hands each
     * one back through readMyValue.
     */
    public void read(BufferedReader reader)
    {
        if(reader != null)
            super.read(reader);
    }
    
    /**
     * Prints the base strings, then each row group in header, label, data, footer order.
     */
    public void printStrings()
    {
        super.printStrings();
        myHeaderColumns.printStrings();
        myLabelColumns.printStrings();
        myDataColumns.printStrings();
        myFooterColumns.printStrings();
    }
    
    /**
     * Handles the table's own records during reading: at "<rowend>" the groups already read as
     * generic children are moved into the four group fields, and "<setDataOnLastPage>" sets the
     * option from "1".
     */
    public void readMyValue(String address, String value)
    {
        PduiRGArea area;
        // Children 0 to 3 are cloned into label, data, header and footer and re-parented to this
        // table; a missing ID keeps the existing group. All children are then removed so the rows
        // are not held twice, once as children and once as groups.
        if(address.equals("<rowend>"))
        {
            area = super.getChildByID(0);
            if(area != null)
            {
                myLabelColumns = (PduiRGTableRow)area.clone();
                myLabelColumns.setParent(this);
            }
            
            area = super.getChildByID(1);
            if(area != null)
            {
                myDataColumns = (PduiRGTableRow)area.clone();
                myDataColumns.setParent(this);
            }
            
            area = super.getChildByID(2);
            if(area != null)
            {
                myHeaderColumns = (PduiRGTableRow)area.clone();
                myHeaderColumns.setParent(this);
            }
            
            area = super.getChildByID(3);
            if(area != null)
            {
                myFooterColumns = (PduiRGTableRow)area.clone();
                myFooterColumns.setParent(this);
            }
            
            super.removeAllChildren();
        }
        else if(address.equals("<setDataOnLastPage>"))
        {
        		mySetDataOnLastPage = "1".equals(value);
        }
        
        // Every record, including the two above, is also offered to the defaults so they can pick
        // up their own keys.
        myTableDefaults.readMyValue(address, value);
    }
    
    /**
     * Splits the address at its first dot, so "T.Row" gives "T" and "Row" and an address with no
     * dot gives itself and an empty second part. Only addresses whose first part equals this
     * table's address are handled. "Row" appends an empty tuple to the document list and extends
     * the range end by one without moving the start. A label cell address returns a new result
     * holding the second part and the content. Any other case returns the given prepareResult
     * unchanged.
     */
    public PduiRGPrepareResult prepareData(String address, String content, PduiRGPrepareResult prepareResult)
    {
        String addressPart1 = new String(address);
        String addressPart2 = new String("");
        for(int i = 0; i < address.length(); i++)
        {
            if(address.charAt(i) == '.')
            {
                addressPart1 = new String(address.substring(0, i));
                addressPart2 = new String(address.substring(i+1));
                break;
            }
        }
        
        if(super.getAddress().equals(addressPart1))
        {
            if(addressPart2.equals("Row"))
            {
                getDocument().getTableRowTupels().add(new PduiRGTableRowTupels());
                myTupelEndIndex++;
            }
            else if(addressPart2.equals(""))
            {
            }
            else // addressPart2 is not an empty String
            {
                if(myLabelColumns.isMyAddress(addressPart2))
                {
                    prepareResult = new PduiRGPrepareResult(addressPart2, content);
                }
                else if(myDataColumns.isMyAddress(addressPart2))
                {
                }
            }
        }
        
        return prepareResult;
    }
    
    /**
     * Acts only when the part before the first dot matches this table; the full address, not just
     * its second part, goes to setData, which splits it again.
     */
    public void setTableData(String address, String content)
    {
        String addressPart1 = new String(address);
        String addressPart2 = new String("");
        for(int i = 0; i < address.length(); i++)
        {
            if(address.charAt(i) == '.')
            {
                addressPart1 = new String(address.substring(0, i));
                addressPart2 = new String(address.substring(i+1));
                break;
            }
        }
        
        if(super.getAddress().equals(addressPart1))
        {
            setData(address, content);
        }
    }

    /**
     * Clears the data held in every row group and releases this table's tuples. Each entry in the
     * range is replaced by null rather than removed, so indices held by other tables keep pointing
     * at the same positions. Example: list size 8 and range [3, 6) leave entries 3, 4 and 5 null,
     * and the range becomes [8, 8).
     */
    public void clearData()
    {
        myLabelColumns.clearData();
        myDataColumns.clearData();
        myHeaderColumns.clearData();
        myFooterColumns.clearData();
        ArrayList tableRowTupels = getDocument().getTableRowTupels();
        for (int i = myTupelStartIndex; i < myTupelEndIndex; ++i)
        {
            tableRowTupels.remove(i);
            tableRowTupels.add(i, null);
        }
        myTupelStartIndex = tableRowTupels.size();
        myTupelEndIndex = myTupelStartIndex;
    }

    /**
     * Routes one data value into the table. "Row" opens new tuples, an address with nothing after
     * the dot is ignored, and any other second part is stored in the current tuple and also
     * offered to the label, header and footer groups.
     */
    public void setData(String address, String content)
    {
        String addressPart1;
        String addressPart2;
        int    firstPoint;
        
        // address in zwei Teile splitten
        firstPoint = address.indexOf(".");
        if (firstPoint != -1)
        {
            addressPart1 = address.substring(0, firstPoint);
            addressPart2 = address.substring(firstPoint + 1);
        }
        else
        {
            addressPart1 = address;
            addressPart2 = "";
        }
        
        if(super.getAddress().equals(addressPart1))
        {
            // A "Row" address may open one tuple for each data page that holds this table, so each
            // report copy gets its own row.
            if(addressPart2.equals("Row"))
            {
                int lastReportID = -1;
                Vector dataPages = getDocument().getDataPages();
                PduiRGPage page;
                PduiRGArea area;
                int pageChildrenCount;
                int pageActiveLabelID;
                for(int i = 0; i < dataPages.size(); i++)
                {
                    page = (PduiRGPage)dataPages.get(i);
                    pageChildrenCount = page.getNumberOfChildren();
                    pageActiveLabelID = page.getActiveLabelID();
                    // The search start index is pageChildrenCount*(activeLabelID-1)/activeLabelID
                    // in integer arithmetic; for example 12 children and label ID 3 start at
                    // 12*2/3 = 8.
                    area = page.getChildAreaByAddress(getAddress(), 
                                                      pageChildrenCount*(pageActiveLabelID-1)/pageActiveLabelID);
                    // A nested table, whose address differs from the top-level table address,
                    // creates a tuple for every data page. The top-level table creates one only on
                    // the first page whose report ID exceeds the last one seen, and only when the
                    // area found there is this instance. lastReportID advances on such a page even
                    // when the found area is another table.
                    boolean createDataTupels = !getAddress().equals(getToplevelTableAddress()) ? true : false;
                    if(!createDataTupels)
                    {
                        if(area != null) // toplevel table
                        {
                            if(lastReportID < page.getReportID()) // first table on first page of last report
                            {
                                lastReportID = page.getReportID();
                                createDataTupels = area == this ? true : false;
                            }
                        }
                    }
                    
                    if(createDataTupels)
                    {
                        PduiRGTableRowTupels trt = new PduiRGTableRowTupels();
			            if(myTupelEndIndex == myTupelStartIndex) // no tupels yet: start this table's range at the end of the document's list
			            {
			                // With an empty range, the start moves to the current list end so the
			                // new tuple becomes the first entry of this table's range instead of
			                // leaving earlier entries inside it.
			                myTupelStartIndex = ((PduiRGDocument)getToplevelParent()).getTableRowTupels().size();
			                myTupelEndIndex   = myTupelStartIndex;
			            }
			            ((PduiRGDocument)getToplevelParent()).getTableRowTupels().add(trt);
                        myTupelEndIndex++;
                    }
                }
            }
            else if(addressPart2.equals(""))
            {
            }
            else
            {
                // A data cell address or attribute is stored in the tuple at end-1, the row most
                // recently opened by a "Row" address; with an empty range there is no open tuple
                // and the value is not stored in a tuple.
                if(myDataColumns.isMyAddress(addressPart2) ||
                   myDataColumns.isMyAttribute(addressPart2))
                {
                    if(myTupelEndIndex - myTupelStartIndex > 0)
                    {
                        ArrayList rowTupels = getDocument().getTableRowTupels();
                        ((PduiRGTableRowTupels)rowTupels.get(myTupelEndIndex-1)).addTupel(addressPart2, content);
                    }
                }
                
                // auch LabelColumns und HeaderColumns brauchen Setzen von Data.
                myLabelColumns.setData(addressPart2, content);
    			myHeaderColumns.setData(addressPart2, content);
    			myFooterColumns.setData(addressPart2, content);
            }
        }
    }

    /**
     * Gives the table with the same address on the given page this table's tuple range and
     * first-page flag, so it prints the same rows; the last-page flag is not copied. The base
     * class continues the transfer afterwards.
     */
    public void transferTableRowTupels(PduiRGPage page)
    {
        PduiRGTable otherTable;
        otherTable = (PduiRGTable)(page.getChildAreaByAddress(getAddress()));
        if(otherTable != null)
        {
            otherTable.myTupelStartIndex   = myTupelStartIndex;
            otherTable.myTupelEndIndex     = myTupelEndIndex;
            otherTable.myIsTablesFirstPage = myIsTablesFirstPage;
        }
        
        super.transferTableRowTupels(page);
    }

    /**
     * Hit test for selection that treats the call as the first in a selection.
     */
    public PduiRGArea markCell(double x, double y, Graphics2D g2d)
    {
        return markCell(x, y, g2d, true);
    }
    
    /**
     * Inside the border rectangle, edges included, returns the first cell found in label, data,
     * header, then footer order; outside it, or when no group reports a cell, returns null.
     */
    public PduiRGArea markCell(double x, double y, Graphics2D g2d, boolean isFirst)
    {
        Rectangle2D.Double rect = getBorderRect();
        if(rect.x <= x && rect.x+rect.width >= x &&
           rect.y <= y && rect.y+rect.height >= y)
        {
            PduiRGArea area;
            
            area = myLabelColumns.markCell(x, y, g2d, isFirst);
            if(area != null)
                return area;
            area = myDataColumns.markCell(x, y, g2d, isFirst);
            if(area != null)
                return area;
            area = myHeaderColumns.markCell(x, y, g2d, isFirst);
            if(area != null)
                return area;
            area = myFooterColumns.markCell(x, y, g2d, isFirst);
            if(area != null)
                return area;
        }
        
        return null;
    }
    
    /**
     * Stores a clone re-parented to this table, so later changes to the passed row do not affect
     * the stored copy.
     */
    public void passTableRow(PduiRGTableRow tableRow)
    {
        PduiRGTableRow tr = (PduiRGTableRow)tableRow.clone();
        
        tr.setParent(this);
        myPrintData.add(tr);
    }

    /**
     * Points this table at [startIndex, endIndex) of the shared tuple list; used for continuation
     * pages, which must not repeat the header.
     */
    public void passDataTupels(int startIndex, int endIndex)
    {
        myTupelStartIndex   = startIndex;
        myTupelEndIndex     = endIndex;
        myIsTablesFirstPage = false; // avoids printing the header on the next page
    }
    
    /**
     * Empties only the handed-in print rows; the tuple range and the document's tuple list stay as
     * they are.
     */
    public void deleteAllRows()
    {
        myPrintData   = new ArrayList();
    }

    /**
     * After the base cleanup, resets the range to empty at the current list end; entries already
     * in the list stay there.
     */
    public void deleteAllDataTupels()
    {
        super.deleteAllDataTupels();
        
        ArrayList tableRowTupels = getDocument().getTableRowTupels();
        myTupelStartIndex = tableRowTupels.size();
        myTupelEndIndex = myTupelStartIndex;
    }
    
    /**
     * Only the part before the first dot is compared, so "T.Row" and "T.Price" both match a table
     * addressed "T".
     */
    public boolean isMyAddress(String address)
    {
        String addressPart1 = new String(address);
        String addressPart2 = new String("");
        for(int i = 0; i < address.length(); i++)
        {
            if(address.charAt(i) == '.')
            {
                addressPart1 = new String(address.substring(0, i));
                addressPart2 = new String(address.substring(i+1));
                break;
            }
        }
        return super.isMyAddress(addressPart1);
    }

    /**
     * Width change that also rescales the row groups.
     */
    public void setWidth(double w)
    {
        setWidth(w, true);
    }
    
    /**
     * Reads the border rectangle before and after the base resize and rescales each group from the
     * old width and half height to the new ones. Each group's offset is set to the summed full
     * heights of the groups above it before that group is resized, because a resize can change
     * heights that the next offset depends on. Without a graphics context, or with resizeRows
     * false, only the table's own rectangle changes.
     */
    public void setWidth(double w, boolean resizeRows)
    {
        Rectangle2D.Double rBefore;
        Rectangle2D.Double r;
        
        rBefore = super.getBorderRect();
        
        super.setWidth(w, resizeRows);

        r = super.getBorderRect();
        Graphics2D g = super.getGraphics();
        if(g != null && resizeRows)
        {
   			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
        }
    }
    
    /**
     * Moves the table, then runs the same re-stacking and resizing sequence as setWidth when a
     * graphics context exists.
     */
    public void setX(double x)
    {
        Rectangle2D.Double rBefore;
        Rectangle2D.Double r;
        
        rBefore = super.getBorderRect();
        
        super.setX(x);
        
        r = super.getBorderRect();
        Graphics2D g = super.getGraphics();
        if(g != null)
        {
   			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
        }
    }
    
    /**
     * Vertical move; same re-stacking sequence as setX.
     */
    public void setY(double y)
    {
        Rectangle2D.Double rBefore;
        Rectangle2D.Double r;
        
        rBefore = super.getBorderRect();
        
        super.setY(y);
        
        r =super.getBorderRect();
        Graphics2D g = super.getGraphics();
        if(g != null)
        {
   			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
        }
    }
    
    /**
     * Changes only the table's height; unlike setHeight, row group offsets and sizes are left as
     * they are.
     */
    public void setHeightNonResizing(double h)
    {
        Rectangle2D.Double rBefore;
        Rectangle2D.Double r;
        
        rBefore = super.getBorderRect();
        
        super.setHeight(h);
        
        r = super.getBorderRect();
        Graphics2D g = super.getGraphics();
    }
    
    /**
     * Like setWidth, except that the header group is not resized; its current full height still
     * sets the offsets of the groups below.
     */
    public void setHeight(double h)
    {
        Rectangle2D.Double rBefore;
        Rectangle2D.Double r;
        
        rBefore = super.getBorderRect();
        
        super.setHeight(h);
        
        r = super.getBorderRect();
        Graphics2D g = super.getGraphics();
        if(g != null)
        {
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
        }
    }
  
    /**
     * Uses the passed graphics context, so the groups are re-stacked and resized on every call,
     * not only when the area has its own context.
     */
    public void setSize(Graphics2D g, double width, double height)
    {
        Rectangle2D.Double rBefore;
        Rectangle2D.Double r;
        
        rBefore = super.getBorderRect();
        
        super.setSize(width, height);
        
        r = super.getBorderRect();
		myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
		myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
		myLabelColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
		myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
		myDataColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
		myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
		myFooterColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
    }
    
    /**
     * Lets the base class move or size the table, then updates the groups for the handle that was
     * dragged.
     */
    public void moveSize(Graphics2D g, double x, double y, int part)
    {
        Rectangle2D.Double rBefore;
        Rectangle2D.Double r;
        
        rBefore = super.getBorderRect();

        super.moveSize(g, x, y, part);

        switch(part)
        {
            // Part 10 drags a vertical line inside the groups: each group moves its own vertical
            // line and the offsets below are refreshed between the calls.
            case 10:
		        myHeaderColumns.moveVerticalLine(g, x, y, part);
			    myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
        		myLabelColumns.moveVerticalLine(g, x, y, part);
        		myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
        		myDataColumns.moveVerticalLine(g, x, y, part);
				myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
				myFooterColumns.moveVerticalLine(g, x, y, part);
																							          		
        		break;
        		
            // Part 11 drags a horizontal line; header and label get the shape height minus the
            // data group's full height as their extra argument, data and footer get it minus the
            // label group's full height.
            case 11:
       			myHeaderColumns.moveHorizontalLine(g, x, y, part, super.getShape().getHeight()-myDataColumns.getFullHeight());
       			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
       			myLabelColumns.moveHorizontalLine(g, x, y, part, super.getShape().getHeight()-myDataColumns.getFullHeight());
       			myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
       			myDataColumns.moveHorizontalLine(g, x, y, part, super.getShape().getHeight()-myLabelColumns.getFullHeight());
       			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
       			myFooterColumns.moveHorizontalLine(g, x, y, part, super.getShape().getHeight()- myLabelColumns.getFullHeight());
    		
    		    break;
    		    
            // Any other part is a plain resize, handled like setSize with the rectangle read
            // before and after the base call.
            default:
                r = super.getBorderRect();
       			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
       			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
       			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
       			myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
       			myDataColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
       			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
       			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
                break;
        }
    }

    /**
     * Passes page number and total to the base area and to every handed-in print row so their page
     * fields match.
     */
    public void setPageNumber(int page, int total)
    {
        super.setPageNumber(page, total);
        
        for(int i = 0; i < myPrintData.size(); i++)
            ((PduiRGTableRow)myPrintData.get(i)).setPageNumber(page, total);
    }
    
    /**
     * Snap without the control key held.
     */
    public Point2D.Double sizeToSnap(Graphics2D g,
                               double x, 
                               double y,
                               double snapX,
                               double snapY,
                               int part)
    {
    	return sizeToSnap(g, x, y, snapX, snapY, part, false);
    }

    /**
     * Runs the base snap first. For parts 10 and 11 it asks the header, label, data and footer
     * groups in turn, and the first group returning a point decides the result. Only the groups
     * below that one get new offsets, since groups above are not moved. If no group returns a
     * point, the footer's null is returned. Other parts rescale all groups and return the base
     * result.
     */
    public Point2D.Double sizeToSnap(Graphics2D g,
    								 double x, 
			                         double y,
					                 double snapX,
					                 double snapY,
					                 int part,
					                 boolean isCtrlDown)
	{
		Rectangle2D.Double rBefore;
		Rectangle2D.Double r;
		Point2D.Double p;
		
		rBefore = super.getBorderRect();
		
		p = super.sizeToSnap(g, x, y, snapX, snapY, part, isCtrlDown);
		
		switch(part)
		{
		    case 10:
		        p = myHeaderColumns.snapVerticalLine(g, x, y, snapX, snapY, part, isCtrlDown);
		        if(p != null)
		        {
		            myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
		            myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
		            myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
		            return p;
		        }
		        
		        p = myLabelColumns.snapVerticalLine(g, x, y, snapX, snapY, part, isCtrlDown);
		        if(p != null)
		        {
		            myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
		            myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
		            return p;
		        }
		        
		        p = myDataColumns.snapVerticalLine(g, x, y, snapX, snapY, part, isCtrlDown);
		        if(p != null)
		        {
		            myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
		            return p;
		        }
		        
		        p = myFooterColumns.snapVerticalLine(g, x, y, snapX, snapY, part, isCtrlDown);
		        return p;
		        
		    case 11:
		        p = myHeaderColumns.snapHorizontalLine(g, x, y, snapX, snapY, part, super.getShape().getHeight()-myDataColumns.getFullHeight(), isCtrlDown);
		        if(p != null)
		        {
		            myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
		            myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
		            myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
		            return p;
		        }
		        
		        p = myLabelColumns.snapHorizontalLine(g, x, y, snapX, snapY, part, super.getShape().getHeight()-myDataColumns.getFullHeight(), isCtrlDown);
		        if(p != null)
		        {
		            myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
		            myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
		            return p;
		        }
		        
		        p = myDataColumns.snapHorizontalLine(g, x, y, snapX, snapY, part, super.getShape().getHeight()-myLabelColumns.getFullHeight(), isCtrlDown);
		        if(p != null)
		        {
		            myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
		            return p;
		        }
		        
		        p = myFooterColumns.snapHorizontalLine(g, x, y, snapX, snapY, part, super.getShape().getHeight()-myLabelColumns.getFullHeight(), isCtrlDown);
		        return p;
		        
		    default:    
		    	r = super.getBorderRect();
                myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
				myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
				myLabelColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
				myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
				myDataColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
				myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
				myFooterColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			    break;
		}
		return p;
	}
	

    /**
     * Only the strict interior of the border rectangle is tested. A vertical line in any group
     * wins over a horizontal line, which wins over a cell centre. Points outside the table, or on
     * no line or centre, fall back to the base cursor.
     */
    public Cursor cursorForPoint(double x, double y)
    {
    	Rectangle2D.Double r;
    	
    	r = getBorderRect();
        if(x > r.x && x < r.x + r.width && y > r.y && y < r.y + r.height)
        {
        	if(myLabelColumns.isHitVerticalLines(x, y) || myDataColumns.isHitVerticalLines(x, y) || myHeaderColumns.isHitVerticalLines(x, y) || myFooterColumns.isHitVerticalLines(x, y))
        		return PduiRGConstants.splithCursor();
        	else if(myLabelColumns.isHitHorizontalLines(x, y) || myDataColumns.isHitHorizontalLines(x, y) || myHeaderColumns.isHitHorizontalLines(x, y) || myFooterColumns.isHitHorizontalLines(x, y))
        		return PduiRGConstants.splitvCursor();
            else if(myLabelColumns.isHitCellCenter(x, y) || myDataColumns.isHitCellCenter(x, y) || myHeaderColumns.isHitCellCenter(x, y) || myFooterColumns.isHitCellCenter(x, y))
            	return PduiRGConstants.cellmovCursor();
        }
        return super.cursorForPoint(x,y);
    }
    
    /**
     * Only the label and data groups are checked here; header and footer lines are not included.
     */
    public boolean isHitHorizontalLines(double x, double y)
    {
    	return (myLabelColumns.isHitHorizontalLines(x, y) || myDataColumns.isHitHorizontalLines(x, y)) ? true : false;
    }

    public boolean isHitVerticalLines(double x, double y)
    {
    	return (myLabelColumns.isHitVerticalLines(x, y) || myDataColumns.isHitVerticalLines(x, y)) ? true : false;
    }

    /**
     * Draws split guides in all four groups across the whole top-level page: direction 10 passes
     * the page's x and height, 11 passes its y and width, and any other value draws nothing.
     */
    public void startSplitLine(Graphics2D g, int direction)
    {
        Rectangle2D.Double r;
        
        r = super.getToplevelPage().getShape();

        switch(direction)
        {
            case 10:
	            myLabelColumns.drawSplitline(g, r.x, r.height, direction);
	            myDataColumns.drawSplitline(g, r.x, r.height, direction);
	            myHeaderColumns.drawSplitline(g, r.x, r.height, direction);
	            myFooterColumns.drawSplitline(g, r.x, r.height, direction);
                break;
                
            case 11:
	            myLabelColumns.drawSplitline(g, r.y, r.width, direction);
	            myDataColumns.drawSplitline(g, r.y, r.width, direction);
	            myHeaderColumns.drawSplitline(g, r.y, r.width, direction);
	            myFooterColumns.drawSplitline(g, r.y, r.width, direction);
                break;
        }
    }
    
    /**
     * Sums the label group's full height and the height of every data row in the range, each
     * formatted below the rows before it. Header and footer are not counted. Example: label 20 and
     * three rows of 15 each give 65. A null tuple still counts as a row with cleared data.
     */
    public double neededHeight(Graphics2D g)
    {
    	double neededHeight;
        PduiRGTableRowTupels previousRow = null;
        PduiRGTableRowTupels nextRow     = null;
    	
    	neededHeight = myLabelColumns.getFullHeight();
        ArrayList rowTupels = getDocument().getTableRowTupels();
        PduiRGTableRow dataColumns = (PduiRGTableRow)myDataColumns.clone();
    	for(int i = myTupelStartIndex; i < myTupelEndIndex; i++)
    	{
        	dataColumns.clearColumnsData();
        	
        	PduiRGTableRowTupels t = (PduiRGTableRowTupels)rowTupels.get(i);
        	if(t != null)
        	{
        		for(int j = 0; j < t.size(); j++)
        		{
        			PduiRGDataTupel dt = t.getTupelAt(j);
					if(dt != null)
	        		    dataColumns.setData(dt.getAddress(), dt.getContent());
        		}
        	}
            // The neighbouring tuples are passed along because formatting and height of a row can
            // depend on the row above and below it; the last row has no next row.
            if (i < myTupelEndIndex-1)
                nextRow = (PduiRGTableRowTupels)rowTupels.get(i+1);
            else
                nextRow = null;
        	dataColumns.setFormatted(g, neededHeight, getMaxPossibleRect(), null, previousRow, nextRow);
        	neededHeight += dataColumns.getFullHeight(null, previousRow, nextRow);
            previousRow = t;
    	}
    	return neededHeight;
    }
    
    private double getRowHeight(Graphics2D g, int row)
    {
    	double rowHeight = 0;
    	int    i;
    	int    j;
    	int    k;
    	
    	if(row >= 0)
    	{
	    	int offset = myLabelColumns.numAllColumns()*row;
	    	for(i = 0; i < myLabelColumns.numAllColumns(); i++)
	    	{
	    		PduiRGArea area = (PduiRGArea)myPrintRows.get(offset+i);
	    		double thisAreasHeight = 0;
	    		Vector overlapping = new Vector();
	    		overlapping.addElement(area);
	    		for(j = 0; j < myLabelColumns.numAllColumns(); j++)
	    		{
	    			PduiRGArea other = (PduiRGArea)myPrintRows.get(offset+j);
	    			if(other != area)
	    			{
	    				if(other.isXOverlap(area) == true)
	    				{
	    					overlapping.addElement(other);
	    				}
	    			}
	    		}
	    		for(j = 0; j < overlapping.size(); j++)
	    		{
	    			PduiRGArea other = (PduiRGArea)overlapping.elementAt(j);
	    			double contributionToHeight = other.neededHeight(g);
	    			for(k = 0; k < overlapping.size(); k++)
	    			{
	    				PduiRGArea candidate = (PduiRGArea)overlapping.elementAt(k);
	    				if(candidate != other)
	    				{
	    					if(candidate.isYOverlap(other) == true)
	    					{
	    						if(candidate.neededHeight(g) >= contributionToHeight)
	    						{
	    							contributionToHeight = 0;
	    							overlapping.removeElementAt(j);
	    							break;
	    						}
	    					}
	    				}
	    			}
	    			thisAreasHeight += contributionToHeight;
	    		}
	    		rowHeight = Math.max(rowHeight, thisAreasHeight);
	    	}
    	}
		return rowHeight;
    }
    
    /**
     * True when the table is to be printed and no page in compareTree contains its address, or
     * when any handed-in print row reports that it needs printing; otherwise false.
     */
    public boolean isPrintNeeded(Vector compareTree)
    {
        int i;
        
        if(isToBePrinted())
        {
            boolean notFound = true;
            for(i = 0; i < compareTree.size(); i++)
            {
                PduiRGArea page = (PduiRGArea)compareTree.elementAt(i);
                if(page.isAddressInTree(super.getAddress()))
                {
                    notFound = false;
                    break;
                }
            }
            
            if(notFound == true)
                return true;
        }
        
        for(i = 0; i < myPrintData.size(); i++)
        {
            PduiRGTableRow tr = (PduiRGTableRow)myPrintData.get(i);
            if(tr.isPrintNeeded(compareTree))
                return true;
        }
        
        return false;
    }

    /**
     * True only for the outermost table, whose address equals the top-level table address found
     * through the parents.
     */
    public boolean isToplevelTable()
    {
        return super.getAddress().equals(getToplevelTableAddress());
    }
    
    /**
     * Lays out header, labels, data rows and footer from the top of the table and decides what
     * spills to a following page. Every path returns null. A page break is made by asking the
     * top-level parent for a new page, which yields the matching table there, and handing it the
     * rest of the work.
     */
    public PduiRGArea formatData(Graphics2D g)
    {
        super.formatData(g);

        // The fit height restarts at zero and grows with each formatted part; draw later uses it
        // as the frame height.
        myFitHeight = 0;
        
        PduiRGArea toplevelParent = super.getToplevelParent();
    	if(myHeaderColumns.isNoRow() == false && isTablesFirstPage())
    	{
    		// format reports how many header rows fit. If fewer than all fit, the new page's table
    		// continues the header from that row and receives this table's whole tuple range. This
    		// table's own range is left as it is, and nothing more is formatted here.
    		int formattedRows = myHeaderColumns.format(g, myFitHeight, getMaxPossibleRect(), null, null, null, true);
    		if(formattedRows != myHeaderColumns.numRows())
    		{
                PduiRGTable nextTable = (PduiRGTable)(toplevelParent.createNewPage(super.getToplevelPageReportID(), getToplevelTableAddress(), super.getToplevelPage()));
                nextTable.myHeaderColumns.setRowStartIndex(formattedRows);
                nextTable.passDataTupels(myTupelStartIndex, myTupelEndIndex);
                nextTable.myIsTablesFirstPage = true; // Die neue Tabelle wird als erste einer neuen Serie von
                                                      // Tabellen gekennzeichnet, so dass wieder der Tabellenkopf gedruckt wird
                return null;
    		}
    		myFitHeight = myHeaderColumns.getFullHeight();
    		myLabelColumns.setYOffset(myFitHeight);
    	}
    	
        // Labels are always formatted, right after the header or at the top when the header is
        // absent or skipped.
        myLabelColumns.formatColumns(g);
        myFitHeight += myLabelColumns.getFullHeight();
        PduiRGTableRowTupels previousRow = null;
        PduiRGTableRowTupels nextRow     = null;
        int lineno = 1;
        PduiRGTableRow dataColumns;
        
        dataColumns = (PduiRGTableRow)myDataColumns.clone();
        // Rows are laid out in range order on one reusable clone of the data template, which is
        // cleared before each tuple is copied in.
        for(int i = myTupelStartIndex; i < myTupelEndIndex; i++)
        {
            dataColumns.clearData();

            if(i < myTupelEndIndex-1)
                nextRow = getDocument().getTableRowTupels().get(i+1);
            else
                nextRow = null;
                
        	PduiRGTableRowTupels t = getDocument().getTableRowTupels().get(i);
        	if(t != null)
        	{
	        	for(int j = 0; j < t.size(); j++)
	        	{
	        		PduiRGDataTupel dt = t.getTupelAt(j);
					if(dt != null)
	        		    dataColumns.setData(dt.getAddress(), dt.getContent());
	        	}
	        }

    		// A row that fits adds its height, raises the count of placed rows and becomes the
    		// previous row for the next one.
    		if(dataColumns.setFormatted(g, myFitHeight, getMaxPossibleRect(), null, previousRow, nextRow))
    		{
    			myFitHeight += dataColumns.getFullHeight(null, previousRow, nextRow);
    			lineno++;
    			previousRow = t;
    			continue;
    		}

			// Row i did not fit, so page sums are written for the rows before it.
			sumTupelsUntilRow(i);
            // A nested table stops here with its range unchanged and leaves page breaking to the
            // top-level table; the footer step below still runs.
            if(!isToplevelTable())
                break;

            // Only the top-level table creates a continuation page.
            PduiRGTable nextTable = (PduiRGTable)(toplevelParent.createNewPage(super.getToplevelPageReportID(), getToplevelTableAddress(), super.getToplevelPage()));

            // If some rows were already placed, or the first row can be split onto the next table,
            // this table's range ends after row i and the next table takes [i, end). Example:
            // range [5, 12) with row 8 not fitting gives [5, 9) here and [8, 12) on the next
            // table. The footer is then suppressed on this page.
            if(lineno != 1 || dataColumns.breakColumns(nextTable, g, myFitHeight, getMaxPossibleRect(), null, previousRow, nextRow))
            {
                // The next table's range is reset first so that passDataTupels replaces it rather
                // than building on a leftover range.
                nextTable.deleteAllDataTupels();
                myIsTablesLastPage = false;
                nextTable.passDataTupels(i, myTupelEndIndex);
                myTupelEndIndex = i+1;
                return null;
            }
            // The first row neither fitted nor could be broken, so the range ends before i.
            // Example: start 5 and i 5 give end 5. That range is empty, so the row loops in draw
            // and neededHeight do not run.
            myTupelEndIndex = i;
            break;
		}
		    
        // The footer is formatted after the last placed row; format reports how many of its rows
        // fit.
        if(myFooterColumns.isNoRow() == false)
        {
        	int formattedRows = myFooterColumns.format(g, myFitHeight, getMaxPossibleRect(), null, null, null);
        	if(formattedRows != myFooterColumns.numRows())
        	{
                PduiRGTable nextTable = (PduiRGTable)(toplevelParent.createNewPage(super.getToplevelPageReportID(), getToplevelTableAddress(), super.getToplevelPage()));
                // Partial footer rows are kept only when this page holds exactly one tuple;
                // otherwise the whole footer moves. Example: range [5, 6) with 2 of 3 footer rows
                // fitting keeps the last-page flag and the next footer starts at row 2. Range [5,
                // 9) gives 0, a cleared flag and a full footer on the next page.
                if(myTupelEndIndex - myTupelStartIndex != 1)
                    formattedRows = 0;
                myIsTablesLastPage = formattedRows != 0;
                nextTable.myFooterColumns.setRowStartIndex(formattedRows);
                // With the option on, a range that is not empty and a footer that moved entirely,
                // the last tuple moves to the next page. Example: [5, 9) becomes [5, 8) here and
                // [8, 9) there.
                if(mySetDataOnLastPage && !myIsTablesLastPage && myTupelEndIndex > myTupelStartIndex)
                {
	                nextTable.passDataTupels(myTupelEndIndex-1, myTupelEndIndex);
    	            myTupelEndIndex--; // move last data tuple to the next page
                }
                else
                {
	                // Otherwise a null placeholder is appended to the shared list and the next
	                // table gets the one-entry range over it; the row loops treat a null tuple as
	                // a row with cleared data.
	                int last = ((PduiRGDocument)getToplevelParent()).getTableRowTupels().size(); // append empty data tuple
	                ((PduiRGDocument)getToplevelParent()).getTableRowTupels().add(null);
	                nextTable.passDataTupels(last, last+1);
                }
        	}
        	// The footer height is added even when only part of it fitted.
        	myFitHeight += myFooterColumns.getFullHeight();
        }
        // Final page sums cover every tuple left in this table's range.
        sumTupelsUntilRow(myTupelEndIndex);

        return null;
    }
    
    /**
     * Copy of the border rectangle made taller by the extra height the parent reports for the
     * rectangle's bottom edge; because it is a copy, the stored border is not changed.
     */
    public Rectangle2D.Double getMaxPossibleRect()
    {
        Rectangle2D.Double r;
        
        r = (Rectangle2D.Double)getBorderRect().clone();
        r.height += super.getParent().getSurroundingTablesAdditionalHeight(r.y+r.height);
        
        return r;
    }

    /**
     * The parent's answer wins when it is non-null, so a nested table reports the outermost
     * table's address; a table whose parent returns null reports its own.
     */
    public String getToplevelTableAddress()
    {
		String address = getParent().getToplevelTableAddress();
		if(address == null)
		    return super.getAddress();
        else
            return address; 
	}
	
	/**
	 * For each data cell that names a page sum area, adds up that cell's content over tuples
	 * [start, row), skipping null tuples. The helpers convertColonToPoint and convertPointToColon
	 * are applied before parsing and after formatting. The total is formatted with the cell's
	 * decimal precision and written to the page-sum address on the top-level page. Example: start
	 * 5 and row 8 sum tuples 5, 6 and 7.
	 */
	private void sumTupelsUntilRow(int row)
	{
		PduiRGTableRowTupels trt;
		
		// Row and column numbers of the data group are 1-based, hence i+1 and j+1.
		for(int i = 0; i < myDataColumns.numRows(); i++)
		{
			for(int j = 0; j < myDataColumns.numColumns(i+1); j++)
			{
				PduiRGArea a = myDataColumns.getColumn(i+1, j+1);
				String psAddress = a.getPageSumAreaAddress();
				if(psAddress != null && !psAddress.equals(""))
				{
					double sum = 0.0;
					String aAddress = a.getAddress();
					for(int k = myTupelStartIndex; k < row; k++)
					{
						trt = getDocument().getTableRowTupels().get(k);
						if(trt == null)
							continue;
						String content = trt.getContentForAddress(aAddress);
						sum += PduiRGFunctions.getValueOf(PduiRGFunctions.convertColonToPoint(content), sum);
					}
					String sumContent = PduiRGFunctions.doubleToStringWithPrecision(PduiRGFunctions.guarantyPrecision(sum), a.getDecimalPrecision());
					super.getToplevelPage().setData(psAddress, PduiRGFunctions.convertPointToColon(sumContent));
				}
			}
		}
	}
    
    /**
     * Returns this table on an exact address match, otherwise a matching cell from the label or
     * data group; header and footer cells are not searched.
     */
    public PduiRGArea getChildAreaByAddress(String address)
    {
        if(getAddress().equals(address))
            return this;
        
        PduiRGArea area;
        
        area = myLabelColumns.getChildAreaByAddress(address);
        if(area != null)
            return area;
        area = myDataColumns.getChildAreaByAddress(address);
        return area;
    }

    /**
     * Cells of one data row times the number of rows in range, plus the label cells. Example: 3
     * data cells, range [5, 9) and 2 label cells give 14.
     */
    public int getNumberOfAllChildren()
    {
        return myDataColumns.numAllColumns()*(myTupelEndIndex-myTupelStartIndex)+myLabelColumns.numAllColumns();
    }
    
    private boolean isTablesFirstPage()
    {
        return myIsTablesFirstPage;
    }
    
    public boolean isTablesLastPage()
    {
    		return myIsTablesLastPage;
    }

    /**
     * Draw with the content visible.
     */
    public void draw(Graphics2D g, boolean isPrinting)
    {
        draw(g, isPrinting, true);
    }

    /**
     * Each of the four group-wide passes here draws the groups in header, label, data, footer
     * order and then the base area, so the table's own layer is painted last.
     */
    public void drawBoundingLines(Graphics2D g)
    {
        myHeaderColumns.drawBoundingLines(g);
        myLabelColumns.drawBoundingLines(g);
        myDataColumns.drawBoundingLines(g);
        myFooterColumns.drawBoundingLines(g);
        super.drawBoundingLines(g);
    }

    public void drawFrameLines(Graphics2D g)
    {
        myHeaderColumns.drawFrameLines(g);
        myLabelColumns.drawFrameLines(g);
        myDataColumns.drawFrameLines(g);
        myFooterColumns.drawFrameLines(g);
        super.drawFrameLines(g);
    }

    public void drawFillBackground(Graphics2D g)
    {
        myHeaderColumns.drawFillBackground(g);
        myLabelColumns.drawFillBackground(g);
        myDataColumns.drawFillBackground(g);
        myFooterColumns.drawFillBackground(g);
        super.drawFillBackground(g);
    }

    public void drawAddress(Graphics2D g)
    {
        myHeaderColumns.drawAddress(g);
        myLabelColumns.drawAddress(g);
        myDataColumns.drawAddress(g);
        myFooterColumns.drawAddress(g);
        super.drawAddress(g);
    }

    /**
     * While editing, shows each group once as designed. While printing, it draws the header on the
     * first page only, the labels, one data row per tuple in range and the footer on the last page
     * only. The frame is always drawn at the end.
     */
    public void draw(Graphics2D g, boolean isPrinting, boolean isVisible)
    {
    	double originalHeight;
        // Content is skipped when only bounds are shown or the area is invisible; the frame below
        // is still drawn.
        if(super.isShowBoundsOnly() == false && isVisible)
        {
        	double yPosition  = 0;
        if(isPrinting)
        {
            // The printing y position starts at the header height when the header is printed, else
            // at 0.
            if(myHeaderColumns.isNoRow() == false && isTablesFirstPage())
            {
                myHeaderColumns.draw(g, isPrinting);
                yPosition  = myHeaderColumns.getFullHeight();
            }
        }
        else
        {
        	myHeaderColumns.draw(g, isPrinting);
        	yPosition  = myHeaderColumns.getFullHeight();
        }

        // The labels sit directly under the header, or at the top when the header was left out.
        myLabelColumns.setYOffset(yPosition);
        myLabelColumns.draw(g, isPrinting);
        
        // While editing, the template data row and the footer are drawn as designed, without tuple
        // data.
        if(!isPrinting)
        {
            myDataColumns.draw(g, isPrinting);
            myFooterColumns.draw(g, isPrinting);
        }
        else
        {
	        yPosition += myLabelColumns.getFullHeight();
		    PduiRGTableRowTupels previousRow = null;
		    PduiRGTableRowTupels nextRow     = null;
		    
		    PduiRGTableRow dataColumns;
		    
		    dataColumns = (PduiRGTableRow)myDataColumns.clone();
	        // Replays the same range formatData laid out. A row that fails setFormatted is neither
	        // drawn nor advances y, but still becomes the previous row for the next one.
	        for(int i = myTupelStartIndex; i < myTupelEndIndex; i++)
	        {
	        	dataColumns.clearData();
	
	            if(i < myTupelEndIndex-1)
	                nextRow = getDocument().getTableRowTupels().get(i+1);
	            else
	                nextRow = null;
	                
	        	PduiRGTableRowTupels t = getDocument().getTableRowTupels().get(i);
	        	if(t != null)
	        	{
	        		for(int j = 0; j < t.size(); j++)
	        		{
	        			PduiRGDataTupel dt = t.getTupelAt(j);
	        		    if(dt != null)
		        		    dataColumns.setData(dt.getAddress(), dt.getContent());
	        		}
	        	}
	        	
	            if(dataColumns.setFormatted(g, yPosition, getMaxPossibleRect(), null, previousRow, nextRow))
	            {
        		    yPosition += dataColumns.getFullHeight(null, previousRow, nextRow);
		        	dataColumns.draw(g, isPrinting, null, previousRow, nextRow);
		        }
	            
	            previousRow = t;
        	}
        	
			if(myFooterColumns.isNoRow() == false && isTablesLastPage() )
			{
			    AffineTransform oldTransform = g.getTransform();
			    // dy = max rect height - 1.00001 * footer needed height - yPosition; example: 500,
			    // 40 and 300 give 500 - 40.0004 - 300 = 159.9996. The old transform is restored
			    // after the footer, so later drawing is not shifted.
			    if(myIsDrawFooterBottom)
			    {
			        double dy = getMaxPossibleRect().getHeight() - 1.00001*myFooterColumns.neededHeight(g, false) - yPosition;
			        g.translate(0.0, dy);
			    }
				myFooterColumns.draw(g, isPrinting, null, null, null);
			    g.setTransform(oldTransform);
			}
			
        }
    	}
    	
    	// The frame is never filled. With fit height on, the base draws at the fitted height, and
    	// the designed height is restored afterwards so layout and editing keep the original size.
    	super.setIsFilled(false);
    	originalHeight = super.getBorderRect().getHeight();
		if(myIsSetHeightToFit) // draw the frame with the fitted height only
    		super.setHeight(myFitHeight);
    	super.draw(g, isPrinting, isVisible);
		if(myIsSetHeightToFit) // restore the original height
    		super.setHeight(originalHeight);
    	
    }
    
    /**
     * Builds the text export in the shared export instance: header, labels, one freshly cloned
     * data row per non-null tuple, then footer. Each data row is exported with the previous row
     * and its tuples for comparison. Null tuples are skipped and do not replace the previous row.
     */
    public String toString()
    {
    	PduiRGExportTable exportTable;
    	PduiRGTableRow dataColumns = null;
    	PduiRGTableRow prevRow = null;
    	PduiRGTableRowTupels prevTupels = null;
    	
    	exportTable = PduiRGExportTable.getSharedInstance();
    	
    	myHeaderColumns.tableExport(exportTable, null, null);
   		myLabelColumns.tableExport(exportTable, null, null);
   		
   		for(int i = myTupelStartIndex; i < myTupelEndIndex; i++)
   		{
   			PduiRGTableRowTupels tupels = getDocument().getTableRowTupels().get(i);
            if(tupels != null)
            {
   		        dataColumns = (PduiRGTableRow)myDataColumns.clone();
    			dataColumns.clearData();
   		        
                for(int j = 0; j < tupels.size(); j++)
                {
	    			PduiRGDataTupel dt = tupels.getTupelAt(j);
    			    dataColumns.setData(dt.getAddress(), dt.getContent());
                }
    		    dataColumns.tableExport(exportTable, prevRow, prevTupels);
    		    prevRow = dataColumns;
    		    prevTupels = tupels;
            }
   		}
  		
  		myFooterColumns.tableExport(exportTable, null, null);
    	
    	return exportTable.toString();
    }
    
	/**
	 * Property dialog with the size fields enabled.
	 */
	public void editProperties(Graphics2D g)
	{
		editProperties(g, true);
	}
	
	/**
	 * Opens a modal dialog with tabs for container, frame, table, groups and options, and blocks
	 * until it closes.
	 */
	public void editProperties(Graphics2D g, boolean enableSizeFields)
	{
	    JDialog d;
	    Container contentPane;
	    
	    d = new JDialog((Frame)null, "Tabellen-Eigenschaften");
	    contentPane = d.getContentPane();
	    contentPane.setLayout(new XYLayout(430,345));
	    
	    PduiRGAreaProperties ap = new PduiRGAreaProperties(getShape(), getAddress(), getXDistance(), getYDistance(), myIsTranslateable);
	    ap.showID(super.getID());
	    ap.setEnabledSizeFields(enableSizeFields);
        PduiRGRectangleProperties rp = createRectangleProperties();
        // The table and group panels edit this clone, so cancelling leaves myDataColumns
        // untouched; on OK the clone replaces it.
        PduiRGTableRow tr = (PduiRGTableRow)myDataColumns.clone();
	    PduiRGTableProperties tp = new PduiRGTableProperties(g, myLabelColumns, tr, myHeaderColumns, myFooterColumns, getShape().width, getShape().height, myTableDefaults);
	    PduiRGTableGroupProperties tgp = new PduiRGTableGroupProperties(tr);
	    tp.setGroupProperties(tgp);
	    PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
	    JPanel optionPanel = new JPanel();
	    GridLayout gl = new GridLayout(4, 1);
	    optionPanel.setBorder(new EmptyBorder(0, 20, 20, 20));
	    optionPanel.setLayout(gl);
	    JCheckBox nextPage = new JCheckBox("Letzten Datensatz auf die letzte Seite schreiben", mySetDataOnLastPage);
	    optionPanel.add(nextPage);
        JTabbedPane tabp = new JTabbedPane();
	    tabp.addTab("Container", ap.getPanel());
	    tabp.setSelectedIndex(0);
	    tabp.addTab("Rahmen", rp.getPanel());
	    tabp.addTab("Tabelle", tp.getPanel());
	    tabp.addTab("Gruppen", tgp.getPanel());
	    tabp.addTab("Optionen", optionPanel);
	    tabp.setBounds(10, 10, 404, 265);
	    contentPane.add(tabp);
	    contentPane.add("20,275", bp.getPanel());
        d.setBounds(0,0,430,345);
	    d.setResizable(false);
        d.setLocationRelativeTo(getBuilder());
        d.setModal(true);
        d.setVisible(true);
        
        // On OK, shape, address, frame settings, distances, the option flag and all four groups
        // come from the panels. The groups are then re-stacked and rescaled from the border
        // rectangle read before the new shape to the one read after it.
        if(bp.isButtonOK())
        {
            Rectangle2D.Double rBefore;
            Rectangle2D.Double r;
            
           	rBefore = super.getBorderRect();
            
            super.setShape(ap.getShape());

            r = super.getBorderRect();
            super.setAddress(ap.getAddress());
            
            setValuesFromRectangleProperties(rp);
            super.setXDistance(ap.getXDistance());
            super.setYDistance(ap.getYDistance());
            myIsTranslateable = ap.getIsTranslateable();
            mySetDataOnLastPage = nextPage.isSelected();
            myLabelColumns    = tp.getLabelColumns();
            myTableDefaults = tp.getTableDefaults();
            myDataColumns     = tr;
            myHeaderColumns   = tp.getHeaderColumns();
            myFooterColumns   = tp.getFooterColumns();
			myHeaderColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
			myLabelColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
			myDataColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
			myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
			myFooterColumns.resizeRows(g, rBefore.width, rBefore.height/2, r.width, r.height/2);
        }
        // The content pane is emptied whether or not OK was pressed.
        contentPane.removeAll();
        contentPane.setLayout(null);
	}
    
	/**
	 * Asks for row and column counts of each group for a new table, with defaults of header 0 by
	 * 0, labels 1 by 2, data 2 by 2 and footer 0 by 0. The Graphics2D is stored so the defaults
	 * button can open the defaults editor through defineTableDefaults.
	 */
	public void defineTableProperties(Graphics2D g)
	{
		_g2d = g;
		_buttonListener = new ActionListener()
		{  
		     public void actionPerformed(ActionEvent e)  
		     {  
		         defineTableDefaults(); 
		     }  

		};
		JDialog d = new JDialog((Frame)null, "Neue Tabelle");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(160,240));
		
		JPanel jp = new JPanel(new XYLayout(150,166));
				
		// Header Panel Elements
		JTextField headerRows = new JTextField("0");
	    headerRows.setPreferredSize(new Dimension( 30, 20 ));
		JTextField headerCols = new JTextField("0");
	    headerCols.setPreferredSize(new Dimension( 30, 20 ));
		
		// Label Panel Elements
		JTextField labelRows = new JTextField("1");
	    labelRows.setPreferredSize(new Dimension( 30, 20 ));
		JTextField labelCols = new JTextField("2");
	    labelCols.setPreferredSize(new Dimension( 30, 20 ));
		
		// Data Panel Elements
		JTextField dataRows = new JTextField("2");
	    dataRows.setPreferredSize(new Dimension( 30, 20 ));
		JTextField dataCols = new JTextField("2");
	    dataCols.setPreferredSize(new Dimension( 30, 20 ));

		// Footer Panel Elements
		JTextField footerRows = new JTextField("0");
	    footerRows.setPreferredSize(new Dimension( 30, 20 ));
		JTextField footerCols = new JTextField("0");
	    footerCols.setPreferredSize(new Dimension( 30, 20 ));
		
		new JCheckBox();
		JButton tableDefaultsButton = new JButton("Standardeigensch.");
		tableDefaultsButton.addActionListener(_buttonListener);
		
		// Description panel Elements
		JLabel rowsLabel = new JLabel("Zeilen");
		JLabel colsLabel = new JLabel("Spalten");
		JLabel headerLabel = new JLabel("Kopf");
		JLabel labelLabel = new JLabel("Label");
		JLabel dataLabel = new JLabel("Daten");
		JLabel footerLabel = new JLabel("Fu\u00df");
		new JLabel("Labelzeile");
		
		jp.add("60,10", rowsLabel);
		jp.add("100,10", colsLabel);
		jp.add("10,30",headerLabel);
		jp.add("60,26", headerRows);
		jp.add("100,26", headerCols);
		jp.add("10,60", labelLabel);
		jp.add("60,56", labelRows);
		jp.add("100,56", labelCols);
		jp.add("10,90", dataLabel);
		jp.add("60,86", dataRows);
		jp.add("100,86", dataCols);
		jp.add("10,120", footerLabel);
		jp.add("60,116", footerRows);
		jp.add("100,116", footerCols);
		jp.add("10,140", tableDefaultsButton);
		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
		contentPane.add("0,0",jp);
		contentPane.add("0,170",bp.getPanel());
        d.setBounds(0,0,160,240);
		d.setResizable(false);
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
	    d.setLocation((int)((sd.getWidth()-d.getWidth())/2),(int)(sd.getHeight()-d.getHeight())/2);
        d.setModal(true);
        d.setVisible(true);
        
        if(bp.isButtonOK())
        {
            Rectangle2D.Double r = super.getBorderRect();
            // Each row gets an equal share of the table height; example: height 100 and 0 + 1 + 2
            // + 0 rows give 33.33 per row. With all counts 0 the quotient is infinite, but no loop
            // then adds a cell. Text that is not a number throws from the parse calls.
            double minHeight = r.height / (Double.parseDouble(headerRows.getText()) + Double.parseDouble(labelRows.getText()) + Double.parseDouble(dataRows.getText()) + Double.parseDouble(footerRows.getText()));
            // Groups are filled in stacking order, each placed at the summed full heights of the
            // groups already filled, and each row number counts from 1.
            for(int h = 0; h < Integer.parseInt(headerRows.getText()); h++)
            {
			    for(int i = 0; i < Integer.parseInt(headerCols.getText()); i++)
				    myHeaderColumns.addColumn(h+1, 10, "", 0, r.width, minHeight, myTableDefaults, true);
	        }
            myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
            for(int h = 0; h < Integer.parseInt(labelRows.getText()); h++)
            {
			    for(int i = 0; i < Integer.parseInt(labelCols.getText()); i++)
				    myLabelColumns.addColumn(h+1, 10, "", myHeaderColumns.getFullHeight(), r.width, minHeight, myTableDefaults, true);
	        }
            myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
            for(int h = 0; h < Integer.parseInt(dataRows.getText()); h++)
            {
			    for(int i = 0; i < Integer.parseInt(dataCols.getText()); i++)
				    myDataColumns.addColumn(h+1, 10, "", myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight(), r.width, minHeight, myTableDefaults, true);
	        }
            myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
            for(int h = 0; h < Integer.parseInt(footerRows.getText()); h++)
            {
			    for(int i = 0; i < Integer.parseInt(footerCols.getText()); i++)
				    myFooterColumns.addColumn(h+1, 10, "", myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight(), r.width, minHeight, myTableDefaults, true);
	        }
        }
        // Falls Abbrechen, dann entferne gerade erzeugte Tabelle
        else
        {
            getBuilder().getMarkedAreaList().deleteSelected();
        }
	}
	
	/**
	 * Does nothing until defineTableProperties has stored a graphics context.
	 */
	public void defineTableDefaults()
	{
		if(_g2d!=null)
			myTableDefaults.editProperties(_g2d);
	}
	
	/**
	 * Inserts a copy of the row that contains area a, in the same group, above or below that row.
	 * The dialog asks for the position, the number of cells and an address suffix, prefilled from
	 * the cell count and from row+1.
	 */
	public void insertTableRow(Graphics2D g, PduiRGArea a)
	{		
		PduiRGTableRow myEditRow = getTableRowByArea(a);
		final int row = myEditRow.getRowNumberOfChild(a);
         
		JDialog d = new JDialog((Frame)null, "Zeile einf\u00fcgen");
		Container contentPane = d.getContentPane();
		contentPane.setLayout(new XYLayout(160,190));
		
		JPanel jp = new JPanel(new XYLayout(150,116));
				
		// Insert Above/below
		JRadioButton above = new JRadioButton("oberhalb");
		JRadioButton below = new JRadioButton("unterhalb");
		below.setSelected(true);
		ButtonGroup group = new ButtonGroup();
        group.add(above);
        group.add(below);
        		
		JTextField cellsToInsert = new JTextField(String.valueOf(myEditRow.numColumns(row)));
		cellsToInsert.setPreferredSize(new Dimension( 30, 20 ));
		
		JTextField adressAppendix = new JTextField("Z"+(row+1));
    	adressAppendix.setPreferredSize(new Dimension( 30, 20 ));
    	
    	JLabel cellsToInsertLabel = new JLabel("Anzahl Zellen");
		JLabel adressAppendixLabel = new JLabel("Adresszusatz");
					
		jp.add("15,10", above);
		jp.add("15,30", below);
		jp.add("15,65", cellsToInsertLabel);
		jp.add("95,61", cellsToInsert);
		jp.add("15,95", adressAppendixLabel);
		jp.add("95,91", adressAppendix);
		
		PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
		contentPane.add("0,0",jp);
		contentPane.add("0,120",bp.getPanel());
        d.setBounds(0,0,160,190);
		d.setResizable(false);
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
	    d.setLocation((int)((sd.getWidth()-d.getWidth())/2),(int)(sd.getHeight()-d.getHeight())/2);
        d.setModal(true);
        d.setVisible(true);
        
        if(bp.isButtonOK())
        {
            int type;
        	boolean insertAbove = above.isSelected() ? true : false;
        	
            // The new row is first appended as the group's last row, numRow, and moved into place
            // afterwards.
            int numRow = myEditRow.numRows() + 1;
            int i;
	        // Copies the first cells of the source row, up to the smaller of its cell count and
	        // the requested count, using the type code that matches each source cell's class and
	        // keeping its data and defaults.
	        for(i = 0; i < Math.min(myEditRow.numColumns(row), Integer.parseInt(cellsToInsert.getText())); i++)
			{
	        	if(myEditRow.getColumn(row, i+1) instanceof PduiRGText)
	        		type = 10;
	        	else if(myEditRow.getColumn(row, i+1) instanceof PduiRGImage)
	        		type = 40;
	        	else if(myEditRow.getColumn(row, i+1) instanceof PduiRGTable)
	        		type = 100;
	        	else if(myEditRow.getColumn(row, i+1) instanceof PduiRGBarcode)
	        		type = 50;
	        	else
	        		type = 10;
				myEditRow.addColumn(numRow, type, myEditRow.getColumn(row, i+1).getData(), 0, myEditRow.myShape.width, 0, myEditRow.getColumn(row, i+1).getTableDefaults(), false);
			}
			// Requested cells beyond the source row's count are added as plain cells with empty
			// data.
			for(i = myEditRow.numColumns(row); i < Integer.parseInt(cellsToInsert.getText()); i++)
			{
				myEditRow.addColumn(numRow, 10, "", 0, myEditRow.myShape.width, 0);
			}
			// Each copied cell gets the source address plus the suffix, the source height, frame,
			// fill, distances and text font settings. x and width are copied only when both rows
			// have the same cell count.
			for(i = 0; i < Math.min(myEditRow.numColumns(numRow), myEditRow.numColumns(row)); i++)
			{
				myEditRow.getColumn(numRow, i+1).setAddress(myEditRow.getColumn(row, i+1).getAddress()+adressAppendix.getText());
				if(myEditRow.numColumns(row) == myEditRow.numColumns(numRow))
				{
					myEditRow.getColumn(numRow, i+1).setX(myEditRow.getColumn(row, i+1).getShape().x);
					myEditRow.getColumn(numRow, i+1).setWidth(myEditRow.getColumn(row, i+1).getShape().width);
				}
				myEditRow.getColumn(numRow, i+1).setHeight(myEditRow.getColumn(row, i+1).getShape().height);
				myEditRow.getColumn(numRow, i+1).setValuesFromRectangleProperties(myEditRow.getColumn(row, i+1).createRectangleProperties());
				myEditRow.getColumn(numRow, i+1).setFillColor(myEditRow.getColumn(row, i+1).createRectangleProperties().getBackground());
				myEditRow.getColumn(numRow, i+1).setXDistance(myEditRow.getColumn(row, i+1).getXDistance());
                myEditRow.getColumn(numRow, i+1).setYDistance(myEditRow.getColumn(row, i+1).getYDistance());
				if(myEditRow.getColumn(row, i+1) instanceof PduiRGText)
				{
					((PduiRGText)myEditRow.getColumn(numRow, i+1)).setPointSize(((PduiRGText)myEditRow.getColumn(row, i+1)).getPointSize());
					((PduiRGText)myEditRow.getColumn(numRow, i+1)).setFontName(((PduiRGText)myEditRow.getColumn(row, i+1)).getFontName());
					((PduiRGText)myEditRow.getColumn(numRow, i+1)).setTextStyle(((PduiRGText)myEditRow.getColumn(row, i+1)).getTextStyle());
					((PduiRGText)myEditRow.getColumn(numRow, i+1)).setBlockFormat(((PduiRGText)myEditRow.getColumn(row, i+1)).getBlockFormat());
				}
			}
			
			// The appended row is shifted up until it sits in place. Example: 4 rows and source
			// row 2 give numRow 5; below runs i = 5, 4, 3, and above runs one more shift with i =
			// 2.
			if(!insertAbove)
			{
				for(i = myEditRow.numRows(); i > row+1; i--)
				{
					myEditRow.shiftRowUp(i);
				}
			}
			else
			{
				for(i = myEditRow.numRows(); i > row; i--)
				{
					myEditRow.shiftRowUp(i);
				}
			}
			// Before and after sizes are the same rectangle, so the resize calls keep the size and
			// re-stack the groups around the taller group.
			Rectangle2D.Double r = super.getBorderRect();
	        myHeaderColumns.resizeRows(g, r.width, r.height, r.width, r.height);
            myLabelColumns.setYOffset(myHeaderColumns.getFullHeight());
            myLabelColumns.resizeRows(g, r.width, r.height, r.width, r.height);
            myDataColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight());
            myDataColumns.resizeRows(g, r.width, r.height, r.width, r.height);
            myFooterColumns.setYOffset(myHeaderColumns.getFullHeight()+myLabelColumns.getFullHeight()+myDataColumns.getFullHeight());
            myFooterColumns.resizeRows(g, r.width, r.height, r.width, r.height);
        }
	}
	
	/**
	 * Copies the column layout of the master row, the row of the marked area whose isFirst() is
	 * true, onto every other marked row. The marked areas are first reduced to distinct pairs of
	 * group number and row number, counted in c. At least two rows with equal cell counts are
	 * required, and the user confirms before anything changes.
	 */
	public void adjustRowWidth(Graphics2D g, java.util.ArrayList markedAreas)
	{
        int c = 0;
        int row;
        int colCount;
        boolean isInside;
        int[][] rows = new int[markedAreas.size()][3];

		// get selected rows
        for(int i = 0; i < markedAreas.size(); i++)
        { 
        	isInside = false;
        	PduiRGArea area = (PduiRGArea)markedAreas.get(i);
        	int myEditRow = getTableRowNumberByArea(area);
	        row = getTableRowByNumber(myEditRow).getRowNumberOfChild(area);

	        for(int j = 0; j < markedAreas.size(); j++)
	        {
				// A marked area whose group and row pair was already recorded is not added again,
				// so several marked cells in one row count as one row.
				if(rows[j][0] == myEditRow && rows[j][1] == row)
				{
					isInside = true;
				}	
	        }
	        if(!isInside)
	        {
				rows[c][0] = myEditRow;
	            rows[c][1] = row;
	            rows[c][2] = area.getID();
	            c++;
	        }
        }
        
        colCount = 0;
        boolean differentColCount = false;
        for(int i = 0; i < c; i++)
        {
        	PduiRGTableRow editRow = getTableRowByNumber(rows[i][0]);
        	if(colCount == 0)
        		colCount = editRow.numColumns(rows[i][1]);
        	else
        	{
        		if(colCount != editRow.numColumns(rows[i][1]))
        			differentColCount = true;
        	}
        }
        
        if(c <= 1)
        	JOptionPane.showMessageDialog(null, "Um die Spaltenbreite anzupassen, m\u00fcssen mindestens zwei Zeilen ausgew\u00e4hlt werden. Die erste ausgew\u00e4hlte Spalte (rot) gibt das Spaltenlayout vor, den \u00fcbrigen Spalten wird dieses Layout \u00fcbertragen", "Acme Layout Designer", JOptionPane.INFORMATION_MESSAGE);
        else if(differentColCount)
        	JOptionPane.showMessageDialog(null, "Die markierten Zeilen enthalten unterschiedlich viele Zellen. Ein Anpassen des Spaltenlayouts ist nicht m\u00f6glich", "Acme Layout Designer", JOptionPane.INFORMATION_MESSAGE);
        else
        {
        	int reply = JOptionPane.showConfirmDialog(null, "Soll das Spaltenlayout der rot markierten Zeile auf die \u00fcbrigen markierten Zeilen \u00fcbertragen werden?", "Acme Layout Designer", JOptionPane.YES_NO_OPTION);
        	if (reply == JOptionPane.YES_OPTION)
			{
        		PduiRGTableRow master = null;
				int masterRowNumber = 0;
				for(int i = 0; i < markedAreas.size(); i++)
		        {
					PduiRGArea area = (PduiRGArea)markedAreas.get(i);
		            if(area.isFirst())
		            {
		            	master = (PduiRGTableRow)area.getParent();
		            	masterRowNumber = master.getRowNumberOfChild(area);
		            }
		        }
				if(master != null)
				{
					// Change x and width of slave to those of master
					for(int i = 0; i < colCount; i++)
					{
						PduiRGArea currentMaster = master.getColumn(masterRowNumber, i+1);
						for(int j = 0; j < c; j++)
						{
							PduiRGArea currentSlave = getTableRowByNumber(rows[j][0]).getColumn(rows[j][1], i+1);
							currentSlave.myShape.x  = currentMaster.myShape.x;
							currentSlave.setWidth(currentMaster.myShape.width);
						}
					}
				}
				
			}
        }
	}
	
	/**
	 * Returns the first group in header, label, data, footer order whose row number for a is
	 * non-zero, or null when no group contains it.
	 */
	private PduiRGTableRow getTableRowByArea(PduiRGArea a)
	{
		if(myHeaderColumns.getRowNumberOfChild(a) != 0)
			return myHeaderColumns;
		else if(myLabelColumns.getRowNumberOfChild(a) != 0)
			return myLabelColumns;
		else if(myDataColumns.getRowNumberOfChild(a) != 0)
			return myDataColumns;
		else if(myFooterColumns.getRowNumberOfChild(a)!=0)	
			return myFooterColumns;
		return null;
	}
	
	/**
	 * Group numbers 0 to 3 in the order getTableRowByNumber uses; -1 when no group contains a.
	 */
	private int getTableRowNumberByArea(PduiRGArea a)
	{
		if(myHeaderColumns.getRowNumberOfChild(a) != 0)
			return 0;
		else if(myLabelColumns.getRowNumberOfChild(a) != 0)
			return 1;
		else if(myDataColumns.getRowNumberOfChild(a) != 0)
			return 2;
		else if(myFooterColumns.getRowNumberOfChild(a)!=0)	
			return 3;
		return -1;
	}
	
	/**
	 * Maps 0 to 3 to header, label, data and footer; any other number gives null.
	 */
	public PduiRGTableRow getTableRowByNumber(int number)
	{
		if(number == 0)
			return myHeaderColumns;
		else if(number == 1)
			return myLabelColumns;
		else if(number == 2)
			return myDataColumns;
		else if(number == 3)
			return myFooterColumns;
		return null;
	}
	
	/**
	 * Moves a cell within the group under the current point, but only while y stays inside the
	 * starting group's band with 5 units trimmed from its top and bottom.
	 */
	public void moveCell(Graphics2D g2d, double x, double y, double startX, double startY)
	{
		int[] cell = getCursorCell(x, y);
		PduiRGTableRow tr = getTableRowByNumber(cell[0]);
		
		int[] startCell = getCursorCell(startX, startY);
		PduiRGTableRow startRow = getTableRowByNumber(startCell[0]);
		
		Rectangle2D.Double r = super.getBorderRect(); 		
		if(y>(r.y+startRow.getYOffset()+5) && y<(r.y+startRow.getYOffset()+startRow.getFullHeight()-5))
			tr.moveCell(g2d, x, y, cell[1], startCell[1], cell[2], startCell[2]); 
	}
	
	/**
	 * Returns {group number, row, column} for the point. Each group is asked in turn and a later
	 * hit overwrites an earlier one. With no hit all three stay 0, and group 0 is also the
	 * header's number.
	 */
	public int[] getCursorCell(double x, double y)
	{
        int[] cell = new int[3];
		if(myHeaderColumns.getCursorCell(x, y)[0] != 0 && myHeaderColumns.getCursorCell(x, y)[1] != 0)
		{
			cell[0]=0;
			cell[1]=myHeaderColumns.getCursorCell(x, y)[0];
			cell[2]=myHeaderColumns.getCursorCell(x, y)[1];
		} 	
		if(myLabelColumns.getCursorCell(x, y)[0] != 0 && myLabelColumns.getCursorCell(x, y)[1] != 0)
		{
			cell[0]=1;
			cell[1]=myLabelColumns.getCursorCell(x, y)[0];
			cell[2]=myLabelColumns.getCursorCell(x, y)[1];
		}
		if(myDataColumns.getCursorCell(x, y)[0] != 0 && myDataColumns.getCursorCell(x, y)[1] != 0)
		{
			cell[0]=2;
			cell[1]=myDataColumns.getCursorCell(x, y)[0];
			cell[2]=myDataColumns.getCursorCell(x, y)[1];
		}
		if(myFooterColumns.getCursorCell(x, y)[0] != 0 && myFooterColumns.getCursorCell(x, y)[1] != 0)
		{
			cell[0]=3;
			cell[1]=myFooterColumns.getCursorCell(x, y)[0];
			cell[2]=myFooterColumns.getCursorCell(x, y)[1];
		}
		return cell;
	}
	
	/**
	 * The flag is only stored and read here; this class does not use it elsewhere.
	 */
	public void setMarkEmbeddedTable(boolean value)
	{
	    this.markEmbeddedTable = value;
	}
	
	public boolean getMarkEmbeddedTable()
	{
	    return this.markEmbeddedTable;
	}
}
