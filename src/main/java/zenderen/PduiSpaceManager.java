package zenderen;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JOptionPane;

import garvinia.Assertion;

/**
 * Layout helper for the builder's controls: collision pushing, free-space search, hit testing,
 * align, distribute and resize.
 */
public class PduiSpaceManager
{
  /**
   * Gap kept between pushed controls, around a group's members when it is expanded, and from the
   * top-left edge in ensureVisibility.
   */
  private static final int SEPARATION = 5;

  //orientations for align logic
  public static final int ALIGN_TOP                =  1;
  public static final int ALIGN_BOTTOM             =  2;
  public static final int ALIGN_MIDDLE             =  3;
  public static final int ALIGN_LEFT               =  4;
  public static final int ALIGN_RIGHT              =  5;
  public static final int ALIGN_CENTER             =  6;
  public static final int DISTRIBUTE_HORIZONTAL    =  7;
  public static final int DISTRIBUTE_HORIZONTAL_MIN=  8;
  public static final int DISTRIBUTE_VERTICAL      =  9;
  public static final int DISTRIBUTE_VERTICAL_MIN  = 10;

  PduiBuilder myBuilder;

  public PduiSpaceManager( PduiBuilder builder)
  {
    myBuilder = builder;
  }

  /**
   * The given control keeps its place, and every sibling it overlaps is pushed away from
   * epicenter. Controls without a parent group are left untouched.
   */
  public void makeRoomForControl( PduiControl control, Point epicenter, boolean withResize)
  {
    PduiGroup parent = control.getParentGroup();
    if ( parent == null)
    {
      return;
    }

    // the control might use the space of another control
    // this control has to be shifted
    // If another control was shifted, all other controls
    // must be checked again
    boolean performedAnyMove = false;

    // check if the control intersects with another control
    // in the same parent group
    ArrayList controls = parent.getMembers();
    for ( int i = 0; i < controls.size(); i++)
    {
      PduiControl c = (PduiControl)controls.get( i);

      if ( c != control && c.getShape().intersects( control.getShape()))
      {
        resolveCollision( control, c, epicenter);
        // A pushed sibling may now overlap others, so it is checked again. withResize is false
        // here, so only the outer call expands the parent.
        makeRoomForControl( c, epicenter, false);
        performedAnyMove = true;
      }
    }

    if ( withResize && !parent.allMembersVisible())
    {
      // expand the parent
      int minx = 0;
      int maxx = 0;
      int miny = 0;
      int maxy = 0;
      for ( int i = 0; i < parent.getMemberCount(); i++)
      {
        Rectangle shape = parent.getMember( i).getShape();
        if ( i == 0 || shape.x < minx)
        {
          minx = shape.x;
        }
        if ( i == 0 || shape.y < miny)
        {
          miny = shape.y;
        }
        if ( i == 0 || shape.x + shape.width > maxx)
        {
          maxx = shape.x + shape.width;
        }
        if ( i == 0 || shape.y + shape.height > maxy)
        {
          maxy = shape.y + shape.height;
        }
      }

      // Bounding box of all members plus SEPARATION on each side. Example: members spanning x
      // 10..110 and y 20..70 give (5,15,110,60). The grown parent may now overlap its own
      // siblings, hence the recursion.
      parent.setShape( new Rectangle( minx - SEPARATION, miny - SEPARATION, maxx - minx + 2 * SEPARATION, maxy - miny + 2 * SEPARATION));
      makeRoomForControl( parent, parent.getCenter(), true);
    }
  }

  /**
   * Moves the intruder, never the control, until they stop overlapping. Each step shifts by the
   * overlap plus SEPARATION, away from epicenter. Example: an overlap 8 wide shifts the intruder
   * 13 to the left or right.
   */
  private void resolveCollision( PduiControl control, PduiControl intruder, Point epicenter)
  {
    // both controls must have the same parents
    Assertion.enforce(( control.getParentGroup() == intruder.getParentGroup()),
                      "Control and intruder must have the same parents");

    // dimension the activeControls bounding box to the desired size
    // assure there are no collision with other controls

    // the trivial approach would be to shift the hitting control away as far
    // as the overlapping is. But this technique might quickly generate bad
    // results

    // better approach is to check where the hitting control is compared to
    // the rectangle we hit and then depending on the orientation of the hit
    // shift this slightly more than to move it just out of the hitting box

    while ( control.getShape().intersects( intruder.getShape()))
    {
      Point pos = intruder.getLocation();
      Rectangle intersection = control.getShape().intersection( intruder.getShape());

      // With no parent group, or a parent whose orientation is 2, the push is vertical. Otherwise
      // it is horizontal.
      if ((control.getParentGroup() != null)
          && (control.getParentGroup().getOrientation() != 2))
      {
        // place the control to the right or left of the hitter,
        // depending on the epicenter
        if ( epicenter.x < intruder.getCenter().x)
        {
          pos.x += intersection.width + SEPARATION;
        }
        else
        {
          pos.x -= intersection.width + SEPARATION;
        }
      }
      else
      {
        // place the control above/below the hitter,
        // depending on the epicenter
        if ( epicenter.y < intruder.getCenter().y)
        {
          pos.y += intersection.height + SEPARATION;
        }
        else
        {
          pos.y -= intersection.height + SEPARATION;
        }
      }

      intruder.setLocation( pos);
    }
  }

  /**
   * Returns the deepest nested group containing pos. At each level the first matching member wins.
   * Returns group itself when no member group contains pos.
   */
  public PduiGroup findGroupAt( Point pos, PduiGroup group)
  {
    for ( int i = 0; i < group.getMemberCount(); i++)
    {
      PduiControl c = group.getMember( i);
      if (( c instanceof PduiGroup)
          && c.getShape().contains( pos))
      {
        return findGroupAt( pos, (PduiGroup)c);
      }
    }

    return group;
  }

  /**
   * Like findGroupAt, but it can return a plain control. If a nested group contains pos but none
   * of its members does, that group is returned.
   */
  public PduiControl findControlAt( Point pos, PduiGroup group)
  {
    for ( int i = 0; i < group.getMemberCount(); i++)
    {
      PduiControl c = group.getMember( i);
      if ( c.getShape().contains( pos))
      {
        if ( c instanceof PduiGroup)
        {
          return findControlAt( pos, (PduiGroup)c);
        }
        return c;
      }
    }

    return group;
  }

  // Algorithm for findFreeLocation
  // to find out the free regions
  //
  // until the list is empty do
  //   1. pop a rectangle from the list
  //   2. if no intersection with any group member is found
  //        if the be larger than the size for the task
  //          store it as a possible spot in a possible list
  //   3. if intersections are found
  //        calculate the free corners of the regions
  //        and only add them to the list, if they are larger
  //        than required
  //   4. put all those rectangles back in the list by keeping the
  //      proper sorting

  // after we've done that we got a list of free spots in the view.
  // and now we pick one which lies partially inside the view to
  // place our new group in.
  public Point findFreeLocation( int width, int height)
  {
    // add visible rect of the builders scroll pane
    ArrayList dirtyList = new ArrayList();
    // Candidates are kept largest area first by RectComparator, so big regions are split before
    // small ones.
    dirtyList.add( myBuilder.getVisibleRect());
    // and main group shape to the list
    dirtyList.add( myBuilder.getMainGroup().getShape());

    ArrayList possiblePoints = new ArrayList();
    while ( !dirtyList.isEmpty())
    {
      ArrayList tmpList = new ArrayList();
      Rectangle rect = (Rectangle)dirtyList.get( 0);
      dirtyList.remove( 0);
      boolean rectIsClean = true;

      // test for all members of the parent group
      for ( int j = 0; rectIsClean && j < myBuilder.getMainGroup().getMemberCount(); j++)
      {
        Rectangle intersect = rect.intersection( myBuilder.getMainGroup().getMember( j).getShape());

        // intersection found?
        if ( intersect != null
             && intersect.width > 0
             && intersect.height > 0)
        {
          // calculate all four free corners
          rectIsClean = false;

          // Four strips around the intersection: above, left, below and right. Only strips
          // strictly larger than the request in both dimensions are kept.
          Rectangle newRect = new Rectangle( rect.x, rect.y, rect.width, intersect.y - rect.y);
          if ( newRect.width > width && newRect.height > height)
          {
            tmpList.add( newRect);
          }

          newRect = new Rectangle( rect.x, rect.y, intersect.x - rect.x, rect.height);
          if ( newRect.width > width && newRect.height > height)
          {
            tmpList.add( newRect);
          }

          newRect = new Rectangle( rect.x, intersect.y + intersect.height, rect.width, rect.y + rect.height - (intersect.y + intersect.height));
          if ( newRect.width > width && newRect.height > height)
          {
            tmpList.add( newRect);
          }

          newRect = new Rectangle( intersect.x + intersect.width, rect.y, rect.x + rect.width - (intersect.x + intersect.width), rect.height);
          if ( newRect.width > width && newRect.height > height)
          {
            tmpList.add( newRect);
          }
        }
      }

      // check if we've got a free cell
      if ( rectIsClean && rect.width > width && rect.height > height)
      {
        // we hit a free spot, center the rectangle in the center of the free spot
        possiblePoints.add( new Point( rect.x + Math.max( 0, rect.width - width) / 2, rect.y + Math.max( 0, rect.height - height) / 2));
      }
      else
      {
        // put the tmp list back into the dirty list
        if ( !tmpList.isEmpty())
        {
          for ( int i = 0; i < tmpList.size(); i++)
          {
            // Inserting at the binary search position, or at -(r+1) when there is no equal
            // element, keeps dirtyList in descending area order.
            int insertionPoint = Collections.binarySearch( dirtyList, tmpList.get( i), new RectComparator());
            if ( insertionPoint < 0)
            {
              insertionPoint = -( insertionPoint + 1);
            }
            dirtyList.add( insertionPoint, tmpList.get( i));
          }
        }
      }
    }

    // now select one point which is inside the visible rect
    Point result = null;
    Rectangle visible = myBuilder.getVisibleRect();
    Rectangle bestIntersect = null;
    for ( int i = 0; i < possiblePoints.size(); i++)
    {
      Point p = (Point)possiblePoints.get( i);
      Rectangle intersect = visible.intersection( new Rectangle( p.x, p.y, width, height));
      if ( result == null || intersect.width * intersect.height > bestIntersect.width * bestIntersect.height)
      {
        result = p;
        bestIntersect = intersect;
      }
    }

    return result;
  }

  // a simple recursive search for the right group
  public PduiGroup findParentGroup( PduiControl control, PduiGroup startGroup)
  {
    Point pos = control.getLocation();
    PduiGroup result = null;

    for ( int i = 0; i < startGroup.getMemberCount() && result == null; i++)
    {
      PduiControl c = startGroup.getMember( i);
      if (( c != control)
          && c.getShape().contains( pos)
          && c instanceof PduiGroup)
      {
        // we are inside this group, start recursion
        PduiGroup subGroup = findParentGroup( control, (PduiGroup) c);
        if ( subGroup != null && subGroup != control)
        {
          result = subGroup;
        }
        else
        {
          result = (PduiGroup) c;
        }
      }
    }

    if ( result == null)
    {
      result = startGroup;
    }

    if ( result instanceof PduiTabbedGroup)
    {
      result = ( (PduiTabbedGroup) result).getGroup( ((PduiTabbedGroup) result).getSelectedTab());
    }

    return result;
  }

  public void inflateGroup( PduiGroup group)
  {
    // first make room for the newly inflated group
    // and then inflate it

    final double inflateRate = 1.25;
    Rectangle shape = group.getShape();
    shape.width *= inflateRate;
    shape.height *= inflateRate;
    group.setShape( shape);
    makeRoomForControl( group, group.getLocation(), true);

    // Read after making room, since recursive pushing can move the group as a sibling intruder.
    // Only member positions are scaled relative to this point. Member sizes stay unchanged.
    Point source = group.getLocation();

    for ( int i = 0; i < group.getMemberCount(); i++)
    {
      PduiControl c = group.getMember( i);
      Point pos = c.getLocation();
      pos.x = source.x + (int)((pos.x - source.x) * inflateRate);
      pos.y = source.y + (int)((pos.y - source.y) * inflateRate);
      c.setLocation( pos);
    }

    ensureVisibility();
  }

  public void ensureVisibility()
  {
    // ensure all controls are in the visible rect
    // first shift the main group to 0 and then
    // check for shape to see how far all members
    // are shifted right/down

    myBuilder.getMainGroup().setLocation( new Point( 0, 0));
    ArrayList all = myBuilder.getMainGroup().getMembers();
    Rectangle boundingBox = null;
    for ( int i = 0; i < all.size(); i++)
    {
      PduiControl c = (PduiControl)all.get( i);
      if ( boundingBox == null)
      {
        boundingBox = c.getShape();
      }
      else
      {
        boundingBox = boundingBox.union( c.getShape());
      }
    }

    Point vector = boundingBox == null ? new Point( 0, 0) : new Point( SEPARATION - boundingBox.x, SEPARATION - boundingBox.y);
    if ( vector.x > 0 || vector.y > 0)
    {
      // ok, shift all right/down if necessary
      for ( int i = 0; i < all.size(); i++)
      {
        PduiControl c = (PduiControl)all.get( i);
        Point pos = c.getLocation();
        pos.x += vector.x;
        pos.y += vector.y;
        c.setLocation( pos);
      }
    }

    myBuilder.repaint();
  }

  public void sameWidth( PduiControl ref, ArrayList controls)
  {
    // Controls that refuse both resize checks keep their width and are reported together in one
    // error dialog. The message wording is singular or plural by count.
    StringBuffer failedFields = new StringBuffer();
    int failCounter = 0;

    if ( controls.size() < 1)
      return;

    int newWidth = ref.getShape().width;
    for ( int i = 0; i < controls.size(); i++)
    {
      PduiControl c = (PduiControl)controls.get( i);

      if (( c.allowsResize( 11))
          || ( c.allowsResize( 10)))
      {
        Rectangle shape = c.getShape();
        shape.setSize( newWidth, shape.height);
        c.setShape( shape);
      }
      else
      {
        failedFields.append( c.getName() + "\n");
        failCounter++;
      }
    }

    if ( failCounter > 0)
    {
      JOptionPane.showMessageDialog( myBuilder,
                                     "Die Breite " + ( failCounter < 2 ? "vom Feld:" : "der Felder:") + "\n\n"
                                     + failedFields.toString() + "\nkonnte nicht ge\u00e4ndert werden!",
                                     "Breite konte nicht ge\u00e4ndert werden",
                                     JOptionPane.ERROR_MESSAGE);
    }
  }

  public void rearange( ArrayList controls)
  {
    // Needs two controls to measure a gap. This also keeps the division by size - 1 below from
    // dividing by zero.
    if ( controls.size() < 2)
    {
      return;
    }

    float dAvrg;
    ArrayList all = (ArrayList)controls.clone();

    // beware the controls and compute a proper layout
    Comparator comp = new CompareControlsHorizontal();
    Collections.sort( all, comp);

    dAvrg = 0;
    for ( int i = 1; i < all.size(); i++)
    {
      PduiControl left  = (PduiControl)all.get( i - 1);
      PduiControl right = (PduiControl)all.get( i);
      dAvrg = dAvrg + right.getShape().x - (left.getShape().x + left.getShape().width);
    }
    // Average gap between horizontally sorted neighbours. Example: x/width 0/50, 70/30 and 120/40
    // give gaps 20 and 20, so the average is 20.
    dAvrg = dAvrg / (all.size() - 1);

    // finally write the new x-locations to the controls array
    float newX = ((PduiControl)all.get( 0)).getShape().x;
    for ( int i = 0; i < all.size(); i++)
    {
      PduiControl c = (PduiControl)all.get( i);
      Rectangle tempShape = c.getShape();

      tempShape.x = (int)newX;
      c.setShape( tempShape);

      newX = newX + tempShape.width + dAvrg;
    }
  }

  /**
   * The first and last controls in sorted order keep their positions. The inner gaps become equal,
   * or in the MIN modes equal to the smallest current gap. Any other mode leaves the shapes
   * unchanged.
   */
  public void distribute( int mode, PduiControl activeControl, ArrayList extendedSelection)
  {
    if (( activeControl == null)
        || ( extendedSelection.size() == 0))
    {
      return;
    }

    // add control and selection together
    ArrayList all = new ArrayList();
    all.add( activeControl);
    all.addAll( extendedSelection);

    boolean isHorizontal = (( mode == DISTRIBUTE_HORIZONTAL)
                            || ( mode == DISTRIBUTE_HORIZONTAL_MIN));

    Comparator comp = isHorizontal ? new CompareControlsHorizontal()
                                   : new CompareControlsVertical();

    // beware the controls and compute a proper layout
    Collections.sort( all, comp);

    int     dAvrg    = 0;
    int     remain   = 0;
    int     dist     = 0;
    int     dMin     = 0;
    int     i        = 0;
    int     totalSize = (isHorizontal ? ((PduiControl)all.get( 0)).getShape().width
                                      : ((PduiControl)all.get( 0)).getShape().height);

    for ( i = 1; i < all.size(); i++)
    {
      Rectangle shape1 = ((PduiControl)all.get( i - 1)).getShape();
      Rectangle shape2 = ((PduiControl)all.get( i)).getShape();
      if ( isHorizontal)
      {
        totalSize += shape2.width;
        if ( shape1.x < shape2.x)
        {
          dist = shape2.x - ( shape1.x + shape1.width);
        }
        else
        {
          dist = shape1.x - ( shape2.x + shape2.width);
        }
      }
      else
      {
        totalSize += shape2.height;
        if ( shape1.y < shape2.y)
        {
          dist = shape2.y - ( shape1.y + shape1.height);
        }
        else
        {
          dist = shape1.y - ( shape2.y + shape2.height);
        }
      }
      if ( i == 1)
      {
        dMin = dist;
      }
      else
      {
        dMin = Math.min( dMin, dist);
      }
    }

    Rectangle first = ((PduiControl)all.get( 0)).getShape();
    Rectangle last = ((PduiControl)all.get( all.size() - 1)).getShape();

    if ( isHorizontal)
    {
      // Example: first x=0, last x=100, all widths 10, three controls. The free space is 110 - 30
      // = 80, so each gap is 40 with remainder 0. With one unit more, remain is 1 and the first
      // gap gets 41.
      dAvrg = (last.x + last.width - first.x - totalSize) / (all.size() - 1);
      remain = (last.x + last.width - first.x - totalSize) % (all.size() - 1);
    }
    else
    {
      dAvrg = (last.y + last.height - first.y - totalSize) / (all.size() - 1);
      remain = (last.y + last.height - first.y - totalSize) % (all.size() - 1);
    }

    // finally write the new locations to the controls
    for ( i = 1; i < all.size(); i++)
    {
      PduiControl lastControl = (PduiControl)all.get( i - 1);
      PduiControl c     = (PduiControl)all.get( i);
      Rectangle lastShape = lastControl.getShape();
      Rectangle shape     = c.getShape();

      switch ( mode)
      {
        case DISTRIBUTE_HORIZONTAL :
          shape.x = lastShape.x + lastShape.width + dAvrg;
          // The remainder is spread one unit each over the first remain gaps, so the last control
          // ends where it started.
          if ( i <= remain)
          {
            shape.x++;
          }
          break;

        case DISTRIBUTE_HORIZONTAL_MIN :
          shape.x = lastShape.x + lastShape.width + dMin;
          break;

        case DISTRIBUTE_VERTICAL :
          shape.y = lastShape.y + lastShape.height + dAvrg;
          if ( i <= remain)
          {
            shape.y++;
          }
          break;

        case DISTRIBUTE_VERTICAL_MIN :
          shape.y = lastShape.y + lastShape.height + dMin;
          break;
      }
      c.setShape( shape);
    }
  }

  /**
   * The active control is the reference and never moves. Each moved control is logged as
   * "x/y/width/height". Centering rounds down. Example: a master at y=10 with height 40 and a
   * control of height 20 gives y=20.
   */
  public void align( int mode, PduiControl activeControl, ArrayList extendedSelection)
  {
    //are there elements in the extended selection list?
    if (( activeControl == null)
        || ( extendedSelection.size() == 0))
    {
      return;
    }

    Rectangle masterShape = activeControl.getShape();

    for ( int i = 0; i < extendedSelection.size(); i++)
    {
      PduiControl c  = (PduiControl)extendedSelection.get( i);
      Rectangle shape = c.getShape();
      switch ( mode)
      {
        case ALIGN_TOP :
          shape.y = masterShape.y;
          break;

        case ALIGN_BOTTOM :
          shape.y = masterShape.y + masterShape.height - shape.height;
          break;

        case ALIGN_MIDDLE :
          shape.y = masterShape.y + (masterShape.height / 2) - (shape.height / 2);
          break;

        case ALIGN_LEFT :
          shape.x = masterShape.x;
          break;

        case ALIGN_RIGHT :
          shape.x = masterShape.x + masterShape.width - shape.width;
          break;

        case ALIGN_CENTER :
          shape.x = masterShape.x + (masterShape.width / 2) - (shape.width / 2);
          break;
      }
      c.setShape( shape);
      myBuilder.getChangeLogger().recordChange( c.getControlID(),
                                                "" + c.getShape().x + "/" + c.getShape().y + "/" + c.getShape().width + "/" + c.getShape().height,
                                                3);
    }
  }

  /**
   * Orders rectangles by descending area.
   */
  public static class RectComparator
    implements Comparator
  {
    public int compare( Object a, Object b)
    {
      Rectangle rectA = (Rectangle)a;
      Rectangle rectB = (Rectangle)b;

      return rectB.width * rectB.height - rectA.width * rectA.height;
    }
  }

  /**
   * Orders controls by ascending x of their shape. CompareControlsVertical does the same by y.
   */
  public static class CompareControlsHorizontal
    implements Comparator
  {
    public int compare( Object a, Object b)
    {
      Rectangle shape1 = ((PduiControl)a).getShape();
      Rectangle shape2 = ((PduiControl)b).getShape();
      return shape1.x - shape2.x;
    }
  }

  public static class CompareControlsVertical
    implements Comparator
  {
    public int compare( Object a, Object b)
    {
      Rectangle shape1 = ((PduiControl)a).getShape();
      Rectangle shape2 = ((PduiControl)b).getShape();
      return shape1.y - shape2.y;
    }
  }
}
