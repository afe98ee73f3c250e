package fenrino;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
* Base of EAN-13, EAN-8 and UPC-A: the seven-module digit patterns, the check digit and the
* human-readable number, which is printed in parts beside and under the two halves of the bars.
*/
public abstract class BarcodeUPCFamily extends Barcode
{
  // Set A (odd parity, "L" code). Set C ("R" code) is set A inverted, set B ("G" code) is set C
  // reversed.
  private static final String[] SET_A =
  {
    "0001101", "0011001", "0010011", "0111101", "0100011", "0110001", "0101111", "0111011", "0110111", "0001011"
  };

  // part1 is printed left of the bars, part2 and part3 under the left and right half, part4 right
  // of the bars. A part left null is not printed.
  protected String part1;
  protected String part2;
  protected String part3;
  protected String part4;
  // Where part2 and part3 begin, in modules from the left edge of the bars.
  protected double startOfPart2;
  protected double startOfPart3;

  protected static String get7BitA(int digit)
  {
    return SET_A[digit];
  }

  protected static String get7BitB(int digit)
  {
    return new StringBuffer(get7BitC(digit)).reverse().toString();
  }

  protected static String get7BitC(int digit)
  {
    StringBuffer sb = new StringBuffer(7);
    for(int i=0;i<7;i++)
    {
      sb.append(SET_A[digit].charAt(i)=='0' ? '1' : '0');
    }
    return sb.toString();
  }

  /**
  * Modulo 10 with the weights 3 and 1, the rightmost digit weighted 3: "400638133393" gives 1.
  */
  protected static int calcCheckDigit(String number)
  {
    int sum = 0;
    for(int i=0;i<number.length();i++)
    {
      sum+= (number.charAt(number.length()-1-i)-'0')*(i%2==0 ? 3 : 1);
    }
    return (10-sum%10)%10;
  }

  protected void drawBarcodeNumber(Graphics2D g2d, String bcAsItShouldAppear, double x, double y, double w, double h)
  {
    if(font!=null)
    {
      g2d.setFont(font);
    }
    double module = w/bars.length();
    // As in Barcode, a size of 0 means automatic: here part2 has to fit between its start and the
    // 5 modules of the middle guard.
    float fs = staticFontSize;
    if(fs==0)
    {
      do
      {
        fs++;
        g2d.setFont(g2d.getFont().deriveFont(fs));
      }
      while(g2d.getFontMetrics().getStringBounds(part2,g2d).getWidth()<(startOfPart3-startOfPart2-5)*module);
      fs--;
    }
    g2d.setFont(g2d.getFont().deriveFont(fs));
    FontMetrics fm = g2d.getFontMetrics();
    float baseline = (float)(y+h+fm.getLineMetrics(part2,g2d).getAscent()*numberDistanceFactor);
    if(part1!=null)
    {
      g2d.drawString(part1,(float)(x-module-fm.getStringBounds(part1,g2d).getWidth()),baseline);
    }
    g2d.drawString(part2,(float)(x+startOfPart2*module),baseline);
    g2d.drawString(part3,(float)(x+startOfPart3*module),baseline);
    if(part4!=null)
    {
      g2d.drawString(part4,(float)(x+w+module),baseline);
    }
  }
}
