package garvinia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * We create a downward-pointing arrow icons for the ComboBoxButton.
 */
class ComboButtonIcon
   implements Icon
{
   /**
    * Size in number of pixels. width and height will always be the same.
    */
   private int mySize;

   /**
    * Fill color.
    */
   private Color myColor;

   /**
    * Constructor.
    * 
    * @param size
    * @param color
    */
   public ComboButtonIcon(int size, Color color)
   {
      mySize = size;
      myColor = color;
   }


   /**
    * Paints a filled triangle pointing down in the middle of the icon.
    */
   public void paintIcon(final Component c, final Graphics g, 
                         final int x, final int y)
   {
      int xpoints[] = new int[3];
      int ypoints[] = new int[3];

      // The triangle spans the middle quarter of the square. For size 16 the corners are (6,6),
      // (10,6) and (8,10) relative to x and y.
      xpoints[0] = x + (int)(0.375 * mySize);
      ypoints[0] = y + (int)(0.375 * mySize);

      xpoints[1] = x + (int)(0.625 * mySize);
      ypoints[1] = y + (int)(0.375 * mySize);
      
      xpoints[2] = x + (int)(0.5 * mySize);
      ypoints[2] = y + (int)(0.625 * mySize);

      g.setColor(myColor);
      // The outline is drawn as well, because fillPolygon alone leaves the right and bottom edge
      // pixels unpainted.
      g.drawPolygon(xpoints, ypoints, 3);
      g.fillPolygon(xpoints, ypoints, 3);
   }
   

   public int getIconHeight()
   {
      return mySize;
   }


   public int getIconWidth()
   {
      return mySize;
   }
}
