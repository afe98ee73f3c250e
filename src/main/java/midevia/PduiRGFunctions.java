package midevia;

import com.lowagie.text.pdf.BaseFont;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

import garvinia.GarviNia;
import garvinia.JGSwingCmd;

import zenderen.Messages;
import zenderen.PduiIcon;

/**
 * Allgemeine Hilfsroutinen
 *
 */
public final class PduiRGFunctions {
	/**
	 * Used by guarantyPrecision for 8 decimals.
	 */
	private static int BIGGEST_PRECISION = 8;

	/**
	 * rundet auf <code>nDecimals</code> Stellen genau und liefert ein (gerundetes) double
	 * 
	 * @param value
	 *            Wert, der gerundet werden soll
	 * @param nDecimals
	 *            Nachkommastellen, nach denen gerundet werden soll
	 * @return gerundeter Wert
	 */
	public static double roundToDecimals(double value, int nDecimals) {
		// The integer part is cut off first, so |value| must fit in an int. It is taken as the floor,
		// so the rest is never negative: at one decimal -1.26 gives -1.3, as 1.26 gives 1.3.
		final int left = (int) Math.floor(value); // die Vorkommastelen
		final double dpow = Math.pow(10, nDecimals); // hoch n

		// gerundet
		final int ival = (int) (dpow * (value - left) + 0.5);

		// neugesetzt
		return ival / dpow + left;
	}

	/**
	 * Liefert einen String mit zuruckgerundetem Inhalt einer double Zahl und dessen
	 * Nachkommastellen.<br>
	 * Ist <code>precision</code> auf 0 gesetzt, wird ein String ohne Komma geliefert.
	 * 
	 * @param value
	 *            Wert, der gerundet werden soll
	 * @param precision
	 *            Nachkommastellen, nach denen gerundet werden soll
	 * @return gearbeiteter String
	 */
	public static String doubleToStringWithPrecision(double value, int precision) {
		double roundedValue = roundToDecimals(value, precision);
		String str = Double.toString(roundedValue);

		int pointPos;
		// Finds the '.' index, or the length if there is none.
		for (pointPos = 0; (pointPos < str.length()) && (str.charAt(pointPos) != '.'); pointPos++) {
			// nur die Position des Punktes suchen
		}

		// At precision 0 the string is cut at the point, e.g. 3.0 gives "3". Otherwise it is
		// padded with zeros, e.g. 2.5 at precision 2 gives "2.50".
		if (precision == 0) {
			str = str.substring(0, pointPos);
		} else {
			// mit Nullen Auffuellen:
			while (str.length() < (pointPos + precision + 1)) {
				str = str.concat("0"); //$NON-NLS-1$
			}
		}

		return str;
	}

	/**
	 * Sichere, dass ein Zahlenwert nur die Anzahl der darstellbaren Nachkommastellen
	 * besitzt.<br>
	 * @param value Der zu untersuchende Wert
	 * @return den bereinigten Wert
	 * @see PduiRGFunctions#roundToDecimals(double, int)
	 */
	public static double guarantyPrecision(double value) {
		return roundToDecimals(value, BIGGEST_PRECISION);
	}

	/**
	 * Umrechenen
	 * 
	 * @param pointValue
	 *            als PDF-Punkt
	 * @return Postscriptpunkte in Zentimeter
	 */
	public static double pointToCm(double pointValue) {
		// 72 points per inch, 2.54 cm per inch. For example, 72 pt gives 2.54 cm and 28.35 pt
		// about 1 cm.
		return pointValue / 72 * 2.54;
	}

	/**
	 * Umrechen
	 * 
	 * @param cmValue
	 *            Werte als Zentimeter
	 * @return Postscript-Punkte
	 */
	public static double cmToPoint(double cmValue) {
		return cmValue * 72 / 2.54;
	}

	/**
	 * konvertiert einen String mit trennendem Punkt in double
	 * 
	 * @param s
	 *            einzulesender String
	 * @param d Vorgabewert, bei Fehlern
	 * @return konvertierter Wert
	 */
	public static double stringToDouble(String s, double d){		
		double rd = d;
		
		try {
			// Accepts only '.' as decimal point. Null or unparsable text returns d.
			Double dbl = Double.valueOf(s);
			rd = dbl.doubleValue();
		} catch (Exception e) {
			// mach nichts
		}
		
		return rd;
	}							   
		
		/**
		 * @param s
		 * @return true wenn dieser String eine Adresse ist
		 */
		public static boolean isAddress(String s) {
			if (s == null) {
				return false;
			}

			// The whole string must be one bracket pair with at least one char inside and no
			// nested '<' or '>'. "<>" does not match.
			return Pattern.matches("<[^<>]++>", s); //$NON-NLS-1$
		}

		/**
		 * Prüft ob die Adresse token hat
		 * 
		 * @param address
		 *            zu prüfende Adresse
		 * @param token
		 *            zu prüfendes Symbol
		 * @return True bei entsprechender Adresse
		 */
		public static boolean isEqualsToken(String address, String token) {
			if (isAddress(address)) {
				String s = address.substring(1, address.length() - 1);
				return s.equals(token);
			}
			return false;
		}

		/**
		 * Liefert <code>true</code>, wenn <code>s</code> eine gültige Kennung f&uuml;r den Abschluß
		 * einer Bereichsbeschreibung beinhaltet.
		 */
		public static boolean isAreaDescriptionEnd(String s) {
			if (s == null) {
				return false;
			}

			return s.equals("<end>"); //$NON-NLS-1$
		}

		/**
		 * Liefert <code>true</code>, wenn <code>s</code> eine gültige Kennung f&uuml;r den Beginn
		 * einer Bereichsbeschreibung beinhaltet.
		 */
		public static boolean isAreaDescriptionBegin(String s) {
			if (s == null) {
				return false;
			}
			if (s.length() < 5) {
				return false;
			} else {
				// Only the prefix is checked, so "<areafoo>" counts as a begin while
				// areaDescriptionType returns 0 for it.
				return s.substring(0, 5).equals("<area"); //$NON-NLS-1$
			}
		}

		/**
		 * Liefert die Bereichsart zu einer Bereichskennung, -1 bei null und 0 bei
		 * unbekannter Kennung
		 */
		public static int areaDescriptionType(String s) {
			if (s == null) {
				return -1;
			}
			if (s.equals("<areadocument>")) { //$NON-NLS-1$
				return 1000;
			}
			if (s.equals("<areapage>")) { //$NON-NLS-1$
				return 1;
			}
			if (s.equals("<areatext>")) { //$NON-NLS-1$
				return 10;
			}
			if (s.equals("<areaimage>")) { //$NON-NLS-1$
				return 40;
			}
			if (s.equals("<arearectangle>")) { //$NON-NLS-1$
				return 20;
			}
			if (s.equals("<arealine>")) { //$NON-NLS-1$
				return 21;
			}
			if (s.equals("<areabarcode>")) { //$NON-NLS-1$
				return 50;
			}
			if (s.equals("<areatable>")) { //$NON-NLS-1$
				return 100;
			}
			if (s.equals("<areatablerow>")) { //$NON-NLS-1$
				return 101;
			}
			if (s.equals("<areaproprt>")) { //$NON-NLS-1$
				return 9999;
			}
			if (s.equals("<areachart>")) { //$NON-NLS-1$
				return 60;
			}
			return 0;
		}

		/**
		 * Liest & liefert Bild &uuml;ber Dateinamen
		 * 
		 * @param filename
		 *            Dateiname des Bildes
		 * @return ImageIcon
		 */
		public static ImageIcon getImageIcon(String filename) {
			return PduiIcon.getIcon(filename);
		}
		
		public static JToggleButton createImageToggleButton(String imagePath, String toolTipText, ActionListener listener, String command, boolean isSelected) {
			ImageIcon imageIcon = getImageIcon(imagePath);
			JToggleButton b = new JToggleButton(imageIcon);
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setToolTipText(toolTipText);
			b.setSelected(isSelected);
			b.addActionListener(listener);
			b.setActionCommand(command);
			b.setFocusPainted(false);
			return b;
		}

		public static JButton createImageButton(String imagePath, String toolTipText, ActionListener listener, String command) {
			ImageIcon imageIcon = getImageIcon(imagePath);
			JButton b = new JButton(imageIcon);
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setToolTipText(toolTipText);
			b.addActionListener(listener);
			b.setActionCommand(command);
			b.setFocusPainted(false);
			return b;
		}

		/**
		 * Liefert ein Papier des entsprechenden Formats und validiert es f&uuml;r den
		 * Drucker.
		 * 
		 * @param width
		 *            Breite des Papiers in PS-Punkt
		 * @param height
		 *            H&ouml;he des Papiers in PS-Punkt
		 * @return Das Papier als java.awt.print.Paper
		 */
		public static Paper createValidatedPaper(double width, double height) {
			PrinterJob pjob = PrinterJob.getPrinterJob();

			PageFormat pf = new PageFormat();
			Paper validatedPaper = pf.getPaper();
			// A landscape default page swaps width and height before validation. They are swapped
			// back for the result.
			if (pjob.defaultPage().getOrientation() == PageFormat.LANDSCAPE) {
				validatedPaper.setSize(height, width);
				validatedPaper.setImageableArea(0, 0, height, width);
			} else {
				validatedPaper.setSize(width, height);
				validatedPaper.setImageableArea(0, 0, width, height);
			}
			pf.setPaper(validatedPaper);
			// validatePage fits the imageable area to the printer's margins.
			pf = PrinterJob.getPrinterJob().validatePage(pf);
			validatedPaper = pf.getPaper();

			// The result keeps the requested size. Its imageable area starts at the validated
			// margins and is capped so it does not run past the requested size.
			Paper p = new Paper();
			p.setSize(width, height);
			if (pjob.defaultPage().getOrientation() == PageFormat.LANDSCAPE) {
				p.setImageableArea(validatedPaper.getImageableY(), validatedPaper.getImageableX(), Math.min(width
						- validatedPaper.getImageableY(), validatedPaper.getImageableHeight()), Math.min(height
						- validatedPaper.getImageableX(), validatedPaper.getImageableWidth()));
			} else {
				p.setImageableArea(validatedPaper.getImageableX(), validatedPaper.getImageableY(), Math.min(width
						- validatedPaper.getImageableX(), validatedPaper.getImageableWidth()), Math.min(height
						- validatedPaper.getImageableY(), validatedPaper.getImageableHeight()));
			}
			return p;
		}

		/**
		 * Rundet einen Wert auf ein Raster.
		 * 
		 * @param value
		 *            exakte Position
		 * @param snap
		 *            Raster in Zentimeter
		 * @return auf das Raster gerundete Position
		 */
		public static double doSnap(double value, double snap) {

			// value is in points but snap is in cm. For example, 30 pt is 1.058 cm; 1.058/0.5+0.5
			// truncates to 2, which gives 1.0 cm, about 28.35 pt.
			if (snap > 0) { // sonst nichts

				// konvertieren
				double cmValue = PduiRGFunctions.pointToCm(value);

				// auf das naechste Raster
				// umrechenen, wobei hier +0.5 auf die Ganze Rundung hinarbeitet
				int snappedValue = (int) ((cmValue / snap) + 0.5);

				// zurueckrechnen
				return PduiRGFunctions.cmToPoint(snappedValue * snap);
			}
			// snap = 0 heiesst: nicht snappen
			return value;
		}

		/**
		 * Zeichnet einen String Zeichen f&uuml;r Zeichen ab der angegebenen Position
		 * bis zum ersten Zeilenumbruch.
		 */
		public static void drawCharacterLine(String s, double x, double y, Graphics2D g, String fontname, int style,
				int size, boolean isUnderlined, boolean isCondensed, PduiRGBuilder rgBuilder) {
			double ax = x;
			// Resolved once. Unknown names fall back to the default font.
			BaseFont basefont = PduiRGFontMapper.getInstance().getBaseFont(fontname, style);

			// Stops at the first '\n' or '\r'. Each char is measured and placed separately.
			for (int i = 0; (i < s.length()) && (s.charAt(i) != '\n'); i++) {
				String ns = s.substring(i, i + 1);
				if (s.charAt(i) == '\r') {
					break;
				} // \r beendet die Zeile ebenfalls

				double thisCharsWidth = PduiRGBuilder.getCharWidth(s.charAt(i), basefont, size);
				if (isCondensed) {
					// Matches the 1/1.7 scale of compressed fonts in PduiRGFontMapper.
					thisCharsWidth /= 1.7d;
				}

				if (isUnderlined) {
					// Dicke Schriftarten sollen dickere Unterstreichungen
					// haben.
					double theStroke;
					// Size 12 gives a 1.0 stroke when bold and 0.5 otherwise. The line sits size/6
					// below y.
					if ((style & Font.BOLD) == Font.BOLD) {
						theStroke = (double) size / 12;
					} else {
						theStroke = (double) size / 24;
					}
					// BasicStroke's default square cap extends each end by half the stroke. The
					// ends are inset by that amount so the underline spans exactly the char width.
					Line2D.Double l = new Line2D.Double(ax + (theStroke / 2), y + ((double) size / 6), ax + -(theStroke / 2)
							+ thisCharsWidth, y + ((double) size / 6));
					// The stroke is left set on g after the call.
					g.setStroke(new BasicStroke((float) theStroke));
					g.draw(l);
				}
				g.drawString(ns, (float) ax, (float) y);
				ax = ax + thisCharsWidth; // Schreibposition erhöhen
			}
		}

		/**
		 * Liefert den Text unver&auml;ndert zur&uuml;ck.
		 * 
		 * @param text
		 *            Einzuwechselnder Text
		 * @param value
		 *            Unber&uuml;cksichtigt
		 * @return der unver&auml;nderte Text
		 */
		public static String getValueOf(String text, String value) {
			return text;
		}

		/**
		 * Liefert aus einer Zeichenkette eine Zahl, die durch text gegeben wird.
		 * 
		 * @param text
		 *            Einzuwechselnder Text
		 * @param value
		 *            Unber&uuml;cksichtigt
		 */
		public static int getValueOf(String text, int value) {
			try {
				// Parse failure or null gives 0 regardless of value.
				return Integer.valueOf(text).intValue();
			} catch (Exception e) {
				return 0;
			}
		}

		/**
		 * Routine zum Interpetieren von String-Parametern f&uuml;r boolean Typen.
		 * 
		 * @param text
		 *            Einzuwechselnder Text
		 * @param value
		 *            Vorgabewert bei Fehler
		 */
		public static boolean getValueOf(String text, boolean value) {
			try {
				// Never throws. Anything but "true", ignoring case and including null, yields
				// false.
				return Boolean.valueOf(text).booleanValue();
			} catch (Exception e) {
				return value;
			}
		}

		/**
		 * Routine zum Interpreteren von String-Parameter f&uuml;r double-Typen.
		 * 
		 * @param text
		 *            Einzuwechselnder Text
		 * @param value
		 *            Nicht ber&uuml;cksichtigt
		 */
		public static double getValueOf(String text, double value) {
			try {
				return Double.valueOf(text).doubleValue();
			} catch (Exception e) {
				return 0;
			}
		}

		/**
		 * Routine zum Interpreteren von String-Parametern f&uuml;r int (Color-)Werte.
		 * 
		 * @param text
		 *            Einzuwechselnder Text
		 * @param value
		 *            Nicht ber&uuml;cksichtigt
		 */
		public static Color getValueOf(String text, Color value) {
			try {
				// Decimal packed RGB with alpha 255. For example, 16711680 (0xFF0000) is red.
				// Failure gives white.
				return new Color(Integer.valueOf(text).intValue());
			} catch (Exception e) {
				return Color.white;
			}
		}

		/**
		 * Liefert einen String mit transponiertem Zeichen.
		 * 
		 * @param str
		 *            Dieser String wird transponiert
		 * @param from
		 *            Das alte Zeichen
		 * @param to
		 *            Das neue Zeichen
		 * @return Ein String mit transponiertem Zeichen
		 */
		public static String changeCharInString(String str, char from, char to) {
			char[] convArray = str.toCharArray();
			for (int i = 0; i < str.length(); i++) {
				if (convArray[i] == from) {
					convArray[i] = to;
				}
			}
			return new String(convArray);
		}

		/**
		 * Ersetzt Punkte durch Kommata.
		 * 
		 * @param str
		 *            Dieser String wird transponiert.
		 * @return Ein String mit Kommata statt Punkten.
		 */
		public static String convertPointToColon(String str) {
			return changeCharInString(str, '.', ',');
		}

		/**
		 * Ersetzt Kommata durch Punkte.
		 * 
		 * @param str
		 *            Dieser String wird transponiert.
		 * @return Ein String mit Punkten statt Kommata.
		 */
		public static String convertColonToPoint(String str) {
			return changeCharInString(str, ',', '.');
		}

		/**
		 * Zeigt eine beliebige Meldung als Fehlermeldung an
		 * 
		 * @param message
		 *            Die Meldung
		 */
		public static void showMessage(final String message) {
			new JGSwingCmd() {
				public void run() {
					String m = message;
					JOptionPane.showMessageDialog(null, m, Messages.getString("PduiRGFunctions.Achtung"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				}
			}.go();
		}

		/**
		 * Liefert einen String in hex-Schreibweise.
		 * 
		 * @param value
		 *            Wert des Bytes wird in einem zweistelliger hex-String umgeformt.
		 * @return zweistellige hex-Wert-String
		 */
		public static String byte2hex(byte value) {
			// Shifted into 0 to 255 and padded to two digits: -128 gives 00, 0 gives 80. hex2byte
			// undoes the shift, so both must change together.
			String hex = GarviNia.int2hex(value + 0x80);
			if (hex.length() == 1) {
				hex = "0" + hex; //$NON-NLS-1$
			}
			return hex;
		}

		/**
		 * Liefert einen String in hex-Text in einen byte-Wert.
		 * 
		 * @param value
		 *            Wert wird in einem wieder in einen byte-Wert umgeformt.
		 * @return zweistellige byte-Wert
		 */
		public static byte hex2byte(String value) {
			// java nimmt byte|short|int mit dem ersten Bit als Vorzeichen,
			// daher die Verschiebung um 0x80
			return (byte) (GarviNia.hex2int(value) - 0x80);
		}

		/**
		 * Test, ob ein String ein Newline enthaelt. Möglich sind die beiden Zeichen '\n'
		 * für den Newline oder aber ein '\r' für den Returnbefehl.
		 * 
		 * @param s
		 * @return true, wenn der String ein '\n' oder '\r' enthaelt
		 */
		public static boolean isStringWithNewline(String s) {
			for (int i = 0; i < s.length(); i++) {
				// '\r' alone also counts, matching where drawCharacterLine stops.
				if ((s.charAt(i) == '\n') || (s.charAt(i) == '\r')) {
					return true;
				}
			}
			return false;
		}
		
		public static void drawHorizontalLine2D(Graphics2D g, double x1, double x2, double y, double linewidth) {
			// A filled rectangle centred on y, so the thickness is exact and independent of the
			// Graphics2D stroke.
			Rectangle2D.Double r = new Rectangle2D.Double(x1, y - linewidth / 2, x2 - x1, linewidth);
			g.fill(r);
		}
		
		public static void drawVerticalLine2D(Graphics2D g, double x, double y1, double y2, double linewidth) {
			Rectangle2D.Double r = new Rectangle2D.Double(x - linewidth / 2, y1, linewidth, y2 - y1);
			g.fill(r);
		}
}
