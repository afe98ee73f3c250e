/*
 * Models one rectangular node of a report layout tree and supplies the shared behavior for its
 * typed subclasses: geometry, border and fill styling, data binding by address, persistence, hit
 * testing, mouse-driven moving and resizing, and drawing. Each area stores its rectangle relative
 * to its parent and resolves absolute coordinates by walking up the parent chain, so nearly every
 * geometric method depends on the parent links kept by add, clone and read. Content arrives by
 * address through setData and setAttribute, is looked up through getData, and is painted by draw,
 * which renders fills and border lines when printing and then recurses into the children in list
 * order. write and read serialize the tree as tagged lines, each tag line followed by its value
 * line, with a begin and end marker around every area. Several calls cast the root to
 * PduiRGDocument, so most editing and drawing assumes the tree hangs under one.
 */
package midevia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Printable lets a print job call print on an area directly; Cloneable is what lets clone start
 * from Object.clone's shallow field copy before it rebuilds the shape and the child list.
 */
public class PduiRGArea implements Printable, Cloneable {

  // Variable for rotation angle
  public static final int ROTATION_0    = 0;
  public static final int ROTATION_90   = 1;
  public static final int ROTATION_180  = 2;
  public static final int ROTATION_270  = 3;
  /**
   * Indexed by the ROTATION_ constants above, so ROTATION_NAME[ROTATION_180] is the display text
   * for that angle.
   */
  public static final String[] ROTATION_NAME = {
    "0°",
    "90°",
    "180°",
    "270°"
  };

  /**
   * Key that binds this area to data, empty when unbound. getData splits dotted paths against it,
   * setData matches it exactly, and writeData saves the order group fields only when it is
   * non-empty.
   */
  private String myAddress;
  /**
   * Position is relative to the parent's border rectangle, not absolute; width and height may go
   * negative while dragging, and getShape hands out a normalized copy.
   */
  public Rectangle2D.Double myShape;
  private boolean myIsContainer;
  private boolean myIsSelected;
  /**
   * Passed to drawDesignBounds as the first-selection flag, which picks red over orange for a
   * selected outline; markArea sets it and deselectArea resets it to true.
   */
  private boolean myIsFirst;
  private boolean myIsBorderTop;
  private boolean myIsBorderBottom;
  private boolean myIsBorderLeft;
  private boolean myIsBorderRight;
  /**
   * Overall width; drawing uses the four per-side widths below, which the constructor and the G
   * label in read copy from it.
   */
  private double myBorderWidth;
  private double myBorderTopWidth;
  private double myBorderBottomWidth;
  private double myBorderLeftWidth;
  private double myBorderRightWidth;
  private Color myBorderColor;
  private Color myBorderTopColor;
  private Color myBorderBottomColor;
  private Color myBorderLeftColor;
  private Color myBorderRightColor;
  /**
   * Nullable runtime overrides filled by setAttribute; when non-null they win over the stored
   * border settings in drawFrameLines and draw, and clearData resets every one to null. The widths
   * here are taken as centimeters and converted with cmToPoint at draw time.
   */
  private Boolean myAttributeIsBorderTop;
  private Boolean myAttributeIsBorderBottom;
  private Boolean myAttributeIsBorderLeft;
  private Boolean myAttributeIsBorderRight;
  private Double myAttributeBorderTopWidth;
  private Double myAttributeBorderBottomWidth;
  private Double myAttributeBorderLeftWidth;
  private Double myAttributeBorderRightWidth;
  private Color myAttributeBorderTopColor;
  private Color myAttributeBorderBottomColor;
  private Color myAttributeBorderLeftColor;
  private Color myAttributeBorderRightColor;
  private boolean myIsFilled;
  private Color myFillColor;
  private double myXDistance;
  private double myYDistance;
  private int myID;
  /**
   * Children in drawing order: earlier entries are painted first, and getAreaByPosition scans from
   * the end, so the last child is both drawn on top and hit first.
   */
  protected ArrayList<PduiRGArea> myAreaList;
  /**
   * Set through the constructor and setParent; getBorderRect, getMaxID and every upward lookup
   * follow this link to the root.
   */
  private PduiRGArea myParent;
  private boolean myIsShowBoundsOnly;
  private int myOrderGroupID;
  private int myOrderNumber;
  private boolean myIsVisibleGroupMember;
  private boolean myIsPrintFrameAlways;
  private boolean myIsPrintBackgroundAlways;
  private boolean myIsAfterGroup;
  /**
   * Marks an area that isPrintNeeded must find in the comparison trees.
   */
  private boolean myIsToBePrinted;
  private boolean myIsFitToSizeX;
  private boolean myIsFitToSizeY;
  /**
   * Width of the band just outside each edge that counts as a resize handle in cursorForPoint and
   * isPointInsideScalingArea.
   */
  private static final double RESIZE_BORDERWIDTH = 5;
  
  /**
   * Prefix for the two-letter attribute tokens. It is the same letter as the ID label, so read
   * tells a token like <Ah> from the ID tag <A> only by length.
   */
  private static final char TOKEN_FOR_AREA = 'A';
  private PduiRGTableDefaults myTableDefaults;

  boolean myIsTranslateable = true;
  /**
   * Content bound to this area's address; setData overwrites it and getData returns it, starting
   * empty.
   */
  private String myData="";  
  
  // Attribute tokens
  private static final String TOKEN_FOR_BORDERTOPWIDTH = TOKEN_FOR_AREA + "h";
  /**
   * The tokens serve two roles: writeData and read use the width and color tokens as file tags
   * such as <Ah>, and setAttribute takes all twelve as keys for the runtime overrides. The
   * is-border tokens appear only as setAttribute keys.
   */
  private static final String TOKEN_FOR_BORDERBOTTOMWIDTH = TOKEN_FOR_AREA + "i";
  private static final String TOKEN_FOR_BORDERLEFTWIDTH = TOKEN_FOR_AREA + "j";
  private static final String TOKEN_FOR_BORDERRIGHTWIDTH = TOKEN_FOR_AREA + "k";
  private static final String TOKEN_FOR_ISBORDERTOP = TOKEN_FOR_AREA + "m";
  private static final String TOKEN_FOR_ISBORDERBOTTOM = TOKEN_FOR_AREA + "n";
  private static final String TOKEN_FOR_ISBORDERLEFT = TOKEN_FOR_AREA + "o";
  private static final String TOKEN_FOR_ISBORDERRIGHT = TOKEN_FOR_AREA + "p";
  private static final String TOKEN_FOR_BORDERTOPCOLOR = TOKEN_FOR_AREA + "q";
  private static final String TOKEN_FOR_BORDERBOTTOMCOLOR = TOKEN_FOR_AREA + "r";
  private static final String TOKEN_FOR_BORDERLEFTCOLOR = TOKEN_FOR_AREA + "s";
  private static final String TOKEN_FOR_BORDERRIGHTCOLOR = TOKEN_FOR_AREA + "t";
  
  // Label tokens used for IO (Not used inside tool)
  private static final String LABEL_FOR_ID = "A";
  /**
   * Single-letter tags written as <B>, <C> and so on; each must keep the same letter as its
   * CHAR_LABEL_ twin below, because writeData uses these strings while read dispatches on the
   * char.
   */
  private static final String LABEL_FOR_X = "B";
  private static final String LABEL_FOR_Y = "C";
  private static final String LABEL_FOR_W = "D";
  private static final String LABEL_FOR_H = "E";
  private static final String LABEL_FOR_ADDRESS = "F";
  private static final String LABEL_FOR_BORDERWIDTH = "G";
  private static final String LABEL_FOR_ISBORDERTOP = "H";
  private static final String LABEL_FOR_ISBORDERBOTTOM = "I";
  private static final String LABEL_FOR_ISBORDERLEFT = "J";
  private static final String LABEL_FOR_ISBORDERRIGHT = "K";
  private static final String LABEL_FOR_BORDERCOLOR = "L";
  private static final String LABEL_FOR_ISFILLED = "M";
  private static final String LABEL_FOR_FILLCOLOR = "N";
  private static final String LABEL_FOR_XDISTANCE = "O";
  private static final String LABEL_FOR_YDISTANCE = "P";
  private static final String LABEL_FOR_ISTOBEPRINTED = "Q";
  private static final String LABEL_FOR_ORDERGROUPID = "R";
  private static final String LABEL_FOR_ORDERNUMBER    = "S";
  private static final String LABEL_FOR_VISIBLEGROUPMEMBER = "T";
  private static final String LABEL_FOR_ISFITTOSIZEX = "U";
  private static final String LABEL_FOR_ISFITTOSIZEY = "V";
  private static final String LABEL_FOR_PRINTFRAMEALWAYS = "W";
  private static final String LABEL_FOR_PRINTBACKGROUNDALWAYS = "X";
  private static final String LABEL_FOR_AFTERGROUP = "Y";
  private static final String LABEL_FOR_TRANSLATEABLE = "Z";
  
  /**
   * Char forms of the labels for the switch in read, which looks only at the character after the
   * opening bracket of a three-character tag.
   */
  private static final char CHAR_LABEL_FOR_ID = 'A';
  private static final char CHAR_LABEL_FOR_X = 'B';
  private static final char CHAR_LABEL_FOR_Y = 'C';
  private static final char CHAR_LABEL_FOR_W = 'D';
  private static final char CHAR_LABEL_FOR_H = 'E';
  private static final char CHAR_LABEL_FOR_ADDRESS = 'F';
  private static final char CHAR_LABEL_FOR_BORDERWIDTH = 'G';
  private static final char CHAR_LABEL_FOR_ISBORDERTOP = 'H';
  private static final char CHAR_LABEL_FOR_ISBORDERBOTTOM = 'I';
  private static final char CHAR_LABEL_FOR_ISBORDERLEFT = 'J';
  private static final char CHAR_LABEL_FOR_ISBORDERRIGHT = 'K';
  private static final char CHAR_LABEL_FOR_BORDERCOLOR = 'L';
  private static final char CHAR_LABEL_FOR_ISFILLED = 'M';
  private static final char CHAR_LABEL_FOR_FILLCOLOR = 'N';
  private static final char CHAR_LABEL_FOR_XDISTANCE = 'O';
  private static final char CHAR_LABEL_FOR_YDISTANCE = 'P';
  private static final char CHAR_LABEL_FOR_ISTOBEPRINTED = 'Q';
  private static final char CHAR_LABEL_FOR_ORDERGROUPID = 'R';
  private static final char CHAR_LABEL_FOR_ORDERNUMBER = 'S';
  private static final char CHAR_LABEL_FOR_VISIBLEGROUPMEMBER = 'T';
  private static final char CHAR_LABEL_FOR_ISFITTOSIZEX = 'U';
  private static final char CHAR_LABEL_FOR_ISFITTOSIZEY = 'V';
  private static final char CHAR_LABEL_FOR_PRINTFRAMEALWAYS = 'W';
  private static final char CHAR_LABEL_FOR_PRINTBACKGROUNDALWAYS = 'X';
  private static final char CHAR_LABEL_FOR_AFTERGROUP = 'Y';
  private static final char CHAR_LABEL_FOR_TRANSLATEABLE = 'Z';

  /**
   * Starts every border and fill setting from tableDefaults, spreading the single border width and
   * color to all four sides, and leaves all attribute overrides null. The defaults object itself
   * is not stored, so getTableDefaults stays null until setTableDefaults runs.
   */
  public PduiRGArea(int ID, double x, double y, PduiRGArea parent, PduiRGTableDefaults tableDefaults) {
    myID = ID;
    myShape = new Rectangle2D.Double(x, y, 0, 0);
    myParent = parent;
    myAddress = new String("");
    myIsContainer = true;
    myIsSelected = false;
    myIsFirst = true;

    myAreaList = new ArrayList<PduiRGArea> () ;
    myIsBorderTop = tableDefaults.myIsBorderTop;
    myIsBorderBottom = tableDefaults.myIsBorderBottom;
    myIsBorderLeft = tableDefaults.myIsBorderLeft;
    myIsBorderRight = tableDefaults.myIsBorderRight;
    myBorderWidth = tableDefaults.myBorderWidth;
    myBorderTopWidth = myBorderWidth;
    myBorderBottomWidth = myBorderWidth;
    myBorderLeftWidth = myBorderWidth;
    myBorderRightWidth = myBorderWidth;
    myBorderColor = tableDefaults.myBorderColor;
    myBorderTopColor = myBorderColor;
    myBorderBottomColor = myBorderColor;
    myBorderLeftColor = myBorderColor;
    myBorderRightColor = myBorderColor;
    myIsFilled = tableDefaults.myIsFilled;
    myFillColor = tableDefaults.myFillColor;
    myIsToBePrinted = false;
    myOrderGroupID = 0;
    myOrderNumber = 0;
    myIsVisibleGroupMember = false;
    myIsPrintFrameAlways = true;
    myIsPrintBackgroundAlways = true;
    myIsAfterGroup = false;
    myXDistance = tableDefaults.myXDistance;
    myYDistance = tableDefaults.myYDistance;
    myIsFitToSizeX = false;
    myIsFitToSizeY = false;
    myAttributeIsBorderTop = null;
    myAttributeIsBorderBottom = null;
    myAttributeIsBorderLeft = null;
    myAttributeIsBorderRight = null;
    myAttributeBorderTopWidth = null;
    myAttributeBorderBottomWidth = null;
    myAttributeBorderLeftWidth = null;
    myAttributeBorderRightWidth = null;
    myAttributeBorderTopColor = null;
    myAttributeBorderBottomColor = null;
    myAttributeBorderLeftColor = null;
    myAttributeBorderRightColor = null;

    // An ID of 0 asks for a fresh one: getMaxID climbs to the root and takes the largest ID in the
    // tree, so with existing IDs 1, 2 and 7 this area becomes 8. The new area is not yet in its
    // parent's list here, and with no parent at all the result is 1.
    if (myID == 0)
      myID = getMaxID() + 1;

    myIsShowBoundsOnly = false;
  }

///  For Print Debug //
  public void printStrings()
  {
     // Only walks the subtree; in this class no area prints anything itself.
     for (int i = 0; i < myAreaList.size(); i++) {
       PduiRGArea a = myAreaList.get(i);
       a.printStrings();
     }
  }

  /**
   * Selected areas get a solid hairline, red when first and orange otherwise; unselected areas get
   * a black dotted outline made of single-pixel dots.
   */
  private void drawDesignBounds(Graphics2D g, Rectangle2D.Double r, boolean isSelected, boolean isFirst) {
    if (isFirst) 
      g.setColor(isSelected ? Color.red : Color.black);
    else
      g.setColor(isSelected ? Color.orange : Color.black);

    // A zero-width BasicStroke draws the thinnest line the device supports, independent of zoom.
    g.setStroke(new BasicStroke(0f));

    if (isSelected) {
      g.draw(r);
    } else {
      // Dots every 3 units along each edge from the rounded corner coordinates; for x from 0 to 10
      // the top and bottom dots fall at 0, 3, 6 and 9.
      int step = 3;
      int x1 = (int)Math.round(r.getX());
      int x2 = (int)Math.round(r.getX() + r.getWidth());
      int y1 = (int)Math.round(r.getY());
      int y2 = (int)Math.round(r.getY() + r.getHeight());

      for (int i = y1; i < y2; i += step) {
        g.drawLine(x1, i, x1, i);
        g.drawLine(x2, i, x2, i);
      }

      for (int i = x1; i < x2; i += step) {
        g.drawLine(i, y1, i, y1);
        g.drawLine(i, y2, i, y2);
      }
      // Both loops stop before x2 and y2, so the bottom-right corner needs its own dot.
      g.drawLine(x2, y2, x2, y2);
    }
  }

  /**
   * Uses a fresh PduiRGTableDefaults, so the starting style is whatever that class's no-argument
   * constructor sets.
   */
  public PduiRGArea(int ID, double x, double y, PduiRGArea parent) {
    this(ID, x, y, parent, new PduiRGTableDefaults());
  }

  /**
   * ID 0 triggers automatic numbering in the main constructor, and the area starts at the parent's
   * origin with zero size.
   */
  public PduiRGArea(PduiRGArea parent) {
    this(0, 0, 0, parent);
  }

  /**
   * Deep-copies the subtree: the shape is copied and every child is cloned recursively and
   * re-parented to the copy, while colors and the attribute override objects are shared. The copy
   * keeps the same ID and the same parent as the original but is not added to that parent's list.
   */
  public Object clone() {
    PduiRGArea a;

    try {
      a = (PduiRGArea)super.clone();
    } catch (CloneNotSupportedException e) {
      // The error is shown in a dialog and the caller gets null.
      JOptionPane.showMessageDialog(null, e);
      return null;
    }

    a.myID = myID;
    a.myShape = (Rectangle2D.Double)myShape.clone();
    a.myParent = myParent;
    a.myAddress = new String(myAddress);
    a.myIsContainer = myIsContainer;
    a.myIsSelected = myIsSelected;
    a.myIsBorderTop = myIsBorderTop;
    a.myIsBorderBottom = myIsBorderBottom;
    a.myIsBorderLeft = myIsBorderLeft;
    a.myIsBorderRight = myIsBorderRight;
    a.myBorderWidth = myBorderWidth;
    a.myBorderTopWidth = myBorderTopWidth;
    a.myBorderBottomWidth = myBorderBottomWidth;
    a.myBorderLeftWidth = myBorderLeftWidth;
    a.myBorderRightWidth = myBorderRightWidth;
    a.myBorderColor = myBorderColor;
    a.myBorderTopColor = myBorderTopColor;
    a.myBorderBottomColor = myBorderBottomColor;
    a.myBorderLeftColor = myBorderLeftColor;
    a.myBorderRightColor = myBorderRightColor;
    a.myIsFilled = myIsFilled;
    a.myFillColor = myFillColor;
    a.myXDistance = myXDistance;
    a.myYDistance = myYDistance;
    a.myIsToBePrinted = myIsToBePrinted;
    a.myOrderGroupID = myOrderGroupID;
    a.myOrderNumber = myOrderNumber;
    a.myIsVisibleGroupMember = myIsVisibleGroupMember;
    a.myIsPrintFrameAlways = myIsPrintFrameAlways;
    a.myIsPrintBackgroundAlways = myIsPrintBackgroundAlways;
    a.myIsAfterGroup = myIsAfterGroup;
    a.myIsFitToSizeX = myIsFitToSizeX;
    a.myIsFitToSizeY = myIsFitToSizeY;
    a.myIsShowBoundsOnly = myIsShowBoundsOnly;
    a.myAttributeIsBorderTop = myAttributeIsBorderTop;
    a.myAttributeIsBorderBottom = myAttributeIsBorderBottom;
    a.myAttributeIsBorderLeft = myAttributeIsBorderLeft;
    a.myAttributeIsBorderRight = myAttributeIsBorderRight;
    a.myAttributeBorderTopWidth = myAttributeBorderTopWidth;
    a.myAttributeBorderBottomWidth = myAttributeBorderBottomWidth;
    a.myAttributeBorderLeftWidth = myAttributeBorderLeftWidth;
    a.myAttributeBorderRightWidth = myAttributeBorderRightWidth;
    a.myAttributeBorderTopColor = myAttributeBorderTopColor;
    a.myAttributeBorderBottomColor = myAttributeBorderBottomColor;
    a.myAttributeBorderLeftColor = myAttributeBorderLeftColor;
    a.myAttributeBorderRightColor = myAttributeBorderRightColor;

    // Without a new list the copy would share the original's ArrayList from Object.clone, and
    // changing the children of one would change both.
    a.myAreaList = new ArrayList<PduiRGArea>(myAreaList.size());

    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea ma = (PduiRGArea)myAreaList.get(i).clone();
      a.myAreaList.add(ma);
      // Each child clone still points at the original as parent, which getBorderRect would use for
      // its offset, so it is pointed at the copy here.
      ma.setParent(a);
    }

    return a;
  }

  /**
   * Writes one area block: the <area> marker, this area's tags, every child's block nested inside,
   * then <end>. If anything throws, the trace is printed and the rest of the block is not written.
   */
  public void write(PrintWriter f) {
    try {
      f.println("<area>");
      writeData(f);
      writeChildren(f);
      f.println("<end>");
    } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Order matters for read: the overall width tag G comes before the per-side width tokens and L
   * before the per-side color tokens, because reading G or L overwrites all four sides and the
   * tokens that follow then restore any side that differs.
   */
  public void writeData(PrintWriter f) throws IOException {
    writeValue(f, LABEL_FOR_ID, myID);
    writeValue(f, LABEL_FOR_X, myShape.x);
    writeValue(f, LABEL_FOR_Y, myShape.y);
    writeValue(f, LABEL_FOR_W, myShape.width);
    writeValue(f, LABEL_FOR_H, myShape.height);
    writeValue(f, LABEL_FOR_ADDRESS, myAddress);
    writeValue(f, LABEL_FOR_BORDERWIDTH, myBorderWidth);
    writeValue(f, TOKEN_FOR_BORDERTOPWIDTH, myBorderTopWidth);
    writeValue(f, TOKEN_FOR_BORDERBOTTOMWIDTH, myBorderBottomWidth);
    writeValue(f, TOKEN_FOR_BORDERLEFTWIDTH, myBorderLeftWidth);
    writeValue(f, TOKEN_FOR_BORDERRIGHTWIDTH, myBorderRightWidth);
    writeValue(f, LABEL_FOR_ISBORDERTOP, myIsBorderTop);
    writeValue(f, LABEL_FOR_ISBORDERBOTTOM, myIsBorderBottom);
    writeValue(f, LABEL_FOR_ISBORDERLEFT, myIsBorderLeft);
    writeValue(f, LABEL_FOR_ISBORDERRIGHT, myIsBorderRight);
    writeValue(f, LABEL_FOR_BORDERCOLOR, myBorderColor);
    writeValue(f, TOKEN_FOR_BORDERTOPCOLOR, myBorderTopColor);
    writeValue(f, TOKEN_FOR_BORDERBOTTOMCOLOR, myBorderBottomColor);
    writeValue(f, TOKEN_FOR_BORDERLEFTCOLOR, myBorderLeftColor);
    writeValue(f, TOKEN_FOR_BORDERRIGHTCOLOR, myBorderRightColor);
    writeValue(f, LABEL_FOR_ISFILLED, myIsFilled);
    writeValue(f, LABEL_FOR_FILLCOLOR, myFillColor);
    writeValue(f, LABEL_FOR_XDISTANCE, myXDistance);
    writeValue(f, LABEL_FOR_YDISTANCE, myYDistance);
    writeValue(f, LABEL_FOR_ISTOBEPRINTED, myIsToBePrinted);
    // The order group fields are saved only for areas with an address; an area without one keeps
    // the values it had before read, 0 for a freshly created area.
    if (myAddress.length() > 0) {
      writeValue(f, LABEL_FOR_ORDERGROUPID, myOrderGroupID);
      writeValue(f, LABEL_FOR_ORDERNUMBER, myOrderNumber);
    }
    writeValue(f, LABEL_FOR_VISIBLEGROUPMEMBER, myIsVisibleGroupMember);
    writeValue(f, LABEL_FOR_PRINTFRAMEALWAYS , myIsPrintFrameAlways);
    writeValue(f, LABEL_FOR_PRINTBACKGROUNDALWAYS, myIsPrintBackgroundAlways);
    writeValue(f, LABEL_FOR_AFTERGROUP, myIsAfterGroup);
    writeValue(f, LABEL_FOR_ISFITTOSIZEX, myIsFitToSizeX);
    writeValue(f, LABEL_FOR_ISFITTOSIZEY, myIsFitToSizeY);
    writeValue(f, LABEL_FOR_TRANSLATEABLE, myIsTranslateable);
  }

  /**
   * Writes the tag as <name> on its own line and the value on the next; a Color is stored as its
   * packed RGB int, and a null value leaves the tag with no value line.
   */
  public static void writeValue (PrintWriter f, String name, Object data) throws IOException
  {
    if (data instanceof Color) {
      data = new Integer(((Color)data).getRGB());
    }
    f.println("<" + name + ">");
    if (data != null) {
      f.println(data);
    }
  }
  
  /**
   * Consumes lines up to this area's end marker or end of input. Tag lines are remembered in
   * address and the next non-tag line is taken as that tag's value. A begin marker creates a child
   * of the type the marker names, adds it, and lets it read its own block recursively before this
   * loop resumes. A failure on one line is printed and reading goes on with the next line.
   */
  public void read(BufferedReader f) {
    if (f == null)
      return;
    
    String s = new String();
    String address = new String();
    boolean isMyAddress = true;

    while (isMyAddress && s != null){
      try {
        s = f.readLine();

        if (s != null){
          if (PduiRGFunctions.isAddress(s)){
            if (PduiRGFunctions.isAreaDescriptionEnd(s)){
              isMyAddress = false;
            }else if (PduiRGFunctions.isAreaDescriptionBegin(s)){
              // For a plain area, ID 0 gives the child a fresh number, which the <A> tag inside
              // its block then overwrites with the saved ID.
              PduiRGArea child = createChildByType(0, 0, 0, PduiRGFunctions.areaDescriptionType(s));

              // add ignores a null child, which createChildByType returns for an unknown type, and
              // the check below then starts no nested read.
              add(child);

              if (child != null) {
                child.read(f);
              }
            }
            else
              address = s;
          }else{
            // Tags whose second character is an uppercase letter use the compact format; lowercase
            // tags such as <id> belong to the long-name format handled in the chain further down.
            if (address.length() > 0 && address.charAt(1) >= 'A' && address.charAt(1) <= 'Z') {
              // A tag longer than three characters whose second character is the area letter is a
              // per-side token like <Ah>; any other long uppercase tag goes to readMyValue, and a
              // three-character tag like <B> is a single-letter label.
              if (address.length() > 3 && address.charAt(1) == CHAR_LABEL_FOR_ID) {
                if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERTOPWIDTH)) {
                  myBorderTopWidth = PduiRGFunctions.getValueOf(s, myBorderTopWidth);
                }
                else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERBOTTOMWIDTH)) {
                  myBorderBottomWidth = PduiRGFunctions.getValueOf(s, myBorderBottomWidth);
                }
                else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERLEFTWIDTH)) {
                  myBorderLeftWidth = PduiRGFunctions.getValueOf(s, myBorderLeftWidth);
                }
                else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERRIGHTWIDTH)) {
                  myBorderRightWidth = PduiRGFunctions.getValueOf(s, myBorderRightWidth);
                }
                else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERTOPCOLOR)) {
                  myBorderTopColor = PduiRGFunctions.getValueOf(s, myBorderTopColor);
                }
                else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERBOTTOMCOLOR)) {
                  myBorderBottomColor = PduiRGFunctions.getValueOf(s, myBorderBottomColor);
                }
                else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERLEFTCOLOR)) {
                  myBorderLeftColor = PduiRGFunctions.getValueOf(s, myBorderLeftColor);
                }
                else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERRIGHTCOLOR)) {
                  myBorderRightColor = PduiRGFunctions.getValueOf(s, myBorderRightColor);
                }
              } else if (address.length() > 3 && address.charAt(1) != CHAR_LABEL_FOR_ID) {
                readMyValue(address, s);
              } else {
                // The character after the opening bracket selects the field; unknown letters fall
                // through without effect.
                switch (address.charAt(1)) {
                case CHAR_LABEL_FOR_ID:
                  myID = PduiRGFunctions.getValueOf(s, myID);
                  break;
                case CHAR_LABEL_FOR_X:
                  myShape.x = PduiRGFunctions.getValueOf(s, myShape.x);
                  break;
                case CHAR_LABEL_FOR_Y:
                  myShape.y = PduiRGFunctions.getValueOf(s, myShape.y);
                  break;
                case CHAR_LABEL_FOR_W:
                  myShape.width = PduiRGFunctions.getValueOf(s, myShape.width);
                  break;
                case CHAR_LABEL_FOR_H:
                  myShape.height = PduiRGFunctions.getValueOf(s, myShape.height);
                  break;
                case CHAR_LABEL_FOR_ADDRESS:
                  setAddress(PduiRGFunctions.getValueOf(s, myAddress));
                  break;
                // Reading the overall width also resets the four per-side widths, which the
                // per-side tokens written after it then override.
                case CHAR_LABEL_FOR_BORDERWIDTH:
                  myBorderWidth = PduiRGFunctions.getValueOf(s, myBorderWidth);
                  myBorderTopWidth = myBorderWidth;
                  myBorderBottomWidth = myBorderWidth;
                  myBorderLeftWidth = myBorderWidth;
                  myBorderRightWidth = myBorderWidth;
                  break;
                case CHAR_LABEL_FOR_ISBORDERTOP:
                  myIsBorderTop = PduiRGFunctions.getValueOf(s, myIsBorderTop);
                  break;
                case CHAR_LABEL_FOR_ISBORDERBOTTOM:
                  myIsBorderBottom = PduiRGFunctions.getValueOf(s, myIsBorderBottom);
                  break;
                case CHAR_LABEL_FOR_ISBORDERLEFT:
                  myIsBorderLeft = PduiRGFunctions.getValueOf(s, myIsBorderLeft);
                  break;
                case CHAR_LABEL_FOR_ISBORDERRIGHT:
                  myIsBorderRight = PduiRGFunctions.getValueOf(s, myIsBorderRight);
                  break;
                // As with G, the overall color is copied to every side before any per-side color
                // tokens are read.
                case CHAR_LABEL_FOR_BORDERCOLOR:
                  myBorderColor = PduiRGFunctions.getValueOf(s, myBorderColor);
                  myBorderTopColor =  myBorderColor;
                  myBorderBottomColor =  myBorderColor;
                  myBorderLeftColor =  myBorderColor;
                  myBorderRightColor =  myBorderColor;
                  break;
                case CHAR_LABEL_FOR_ISFILLED:
                  myIsFilled = PduiRGFunctions.getValueOf(s, myIsFilled);
                  break;
                case CHAR_LABEL_FOR_FILLCOLOR:
                  myFillColor = PduiRGFunctions.getValueOf(s, myFillColor);
                  break;
                case CHAR_LABEL_FOR_XDISTANCE:
                  myXDistance = PduiRGFunctions.getValueOf(s, myXDistance);
                  break;
                case CHAR_LABEL_FOR_YDISTANCE:
                  myYDistance = PduiRGFunctions.getValueOf(s, myYDistance);
                  break;
                case CHAR_LABEL_FOR_ISTOBEPRINTED:
                  myIsToBePrinted = PduiRGFunctions.getValueOf(s, myIsToBePrinted);
                  break;
                case CHAR_LABEL_FOR_ORDERGROUPID:
                  myOrderGroupID = PduiRGFunctions.getValueOf(s, myOrderGroupID);
                  break;
                case CHAR_LABEL_FOR_ORDERNUMBER:
                  myOrderNumber = PduiRGFunctions.getValueOf(s, myOrderNumber);
                  break;
                case CHAR_LABEL_FOR_VISIBLEGROUPMEMBER:
                  myIsVisibleGroupMember = PduiRGFunctions.getValueOf(s, myIsVisibleGroupMember);
                  break;
                case CHAR_LABEL_FOR_ISFITTOSIZEX:
                  myIsFitToSizeX = PduiRGFunctions.getValueOf(s, myIsFitToSizeX);
                  break;
                case CHAR_LABEL_FOR_ISFITTOSIZEY:
                  myIsFitToSizeY = PduiRGFunctions.getValueOf(s, myIsFitToSizeY);
                  break;
                case CHAR_LABEL_FOR_PRINTFRAMEALWAYS:
                  myIsPrintFrameAlways = PduiRGFunctions.getValueOf(s, myIsPrintFrameAlways);
                  break;
                case CHAR_LABEL_FOR_PRINTBACKGROUNDALWAYS:
                  myIsPrintBackgroundAlways = PduiRGFunctions.getValueOf(s, myIsPrintBackgroundAlways);
                  break;
                case CHAR_LABEL_FOR_AFTERGROUP:
                  myIsAfterGroup = PduiRGFunctions.getValueOf(s, myIsAfterGroup);
                  break;
                case CHAR_LABEL_FOR_TRANSLATEABLE:
                  myIsTranslateable = PduiRGFunctions.getValueOf(s, myIsTranslateable);
                  break;
                }
              }
            } else if (address.equals("<id>")) {
              // Long-name tags; unlike G and L, <borderwidth> and <bordercolor> here set only the
              // overall value and leave the per-side settings as they were.
              myID = PduiRGFunctions.getValueOf(s, myID);
            } else if (address.equals("<x>")) {
              myShape.x = PduiRGFunctions.getValueOf(s, myShape.x);
            } else if (address.equals("<y>")) {
              myShape.y = PduiRGFunctions.getValueOf(s, myShape.y);
            } else if (address.equals("<w>")) {
              myShape.width = PduiRGFunctions.getValueOf(s, myShape.width);
            } else if (address.equals("<h>")) {
              myShape.height = PduiRGFunctions.getValueOf(s, myShape.height);
            } else if (address.equals("<address>")) {
              setAddress(PduiRGFunctions.getValueOf(s, myAddress));
            } else if (address.equals("<isbordertop>")) {
              myIsBorderTop = PduiRGFunctions.getValueOf(s, myIsBorderTop);
            } else if (address.equals("<isborderbottom>")) {
              myIsBorderBottom = PduiRGFunctions.getValueOf(s, myIsBorderBottom);
            } else if (address.equals("<isborderleft>")) {
              myIsBorderLeft = PduiRGFunctions.getValueOf(s, myIsBorderLeft);
            } else if (address.equals("<isborderright>")) {
              myIsBorderRight = PduiRGFunctions.getValueOf(s, myIsBorderRight);
            } else if (address.equals("<borderwidth>")) {
              myBorderWidth = PduiRGFunctions.getValueOf(s, myBorderWidth);
            } else if (address.equals("<bordercolor>")) {
              myBorderColor = PduiRGFunctions.getValueOf(s, myBorderColor);
            } else if (address.equals("<isfilled>")) {
              myIsFilled = PduiRGFunctions.getValueOf(s, myIsFilled);
            } else if (address.equals("<fillcolor>")) {
              myFillColor = PduiRGFunctions.getValueOf(s, myFillColor);
            } else if (address.equals("<xdistance>")) {
              myXDistance = PduiRGFunctions.getValueOf(s, myXDistance);
            } else if (address.equals("<ydistance>")) {
              myYDistance = PduiRGFunctions.getValueOf(s, myYDistance);
            } else if (address.equals("<istobeprinted>")) {
              myIsToBePrinted = PduiRGFunctions.getValueOf(s, myIsToBePrinted);
            } else if (address.equals("<ordergroupid>")) {
              myOrderGroupID = PduiRGFunctions.getValueOf(s, myOrderGroupID);
            } else if (address.equals("<ordernumber>")) {
              myOrderNumber = PduiRGFunctions.getValueOf(s, myOrderNumber);
            } else if (address.equals("<visiblegroupmember>")) {
              myIsVisibleGroupMember = PduiRGFunctions.getValueOf(s, myIsVisibleGroupMember);
            } else if (address.equals("<isfittosizex>")) {
              myIsFitToSizeX = PduiRGFunctions.getValueOf(s, myIsFitToSizeX);
            } else if (address.equals("<isfittosizey>")) {
              myIsFitToSizeY = PduiRGFunctions.getValueOf(s, myIsFitToSizeY);
            } else {
              // Lowercase tags not known here are passed on, so a subclass can read its own fields
              // without changing this chain.
              readMyValue(address, s);
            }
          }
        }
      } catch (Exception e) { e.printStackTrace(); }
    }
  }

  /**
   * Receives the tag line and its value line for each tag the read routine passes on; does nothing
   * in this class.
   */
  public void readMyValue(String address, String value)
  {
    // empty method, to be overridden by subclasses
  }
  
  /**
   * Children are written in list order, and read adds them back in the order it meets them, which
   * restores the drawing order.
   */
  public void writeChildren(PrintWriter f) {
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);
      a.write(f);
    }
  }

  /**
   * Replaces the style with the given defaults and keeps a reference for getTableDefaults. The
   * overall width is copied but the per-side widths keep their current values, whereas all four
   * per-side colors follow the default color.
   */
  public void setTableDefaults(PduiRGTableDefaults tableDefaults) {
    myTableDefaults = tableDefaults;
    myIsBorderTop = tableDefaults.myIsBorderTop;
    myIsBorderBottom = tableDefaults.myIsBorderBottom;
    myIsBorderLeft = tableDefaults.myIsBorderLeft;
    myIsBorderRight = tableDefaults.myIsBorderRight;
    myBorderWidth = tableDefaults.myBorderWidth;
    myBorderColor = tableDefaults.myBorderColor;
    myBorderLeftColor = tableDefaults.myBorderColor;
    myBorderRightColor = tableDefaults.myBorderColor;
    myBorderTopColor = tableDefaults.myBorderColor;
    myBorderBottomColor = tableDefaults.myBorderColor;
    myIsFilled = tableDefaults.myIsFilled;
    myFillColor = tableDefaults.myFillColor;
    myXDistance = tableDefaults.myXDistance;
    myYDistance = tableDefaults.myYDistance;
  }

  /**
   * Null until setTableDefaults has run, because the constructor reads its defaults without
   * keeping them.
   */
  public PduiRGTableDefaults getTableDefaults() {
    return myTableDefaults;
  }
  
  public void setShowBoundsOnly(boolean isShowBoundsOnly) {
     myIsShowBoundsOnly = isShowBoundsOnly;
  }

  /**
   * Must not be null: writeData and several lookups call methods on the stored address without
   * checking it.
   */
  public void setAddress(String address) {
    myAddress = address;
  }

  /**
   * Changes only the overall width, which writeData saves and getMinBorderWidth uses; the per-side
   * widths used by drawing and getBorderlessRect stay as they are.
   */
  public void setBorderWidth(double borderWidth) {
    myBorderWidth = borderWidth;
  }

  public void setOrderGroupID(int orderGroupID) {
    myOrderGroupID = orderGroupID;
  }

  public int getOrderGroupID() {
    return myOrderGroupID;
  }

  public void setOrderNumber(int orderNumber) {
    myOrderNumber = orderNumber;
  }

  public int getOrderNumber() {
    return myOrderNumber;
  }

  public void enableVisibleGroupMember(boolean enable) {
    myIsVisibleGroupMember = enable;
  }
  
  public boolean isVisibleGroupMember() {
    return myIsVisibleGroupMember;
  }
  
  public boolean isLabel(){
     return false; 
  }

  /**
   * Changes only the overall color; the per-side colors used when border lines are drawn stay as
   * they are.
   */
  public void setBorderColor(Color borderColor) {
    myBorderColor = borderColor;
  }

  public void setIsFilled(boolean isFilled) {
    myIsFilled = isFilled;
  }

  public void setIsContainer(boolean isContainer) {
    myIsContainer = isContainer;
  }

  public void setIsBorderTop(boolean isBorderTop) {
    myIsBorderTop = isBorderTop;
  }

  public void setIsBorderBottom(boolean isBorderBottom) {
    myIsBorderBottom = isBorderBottom;
  }

  public void setIsBorderLeft(boolean isBorderLeft) {
    myIsBorderLeft = isBorderLeft;
  }

  public void setIsBorderRight(boolean isBorderRight) {
    myIsBorderRight = isBorderRight;
  }

  public void setBorderColorLeft(Color c) {
    myBorderLeftColor = c;
  }

  public void setBorderColorRight(Color c) {
    myBorderRightColor = c;
  }

  public void setBorderColorTop(Color c) {
    myBorderTopColor = c;
  }

  public void setBorderColorBottom(Color c) {
    myBorderBottomColor = c;
  }

  public void setFillColor(Color fillColor) {
    myFillColor = fillColor;
  }

  public void setXDistance(double xDistance) {
    myXDistance = xDistance;
  }

  public void setYDistance(double yDistance) {
    myYDistance = yDistance;
  }

  public double getBorderWidth() {
    return myBorderWidth;
  }

  public Color getBorderColor() {
    return myBorderColor;
  }

  public boolean getIsFilled() {
    return myIsFilled;
  }

  public boolean getIsBorderTop() {
    return myIsBorderTop;
  }

  public boolean getIsBorderBottom() {
    return myIsBorderBottom;
  }

  public boolean getIsBorderLeft() {
    return myIsBorderLeft;
  }

  public boolean getIsBorderRight() {
    return myIsBorderRight;
  }

  public Color getFillColor() {
    return myFillColor;
  }

  public double getXDistance() {
    return myXDistance;
  }

  public double getYDistance() {
    return myYDistance;
  }

  public int getID() {
    return myID;
  }

  /**
   * Largest ID in this subtree including this area; a leaf returns its own ID.
   */
  public int getMaxChildID() {
    int maxID = myID;

    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea container = myAreaList.get(i);
      int childID = container.getMaxChildID();
      maxID = Math.max(maxID, childID);
    }
    return maxID;
  }

  /**
   * Delegates to the root so the maximum covers the whole tree, not just the subtree under this
   * area.
   */
  public int getMaxID() {
    if (myParent != null)
      return myParent.getMaxID();
    return getMaxChildID();
  }

  public void setID(int ID) {
    myID = ID;
  }

  /**
   * Depth-first search by ID, checking this area before its children in list order; the first
   * match ends the search and null means no match.
   */
  public PduiRGArea getChildAreaByID(int id) {
    int i = 0;
    PduiRGArea a = null;

    if (id == myID)
      return this;
    while ((i < myAreaList.size()) && (a == null)) {
      PduiRGArea child = myAreaList.get(i);

      a = child.getChildAreaByID(id);
      i++;
    }
    return a;
  }

  /**
   * Searches from the nearest enclosing PduiRGPage, or from the root when there is none, so areas
   * on other pages are not found.
   */
  public PduiRGArea getAreaByID(int id) {
    if (myParent == null || (this instanceof PduiRGPage))
      return getChildAreaByID(id);
    else
      return myParent.getAreaByID(id);
  }

  /**
   * Depth-first search by exact address with this area tested first. startId is passed unchanged
   * into the recursion, so it skips that many leading children at every level: with startId 1 the
   * first child of each visited area is never entered.
   */
  public PduiRGArea getChildAreaByAddress(String address, int startId) {
    if (getAddress().equals(address)) {
      return this;
    }

    int i = startId;
    PduiRGArea a = null;

    while ((i < myAreaList.size()) && (a == null)) {
      PduiRGArea child = myAreaList.get(i);

      a = child.getChildAreaByAddress(address, startId);
      i++;
    }
    return a;
  }

  public PduiRGArea getChildAreaByAddress(String address) {
    return getChildAreaByAddress(address, 0);
  }

  /**
   * Finds the first descendant whose address matches newArea's, depth-first in list order, and
   * puts newArea in its list slot. newArea takes over the old area's position and size and gets
   * the area whose list held the match as parent; the old area is dropped. Returns true as soon as
   * one replacement is made.
   */
  public boolean replace(PduiRGArea newArea) {
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea area = myAreaList.get(i);

      if (area.getAddress().equals(newArea.getAddress())) {
        newArea.setShape(area.getShape());
        newArea.setParent(this);
        myAreaList.remove(i);
        myAreaList.add(i, newArea);
        return true;
      }
      if (area.replace(newArea)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Pre-order: this area pulls its data first, then each child in list order.
   */
  public void fillChildrensData() {
    fillMyData();

    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);
      a.fillChildrensData();
    }
  }

  /**
   * Only addressed areas under a PduiRGPrintDocument root take part; the document is searched for
   * an area with the same address and, if one is found, its data is copied here through setData,
   * which also passes it to any descendant with that address.
   */
  public void fillMyData() {
    if (!getAddress().equals("")) {
      PduiRGArea a = getToplevelParent(); 

      if ((a instanceof PduiRGPrintDocument)) {
        PduiRGArea ea = ((PduiRGPrintDocument)a).getChildAreaByAddress(getAddress());

        if (ea != null)
          setData(getAddress(), ea.getData());
      }
    }
  }

  /**
   * Only forwards the page to each child; in this class no area transfers anything itself.
   */
  public void transferTableRowTupels(PduiRGPage page) {
    for (PduiRGArea area : myAreaList) {
      area.transferTableRowTupels(page);
    }
  }

  /**
   * Copies the values instead of keeping the passed rectangle, so later changes to either object
   * don't affect the other.
   */
  public void setShape(Rectangle2D.Double shape) {
    myShape.x = shape.x;
    myShape.y = shape.y;
    myShape.width = shape.width;
    myShape.height = shape.height;
  }

  /**
   * Same as setWidth(w, true); this class ignores the resizeRows flag.
   */
  public void setWidth(double w) {
    setWidth(w, true);
  }

  /**
   * A negative width flips the area to the left of x: with x at 50, w = -20 gives x 30 and width
   * 20, keeping the right edge at 50.
   */
  public void setWidth(double w, boolean resizeRows) {
    if (w >= 0) {
      myShape.width = w;
    } else {
      myShape.width = -w;
      myShape.x += w;
    }
  }

  public void setX(double x) {
    myShape.x = x;
  }

  public void setAreaY(double y) {
    myShape.y = y;
  }

  /**
   * Forwards to setAreaY; setHeight below forwards to setAreaHeight in the same way.
   */
  public void setY(double y) {
    setAreaY(y);
  }

  /**
   * Same flip as setWidth: y at 40 and h = -10 give y 30 and height 10.
   */
  public void setAreaHeight(double h) {
    if (h >= 0) {
      myShape.height = h;
    } else {
      myShape.height = -h;
      myShape.y += h;
    }
  }

  public void setHeight(double h) {
    setAreaHeight(h);
  }

  public String getAddress() {
    return myAddress;
  }

    /**
    * @param address The address
    * @return true or false
    * Validates if the address of the object is equal to the given address.
    */
    public boolean isMyAddress(String address) {
      // Exact comparison; an empty address matches only an empty argument.
      return myAddress.equals(address);
    }

    /**
    * @param address The address
    * @return true or false
    * Validates if the address of the object is equal to the given address or contains his address.
    */
    public boolean isMyAttribute(String address) {
      if (isAnyAddress()) {
          String addressPart1 = new String(address);
          String addressPart2 = new String("");
          for (int i = 0; i < address.length(); i++) {
              if (address.charAt(i) == ':') {
                  addressPart1 = new String(address.substring(0, i));
                  addressPart2 = new String(address.substring(i + 1));
                  break;
              }
          }
          // Compares only the text before the first colon: 'cell:Ah' counts as an attribute of an
          // area addressed 'cell', while 'cells:Ah' does not. An area with an empty address always
          // answers false.
          return myAddress.equals(addressPart1);
      }
      return false;
    }

    /**
    * @return true or false
    * Validates if the object has an address (not blank).
    */
    public boolean isAnyAddress() {
      return ((myAddress != null) && (myAddress.equals("") == false));
    }

    /**
    * @param address The address
    * @return true or false
    * If address blank or object address is not equal to the given address return null, otherwise the part of address which is attribute of the object.
    */
    public String getMyAddressAttribute(String address) {
        if (isAnyAddress()) {
            // Search separation character
            String addressPart1;
            String addressPart2;
            // 'cell:Ah' splits into 'cell' and 'Ah', while a plain 'cell' gives an empty attribute
            // part, so a matching area returns an empty string rather than null; null means no
            // match or no address.
            int separationPoint = address.indexOf(":");
            if (separationPoint != -1) {
                addressPart1 = address.substring(0, separationPoint);
                addressPart2 = address.substring(separationPoint + 1);
            } else {
                addressPart1 = address;
                addressPart2 = "";
            }
            // Test
            if (isMyAddress(addressPart1)) {
                return addressPart2;
            }
        }
        return null;
    }

    /**
    * Set the attribute of the object which is defined by the given token or nothing if token undefined.
    * @param attributeToken The attribute token
    * @param content The attribute content to be set
    */
    public void setAttribute(String attributeToken, String content) {
      // Stores a runtime override for the attribute named by the token; unknown tokens and a null
      // token change nothing.
      if (attributeToken != null) {
        if (attributeToken.equals(TOKEN_FOR_ISBORDERTOP)) {
          // new Boolean is true only for the text 'true' in any letter case; any other content,
          // including null, gives false.
          myAttributeIsBorderTop = new Boolean(content);
        } else if (attributeToken.equals(TOKEN_FOR_ISBORDERBOTTOM)) {
          myAttributeIsBorderBottom = new Boolean(content);
        } else if (attributeToken.equals(TOKEN_FOR_ISBORDERLEFT)) {
          myAttributeIsBorderLeft = new Boolean(content);
        } else if (attributeToken.equals(TOKEN_FOR_ISBORDERRIGHT)) {
          myAttributeIsBorderRight = new Boolean(content);
        } else if (attributeToken.equals(TOKEN_FOR_BORDERTOPWIDTH)) {
          // new Double throws NumberFormatException for content that isn't a number and
          // NullPointerException for null, and the exception reaches the caller. The value is
          // taken as centimeters when the borders are drawn.
          myAttributeBorderTopWidth = new Double(content);
        } else if (attributeToken.equals(TOKEN_FOR_BORDERBOTTOMWIDTH)) {
          myAttributeBorderBottomWidth = new Double(content);
        } else if (attributeToken.equals(TOKEN_FOR_BORDERLEFTWIDTH)) {
          myAttributeBorderLeftWidth = new Double(content);
        } else if (attributeToken.equals(TOKEN_FOR_BORDERRIGHTWIDTH)) {
          myAttributeBorderRightWidth = new Double(content);
        } else if (attributeToken.equals(TOKEN_FOR_BORDERTOPCOLOR)) {
          myAttributeBorderTopColor = PduiRGFunctions.getValueOf(content, myAttributeBorderTopColor);
        } else if (attributeToken.equals(TOKEN_FOR_BORDERBOTTOMCOLOR)) {
          myAttributeBorderBottomColor = PduiRGFunctions.getValueOf(content, myAttributeBorderBottomColor);
        } else if (attributeToken.equals(TOKEN_FOR_BORDERLEFTCOLOR)) {
          myAttributeBorderLeftColor = PduiRGFunctions.getValueOf(content, myAttributeBorderLeftColor);
        } else if (attributeToken.equals(TOKEN_FOR_BORDERRIGHTCOLOR)) {
          myAttributeBorderRightColor = PduiRGFunctions.getValueOf(content, myAttributeBorderRightColor);
        }
      }
    }

    /**
     * Resolves a dot-separated path. For 'order.total', an area addressed 'order' strips its own
     * part and asks each child for 'total', returning the first non-null answer. An area without
     * an address passes the whole path down, so unaddressed containers are transparent to the
     * lookup.
     */
    public String getData(String address) {
    	// check this object
        if (address.equals(getAddress())) {
        	// matching, return data
            return getData();
        }
        	
        // check first part of address only
        if (isAnyAddress() && !getAddress().equals(getFirstAddressPart(address))) {
        	// A non-matching addressed area drops out silently here; only an area that accepted
        	// the path and found no child for the rest reports to stderr.
        	return null;
        }

        String secondAddressPart;
        if (isAnyAddress()) {
        	// Reaching this line with an address means the path's first part equalled it and the
        	// path was longer, so a dot follows and the substring skips both.
        	secondAddressPart = address.substring(getAddress().length() + 1);
        } else {
        	secondAddressPart = address;
        }

        for (PduiRGArea area : myAreaList) {
        	String result = area.getData(secondAddressPart);

        	if (result != null) {
        		return result;
        	}
        }
        System.err.println("No such child: " + address);
      return null;
    }
    
    /**
     * 'order.total' gives 'order'; a path with no dot is returned whole.
     */
    private static String getFirstAddressPart(String address) {
    	int index = address.indexOf('.');
		if (index == -1) {
			// no more parts to come
			return address;
		} else {
			return address.substring(0, index);
		}
	}

	/**
	 * firstChildID skips leading children of this area only; each remaining child gets the
	 * two-argument setData and passes the content through its whole subtree.
	 */
	public void setData(String address, String content, int firstChildID) {
        for (int i = firstChildID; i < myAreaList.size(); i++) {
            PduiRGArea a = myAreaList.get(i);
            a.setData(address, content);
        }
    }

    /**
     * Every area in the subtree with the exact address gets the content, so duplicated addresses
     * all receive it, and the recursion continues below a match as well.
     */
    public void setData(String address, String content) {
      if (isMyAddress(address)) {
        myData = content;
      }
      setData(address, content, 0);
    }

    /**
     * Does nothing in this class.
     */
    public void setTableData(String address, String content) {
      // empty method, to be overridden
    }
    
    /**
     * Returns a new result for an area that matches and stops there; otherwise threads result
     * through the children, so a later match in depth-first order replaces an earlier one, and
     * with no match the passed result comes back unchanged.
     */
    public PduiRGPrepareResult prepareData(String address, String content, PduiRGPrepareResult result) {
        if (isMyAddress(address)) {
            return new PduiRGPrepareResult(address, content);
        }
        PduiRGPrepareResult pr = result;
        for (int i = 0; i < myAreaList.size(); i++) {
            PduiRGArea a = myAreaList.get(i);
            pr = a.prepareData(address, content, pr);
        }
        return pr;
    }

    /**
     * Areas whose address starts with $V become page counters: the text after $V sits between the
     * page number and the total, so '$V/' on page 3 of 10 shows '3/10'. The address must be longer
     * than two characters, so a bare '$V' is left alone.
     */
    public void setPageNumber(int page, int total) {
     String ad = getAddress();

    if ((ad.length() > 2) && (ad.substring(0, 2).equals("$V"))) {
        setData(ad, new String(Integer.toString(page) + ad.substring(2) + Integer.toString(total)));
      }
    // Children are reached by list index, so every descendant gets the chance to set its own
    // counter.
    for (int i = 0; i < getNumberOfChildren(); i++) {
        PduiRGArea a = getChildByID(i);
        a.setPageNumber(page, total);
    }
  }

    /**
     * id is a list index, not an area ID. The child at that index is cloned, emptied of its data
     * and appended as the last child; an index out of range does nothing.
     */
    public void addChildOfID(int id) {
        PduiRGArea a = getChildByID(id);
        if (a != null) {
            PduiRGArea newA = (PduiRGArea)a.clone();
            // A table drops its data rows; any other area has its attribute overrides reset
            // through clearData.
            if (newA instanceof PduiRGTable)
              ((PduiRGTable)newA).deleteAllDataTupels();
            else
              newA.clearData();
            add(newA);
        }
    }
    
    /**
     * In this class clearing means dropping every runtime attribute override so drawing falls back
     * to the stored settings; the content in myData is left as it is.
     */
    public void clearData() {
      myAttributeIsBorderTop = null;
      myAttributeIsBorderBottom = null;
      myAttributeIsBorderLeft = null;
      myAttributeIsBorderRight = null;
      myAttributeBorderTopWidth = null;
      myAttributeBorderBottomWidth = null;
      myAttributeBorderLeftWidth = null;
      myAttributeBorderRightWidth = null;
      myAttributeBorderTopColor = null;
      myAttributeBorderBottomColor = null;
      myAttributeBorderLeftColor = null;
      myAttributeBorderRightColor = null;
    }
    
    public String getData() {
    return myData;
  }
  /**
   * Takes a list position, not the myID value; out of range, including negative, gives null.
   */
  public PduiRGArea getChildByID(int id) {
    if ((myAreaList.size() > id) && (id >= 0)){
      return myAreaList.get(id);
    }
    else {
      return null;
    }
  }

  /**
   * List position of child, or -1 when it is not in this area's list.
   */
  public int getIDByChild(PduiRGArea child) {
    return myAreaList.indexOf(child);
  }

  public int getNumberOfChildren() {
    if (myAreaList == null){
      return 0;
    }
    else {
     return myAreaList.size(); }
  }

  /**
   * Counts descendants, not this area: two children with three children each give 2 + 6 = 8.
   */
  public int getNumberOfAllChildren() {
    PduiRGArea a;
    int ccnum = 0;
      
    for (int i = 0; i < getNumberOfChildren(); i++) {
      a = getChildByID(i);
      ccnum = ccnum + a.getNumberOfAllChildren();
    }
    return getNumberOfChildren() + ccnum;
  }

  /**
   * Appends as the last child, so it is drawn on top; a null child is ignored.
   */
  public void add(PduiRGArea child) {
    if (myAreaList != null && child != null) {
      child.setParent(this);
      myAreaList.add(child);
    }
  }

  /**
   * Drops a new child of objectType at the absolute point (x, y) into the deepest container
   * holding that point. Children are tried in list order and the first that accepts wins; if none
   * does, this area creates the child at the point converted into its own coordinates. Returns
   * null when this area is not a container or the point lies outside it. scale is passed down
   * unchanged and not used here.
   */
  public PduiRGArea addChild(int ID, double x, double y, boolean selected, int objectType, double scale) {
    // rx and ry are the point relative to this area's absolute corner, the coordinates a child's
    // shape is stored in; with this area at (100, 50) a click at (130, 70) gives (30, 20).
    Rectangle2D.Double r = getBorderRect();
    double rx = x - r.x;
    double ry = y - r.y;

    PduiRGArea addedChild = null;

    if (myIsContainer) {
      if (isPointOfArea(x, y)) {
        int i = 0;

        while ((addedChild == null) && (i < myAreaList.size())) {
          PduiRGArea a = myAreaList.get(i);

          addedChild = a.addChild(ID, x, y, selected, objectType, scale);
          i++;
        }
        if (addedChild == null) {
          addedChild = createChildByType(ID, rx, ry, objectType);
          addedChild.setSelected(selected);
          myAreaList.add(addedChild);
        }
      }
    }
    return addedChild;
  }

  /**
   * Maps a type code to a new area: 0 PduiRGArea, 1 PduiRGPage, 10 PduiRGText, 20 PduiRGRectangle,
   * 21 PduiRGLine, 40 PduiRGImage, 50 PduiRGBarcode, 60 PduiRGChart, 100 PduiRGTable, 101
   * PduiRGTableRow, 1000 PduiRGDocument and 9999 PduiRGProprt. Any other code returns null.
   */
  public PduiRGArea createChildByType(int ID, double rx, double ry, int objectType)
  {
    PduiRGArea addedChild = null;
    
    switch (objectType) {
      case 0:
        addedChild = new PduiRGArea(ID, rx, ry, this);
      break;
      case 1:
        addedChild = new PduiRGPage(ID, rx, ry);
      break;
      case 10:
        addedChild = new PduiRGText(ID, rx, ry, this);
        // Leaf types are marked non-containers, so addChild never descends into them and the new
        // child goes to the enclosing container instead.
        addedChild.setIsContainer(false);
      break;
      case 20:
        addedChild = new PduiRGRectangle(ID, rx, ry, this);
        addedChild.setIsContainer(false);
      break;
      case 21:
        addedChild = new PduiRGLine(ID, rx, ry, this);
        addedChild.setIsContainer(false);
      break;
      case 40:
        addedChild = new PduiRGImage(ID, rx, ry, this);
        addedChild.setIsContainer(false);
      break;
      case 50:
        addedChild = new PduiRGBarcode(ID, rx, ry, this);
        addedChild.setIsContainer(false);
      break;
      case 60:
        addedChild = new PduiRGChart(ID, rx, ry, this);
        addedChild.setIsContainer(false);
      break;
      case 100:
        addedChild = new PduiRGTable(ID, rx, ry, this);
      break;
      case 101:
        addedChild = new PduiRGTableRow(this);
      break;
      case 1000:
        addedChild = new PduiRGDocument();
      break;
      case 9999:
          addedChild = new PduiRGProprt(ID, rx, ry, this);
        break;
    }
    return addedChild;
  }

  /**
   * Adopts a and moves it to this area's top-left corner, discarding its old position.
   */
  public void addChildArea(PduiRGArea a) {
    if (myAreaList != null) {
      a.setParent(this);
      a.myShape.x = 0;
      a.myShape.y = 0;
      myAreaList.add(a);
    }
  }

  /**
   * The parent is set before the border rectangle is read, so r is a's position under this area in
   * absolute coordinates, and subtracting (x, y) stores that position shifted by the given origin.
   * With this area at (100, 50), a's shape at (10, 10) and (x, y) = (100, 50), the stored shape
   * stays at (10, 10).
   */
  public void addChildAreaRelative(PduiRGArea a, double x, double y) {
    if (myAreaList != null){
      a.setParent(this);
      Rectangle2D.Double r = a.getBorderRect();
      a.myShape.x = r.getX() - x;
      a.myShape.y = r.getY() - y;
      myAreaList.add(a);
    }
  }

  /**
   * Returns whether something was removed; the removed child keeps its parent link.
   */
  public boolean removeChild(PduiRGArea child) {
    if (myAreaList != null){
      return myAreaList.remove(child);
    }
    else {
     return false; }
  }

  public PduiRGArea removeChild(int id) {
    if (myAreaList != null && myAreaList.size() > id)
      return myAreaList.remove(id);
    return null;
  }
  
  /**
   * Empties the subtree from the end of each list, emptying each removed child in turn; the
   * removed areas keep their parent links.
   */
  public void removeAllChildren() {
    if (myAreaList != null){
      for (int i = myAreaList.size()-1; i >= 0; i--){
        PduiRGArea a = myAreaList.remove(i);
        a.removeAllChildren();
      }
    }
  }

  public PduiRGArea getParent(){
    return myParent;
  }

  /**
   * Moves a to the end by shifting every later child one slot left, so the others keep their
   * relative order; matching is by identity, and an a not in the list changes nothing. [p, a, q]
   * becomes [p, q, a].
   */
  public void makeLastChild(PduiRGArea a) {
    for (int i = 0; i < myAreaList.size(); i++) {
      if (myAreaList.get(i) == a) {
        for (int j = i + 1; j < myAreaList.size(); j++)
          myAreaList.set(j - 1, myAreaList.get(j));
        myAreaList.set(myAreaList.size() - 1, a);
        break;
      }
    }
  }

  /**
   * Mirror of makeLastChild: earlier children shift one slot right and a goes to index 0, so [p,
   * a, q] becomes [a, p, q].
   */
  public void makeFirstChild(PduiRGArea a) {
    for (int i = 0; i < myAreaList.size(); i++) {
      if (myAreaList.get(i) == a) {
        for (int j = i - 1; j >= 0; j--)
          myAreaList.set(j + 1, myAreaList.get(j));
        myAreaList.set(0, a);
        break;
      }
    }
  }

  /**
   * Being last means drawn last and found first by getAreaByPosition; a root area has no list to
   * move in and is left alone.
   */
  public void bringToFront() {
    if (myParent != null)
      myParent.makeLastChild(this);
  }

  public void sendToBack() {
    if (myParent != null)
      myParent.makeFirstChild(this);
  }

  public void setParent(PduiRGArea parent) {
    myParent = parent;
  }

  /**
   * Returns the absolute left edge from getBorderRect, which already adds every ancestor's offset;
   * getYOffset below does the same for the top edge.
   */
  public double getXOffset() {
    Rectangle2D.Double r = getBorderRect();
    double parentXOffset = 0;

    if (myParent != null)
      parentXOffset = myParent.getXOffset();
    return r.x;
  }

  public double getYOffset() {
    Rectangle2D.Double r = getBorderRect();
    double parentYOffset = 0;

    if (myParent != null)
      parentYOffset = myParent.getYOffset();
    return r.y;
  }

  public boolean isContainer() {
    return myIsContainer;
  }

  /**
   * Selection spreads to the whole subtree, so selecting a container also marks every descendant.
   */
  public void setSelected(boolean selected) {
    myIsSelected = selected;
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);
      a.setSelected(selected);
    }
  }

  public void setFirst(boolean isFirst) {
    myIsFirst = isFirst;
  }

  public boolean isFirst() {
    return myIsFirst;
  }

  public boolean isSelected() {
    return myIsSelected;
  }

  /**
   * Tests the point against the parent's absolute rectangle, edges included; a root area answers
   * false.
   */
  public boolean isInsideDesignBounds(double x, double y) {
    if (myParent != null) {
      Rectangle2D.Double r = myParent.getBorderRect();

      if ((x >= r.x) && (x <= r.x + r.width))
        if ((y >= r.y) && (y <= r.y + r.height))
          return true;
    }
    return false;
  }

  /**
   * Picks a cursor from where the point lies against the absolute rectangle: strict interior means
   * move, a RESIZE_BORDERWIDTH band just outside an edge means that edge's resize, the square just
   * outside a corner means the corner resize, and anything else a crosshair. For r at (0, 0, 100,
   * 50), (50, 20) moves, (-3, 20) gives west resize and (-3, -3) north-west.
   */
  public Cursor cursorForPoint(double x, double y) {
    Rectangle2D.Double r = getBorderRect();

    // Edges are excluded from the move test, so a point exactly on an edge, such as (0, 20), falls
    // to the resize checks below.
    if (x > r.x && x < r.x + r.width && y > r.y && y < r.y + r.height)
      return new Cursor(Cursor.MOVE_CURSOR);

    double borderWidth = RESIZE_BORDERWIDTH;

    if (x <= r.x && x >= r.x - borderWidth && y > r.y && y < r.y + r.height)
      return new Cursor(Cursor.W_RESIZE_CURSOR);
    if (x >= r.x + r.width && x <= r.x + r.width + borderWidth && y > r.y && y < r.y + r.height)
      return new Cursor(Cursor.E_RESIZE_CURSOR);
    if (x > r.x && x < r.x + r.width && y <= r.y && y >= r.y - borderWidth)
      return new Cursor(Cursor.N_RESIZE_CURSOR);
    if (x > r.x && x < r.x + r.width && y >= r.y + r.height && y <= r.y + r.height + borderWidth)
      return new Cursor(Cursor.S_RESIZE_CURSOR);
    if (x <= r.x && x >= r.x - borderWidth && y <= r.y && y >= r.y - borderWidth)
      return new Cursor(Cursor.NW_RESIZE_CURSOR);
    if (x >= r.x + r.width && x <= r.x + r.width + borderWidth && y <= r.y && y >= r.y - borderWidth)
      return new Cursor(Cursor.NE_RESIZE_CURSOR);
    if (x <= r.x && x >= r.x - borderWidth && y >= r.y + r.height && y <= r.y + r.height + borderWidth)
      return new Cursor(Cursor.SW_RESIZE_CURSOR);
    if (x >= r.x + r.width && x <= r.x + r.width + borderWidth && y >= r.y + r.height && y <= r.y + r.height + borderWidth)
      return new Cursor(Cursor.SE_RESIZE_CURSOR);

    return new Cursor(Cursor.CROSSHAIR_CURSOR);
  }

    /**
     * Retrieve the cursor matching the given position
     * @param x x-position of the mouse cursor
     * @param y y-position of the mouse cursor
     */
    public Cursor getCursorForPoint(double x, double y) {
      // Outside preview mode there is never a cursor. Inside, the point must lie in this area, and
      // the first child in list order that returns a cursor wins; this class itself contributes
      // none, so a non-null result can only come from an override further down the tree.
      if (getToplevelParent().isInPreviewMode()) {
          Rectangle2D.Double r = getBorderRect();
          if ((x >= r.getX()) && (x <= r.getX() + r.getWidth())) {
             if ((y >= r.getY()) && (y <= r.getY() + r.getHeight())) {
                Cursor cursor = null;
                for (int i = 0; i < getNumberOfChildren(); i++) {
                    // Get child
                    PduiRGArea child = getChildByID(i);
                    
                    // Search cursor
                    cursor = child.getCursorForPoint(x, y);
                    
                    // Return cursor if found
                    if (cursor != null) {
                      return cursor;
                    }
                }
             }
          }
      }
      return null;
    }
    
  /**
   * Base answers for this class: no page-sum address, no decimal places, the border rectangle as
   * the largest possible rectangle, no table address and no extra table height.
   */
  public String getPageSumAreaAddress() {
    return "";
  }
    
  public int getDecimalPrecision() {
    return 0;
  }
  
  public Rectangle2D.Double getMaxPossibleRect() {
    return getBorderRect();
  }

  public String getToplevelTableAddress() {
    return null;
  }

  public double getSurroundingTablesAdditionalHeight(double y) {
    return 0;
  }

  /**
  * @return The border rectangle
  */
  public Rectangle2D.Double getBorderRect() {
    // Turns the parent-relative shape into absolute coordinates by adding the parent's absolute
    // corner, found recursively, so each call walks to the root. A parent at (10, 20) and a shape
    // at (5, 5, 30, 40) give (15, 25, 30, 40).
    double parentXOffset = 0;
    double parentYOffset = 0;
    Rectangle2D.Double pr;
    // getShape returns a new rectangle, so adding the offsets leaves myShape untouched and callers
    // may change the result.
    Rectangle2D.Double r = getShape();

    if (myParent != null) {
      pr = myParent.getBorderRect();
      parentXOffset = pr.x;
      parentYOffset = pr.y;
    }
    r.x += parentXOffset;
    r.y += parentYOffset;
    return r;
  }
  
  /**
   * Shrinks the border rectangle by the distances on every side: width 100 with myXDistance 5
   * gives x + 5 and width 90.
   */
  public Rectangle2D.Double getInnerBorderRect() {
    Rectangle2D.Double r = getBorderRect();
    r.x += myXDistance;
    r.y += myYDistance;
    r.width -= 2.0 * myXDistance;
    r.height -= 2.0 * myYDistance;
    return r;
  }
  
  /**
   * Insets the border rectangle by the width of each enabled border, using at least 0.2 per side,
   * so the fill stays off the lines. With left and right borders of 2 and 1 on a width of 100, x
   * moves by 2 and the width becomes 97. A zero width or height comes back unchanged. Only the
   * stored per-side widths are used here, not the runtime overrides.
   */
  public Rectangle2D.Double getBorderlessRect() {
    // get rectangle
    Rectangle2D.Double r = getBorderRect();
    // validate rectangle
    if ((r.getWidth() > 0.0) && (r.getHeight() > 0.0)) {
      // get border offsets
      double borderTopOffset = getBorderOffset(myBorderTopWidth);
      double borderBottomOffset = getBorderOffset(myBorderBottomWidth);
      double borderLeftOffset = getBorderOffset(myBorderLeftWidth);
      double borderRightOffset = getBorderOffset(myBorderRightWidth);
      // process offsets
      if (myIsBorderLeft) {
        r.x += borderLeftOffset;
        r.width -= borderLeftOffset;
      }
      if (myIsBorderTop) {
        r.y += borderTopOffset;
        r.height -= borderTopOffset;
      }
      if (myIsBorderRight) {
        r.width -= borderRightOffset;
      }
      if (myIsBorderBottom) {
        r.height -= borderBottomOffset;
      }
    }
    // return rectangle
    return r;
  }
  
  public double getChildrenMinY(double yd, double ya) {
    double h = 0;
    double ymax = 0;
    Rectangle2D.Double r;
    double ypos, height;

    for (int i = 0; i < myAreaList.size(); i++) {
      r = myAreaList.get(i).getShape();
      if (r.height < 0) {
        ypos = r.y - r.height;
        height = -r.height;
      } else {
        ypos = r.y;
        height = r.height;
      }
      if (ypos < yd && ypos + height > ya)
       if (ymax < ypos + height + ypos - ya)
        ymax = ypos + height + ypos - ya;
    }
    return ymax;
  }
  
  /**
   * Decides whether child may take the absolute rectangle tryRect; a rectangle lying wholly inside
   * this area's border rectangle, edges included, is accepted by the first test.
   */
  public boolean isAllowedChildSize(PduiRGArea child, Rectangle2D.Double tryRect) {
    Rectangle2D.Double r = getBorderRect();
    if ((tryRect.x >= r.x)
    && (tryRect.x + tryRect.width <= r.x + r.width)
      && (tryRect.y >= r.y) && (tryRect.y + tryRect.height <= r.y + r.height))
      return true;
    if ((tryRect.x < r.x + 10.0)
    || (tryRect.x + tryRect.width > r.x + r.width + 10.0)
      || (tryRect.y < r.y + 10.0) || (tryRect.y + tryRect.height > r.y + r.height + 10.0))
      return true;
    return false;
  }

  /**
   * True only if r contains the current absolute rectangle of every child, edges included; the
   * resize methods use it so a container can't shrink past its contents. With no children any r
   * passes.
   */
  private boolean isBigEnoughForChildren(Rectangle2D.Double r) {
    for (int i = 0; i < myAreaList.size(); i++) {
      // The children's rectangles come from this area's current position, not from r, so moving
      // the left edge right past a child's left edge fails the test.
      Rectangle2D.Double cr = myAreaList.get(i).getBorderRect();
      if (r.x > cr.x ||
              r.x + r.width < cr.x + cr.width ||
              r.y > cr.y ||
              r.y + r.height < cr.y + cr.height
          )
        return false;
    }
    return true;
  }
  
  /**
   * Edges included; the resize band outside the edges is tested by isPointInsideScalingArea
   * instead.
   */
  public boolean isPointOfArea(double x, double y) {
    Rectangle2D.Double r = getBorderRect();

    if (x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height){
      return true;
    }

    return false;
  }

  public boolean isPointInsideScalingArea(double x, double y) {
    Rectangle2D.Double r = getBorderRect();

    // Grows the rectangle by RESIZE_BORDERWIDTH on each side: for r at (0, 0, 100, 50), x may run
    // from -5 to 105.
    if (x >= r.x - RESIZE_BORDERWIDTH && x <= r.x + r.width + RESIZE_BORDERWIDTH &&
        y >= r.y - RESIZE_BORDERWIDTH && y <= r.y + r.height + RESIZE_BORDERWIDTH){
      return true;
    }

    return false;
  }
  
  /**
   * Returns this area's ID whatever the point; the coordinates are ignored in this class.
   */
  public int getSelectedID(int x, int y){
    return myID;
  }
  
  /**
   * Does nothing in this class, and markChild, isHitHorizontalLines and isHitVerticalLines below
   * give the same neutral answers: no drawing and no line hit.
   */
  public void startSplitLine(Graphics2D g, int direction){
  }
  
  public void markChild(Graphics2D g) {
  }
  
  public boolean isHitHorizontalLines(double x, double y) {
    return false;
  }
  
  public boolean isHitVerticalLines(double x, double y) {
    return false;
  }
  
  /**
   * Sets the far corner to the absolute point (x, y) while the near corner stays fixed. With the
   * parent at (100, 100), myShape.x 10 and x = 150, the width becomes 150 - 100 - 10 = 40. A point
   * left of or above the corner gives a negative size, which getShape normalizes.
   */
  public void setSize(double x, double y) {
    double relativeX = x;
    double relativeY = y;

    if (myParent != null) {
      Rectangle2D.Double r = myParent.getBorderRect();

      relativeX = x - r.x;
      relativeY = y - r.y;
    }

    myShape.width = relativeX - myShape.x;
    myShape.height = relativeY - myShape.y;
  }

  /**
   * Shifts the area by the delta (x, y). The shifted absolute rectangle is checked against the
   * parent, and in design mode a refused move is dropped completely rather than clipped; outside
   * design mode, or without a parent, the move always happens.
   */
  public void movePosition(double x, double y) {
    double allowedX = x;
    double allowedY = y;
    if (myParent != null) {
      myParent.getBorderRect();

      Rectangle2D.Double r = getBorderRect();

      r.x += x;
      r.y += y;

      // getBuilder is reached only when the parent refuses, so the design-mode lookup, which casts
      // the root to PduiRGDocument, runs only then.
      if (!myParent.isAllowedChildSize(this, r) && getBuilder().isInDesignMode()) {
        allowedX = 0;
        allowedY = 0;
      }
    }
    myShape.x = (myShape.x + allowedX);
    myShape.y = (myShape.y + allowedY);
  }

  /**
   * Moves by the delta, then snaps the new absolute corner to the grid on each axis with a
   * positive snap value. The allowance check uses the rectangle spanned by minX..maxX and
   * minY..maxY shifted by the delta, not this area's own rectangle. The returned point is the gap
   * between where the plain move would have put the corner and where it ended: a target x of 103
   * snapped to 100 gives 3. An axis without snapping returns 0.
   */
  public Point2D.Double moveToSnap(double x, double y, double snapX, double snapY, double minX, double minY, double maxX, double maxY) {
      double allowedX = x;
      double allowedY = y;
      double parentXOffset = 0;
      double parentYOffset = 0;
      Rectangle2D.Double r = getBorderRect();
      Rectangle2D.Double pr;

      // tryX and tryY are the absolute corner the plain move aims for, kept for computing the
      // returned gap.
      double tryX = r.getX()+x;
      double tryY = r.getY()+y;
      Rectangle2D.Double markedRect = new Rectangle2D.Double();

      markedRect.setRect(
              minX,
              minY,
              maxX-minX,
              maxY-minY
          );

      markedRect.x +=x;
      markedRect.y +=y;
      if (myParent != null){
          pr = myParent.getBorderRect();
          parentXOffset = pr.getX();
          parentYOffset = pr.getY();
          r.x += x;
          r.y += y;
          
          if (!myParent.isAllowedChildSize(this, markedRect) && getBuilder().isInDesignMode()){
              allowedX = 0;
              allowedY = 0;
          }
      }

      // The move is applied before snapping, and the border rectangle is read again so snapping
      // works on the moved position.
      myShape.x = (myShape.x + allowedX);
      myShape.y = (myShape.y + allowedY);
      r = getBorderRect();
      double sx = 0;
      double sy = 0;
      if (snapX > 0){
          // Snapping works on absolute coordinates; subtracting the parent's corner turns the
          // result back into a parent-relative position.
          myShape.x = PduiRGFunctions.doSnap(r.getX(), snapX) - parentXOffset;
          sx =  tryX - (myShape.x + parentXOffset);
      }
      if (snapY > 0){
          myShape.y = PduiRGFunctions.doSnap(r.getY(), snapY)-parentYOffset;
          sy =  tryY - (myShape.y + parentYOffset);
      }
      return new Point2D.Double(sx, sy);
  }

  public void moveCell(Graphics2D g2d, double x, double y, double startX, double startY) {
  }  

  /**
   * Moves the area's absolute corner to (x, y) and stores it relative to the parent's corner;
   * without a parent pr stays at the origin, so the point is stored as given.
   */
  public void movePositionTo(double x, double y) {
    double allowedX = x;
    double allowedY = y;
    Rectangle2D.Double pr = new Rectangle2D.Double(0, 0, 0, 0);

    if (myParent != null) {
      pr = myParent.getBorderRect();

      Rectangle2D.Double r = getBorderRect();

      r.x = x;
      r.y = y;
      if (!myParent.isAllowedChildSize(this, r) && getBuilder().isInDesignMode()) {
        allowedX = 0;
        allowedY = 0;
      }
    }
    myShape.x = (allowedX - pr.getX());
    myShape.y = (allowedY - pr.getY());
  }

  /**
   * part names the dragged handle: 2 right edge, 3 left edge, 4 top edge, 5 bottom edge, 6
   * top-right, 7 top-left, 8 bottom-right and 9 bottom-left corner. (x, y) is the mouse delta:
   * dragging the left edge by x = 10 moves x right by 10 and narrows the width by 10. Any other
   * part leaves the rectangle as it was.
   */
  public void moveSize(Graphics2D g, double x, double y, int part) {
    Rectangle2D.Double r = getBorderRect();

    switch (part) {
      case 2:
        r.width += x;
        break;
      case 3:
        r.x += x;
        r.width -= x;
        break;
      case 4:
        r.y += y;
        r.height -= y;
        break;
      case 5:
        r.height += y;
        break;
      case 6:
        r.width += x;
        r.height -= y;
        r.y += y;
        break;
      case 7:
        r.width -= x;
        r.height -= y;
        r.x += x;
        r.y += y;
        break;
      case 8:
        r.width += x;
        r.height += y;
        break;
      case 9:
        r.x += x;
        r.width -= x;
        r.height += y;
        break;
    }

    double parentXOffset = 0;
    double parentYOffset = 0;
    Rectangle2D.Double pr;

    if (myParent != null) {
      pr = myParent.getBorderRect();
      parentXOffset = pr.x;
      parentYOffset = pr.y;
    }
    // In design mode the new rectangle is kept only if the parent allows it and it still holds
    // every child, otherwise the drag step is ignored; outside design mode it is always applied,
    // and a width or height may then go negative.
    if (getBuilder().isInDesignMode()) {
      if ((myParent == null || myParent.isAllowedChildSize(this, r)) && isBigEnoughForChildren(r)) {
        myShape.x = (r.getX() - parentXOffset);
        myShape.y = (r.getY() - parentYOffset);
        myShape.width = r.getWidth();
        myShape.height = r.getHeight();
      }
    } else {
      myShape.x = r.getX() - parentXOffset;
      myShape.y = r.getY() - parentYOffset;
      myShape.width = r.getWidth();
      myShape.height = r.getHeight();
    }
  }

  public Point2D.Double sizeToSnap(Graphics2D g, double x, double y, double snapX, double snapY, int part) {
      return sizeToSnap(g, x, y, snapX, snapY, part, false);
  }

  /**
   * Works like moveSize but also snaps the edges that moved, then returns the gap between the
   * unsnapped and the snapped edge on each axis so the caller can carry it into the next drag
   * step. Returns null for an unknown part without changing anything. isCtrlDown is not used here.
   */
  public Point2D.Double sizeToSnap(Graphics2D g, double x, double y, double snapX, double snapY, int part, boolean isCtrlDown) {
      Rectangle2D.Double r = getBorderRect();
      double tryX;
      double tryY;
      double sx = 0;
      double sy = 0;

      switch (part) {
          case 2:
              r.width += x;
              // For the right edge with x 10, width 50 and delta 7, tryX is 67; if the snapped
              // edge lands at 70 the width becomes 60 and sx is -3.
              tryX = r.x+r.width;
              if (snapX > 0){
                  r.width = PduiRGFunctions.doSnap(r.x + r.width, snapX) - r.x;
                  sx = tryX - (r.x+r.width);
              }
              break;
          case 3:
              r.x += x;
              r.width -= x;
              tryX = r.x;
              if (snapX > 0){
                  // Snapping a left or top edge moves that edge and changes the size by the same
                  // amount the other way, so the opposite edge stays put.
                  double doX = PduiRGFunctions.doSnap(r.x, snapX);
                  r.width += r.x - doX;
                  r.x = doX;
                  sx = tryX - r.x;
              }
              break;
          case 4:
              r.y += y;
              r.height -= y;
              tryY = r.y;
              if (snapY > 0){
                  double doY = PduiRGFunctions.doSnap(r.y, snapY);
                  r.height += r.y - doY;
                  r.y = doY;
                  sy = tryY - r.y;
              }
              break;
          case 5:
              r.height += y;
              tryY = r.y+r.height;
              if (snapY > 0){
                  r.height = PduiRGFunctions.doSnap(r.y + r.height, snapY) - r.y;
                  sy = tryY - (r.y+r.height);
              }
              break;
          // Corner handles snap each axis on its own, using the same edge rules as the single-edge
          // cases above.
          case 6:
              r.width += x;
              r.height -= y;
              r.y += y;

              tryY = r.y;
              if (snapY > 0){
                  double doY = PduiRGFunctions.doSnap(r.y, snapY);
                  r.height += r.y - doY;
                  r.y = doY;
                  sy = tryY - r.y;
              }
              tryX = r.x+r.width;
              if (snapX > 0){
                  r.width = PduiRGFunctions.doSnap(r.x+r.width, snapX) - r.x;
                  sx = tryX - (r.x+r.width);
              }
              break;
          case 7:
              r.width -= x;
              r.height -= y;
              r.x += x;
              r.y += y;
              
              tryY = r.y;
              if (snapY > 0){
                  double doY = PduiRGFunctions.doSnap(r.y, snapY);
                  r.height += r.y - doY;
                  r.y = doY;
                  sy = tryY - r.y;
              }
              tryX = r.x;
              if (snapX > 0){
                  double doX = PduiRGFunctions.doSnap(r.x, snapX);
                  r.width += r.x - doX;
                  r.x = doX;
                  sx = tryX - r.x;
              }
              break;
          case 8:
              r.width += x;
              r.height += y;
              
              tryY = r.y+r.height;
              if (snapY > 0){
                  r.height = PduiRGFunctions.doSnap(r.y + r.height, snapY) - r.y;
                  sy = tryY - (r.y+r.height);
              }
              tryX = r.x+r.width;
              if (snapX > 0){
                  r.width = PduiRGFunctions.doSnap(r.x + r.width, snapX) - r.x;
                  sx = tryX - (r.x+r.width);
              } break;
          case 9:
              r.x += x;
              r.width -= x;
              r.height += y;
              
              tryY = r.y+r.height;
              if (snapY > 0){
                  r.height = PduiRGFunctions.doSnap(r.y + r.height, snapY) - r.y;
                  sy = tryY - (r.y+r.height);
              }
              tryX = r.x;
              if (snapX > 0){
                  double doX = PduiRGFunctions.doSnap(r.x, snapX);
                  r.width += r.x - doX;
                  r.x = doX;
                  sx = tryX - r.x;
              }
              break;
          default:
              return null; // unknown part no further action
      }
      double parentXOffset = 0;
      double parentYOffset = 0;
      if (myParent != null) {
          Rectangle2D.Double pr = myParent.getBorderRect();
          parentXOffset = pr.x;
          parentYOffset = pr.y;
      }
      if (getBuilder().isInDesignMode()) {
          if ((myParent == null || myParent.isAllowedChildSize(this, r))
                  && isBigEnoughForChildren(r)) {
              myShape.x = r.getX() - parentXOffset;
              myShape.y = r.getY() - parentYOffset;
              myShape.width = r.getWidth();
              myShape.height = r.getHeight();
          }
      } else {
          myShape.x = r.getX() - parentXOffset;
          myShape.y = r.getY() - parentYOffset;
          myShape.width = r.getWidth();
          myShape.height = r.getHeight();
      }
      return new Point2D.Double(sx, sy);
  }

  /**
   * Like moveSize, but (x, y) is the absolute target for the dragged edges instead of a delta. For
   * the left edge with r.x 10 and width 50, x = 20 gives x 20 and width 40, keeping the right edge
   * at 60.
   */
  public void moveSizeTo(Graphics2D g, double x, double y, int part) {
    Rectangle2D.Double r = getBorderRect();
    double parentXOffset = 0;
    double parentYOffset = 0;
    Rectangle2D.Double pr;

    if (myParent != null) {
      pr = myParent.getBorderRect();
      parentXOffset = pr.x;
      parentYOffset = pr.y;
    }

    switch (part) {
      case 2:
        r.width = x - r.x;
        break;
      case 3:
        r.width -= x - r.x;
        r.x = x;
        break;
      case 4:
        r.height -= y - r.y;
        r.y = y;
        break;
      case 5:
        r.height = y - r.y;
        break;
      case 6:
        r.width = x - r.x;
        r.height -= y - r.y;
        r.y = y;
        break;
      case 7:
        r.width -= x - r.x;
        r.height -= y - r.y;
        r.x = x;
        r.y = y;
        break;
      case 8:
        r.width = x - r.x;
        r.height = y - r.y;
        break;
      case 9:
        r.width -= x - r.x;
        r.height = y - r.y;
        r.x = x;
        break;
    }
    if (getBuilder().isInDesignMode()) {
      if ((myParent == null || myParent.isAllowedChildSize(this, r)) && isBigEnoughForChildren(r)) {
        myShape.x = (r.getX() - parentXOffset);
        myShape.y = (r.getY() - parentYOffset);
        myShape.width = r.getWidth();
        myShape.height = r.getHeight();
      }
    } else {
      myShape.x = (r.getX() - parentXOffset);
      myShape.y = (r.getY() - parentYOffset);
      myShape.width = r.getWidth();
      myShape.height = r.getHeight();
    }
  }

  /**
   * Normalizes negative sizes into a new rectangle: x 50 with width -20 becomes x 30 with width
   * 20. myShape itself is left as it is, and callers may change the returned object.
   */
  public Rectangle2D.Double getShape() {
    Rectangle2D.Double r = new Rectangle2D.Double();

    if (myShape.width >= 0) {
      r.x = myShape.x;
      r.width = myShape.width;
    } else {
      r.x = myShape.x + myShape.width;
      r.width = -myShape.width;
    }
    if (myShape.height >= 0) {
      r.y = myShape.y;
      r.height = myShape.height;
    } else {
      r.y = myShape.y + myShape.height;
      r.height = -myShape.height;
    }

    return r;
  }

  /**
   * Draws as the first selection; children are always drawn through this overload, so only a
   * direct call can pass false.
   */
  public void drawArea(Graphics2D g) {
    drawArea(g, true);
  }

  /**
   * Design-view drawing: outline, then the address label if the document shows addresses, then
   * each child in list order. The root must be a PduiRGDocument, since it is cast without a check.
   */
  public void drawArea(Graphics2D g, boolean isFirst) {
    Rectangle2D.Double r = getBorderRect();
    
    //Designbounds
    drawDesignBounds(g, r, myIsSelected, isFirst);
    PduiRGDocument docu = (PduiRGDocument)getToplevelParent();
    
//Designbounds present addres
    
    if (docu.isShowAddresses() && (myAddress != null) && (!myAddress.equals("")))
    {
      // If the font mapper has no Arial, the label is skipped but the children are still drawn.
      Font font = PduiRGFontMapper.getInstance().getFontByName("Arial", Font.PLAIN);
      if (font != null)
      {
        // Dividing by the zoom keeps the label at about 8 points on screen; at zoom 2 the font is
        // 4 units in drawing space.
        float ps = (float)(8.0 / docu.getZoom());
        g.setFont(font.deriveFont(ps));
        Rectangle2D.Double b = PduiRGBuilder.getStringBounds(myAddress, "Arial", Font.PLAIN, ps);
        double ascent = PduiRGBuilder.getFontAscent("Arial", Font.PLAIN, ps);
        // The label box sits inside the bottom-right corner of the area, sized to the text bounds.
        Rectangle2D.Double d = new Rectangle2D.Double(r.getX() + r.getWidth() - b.getWidth(), 
        r.getY() + r.getHeight() - b.getHeight(),
        b.getWidth(), b.getHeight());
        g.setColor(Color.yellow);
        g.fill(d);
        if (myIsSelected) g.setColor(Color.red); else g.setColor(Color.black);
        g.draw(d);
        g.drawString(myAddress, (float)d.getX(), (float)(d.getY()+ascent));
      }
    }
    
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);
      a.drawArea(g);
    }
  }

  /**
   * Clears the selection on the whole subtree and redraws it unselected.
   */
  public void deselectArea(Graphics2D g) {
    setSelected(false);
    setFirst(true);
    drawArea(g);
  }

  /**
   * Lowest child bottom in this area's own coordinates; with no children the result is 0. A child
   * at y 10 with height 30 and one at y 5 with height 50 give 55.
   */
  public double neededHeight(Graphics2D g) {
    double neededHeight = 0;

    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);
      neededHeight = Math.max(neededHeight, a.getShape().getY() + a.getShape().getHeight());
    }
    return neededHeight;
  }

  /**
   * Only this area's left and right edges are tested against a's span, each either strictly inside
   * it or equal to a's matching edge. When this area is wider than a on both sides the result is
   * false, so this [0, 100] against a [10, 20] gives false while a.isXOverlap(this) gives true.
   */
  public boolean isXOverlap(PduiRGArea a) {
    Rectangle2D.Double r = getBorderRect();
    Rectangle2D.Double ar = a.getBorderRect();

    return ((r.x > ar.x && r.x < ar.x + ar.width) || r.x == ar.x
            || (r.x + r.width > ar.x && r.x + r.width < ar.x + ar.width)
            || r.x + r.width == ar.x + ar.width);
  }

  /**
   * Vertical counterpart of isXOverlap with the same one-sided rule.
   */
  public boolean isYOverlap(PduiRGArea a) {
    Rectangle2D.Double r = getBorderRect();
    Rectangle2D.Double ar = a.getBorderRect();

    return ((r.y > ar.y && r.y < ar.y + ar.height) || r.y == ar.y
            || (r.y + r.height > ar.y && r.y + r.height < ar.y + ar.height)
            || r.y + r.height == ar.y + ar.height);
  }

  /**
   * Touching counts: a bottom at 40 and a's top at 40 give true.
   */
  public boolean isAbove(PduiRGArea a) {
    Rectangle2D.Double r = getBorderRect();
    Rectangle2D.Double ar = a.getBorderRect();

    return r.y + r.height <= ar.y;
  }

  /**
   * Either side reaching 0.2 cm after pointToCm is enough, so a thin line-shaped area still
   * qualifies.
   */
  public boolean isBigEnoughSize() {
    Rectangle2D.Double r = getBorderRect();

    return PduiRGFunctions.pointToCm(r.width) >= 0.2 || PduiRGFunctions.pointToCm(r.height) >= 0.2;
  }

  public PduiRGArea markArea(double x, double y, Graphics2D g) {
    return markArea(x, y, g, true);
  }

  /**
   * Selects and draws the deepest area under the point; null means nothing was hit and nothing is
   * drawn.
   */
  public PduiRGArea markArea(double x, double y, Graphics2D g, boolean isFirst) {
    PduiRGArea area = getAreaByPosition(x, y);

    if (area != null) {
      area.setSelected(true);
      area.setFirst(isFirst);
      area.drawArea(g, isFirst);
    }
    return area;
  }

  /**
   * Casts the root without a check, so this needs a PduiRGDocument at the top of the tree.
   */
  public PduiRGBuilder getBuilder() {
    return ((PduiRGDocument)getToplevelParent()).getRGBuilder();
  }

  /**
   * Returns the deepest area containing the point, edges included. Children are tried from last to
   * first, matching the drawing order where the last child is on top. A PduiRGPage never returns
   * itself, so a point on an empty part of a page gives null.
   */
  public PduiRGArea getAreaByPosition(double x, double y) {
    Rectangle2D.Double r = getBorderRect();

    if (r.x <= x && r.x + r.width >= x && r.y <= y && r.y + r.height >= y) {
      if (myAreaList.isEmpty()) {
        if (!(this instanceof PduiRGPage))
          return this;
      } else {
        PduiRGArea a = null;

        for (int i = myAreaList.size() - 1; i >= 0; i--) {
          a = myAreaList.get(i).getAreaByPosition(x, y);
          if (a != null) {
            return a;
          }
        }
        if ((a == null) && (!(this instanceof PduiRGPage)))
          return this;
      }
    }
    return null;
  }

  /**
   * In this class a hit only recurses from the last child to the first; the result is null unless
   * some descendant's class returns an area.
   */
  public PduiRGArea markCell(double x, double y, Graphics2D g, boolean isFirst) {
    PduiRGArea area = null;
    Rectangle2D.Double r = getBorderRect();

    if (r.x <= x && r.x + r.width >= x && r.y <= y && r.y + r.height >= y) {
      if (!myAreaList.isEmpty()) {
        for (int i = myAreaList.size() - 1; i >= 0; i--) {
          area = myAreaList.get(i).markCell(x, y, g, isFirst);
          if (area != null) {
            return area;
          }
        }
      }
    }
    return null;
  }

  public PduiRGArea markCell(double x, double y, Graphics2D g) {
    return markCell(x, y, g, true);
  }

  public void deleteAllDataTupels() {
    for (PduiRGArea area : myAreaList) {
      area.deleteAllDataTupels();
    }
  }

  /**
   * Formats every child and returns the last non-null result, so when several children report a
   * next page the last one in the list wins.
   */
  public PduiRGArea formatData(Graphics2D g) {
    PduiRGArea nextPage = null;

    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);
      PduiRGArea b = a.formatData(g);

      if (b != null) {
          nextPage = b;
      }
    }
    return nextPage;
  }

  /**
   * No new page in this class; both overloads do nothing.
   */
  public PduiRGArea createNewPage(int reportID, String address, PduiRGPage actualPage) {
    return null;
  }
  
  public void createNewPage(PduiRGPage page) {
  }

  /**
   * Asks the root, which answers 0 in this class.
   */
  public int getToplevelPageReportID() {
    if (myParent != null)
      return myParent.getToplevelPageReportID();
    else return 0;
  }

  public boolean isSendAsEmail() {
    return getToplevelParent().isSendAsEmail();
  }

  public boolean isShowBoundsOnly() {
     return myIsShowBoundsOnly;
  }

  /**
   * Both this and isInPreviewMode take their answer from the root, which says false in this class.
   */
  public boolean isInPrintingStatus() {
    if (myParent != null) {
      return myParent.isInPrintingStatus();
    } else {
      return false;
    }
  }

  public boolean isInPreviewMode() {
    if (myParent != null) {
      return myParent.isInPreviewMode();
    } else {
      return false;  
    }
  }

  /**
   * Strokes and offsets never drop below 0.2, so a border of width 0 still draws as a thin line
   * and still insets the fill by 0.2.
   */
  private double getMinBorderWidth() {
    return Math.max(getBorderWidth(), 0.2);
  }

  private float getMinBorderWidth(double width) {
    return (float)Math.max(width, 0.2);
  }

  private double getBorderOffset(double width) {
    return Math.max(width, 0.2);
  }

  private BasicStroke getBorderStroke(double width) {
    return new BasicStroke(getMinBorderWidth(width));
  }

  /**
   * Draws dotted outlines for the subtree, children before this area. A selected area skips the
   * whole call, its children included.
   */
  public void drawBoundingLines(Graphics2D g) {
    if (! isSelected()) {
      for (int i = 0; i < myAreaList.size(); i++) {
        PduiRGArea a = myAreaList.get(i);
        
        if (a != null)
          a.drawBoundingLines(g);
      }

      Rectangle2D.Double r = getBorderRect();
      
      drawDesignBounds(g, r, false, myIsFirst);
    }
  }

  /**
   * Children are drawn first, then this area: a solid selection outline if it is selected,
   * otherwise the border line of each enabled side.
   */
  public void drawFrameLines(Graphics2D g) {
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);

      if (a != null) 
        a.drawFrameLines(g);
    }
    if (isSelected()) {
      Rectangle2D.Double r = getBorderRect();
      
      drawDesignBounds(g, r, true, myIsFirst);      
    } else {
      // get actuell border properties
      boolean isBorderTop = myAttributeIsBorderTop != null ? myAttributeIsBorderTop.booleanValue() : myIsBorderTop;
      // Each runtime override, when set, replaces the stored side setting; override widths are in
      // centimeters and go through cmToPoint, while stored widths are used as they are.
      boolean isBorderBottom = myAttributeIsBorderBottom != null ? myAttributeIsBorderBottom.booleanValue() : myIsBorderBottom;
      boolean isBorderLeft = myAttributeIsBorderLeft != null ? myAttributeIsBorderLeft.booleanValue() : myIsBorderLeft;
      boolean isBorderRight = myAttributeIsBorderRight != null ? myAttributeIsBorderRight.booleanValue() : myIsBorderRight;
      double borderTopWidth = myAttributeBorderTopWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderTopWidth.doubleValue()) : myBorderTopWidth;
      double borderBottomWidth = myAttributeBorderBottomWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderBottomWidth.doubleValue()) : myBorderBottomWidth;
      double borderLeftWidth = myAttributeBorderLeftWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderLeftWidth.doubleValue()) : myBorderLeftWidth;
      double borderRightWidth = myAttributeBorderRightWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderRightWidth.doubleValue()) : myBorderRightWidth;
      Color borderTopColor = myAttributeBorderTopColor != null ? myAttributeBorderTopColor : myBorderTopColor;
      Color borderBottomColor = myAttributeBorderBottomColor != null ? myAttributeBorderBottomColor : myBorderBottomColor;
      Color borderLeftColor = myAttributeBorderLeftColor != null ? myAttributeBorderLeftColor : myBorderLeftColor;
      Color borderRightColor = myAttributeBorderRightColor != null ? myAttributeBorderRightColor : myBorderRightColor;

      // draw borderlines
      g.setStroke(new BasicStroke((float)getMinBorderWidth()));
      g.setColor(myBorderColor);
    
      double borderOffset = getMinBorderWidth() * 0.5;
      // Half the stroke width, so each line lies inside the rectangle: a top width of 2 puts the
      // line's center at y + 1 and its outer edge on y.
      double borderTopOffset = getBorderOffset(borderTopWidth) * 0.5;
      double borderBottomOffset = getBorderOffset(borderBottomWidth) * 0.5;
      double borderLeftOffset = getBorderOffset(borderLeftWidth) * 0.5;
      double borderRightOffset = getBorderOffset(borderRightWidth) * 0.5;
      
      Rectangle2D.Double r = getBorderRect();
      if (isBorderTop) {
        g.setStroke(getBorderStroke(borderTopWidth));
        g.setColor(borderTopColor);
        // Each line is also shortened by its half width at both ends, keeping the square caps of
        // the default stroke inside the rectangle corners.
        g.draw(new Line2D.Double(r.x + borderTopOffset, r.y + borderTopOffset, r.x + r.width - borderTopOffset, r.y + borderTopOffset));
      }
      if (isBorderBottom) {
        g.setStroke(getBorderStroke(borderBottomWidth));
        g.setColor(borderBottomColor);
        g.draw(new Line2D.Double(r.x + borderBottomOffset, r.y + r.height - borderBottomOffset, r.x + r.width - borderBottomOffset, r.y + r.height - borderBottomOffset));
      }
      if (isBorderLeft) {
        g.setStroke(getBorderStroke(borderLeftWidth));
        g.setColor(borderLeftColor);
        g.draw(new Line2D.Double(r.x + borderLeftOffset, r.y + borderLeftOffset, r.x + borderLeftOffset, r.y + r.height - borderLeftOffset));
      }
      if (isBorderRight) {
        g.setStroke(getBorderStroke(borderRightWidth));
        g.setColor(borderRightColor);
        g.draw(new Line2D.Double(r.x + r.width - borderRightOffset, r.y + borderRightOffset, r.x + r.width - borderRightOffset, r.y + r.height - borderRightOffset));
      }
    }
  } 

  /**
   * Fills this area's borderless rectangle with the fill color when filling is on, after the
   * children's fills; an empty rectangle is skipped.
   */
  public void drawFillBackground(Graphics2D g) {
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);

      if (a != null)
        a.drawFillBackground(g);
    }
    if ((myIsFilled)) {
      Rectangle2D.Double r = getBorderlessRect();
      if ((r.getWidth() > 0.0) && (r.getHeight() > 0.0)) {
        g.setColor(myFillColor);
        g.fill(r);
      }
    }
  }
  
  /**
   * Draws the same address label as drawArea for this area and each descendant, without outlines.
   */
  public void drawAddress(Graphics2D g) {
    Rectangle2D.Double r = getBorderRect();
    PduiRGDocument docu = (PduiRGDocument)getToplevelParent();
    
    //Designbounds present addres
    if (docu.isShowAddresses() && (myAddress != null) && (!myAddress.equals(""))) {
      Font font = PduiRGFontMapper.getInstance().getFontByName("Arial", Font.PLAIN);
      
      if (font != null) {
        float ps = (float)(8.0 / docu.getZoom());

        g.setFont(font.deriveFont(ps));
        
        Rectangle2D.Double b = PduiRGBuilder.getStringBounds(myAddress, "Arial", Font.PLAIN, ps);
        double ascent = PduiRGBuilder.getFontAscent("Arial", Font.PLAIN, ps);
        Rectangle2D.Double d = new Rectangle2D.Double(r.getX() + r.getWidth() - b.getWidth(), 
                                                      r.getY() + r.getHeight() - b.getHeight(),
                                                      b.getWidth(), b.getHeight());
        g.setColor(Color.yellow);
        g.fill(d);
        
        if (myIsSelected) {
          g.setColor(Color.red);
        } else {
          g.setColor(Color.black);
        }
        g.draw(d);
        g.drawString(myAddress, (float)d.getX(), (float)(d.getY()+ascent));
      }
    }
    
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);
      a.drawAddress(g);
    }
  }

  /**
   * Children always get isVisible true through this overload.
   */
  public void draw(Graphics2D g, boolean isPrinting) {
    draw(g, isPrinting, true);
  }

  /**
   * When only bounds are shown, this area draws its design outline and, through drawArea, its
   * children. Otherwise, when printing, it paints its fill if visible or if its background always
   * prints, and its border lines if visible or if its frame always prints; when not printing it
   * paints nothing itself. Each child is then drawn with the same printing flag.
   */
  public void draw(Graphics2D g, boolean isPrinting, boolean isVisible) {
    // Validate bounds
    validateBounds(g);
    
    // Test if shows only bounds 
    if (myIsShowBoundsOnly) {
        drawArea(g, myIsFirst);
    } else {
        // Test if in printing mode
        if (isPrinting) {

          if (((myIsFilled)) && ((isVisible) || (myIsPrintBackgroundAlways))) {
            // The fill uses the borderless rectangle so it does not paint under the border lines.
            Rectangle2D.Double rb = getBorderlessRect();
            
            if ((rb.getWidth() > 0.0) && (rb.getHeight() > 0.0)) {
              g.setColor(myFillColor);
              g.fill(rb);
            }
          }

          // get actuell border properties
          boolean isBorderTop = myAttributeIsBorderTop != null ? myAttributeIsBorderTop.booleanValue() : myIsBorderTop;
          boolean isBorderBottom = myAttributeIsBorderBottom != null ? myAttributeIsBorderBottom.booleanValue() : myIsBorderBottom;
          boolean isBorderLeft = myAttributeIsBorderLeft != null ? myAttributeIsBorderLeft.booleanValue() : myIsBorderLeft;
          boolean isBorderRight = myAttributeIsBorderRight != null ? myAttributeIsBorderRight.booleanValue() : myIsBorderRight;
          // Same override rule as in drawFrameLines: attribute widths are centimeters converted to
          // points.
          double borderTopWidth = myAttributeBorderTopWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderTopWidth.doubleValue()) : myBorderTopWidth;
          double borderBottomWidth = myAttributeBorderBottomWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderBottomWidth.doubleValue()) : myBorderBottomWidth;
          double borderLeftWidth = myAttributeBorderLeftWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderLeftWidth.doubleValue()) : myBorderLeftWidth;
          double borderRightWidth = myAttributeBorderRightWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderRightWidth.doubleValue()) : myBorderRightWidth;
          Color borderTopColor = myAttributeBorderTopColor != null ? myAttributeBorderTopColor : myBorderTopColor;
          Color borderBottomColor = myAttributeBorderBottomColor != null ? myAttributeBorderBottomColor : myBorderBottomColor;
          Color borderLeftColor = myAttributeBorderLeftColor != null ? myAttributeBorderLeftColor : myBorderLeftColor;
          Color borderRightColor = myAttributeBorderRightColor != null ? myAttributeBorderRightColor : myBorderRightColor;
          
          // draw borderlines
          if ((isVisible) || (myIsPrintFrameAlways)) {
            g.setStroke(new BasicStroke((float)getMinBorderWidth()));
            g.setColor(myBorderColor);
          
            double borderOffset = getMinBorderWidth() * 0.5;
            double borderTopOffset = getBorderOffset(borderTopWidth) * 0.5;
            double borderBottomOffset = getBorderOffset(borderBottomWidth) * 0.5;
            double borderLeftOffset = getBorderOffset(borderLeftWidth) * 0.5;
            double borderRightOffset = getBorderOffset(borderRightWidth) * 0.5;
            
            Rectangle2D.Double r = getBorderRect();
            if (isBorderTop) {
              g.setStroke(getBorderStroke(borderTopWidth));
              g.setColor(borderTopColor);
              g.draw(new Line2D.Double(r.x + borderTopOffset, r.y + borderTopOffset, r.x + r.width - borderTopOffset, r.y + borderTopOffset));
            }
            if (isBorderBottom) {
              g.setStroke(getBorderStroke(borderBottomWidth));
              g.setColor(borderBottomColor);
              g.draw(new Line2D.Double(r.x + borderBottomOffset, r.y + r.height - borderBottomOffset, r.x + r.width - borderBottomOffset, r.y + r.height - borderBottomOffset));
            }
            if (isBorderLeft) {
              g.setStroke(getBorderStroke(borderLeftWidth));
              g.setColor(borderLeftColor);
              g.draw(new Line2D.Double(r.x + borderLeftOffset, r.y + borderLeftOffset, r.x + borderLeftOffset, r.y + r.height - borderLeftOffset));
            }
            if (isBorderRight) {
              g.setStroke(getBorderStroke(borderRightWidth));
              g.setColor(borderRightColor);
              g.draw(new Line2D.Double(r.x + r.width - borderRightOffset, r.y + borderRightOffset, r.x + r.width - borderRightOffset, r.y + r.height - borderRightOffset));
            }
          }
          
        }
          
        // Children are drawn after this area's fill and borders, so their content lands on top.
        for (PduiRGArea a : myAreaList) {
          a.draw(g, isPrinting);
        }
    }
  }

    /**
    * Validate the bounds of the object.
    */
    private void validateBounds(Graphics2D g) {
        // Return if object is the page
        if (this instanceof PduiRGPage) {
            return;
        }
        
        // Get parent page
        PduiRGArea page = getToplevelPage();
                
        // Get shape
        Rectangle2D shape = getShape();

        // Return if page undefined or size of shape is zero
        if (page == null || shape.getWidth() == 0.0 || shape.getHeight() == 0.0) {
            return;
        }
        
        // Get path-iterator for transformed shape
        PathIterator pi = shape.getPathIterator(g.getTransform());
        
        // Check shape to be inside the parent page
        boolean containsAllPoints = true;
        while ((pi.isDone() == false) && (containsAllPoints == true)) {
            double[] c = new double[6];
            int i = pi.currentSegment(c);
            if ((i == PathIterator.SEG_LINETO) || (i == PathIterator.SEG_MOVETO)) {
                containsAllPoints = page.getShape().contains(new Point2D.Double(c[0], c[1]));
            }
            pi.next();
        }
    }
    
  /**
   * Redraws the whole tree from the root, whichever area it is called on.
   */
  public void drawToplevelParent(Graphics2D g, boolean isPrinting) {
    if (myParent == null)
      draw(g, isPrinting);
    else
      myParent.drawToplevelParent(g, isPrinting);
  }

  /**
   * Asks the root, which answers null in this class.
   */
  public Graphics2D getGraphics() {
    if (myParent != null)
      return myParent.getGraphics();
    return null;
  }

  public PduiRGArea getToplevelParent() {
    if (myParent != null)
      return myParent.getToplevelParent();
    return this;
  }

  /**
   * Returns the root only if it is a PduiRGDocument, otherwise null.
   */
  public PduiRGDocument getDocument() {
    if (myParent != null)
      return myParent.getDocument();
    else if (this instanceof PduiRGDocument)
      return (PduiRGDocument)this;
    return null;
  }

  /**
   * Draws the nearest enclosing PduiRGPage, this area itself if it is one, or the root when there
   * is none.
   */
  public void drawToplevelPage(Graphics2D g, boolean isPrinting) {
    if ((myParent == null) || (this instanceof PduiRGPage))
      draw(g, isPrinting);
    else
      myParent.drawToplevelPage(g, isPrinting);
  }

  /**
   * Delegates upward, and the root answers null in this class.
   */
  public PduiRGPage getToplevelPage() {
    if (myParent != null)
      return myParent.getToplevelPage();
    return null;
  }

  public boolean isToBePrinted() {
    return myIsToBePrinted;
  }

  /**
   * Checks this area and then the subtree depth-first for an exact address match.
   */
  public boolean isAddressInTree(String address) {
    if (myAddress.equals(address)) {
      return true;
    }
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);

      if (a.isAddressInTree(address)) {
        return true;
      }
    }
    return false;
  }

  public boolean isAfterGroup() {
    return myIsAfterGroup;
  }

  /**
   * True if any area in this subtree is marked to be printed and its address occurs in none of the
   * trees in compareTree. A marked area addressed 'sum' against pages that lack 'sum' gives true;
   * with no marked areas the answer is false.
   */
  public boolean isPrintNeeded(Vector compareTree) {
    if (isToBePrinted()) {
      boolean notFound = true;

      for (int i = 0; i < compareTree.size(); i++) {
        PduiRGArea page = (PduiRGArea)compareTree.elementAt(i);

        if (page.isAddressInTree(myAddress)) {
          notFound = false;
          break;
        }
      }
      if (notFound) {
        return true;
      }
    }
    for (int i = 0; i < myAreaList.size(); i++) {
      PduiRGArea a = myAreaList.get(i);

      if (a.isPrintNeeded(compareTree)) {
        return true;
      }
    }
    return false;
  }     

  /**
   * Draws the parent's absolute rectangle, not this area's, green when this area is selected and
   * black otherwise; a root area draws nothing.
   */
  public void drawDesignBounds(Graphics2D g) {
      if (myParent != null) {
          Rectangle2D.Double r = myParent.getBorderRect();

          g.setColor(myIsSelected ? Color.green : Color.black);
          g.setStroke(new BasicStroke(0f));
          g.draw(r);
      }
  }

  public void editProperties(Graphics2D g) {
    editProperties(g, true);
  }

  /**
   * Opens a modal dialog with a container tab and a border tab and applies the edited values only
   * when OK was pressed. setVisible blocks until the dialog closes, so the values are read after
   * the user is done. enableSizeFields controls whether the size fields can be edited.
   */
  public void editProperties(Graphics2D g, boolean enableSizeFields) {
      JDialog d = new JDialog(getBuilder(), "Container Eigenschaften");
      Container contentPane = d.getContentPane();
      contentPane.setLayout(new XYLayout(430, 345));

      PduiRGAreaProperties ap = new PduiRGAreaProperties(getShape(), getAddress(), getXDistance(), getYDistance(), myIsTranslateable);

      ap.showID(myID);
      ap.setEnabledSizeFields(enableSizeFields);

      PduiRGRectangleProperties rp = createRectangleProperties();

      PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
      JTabbedPane tabp = new JTabbedPane();

      tabp.addTab("Container", ap.getPanel());
      tabp.setSelectedIndex(0);
      tabp.addTab("Rahmen", rp.getPanel());
      tabp.setBounds(10, 10, 404, 265);
      contentPane.add(tabp);
      contentPane.add("20,275", bp.getPanel());
      d.setBounds(0, 0, 430, 345);
      d.setResizable(false);
      d.setLocationRelativeTo(getBuilder());
      d.setModal(true);
      d.setVisible(true);
      // The shape comes back through setShape, which copies values, so the dialog's rectangle
      // object is not kept.
      if (bp.isButtonOK()) {
          setShape(ap.getShape());
          setAddress(ap.getAddress());

          setValuesFromRectangleProperties(rp);
          setFillColor(rp.getBackground());
          setXDistance(ap.getXDistance());
          setYDistance(ap.getYDistance());
          myIsTranslateable = ap.getIsTranslateable();
      }
  }

  /**
   * Sums the normalized x of this area and each ancestor: a parent at x 10 and this area at x 5
   * give 15.
   */
  public double getAbsoluteX()
  {
    PduiRGArea parent = getParent();
    if (parent != null)
      return parent.getAbsoluteX() + getShape().getX();
    return getShape().getX();
  }

  /**
   * True only if this area and every ancestor up to the root have the flag set. The loop climbs
   * while the flag is true and stops at the root, then returns the flag where it stopped: with
   * this area true and its parent false, the answer is false.
   */
  public boolean isTranslateable()
  {
    PduiRGArea area;
    PduiRGArea toplevelParent = getToplevelParent();

    for (area = this; (area.myIsTranslateable) && (area != toplevelParent); area = area.getParent());
    return area.myIsTranslateable;
  }

  /**
   * Packs the current border and fill settings into the properties object the border tab edits;
   * setValuesFromRectangleProperties below reads them back field for field.
   */
  public PduiRGRectangleProperties createRectangleProperties() {
      PduiRGRectangleProperties rp =
              new PduiRGRectangleProperties(
                      getBorderWidth(),
                      getBorderColor(),
                      getIsFilled(),
                      getFillColor(),
                      getIsBorderTop(),
                      getIsBorderBottom(),
                      getIsBorderLeft(),
                      getIsBorderRight(),
                      myBorderTopWidth,
                      myBorderBottomWidth,
                      myBorderLeftWidth,
                      myBorderRightWidth,
                      myBorderTopColor,
                      myBorderBottomColor,
                      myBorderLeftColor,
                      myBorderRightColor
                      );
      return rp;
  }

  public void setValuesFromRectangleProperties(PduiRGRectangleProperties rp) {
      setBorderWidth(rp.getLineWidth());
      setBorderColor(rp.getLineColor());
      setIsFilled(rp.getIsFilled());
      setIsBorderTop(rp.getIsBorderTop());
      setIsBorderBottom(rp.getIsBorderBottom());
      setIsBorderLeft(rp.getIsBorderLeft());
      setIsBorderRight(rp.getIsBorderRight());
      setFillColor(rp.getBackground());
      myBorderTopWidth = rp.getBorderTopWidth();
      myBorderBottomWidth = rp.getBorderBottomWidth();
      myBorderLeftWidth = rp.getBorderLeftWidth();
      myBorderRightWidth = rp.getBorderRightWidth();
      myBorderTopColor = rp.getBorderTopColor();
      myBorderBottomColor = rp.getBorderBottomColor();
      myBorderLeftColor = rp.getBorderLeftColor();
      myBorderRightColor = rp.getBorderRightColor();
  }

  /**
   * Prints this area's subtree for any page index below the document's page count, drawing the
   * same content for each index; other indexes report NO_SUCH_PAGE. The root must be a
   * PduiRGDocument.
   */
  public int print(Graphics g, PageFormat pageFormat, int pageIndex){
      if ((pageIndex >= 0) && (pageIndex < ((PduiRGDocument)getToplevelParent()).getNumberOfPages())) {
          draw((Graphics2D)g, true);
          return PAGE_EXISTS;
      }
      return NO_SUCH_PAGE;
  }

  /**
   * Edits the address from the keyboard: the pressed event's key code decides, and the typed event
   * supplies the character. Backspace removes the last character if there is one, shift and enter
   * are ignored, and any other key appends the typed character.
   */
  public void addCharToAddress(KeyEvent e, KeyEvent keyPressedEvent)
  {
    if (keyPressedEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
      if (myAddress.length() > 0)
        myAddress = myAddress.substring(0, myAddress.length() - 1);
    } else if ((keyPressedEvent.getKeyCode() != KeyEvent.VK_SHIFT) && (keyPressedEvent.getKeyCode() != KeyEvent.VK_ENTER))
      myAddress += e.getKeyChar();
  }

}
