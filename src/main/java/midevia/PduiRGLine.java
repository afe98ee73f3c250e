/*
 * Draws one diagonal line from the top-left to the bottom-right corner of the area's border
 * rectangle, using its own stroke width and color, and then hands over to the base class's
 * drawing. Both settings are copied by clone, and editProperties only redraws the area without
 * printing.
 */
package midevia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Report area that draws a diagonal line across its border rectangle.
 */

public class PduiRGLine
    extends PduiRGArea
    implements Cloneable
{
    /**
     * Stroke width passed to BasicStroke after narrowing to float; the default of 1 gives a
     * one-unit line.
     */
    private double myLineWidth = 1;
    private Color myLineColor  = Color.black;

    public PduiRGLine(int ID, double x, double y, PduiRGArea parent)
    {
      super(ID, x, y, parent);
    }

  /**************************************************************************/

    public Object clone()
    {
      PduiRGLine result = (PduiRGLine)super.clone();

      result.myLineWidth = myLineWidth;
      result.myLineColor = myLineColor;

      return(result);
    }

  /**************************************************************************/

    public void setData(String address, String content)
    {
      super.setData(address, content);
    }

  /**************************************************************************/

    public void draw(Graphics2D g, boolean isPrinting)
    {
      // In bounds-only mode the line is skipped, but the base class still draws below.
      if (!super.isShowBoundsOnly())
      {
        Rectangle2D.Double r = super.getBorderRect();
        // For a border rectangle at (10, 20) sized 100 by 50, the line runs from (10, 20) to (110,
        // 70).
        Line2D.Double      l = new Line2D.Double(r.getX(), r.getY(),
            r.getX() + r.getWidth(), r.getY() + r.getHeight());

        g.setColor(myLineColor);
        g.setStroke(new BasicStroke((float)myLineWidth));
        g.draw(l);
      }

      // Runs after the line, so whatever the base class paints lands on top of it.
      super.draw(g, isPrinting);
    }

  /**************************************************************************/

    public void editProperties(Graphics2D g)
    {
      draw(g, false);
    }
}
