package fenrino;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Base of all barcode types. getBars turns the barcode into one character per module, '1' dark and
 * '0' light. Subclasses set barcodeType and, where used, guardPattern before setBarcode.
 */
public abstract class Barcode
{
  // Barcode type constants
  public static final int CODETYPE_EAN13  = 0;
  public static final int CODETYPE_EAN8   = 1;
  public static final int CODETYPE_UPCA   = 2;
  public static final int CODETYPE_2OF5   = 3;
  public static final int CODETYPE_CODE39 = 4;
  public static final int CODETYPE_CODE128= 5;
  public static final int CODETYPE_GS1_128    = 6;

  // Display details
  protected int barcodeType;
  protected String barcode;
  protected String bars;
  protected String guardPattern;
  protected boolean isBarcodeNumberVisible = true;
  protected float staticFontSize              = 0;
  protected double numberDistanceFactor       = 1.0;
  protected Font font;

  protected abstract String getBars();

  // set Barcode Number
  public final void setBarcode(String barcode) throws IllegalArgumentException
  {
    this.barcode = barcode;
    // bars is rebuilt on every change, so getBars may only rely on fields set before this call.
    // Subclasses validate the number before calling it.
    bars = getBars();
  }

  public final String getBarcode()
  {
    return barcode;
  }

  public final int getBarcodeType()
  {
    return barcodeType;
  }

  // Set display details
  /**
  *    @param font Font to display the barcode text
  */
  public final void setFont(Font font)
  {
    this.font = font;
  }

  /**
  *    @param fontSize the fontSize to use if you don't want to
  *           dynamically adapt the font size
  */
  public final void setStaticFontSize(float fontSize)
  {
    staticFontSize = fontSize;
  }
  
  public final float getStaticFontSize()
  {
    return staticFontSize;
  }
  
  /**
  *    @param isBarcodeNumberVisible true if the code string should be printed
  */
  public final void setBarcodeNumberVisible(boolean isBarcodeNumberVisible)
  {
    this.isBarcodeNumberVisible = isBarcodeNumberVisible;
  }

  /**
  *    @param numberDistanceFactor the factor to make distance variable
  */
  public final void setNumberDistanceFactor(double numberDistanceFactor)
  {
    this.numberDistanceFactor = numberDistanceFactor;
  }

  public final void draw(Graphics2D g2d, double x, double y, double w, double h)
  {
    // Every module has the same width: 95 modules drawn in w=190 gives 2.0 each.
    double widthOfASingleBar=w/bars.length();
    // Bars that are not guard bars are shortened by w/15 to leave room for the number: w=150, h=60
    // gives 50.
    double guardBarHeight = h-w/15.0;
    for(int i=0; i<bars.length(); i++)
    {
      // Guard bars, and all bars if no number is shown, are drawn at full height.
      if(bars.charAt(i)=='1')
      {
        double barHeight = guardBarHeight;
        // guardPattern is indexed with the same position as bars, so it must be at least as long
        // as bars.
        if(!isBarcodeNumberVisible || (guardPattern!=null && guardPattern.charAt(i)=='1'))
        {
          barHeight = h;
        }
        Rectangle2D.Double rect = new Rectangle2D.Double(x+widthOfASingleBar*i,y,widthOfASingleBar,barHeight);
        g2d.fill(rect);
      }
    }

    if(isBarcodeNumberVisible)
    {
      drawBarcodeNumber(g2d,barcode,x,y,w,guardBarHeight);
    }
  }

  protected void drawBarcodeNumber(Graphics2D g2d, String bcAsItShouldAppear, double x, double y, double w, double h)
  {
    if(font!=null)
    {
      g2d.setFont(font);
    }
    // dynamically adapt font size or use static font size?
    float fs = staticFontSize;
    // A size of 0 means automatic: the size grows by 1 until the text is at least w wide, then
    // drops back one step. If size 1 is already too wide, the size ends at 0.
    if(fs==0)
    {
      do
      {
        fs++;
        g2d.setFont(g2d.getFont().deriveFont(fs));
      }
      while(g2d.getFontMetrics().getStringBounds(bcAsItShouldAppear,g2d).getWidth()<w);
      fs--;
    }
    g2d.setFont(g2d.getFont().deriveFont(fs));
    FontMetrics fm = g2d.getFontMetrics();
    // The text is centered horizontally. Its baseline sits ascent times numberDistanceFactor below
    // the bottom of the short bars.
    g2d.drawString(bcAsItShouldAppear,(float)(x+(w-fm.getStringBounds(bcAsItShouldAppear,g2d).getWidth())/2.0),(float)(y+h+fm.getLineMetrics(bcAsItShouldAppear,g2d).getAscent()*numberDistanceFactor));
  }

  // check if string consists of digits only
  protected static final boolean isInteger(String str)
  {
    for(int i=0;i<str.length();i++)
    {
      int j=str.charAt(i);

      // 48 to 57 are the characters '0' to '9'. An empty string counts as an integer.
      if(j<48 || j>57)
      {
        return false;
      }
    }

    return true;
  }

  protected static final String repeatString(String stringToRepeat, int howManyTimes)
  {
    // A count of 0 gives an empty string.
    StringBuffer s = new StringBuffer(stringToRepeat.length()*howManyTimes);
    for(int i=0;i<howManyTimes;i++)
    {
      s.append(stringToRepeat);
    }
    return s.toString();
  }
}
