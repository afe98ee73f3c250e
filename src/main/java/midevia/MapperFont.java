package midevia;

import com.lowagie.text.pdf.BaseFont;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Holds up to four variants of one font, indexed by the AWT style value: PLAIN 0, BOLD 1, ITALIC
 * 2, BOLD|ITALIC 3. Each variant is loaded on first use from fileNames.
 */
class MapperFont {
	public URL[] fileNames = new URL[4];
	private BaseFont[] baseFonts = new BaseFont[4];
	private Font[] font = new Font[4];

	/**
	 * @return true when width of "il,. :-" equals width of "QWERTZU"
	 */
	public boolean isProportional() {
		FontMetrics fontMetrics = new Label().getFontMetrics(getFont(Font.PLAIN));
		return fontMetrics.stringWidth("il,. :-")==fontMetrics.stringWidth("QWERTZU");
	}

	public Font getFont(int style) {
		if (font[style]==null) {
			font[style] = FontLoader.createFont(fileNames[style]);
		}
		return font[style];
	}

	/**
	 * Laedt BaseFont neu, falls dieser noch nicht gecached wurde
	 * @param style Index des Schriftstils
	 * @return den Font im Format, das fuer die PDF-Ausgabe benoetigt wird
	 */
	public BaseFont getBaseFont(int style) {
		try {
			if (baseFonts[style]==null) {
				byte fontData[] = getAsByteArray(fileNames[style]);
				// The name joins family and style index. Example: family "Mono" with style 1 gives
				// "Mono.1.ttf". On any failure the stack trace is printed and null is returned,
				// and the next call tries again.
				baseFonts[style] = BaseFont.createFont(getFont(style).getFamily()+"."+style+".ttf", BaseFont.IDENTITY_H, true, false, fontData, null);
			}
			return baseFonts[style];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private byte[] getAsByteArray(URL filename) {
		try {
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream is = filename.openStream();
			byte[] buffer = new byte[2000];
			int read;
			// read returns -1 only at the end of the stream, so every count of 0 or more is
			// appended.
			while ((read=is.read(buffer))>=0) {
				result.write(buffer, 0, read);
			}
			result.close();
			is.close();
			return result.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
