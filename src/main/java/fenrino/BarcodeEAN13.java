package fenrino;

import java.awt.Graphics2D;

/**
* EAN-13 barcode: start guard 101, six digits of the left half whose parity is
* selected by the first digit, middle guard 01010, six digits of the right half
* and end guard 101. The last digit is the check digit.
*/
public class BarcodeEAN13 extends BarcodeUPCFamily
{
  /**
  * @param barcode                   the barcode number as string
  * @param completeIfNeeded          the number will be completed if it's not correct long if you set this true
  * @throws IllegalArgumentException if number is not correct regarding the rules of the barcode type
  */
  public BarcodeEAN13(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    barcodeType = CODETYPE_EAN13;
    // 3+42+5+42+3 = 95 modules, the same length as bars. Only the three guards are drawn at full
    // height.
    guardPattern = repeatString("1",3)+repeatString("0",42)+repeatString("1",5)+repeatString("0",42)+repeatString("1",3);
    setBarcode(barcode, completeIfNeeded);
  }

  public BarcodeEAN13(String barcode) throws IllegalArgumentException {
    this(barcode, false);
  }

  /**
  *    @param barcode           a numerical string with a length of 13 
  *    @param completeIfNeeded  the number will be completed to a valid state where it isn't if this is true
  *           e.g. with leading numbers if the barcode number is otherwise correct.
  */
  public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
    if(number.length()!=13)
    {
      throw new IllegalArgumentException("Invalid length of the barcode number");
    }
    if(!isInteger(number))
    {
      throw new IllegalArgumentException("An EAN-13 barcode number must be an integer value");
    }
    // The 13th digit must equal the check digit computed from the first 12.
    int givenCheckSum = Integer.parseInt(number.substring(12,13));
    if(calcCheckDigit(number.substring(0,12))!=givenCheckSum)
    {
      throw new IllegalArgumentException("Wrong checksum");
    }
    super.setBarcode(number);
  }

  private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException
  {
    // Empty, non-numeric or longer input is returned unchanged, so the checks in setBarcode throw.
    // A 13-digit number with a wrong check digit is not corrected. "123" becomes "000000000123"
    // plus its check digit.
    if(number.equals("") || !isInteger(number) || number.length()>12)
    {
      return number;
    }
    String s = "000000000000".substring(0,12-number.length())+number;
    return s+Integer.toString(calcCheckDigit(s));
  }

  protected String getBars()
  {
    String EVEN = "1";
    String ODD = "0";
    String parity = null;
    // The first digit has no bars of its own. It chooses set A or B for digits 3 to 7.
    switch(barcode.charAt(0))
    {
      case '0':  parity = ODD+ODD+ODD+ODD+ODD; break;
      case '1':  parity = ODD+EVEN+ODD+EVEN+EVEN; break;
      case '2':  parity = ODD+EVEN+EVEN+ODD+EVEN; break;
      case '3':  parity = ODD+EVEN+EVEN+EVEN+ODD; break;
      case '4':  parity = EVEN+ODD+ODD+EVEN+EVEN; break;
      case '5':  parity = EVEN+EVEN+ODD+ODD+EVEN; break;
      case '6':  parity = EVEN+EVEN+EVEN+ODD+ODD; break;
      case '7':  parity = EVEN+ODD+EVEN+ODD+EVEN; break;
      case '8':  parity = EVEN+ODD+EVEN+EVEN+ODD; break;
      case '9':  parity = EVEN+EVEN+ODD+EVEN+ODD; break;
    }
    // The second digit always uses set A and the right six use set C. For first digit '1' this
    // gives "001011222222".
    parity = "0" + parity + "222222";

    // 12 digits of 7 modules each give 84; the first 42 form the left half.
    StringBuffer sb = new StringBuffer(84); // 42 per part
    for(int i=0; i<12; i++)
    {
      int j = Integer.parseInt(barcode.substring(i+1,i+2));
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
    part2 = barcode.substring(1,7);
    part3 = barcode.substring(7,13);
    // Offsets in modules, next to the end of the start guard (3) and of the middle guard (3+42+5 =
    // 50).
    startOfPart2 = 3.5;
    startOfPart3 = 49.5;
    super.drawBarcodeNumber(g2d,null,x,y,w,h);
  }
}
