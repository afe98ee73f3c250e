package fenrino;

import java.awt.Graphics2D;

/**
* UPC-A barcode: start guard 101, six digits of the left half, middle guard
* 01010, six digits of the right half and end guard 101. The last digit is the
* check digit.
*/
public class BarcodeUPCA extends BarcodeUPCFamily
{
  /**
  * @param barcode                   the barcode number as string
  * @param completeIfNeeded          the number will be completed if it's not correct long if you set this true
  * @throws IllegalArgumentException if number is not correct regarding the rules of the barcode type
  */
  public BarcodeUPCA(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    barcodeType = CODETYPE_UPCA;
    // 10+35+5+35+10 = 95. The first and last 10 modules (a 3-module guard plus the 7 modules of
    // the outer digit) and the middle guard are drawn at full height.
    guardPattern = repeatString("1",10)+repeatString("0",35)+repeatString("1",5)+repeatString("0",35)+repeatString("1",10);
    setBarcode(barcode, completeIfNeeded);
  }

  public BarcodeUPCA(String barcode) throws IllegalArgumentException
  {
    this(barcode, false);
  }

  /**
   *    @param barcode           a numerical string with a length of 12 signs
   *    @param completeIfNeeded  the number will be completed to a valid state where it isn't if this is true
   *           e.g. with leading numbers if the barcode number is otherwise correct.
   */
  public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
    if(number.length()!=12)
    {
      throw new IllegalArgumentException("Invalid length of the barcode number");
    }
    if(!isInteger(number))
    {
      throw new IllegalArgumentException("An UPC-A barcode number must be an integer value");
    }

    // The 12th digit must equal the check digit computed from the first 11.
    int givenCheckSum = Integer.parseInt(number.substring(11,12));
    if(calcCheckDigit(number.substring(0,11))!=givenCheckSum)
    {
      throw new IllegalArgumentException("Wrong checksum");
    }
    super.setBarcode(number);
  }

  private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException
  {
    // Empty, non-numeric or longer input is returned as is, so setBarcode throws. "12345" becomes
    // "00000012345" plus its check digit.
    if(number.equals("") ||
        !isInteger(number) ||
        number.length()>11)
    {
      return number;
    }
    String s = "00000000000".substring(0,11-number.length())+number;
    return s+Integer.toString(calcCheckDigit(s));
  }

  protected String getBars()
  {
    // UPC-A has no parity digit: the left six always use set A and the right six set C.
    String parity = "000000222222";

    StringBuffer sb = new StringBuffer(84); // 42 per part
    for(int i=0; i<12; i++)
    {
      int j = Integer.parseInt(barcode.substring(i,i+1));
      switch(parity.charAt(i))
      {
        case '0': sb.append(get7BitA(j)); break;
        case '1': sb.append(get7BitB(j)); break;
        case '2': sb.append(get7BitC(j)); break;
      }
    }

    // 3+42+5+42+3 = 95 modules.
    return "101"+sb.substring(0,42)+"01010"+sb.substring(42)+"101";
  }

  protected void drawBarcodeNumber(Graphics2D g2d, String bcAsItShouldAppear, double x, double y, double w, double h)
  {
    part1 = barcode.substring(0,1);
    part2 = barcode.substring(1,6);
    part3 = barcode.substring(6,11);
    part4 = barcode.substring(11,12);
    // 10.5 follows the 10 full-height modules at the left edge; 49.5 lies next to the end of the
    // middle guard at 50.
    startOfPart2 = 10.5;
    startOfPart3 = 49.5;
    super.drawBarcodeNumber(g2d,null,x,y,w,h);
  }
}
