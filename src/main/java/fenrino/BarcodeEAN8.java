package fenrino;

import java.awt.Graphics2D;

/**
* EAN-8 barcode: start guard 101, four digits of the left half, middle guard
* 01010, four digits of the right half and end guard 101. The last digit is the
* check digit.
*/
public class BarcodeEAN8 extends BarcodeUPCFamily
{

  /**
  * @param barcode                   the barcode number as string
  * @param completeIfNeeded          the number will be completed if it's not correct long if you set this true
  * @throws IllegalArgumentException if number is not correct regarding the rules of the barcode type
  */
  public BarcodeEAN8(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    barcodeType = CODETYPE_EAN8;
    // 3+28+5+28+3 = 67 modules, the same length as bars, so the guards alone are drawn at full
    // height.
    guardPattern = repeatString("1",3)+repeatString("0",28)+repeatString("1",5)+repeatString("0",28)+repeatString("1",3);
    setBarcode(barcode, completeIfNeeded);
  }

  public BarcodeEAN8(String barcode) throws IllegalArgumentException
  {
    this(barcode, false);
  }

  /**
  *    @param barcode           a numerical string with a length of 8 
  *    @param completeIfNeeded  the number will be completed to a valid state where it isn't if this is true
  *           e.g. with leading numbers if the barcode number is otherwise correct.
  */
  public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
    if(number.length()!=8)
    {
      throw new IllegalArgumentException("Invalid length of the barcode number");
    }

    if(!isInteger(number))
    {
      throw new IllegalArgumentException("An EAN-8 barcode number must be an integer value");
    }
    // The 8th digit must equal the check digit computed from the first 7.
    int givenCheckSum = Integer.parseInt(number.substring(7,8));
    if(calcCheckDigit(number.substring(0,7))!=givenCheckSum)
    {
      throw new IllegalArgumentException("Wrong checksum");
    }

    super.setBarcode(number);
  }

  private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException
  {
    // Input that is empty, non-numeric or longer than 7 digits is returned as is and then
    // rejected. "4711" becomes "0004711" plus its check digit.
    if(number.equals("") || !isInteger(number) || number.length()>7)
    {
      return number;
    }
    String s = "0000000".substring(0,7-number.length())+number;
    return s+Integer.toString(calcCheckDigit(s));
  }

  protected String getBars()
  {
    StringBuffer sb = new StringBuffer(67); // 3 + 4*7 + 5 + 4*7 + 3;
    sb.append("101");
    // EAN-8 has no parity digit: the left four always use set A and the right four set C.
    for(int i=0;i<4;i++)
    {
      sb.append(get7BitA(Integer.parseInt(barcode.substring(i,i+1))));
    }
    sb.append("01010");
    for(int i=4;i<8;i++)
    {
      sb.append(get7BitC(Integer.parseInt(barcode.substring(i,i+1))));
    }
    sb.append("101");
    return sb.toString();
  }

  protected void drawBarcodeNumber(Graphics2D g2d, String bcAsItShouldAppear, double x, double y, double w, double h)
  {
    part2 = barcode.substring(0,4);
    part3 = barcode.substring(4,8);
    startOfPart2 = 3.5;
    // 35.5 lies next to the end of the middle guard at 3+28+5 = 36 modules.
    startOfPart3 = 35.5;
    super.drawBarcodeNumber(g2d,null,x,y,w,h);
  }
}
