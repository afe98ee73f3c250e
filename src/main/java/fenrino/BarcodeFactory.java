/*
 * Builds the concrete Barcode subclass that matches an integer type constant from Barcode, passing
 * the number string and the completion flag straight to that subclass's constructor.
 */
package fenrino;

public final class BarcodeFactory
{
  public static Barcode getInstance(String barcodeNumber, int barcodeType, boolean completeIfNeeded) throws IllegalArgumentException
  {
    switch(barcodeType)
    {
      case Barcode.CODETYPE_EAN13 : return new BarcodeEAN13(barcodeNumber,completeIfNeeded);
      case Barcode.CODETYPE_EAN8 : return new BarcodeEAN8(barcodeNumber,completeIfNeeded);
      case Barcode.CODETYPE_UPCA : return new BarcodeUPCA(barcodeNumber,completeIfNeeded);
      case Barcode.CODETYPE_2OF5 : return new Barcode2Of5(barcodeNumber,completeIfNeeded);
      case Barcode.CODETYPE_CODE39 : return new BarcodeCode39(barcodeNumber,completeIfNeeded);
      case Barcode.CODETYPE_CODE128 : return new BarcodeCode128(barcodeNumber,completeIfNeeded);
      case Barcode.CODETYPE_GS1_128 : return new BarcodeGS1_128(barcodeNumber,completeIfNeeded);
      // Any value outside the seven CODETYPE constants ends here; the constructors above throw the
      // same exception type when the number breaks their own format rules.
      default: throw new IllegalArgumentException("Invalid barcode type");
    }
  }

  /**
   * Never completes or pads the number, so the input must already be valid for its type.
   */
  public static Barcode getInstance(String barcodeNumber, int barcodeType) throws IllegalArgumentException
  {
    return getInstance(barcodeNumber,barcodeType,false);
  }
}
