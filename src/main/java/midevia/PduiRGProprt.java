/*
 * Lays out and draws a line-oriented print file in which ESC (char 27) sequences switch font
 * attributes, set margins, place lines, rectangles, barcodes and images, and carry mail and PDF
 * settings. setPrtfile loads the raw lines into myFileData. formatData then walks them, switching
 * graphics mode at ESC G lines, collecting graphic command lines in myGraphicData and text lines
 * in myTextData. When a page holds myMaxLines text lines, or a graphics block contains a "P" line,
 * formFeed moves the remaining lines, the end-of-page font attributes and the mail and PDF
 * settings to a newly created page object. draw later replays the stored graphics and then the
 * text, starting from the base attributes handed over by the previous page.
 */
package midevia;

import welletro.Connection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Vector;

import garvinia.Assertion;
import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.Messages;

/**
 * One page of print-file output; each page after the first is created by formFeed and receives
 * only the lines that did not fit on the pages before it.
 */
public class PduiRGProprt extends PduiRGArea implements Cloneable {

	// Private instance variables
	private String myProprtFile;
	/**
	 * Raw print-file lines not yet placed on a later page; after formFeed only the lines before
	 * the break remain here.
	 */
	private Vector myFileData;
	/**
	 * Text lines accepted onto this page, including empty ones, each of which takes one line slot
	 * when draw replays it through printLine.
	 */
	private Vector myTextData;
	/**
	 * Graphic command lines, each ESC-separated with the command letter as its first field, taken
	 * from graphics-mode blocks or from files named by ESC V.
	 */
	private Vector myGraphicData;
	/**
	 * While true, formatData stores lines as graphic commands; an ESC G line switches it on and a
	 * line equal to "G" switches it off.
	 */
	private boolean myIsInGraphicsMode;
	private String myGraphicFontName;
	/**
	 * 'Z' centres graphic text on its x coordinate and 'R' right-aligns it; any other value leaves
	 * the text starting at x.
	 */
	private char myGraphicTextPosition;
	/**
	 * Rotation in radians for later graphic T commands, set by the r command and kept until
	 * another r command changes it.
	 */
	private double myGraphicTextRotationAngle = 0;
	/**
	 * Zero-based index of the next text line; printLine uses it for the baseline and increments
	 * it, and draw resets it to 0 before replaying.
	 */
	private int myLineNumber;
	private int myFontStyle;
	private boolean myIsCondensed;
	private boolean myIsUnderlined;
	private String myFontName;
	/**
	 * Horizontal point size used to scale character widths; condensing lowers it below
	 * myTransformY, and setFont treats that difference as a request for a compressed font.
	 */
	private double myTransformX;
	private double myTransformY;
	/**
	 * Text lines per page, 72 or 48; printLine divides the printable height by it to get the line
	 * pitch.
	 */
	private int myMaxLines;
	/**
	 * Attributes in effect when this page starts, received from the previous page through
	 * passAttributes; draw restores them before replaying text so that each redraw starts from the
	 * same state.
	 */
	private int myBaseFontStyle;
	private boolean myBaseIsCondensed;
	private boolean myBaseIsUnderlined;
	private double myBaseTransformX;
	private double myBaseTransformY;
	private boolean myBaseIsInGraphicsMode;
	/**
	 * Margins in points, changed only by the ESC Z sequence; while a margin is -1, the imageable
	 * origin of the page format is used, or DEFAULT_MARGIN when either imageable coordinate is 0.
	 */
	private double myLeftMargin = -1; // -1 = Standardrand verwenden
	private double myRightMargin = -1; // -1 = Standardrand verwenden
	private double myTopMargin = -1; // -1 = Standardrand verwenden
	private double myBottomMargin = -1; // -1 = Standardrand verwenden
	// LinesInPortraitMode und LinesInLandscapeMode müssen die  *Standardwerte* sein !!!
	public static final int LINES_IN_PORTRAIT = 72;
	/**
	 * formatData and determineMaxLines pick 72 lines when the imageable area is taller than it is
	 * wide, and 48 otherwise.
	 */
	public static final int LINES_IN_LANDSCAPE = 48;
	public static final int DEFAULT_POINTSIZE = 10;
	public final static String DEFAULT_FONTNAME = "NAME FOR A PROPORTIONAL FONT";
	/** The DEFAULT_MARGIN is 28,346456692913385827 points which is 1cm */
	public final double DEFAULT_MARGIN = 28.346456692913385827;
	public final static String DEFAULT_GRAPHIC_FONTNAME = "NAME FOR A PROPORTIONAL FONT";
	/**
	 * Largest x in points reached by the end of any printed line; orientatePage compares it with
	 * the page width.
	 */
	private double rightmost = 0;
	/**
	 * Set once auto-orientation has run, so that orientatePage changes the page format at most
	 * once.
	 */
	private boolean pageOrientated = false;
	/**
	 * Pages for the current mail recipient; ESC M commits it to the document and starts a new one,
	 * and formFeed hands the same object to the next page so that one recipient's pages collect
	 * across breaks.
	 */
	private MailData myMailData = new MailData();
	/**
	 * Set only on the clone used by determineMaxLines; the H, M and P sequences then skip their
	 * side effects and only advance past their parameters.
	 */
	private boolean myIsDetermineMaxLinesMode;
	private boolean myIsAutoSendMails;
	/**
	 * PDF target set by ESC P; a non-blank value makes formatData call createPDF once the last
	 * page has been laid out.
	 */
	private String myPdfFilename;
	private boolean myPdfAutomode;

	/**
	 * Set by ESC H with the mode "always" and drawn scaled to the page before anything else in
	 * draw.
	 */
	private PduiImage myBackgroundImage;

	// Construction
	public PduiRGProprt(int id, double x, double y, PduiRGArea parent) {
		// Both transforms start at the 10-point default, so no compressed font is requested until
		// a condense sequence changes the horizontal size.
		super(id, x, y, parent);
		super.setAddress("proprt");
		myProprtFile = new String("");
		myFileData = new Vector();
		myTextData = new Vector();
		myGraphicData = new Vector();
		myIsInGraphicsMode = false;
		myGraphicFontName = DEFAULT_GRAPHIC_FONTNAME;
		myGraphicTextPosition = 'L';
		myLineNumber = 0;
		myFontStyle = Font.PLAIN;
		myIsCondensed = false;
		myIsUnderlined = false;
		myFontName = DEFAULT_FONTNAME;
		myTransformX = DEFAULT_POINTSIZE;
		myTransformY = DEFAULT_POINTSIZE;
		myBaseFontStyle = Font.PLAIN;
		myBaseIsCondensed = false;
		myBaseIsUnderlined = false;
		myBaseTransformX = DEFAULT_POINTSIZE;
		myBaseTransformY = DEFAULT_POINTSIZE;
		myBaseIsInGraphicsMode = false;

	}

	/**
	 * Rebuilds the three line vectors so the copy can add and remove lines without changing this
	 * object's lists; the line strings and myMailData are shared with the original.
	 */
	public Object clone() {

		PduiRGProprt result = (PduiRGProprt) super.clone();
		result.myProprtFile = myProprtFile;
		result.myFileData = new Vector();
		for (int i = 0; i < myFileData.size(); i++)
			result.myFileData.addElement(myFileData.elementAt(i));
		result.myTextData = new Vector();
		for (int i = 0; i < myTextData.size(); i++)
			result.myTextData.addElement(myTextData.elementAt(i));
		result.myGraphicData = new Vector();
		for (int i = 0; i < myGraphicData.size(); i++)
			result.myGraphicData.addElement(myGraphicData.elementAt(i));
		result.myIsInGraphicsMode = myIsInGraphicsMode;
        result.myGraphicFontName = new String(myGraphicFontName);
        result.myGraphicTextPosition = myGraphicTextPosition;
		result.myLineNumber = myLineNumber;
		result.myFontStyle = myFontStyle;
		result.myIsCondensed = myIsCondensed;
		result.myIsUnderlined = myIsUnderlined;
        result.myFontName = new String(myFontName);
        result.myTransformX = myTransformX;
		result.myTransformY = myTransformY;
		result.myMaxLines = myMaxLines;
		result.myLeftMargin = myLeftMargin;
		result.myRightMargin = myRightMargin;
		result.myTopMargin = myTopMargin;
		result.myBottomMargin = myBottomMargin;
		result.pageOrientated = pageOrientated;
		result.myMailData = myMailData;
		result.myIsAutoSendMails = myIsAutoSendMails;
		result.myPdfAutomode = myPdfAutomode;
		result.myPdfFilename = myPdfFilename;
		result.myBaseFontStyle = myBaseFontStyle;
		result.myBaseIsCondensed = myBaseIsCondensed;
		result.myBaseIsInGraphicsMode = myBaseIsInGraphicsMode;
		result.myBaseIsUnderlined = myBaseIsUnderlined;
		result.myBaseTransformX = myBaseTransformX;
		result.myBaseTransformY = myBaseTransformY;

		return result;
	}

	/**
	 * Stores the path, copies the file into the debug folder when one is configured, then appends
	 * each line of the file to myFileData without clearing earlier lines.
	 */
	public void setPrtfile(String proprtFile) {

		myProprtFile = proprtFile;

		// Überprüfe, ob wir die Druckdatei lokal sichern müssen, um Fehler zu analysieren
		if (Gui.getOptions().proprtDebugFolder != null) {
			// Existiert der Ordner für die Druckdateien?
			File folder = new File(Gui.getOptions().proprtDebugFolder);
			// A folder that cannot be created is only reported on stderr; loading continues
			// without a debug copy.
			if (!folder.exists() && !folder.mkdirs()) {
				System.err.println("proprtDebugFolder " + folder + " existiert nicht oder kann nicht angelegt werden.");
			} else {
				// Druckdatei kopieren

				try {
					// createTempFile gives each copy a unique name in the folder, so earlier
					// copies are kept; a copy failure is printed and ignored.
					GarviNia.copyFile(proprtFile, File.createTempFile("proprt", ".txt", folder).getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		try {

			long fileSize = new File(myProprtFile).length();
			long bytesRead = 0;

		    // Lines are decoded with the connection's charset.
		    BufferedReader f = new BufferedReader(new InputStreamReader(new FileInputStream(myProprtFile),
		            Connection.getCharset().toString()));
			try {

			if (f != null) {
				String s;

				PduiRGBuilder rgBuilder = getBuilder();
				rgBuilder.setProgressBar(0, "proprt");
				rgBuilder.showStatus(Messages.getString("PduiRGProprt.LadeDruckdatei") + myProprtFile + "\"");

				s = f.readLine();
				while (s != null) {
					myFileData.addElement(s);

					// Progress counts decoded characters without line terminators against the byte
					// length of the file; for example, 500 characters read from a 1000-byte file
					// shows 50.
					bytesRead += s.length();
					rgBuilder.setProgressBar((int) (100 * bytesRead / fileSize), "proprt");

					s = f.readLine();
				}
				rgBuilder.setProgressBar(0, "proprt");
				rgBuilder.showStatus("");
				f.close();
			}
			else {
				Assertion.enforce(false, "Datei \"" + myProprtFile + "\" konnte nicht geöffnet werden!");
			}
			} finally {
				f.close();
			}
		} catch (Exception e) {
			// Any failure while reading, including a missing file, is passed to Assertion.enforce
			// with the exception message.
			Assertion.enforce(false, e.getMessage());
		}

	}

	/**
	 * The font size comes from myTransformY, while the width is narrowed through the compressed
	 * flag whenever the horizontal and vertical sizes differ.
	 */
	private void setFont(Graphics2D g) {
		boolean compressed = myTransformX != myTransformY;
		final Font font = PduiRGFontMapper.getInstance().getFontByName(myFontName, myFontStyle,
		        (float) myTransformY, compressed);

		g.setFont(font);
	}

	// Hilfsfunktionen
	private String getEscapeValue(String str, int pos, char c) {

		// Returns the field between the (pos-1)-th and pos-th occurrence of c; for pos 1 the field
		// starts at 0. With "12@34@56@" and '@', pos 2 gives start 3 and end 5, so "34". If the
		// pos-th separator is missing, end stays 0: a start above 0 yields the rest of the string,
		// and a start of 0 yields "".
		int x = 0;
		int pcnt = 0;
		int start = 0;
		int end = 0;

		for (int i = 0; i < str.length(); i++) {

			x = (int) str.charAt(i);
			if (x == (int) c) {
				pcnt += 1;
				if (pcnt == pos - 1)
					start = i + 1;
				if (pcnt == pos) {
					end = i;
					break;
				}
			}
		}

		if (end < start)
			return str.substring(start);
		else
			return str.substring(start, end);

	}

	/**
	 * Returns the number of characters up to and including the numEsc-th occurrence of c; when
	 * there are fewer occurrences it returns the string length plus one. For "ab@cd@", numEsc 2
	 * gives 6.
	 */
	private int getEscapeLength(String str, int numEsc, char c) {

		int x = 0;
		int cnt = 0;
		int i;

		for (i = 0; i < str.length(); i++) {
			x = (int) str.charAt(i);
			if (x == (int) c) {
				cnt += 1;
				if (cnt == numEsc)
					break;
			}
		}

		return i + 1;
	}

	/**
	 * Converts a count of character cells into points, using the width of "A" at size 1 scaled by
	 * the current horizontal size; if that width is 0.6 and the size is 10, 5 cells give 30
	 * points.
	 */
	private double getCharPositionW(int pos) {
		Rectangle2D.Double r = PduiRGBuilder.getStringBounds("A", myFontName, myFontStyle, 1);
		return r.getWidth() * myTransformX * pos;
	}

	private double getCharPositionH(int pos) {
		Rectangle2D.Double r = PduiRGBuilder.getStringBounds("A", myFontName, myFontStyle, 1);
		return r.getHeight() * myTransformY * pos;
	}

	/**
	 * Maps the 1-based column pos to the centre of that cell: margin + cellWidth * (pos - 0.5).
	 * With a 28.35-point margin and 6-point cells, column 1 gives 31.35.
	 */
	private double getCharPositionX(int pos) {
		PageFormat pf = ((PduiRGDocument) super.getToplevelParent()).getPageFormat();

		double margin;
		if (myLeftMargin == -1) {
			if (pf.getImageableX() == 0 || pf.getImageableY() == 0)
				margin = DEFAULT_MARGIN; // set all fields to 1cm by default
			else
				margin = pf.getImageableX();
		} else
			margin = myLeftMargin;

		Rectangle2D.Double r = PduiRGBuilder.getStringBounds("A", myFontName, myFontStyle, 1);
		double cw = r.getWidth() * myTransformX;

		return margin + cw * (pos - 0.5);
	}

	/**
	 * Maps the 1-based row pos to the centre of that row, using the top margin and the scaled
	 * height of "A".
	 */
	private double getCharPositionY(int pos) {
		PageFormat pf = ((PduiRGDocument) super.getToplevelParent()).getPageFormat();

		double margin;
		if (myTopMargin == -1) {
			if (pf.getImageableX() == 0 || pf.getImageableY() == 0)
				margin = DEFAULT_MARGIN; // set all fields to 1cm by default
			else
				margin = pf.getImageableY();
		} else
			margin = myTopMargin;

		Rectangle2D.Double r = PduiRGBuilder.getStringBounds("A", myFontName, myFontStyle, 1);
		double ch = r.getHeight() * myTransformY;

		return margin + ch * (pos - 0.5);
	}

	/**
	 * Outside graphics mode any ESC G in the line counts; inside graphics mode only a line
	 * consisting of exactly "G" counts, as the end of the block.
	 */
	private boolean containsGraphicsEscape(String str) {
		int i = 0;
		if (str == null) {
			return false;
		}

		if (myIsInGraphicsMode) {
			if (str.equals("G"))
				return true;
		} else {
			while (i < str.length() - 1) {
				if ((int) str.charAt(i) == 27 && (int) str.charAt(i + 1) == (int) 'G') {
					return true;
				}
				i = i + 1;
			}
		}
		return false;
	}

	/**
	 * Appends every line of the named file to myGraphicData; RandomAccessFile.readLine maps each
	 * byte to one char. Read errors are printed and the lines read so far are kept.
	 */
	private void loadGraphicsCommands(String filename) {

		try {
			RandomAccessFile f;
			String s;

			f = new RandomAccessFile(filename, "r");
			try {
			if (f != null) {
				s = new String("");
				while (s != null) {
					s = f.readLine();
					if (s != null)
						myGraphicData.addElement(new String(s));
				}
				f.close();
			}
			} finally {
				f.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String loadPossibleGraphicsCommandFile(String str) {

		int i = 0;
		String restText;

		if (str == null)
			return null;

		while (i < str.length() - 1) {
			if ((int) str.charAt(i) == 27 && (int) str.charAt(i + 1) == (int) 'V') {
				loadGraphicsCommands(getEscapeValue(str.substring(i), 2, '@'));
				restText = str.substring(0, i);
				restText = restText.concat(str.substring(i + getEscapeLength(str.substring(i), 2, '@')));
				return restText;
			}
			i = i + 1;
		}
		return str;
	}

	/**
	 * Returns the text before the first ESC G, or "" when the escape is at the start or missing.
	 */
	private String getTextBeforeGraphicsEscape(String str) {

		int i = 0;

		while (i < str.length() - 1) {
			if ((int) str.charAt(i) == 27 && (int) str.charAt(i + 1) == (int) 'G') {
				if (i > 0)
					return str.substring(0, i);
				else
					return new String("");
			}
			i = i + 1;
		}
		return new String("");
	}

	/**
	 * Draws one stored graphic command; fields are separated by ESC, field 1 being the command
	 * letter, and coordinates are in hundredths of a centimetre, so 250 becomes 2.5 cm before
	 * cmToPoint.
	 */
	private void printGraphic(final Graphics2D g, final String graphicLine, boolean isPrinting) {
		final Line2D.Double l;
		final Rectangle2D.Double r;
		int x;
		int y;
		int x1;
		int y1;
		int x2;
		int y2;
		int w;
		int h;
		int b;
		int ps;
		double fs;
		String s;

		switch ((int) graphicLine.charAt(0)) {
		case (int) 'B': // Barcode plotten
			// Fields 2 to 5 give position and size, field 9 the rotation and field 12 the barcode
			// text; the fields in between are not read.
			x = Integer.parseInt(getEscapeValue(graphicLine, 2, (char) 27));
			y = Integer.parseInt(getEscapeValue(graphicLine, 3, (char) 27));
			w = Integer.parseInt(getEscapeValue(graphicLine, 4, (char) 27));
			h = Integer.parseInt(getEscapeValue(graphicLine, 5, (char) 27));
			int rot = Integer.parseInt(getEscapeValue(graphicLine, 9, (char) 27));
			String code = getEscapeValue(graphicLine, 12, (char) 27);

			PduiRGBarcode bc = new PduiRGBarcode((float) PduiRGFunctions.cmToPoint(x / 100.0),
			        (float) PduiRGFunctions.cmToPoint(y / 100.0), (float) PduiRGFunctions.cmToPoint(w / 100.0),
			        (float) PduiRGFunctions.cmToPoint(h / 100.0), code);
			if (rot != 0)
				bc.setRotationAngle(rot);
			bc.draw(g, isPrinting);
			break;
		// Field 3 equal to "+" requests proportional scaling; anchor "OL" maps to 1, "UR" to 4 and
		// anything else to 0.
		case (int) 'X': // Grafik plotten
			String filename = getEscapeValue(graphicLine, 2, (char) 27);
			boolean isPropScale = false;
			if (getEscapeValue(graphicLine, 3, (char) 27).equals("+"))
				isPropScale = true;
			String posStr = getEscapeValue(graphicLine, 4, (char) 27);
			int imgPos = 0;
			if (posStr.equals("OL"))
				imgPos = 1;
			if (posStr.equals("UR"))
				imgPos = 4;

			x = Integer.parseInt(getEscapeValue(graphicLine, 5, (char) 27));
			y = Integer.parseInt(getEscapeValue(graphicLine, 6, (char) 27));
			w = Integer.parseInt(getEscapeValue(graphicLine, 7, (char) 27));
			h = Integer.parseInt(getEscapeValue(graphicLine, 8, (char) 27));

			// Erzeuge eine neue Grafik
			PduiRGImage img = new PduiRGImage(PduiRGFunctions.cmToPoint(x / 100.0), PduiRGFunctions
			        .cmToPoint(y / 100.0), PduiRGFunctions.cmToPoint(w / 100.0), PduiRGFunctions.cmToPoint(h / 100.0),
			        imgPos, isPropScale, filename);
			img.draw(g, isPrinting);

			break;
		// Field 6 is the stroke width, also in hundredths of a centimetre, and it stays set on g
		// for later drawing.
		case (int) 'L': // Linie plotten
			x1 = Integer.parseInt(getEscapeValue(graphicLine, 2, (char) 27));
			y1 = Integer.parseInt(getEscapeValue(graphicLine, 3, (char) 27));
			x2 = Integer.parseInt(getEscapeValue(graphicLine, 4, (char) 27));
			y2 = Integer.parseInt(getEscapeValue(graphicLine, 5, (char) 27));
			b = Integer.parseInt(getEscapeValue(graphicLine, 6, (char) 27)); // Linienfaktor
			g.setStroke(new BasicStroke((float) PduiRGFunctions.cmToPoint(b / 100.0)));

			l = new Line2D.Double((float) PduiRGFunctions.cmToPoint(x1 / 100.0), (float) PduiRGFunctions
			        .cmToPoint(y1 / 100.0), (float) PduiRGFunctions.cmToPoint(x2 / 100.0), (float) PduiRGFunctions
			        .cmToPoint(y2 / 100.0));
			g.draw(l);
			break;
		// Fields 2 to 5 are two corners; for 100, 100, 300, 200 the rectangle starts at 1 cm, 1 cm
		// and is 2 cm wide and 1 cm high.
		case (int) 'R': // Rechteck plotten
			x1 = Integer.parseInt(getEscapeValue(graphicLine, 2, (char) 27));
			y1 = Integer.parseInt(getEscapeValue(graphicLine, 3, (char) 27));
			x2 = Integer.parseInt(getEscapeValue(graphicLine, 4, (char) 27));
			y2 = Integer.parseInt(getEscapeValue(graphicLine, 5, (char) 27));
			w = x2 - x1;
			h = y2 - y1;
			b = Integer.parseInt(getEscapeValue(graphicLine, 6, (char) 27)); // Linienfaktor
			g.setStroke(new BasicStroke((float) PduiRGFunctions.cmToPoint(b / 100.0)));

			r = new Rectangle2D.Double((float) PduiRGFunctions.cmToPoint(x1 / 100.0), (float) PduiRGFunctions
			        .cmToPoint(y1 / 100.0), (float) PduiRGFunctions.cmToPoint(w / 100.0), (float) PduiRGFunctions
			        .cmToPoint(h / 100.0));
			g.draw(r);
			break;
		case (int) 'r': // Textrotation
			// The value is in tenths of a degree; 900 gives 90 degrees, which is stored as pi/2
			// radians.
			final double degree = Integer.parseInt(getEscapeValue(graphicLine, 2, (char) 27)) * 0.1;
			myGraphicTextRotationAngle = degree / 360 * Math.PI * 2;

			break;
		// y is the top of the text, so the ascent is added to reach the baseline; a point-size
		// field that is not a number falls back to 10.
		case (int) 'T': // Text plotten
			float textX;
			float textY;
			((PduiRGDocument) super.getToplevelParent()).getRGBuilder();
			x = Integer.parseInt(getEscapeValue(graphicLine, 2, (char) 27));
			y = Integer.parseInt(getEscapeValue(graphicLine, 3, (char) 27));
			try {
				ps = Integer.parseInt(getEscapeValue(graphicLine, 4, (char) 27));
			} catch (NumberFormatException nfe) {
				ps = DEFAULT_POINTSIZE;
			}
			String format = getEscapeValue(graphicLine, 5, (char) 27);
			int style = 0;
			// F in the format field adds bold and K adds italic; U, checked below, adds an
			// underline 1.67 points under the baseline.
			if (format.indexOf("F") >= 0)
				style += Font.BOLD;
			if (format.indexOf("K") >= 0)
				style += Font.ITALIC;

			s = getEscapeValue(graphicLine, 6, (char) 27);
			final Font font = PduiRGFontMapper.getInstance().getFontByName(myGraphicFontName, style, ps);
			g.setFont(font);
			PduiRGBuilder.getFontHeight(myGraphicFontName, style, ps);

			fs = PduiRGBuilder.getFontAscent(myGraphicFontName, style, ps)
			        - PduiRGBuilder.getFontDescent(myGraphicFontName, style, ps);

			textX = (float) PduiRGFunctions.cmToPoint(x / 100.0);
			textY = (float) PduiRGFunctions.cmToPoint(y / 100.0) + (float) PduiRGBuilder.getFontAscent(
			        myGraphicFontName, style, ps);
			if (myGraphicTextPosition == 'Z') {
				((PduiRGDocument) super.getToplevelParent()).getRGBuilder();
				textX = (float) (textX - (float) PduiRGBuilder.getStringBounds(s, myGraphicFontName, style, ps)
				        .getWidth() / 2.0);
			}
			if (myGraphicTextPosition == 'R') {
				((PduiRGDocument) super.getToplevelParent()).getRGBuilder();
				textX = textX - (float) PduiRGBuilder.getStringBounds(s, myGraphicFontName, style, ps)
				        .getWidth();
			}
			if (format.indexOf("U") >= 0) {
				double theStroke;
				if ((style & Font.BOLD) == Font.BOLD)
					theStroke = 0.8333333333333334;
				else
					theStroke = 0.4166666666666667;
				((PduiRGDocument) super.getToplevelParent()).getRGBuilder();
				// Each end of the underline is pulled in by half the stroke width, so its caps
				// stay within the text width.
				l = new Line2D.Double(textX + theStroke / 2, textY + 1.6666666666666667, textX - theStroke / 2
				        + PduiRGBuilder.getStringBounds(s, myGraphicFontName, style, ps).getWidth(), textY
				        + 1.6666666666666667);
				g.setStroke(new BasicStroke((float) theStroke));
				g.draw(l);
			}

			// Rotates about the point (textX, textY - ascent) and undoes the rotation and the
			// translation in reverse order, so later commands use unrotated coordinates.
			if (myGraphicTextRotationAngle != 0.0) {
				((PduiRGDocument) super.getToplevelParent()).getRGBuilder();
				final double ascent = PduiRGBuilder.getFontAscent(myGraphicFontName, style, ps);
				g.translate(textX, textY - ascent);
				g.rotate(-myGraphicTextRotationAngle);

				PduiRGFunctions.drawCharacterLine(s, 0, 0, g, myGraphicFontName, style, ps, myIsUnderlined, false,
				        ((PduiRGDocument) super.getToplevelParent()).getRGBuilder());

				g.rotate(myGraphicTextRotationAngle);
				g.translate(-textX, -textY + ascent);
			} else
				PduiRGFunctions.drawCharacterLine(s, textX, textY, g, myGraphicFontName, style, ps,
				        myIsUnderlined, false, ((PduiRGDocument) super.getToplevelParent()).getRGBuilder());
			break;
		// Sets the font and the alignment letter used by every later T command, until another t
		// command changes them.
		case (int) 't': // Defaultschriftart definieren
			myGraphicFontName = getEscapeValue(graphicLine, 2, (char) 27);
			if (myGraphicFontName.equals("Courier New"))
				myGraphicFontName = new String("Courier");
			myGraphicTextPosition = getEscapeValue(graphicLine, 3, (char) 27).charAt(0);
			break;
		}
	}

	/**
	 * Draws one text line character by character so that escapes inside the line take effect at
	 * that point. The baseline is top margin + (printable height / myMaxLines) * myLineNumber +
	 * ascent. For an 842-point page with default margins and 72 lines, the pitch is about 10.91
	 * points.
	 */
	private void printLine(Graphics2D g, String textLine, boolean isPrinting) {

		double lineX;
		double lineY;
		int i;

		PageFormat pf = ((PduiRGDocument) super.getToplevelParent()).getPageFormat();
		((PduiRGDocument) super.getToplevelParent()).getRGBuilder();

		if (myTopMargin == -1) {
			if (pf.getImageableX() == 0 || pf.getImageableY() == 0)
				lineY = DEFAULT_MARGIN
				        + (pf.getHeight() - DEFAULT_MARGIN - DEFAULT_MARGIN) / (double) myMaxLines
				        * (double) myLineNumber + PduiRGBuilder.getFontAscent(myFontName, myFontStyle, (float) myTransformY);
			else
				lineY = pf.getImageableY() + pf.getImageableHeight() / (double) myMaxLines * (double) myLineNumber
				        + PduiRGBuilder.getFontAscent(myFontName, myFontStyle, (float) myTransformY);
		}

		else
			lineY = myTopMargin + (pf.getHeight() - myTopMargin - myBottomMargin) / (double) myMaxLines
			        * (double) myLineNumber + PduiRGBuilder.getFontAscent(myFontName, myFontStyle, (float) myTransformY);

		// The baseline stays fixed for the whole line, even if an escape changes the size in the
		// middle of it.
		if (myLeftMargin == -1) {
			if (pf.getImageableX() == 0 || pf.getImageableY() == 0)
				lineX = DEFAULT_MARGIN; // set all fields to 1cm by default
			else
				lineX = pf.getImageableX();
		} else
			lineX = myLeftMargin;

		i = 0;
		while (i < textLine.length()) {
			if ((int) textLine.charAt(i) == 27) {
				// The escape handler returns how many characters the sequence used, so its
				// parameters are never drawn as text.
				i += processEscapeCommand(g, textLine, i, isPrinting);
			} else {
				String ns; // new String

				ns = textLine.substring(i, i + 1);

				// When isPrinting is false the line is only measured; underline strokes and escape
				// graphics are still drawn to g.
				if (isPrinting)
					g.drawString(ns, (float) lineX, (float) lineY);

				if (myIsUnderlined) {
					double theStroke;
					if ((myFontStyle & Font.BOLD) == Font.BOLD)
						theStroke = 0.8333333333333334;
					else
						theStroke = 0.4166666666666667;
					Line2D.Double l = new Line2D.Double(lineX + theStroke / 2, lineY + 1.6666666666666667, lineX - theStroke / 2
					        + PduiRGBuilder.getStringBounds(ns, myFontName, myFontStyle, 1).getWidth() * myTransformX,
					        lineY + 1.6666666666666667);
					g.setStroke(new BasicStroke((float) theStroke));
					g.draw(l);
				}
				// Advances by the width of the character at size 1 times the horizontal size, so
				// condensed text takes less room.
				lineX += PduiRGBuilder.getStringBounds(ns, myFontName, myFontStyle, 1).getWidth() * myTransformX;
	            i++;
			}
		}

        // Records the widest line for orientatePage; myLineNumber grows once per call, even for an
        // empty line.
        rightmost = Math.max(rightmost, lineX);
		myLineNumber += 1;
	}

	/**
	 * The default consumption of 2 covers ESC plus the letter for the attribute toggles. L, R, B
	 * and X count '@' characters from the ESC, one more than the fields they read. H, M, P and Z
	 * count within command and add 3 for the leading characters.
	 */
	private int processEscapeCommand(Graphics2D g, String textLine, int i, boolean isPrinting) {
		int escCharNumber = 2;
		int b;
		String filename;
		boolean isPropScale;
		String posStr;
		int imgPos;
		int x1;
		int y1;
		int x2;
		int y2;
		int x;
		int y;
		int w;
		int h;

		Line2D.Double l;
		Rectangle2D.Double r;
		PduiRGBarcode bc;

		// The escape string without the first three characters
		String command = ""; // Es werden Substring-Error bei den nächsten case-Zweigen vermieden

		// command stays empty when nothing follows the first three characters, so the substrings
		// taken in the cases below do not start past the end.
		if (textLine.length() > i + 3)
			command=textLine.substring(i + 3);

		switch ((int) textLine.charAt(i + 1)) {
		case (int) 'F': // Bold on
			// The bit is added only when absent, so repeated bold-on sequences do not corrupt the
			// style value.
			if ((myFontStyle & Font.BOLD) != Font.BOLD)
				myFontStyle += Font.BOLD;
			break;
		case (int) 'f': // Bold off
			if ((myFontStyle & Font.BOLD) == Font.BOLD)
				myFontStyle -= Font.BOLD;
			break;
		case (int) 'K': // Italic on
			if ((myFontStyle & Font.ITALIC) != Font.ITALIC)
				myFontStyle += Font.ITALIC;
			break;
		case (int) 'k': // Italic off
			if ((myFontStyle & Font.ITALIC) == Font.ITALIC)
				myFontStyle -= Font.ITALIC;
			break;
		case (int) 'U': // Underline on
			myIsUnderlined = true;
			break;
		case (int) 'u': // Underline off
			myIsUnderlined = false;
			break;
		case (int) 'S': // Condense on
			myIsCondensed = true;
			myFontName = DEFAULT_FONTNAME;
			// Condensing sets the width to 10/1.7, about 5.88 points, while the height stays 10,
			// and it resets the font name to the default.
			myTransformX = DEFAULT_POINTSIZE * 1 / 1.7;
			break;
		case (int) 's': // Condense off
			myIsCondensed = false;
			myFontName = DEFAULT_FONTNAME;
			myTransformX = DEFAULT_POINTSIZE;
			break;
		case (int) 'L': // Plot line
			x1 = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 1, '@'));
			y1 = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 2, '@'));
			x2 = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 3, '@'));
			y2 = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 4, '@'));
			b = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 5, '@')); // Linienfaktor
			g.setStroke(new BasicStroke((float) PduiRGFunctions.cmToPoint(b / 100.0)));

			// Coordinates here are character cells converted through getCharPositionX and
			// getCharPositionY; only the stroke width is in hundredths of a centimetre.
			l = new Line2D.Double(getCharPositionX(x1), getCharPositionY(y1), getCharPositionX(x2), getCharPositionY(y2));
			g.draw(l);
			escCharNumber = getEscapeLength(textLine.substring(i), 6, '@');
			break;
		case (int) 'R': // Draw rectangle
			x = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 1, '@'));
			y = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 2, '@'));
			w = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 3, '@'));
			h = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 4, '@'));
			b = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 5, '@')); // Linienfaktor
			g.setStroke(new BasicStroke((float) PduiRGFunctions.cmToPoint(b / 100.0)));

			// x and y give the centre of the top-left cell, and w and h are sizes in cells.
			r = new Rectangle2D.Double(getCharPositionX(x), getCharPositionY(y), getCharPositionW(w),
			        getCharPositionH(h));
			g.draw(r);
			escCharNumber = getEscapeLength(textLine.substring(i), 6, '@');

			break;
		case (int) 'B': // Barcode plotten
			x = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 1, '@'));
			y = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 2, '@'));
			w = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 3, '@'));
			h = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 4, '@'));
			// The barcode text is the eleventh '@' field; fields 5 to 10 are not read.
			String s = getEscapeValue(textLine.substring(i + 3), 11, '@');

			bc = new PduiRGBarcode(getCharPositionX(x), getCharPositionY(y), getCharPositionW(w), getCharPositionH(h),
			        s);
			bc.draw(g, isPrinting);
			escCharNumber = getEscapeLength(textLine.substring(i), 12, '@');
			break;
		case (int) 'X': // Grafik plotten
			filename = getEscapeValue(textLine.substring(i + 3), 1, '@');
			isPropScale = false;
			if (getEscapeValue(textLine.substring(i + 3), 2, '@').equals("+"))
				isPropScale = true;
			posStr = getEscapeValue(textLine.substring(i + 3), 3, '@');
			imgPos = 0;
			if (posStr.equals("OL"))
				imgPos = 1;
			if (posStr.equals("UR"))
				imgPos = 4;
			x = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 4, '@'));
			y = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 5, '@'));
			w = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 6, '@'));
			h = Integer.parseInt(getEscapeValue(textLine.substring(i + 3), 7, '@'));

			// Erzeuge eine neue Grafik
			PduiRGImage img = new PduiRGImage(getCharPositionX(x), getCharPositionY(y), getCharPositionW(w),
			        getCharPositionH(h), imgPos, isPropScale, filename);
			img.draw(g, isPrinting);
			escCharNumber = getEscapeLength(textLine.substring(i), 9, '@');

			break;
		case (int) 'H': // Hintergrundbild
			// The length is computed before the measuring-mode check so the caller still steps
			// over the parameters. "always" makes the image draw on this page, "pdf" only records
			// the file on the document, and any other value is ignored.
			escCharNumber = getEscapeLength(command, 2, '@') + 3;

			if (myIsDetermineMaxLinesMode) {
				// Hintergrundbild wird ignoriert
				break;
			}
			String backgroundFilename = getEscapeValue(command, 1, '@');
			String when = getEscapeValue(command, 2, '@');

			if ("always".equalsIgnoreCase(when)) {
				myBackgroundImage = new PduiImage(backgroundFilename, true);
			} else if ("pdf".equalsIgnoreCase(when)) {
				// Name des Hintergrundbildens für PDF-Erzeugung aufheben
				getDocument().setPDFBackgroundFilename(backgroundFilename);
			}
			break;
		case (int) 'M': // Mailversand-Daten angeben
			// Commits the previous recipient's pages before starting a new MailData. If the second
			// field is empty, the trailing '@' is dropped, so "info" with an empty domain stays
			// "info".
			escCharNumber = getEscapeLength(command, 6, '@') + 3;

			// Beim Bestimmen der maximalen Zeilen keine Mail-Daten übernehmen
			if (myIsDetermineMaxLinesMode)
				break;

			PduiRGDocument doc = (PduiRGDocument) this.getToplevelParent();

			// aktuellen Seiten-Satz in die Liste aufnehmen
			doc.commitPagesIntoMailMap(myMailData);
			// Neues MailData-Objekt anlegen
			myMailData = new MailData();

			String address = (getEscapeValue(command, 1, '@') + "@" + getEscapeValue(command, 2, '@')).trim();
			// Letztes '@' am Ende wird entfernt
			if (address.length() > 0 && address.charAt(address.length() - 1) == '@') {
				address = address.substring(0, address.length() - 1);
			}
			myMailData.address = address;

			myMailData.subject = getEscapeValue(command, 3, '@');
			// "<at>" stands for '@' in subject, body and file name, and <br> in any letter case
			// becomes the platform line separator in the body.
			myMailData.subject = myMailData.subject.replaceAll("<at>", "@");

			myMailData.body = getEscapeValue(command, 4, '@');
			myMailData.body = myMailData.body.replaceAll("<[bB][rR]>", System.getProperty("line.separator"));
			myMailData.body = myMailData.body.replaceAll("<at>", "@");

			myMailData.filename = getEscapeValue(command, 5, '@');
			myMailData.filename = myMailData.filename.replaceAll("<at>", "@");

			// AutoMail setzen?
			String autoMail = getEscapeValue(command, 6, '@');
			// Only "auto" and "noauto" change the flag; any other value keeps the earlier setting.
			if (autoMail.equalsIgnoreCase("auto")) {
				myIsAutoSendMails = true;
			} else if (autoMail.equalsIgnoreCase("noauto")) {
				myIsAutoSendMails = false;
			}
			break;

		case (int) 'P':// Pdf erzeugen.

			escCharNumber = getEscapeLength(command, 2, '@') + 3;

			if (myIsDetermineMaxLinesMode)
				break;

			// A non-blank file name makes formatData create a PDF after the last page; "auto" also
			// makes formatData dispose the builder afterwards.
			myPdfFilename = getEscapeValue(command, 1, '@');

			String autoPDF = getEscapeValue(command, 2, '@');
			if ("auto".equalsIgnoreCase(autoPDF)) {
				myPdfAutomode = true;
			} else if ("noauto".equalsIgnoreCase(autoPDF)) {
				myPdfAutomode = false;
			}

			break;

		case (int) 'Z': // Specify new margins
			escCharNumber = getEscapeLength(command, 4, '@') + 3;

			// Values are in millimetres and may use a decimal comma: "15,5" becomes 15.5 mm, 1.55
			// cm, and then points. A negative value leaves that margin unchanged, and a value that
			// is not a number throws NumberFormatException.
			double top = Double.parseDouble(getEscapeValue(command, 1, '@').replaceAll(",", "."));
			double right = Double.parseDouble(getEscapeValue(command, 2, '@').replaceAll(",", "."));
			double bottom = Double.parseDouble(getEscapeValue(command, 3, '@').replaceAll(",", "."));
			double left = Double.parseDouble(getEscapeValue(command, 4, '@').replaceAll(",", "."));

			if (top >= 0)
				myTopMargin = PduiRGFunctions.cmToPoint(top / 10);
			if (right >= 0)
				myRightMargin = PduiRGFunctions.cmToPoint(right / 10);
			if (bottom >= 0)
				myBottomMargin = PduiRGFunctions.cmToPoint(bottom / 10);
			if (left >= 0)
				myLeftMargin = PduiRGFunctions.cmToPoint(left / 10);
			break;
		}
		// The font is reapplied after every sequence so that the next character uses the new style
		// and size.
		setFont(g);

		return escCharNumber;
	}

	/**
	 * Lege die Attribute fest, die von den vorherigen Seiten übernommen wurden.
	 * 
	 * @param fontStyle
	 * @param isCondensed
	 * @param isUnderlined
	 * @param transformX
	 */
	public void passAttributes(int fontStyle, boolean isCondensed, boolean isUnderlined, double transformX,
	        double transformY, boolean isInGraphicsMode) {
		// These base values are the state draw restores before replaying text, and formatData uses
		// the graphics-mode flag as its starting mode.
		myBaseFontStyle = fontStyle;
		myBaseIsCondensed = isCondensed;
		myBaseIsUnderlined = isUnderlined;
		myBaseTransformX = transformX;
		myBaseTransformY = transformY;
		myBaseIsInGraphicsMode = isInGraphicsMode;
	}

	/**
	 * Gebe die letzte aktive Schriftkonfiguration an die nächste Seite weiter.
	 * 
	 * @param nextProprt
	 */
	private void passLastAttributes(PduiRGProprt nextProprt) {

		// Setze die Basis-Attribute für die weiteren Seiten
		int fontStyle = myBaseFontStyle;
		// Starts from this page's base state and replays the font toggles in the lines left on
		// this page, which gives the state at the end of the page. The vertical size, the margins
		// and the font name are not replayed.
		boolean isCondensed = myBaseIsCondensed;
		boolean isUnderlined = myBaseIsUnderlined;
		double transformX = myBaseTransformX;
		double transformY = myBaseTransformY;

		for (int j = 0; j < myFileData.size(); j++) {
			String textLine = (String) myFileData.elementAt(j);

			for (int i = 0; i < textLine.length() - 1; i++) {
				if ((int) textLine.charAt(i) == 27) {
					switch ((int) textLine.charAt(i + 1)) {
					case (int) 'F': // Bold on
						if ((fontStyle & Font.BOLD) != Font.BOLD)
							fontStyle += Font.BOLD;
						break;
					case (int) 'f': // Bold off
						if ((fontStyle & Font.BOLD) == Font.BOLD)
							fontStyle -= Font.BOLD;
						break;
					case (int) 'K': // Italic on
						if ((fontStyle & Font.ITALIC) != Font.ITALIC)
							fontStyle += Font.ITALIC;
						break;
					case (int) 'k': // Italic off
						if ((fontStyle & Font.ITALIC) == Font.ITALIC)
							fontStyle -= Font.ITALIC;
						break;
					case (int) 'U': // Underline on
						isUnderlined = true;
						break;
					case (int) 'u': // Underline off
						isUnderlined = false;
						break;
					case (int) 'S': // Condense on
						isCondensed = true;
						transformX = DEFAULT_POINTSIZE * 1 / 1.7;
						break;
					case (int) 's': // Condense off
						isCondensed = false;
						transformX = DEFAULT_POINTSIZE;
						break;
					}
					// Skips the character after ESC so that the command letter is not checked
					// again as the start of a sequence.
					i++; // Damit die Abfrage nicht mit den Parametern arbeitet
				}
			}
		}

		if (nextProprt != null) {
			nextProprt.passAttributes(fontStyle, isCondensed, isUnderlined, transformX, transformY, myIsInGraphicsMode);
		}
	}

	private PduiRGArea formFeed(int dataLineNumber) {

		PduiRGArea nextPage = null;

		myMailData.pages.add(getToplevelPage());

		PduiRGArea tl = super.getToplevelParent();
		PduiRGProprt nextProprt = (PduiRGProprt) tl.createNewPage(super.getToplevelPageReportID(), super.getAddress(),
		        super.getToplevelPage());

		// Gib den Text nach dem Seitenumbruch an die nächste Seite weiter.
		if (nextProprt != null) {
			// The new page's lines are cleared first so it holds only the moved lines.
			nextProprt.deleteAllLines();
			for (int j = dataLineNumber; j < myFileData.size(); j++) {
				nextProprt.passLine((String) myFileData.elementAt(j));
			}

			nextPage = nextProprt.getToplevelPage();
			nextProprt.myMailData = myMailData;
			nextProprt.myIsAutoSendMails = myIsAutoSendMails;
			nextProprt.pageOrientated = pageOrientated;
			nextProprt.myPdfAutomode = myPdfAutomode;
			nextProprt.myPdfFilename = myPdfFilename;
		}

		// Lösche den Text der nach dem Seitenumbruch runtergetropft ist vom aktuellen
		// Objekt. Und gebe die aktuelle Schriftkonfiguration weiter.
		for (int j = myFileData.size() - 1; j >= dataLineNumber; j--) {
			myFileData.removeElementAt(j);
		}
		passLastAttributes(nextProprt);

		return nextPage;
	}

	/**
	 * Measures a clone so this page's line lists and line counter stay untouched. At most the
	 * first 360 lines (48 * 7.5) are printed without drawing text, to find the widest line. The
	 * clone may then switch the page to landscape, and the line count is chosen from the resulting
	 * format.
	 */
	private int determineMaxLines(Graphics2D g) {

		PduiRGProprt clone = (PduiRGProprt) this.clone();

		clone.myIsDetermineMaxLinesMode = true;

		for (int i = 0; i < clone.myFileData.size() && i < LINES_IN_LANDSCAPE * 7.5; i++) {
			String line = (String) clone.myFileData.get(i);

			if (clone.containsGraphicsEscape(line)) {
				if (!clone.myIsInGraphicsMode) {
					String textRest = clone.getTextBeforeGraphicsEscape(line);
					clone.printLine(g, textRest, false);
				}
				// Any ESC G line toggles the mode here; a line that enters graphics mode is not
				// printed again below, because the mode is already on.
				clone.myIsInGraphicsMode = !clone.myIsInGraphicsMode;
			}

			if (!clone.myIsInGraphicsMode) {
				String textRest = clone.loadPossibleGraphicsCommandFile(line);
				clone.printLine(g, textRest, false);
			}
		}

		// Orientiere die Seite
		clone.orientatePage();
		// Merkt sich, dass die Seite bereits ausgerichtet wurde
		pageOrientated = true;

		PageFormat pf = ((PduiRGDocument) super.getToplevelParent()).getPageFormat();

    	if (pf.getImageableWidth() < pf.getImageableHeight()) {
		    return LINES_IN_PORTRAIT;
	    } else {
		    return LINES_IN_LANDSCAPE;
	    }
    }

	/**
	 * Lays out this page from myFileData and returns the next page when a break occurs. Only when
	 * every remaining line fits does it return null and run the mail and PDF steps.
	 */
	public PduiRGArea formatData(Graphics2D g) {
		super.formatData(g);

		// Graphics mode starts from the state inherited from the previous page, so a graphics
		// block can continue across a page break.
		myIsInGraphicsMode = myBaseIsInGraphicsMode;

		int textLineNumber = 0;
		if (Gui.getOptions().proprtAutoOrientation) {
			myMaxLines = determineMaxLines(g);
		} else {
			PageFormat pf = ((PduiRGDocument) super.getToplevelParent()).getPageFormat();

			if (pf.getImageableWidth() < pf.getImageableHeight()) {
				myMaxLines = LINES_IN_PORTRAIT;
			} else {
				myMaxLines = LINES_IN_LANDSCAPE;
			}
		}

		for (int i = 0; i < myFileData.size(); i++) {
			/* Lies Grafik-Escape */
			if (containsGraphicsEscape((String) myFileData.elementAt(i))) {
				// The closing "G" line only ends the block and is not stored.
				if (myIsInGraphicsMode) {
					myIsInGraphicsMode = false;
				} else {
					String textRest = getTextBeforeGraphicsEscape((String) myFileData.elementAt(i));
					if (textRest.length() > 0)
						printLine(g, textRest, true);

					// Checke, ob wir die Seite voll haben
					if (textLineNumber == myMaxLines) {
						return formFeed(i);
					}

					// The text before ESC G is stored even when empty, so it still takes one line
					// slot.
					myTextData.addElement(textRest);
					textLineNumber++;
					myIsInGraphicsMode = true;
				}

			} else {
				if (myIsInGraphicsMode) {
					// A "P" line inside a graphics block forces a break after itself; the next
					// page starts at the following line, still in graphics mode.
					if (myFileData.elementAt(i).equals("P")) {
						return formFeed(i + 1);
					}
					myGraphicData.addElement(myFileData.elementAt(i));
				}

				else {

					/* Checke, ob wir die Seite voll haben */
					if (textLineNumber == myMaxLines) {
						return formFeed(i);
					}

					// Commands from an ESC V file go to myGraphicData here; only the remaining
					// text is printed and stored.
					String textRest = loadPossibleGraphicsCommandFile((String) myFileData.elementAt(i));
					printLine(g, textRest, true);
					myTextData.addElement(textRest);
					textLineNumber++;
				}
			}

		} // for (int i...)

		// aktuellen Seiten-Satz in die Liste aufnehmen
		if (!myIsDetermineMaxLinesMode) {
			myMailData.pages.add(getToplevelPage());
			final PduiRGDocument doc = (PduiRGDocument) this.getToplevelParent();
			doc.commitPagesIntoMailMap(myMailData);
		}

		// The builder is disposed only after the automatic mail or PDF steps have run.
		boolean dispose = false;
		// Mails versenden
		if (myIsAutoSendMails) {
			getBuilder().setState(1);
			getBuilder().sendAutoMails();
			dispose = true;
		}

		// PDF erzeugen, wenn notwendig
		if (myPdfFilename != null && myPdfFilename.trim().length() > 0) {

			if (myPdfAutomode) {
				getBuilder().setState(1);
				dispose = true;
			}

			getBuilder().createPDF(myPdfFilename, null);
		}

		if (dispose) {
			getBuilder().dispose();
		}

		return null;

	}

	public void deleteAllLines() {
		// Replaces the list, so the page holds no lines until passLine adds new ones.
		myFileData = new Vector();
	}

	public void passLine(String textLine) {

		// Creates the list when it is missing, so lines can be appended before any other setup.
		if (myFileData == null) {
			myFileData = new Vector();
		}
		if (myFileData != null)
			myFileData.addElement(textLine);
	}

	/**
	 * In preview mode a text cursor is shown anywhere inside the border rectangle, edges included;
	 * elsewhere the parent decides.
	 */
	public Cursor getCursorForPoint(double x, double y) {

		// Im Vorschaumodus über dem proprt-Bereich den Text-Cursor anzeigen
		if (super.getToplevelParent().isInPreviewMode()) {

			Rectangle2D.Double r = this.getBorderRect();
			if (x >= r.getX() && x <= (r.getX() + r.getWidth()) && y >= r.getY() && y <= (r.getY() + r.getHeight())) {
				return new Cursor(Cursor.TEXT_CURSOR);
			}
		}

		return super.getCursorForPoint(x, y);
	}

	public void draw(Graphics2D g, boolean isPrinting) {
		AffineTransform oldTransform = g.getTransform();

		// Resets the line counter so printLine positions the replayed text from the top again.
		myLineNumber = 0;

		// Fraktionale Metriken und Rendering-Qualität, Text-Antialiasing optional
		RenderingHints qualityHints = new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		qualityHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		if (((PduiRGDocument)super.getToplevelParent()).getRGBuilder().myIsAntiAliasing) {
			qualityHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}

		g.setRenderingHints(qualityHints);

		g.setColor(Color.black);

		// Hintergrundbild auf die Seitengröße skalieren
		if (myBackgroundImage != null) {
			Rectangle2D pageBounds = getToplevelPage().getShape();

			// Width and height are scaled separately, so the background fills the page even when
			// the aspect ratios differ.
			double sx = pageBounds.getWidth() / myBackgroundImage.getWidth();
			double sy = pageBounds.getHeight() / myBackgroundImage.getHeight();
			AffineTransform scale = AffineTransform.getScaleInstance(sx, sy);

			myBackgroundImage.drawImage(g, scale);
		}

		// Graphics are drawn before text, so the text appears on top of them.
		for (int i = 0; i < myGraphicData.size(); i++) {
			String text = (String) myGraphicData.elementAt(i);
			if (text != null) {
				printGraphic(g, text, isPrinting);
			}
		}

		g.setColor(Color.black);
		// Restores the base font state and the original transform, so every redraw of the text
		// starts from the same state whatever the graphic commands changed.
		myFontStyle = myBaseFontStyle;
		myIsCondensed = myBaseIsCondensed;
		myIsUnderlined = myBaseIsUnderlined;
		myTransformX = myBaseTransformX;
		myTransformY = myBaseTransformY;
		setFont(g);
		g.setTransform(oldTransform);

		for (int i = 0; i < myTextData.size(); i++) {
			String text = (String) myTextData.elementAt(i);
			if (text != null) {
				printLine(g, text, isPrinting);
			}
		}
	}

	/** Orientate the page horizontally if necessary. If the page has already been
	 *  orientated, nothing will happen. */
    private void orientatePage() {
    	// Runs only once. A portrait page switches to landscape when the widest measured line
    	// comes within 22.225 points of the right edge, and the changed format is passed to the
    	// builder.
    	if (pageOrientated) {
    		return ;
    	}

    	PageFormat pf = ((PduiRGDocument) getToplevelParent()).getPageFormat();
    	if (pf.getOrientation() == PageFormat.PORTRAIT &&
	        rightmost > pf.getWidth() - 22.225) {
    		// Orientate the page
    		pf.setOrientation(PageFormat.LANDSCAPE);
    		// Pass the PageFormat to the RGBuilder
    		getBuilder().setPageFormat(pf);
    	}

    	pageOrientated	= true;
    }

	/**
	 * Lese die Druckdatei in der Variable myProprtFile und gebe sie zurück
	 */
	public String toString() {
		// Rereads the file from disk instead of using myFileData, joining its lines with the
		// platform separator; if reading fails it prints the error and falls back to the parent's
		// text.
		try {
			final StringBuffer buffer = new StringBuffer();
			final RandomAccessFile raf = new RandomAccessFile(myProprtFile, "r");
			try {

			String line = raf.readLine();
			while (line != null) {
				buffer.append(line + System.getProperty("line.separator"));

				line = raf.readLine();
			}
			raf.close();
			return buffer.toString();
			} finally {
				raf.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return super.toString();
	}
}
