package zenderen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/** grid based layout manager which places components at virtual coordinates.
  * @see PduiLayoutXY
  */
public class PduiLayout4GL extends PduiLayout
{
  /** border in pixels between the container and the laid out components
    */
  public static final int MIN_BORDER_SPACE = 2;

  /** a virtual coordinate. It has an integer and a fractional part
    * which is 0 most of the time.
    * The fractional part is used for components which
    * are used as filling 'glue'.
    */
  public static class VirtualCoord
  { /** integer part of the coordinate
      */
    public int intval;
    /** fractional part; most of the time 0 for a 'normal' component
      * and != 0 for filling elements
      */
    public int fractval;

    public VirtualCoord(int pintval, int pfracval)
    { intval= pintval;
      fractval= pfracval;
    }

    public VirtualCoord()
    { this(0,0);
    }

    public boolean equals(Object o)
    { if (! (o instanceof VirtualCoord))
        return false;
      VirtualCoord c=(VirtualCoord)o;
      return c.intval==intval && c.fractval==fractval;
    }

    /**
     * Orders by integer part first; the fractional part only breaks ties, so (3,0) < (3,1) <
     * (4,0).
     */
    public boolean lessThan(VirtualCoord c)
    { return intval< c.intval
        || intval==c.intval && fractval<c.fractval;
    }
  }

  /** a rectangle in virtual coordinates; its size is either fixed
    * or taken from a control
    */
  public static class VirtualRect
  { public VirtualCoord x;
    public VirtualCoord y;
    /** if myControl is not null, the width and height should be 0
      */
    private double myW;
    /** @see myW
      */
    private double myH;
    /** if myControl is not null, the width and height are given by the
      * size of the control rather than the values myW and myH
      */
    private PduiControl myControl;

    public VirtualRect(VirtualCoord px,VirtualCoord py, double w, double h)
    { x=px;
      y=py;
      myW=w;
      myH=h;
      myControl= null;
    }

    public VirtualRect(VirtualCoord px,VirtualCoord py, PduiControl c)
    { x=px;
      y=py;
      myW= myH= 0;
      myControl= c;
    }

    /**
     * Width in whole grid cells, rounded up. With a control, its current pixel width replaces myW
     * first; e.g. 45 px with a 20 px cell gives ceil(2.25) = 3.
     */
    public int getWidth(Dimension standardCell)
    { if (myControl!=null)
        myW= myControl.getSize().width;
      return (int)Math.ceil(myW/standardCell.width);
    }

    public int getHeight(Dimension standardCell)
    { if (myControl!=null)
        myH= myControl.getSize().height;
      return (int)Math.ceil(myH/standardCell.height);
    }

    public boolean equals(Object o)
    { if (!(o instanceof VirtualRect))
        return false;
      VirtualRect r=(VirtualRect)o;
      // Same origin and either the same fixed size or the same control; uncollapsCells depends on
      // this through ArrayList.remove.
      return r.x.equals(x) && r.y.equals(y) &&
          (r.myW==myW && r.myH==myH
          || r.myControl==myControl);
    }

    /**
     * One column past the last covered column; e.g. x=(2,0) and 3 cells wide gives (5,0).
     */
    public VirtualCoord right(Dimension standardCell)
    { VirtualCoord result= new VirtualCoord();
      result.intval= x.intval+ getWidth(standardCell);
      result.fractval= x.fractval; // right is 'outside', comparison
        // will be based on whether the fractional part of x was 0.
      return result;
    }

    public VirtualCoord bottom(Dimension standardCell)
    { VirtualCoord result= new VirtualCoord();
      result.intval= y.intval+ getHeight(standardCell);
      result.fractval= y.fractval; // the fractional part is kept as in right()
      return result;
    }

    /**
     * The edges are exclusive, so rectangles that only touch do not intersect: a right edge of
     * (2,0) is not less than another rectangle's x=(2,0).
     */
    public boolean intersects(VirtualRect r, Dimension standardCell)
    { return x.lessThan(r.right(standardCell))
          && r.x.lessThan(right(standardCell))
          && y.lessThan(r.bottom(standardCell))
          && r.y.lessThan(bottom(standardCell));
    }
  }

  /** cells at this area within the grid are ignored in the calculation.
    */
  private ArrayList myCollapsedCells= new ArrayList();

  /**
   * Components whose rectangle has integer coordinates; only these receive bounds in
   * layoutContainer.
   */
  private Hashtable myPlacedComponents= new Hashtable();

  /**
   * Components whose rectangle has a fractional coordinate; they are never given bounds and only
   * shift other positions in map().
   */
  private Hashtable myFillings= new Hashtable();

  /** the container's preferred size is at least this minimum size (in pixels)
    */
  private Dimension myMinSize= new Dimension(0,0);

  public PduiLayout4GL(PduiGroup group)
  { super(group);
  }

  /** sets the minimum size of the layout.
    * @param size is specified in (virtual) grid units,
    *   i.e. it is multiplied by getStandardCell().{width,height}
    */
  public void setMinimumSize(Dimension size)
  { myMinSize.width= size.width* getStandardCell().width;
    myMinSize.height= size.height* getStandardCell().height;
  }

  public Dimension getStandardCell()
  { return myGroup.getGui().getStandardCell();
  }

  public void removeLayoutComponent(Component c)
  {
    // placeComponent put the component into exactly one of the two tables, so both are cleared.
    super.removeLayoutComponent(c);
    myPlacedComponents.remove(c);
    myFillings.remove(c);
  }

  /**
   * The placed components already start MIN_BORDER_SPACE from the top left; this adds the same
   * space at the right and bottom.
   */
  public Dimension preferredLayoutSize(Container parent)
  { Dimension result= layoutContainer(parent, false);
    // add a little border which will later appear between
    // the window and the layout
    result.width+= MIN_BORDER_SPACE;
    result.height+= MIN_BORDER_SPACE;

    // make sure that the container get's at least myMinSize
    result.width= Math.max(result.width, myMinSize.width);
    result.height= Math.max(result.height, myMinSize.height);
    return result;
  }

  /** the preferred size and the layout's real size can be computed
    * in the same way with this method
    */
  private Dimension layoutContainer(Container parent, boolean modifyLayout)
  { Dimension result= new Dimension(0,0); // preferred size
    // Holding the AWT tree lock keeps the child list stable while it is walked.
    synchronized (parent.getTreeLock ())
      {
        parent.getInsets ();
        int ncomponents= parent.getComponentCount ();

        for (int i = 0 ; i < ncomponents ; i++)
          { Component c= parent.getComponent(i);
            // if the component wasn't positioned by this layout manager,
            // it'll return null on the following query:
            VirtualRect r= (VirtualRect)myPlacedComponents.get(c);
            // Null for unplaced components and for fillings, so both are skipped.
            if (r!=null)
            { Point pos= map(r.x,r.y);
              PduiControl control= getControl(c);
              // The pixel size comes from the control; the virtual rectangle only supplies the
              // position.
              Dimension size= control.getSize();
              Rectangle bounds= new Rectangle(MIN_BORDER_SPACE+pos.x, MIN_BORDER_SPACE+pos.y,
                                     size.width, size.height);
              if (modifyLayout)
                c.setBounds(bounds);
                // only set if we are not in preferredLayoutSize().
              result.width= Math.max(result.width,
                                         bounds.x + bounds.width);
              result.height= Math.max(result.height,
                                          bounds.y + bounds.height);
            }
          }
      }
    return result;
  }

  /** as above see preferredLayoutSize(). The only difference is, that now
    * we don't just compute the preferred layout size but layout the components as well
    */
  public void layoutContainer(Container parent)
  { layoutContainer(parent, true);
  }

  /** moves all placed components down by n grid rows
    */
  public void moveDown(int n)
  { if (n==0)
      return;
    // Changes the y coordinate objects in place; collapsed cells and fillings are not shifted. A
    // negative n moves up.
    for (Enumeration e= myPlacedComponents.elements(); e.hasMoreElements(); )
    { VirtualRect r=(VirtualRect)e.nextElement();
      r.y.intval+= n;
    }
  }

  /** places a control at the given virtual rectangle.
    * @param r tells us where we would like to put the component.
    *   This method remembers the position of the component for further
    *   calls to #layoutContainer(Container). Rectangles with fractional
    *   coordinates are remembered as fillings.
    */
  public void placeComponent(PduiControl control, VirtualRect r)
  { super.placeComponent(control);
    // Any nonzero fractional part sends the rectangle to myFillings.
    if (isFilling(r))
      myFillings.put(control.getComponent(), r);
    else myPlacedComponents.put(control.getComponent(), r);
  }

  /** @param r must not intersect with rects already collapsed and must
    *   have integer coordinates, otherwise an IllegalArgumentException is thrown.
    */
  public void collapseCells(VirtualRect r)
  { for (int i= 0; i<myCollapsedCells.size(); i++)
    { VirtualRect r2= (VirtualRect)myCollapsedCells.get(i);
      // Overlap is checked before the integer test; on either exception the list is left
      // unchanged.
      if (r2.intersects(r, getStandardCell()))
        throw new IllegalArgumentException("Part of argument "
          +"is already collapsed");
    }
    if (r.x.fractval==0 && r.y.fractval==0)
      myCollapsedCells.add(r);
    else
      throw new IllegalArgumentException("Argument must have integer coordinates");
  }

  /** make a collapsed rectangle an ordinary one again (i.e. one which
    * may be occupied by components)
    */
  public void uncollapsCells(VirtualRect r)
  { myCollapsedCells.remove(r);
  }

  /** There is no inverse operation as there are several coordinates which are mapped to
    * the same window coordinates. x,y should be coordinates of the top left corner
    * of the cell which is considered.
    * @return returns the exact position where the component shall be placed.
    */
  public Point map(VirtualCoord x, VirtualCoord y)
  { Point result= new Point(x.intval* getStandardCell().width,
                            y.intval* getStandardCell().height);
    // Every filling ordered before x shifts the position right by its getWidth value times the
    // cell width, independently of its row. A filling at (3,1) shifts (4,0) but not (3,0).
    for (Enumeration e= myFillings.elements(); e.hasMoreElements(); )
    { VirtualRect r=(VirtualRect)e.nextElement();
      if (r.x.lessThan(x))
        result.x+= r.getWidth(getStandardCell())* getStandardCell().width;
      if (r.y.lessThan(y))
        result.y+= r.getHeight(getStandardCell())* getStandardCell().height;
    }
    // Collapsed rectangles ordered before the coordinate pull the position back the same way.
    for (int i= 0; i<myCollapsedCells.size(); i++)
    { VirtualRect r=(VirtualRect)myCollapsedCells.get(i);
      if (r.x.lessThan(x))
        result.x-= r.getWidth(getStandardCell())* getStandardCell().width;
      if (r.y.lessThan(y))
        result.y-= r.getHeight(getStandardCell())* getStandardCell().height;
    }
    return result;
  }

  private boolean isFilling(VirtualRect r)
  { return r.x.fractval!=0 || r.y.fractval!=0;
  }

  // r is the rectangle which shall be placed on the grid.
  // gridZero is the start of the grid
  // (the position where cell [0,0] would be placed).
  // r's top-left corner is moved to the top-left corner of the
  // grid cell containing it; we return true if r has been changed.
  public boolean snapToGrid(Rectangle r, Point gridZero)
  { Point oldPos= r.getLocation();
    r.x-= gridZero.x;
    r.y-= gridZero.y;
    int cw= getStandardCell().width;
    int ch= getStandardCell().height;
    // Floor on doubles rounds toward negative infinity, so -5 with cw=20 snaps to -20. Integer
    // division would give 0.
    r.x= (int)Math.floor((double)r.x/cw)*cw;
    r.y= (int)Math.floor((double)r.y/ch)*ch;
    r.x+= gridZero.x;
    r.y+= gridZero.y;
    return !r.getLocation().equals(oldPos);
  }

  /**
   * Null for fillings and for components never placed.
   */
  public VirtualRect getPlacement(Component c)
  { return (VirtualRect)myPlacedComponents.get(c);
  }
}
