package fenrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BarcodeFactoryTest
{
  /** EAN/UPC number sets A (L), B (G) and C (R) for the digits 0 to 9, as the standard tables them. */
  private static final String[] L = "0001101 0011001 0010011 0111101 0100011 0110001 0101111 0111011 0110111 0001011".split(" ");
  private static final String[] G = "0100111 0110011 0011011 0100001 0011101 0111001 0000101 0010001 0001001 0010111".split(" ");
  private static final String[] R = "1110010 1100110 1101100 1000010 1011100 1001110 1010000 1000100 1001000 1110100".split(" ");

  private static String digits(String sets, String digits)
  {
    StringBuilder sb = new StringBuilder();
    for(int i=0;i<digits.length();i++)
    {
      int d = digits.charAt(i)-'0';
      sb.append(sets.charAt(i)=='L' ? L[d] : sets.charAt(i)=='G' ? G[d] : R[d]);
    }
    return sb.toString();
  }

  /** Elements alternate bar, space, bar...: a digit is a width in modules (Code 128 tables), b/w a narrow and B/W a wide one (2 of 5 at 2.5:1, 2 and 5 modules). */
  private static String modules(String elements)
  {
    StringBuilder sb = new StringBuilder();
    for(int i=0;i<elements.length();i++)
    {
      char e = elements.charAt(i);
      int width = Character.isDigit(e) ? e-'0' : Character.isUpperCase(e) ? 5 : 2;
      for(int k=0;k<width;k++)
      {
        sb.append(i%2==0 ? '1' : '0');
      }
    }
    return sb.toString();
  }

  private static String bars(String number, int type)
  {
    return BarcodeFactory.getInstance(number, type, true).bars;
  }

  @Test
  public void ean13CompletesTheCheckDigit()
  {
    // 400638133393 gets check digit 1; the leading 4 selects LGLLGG for the left half.
    assertEquals("101"+digits("LGLLGG", "006381")+"01010"+digits("RRRRRR", "333931")+"101", bars("400638133393", Barcode.CODETYPE_EAN13));
  }

  @Test
  public void upcA()
  {
    assertEquals("101"+digits("LLLLLL", "036000")+"01010"+digits("RRRRRR", "291452")+"101", bars("036000291452", Barcode.CODETYPE_UPCA));
  }

  @Test
  public void ean8()
  {
    assertEquals("101"+digits("LLLL", "9638")+"01010"+digits("RRRR", "5074")+"101", bars("96385074", Barcode.CODETYPE_EAN8));
  }

  @Test
  public void code128InCodeSetB()
  {
    // Start B 104, A 33, B 34, '-' 13, '1' 17, '2' 18; check (104+33+2*34+3*13+4*17+5*18) % 103 = 93; stop.
    assertEquals(modules("211214"+"111323"+"131123"+"122132"+"123221"+"223211"+"111341"+"2331112"), bars("AB-12", Barcode.CODETYPE_CODE128));
  }

  @Test
  public void gs1_128InCodeSetC()
  {
    // Start C 105, FNC1 102, 10, 12, 34, 56; check (105+102+2*10+3*12+4*34+5*56) % 103 = 61; stop.
    assertEquals(modules("211232"+"411131"+"221312"+"112232"+"131123"+"331121"+"221411"+"2331112"), bars("10123456", Barcode.CODETYPE_GS1_128));
  }

  @Test
  public void interleaved2Of5()
  {
    // "123" is completed to 0123. Bars from the first digit of a pair, spaces from the second:
    // 0 = nnWWn, 1 = WnnnW, 2 = nWnnW, 3 = WWnnn; start nnnn, stop Wnn.
    assertEquals(modules("bwbw"+"bWbwBwBwbW"+"bWBWbwbwBw"+"Bwb"), bars("123", Barcode.CODETYPE_2OF5));
  }

  private static void assertRejected(String number, int type, String message)
  {
    try
    {
      BarcodeFactory.getInstance(number, type);
      fail("accepted " + number);
    }
    catch(IllegalArgumentException e)
    {
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void rejectsWrongCheckDigitsAndCharactersTheTypeLacks()
  {
    assertRejected("4006381333932", Barcode.CODETYPE_EAN13, "Wrong checksum");
    assertRejected("036000291453", Barcode.CODETYPE_UPCA, "Wrong checksum");
    assertRejected("9638507A", Barcode.CODETYPE_EAN8, "An EAN-8 barcode number must be an integer value");
    assertRejected("AB\t12", Barcode.CODETYPE_CODE128, "Invalid value: AB\t12");
  }
}
