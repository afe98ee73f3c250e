package garvinia;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Erweitert das Java Properties Objekt um den Typ Rectangle
 * <code>
 * Rectangle f = new Rectangle(1, 2, 3, 4);
 * VWTypedProperties tp = new VWTypedProperties();
 * tp.setProperty("x", f);
 * Rectangle rect = tp.getPropertyAsRectangle("x");
 * System.out.println(rect);
 * </code>
 */
public class VWTypedProperties extends Properties {

  /**
   * Setze das uebergebene Rectangle
   *
   * @param key  key
   * @param rect rectangle
   */
  public void setProperty(String key, Rectangle rect){
    // Stored as "x,y,width,height", e.g. Rectangle(1, 2, 3, 4) gives "1,2,3,4". A null rect gives
    // a null value, which Hashtable rejects with a NullPointerException.
    String valueAsStr = (rect == null ? null : (rect.x + "," + rect.y + "," + rect.width + "," + rect.height));
    super.setProperty(key, valueAsStr);
  }

  /**
   * Liefere als Rectangle
   *
   * @param key key
   * @return Dieser Wert als ein Rectangle
   */
  public Rectangle getPropertyAsRectangle(String key){
    String valueAsStr = super.getProperty(key);
    try{
		// A missing key, fewer than four numbers or a non-number all end in the catch block and
		// return null. Spaces around the numbers are trimmed, and tokens after the fourth are
		// ignored.
		StringTokenizer st = new StringTokenizer(valueAsStr, ",");
		int x = Integer.parseInt(st.nextToken().trim());
		int y = Integer.parseInt(st.nextToken().trim());
		int w = Integer.parseInt(st.nextToken().trim());
		int h = Integer.parseInt(st.nextToken().trim());
		return(new Rectangle(x, y, w, h));
    } catch(Exception e){
      return(null);
    }
  }

  /**
   * Liefere als Rectangle
   *
   * @param key key
   * @param defaultValue Rueckgabewert, falls kein Rectangle gelesen werden kann
   * @return Dieser Wert als ein Rectangle
   */
  public Rectangle getPropertyAsRectangle(String key, Rectangle defaultValue){
    Rectangle rect = getPropertyAsRectangle(key);
    // The default is also returned when the key is missing.
    return(rect == null ? defaultValue : rect);
  }

  public void load(File file) throws IOException, FileNotFoundException {
    // Properties.load(InputStream) reads the file as ISO 8859-1.
    FileInputStream is = new FileInputStream(file);
    try{
      super.load(is);
    } finally{
      is.close();
    }
  }

  /**
   * Unlike load, this method prints failures instead of throwing them, so the caller gets no
   * signal that storing failed.
   */
  public void store(File file, String header) {
    FileOutputStream os = null;
    try{
      os = new FileOutputStream(file);
      super.store(os, header);
    } catch(Exception e){
      e.printStackTrace();
    } finally{
      if(os != null){
        try{
          os.close();
        } catch(Exception e){
        }
      }
    }
  }

}
