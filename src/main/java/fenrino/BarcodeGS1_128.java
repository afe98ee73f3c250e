package fenrino;

import java.awt.Graphics2D;

/**
* GS1-128 barcode.
*
* Uses the Code128 encoding with an FNC1 character added after the start code.
* In the printed text the first two characters are put in parentheses.
*/
public class BarcodeGS1_128 extends BarcodeCode128
{
  public BarcodeGS1_128(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    super(barcode,completeIfNeeded);
    // The type is set after super(), but the getStartCode override is already in effect during the
    // super constructor, so the FNC1 is in the bars.
    barcodeType = CODETYPE_GS1_128;
  }

  public BarcodeGS1_128(String barcode) throws IllegalArgumentException
  {
    this(barcode, false);
  }

  protected synchronized String getStartCode()
  {
    // FNC1 (value 102) is added to the running checksum with the current weight, and the weight
    // then advances for the data that follows.
    myChecksum+= 102*myCheckMulti++;
    return super.getStartCode()+BAR_MASK[102];
  }

  protected void drawBarcodeNumber(Graphics2D g2d, String bcAsItShouldAppear, double x, double y, double w, double h)
  {
    // The text needs at least two characters: "0112345" is printed as "(01)12345".
    String bc = "("+bcAsItShouldAppear.substring(0,2)+")"+bcAsItShouldAppear.substring(2,bcAsItShouldAppear.length());
    super.drawBarcodeNumber(g2d,bc,x,y,w,h);
  }
}
