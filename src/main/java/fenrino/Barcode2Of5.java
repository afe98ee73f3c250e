package fenrino;

import java.awt.Graphics2D;

/**
* Interleaved 2 of 5 barcode.
*/
public class Barcode2Of5 extends Barcode
{
  // if a bit is 1 we have a wide bar
  private static final int[] parities = {6,17,9,24,5,20,12,3,18,10};

  /**
  * @param barcode                   the barcode number as string
  * @param completeIfNeeded          the number will be completed if it's not correct long if you set this true
  * @throws IllegalArgumentException if number is not correct regarding the rules of the barcode type
  */
  public Barcode2Of5(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    barcodeType = CODETYPE_2OF5;
    setBarcode(barcode,completeIfNeeded);
  }

  /**
  * @param barcode                   the barcode number
  * @throws IllegalArgumentException if number is not correct regarding the rules of the barcode type
  */
  public Barcode2Of5(String barcode) throws IllegalArgumentException
  {
    this(barcode,false);
  }

  protected String getBars()
  {
    // The loop works on pairs of digits. For the first digit of a pair each pattern bit gives 5
    // dark modules when set and 2 when clear; for the second digit it gives 5 or 2 light modules.
    // Digit 0 has pattern 6 = 00110: narrow, narrow, wide, wide, narrow.
    final boolean useRatio2_5to1 = true;
    String evenWhite     = "11";
    String oddBlack      = "00000";
    String oddWhite      = "00";

    StringBuffer sb = new StringBuffer();

    for(int i=0;i<barcode.length();i+=2)
    {
      int parityEven = parities[barcode.charAt(i   )-'0'];
      // This needs an even length, which setBarcode enforces.
      int parityOdd  = parities[barcode.charAt(i+1 )-'0'];
      for(int j=0;j<5;j++)
      {
        int k = 1<<(4-j);
        sb.append(((parityEven&k)==k)?"11111":evenWhite);
        sb.append(((parityOdd&k)==k)?oddBlack:oddWhite);
      }
    }

    // The start pattern is inserted in front only after all the pairs have been encoded.
    sb.insert(0,"11001100");
    sb.append("111110011");

    return sb.toString();
  }

  /**
  *    @param barcode           a numerical string only
  *    @param completeIfNeeded  the number will be completed to a valid state where it isn't if this is true
  *           e.g. with a leading 0 if the barcode number is otherwise correct.
  */
  public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
    // getBars consumes digits in pairs, so the length must be even and at least 2.
    if(number.length()<2 || number.length()%2==1)
    {
      throw new IllegalArgumentException("A valid 'Barcode 2/5'-number must have a length of a multiple of two");
    }
    if(!isInteger(number))
    {
      throw new IllegalArgumentException("A valid 'Barcode 2/5'-number must be an integer value");
    }
    super.setBarcode(number);
  }

  private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException
  {
    // Empty or non-numeric input is returned as is, so the checks in setBarcode throw. An odd
    // length gets a leading 0: "123" becomes "0123".
    if(number.equals("") || !isInteger(number))
    {
      return number;
    }
    return new String(number.length()%2==0 ? number : "0"+number);
  }

  protected void drawBarcodeNumber(Graphics2D g2d, String bcAsItShouldAppear, double x, double y, double w, double h)
  {
    // The text is printed with a space on each side, which also narrows the automatically sized
    // font.
    super.drawBarcodeNumber(g2d," "+barcode+" ",x,y,w,h);
  }
}
