/*
 * Draws a chart area: first the area itself, then the chart that the parent frame holds for this
 * area's address, fitted into the inner border rectangle, and writes the area as an areachart
 * block.
 */
package midevia;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;

import zenderen.PduiChart;
import zenderen.PduiFrame;

 
public class PduiRGChart extends PduiRGArea  implements Cloneable
  {

  private PduiChart myChart;


  public PduiRGChart(int theID, double x, double y, PduiRGArea parent)
    {
    super(theID, x, y, parent);
    }


  public Object clone()
    {
    PduiRGChart result;
    result = (PduiRGChart)super.clone();
    return (Object)result;
    } 


  public void draw(Graphics2D g, boolean isPrinting, boolean isBeforeDrawChildren)
    {
    
    final double SCALE = 1.8/1.0;

    if (isBeforeDrawChildren)
      {
      // Works on a copy so the translate and scale do not reach anything drawn later; the copy is
      // disposed at the end.
      g = (Graphics2D)g.create();
      super.draw(g, isPrinting, isBeforeDrawChildren);
      Rectangle2D.Double r = super.getInnerBorderRect();

      PduiFrame frame = getBuilder().getParentFrame();
      if (frame != null)
        {
        g.translate(r.x, r.y);
        // The rectangle is enlarged by 1.8 and drawing is scaled by 5/9, which cancels out: an
        // inner width of 90 becomes 162 chart units shown at 90 again, so the chart lays itself
        // out as if 1.8 times larger.
        final double theEndScale = 5.0/9.0;
        g.scale(theEndScale, theEndScale);
        r.y = 0.0;
        r.x = 0.0;
        r.width *= SCALE;
        r.height *= SCALE;
        
        PduiChart myChart = frame.getChart(getAddress());
        if (myChart != null)
          {
          myChart.getChart().draw(g, r);
          }
        }
      g.dispose();
      }
    }

  public void write(PrintWriter f)
    {
    try
      {
      f.println("<areachart>");
      super.writeData(f);
      super.writeChildren(f);
      f.println("<end>");
      }
    catch (Exception e) {e.printStackTrace();}
    }

  }
