package midevia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Printables are contained by pages.
 * They represent the user interface for controlling page specific settings
 * for the contained printables.
 */
public class PduiRGPage extends PduiRGArea implements Cloneable {
    /**
     * Outline drawn in the editor only; clone gives the copy its own rectangle.
     */
    private Rectangle2D.Double myPrintableArea;
    private int myPageType;
    private int myModuloPageNumber;
    private String myPageList;
    private int myReportID;

    private int myHorizontalCount;
    private int myVerticalCount;
    private double myTopMargin;
    private double myBottomMargin;
    private double myLeftMargin;
    private double myRightMargin;
    private double myHorizontalDistance;
    private double myVerticalDistance;

    private int myPageNumber;
    private int myTotalPages;
    /**
     * Only stored and returned through setRestartPageNumbering and isRestartPageNumbering.
     */
    private boolean myForcePageNumberOne = false;

    private double mySnapToX;
    private double mySnapToY;

    /**
     * Created on first addToHashtable; stays null until then.
     */
    private Hashtable myObjectsWithAddresses;

    /**
     * Number of label copies on the page. The children are kept in equal blocks, one block per
     * label, so the child count divided by this value gives the areas per label.
     */
    private int myActiveLabelID;

    /**
     * Creates a new page.
     */
    public PduiRGPage(int ID, double x, double y) {
        // A page starts without a parent.
        super(ID, x, y, null);
        myPrintableArea = new Rectangle2D.Double();
        myPageType = 0;
        myModuloPageNumber = 1;
        myPageList = new String();
        myReportID = 1;
        // A new page defaults to a 2 by 2 label grid with zero margins and spacing.
        myHorizontalCount = 2;
        myVerticalCount = 2;
        myTopMargin = 0.0;
        myBottomMargin = 0.0;
        myLeftMargin = 0.0;
        myRightMargin = 0.0;
        myHorizontalDistance = 0.0;
        myVerticalDistance = 0.0;
        // The page starts with one label, so all children form a single block.
        myActiveLabelID = 1;
        mySnapToX = 0.0;
        mySnapToY = 0.0;
    }

    /**
     * Creates a new page of the given type.
     */
    public PduiRGPage(int pageType, int moduloPageNumber, String pageList) {
        // A page created by type has ID 0 at the origin.
        this(0, 0.0D, 0.0D);
        setPageType(pageType);
        setModuloPageNumber(moduloPageNumber);
        setPageList(pageList);
    }

    /**
     * Writes the page data to a file.
     */
    public void write(PrintWriter writer) {
        // Own values come before the children and the block is closed by <end>. Any exception is
        // printed and not rethrown.
        try {
            writer.println("<areapage>");
            super.writeData(writer);
            writeValue(writer, "pagetype", myPageType);
            writeValue(writer, "modulopagenumbers", myModuloPageNumber);
            writeValue(writer, "pagelist", myPageList);
            writeValue(writer, "reportid", myReportID);
            writeValue(writer, "horizontalcount", myHorizontalCount);
            writeValue(writer, "verticalcount", myVerticalCount);
            writeValue(writer, "topmargin", myTopMargin);
            writeValue(writer, "bottommargin", myBottomMargin);
            writeValue(writer, "leftmargin", myLeftMargin);
            writeValue(writer, "rightmargin", myRightMargin);
            writeValue(writer, "horizontaldistance", myHorizontalDistance);
            writeValue(writer, "verticaldistance", myVerticalDistance);
            writeValue(writer, "activelabelid", myActiveLabelID);
            super.writeChildren(writer);
            writer.println("<end>");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the object data from file.
     *
     * @param reader The PrinterReader
     */
    public void read(BufferedReader reader) {
        if (reader != null)
            super.read(reader);
    }

    /**
     * Assigns the read value to the properties of the new object.
     *
     * @param address is the start address of the scope
     * @param value is the value of the found address
     */
    public void readMyValue(String address, String value) {
        // Addresses arrive with angle brackets, matching the keys written by write.
        if (address.equals("<pagetype>")) {
            myPageType = PduiRGFunctions.getValueOf(value, myPageType);
        }
        else if (address.equals("<modulopagenumbers>")) {
            myModuloPageNumber = PduiRGFunctions.getValueOf(value, myModuloPageNumber);
        }
        else if (address.equals("<reportid>")) {
            myReportID = PduiRGFunctions.getValueOf(value, myReportID);
        }
        else if (address.equals("<pagelist>")) {
            myPageList = value;
        }

        // The label grid values are parsed directly, so a malformed number throws
        // NumberFormatException to the caller.
        if (address.equals("<horizontalcount>"))
            myHorizontalCount = Integer.parseInt(value);
        if (address.equals("<verticalcount>"))
            myVerticalCount = Integer.parseInt(value);
        if (address.equals("<topmargin>"))
            myTopMargin = Double.parseDouble(value);
        if (address.equals("<bottommargin>"))
            myBottomMargin = Double.parseDouble(value);
        if (address.equals("<leftmargin>"))
            myLeftMargin = Double.parseDouble(value);
        if (address.equals("<rightmargin>"))
            myRightMargin = Double.parseDouble(value);
        if (address.equals("<horizontaldistance>"))
            myHorizontalDistance = Double.parseDouble(value);
        if (address.equals("<verticaldistance>"))
            myVerticalDistance = Double.parseDouble(value);
        if (address.equals("<activelabelid>"))
            myActiveLabelID = Integer.parseInt(value);
    }

    /**
     * Copies the complete object (as a new object).
     * Overrides the method of @see PduiRGArea.
     * The Hashtable for address data pointers will not be copied.
     * @return PduiRGPage The copy of the object
     */
    public Object clone() {
        PduiRGPage result = (PduiRGPage)super.clone();
        result.myPrintableArea = (Rectangle2D.Double)myPrintableArea.clone();
        result.myPageType = myPageType;
        result.myModuloPageNumber = myModuloPageNumber;
        result.myReportID = myReportID;
        result.myPageList = new String(myPageList);
        result.myHorizontalCount = myHorizontalCount;
        result.myVerticalCount = myVerticalCount;
        result.myTopMargin = myTopMargin;
        result.myBottomMargin = myBottomMargin;
        result.myLeftMargin = myLeftMargin;
        result.myRightMargin = myRightMargin;
        result.myHorizontalDistance = myHorizontalDistance;
        result.myVerticalDistance = myVerticalDistance;
        result.myActiveLabelID = myActiveLabelID;

        return result;
    }

    /**
     * Adds one address with pointers of objects to an internal hashtable.
     * This pointers are objects with an @see PduiRGAddress interface.
     * @param address the address identification of the pointed objects
     * @param area the pointer to an area
     */
    public void addToHashtable(String address, PduiRGArea area) {
        // create hashtable on demand
        if (myObjectsWithAddresses == null)
            myObjectsWithAddresses = new Hashtable();

        // There is one Vector per address. The same area can be registered more than once and then
        // appears more than once.
        Vector v = (Vector)myObjectsWithAddresses.get(address);
        if (v == null) {
            v = new Vector();
            myObjectsWithAddresses.put(address, v);
        }
        v.add(area);
    }

    /**
     * Gets a vector with all objects, which are registered by one address identification.
     * These entries are objects with an @see PduiRGAddress interface.
     * @param address the address identification of the pointed objects
     * @return the vector with all pointed objects or null if no objects has been found
     */
    public Vector getFromHashtable(String address) {
        // Null both before any registration and for an address never registered.
        if (myObjectsWithAddresses == null)
            return null;
        return (Vector)myObjectsWithAddresses.get(address);
    }

    /**
     * Tells the caller, if actual page is the last page.
     * @return TRUE, if last page
     */
    public boolean isLastPage() {
        // Also true while both values are still 0, before setPageNumber has been called.
        return myPageNumber == myTotalPages;
    }

    /**
     * Tells the caller, if actual page is (partial) the last table page.
     * @return TRUE, if last table page
     */
    public boolean isLastTablePage() {
        // Only the first table child decides; the result is false if there is no table child.
        for (int i=0; i<super.getNumberOfChildren(); i++) {
            PduiRGArea area = super.getChildByID(i);
            if (area instanceof PduiRGTable) {
                PduiRGTable t = (PduiRGTable)area;
                return t.isTablesLastPage();
            }
        }

        return false;
    }

    /**
     * Set the x and y value of the snap area.
     */
    public void setSnapValues(double snapX, double snapY) {
        mySnapToX = snapX;
        mySnapToY = snapY;
    }

    public void setLabelValues(int horizontalCount, int verticalCount,
                               double topMargin, double bottomMargin,
                               double leftMargin, double rightMargin,
                               double horizontalDistance, double verticalDistance) {
        myHorizontalCount = horizontalCount;
        myVerticalCount = verticalCount;
        myTopMargin = topMargin;
        myBottomMargin = bottomMargin;
        myLeftMargin = leftMargin;
        myRightMargin = rightMargin;
        myHorizontalDistance = horizontalDistance;
        myVerticalDistance = verticalDistance;
    }

    public int getHorizontalCount() {
        return myHorizontalCount;
    }

    public int getVerticalCount() {
        return myVerticalCount;
    }

    public double getTopMargin() {
        return myTopMargin;
    }

    public double getBottomMargin() {
        return myBottomMargin;
    }

    public double getLeftMargin() {
        return myLeftMargin;
    }

    public double getRightMargin() {
        return myRightMargin;
    }

    public Rectangle2D.Double getLabelMarginRect() {
        // Built directly from the margins. For example, left 1 and right 3 give x 1 and width 2.
        return new Rectangle2D.Double(myLeftMargin, myTopMargin,
                                      myRightMargin-myLeftMargin,
                                      myBottomMargin-myTopMargin);
    }

    public double getHorizontalDistance() {
        return myHorizontalDistance;
    }

    public double getVerticalDistance() {
        return myVerticalDistance;
    }

    public void addLabelToPage() {
        // For example, 6 children with 2 labels give blocks of 3. addChildOfID is called for
        // indices 0 to 2 of the first block, then the label count becomes 3.
        int numLabelAreas = super.getNumberOfChildren() / myActiveLabelID;
        for (int i=0; i<numLabelAreas; i++) {
            super.addChildOfID(i);
        }
        myActiveLabelID++;
    }

    public void setActiveLabelID(int id) {
        myActiveLabelID = id;
    }

    public int getActiveLabelID() {
        return myActiveLabelID;
    }

    /**
     * Formats the data of the page and it's printables.
     * @param g the graphics object
     * @return one object, which needs a new page and is the called object itself or one of it's children.
     */
    public PduiRGArea formatData(Graphics2D g) {

        // Only page type 200 lays the children out as a label grid; other types use the area's own
        // formatting.
        if (getPageType() != 200) {
            return super.formatData(g);
        }
        else {
            // Children per label block. The split and position math below depend on the child
            // count being a multiple of myActiveLabelID.
            int areasOnLabel = super.getNumberOfChildren() / myActiveLabelID;

            for (int i=0; i<myActiveLabelID; i++) {
                int offset = i * areasOnLabel;

                // Labels fill the grid row by row. This is true once i reaches the grid capacity
                // of columns times rows.
                if ((i+1) > getHorizontalCount() * getVerticalCount()) {
                    // The clone is taken before this page loses children, so it still holds them
                    // all. Both loops remove from the highest index down, so the lower indices
                    // stay valid.
                    PduiRGPage newPage = (PduiRGPage)clone();
                    for (int j=super.getNumberOfChildren()-1; j>=offset; j--)
                        super.removeChild(j);
                    for (int j=offset-1; j>=0; j--)
                        newPage.removeChild(j);
                    // For example, a 2 by 2 grid with 6 labels of 3 areas has 18 children. At i =
                    // 4 the offset is 12, so this page keeps children 0 to 11. The new page keeps
                    // 12 to 17 with 2 labels.
                    newPage.setActiveLabelID(myActiveLabelID - getHorizontalCount() * getVerticalCount());
                    myActiveLabelID = i;
                    super.getToplevelParent().createNewPage(newPage);
                    // The caller continues formatting with the returned page.
                    return newPage;
                }
                else {
                    Rectangle2D.Double r = super.getBorderRect();
                    // Cell width is the border width minus both margins and the gaps, divided by
                    // the column count. For example, width 100, margins 5 and 5, 2 columns and
                    // distance 10 give (100 - 10 - 10) / 2 = 40.
                    double lbw = (r.getWidth() - getLeftMargin() - getRightMargin() - (getHorizontalCount()-1) * getHorizontalDistance()) / getHorizontalCount();
                    double lbh = (r.getHeight() - getTopMargin() - getBottomMargin() - (getVerticalCount()-1) * getVerticalDistance()) / getVerticalCount();

                    for (int j=offset; j<offset+areasOnLabel; j++) {
                        PduiRGArea a = super.getChildByID(j);

                        // Cell offset relative to the first cell; the margins and the border
                        // origin are not added here.
                        double x = (i % getHorizontalCount()) * (lbw + getHorizontalDistance());
                        double y = (i / getHorizontalCount()) * (lbh + getVerticalDistance());
                        a.movePosition(x, y);
                        a.formatData(g);
                    }
                }
            }
            // Null means all labels fit and no new page is needed.
            return null;
        }
    }

    /**
     * Gets the page type.
     * @return int The page type
     */
    public int getPageType() {
        return myPageType;
    }

    /**
     * Sets the page type.
     * @param pageType The page type
     */
    public void setPageType(int pageType) {
        myPageType = pageType;
    }

    /**
     * Gets the modulo page number.
     * @return int The modulo page number
     */
    public int getModuloPageNumber() {
        return myModuloPageNumber;
    }

    /**
     * Sets the modulo page number.
     * @param moduloPageNumber The modulo page number
     */
    public void setModuloPageNumber(int moduloPageNumber) {
        myModuloPageNumber = moduloPageNumber;
    }

    /**
     * Gets the page list.
     * @return String The page list
     */
    public String getPageList() {
        return myPageList;
    }

    /**
     * Sets the page list.
     * @param pageList The page list
     */
    public void setPageList(String pageList) {
        myPageList = pageList;
    }

    /**
     * Sets the reportID value.
     * @param reportID ID for a reference to a Toplevel page
     */
    public void setReportID(int reportID) {
        myReportID = reportID;
    }

    /**
     * Gets the reportID value.
     * @return ID for a reference to a Toplevel page
     */
    public int getReportID() {
        return myReportID;
    }

    /**
     * Gets the actual page number.
     * @return the page number
     */
    public int getPageNumber() {
        return myPageNumber;
    }

    public int getTotalPages() {
        return myTotalPages;
    }

    /**
     * Sets the actual number for the page.
     * @param pageNumber The actual page number
     * @param totalPages Total pages of the report
     */
    public void setPageNumber(int pageNumber, int totalPages) {
        myPageNumber = pageNumber;
        myTotalPages = totalPages;
    }

    public void setRestartPageNumbering(boolean flag) {
        myForcePageNumberOne = flag;
    }

    public boolean isRestartPageNumbering() {
        return myForcePageNumberOne;
    }

    /**
     * Returns the reportID value of the TOP level page.
     * @return The ID for a reference to a Toplevel page
     */
    public int getToplevelPageReportID() {
        // The walk goes up only while the parent has exactly the same runtime class, because class
        // names are compared. A subclass parent ends the walk.
        PduiRGArea parent = super.getParent();
        if (parent != null && parent.getClass().getName().equals(super.getClass().getName()))
            return parent.getToplevelPageReportID();
        else
            return myReportID;
    }

    /**
     * Gets the the TOP level PduiRGPage area.<br>
     * @return the top-most PduiRGPage from the component
     */
    public PduiRGPage getToplevelPage() {
        PduiRGArea parent = super.getParent();
        if (parent != null && parent.getClass().getName().equals(super.getClass().getName()))
            return parent.getToplevelPage();
        else
            return this;
    }

    /**
     * Sets the data to all objects which are associated with the address identification.
     * Contain an object more than one address, this method have to be called for every one.
     *
     * @param address Address identification of the data pointer
     * @param content New content
     */
    public void setData(String address, String content) {
        if (getPageType() == 200)
            super.setData(address, content, super.getNumberOfChildren() * (myActiveLabelID-1) / myActiveLabelID);
        else
            super.setData(address, content);
    }

    /**
     * Sets the printable area of this component relative to the page.
     */
    public void setPrintableArea(double x, double y, double w, double h) {
        // The existing rectangle is updated in place, so holders of the reference see the new
        // values.
        if (myPrintableArea != null) {
            myPrintableArea.x = x;
            myPrintableArea.y = y;
            myPrintableArea.width = w;
            myPrintableArea.height = h;
        }
        else
            myPrintableArea = new Rectangle2D.Double(x, y, w, h);
    }

    public Rectangle2D getSurroundingRect() {
        // Null when myAreaList is empty; otherwise the union of all area shapes.
        Rectangle2D result = null;

        for (PduiRGArea area : myAreaList) {
            if (result == null)
                result = area.getShape();
            else
                Rectangle2D.union(result, area.getShape(), result);
        }

        return result;
    }

    /**
     * Needs at least one area, because the surrounding rect is used without a null check.
     */
    public AffineTransform getZeroBorderTransform() {
        Rectangle2D innerRect = getSurroundingRect();

        AffineTransform at = new AffineTransform();
        // Scale is applied after the translation. The surrounding rect's origin maps to 0,0 and
        // its size to the page shape's size. For example, inner width 50 on a page 100 wide gives
        // scale 2.
        at.scale(getShape().getWidth() / innerRect.getWidth(), getShape().getHeight() / innerRect.getHeight());
        at.translate(-innerRect.getX(), -innerRect.getY());

        return at;
    }

    /**
     * Draws this printable describing area.
     */
    public synchronized void draw(Graphics2D g, boolean isPrinting) {
        // Page border, label grid, printable area and snap grid are editor decorations and are
        // skipped while printing.
        if ( (!isPrinting) ) {
            // draw the border
            Rectangle2D.Double r = super.getBorderRect();
            // A zero width stroke draws the thinnest line the device can render.
            g.setStroke(new BasicStroke(0.0f));
            if (getPageType() == 200) {
                g.setColor(Color.lightGray);
                g.fill(r);
                g.setColor(Color.black);
                g.draw(r);

                double x = r.getX() + getLeftMargin();
                double y = r.getY() + getTopMargin();
                double w = (r.getWidth() - getLeftMargin() - getRightMargin() - (getHorizontalCount()-1) * getHorizontalDistance()) / getHorizontalCount();
                double h = (r.getHeight() - getTopMargin() - getBottomMargin() - (getVerticalCount()-1) * getVerticalDistance()) / getVerticalCount();

                // Only the first cell is filled white; every cell gets a gray outline below.
                Rectangle2D.Double labelR = new Rectangle2D.Double(x, y, w, h);
                g.setColor(Color.white);
                g.fill(labelR);

                for (int i=0; i<getHorizontalCount(); i++) {
                    for (int j=0; j<getVerticalCount(); j++) {
                        x = r.getX() + getLeftMargin() + (i*(w+getHorizontalDistance()));
                        y = r.getY() + getTopMargin() + (j*(h+getVerticalDistance()));
                        labelR = new Rectangle2D.Double(x, y, w, h);

                        g.setColor(Color.gray);
                        g.draw(labelR);
                    }
                }

                g.setColor(Color.gray);
                g.draw(myPrintableArea);

            }
            else {
                g.setColor(Color.white);
                g.fill(r);
                g.setColor(Color.black);
                g.draw(r);
                g.setColor(Color.lightGray);
                g.draw(myPrintableArea);
           }

            // Snap spacing is stored in cm and converted to points. Points are drawn as zero
            // length lines at inner multiples from the border's 0,0, not at r's origin; the border
            // edges are left out.
            if (mySnapToX > 0 && mySnapToY > 0) {
                int maxx = (int)(r.getWidth() / PduiRGFunctions.cmToPoint(mySnapToX));
                int maxy = (int)(r.getHeight() / PduiRGFunctions.cmToPoint(mySnapToY));
                g.setColor(Color.gray);
                double snapToX = PduiRGFunctions.cmToPoint(mySnapToX);
                double snapToY = PduiRGFunctions.cmToPoint(mySnapToY);
                for (int i=1; i<maxx; i++) {
                    double posX = i * snapToX;
                    for (int j=1; j<maxy; j++) {
                        double posY = j * snapToY;
                        Line2D.Double line = new Line2D.Double(posX, posY, posX, posY);
                        g.draw(line);
                    }
                }
            }
        }

        // The background is drawn before the children, and the frame lines and address after them,
        // so the decorations lie on top.
        if ( (!isPrinting) )
            super.drawFillBackground(g);

        super.draw(g, isPrinting);

        if ( (!isPrinting) ) {
            super.drawBoundingLines(g);
            super.drawFrameLines(g);
            super.drawAddress(g);
        }
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        return super.print(g, pageFormat, pageIndex);
    }
}
