/*
 * Places a group's components at the absolute positions held in each control's shape. Both sizing
 * and layout go through layoutContainer(Container, boolean), which finds the furthest right and
 * bottom edge of the child shapes, measured from the group's shape. Only when asked to modify does
 * it also set each component's bounds. The parent passed in must be the group's own component.
 */
package zenderen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import garvinia.Assertion;

/** layout manager which places components at the absolute positions
  * given by their shapes.
  * @see PduiLayout4GL
  */
public class PduiLayoutXY extends PduiLayout
{ public PduiLayoutXY(PduiGroup group)
  { super(group);
  }

  public Dimension preferredLayoutSize(Container parent)
  { return layoutContainer(parent, false);
  }

  public void layoutContainer(Container parent)
  { layoutContainer(parent, true);
  }

  /** computes the preferred layout size and, if modifyComponents is set,
   *  lays out the components as well
   *
   * @param modifyComponents boolean
   * @return Dimension
   */
  public Dimension layoutContainer(Container parent, boolean modifyComponents)
  { Dimension size;
    double zoom= 1; // zoom factor, currently fixed
    synchronized (parent.getTreeLock ())
      { Assertion.enforce(getGroup().getComponent()==parent,
                 "Illegal parent container");
        Insets insets= parent.getInsets ();
        int ncomponents= parent.getComponentCount ();
        Rectangle parentShape= getGroup().getShape();
        size= new Dimension(0,0);

        // compute the size of the outer component.
        for (int i = 0 ; i < ncomponents ; i++)
          { Component c= parent.getComponent(i);
            PduiControl control= getControl(c);
            Rectangle shape= control.getShape();
            // The first child always sets the extent, even a negative one. For example, a parent
            // at x=10 and a child at x=30 with width 50 give a width of 70.
            if (i==0 || shape.x-parentShape.x+shape.width >size.width)
              size.width= shape.x-parentShape.x+shape.width;
            if (i==0 || shape.y-parentShape.y+shape.height >size.height)
              size.height= shape.y-parentShape.y+shape.height;
          }

        if (modifyComponents)
          for (int i = 0 ; i < ncomponents ; i++)
          { Component c= parent.getComponent(i);
            PduiControl control= getControl(c);
            Rectangle shape= control.getShape();
            // With zoom at 1 the bounds equal the shape. A parent group, if present, converts them
            // into its own bounds.
            Rectangle bounds= new Rectangle((int)(shape.x*zoom),(int)(shape.y*zoom),
                 (int)(shape.width*zoom),(int)(shape.height*zoom));
            PduiControl pduiParent= control.getParentGroup();
            if (pduiParent!=null)
              bounds= pduiParent.convertShapeToBounds(bounds);
            c.setBounds(bounds);
          }
        // The result is the larger of the group's size and the children's extent, plus insets. For
        // example, a group width of 100, an extent of 70 and insets of 2 and 2 give 104.
        size.width= insets.left+insets.right+Math.max(
          (int)(getGroup().getSize().width*zoom), (int)(size.width*zoom));
        size.height= insets.top+insets.bottom+Math.max(
          (int)(getGroup().getSize().height*zoom), (int)(size.height*zoom));
      }
    return size;
  }

}
