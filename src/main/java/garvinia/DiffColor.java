package garvinia;

import java.awt.Color;

/**
 * Holds and object which can be used to highlight in a different color
 * every second major cell of a JGKeyedTableArea.
 */
public class DiffColor
{
   /**
    * Color offset.
    */
   int myRed;

   /**
    * Color offset.
    */
   int myGreen;

   /**
    * Color offset.
    */
   int myBlue;


   /**
    * Initializes the default color delta. In each instance, the delta
    * is added to the current background color to create the alternate
    * color used to highlight every second major cell of a
    * JGKeyedTableArea.
    *
    * @param red red color delta.
    * @param green green color delta.
    * @param blue blue color delta.
    */
   public DiffColor(final int red, final int green, final int blue)
   {
      myRed   = red;
      myGreen = green;
      myBlue  = blue;
   }


   /**
    * Initializes the default color deltas. In each instance, the delta
    * is added to the current background color to create the alternate
    * color used to highlight every second major cell of a
    * JGKeyedTableArea.
    */
   public DiffColor()
   {
      this(0,0,0);
   }


   /**
    * Adds the given color to the color object. Returns the sum as a new
    * color object.
    *
    * @param c color to be added.
    * @return resulting color object.
    */
   public Color plus(final Color c)
   {
      // The offsets are copied, so the stored ones stay unchanged. Brightness below is the integer
      // average of the channels, so (129, 129, 128) averages 128 and counts as dark.
      int red   = myRed;
      int green = myGreen;
      int blue  = myBlue;

      // on light backgrounds shift the offsets so the result gets darker
      if( ( (c.getRed() + c.getGreen() + c.getBlue())/3 ) > 128 )
      {  
         // Subtracting the largest offset makes every offset zero or below while keeping their
         // differences. For example, (10, 20, 5) becomes (-10, 0, -15).
         int max = Math.max(red, Math.max(green, blue));
         red -= max;
         green -= max;
         blue -= max;
      }

      // Each channel is clamped to 0..255 because Color rejects values outside that range.
      return new Color
      (
         Math.min(255, Math.max(0, c.getRed()   + red  )),
         Math.min(255, Math.max(0, c.getGreen() + green)),
         Math.min(255, Math.max(0, c.getBlue()  + blue ))
      );
   }


   /**
    * Returns the red portion of the color offset.
    *
    * @return red offset; usually a small integer value (+-)
    */
   public int getRed()
   {
      return myRed;
   }

   
   /**
    * Returns the green portion of the color offset.
    *
    * @return green offset; usually a small integer value (+-)
    */
   public int getGreen()
   {
      return myGreen;
   }


   /**
    * Returns the blue portion of the color offset.
    *
    * @return blue offset; usually a small integer value (+-)
    */
   public int getBlue()
   {
      return myBlue;
   }
}
