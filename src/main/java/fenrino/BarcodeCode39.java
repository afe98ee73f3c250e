package fenrino;

import java.awt.Graphics2D;

/*
* Code 39 barcode.
*
* The following characters are allowed (ascii):<br>
* ------------------<br>
* various   (7 characters)<br>
*    "-" // 45<br>
*    "." // 46<br>
*    " " // 32<br>
*    "$" // 36<br>
*    "/" // 47<br>
*    "+" // 43<br>
*    "%" // 37<br>
* special (Barcode adds it automatically at the begin and the end)<br>
*    "\*" // 42<br>
* numbers  (10 characters)<br>
*    "0" // 48<br>
*    "1" // 49<br>
*    "2" // 50<br>
*    "3" // 51<br>
*    "4" // 52<br>
*    "5" // 53<br>
*    "6" // 54<br>
*    "7" // 55<br>
*    "8" // 56<br>
*    "9" // 57<br>
* letters (26 characters)<br>
*    "A" // 65<br>
*    "B" // 66<br>
*    "C" // 67<br>
*    "D" // 68<br>
*    "E" // 69<br>
*    "F" // 70<br>
*    "G" // 71<br>
*    "H" // 72<br>
*    "I" // 73<br>
*    "J" // 74<br>
*    "K" // 75<br>
*    "L" // 76<br>
*    "M" // 77<br>
*    "N" // 78<br>
*    "O" // 79<br>
*    "P" // 80<br>
*    "Q" // 81<br>
*    "R" // 82<br>
*    "S" // 83<br>
*    "T" // 84<br>
*    "U" // 85<br>
*    "V" // 86<br>
*    "W" // 87<br>
*    "X" // 88<br>
*    "Y" // 89<br>
*    "Z" // 90<br>
* ------------------<br>
*/
public class BarcodeCode39 extends Barcode
{
  /**
   * '*' is accepted in the value even though getBars also adds it as the start and stop character.
   */
  private static final String CODE39_CIPHERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%";

  public BarcodeCode39(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    barcodeType = CODETYPE_CODE39;
    setBarcode(barcode, completeIfNeeded);
  }

  public BarcodeCode39(String barcode) throws IllegalArgumentException
  {
    this(barcode, false);
  }

  protected String getBars()
  {
    // wrap code into begin and end character
    final String bc = "*"+barcode+"*";
    // define the width of the wide bar to the width of a narrow bar
    final boolean useRatio2_5to1 = true;

    StringBuffer result = new StringBuffer();

    for(int i=0;i<bc.length();i++)
    {
      // each set bit marks a wide element out of nine positions
      int barMask = 0;
      // Each mask marks which three of the nine elements are wide. A character not listed keeps
      // mask 0; setBarcode rejects such characters before getBars runs.
      switch(bc.charAt(i))
      {
        case '0': barMask = 0b000110100; break;
        case '1' : barMask = 0b100100001; break;
        case '2' : barMask = 0b001100001; break;
        case '3' : barMask = 0b101100000; break;
        case '4' : barMask = 0b000110001; break;
        case '5' : barMask = 0b100110000; break;
        case '6' : barMask = 0b001110000; break;
        case '7' : barMask = 0b000100101; break;
        case '8' : barMask = 0b100100100; break;
        case '9' : barMask = 0b001100100; break;
        case 'A' : barMask = 0b100001001; break;
        case 'B' : barMask = 0b001001001; break;
        case 'C' : barMask = 0b101001000; break;
        case 'D' : barMask = 0b000011001; break;
        case 'E' : barMask = 0b100011000; break;
        case 'F' : barMask = 0b001011000; break;
        case 'G' : barMask = 0b000001101; break;
        case 'H' : barMask = 0b100001100; break;
        case 'I' : barMask = 0b001001100; break;
        case 'J' : barMask = 0b000011100; break;
        case 'K' : barMask = 0b100000011; break;
        case 'L' : barMask = 0b001000011; break;
        case 'M' : barMask = 0b101000010; break;
        case 'N' : barMask = 0b000010011; break;
        case 'O' : barMask = 0b100010010; break;
        case 'P' : barMask = 0b001010010; break;
        case 'Q' : barMask = 0b000000111; break;
        case 'R' : barMask = 0b100000110; break;
        case 'S' : barMask = 0b001000110; break;
        case 'T' : barMask = 0b000010110; break;
        case 'U' : barMask = 0b110000001; break;
        case 'V' : barMask = 0b011000001; break;
        case 'W' : barMask = 0b111000000; break;
        case 'X' : barMask = 0b010010001; break;
        case 'Y' : barMask = 0b110010000; break;
        case 'Z' : barMask = 0b011010000; break;
        case '-' : barMask = 0b010000101; break;
        case '.' : barMask = 0b110000100; break;
        case ' ' : barMask = 0b011000100; break;
        case '$' : barMask = 0b010101000; break;
        case '/' : barMask = 0b010100010; break;
        case '+' : barMask = 0b010001010; break;
        case '%' : barMask = 0b000101010; break;
        case '*' : barMask = 0b010010100;break;
      }

      // the number of units for the width of a single bar (narrow or wide) and a space between bars
      int spaceLength = 1;
      int barLength = 2;
      // The flag is always true, so narrow elements are 2 units and wide ones 5.
      if(useRatio2_5to1)
      {
        spaceLength = 2;
        barLength = 5;
      }

      // create a single cipher out of a barMask and add to result
      StringBuffer s = new StringBuffer();
      // Elements alternate bar, space, bar, starting with a bar; the bit at 8-j sets the width.
      // '*' = 010010100 gives 2+5+2+2+5+2+5+2+2 = 27 modules, and every character is 27 wide.
      for(int j=0;j<9;j++)
      {
        String str = (j%2==0 ? "1" : "0");
        int len = ((barMask&(1<<(8-j)))==0 ? spaceLength : barLength);
        s.append(repeatString(str,len));
      }
      // A narrow gap of 2 light modules follows every character, including the stop character, so
      // each one takes 29 modules.
      result.append(s.toString());
      // add a space between this bar and the next.
      result.append(repeatString("0",spaceLength));
    }
    return result.toString();
  }

  /**
  *    @param barcode                  barcode string only with numbers, uppercase characters, -, ., space, *, $, /, +, %
  */
  public void setBarcode(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    String number = new String(completeIfNeeded ? tryToCompleteBarcodeNumber(barcode) : barcode);
    // An empty value is rejected even when completion is on, because completion only changes
    // letter case.
    if(number.length()==0)
    {
      throw new IllegalArgumentException("Emty string is not a valid value for Code39");
    }
    for(int i=0;i<number.length();i++)
    {
      // The error message shows the value as passed in, before uppercasing.
      if(CODE39_CIPHERS.indexOf(number.substring(i,i+1))==-1)
      {
        throw new IllegalArgumentException("Invalid value: "+barcode);
      }
    }
    super.setBarcode(number);
  }

  private String tryToCompleteBarcodeNumber(String number) throws IllegalArgumentException
  {
    // Completion only uppercases, so lowercase letters then pass the character check.
    number = number.toUpperCase();
    return number;
  }

  protected void drawBarcodeNumber(Graphics2D g2d, String bcAsItShouldAppear, double x, double y, double w, double h)
  {
    // The text shows the start and stop asterisks, with a space on each side.
    super.drawBarcodeNumber(g2d," *"+barcode+"* ",x,y,w,h);
  }
}
