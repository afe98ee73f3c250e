package midevia;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontMapper;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import garvinia.GarviNia;

/**
 * Diese Implementierung erkennt Schriftarten mit Namen entsprechend der in
 * der fontlist Datei angegebenen Aliase.
 * 
 * Als Aliase k&ouml;nnen die Namen beliebiger TTF-Schriftarten verwendet
 * werden, entsprechend muss in dem &uuml;bergebenen Verzeichnis eine fontlist
 * Datei liegen, die die Schriftarten zuordnet. Format einer Zeile:
 * <schluessel>=<wert>
 * 
 * Schlüsselworte sind hier 'plain','bold','italic','bolditalic' und
 * 'fontname'. Jede neue fontname Nennung startet die Bearbeitung der n&auml;chsten
 * Schriftart.
 */
public class PduiRGFontMapper implements FontMapper {

	/**
	 * Extra myMap key that also points to the first proportional font found.
	 */
	public static final String PROPORTIONAL_FONTNAME = "NAME FOR A PROPORTIONAL FONT"; //$NON-NLS-1$

	/**
	 * myMap is keyed by the AWT family name of each font's plain variant. aliasMap maps fontlist
	 * names to those family names.
	 */
	private HashMap<String, MapperFont> myMap;
	private HashMap<String, String> aliasMap;

	/**
	 * First font block read from any directory. It is set even if its plain variant could not be
	 * loaded.
	 */
	private MapperFont defaultFont;

	private static PduiRGFontMapper instance;

	/**
	 * Static, so each path, including null for bundled fonts, is read at most once per JVM.
	 */
	private static HashSet<String> loadedDirectories = new HashSet<String>();

	/**
	 * privater Konstruktor
	 */
	private PduiRGFontMapper() {
		// mapping zwischen den Fontnamen und der
		// dazugehörigen MapperFont Instanz
		myMap = new HashMap<String, MapperFont>(); // k = Fontname, v =
														// MapperFont
		aliasMap = new HashMap<String, String>();
	}

	public static PduiRGFontMapper getInstance() {
		if (instance == null) {
			instance = new PduiRGFontMapper();
		}
		return instance;
	}

	/**
	 * Liefert die Anzahl der gemappten Schriftarten.
	 */
	public int getSize() {
		return myMap.size();
	}

	/**
	 * Liefert eine Liste der gemappten Schriftartnamen
	 */
	public String[] getFontNames() {
		// hier muss ein sortiertes array her
		Object[] keys = aliasMap.keySet().toArray();
		String[] result = new String[keys.length];
		System.arraycopy(keys, 0, result, 0, keys.length);
		Arrays.sort(result);
		return result;
	}

	/**
	 * Liefert zu einem AWT-Font den entsprechenden PDF-Font.
	 * 
	 * @param font
	 *            Font
	 * @return PDF-Font
	 */
	public BaseFont awtToPdf(Font font) {
		// Mapped fonts win. Otherwise a PDF standard font is chosen from the logical name and
		// style.
		MapperFont mapperFont = myMap.get(font.getFamily());

		if (mapperFont != null)
			return mapperFont.getBaseFont(font.getStyle());

		else {
			try {						
				String fontKey = null;
				String logicalName = font.getName();
				
				if(logicalName.equalsIgnoreCase("DialogInput") ||  //$NON-NLS-1$
				   logicalName.equalsIgnoreCase("Monospaced") ||  //$NON-NLS-1$
				   logicalName.equalsIgnoreCase("Courier"))	  //$NON-NLS-1$
				{
					switch(font.getStyle())
					{
					case Font.PLAIN:
						fontKey = "Courier"; //$NON-NLS-1$
						break;
					case Font.BOLD:
						fontKey = "Courier-Bold"; //$NON-NLS-1$
						break;
					case Font.ITALIC:
						fontKey = "Courier-Oblique"; //$NON-NLS-1$
						break;
					case (Font.BOLD | Font.ITALIC):
						fontKey = "Courier-BoldOblique"; //$NON-NLS-1$
						break;
					default:
						break;
					} 
				}
				else if(logicalName.equalsIgnoreCase("Serif") ||  //$NON-NLS-1$
						logicalName.equalsIgnoreCase("TimesRoman")) //$NON-NLS-1$
				{
					switch(font.getStyle())
					{
					case Font.PLAIN:
						fontKey = "Times-Roman"; //$NON-NLS-1$
						break;
					case Font.BOLD:
						fontKey = "Times-Bold"; //$NON-NLS-1$
						break;
					case Font.ITALIC:
						fontKey = "Times-Italic"; //$NON-NLS-1$
						break;
					case (Font.BOLD | Font.ITALIC):
						fontKey = "Times-BoldItalic"; //$NON-NLS-1$
						break;
					default:
						break;
					} 
				}
				else
				{
					switch(font.getStyle())
					{
					case Font.PLAIN:
						fontKey = "Helvetica"; //$NON-NLS-1$
						break;
					case Font.BOLD:
						fontKey = "Helvetica-Bold"; //$NON-NLS-1$
						break;
					case Font.ITALIC:
						fontKey = "Helvetica-Oblique"; //$NON-NLS-1$
						break;
					case (Font.BOLD | Font.ITALIC):
						fontKey = "Helvetica-BoldOblique"; //$NON-NLS-1$
						break;
					default:
						break;
					} 
				}
				// Standard font, Cp1252 encoding, not embedded. Failures are printed and null is
				// returned.
				return BaseFont.createFont(fontKey, "Cp1252", false); //$NON-NLS-1$
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Konvertiert aus PDF-Fontinformationen die gemappten Awt-Fontinformationen.
	 * 
	 * @param font
	 *            Der gegebene Font
	 * @param size
	 *            Font groesse
	 */
	public Font pdfToAwt(BaseFont font, int size) {
		MapperFont mapperFont = myMap.get(font.getFamilyFontName()[font.getFamilyFontName().length - 1][3]);

		return mapperFont.getFont(Font.PLAIN).deriveFont((float) size);
	}

	/**
	 * Konvertiert zu einem gegebenen Fontnamen und Style eine Font Instanz mit
	 * passender Groesse
	 * 
	 * @param fontname
	 *            Font Name
	 * @param style
	 *            Font Stil
	 * @param size
	 * 			  Font Groesse
	 */
	public Font getFontByName(String fontname, int style, float size) {
		Font result = null;

		MapperFont mapperFont = myMap.get(fontname);

		// Family name first, then alias.
		if (mapperFont == null) // Fontname nicht gefunden
			mapperFont = myMap.get(aliasMap.get(fontname));

		// Needs at least one loaded font block, otherwise defaultFont is null.
		if (mapperFont == null)
			result = defaultFont.getFont(style).deriveFont(size);
		else
			result = mapperFont.getFont(style).deriveFont(style, size);

		return result;
	}

	/**
	 * Konvertiert zu einem gegebenen Fontnamen und Style eine Font Instanz mit
	 * der Groesse 1
	 * 
	 * @param fontname
	 *            Font Name
	 * @param style
	 *            Font Stil
	 */
	public Font getFontByName(String fontname, int style) {
		// Size 1, so callers can scale.
		return getFontByName(fontname, style, 1.0f);
	}

	/**
	 * Konvertiert aus einem Fontnamen Style und Gr&ouml;sse einen komprimierten
	 * Font.
	 * 
	 * @param fontname
	 *            fontname
	 * @param style
	 *            Typ
	 * @param size
	 *            Gr&ouml;sse
	 * @param compressed
	 *            Ob er komprimiert wird oder nicht
	 * @return Ein komprimierter Font.
	 */
	public Font getFontByName(String fontname, int style, float size, boolean compressed) {
		Font font = getFontByName(fontname, style, size);
		if (!compressed) {
			return font;
		} else {
			AffineTransform at = new AffineTransform();
			// Horizontal scale 1/1.7, about 0.588, the same factor drawCharacterLine uses for
			// condensed widths.
			at.scale(1 / 1.7, 1);
			return font.deriveFont(at);
		}
	}

	/**
	 * Erzeugt aus einem &uuml;bergebenen Font die entsprechende BaseFont Instanz
	 * @param fontName Font-Name
	 * @param style Stil
	 */
	public BaseFont getBaseFont(String fontName, int style) {
		MapperFont mapperFont = myMap.get(fontName);

		if (mapperFont == null)
			mapperFont = myMap.get(aliasMap.get(fontName));

		if (mapperFont == null)
			mapperFont = defaultFont;

		// Null only when no font block was ever loaded.
		if (mapperFont != null) {
			return mapperFont.getBaseFont(style);
		} else
			return null;
	}

	/**
	 * Ohne Funktion.
	 * 
	 * @param path
	 *            Verzeichnis
	 */
	public void addTTFsInDir(String path) {
		
	}

	/**
	 * Diese Methode dient zum einf&uuml;gen von Schriftdateien zu einem Mapper.
	 * 
	 * @param fontPath
	 *            Das Verzeichnis in dem die Schriftarten und die fontlist liegen
	 */
	public void insertDirectory(String fontPath) {
		// Marked before reading, so a directory whose fontlist failed is not retried.
		if (loadedDirectories.contains(fontPath))
			return;
		loadedDirectories.add(fontPath);
		BufferedReader fontlistFile = null;

		try {			
			InputStream fontlistStream;
			
			// A null path reads the fontlist and font files from resources under "fonts/".
			if(fontPath == null)
				fontlistStream = GarviNia.getSystemResourceAsStream("fonts/fontlist");
			else
				fontlistStream = new FileInputStream(fontPath + "/fontlist"); //$NON-NLS-1$
			
			fontlistFile = new BufferedReader(new InputStreamReader(fontlistStream));
			MapperFont mapperFont = null;
			String aliasName = null;
			String line;
			while ((line = fontlistFile.readLine()) != null) {
				// Every line needs key=value. An empty line or one without '=' throws, and the
				// catch ends reading the rest of the file. Blocks registered so far stay.
				StringTokenizer stringTokenizer = new StringTokenizer(line, "="); //$NON-NLS-1$
				String key = stringTokenizer.nextToken();
				String value = stringTokenizer.nextToken();
				// A new fontname closes the previous block. It is registered only if its plain
				// variant loads.
				if (key.equals("fontname" )) { //$NON-NLS-1$
					if (mapperFont != null) {
						Font aFont = mapperFont.getFont(Font.PLAIN);

						if (aFont != null) {
							String fontname = aFont.getFamily();
							aliasMap.put(aliasName, fontname);
							myMap.put(fontname, mapperFont);
						}
						if (defaultFont == null)
							defaultFont = mapperFont;
					}	
					aliasName = value;
					mapperFont = new MapperFont();
				} else {
					URL fontURL;
					// Style keys must follow a fontname line, since mapperFont is null before the
					// first one.
					if (fontPath == null) {
						fontURL = GarviNia.getSystemResource("fonts/" + value); //$NON-NLS-1$
					} else {
						fontURL = new File(fontPath +File.separator + value).toURI().toURL();
					}
					if (key.equals("plain")) //$NON-NLS-1$
						mapperFont.fileNames[Font.PLAIN] = fontURL;
					else if (key.equals("bold")) //$NON-NLS-1$
						mapperFont.fileNames[Font.BOLD] = fontURL;
					else if (key.equals("italic")) //$NON-NLS-1$
						mapperFont.fileNames[Font.ITALIC] = fontURL;
					else if (key.equals("bolditalic")) //$NON-NLS-1$
						mapperFont.fileNames[Font.BOLD | Font.ITALIC] = fontURL;
					else
						System.err.println("PduiRGFontMapper: Unbekannter Schl\u00fcssel \"" + key + "\" in Datei: " + fontPath //$NON-NLS-1$ //$NON-NLS-2$
								+ File.separator + "fontlist"); //$NON-NLS-1$
				 }
			}
			// The last block has no following fontname, so it is registered here.
			Font aFont = mapperFont.getFont(Font.PLAIN);
			if (aFont != null) {
				String fontname = aFont.getFamily();
				aliasMap.put(aliasName, fontname);
				myMap.put(fontname, mapperFont);
			}
			if (defaultFont == null)
				defaultFont = mapperFont;

		} catch (Exception ex) {
			System.err.println("Probleme beim einlesen der fontlist Datei im Verzeichniss: " + fontPath); //$NON-NLS-1$
			ex.printStackTrace();
		} finally {
			if (fontlistFile != null) {
				try {
					fontlistFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// die erste gefundene Proportionalschrift wird zusätzlich unter
		// PROPORTIONAL_FONTNAME abgelegt
		for (Iterator<MapperFont> i = myMap.values().iterator(); i.hasNext();) {
			MapperFont m = i.next();
			if (m.isProportional()) {
				myMap.put(PROPORTIONAL_FONTNAME, m);
				break;
			}
		}
		if (myMap.get(PROPORTIONAL_FONTNAME) == null) {
			System.err.println("PduiRGFontMapper: " + fontPath + File.separator +  //$NON-NLS-1$
					"fontlist enth\u00e4lt keine Proportionalschrift"); //$NON-NLS-1$
		}
		
	}
}
