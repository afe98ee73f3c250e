package fenrino;

/**
* Code 128 barcode. A value of digits only with an even length is written in code set C (two digits
* per character), any other value in code set B (ASCII 32 to 127, one character each). After the
* data come the check character (modulo 103) and the stop pattern.
*/
public class BarcodeCode128 extends Barcode
{
  // The patterns of the values 0 to 106, one character per module. 103 to 105 are the start codes
  // A, B and C, 106 is the stop pattern with its closing bar (13 modules, all others 11).
  protected static final String[] BAR_MASK =
  {
    "11011001100", "11001101100", "11001100110", "10010011000", "10010001100", "10001001100",
    "10011001000", "10011000100", "10001100100", "11001001000", "11001000100", "11000100100",
    "10110011100", "10011011100", "10011001110", "10111001100", "10011101100", "10011100110",
    "11001110010", "11001011100", "11001001110", "11011100100", "11001110100", "11101101110",
    "11101001100", "11100101100", "11100100110", "11101100100", "11100110100", "11100110010",
    "11011011000", "11011000110", "11000110110", "10100011000", "10001011000", "10001000110",
    "10110001000", "10001101000", "10001100010", "11010001000", "11000101000", "11000100010",
    "10110111000", "10110001110", "10001101110", "10111011000", "10111000110", "10001110110",
    "11101110110", "11010001110", "11000101110", "11011101000", "11011100010", "11011101110",
    "11101011000", "11101000110", "11100010110", "11101101000", "11101100010", "11100011010",
    "11101111010", "11001000010", "11110001010", "10100110000", "10100001100", "10010110000",
    "10010000110", "10000101100", "10000100110", "10110010000", "10110000100", "10011010000",
    "10011000010", "10000110100", "10000110010", "11000010010", "11001010000", "11110111010",
    "11000010100", "10001111010", "10100111100", "10010111100", "10010011110", "10111100100",
    "10011110100", "10011110010", "11110100100", "11110010100", "11110010010", "11011011110",
    "11011110110", "11110110110", "10101111000", "10100011110", "10001011110", "10111101000",
    "10111100010", "11110101000", "11110100010", "10111011110", "10111101110", "11101011110",
    "11110101110", "11010000100", "11010010000", "11010011100", "1100011101011"
  };

  // Running checksum: the start value plus every following value times its position, which
  // myCheckMulti holds for the next character.
  protected int myChecksum;
  protected int myCheckMulti;

  /**
  * @param barcode                   ASCII characters 32 to 127
  * @param completeIfNeeded          unused: a Code 128 value has nothing to complete
  * @throws IllegalArgumentException if the value is empty or holds a character code set B lacks
  */
  public BarcodeCode128(String barcode, boolean completeIfNeeded) throws IllegalArgumentException
  {
    barcodeType = CODETYPE_CODE128;
    if(barcode.length()==0)
    {
      throw new IllegalArgumentException("Empty string is not a valid value for Code128");
    }
    for(int i=0;i<barcode.length();i++)
    {
      if(barcode.charAt(i)<32 || barcode.charAt(i)>127)
      {
        throw new IllegalArgumentException("Invalid value: "+barcode);
      }
    }
    setBarcode(barcode);
  }

  private boolean isCodeC()
  {
    return barcode.length()%2==0 && isInteger(barcode);
  }

  protected String getStartCode()
  {
    // The start value counts with weight 1 and does not advance myCheckMulti.
    int start = isCodeC() ? 105 : 104;
    myChecksum+= start;
    return BAR_MASK[start];
  }

  protected String getBars()
  {
    myChecksum = 0;
    myCheckMulti = 1;
    StringBuffer sb = new StringBuffer(getStartCode());
    boolean codeC = isCodeC();
    // Code set C: "12" is value 12; code set B: value = character - 32, e.g. 'A' is 33.
    for(int i=0;i<barcode.length();i+=(codeC ? 2 : 1))
    {
      int value = codeC ? Integer.parseInt(barcode.substring(i,i+2)) : barcode.charAt(i)-32;
      myChecksum+= value*myCheckMulti++;
      sb.append(BAR_MASK[value]);
    }
    sb.append(BAR_MASK[myChecksum%103]);
    sb.append(BAR_MASK[106]);
    return sb.toString();
  }
}
