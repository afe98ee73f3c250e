/*
 * Models a text box in a report layout: it stores a string with font, colour, alignment, rotation
 * and text-flow settings, writes and reads them in a tagged text format, takes data and attribute
 * values by address, and paints the text inside the inner border rectangle. Painting goes from
 * draw through getBrokenTextLines, which uses either this box's text or the text left over by the
 * previous chained box (getFlowText). It may then shrink the font with reduceFontSize, and it
 * paints each line with drawLine, which hands inline <b>/<i> tags to drawCharacterLine.
 * myLastLineY holds the previous line's baseline between drawLine calls and must be reset before
 * each pass, as draw and getFlowText do. myTempFontStyle and myAttributeForeground are per-data
 * overrides that clearData resets.
 */
package midevia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import garvinia.JGSwingCmd;

import zenderen.Gui;

import text.TextBreaker;
import text.TextBreakerValidator;

public class PduiRGText extends PduiRGArea implements Cloneable
{

    /**
     * Attribute token that setData turns into the colour override myAttributeForeground.
     */
    private static final String TOKEN_FOR_TEXTCOLOR = "Th";

    /**
     * Used as the tag name for the kerning flag in write and readMyValue, not as a setData
     * attribute.
     */
    private static final String TOKEN_FOR_TEXTKERNING = "Ti";

    /**
     * Attribute token for the background colour; setData also makes the area filled with it.
     */
    private static final String TOKEN_FOR_TEXTBACKGROUND = "Tj";

    /**
     * Attribute token that replaces the font name directly, without deriving the font again.
     */
    private static final String TOKEN_FOR_FONTNAME = "Fna";

    private static final String TOKEN_FOR_FONTSTYLE = "Fst";

    /**
     * Attribute token for the point size, parsed as a decimal integer.
     */
    private static final String TOKEN_FOR_FONTSIZE = "Fsi";

    /**
     * Attribute token mapped to myBlockFormat from the words left, right, center, block and
     * blockall.
     */
    private static final String TOKEN_FOR_TEXTALLIGNMENT = "Ta";

    /**
     * Attribute token for the vertical inset, parsed as a double.
     */
    private static final String TOKEN_FOR_V_INSETS = "Inv";

    /**
     * Attribute token for the horizontal inset, parsed as a double.
     */
    private static final String TOKEN_FOR_H_INSETS = "Inh";
    
    /**
     * Matches the inline style tags <b>, </b>, <i> and </i> in either case, for example "<B>" or
     * "</i>"; used when measuring, drawing and stripping text.
     */
    private static final String TAG_PATTERN = "</{0,1}[iIbB]>";
    
    private String myText;
    /**
     * Counted in quarter turns: draw rotates by myRotation * PI / 2, and isFittingTextLine treats
     * 1 and 3 as vertical.
     */
    private int myRotation;
    private int myPointSize;
    private int myFontStyle;
    /**
     * Integer.MIN_VALUE means no override; any other value replaces myFontStyle in deriveFont and
     * getTextStyle.
     */
    private int myTempFontStyle = Integer.MIN_VALUE;
    private boolean myIsUnderlined;
    private int myFontIndex;
    private String myFontName;
    private Color myForeground;
    private Color myBackground; // Hintergrundfarbe des Text
    private double myLineWidth; // Linienbreite des Text
    private double myXDistance; // Abstand zum linken Rand des Text
    private double myYDistance; // Abstand zum oberen Rand des Text
    boolean printChar = true;
    private boolean myIsBreakText;
    /**
     * Passed to TextBreaker as its word-breaking switch.
     */
    private boolean myIsBreakWords = true;
    private boolean myIsLabelText; // Dieser Text wird als Label benutzt.
    /**
     * Baseline y of the last line placed, relative to the top of the inner border rectangle;
     * drawLine and getFlowText read and advance it.
     */
    private double myLastLineY;
    /**
     * 0 left, 1 right, 2 centred, 3 justified except the last line, 5 justified including the last
     * line; drawLine draws nothing for any other value.
     */
    private int myBlockFormat; // Darstellungsformat für Textblock
    private int myTextFlow;
    /**
     * ID of the chained box; 0 means no link.
     */
    private int myNextTextflowArea; // Nächste Textfläche
    /**
     * When not 0, this box shows the overflow of the box with this ID instead of its own text.
     */
    private int myPreviousTextflowArea; // Vorherige Textfläche
    private String myPageSumAreaAddress;
    private int myDecimalPrecision;
    private boolean myIsOnlyVisibleOnLastPage;
    private boolean myIsUseKerning;
    /**
     * When not null it overrides myForeground as the drawing colour.
     */
    private Color myAttributeForeground;

    public PduiRGText(int ID, double x, double y, PduiRGArea parent)
    {
        // The defaults below give a left-aligned, wrapped, black 10 pt Arial "Text" on white that
        // appears on all pages.
        super(ID, x, y, parent);
        myText = new String("Text");
        myPointSize = 10;
        myFontStyle = Font.PLAIN;
        myIsUnderlined = false;
        myFontName = new String("Arial");
        myBlockFormat = 0; // Linksbündig ist voreingestellt
        myForeground = Color.black;
        myBackground = Color.white;
        myLineWidth = 0.0;
        myXDistance = 0.0;
        myYDistance = 0.0;
        myNextTextflowArea = 0;// Vorerst keine weitere Textfläche vereinbart
        myPreviousTextflowArea = 0;// Vorerst keine vorherige Textfläche
        myIsBreakText = true; // Vorerst standardmässig Text umbrechen
        myIsLabelText = false; // Vorerst nicht als Label
        myRotation = 0;
        myPageSumAreaAddress = "";
        myDecimalPrecision = 2; // Standardmäßig zwei Nachkommastellen
        myIsOnlyVisibleOnLastPage = false; // Vorerst immer auf allen Seiten
        // drucken
        myIsUseKerning = true; // Vorerst das Paar Kerning benutzen
        myAttributeForeground = null;
    }

    public PduiRGText(int ID, double x, double y, PduiRGArea parent,
            PduiRGTableDefaults tableDefaults)
    {
        // The base setup runs first, then the table defaults are applied on top.
        this(ID, x, y, parent);
        super.setTableDefaults(tableDefaults);
    }

    /**
     * True only when the parent is a PduiRGTableRow whose object type is "datafields"; the
     * properties dialog receives this flag.
     */
    private boolean isDataFieldOfATable()
    {
        if(!(this.getParent() instanceof PduiRGTableRow))
        {
            return false;
        }
        if(((PduiRGTableRow)this.getParent()).getObjectType().
                equals("datafields"))
        {
            return true;
        }
        return false;
    }

    public Object clone()
    {
        // super.clone supplies the copy; the lines below set this class's settings on it, sharing
        // the String and Color references.
        PduiRGText result = (PduiRGText)super.clone();
        result.myBlockFormat = myBlockFormat;
        result.myFontIndex = myFontIndex;
        result.myFontName = myFontName;
        result.myFontStyle = myFontStyle;
        result.myForeground = myForeground;
        result.myBackground = myBackground;
        result.myIsUnderlined = myIsUnderlined;
        result.myPointSize = myPointSize;
        result.myRotation = myRotation;
        result.myLineWidth = myLineWidth;
        result.myXDistance = myXDistance;
        result.myYDistance = myYDistance;
        result.myText = myText;
        result.myNextTextflowArea = myNextTextflowArea;
        result.myPreviousTextflowArea = myPreviousTextflowArea;
        result.myIsBreakText = myIsBreakText;
        result.myIsBreakWords = myIsBreakWords;
        result.myIsLabelText = myIsLabelText;
        result.myPageSumAreaAddress = myPageSumAreaAddress;
        result.myDecimalPrecision = myDecimalPrecision;
        result.myIsOnlyVisibleOnLastPage = myIsOnlyVisibleOnLastPage;
        result.myIsUseKerning = myIsUseKerning;
        result.myAttributeForeground = myAttributeForeground;
        return result;
    }

    /**
     * Writes "<areatext>", the base area data, these settings, the text and then the children,
     * ending with "<end>"; read reverses this through readMyValue. Any exception is printed and
     * the write continues no further.
     */
    public void write(PrintWriter f)
    {
        try
        {
            f.println("<areatext>");
            super.writeData(f);
            writeValue(f, "fontname", myFontName);
            writeValue(f, "fontstyle", myFontStyle);
            writeValue(f, "pointsize", myPointSize);
            writeValue(f, "rotation", myRotation);
            writeValue(f, "underlined", myIsUnderlined);
            writeValue(f, "blockformat", myBlockFormat);
            writeValue(f, "linewidth", myLineWidth);
            writeValue(f, "foreground", myForeground);
            writeValue(f, "background", myBackground);
            writeValue(f, "nexttextflowarea", myNextTextflowArea);
            writeValue(f, "previoustextflowarea", myPreviousTextflowArea);
            writeValue(f, "breaktext", myIsBreakText);
            writeValue(f, "breakwords", myIsBreakWords);
            writeValue(f, "labeltext", myIsLabelText);
            writeValue(f, "pagesumareaaddress", myPageSumAreaAddress);
            writeValue(f, "decimalprecision", myDecimalPrecision);
            writeValue(f, "onlyvisibleonlastpage", myIsOnlyVisibleOnLastPage);
            // The kerning flag is stored under the token "Ti", which readMyValue matches as
            // "<Ti>".
            writeValue(f, TOKEN_FOR_TEXTKERNING, myIsUseKerning);
            writeValue(f, "text", myText);
            super.writeChildren(f);
            f.println("<end>");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * A null reader leaves the box unchanged.
     */
    public void read(BufferedReader f)
    {
        if(f == null)
        {
            return;
        }
        // Cleared first so the first "<text>" entry replaces the default instead of being appended
        // to it.
        myText = "";
        super.read(f);
    }

    /**
     * Called once per tag during read. Font name, style and size go through their setters so the
     * font is derived again and a missing font is reported. The other values are parsed by
     * PduiRGFunctions.getValueOf, which is also given the current field value.
     */
    public void readMyValue(String address, String value)
    {
        // Für das Kopfelement
        if(address.equals("<fontname>"))
        {
            setFontName(value);
        }
        else if(address.equals("<fontstyle>"))
        {
            setTextStyle(PduiRGFunctions.getValueOf(value, myFontStyle));
        }
        else if(address.equals("<underlined>"))
        {
            myIsUnderlined = PduiRGFunctions.getValueOf(value, myIsUnderlined);
        }
        else if(address.equals("<pointsize>"))
        {
            setPointSize(PduiRGFunctions.getValueOf(value, myPointSize));
        }
        else if(address.equals("<rotation>"))
        {
            myRotation = PduiRGFunctions.getValueOf(value, myRotation);
        }
        else if(address.equals("<blockformat>"))
        {
            myBlockFormat = PduiRGFunctions.getValueOf(value, myBlockFormat);
        }
        else if(address.equals("<foreground>"))
        {
            myForeground = PduiRGFunctions.getValueOf(value, myForeground);
        }
        else if(address.equals("<background>"))
        {
            myBackground = PduiRGFunctions.getValueOf(value, myBackground);
        }
        else if(address.equals("<nexttextflowarea>"))
        {
            myNextTextflowArea = PduiRGFunctions.getValueOf(value,
                    myNextTextflowArea);
        }
        else if(address.equals("<previoustextflowarea>"))
        {
            myPreviousTextflowArea = PduiRGFunctions.getValueOf(value,
                    myPreviousTextflowArea);
        }
        else if(address.equals("<breaktext>"))
        {
            myIsBreakText = PduiRGFunctions.getValueOf(value, myIsBreakText);
        }
        else if(address.equals("<breakwords>"))
        {
            myIsBreakWords = PduiRGFunctions.getValueOf(value, myIsBreakWords);
        }
        else if(address.equals("<labeltext>"))
        {
            myIsLabelText = PduiRGFunctions.getValueOf(value, myIsLabelText);
        }
        else if(address.equals("<pagesumareaaddress>"))
        {
            myPageSumAreaAddress = new String(value);
        }
        else if(address.equals("<decimalprecision>"))
        {
            myDecimalPrecision = PduiRGFunctions.getValueOf(value,
                    myDecimalPrecision);
        }
        else if(address.equals("<onlyvisibleonlastpage>"))
        {
            myIsOnlyVisibleOnLastPage = PduiRGFunctions.getValueOf(value,
                    myIsOnlyVisibleOnLastPage);
        }
        else if(address.equals("<"+TOKEN_FOR_TEXTKERNING+">"))
        {
            myIsUseKerning = PduiRGFunctions.getValueOf(value, myIsUseKerning);
        }
        // Fuer diesen Area
        else if(address.equals("<text>"))
        {
            // Repeated "<text>" entries are joined with newlines, so "a" followed by "b" gives
            // "a\nb".
            if(myText.equals(""))
            {
                myText = value;
            }
            else
            {
                myText = myText.concat("\n");
                myText = myText.concat(value);
            }
        }
    }

    /**
     * A matching data address replaces the text unless the box is a label. Attribute tokens are
     * then applied, and the base setData always runs last as well.
     */
    public void setData(String address, String content)
    {
        if(super.isMyAddress(address) && !myIsLabelText)
        {
            myText = content;
        }
        String attributeToken = super.getMyAddressAttribute(address);
        if(attributeToken != null)
        {
            if(attributeToken.equals(TOKEN_FOR_TEXTCOLOR))
            {
                try
                {
                    // "#" marks a hex colour for Color.decode, for example "#FF0000"; otherwise
                    // the content is read as a decimal RGB integer such as "16711680". A malformed
                    // value is dropped by the catch below and the colour stays as it was.
                    if(content.startsWith("#"))
                    {
                        myAttributeForeground = Color.decode(content);
                    }
                    else
                    {
                        Integer i = new Integer(content);
                        myAttributeForeground = new Color(i.intValue());
                    }
                }
                catch(IllegalArgumentException ex)
                {
                    //TODO: Hier Fehlerbehandlung einfügen
                }
            }
            else if(attributeToken.equals(TOKEN_FOR_TEXTBACKGROUND))
            {
                try
                {
                    if(content.startsWith("#"))
                    {
                        myBackground = Color.decode(content);
                    }
                    else
                    {
                        Integer i = new Integer(content);
                        myBackground = new Color(i.intValue());
                    }
                    // The fill is enabled so that the base area paints the new background.
                    setFillColor(myBackground);
                    setIsFilled(true);
                }
                catch(IllegalArgumentException ex)
                {
                    //TODO: Hier Fehlerbehandlung einfügen
                }
            }
            else if(attributeToken.equals(TOKEN_FOR_FONTNAME))
            {
                myFontName = content;
            }
            else if(attributeToken.equals(TOKEN_FOR_FONTSIZE))
            {
                // Sets the size directly, so unlike setPointSize no font is derived here.
                myPointSize = new Integer(content).intValue();
            }
            else if(attributeToken.equals(TOKEN_FOR_FONTSTYLE))
            {
                // Verpflichtend sind "B, I, P, BI". "U" optional frei 
                // kombinierbar.
                String s = content.toUpperCase();
                // "P" wins over all other letters. "B" and "I" combine, so "bi" gives BOLD|ITALIC,
                // and a string with neither letter stays PLAIN.
                int style = Font.PLAIN;
                if (s.indexOf("P")>=0)
                {
                    style = Font.PLAIN;
                }
                else
                {
                    if(s.indexOf("B")>=0)
                    {
                        style = Font.BOLD;
                    }
                    if(s.indexOf("I")>=0)
                    {
                        style |= Font.ITALIC;
                    }
                }
                // Only the temporary style changes; myFontStyle, which write saves, keeps its
                // value.
                myTempFontStyle = style;
                // "U" can be added to any style, for example "PU" gives plain and underlined.
                if(s.indexOf("U")>=0)
                {
                    myIsUnderlined = true;
                }
            }
            else if(attributeToken.equals(TOKEN_FOR_TEXTALLIGNMENT))
            {
                // Erlaubt sind "left", "right", "center", "block" und
                // "blockall".
                String s = content.toLowerCase();
                // Matching ignores case; an unknown word leaves myBlockFormat unchanged.
                if(s.equals("left"))
                {
                    myBlockFormat = 0;
                }
                else if(s.equals("right"))
                {
                    myBlockFormat = 1;
                }
                else if(s.equals("center"))
                {
                    myBlockFormat = 2;
                }
                else if(s.equals("block"))
                {
                    myBlockFormat = 3;
                }
                else if(s.equals("blockall"))
                {
                    myBlockFormat = 5;
                }
            }
            else if(attributeToken.equals(TOKEN_FOR_H_INSETS))
            {
                myXDistance = Double.parseDouble(content);
                // The parsed inset is also handed to the base area, which draws and measures with
                // it.
                setXDistance(myXDistance);
            }
            else if(attributeToken.equals(TOKEN_FOR_V_INSETS))
            {
                myYDistance = Double.parseDouble(content);
                setYDistance(myYDistance);
            }
            else
            {
                // Any other token is handled by the base area.
                super.setAttribute(attributeToken, content);
            }
        }
        super.setData(address, content);
    }

    /**
     * Labels keep their text; all boxes drop the per-data style and colour overrides before the
     * base area clears its own data.
     */
    public void clearData()
    {
        if(!isLabel())
        {
            setText("");
        }
        myTempFontStyle = Integer.MIN_VALUE;
        myAttributeForeground = null;
        super.clearData();
    }

    /**
     * Only non-empty text is printed, in quotes, before the base area prints its strings.
     */
    public void printStrings()
    {
        if(getText().length() > 0)
        {
            System.out.println("\"" + getText() + "\"");
        }
        super.printStrings();
    }

    public boolean isLabel()
    {
        return myIsLabelText;
    }

    /**
     * Leitet einen Font mit den aktuellen Einstellungen und einer neuen 
     * Größe her. Wird der Font nicht gefunden, erscheint eine Fehlermeldung.
     * 
     * @param pointSize Neue Font-Size
     * @return Der abgeleitete Font
     */
    private Font deriveFont(float pointSize) {
    	int fontStyle = myTempFontStyle == Integer.MIN_VALUE? myFontStyle : myTempFontStyle;
        Font font = PduiRGFontMapper.getInstance().getFontByName(this.myFontName, fontStyle, pointSize);
        if (font == null) {
        	new JGSwingCmd() {			
				@Override
				public void run() {
		            JOptionPane.showMessageDialog(null, "Font \""+myFontName+"\" nicht gefunden!", "Font Fehler", JOptionPane.ERROR_MESSAGE);					
				}
			}.goLater();
        }
        return font;
    }

    public String getPageSumAreaAddress()
    {
        return myPageSumAreaAddress;
    }

    public int getDecimalPrecision()
    {
        return myDecimalPrecision;
    }

    public void setBlockFormat(int blockFormat)
    {
        myBlockFormat = blockFormat;
    }

    public int getBlockFormat()
    {
        return myBlockFormat;
    }

    public void setIsUnderlined(boolean isUnderlined)
    {
        myIsUnderlined = isUnderlined;
    }

    public boolean getIsUnderlined()
    {
        return myIsUnderlined;
    }

    /**
     * setFontName is called again so the new style is checked for an existing font at once.
     */
    public void setTextStyle(int textStyle)
    {
        myFontStyle = textStyle;
        setFontName(myFontName);
    }

    /**
     * Returns the style actually used for drawing: the temporary one if set, otherwise the saved
     * one.
     */
    public int getTextStyle()
    {
    	if (myTempFontStyle != Integer.MIN_VALUE) {
    		return myTempFontStyle;
    	} else {
    		return myFontStyle;
    	}
    }

    /**
     * As with the style, the font is derived again so a missing size or font is reported at once.
     */
    public void setPointSize(int pointSize)
    {
    	myPointSize = pointSize;
        setFontName(myFontName);
    }

    public int getPointSize()
    {
        return myPointSize;
    }

    /**
     * Legt den Font fest, der dieser Textbox zugeordnet wird.
     * 
     * Der Font wird dabei sofort abgeleitet, so dass ein fehlender Font
     * gemeldet wird.
     * 
     * @param fontName Der neue Font-Name
     */
    public void setFontName(String fontName)
    {
        if(fontName != null)
        {
            myFontName = fontName;
        }
        deriveFont(myPointSize);
    }

    public String getFontName()
    {
        return myFontName;
    }

    public Color getForeground()
    {
        return myForeground;
    }

    public void setForeground(Color foreground)
    {
        myForeground = foreground;
    }

    public void setIsBreakText(boolean isBreakText)
    {
        myIsBreakText = isBreakText;
    }

    public boolean getIsBreakText()
    {
        return myIsBreakText;
    }

    public void setText(String text)
    {
        myText = text;
    }

    /**
     * The key code comes from keyPressedEvent and the typed character from e. Backspace removes
     * the last character and does nothing on empty text, Shift is ignored, and every other key
     * appends e's character.
     */
    public void addChar(KeyEvent e, KeyEvent keyPressedEvent)
    {
        // The key code comes from the pressed event, the
        // character from the other event.
        if(keyPressedEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        { // Ruecktaste
            if(myText.length() > 0)
            {
                myText = myText.substring(0, myText.length() - 1);
            }
        }
        else if(keyPressedEvent.getKeyCode() == KeyEvent.VK_SHIFT)
        {
            // Umschalttaste wird ignoriert
        }
        else
        {
            myText = myText + e.getKeyChar();
        }
    }

    /**
     * Page-number addresses get their text from the top-level document for this page. Translatable
     * text is shown raw in design mode and otherwise passed through the global translation table.
     * In all other cases myText is returned as stored.
     */
    public String getText()
    {
        // Feststellen ob es sich um ein Vorkommen des Originalbereichs oder
        // der Seitenzahlposition handelt, da diesen bei der Vervielfaeltigung
        // durch Uebergabe des Adressstrings eindeutig kenntlich gemacht sind
        if(PduiRGDocument.isPagenumberAddress(
                super.getAddress()))
        { // wenn Seitenzahlposition
            PduiRGDocument d = (PduiRGDocument)super.getToplevelParent();
            return d.getPagenumberText(super.getAddress(),
                    super.getToplevelPage());
        }
        {
            if(isTranslateable())
            { // Wenn Text auf anderen Sprache uebersetzt werden soll
                if(getBuilder().isInDesignMode())
                { // anzeigen
                    return myText;
                }
                else
                {
                    return Gui.getOptions().translationTable.translate(myText);
                }
            }
            return myText;
        }
    }

    /**
     * Returns the displayed text, so page numbers and translations are already applied.
     */
    public String getData()
    {
        return getText();
    }

    /**
     * Berechnet die vom Originalbereich ausgefüllte Breite.
     * 
     * @param g Graphics zum Zeichnen
     * @return Vom Text ausgefüllte Breite
     */
    public double neededOneLineWidth(Graphics2D g)
    {
        // Only the first line counts, because getLineWidth stops at the first line break; both
        // side insets are added, so a width of 80 with inset 2 gives 84.
        return getLineWidth(getText(), g) + 2 * super.getXDistance();
    }

    /**
     * Berechnet die vom Originalbereich ausgefüllte Höhe. 
     * 
     * Ausgehend von einem einzeiligen Text wird also nur die Höhe einer 
     * Zeile zurückgeliefert wird. Bei mehrzeiligen Texten ist die Methode
     * neededHeight() zu bevorzugen.
     * 
     * @param g Graphics zum Zeichnen
     * @return  Vom Text ausgefüllte Höhe
     */
    public double neededOneLineHeight(Graphics2D g)
    {
        if(getText() == null || getText().equals(""))
        {
            return 0;
        }
        else
        {
            return getFontHeight() + 2 * super.getYDistance();
        }
    }

    /**
     * Berechnet die vom Originalbereich ausgefüllte Höhe. 
     * 
     * Ausgehend von einem mehrzeiligen Text wird also die Höhe aller Zeilen
     * zurückgeliefert.
     * 
     * @param g Graphics zum Zeichnen
     * @return  Vom Text ausgefüllte Höhe
     */
    public double neededHeight(Graphics2D g)
    {
        double height = 0.0;
        String text = getText();
        if(text != null && !text.equals(""))
        {
            // The font is set on g first so that line breaking measures with this box's font.
            g.setFont(deriveFont(myPointSize));
            // Berechnen wieviel Zeilen der Text breit ist
            int v = getBrokenTextLines(text, g).size();
            double lineHeight = getFontHeight();
            // Line count times font height plus both insets, for example 3 lines of 12 with inset
            // 1.5 give 39.
            height = lineHeight * v;
            if(height != 0)
            {
                height += (super.getYDistance() * 2);
            }
        }
        return height;
    }

    /**
     * A chained box breaks the overflow of its predecessor instead of its own text. If the
     * predecessor ID is set but no box is found, an empty string is broken instead.
     */
    private ArrayList<String> getBrokenTextLines(Graphics2D g)
    {
        if(this.myPreviousTextflowArea != 0)
        {
            PduiRGText previousArea = (PduiRGText)getAreaByID(
                    myPreviousTextflowArea);
            if(previousArea != null && previousArea instanceof PduiRGText)
            {
                return getBrokenTextLines(previousArea.getFlowText(g), g);
            }
            else
            { //TODO: Hier sollte vielleicht ein null-Objekt rein.
                return getBrokenTextLines("", g);
            }
        }
        else
        {
            return getBrokenTextLines(getText(), g);
        }
    }

    /**
     * Rotations 1 and 3 run the text vertically, so the line is checked against the height instead
     * of the width.
     */
    private boolean isFittingTextLine(String line, Graphics2D g)
    {
        // Ohne Drehung oder bei 180 Grad zählt die Breite, sonst die Höhe
        if(myRotation == 0 || myRotation == 2)
        {
            return getLineWidth(line, g) <= getInnerBorderRect().width;
        }
        else
        {
            return getLineWidth(line, g) <= getInnerBorderRect().height;
        }
    }

    /**
     * CRLF is reduced to LF first. Without wrapping only the text before the first newline is
     * kept, so "A\r\nB" gives ["A"]. A single line without newlines that fits is returned as it
     * is; anything else goes to TextBreaker, which asks isFittingTextLine about each candidate
     * line.
     */
    private ArrayList<String> getBrokenTextLines(String s, Graphics2D g)
    {
        // Erst mal könnten die CRs runtergeschmissen werden
        s = s.replaceAll("\r\n", "\n");
        // Wenn es eine Zeile sein soll: Die erste Line raussuchen, in der
        // ein \n vorkommt
        if(!myIsBreakText)
        {
            ArrayList<String> result = new ArrayList<String>();
            int firstLine = s.indexOf('\n');
            if(firstLine >= 0)
            {
                result.add(s.substring(0, firstLine));
            }
            else
            {
                result.add(s);
            }
            return result;
        }
        if(!PduiRGFunctions.isStringWithNewline(s) && isFittingTextLine(s, g))
        {
            ArrayList<String> result = new ArrayList<String>();
            result.add(s);
            return result;
        }
        TextBreakerValidator validator = new TextBreakerValidator()
        {
            public boolean isLineWidthOk(String string)
            {
                return isFittingTextLine(string, g);
            }
        };
        TextBreaker tb = new TextBreaker(validator,
                myIsBreakWords);
        return tb.breakText(s);
    }

    /**
     * Returns the index where the next line starts. The loop runs to s.length() inclusive, so the
     * end of the text counts as a blank. A line break returns the position after it if the segment
     * fits; otherwise the last fitting blank, or the position after the break if there is none.
     */
    private int getNextTextPosition(String s, int lastPosition,
            Rectangle2D.Double r, Graphics2D g)
    {
        String testString = new String();
        String okString = new String();
        // Starting one before the line start lets "no fitting blank yet" be tested as
        // lastBlankPosition < startPosition.
        int lastBlankPosition = lastPosition - 1;
        int startPosition = lastPosition;
        // Suchen des naechsten \n
        for(int i = lastPosition; i <= s.length(); i++)
        {
            if((i < s.length())
                    && (s.charAt(i) == '\n' || s.charAt(i) == '\r'))
            {
                if(getLineWidth(s.substring(startPosition, i), g) <= r.width)
                {
                    lastPosition = i + 1;
                }
                else
                {
                    // A line that ends at a break but is too wide is cut at the last fitting
                    // blank, or after the break if no blank fitted.
                    lastPosition = lastBlankPosition <= startPosition ? i + 1 : lastBlankPosition;
                }
                break;
            }
            else if((i == s.length()) || (s.charAt(i) == ' '))
            {
                // The end of the text counts as a blank. A fitting segment records its blank, and
                // at the end of the text the whole rest becomes the line.
                if(getLineWidth(s.substring(startPosition, i), g) <= r.width)
                {
                    lastBlankPosition = i;
                    if(i == s.length())
                    {
                        lastPosition = i;
                    }
                }
                else if(lastBlankPosition < startPosition)
                {
                    // ein ganzes Wort hat nicht in die Zeile gepasst
                    // Es wird als eigene Zeile genommen
                    lastPosition = i;
                    break;
                }
                else
                {
                    // Silbentrennung ausrechnen
                    int j;
                    ArrayList vs = new ArrayList();
                    okString = s.substring(startPosition, lastBlankPosition + 1);
                    boolean isPartWord = false;
                    for(j = 0; j < vs.size(); j++)
                    {
                        testString = okString.concat((String)vs.get(j));
                        testString = testString.concat("-");
                        if(getLineWidth(testString, g) <= r.width)
                        {
                            isPartWord = true;
                            okString = testString.substring(0, testString.length() - 1);
                        }
                        else
                        {
                            break;
                        }
                    }
                    if(isPartWord)
                    {
                        lastPosition = lastBlankPosition + okString.length()
                                - s.substring(startPosition, lastBlankPosition)
                                .length();
                        lastBlankPosition = i;
                        break;
                    }
                    else
                    {
                        // The next line starts just after the last fitting blank; with "ab cd"
                        // where only "ab" fits, the blank at 2 is kept and 3 is returned.
                        lastPosition = lastBlankPosition + 1;
                        lastBlankPosition = i;
                        break;
                    }
                }
                lastBlankPosition = i;
            }
        }
        return lastPosition;
    }

    /**
     * A box that has an address and non-empty text is always printed; otherwise the base area
     * decides.
     */
    public boolean isToBePrinted()
    {
        if(!super.getAddress().equals("") && !getText().equals(""))
        {
            return true;
        }
        else
        {
            return super.isToBePrinted();
        }
    }

    /**
     * Removes one trailing '\n' or '\r' only, so "a\r\n" becomes "a\r" and "" stays "".
     */
    private String stringDeleteCR(String s)
    {
        String str;
        if(s.length() > 0 && (s.charAt(s.length() - 1) == '\n' || s.charAt(s.
                length() - 1) == '\r'))
        {
            str = new String(s.substring(0, s.length() - 1));
        }
        else
        {
            str = new String(s);
        }
        return str;
    }

    /**
     * Taken from the builder's static helper for the font name, base style and point size; s and g
     * do not change the result.
     */
    private double getFontAscent(String s, Graphics2D g)
    {
		//TODO: Hier wird auf die Hilfsklasse zurückgegriffen.
        PduiRGDocument d = (PduiRGDocument)super.getToplevelParent();
        PduiRGBuilder rg = d.getRGBuilder();
        return PduiRGBuilder.getFontAscent(myFontName, myFontStyle, myPointSize);
    }

    private double getFontDescent(String s, Graphics2D g)
    {
		//TODO: Hier wird auf die Hilfsklasse zurückgegriffen.
        PduiRGDocument d = (PduiRGDocument)super.getToplevelParent();
        PduiRGBuilder rg = d.getRGBuilder();
        return PduiRGBuilder.getFontDescent(myFontName, myFontStyle, myPointSize);
    }

    private double getFontHeight()
    {
		//TODO: Hier wird auf die Hilfsklasse zurückgegriffen.
        PduiRGDocument d = (PduiRGDocument)super.getToplevelParent();
        PduiRGBuilder rg = d.getRGBuilder();
        return PduiRGBuilder.getFontHeight(myFontName, myFontStyle, myPointSize);
    }

    /**
     * Uses the size of g's current font, so it follows any shrinking done in draw or drawLine.
     */
    private double getFontHeight(Graphics2D g)
    {
		//TODO: Hier wird auf die Hilfsklasse zurückgegriffen.
        PduiRGDocument d = (PduiRGDocument)super.getToplevelParent();
        PduiRGBuilder rg = d.getRGBuilder();
        return PduiRGBuilder.getFontHeight(myFontName, myFontStyle, g.getFont().getSize2D());
    }

    /**
     * Berechnet die Originallänge einer Zeile Text im aktuellen Grafikkontext
     * unter Berücksichtigung aktivierter Textattribute.
     * 
     * @param s Zu betrachtender Text
     * @param g Graphics2D
     * @return Die Breite des Strings
     */
	private double getLineWidth(String s, Graphics2D g)
    {
		AffineTransform oldTransform = g.getTransform();
		Font oldFont = g.getFont();

		g.setTransform(new AffineTransform());
		
		double bx = 0.0;
		if (g != null) {
			Font font = g.getFont();
			
			String sRelevantText;
			// Measuring stops at the earlier of '\n' and '\r'. With no line break in the text
			// the whole string is measured.
			int iPositionOfLF = s.indexOf('\n');
			int iPositionOfCR = s.indexOf('\r');
			// Takes the earlier of LF and CR, or whichever one exists: LF 7 and CR 6 give 6, LF 5
			// with no CR gives 5, and neither gives -1.
			int iPositionOfFirstCR = (iPositionOfLF < 0 || iPositionOfCR < 0)
					? Math.max(iPositionOfLF, iPositionOfCR)
					: Math.min(iPositionOfLF, iPositionOfCR);
			if (iPositionOfFirstCR == -1) {
				// There is no CR at all
				iPositionOfFirstCR = s.length();
			}
			if (iPositionOfFirstCR >= 0) {
				sRelevantText = s.substring(0, iPositionOfFirstCR);
				
    	        // Die Matcher auf den zu untersuchenden Text
    	        Matcher m2 = Pattern.compile(TAG_PATTERN).matcher(sRelevantText);

    	        int iStart = 0;
    	        while (m2.find()) {
    	            String hMyString = sRelevantText.substring(iStart, m2.start());
    	            bx += g.getFontMetrics().stringWidth(hMyString);
    	            font = applyStyleTag(font, 
    	            		sRelevantText.substring(m2.start(), m2.end()));
    	            g.setFont(font);
    	            iStart = m2.end();
    	        }
    	        // The last segment goes through the builder's string width, which is given g.
    	        bx += getBuilder().getStringWidth(sRelevantText.substring(iStart), g);
			}
			
		}
		g.setTransform(oldTransform);
		g.setFont(oldFont);
		return bx;
    }

    /**
     * The underline runs across the text with tags removed, measured by the builder with the base
     * style, at y plus a sixth of the point size with a stroke of a twelfth; at 12 pt that is 2
     * below the baseline with width 1. Segments are then drawn one after another, with x advanced
     * by the metrics width and the font switched at each tag.
     */
    private void drawCharacterLine(String s, double x, double y, Graphics2D g)
    {
        double ax = x;
        String str = stringDeleteCR(s);
        str = str.replaceAll(TAG_PATTERN, "");
        if(myIsUnderlined)
        {
            double d = y + ((double)myPointSize / 6);
        	Line2D l = new Line2D.Double(ax, d,
                    ax+getBuilder().getStringBounds(str, myFontName, this.myFontStyle, myPointSize).getWidth(), 
                    y + ((double)myPointSize / 6));
            g.setStroke(new BasicStroke(myPointSize / 12.0F));
        	g.draw(l);
        }
        s = stringDeleteCR(s);
        
        // Die Matcher auf den zu untersuchenden Text
        Matcher m2 = Pattern.compile(TAG_PATTERN).matcher(s);

        double iStart = x;
        int iEnd = 0;
        String hMyString;
        String styleTag;
        while (m2.find()) {
            hMyString = s.substring(iEnd, m2.start());
            styleTag = s.substring(m2.start(), m2.end());
            g.drawString(hMyString, (float)iStart, (float)y);
            iStart += g.getFontMetrics().stringWidth(hMyString);
            // Font changes stay on g after this method returns, so a tag left open continues on
            // the following lines.
            g.setFont(applyStyleTag(g.getFont(), styleTag));
            iEnd = m2.end();
        }
        g.drawString(s.substring(iEnd), (float)iStart, (float)y);
    }
    
    /**
     * Erzeugt einen neuen Font, wenn ein Style-Token (z.B. <i> oder </i>) detektiert wurde
     * 
     * @param font Der passende Ursprungs-Font
     * @param styleToken Der zu analysierende Style-Token
     * @return Einen mit styleToken eventuell modifizierten Font
     */
    private static Font applyStyleTag(Font font, String styleToken) {
    	styleToken = styleToken.toLowerCase();
        if ("<b>".equals(styleToken) && !font.isBold()) {
        	font = font.deriveFont(font.getStyle() + Font.BOLD);
        } else if ("</b>".equals(styleToken) && font.isBold()) {
        	font = font.deriveFont(font.getStyle() - Font.BOLD);
        } else if ("<i>".equals(styleToken) && !font.isItalic()) {
        	font = font.deriveFont(font.getStyle() + Font.ITALIC);
        } else if ("</i>".equals(styleToken) && font.isItalic()) {
        	font = font.deriveFont(font.getStyle() - Font.ITALIC);
        }
        return font;
    }



    private void drawLine(String s, double width, double height, Graphics2D g,
            int line, boolean lastLine)
    {
        int COMPARE_PRECISION = 3;
        // The next baseline is one font height below the last, rounded to 3 decimals.
        double y = PduiRGFunctions.roundToDecimals(myLastLineY + getFontHeight(g),
                COMPARE_PRECISION);
        double miny = super.getChildrenMinY(y + getFontDescent(s, g) + super.getYDistance(), y
                - getFontAscent(s, g) + super.getYDistance());
        // A positive value from getChildrenMinY moves the baseline so that the line starts there,
        // taking ascent and inset into account.
        if(miny > 0.0)
                
        {
            y = miny + getFontAscent(s, g) - super.getYDistance();
        }
        myLastLineY = y;
        if((line + 1) * getFontHeight(g) <= height + 0.0001)
        {
            Font oldFont = g.getFont();            
        	if (!getBuilder().isInDesignMode()) {
	            float neededWidth = (float)getLineWidth(s, g);            
	        	// Outside design mode a line that is too wide is shrunk by width / needed width;
	        	// 125 wide in 100 gives 0.8, so 10 pt becomes 8 pt.
	        	if (neededWidth > width) {
	        		float scaleFactor = (float)width / neededWidth; 
	        		g.setFont(oldFont.deriveFont(scaleFactor * oldFont.getSize2D()));
	        	}        		
        	}        
            if(s.trim().length() == 0)
            {
                  return;
            }
            switch(myBlockFormat)
            {
                case 0: // linksbündig
                    drawCharacterLine(s, 0.0, y, g);
                    break;
                case 1: // rechtsbündig
                    drawCharacterLine(s, width - getLineWidth(s, g), y, g);
                    break;
                case 2: // zentriert
                    drawCharacterLine(s, (width - getLineWidth(s, g)) / 2, y, g);
                    break;
                case 3: // Blocksatz
                case 5: // Blocksatz auch für die letzte Zeile
                    // Format 3 draws the last line, or a line ending in a break, left-aligned;
                    // format 5 justifies those lines too.
                    if((lastLine || (s.charAt(s.length() - 1) == '\n' || s.charAt(s.
                            length() - 1) == '\r')) && (!(myBlockFormat
                                    == 5)))
                    {
                        drawCharacterLine(s, 0.0, y, g);
                        break;
                    }
                    int blankcount = 0;
                    for(int i = 0; i < s.length(); i++)
                    {
                        if(s.charAt(i) == ' ')
                        {
                            blankcount += 1;
                        }
                    }
                    double wordLength = 0;
                    int lastBlank = 0;
                    for(int i = 0; i <= s.length(); i++)
                    {
                        if((i == s.length()) || (s.charAt(i) == ' '))
                        {
                            wordLength += getLineWidth(s.substring(lastBlank, i), g); 
                            lastBlank = i + 1;
                        }
                    }
                    // The space left over is split evenly over the blanks: width 100, words 70 and
                    // 3 blanks give 10 each.
                    double blankWidth = (width - wordLength) / blankcount;
                    double x = 0;
                    lastBlank = 0;
                    for(int i = 0; i <= s.length(); i++)
                    {
                        if((i == s.length()) || (s.charAt(i) == ' '))
                        {
                            drawCharacterLine(s.substring(lastBlank, i), x, y, g); 
                            x += getLineWidth(s.substring(lastBlank, i), g) + blankWidth; 
                            lastBlank = i + 1;
                        }
                    }
                    break;
                default:
                    break;
            }
            // The original size comes back, while any style left by tags is kept.
            g.setFont(g.getFont().deriveFont(oldFont.getSize2D()));
        }
    }

    // Gibt wegen der Textfluss-Stringmanipulation den Rest des Textes
    // zurück,
    // der nicht rausgezeichnet wurde
    public String getFlowText(Graphics2D g)
    {
        // Dem Verkettungsfluss entsprechenden Text
        String flowText = new String(getText());
        if(this.myPreviousTextflowArea != 0)
        {
            // Uebergeordnete Verkettungsflaeche
            PduiRGText previousArea = (PduiRGText)super.getAreaByID(myPreviousTextflowArea);
            if(previousArea != null && previousArea instanceof PduiRGText)
            {
                flowText = previousArea.getFlowText(g);
            }
        }
        Rectangle2D.Double r = super.getInnerBorderRect(); // Border
        // Rectangle

        String restText = new String("");
        int lastPosition = 0;// Merkt sich die letzte Position im Text
        int nextPosition = 0;// merkt sich die aktuelle Position im Text
        // Wenn Text Laenge null ist gibt er das null sowieso zurueck
        // deshalb if verschachtelung
        if(flowText.length() > 0)
        {
            nextPosition = getNextTextPosition(flowText, lastPosition, r, g);
            // Sets myLastLineY so that the first baseline, one font height further down, lands at
            // the ascent.
            myLastLineY = getFontAscent(flowText.substring(lastPosition, nextPosition), g) - getFontHeight();
            // Den gegebenen Text durchlaufen
            while(lastPosition < flowText.length())
            {
                nextPosition = getNextTextPosition(flowText, lastPosition, r, g);
                String s = flowText.substring(lastPosition, nextPosition);

                double y = myLastLineY + getFontHeight();
                double miny = super.getChildrenMinY(y + getFontDescent(s, g) + super.getYDistance(),
                        y - getFontAscent(s, g) + super.getYDistance());
                if(miny > 0.0)
                {
                    y = miny + getFontAscent(s, g) - super.getYDistance();
                }
                myLastLineY = y;

                // The first line whose descent passes the inner height begins the overflow, which
                // includes that line and everything after it.
                if(y + getFontDescent(s, g) > r.height)
                {
                    return flowText.substring(lastPosition);
                }

                restText = flowText.substring(nextPosition);
                lastPosition = nextPosition;
            }
            return restText;
        }
        else
        {
            return restText;
        }
    }

    public void draw(Graphics2D g, boolean isPrinting)
    {
        // Shorthand with text visibility switched on.
        draw(g, isPrinting, true);
    }

    public void draw(Graphics2D graphics, boolean isPrinting, boolean isTextVisible)
    {
        // Works on a copy of the Graphics2D so rotation, translation, font and hints do not carry
        // over to the caller.
        Graphics2D g = (Graphics2D)graphics.create();
        super.draw(g, isPrinting, isTextVisible);
        // An address starting with "$D" is a date field: the rest is the SimpleDateFormat pattern,
        // such as "$DHH:mm", and "$D" alone or followed by blanks uses dd.MM.yyyy. The text is set
        // anew on every draw.
        if(getAddress().startsWith("$D"))
        {
            // Datumsfeld: Format folgt auf "$D"
            DateFormat dat;
            if(getAddress().trim().length() > 2)
            {
                dat = new SimpleDateFormat(getAddress().substring(2));

            }
            else
            {
                dat = new SimpleDateFormat("dd.MM.yyyy");
            }
            setText(dat.format(new Date()));
        }
        boolean isVisibleHere = true;
        if(myIsOnlyVisibleOnLastPage && !((PduiRGDocument)getToplevelParent()).isLastPage(this))
        {
            isVisibleHere = false;
        }
        if((isVisibleHere) && isTextVisible && !getText().equals(""))
        {
            Rectangle2D.Double r = super.getInnerBorderRect();
            double rotationPointX = 0;
            double rotationPointY = 0;
            double rotationAngle = 0;
            // Rotates about the centre of a square with side max(width, height) at the rectangle's
            // corner; g.rotate with the negated angle turns counter-clockwise on screen. Turns 1
            // and 3 swap width and height, and each case shifts the rectangle so that it stays
            // inside the original area. A 100x40 box with rotation 1 becomes a 40x100 box moved 60
            // to the right.
            if(myRotation != 0)
            {
                double max = Math.max(r.width, r.height);
                rotationPointX = r.getX() + max / 2;
                rotationPointY = r.getY() + max / 2;
                rotationAngle = myRotation * Math.PI / 2;
                double diff;
                switch(myRotation)
                {
                    case 1:
                        diff = (r.height < r.width) ? r.width - r.height : 0;
                        r.setRect(r.x + diff, r.y, r.height, r.width);
                        break;
                    case 2:
                        diff = (r.height < r.width) ? r.width - r.height : 0;
                        double diff2 = (r.height > r.width) ? r.height - r.width : 0;
                        r.setRect(r.x + diff2, r.y + diff, r.width, r.height);
                        break;
                    case 3:
                        diff = (r.height > r.width) ? r.height - r.width : 0;
                        r.setRect(r.x, r.y + diff, r.height, r.width);
                        break;
                }

                g.rotate(-rotationAngle, rotationPointX, rotationPointY);
            }
            g.translate(r.getX(), r.getY());
            if(myAttributeForeground != null)
            {
                g.setColor(myAttributeForeground);
            }
            else
            {
                g.setColor(myForeground);
            }
            // deriveFont also reports a missing font while painting.
            java.awt.Font f = deriveFont(myPointSize);
            g.setFont(f);
            java.awt.RenderingHints qualityHints = g.getRenderingHints();
            qualityHints.put(java.awt.RenderingHints.KEY_FRACTIONALMETRICS,
                    java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            qualityHints.put(java.awt.RenderingHints.KEY_RENDERING,
                    java.awt.RenderingHints.VALUE_RENDER_QUALITY);
            // Text antialiasing follows the builder's setting, while fractional metrics and
            // quality rendering are always turned on.
            if(((PduiRGDocument)getToplevelParent()).getRGBuilder().myIsAntiAliasing)
            {
                qualityHints.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
                        java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }
            g.setRenderingHints(qualityHints);
            ArrayList<String> v = getBrokenTextLines(g);
            // Trailing blank lines are removed so they do not count toward the height check below.
            for(int i = v.size() - 1; i >= 0 ; i--) {
            	if (v.get(i).trim().length() == 0) {
            		v.remove(i);
            	} else {
            		break;
            	}
            }
            if(v.size() > 0)
            {
            	// Outside design mode, text taller than the box is shrunk by reduceFontSize,
            	// starting at half size with a quarter-size step. If no size fits, the original
            	// font is used again.
            	if (!getBuilder().isInDesignMode()) {
	        		float neededHeight = (float)getFontHeight(g)*v.size();
	        		if (neededHeight > r.getHeight()) {
	        			ArrayList<String> newBrokenLines = reduceFontSize(g,
	        					( float ) r.getHeight(),
	        					myPointSize/2f, myPointSize/4f, 4);
	        			if (newBrokenLines != null) {
	        				v = newBrokenLines;
	        			} else {
	        				g.setFont(f);
	        			}
	        		}
            	}
                String s = v.get(0);
                // Starts the baseline chain so the first line sits at the font ascent.
                myLastLineY = getFontAscent(s, g) - getFontHeight();
                for(int i = 0; i < v.size(); i++)
                {
                    if(i == v.size() - 1)
                    {
                        drawLine(v.get(i), r.getWidth(), r.getHeight(), g, i, true);
                    }
                    else
                    {
                        drawLine(v.get(i), r.getWidth(), r.getHeight(), g, i, false);
                    }
                }
            }
            // Undoes the translation and rotation on the copy.
            g.translate(-r.getX(), -r.getY());
            if(myRotation != 0)
            {
                g.rotate(rotationAngle, rotationPointX, rotationPointY);
            }
        }
    }

	/**
	 * Searches font sizes by halving the step: larger after a fit, smaller after too tall. depth
	 * is decremented first, so a depth of 4 tests three sizes. For 12 pt in a box that allows
	 * about 8 pt, it tries 6 (fits), 9 (too tall) and 7.5 (fits), and returns the lines at 7.5. A
	 * fitting deeper result always wins; null means no tested size fit.
	 */
	private ArrayList<String> reduceFontSize(Graphics2D g, float availableHeight,
			float fontSize, float stepSize, int depth) {
		//TODO: Prüfen, ob es irgendwo auch schon beim Rechnen in Font-Sizes Rundungsfehler 
		// gibt und ob evtl. stepSize generell auf 1 zu setzen ist.
		if (--depth <= 0) {
			return null;
		}
		g.setFont(this.deriveFont(fontSize));
        ArrayList<String> result = getBrokenTextLines(g);
		float neededHeight = (float)getFontHeight(g)*result.size(); 
		float nextFontSize;
		if (neededHeight > availableHeight) {
			nextFontSize = fontSize - stepSize;
		} else {
			nextFontSize = fontSize + stepSize;
		}
		ArrayList<String> newResult = reduceFontSize(g, availableHeight, nextFontSize, 
				stepSize / 2, depth);
		if (newResult != null) {
			return newResult;
		} else if (neededHeight > availableHeight) {
			return null;
		} else {
	        // Sets the winning size on g again, because the deeper attempts left their own size on
	        // it.
	        g.setFont(this.deriveFont(fontSize));
			return result;
		}
		
	}

    public void editProperties(Graphics2D g)
    {
        // Opens the dialog with the size fields enabled.
        editProperties(g, true);
    }

    /**
     * Builds a modal dialog with Font, Container, Frame and Text tabs, filled from the saved
     * settings and raw text (base style, not the temporary one). Because the dialog is modal,
     * setVisible blocks until it closes, and the values are copied back only when OK was pressed.
     */
    public void editProperties(Graphics2D g, boolean enableSizeFields)
    {
        JDialog d = new JDialog((Frame)null, "Textfeld Eigenschaften");
        Container contentPane = d.getContentPane();
        contentPane.setLayout(new XYLayout(430, 345));
        PduiRGTextProperties tp = new PduiRGTextProperties(myBlockFormat,
                myFontName, myPointSize, myFontStyle, myIsUnderlined,
                myForeground, ((PduiRGDocument)super.getToplevelParent()).getRGBuilder(), 
                myRotation, isDataFieldOfATable());
        PduiRGAreaProperties ap = new PduiRGAreaProperties(this.getShape(),
                this.getAddress(), this.getXDistance(), this.getYDistance(),
                this.myIsTranslateable);
        ap.showID(super.getID());
        ap.setEnabledSizeFields(enableSizeFields);
        PduiRGRectangleProperties rp = createRectangleProperties();
        JPanel ep = new JPanel();
        ep.setLayout(new XYLayout(404, 245));
        JTextArea ta = new JTextArea(myText);
        ta.setBounds(0, 0, 344, 180);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setAutoscrolls(true);
        new PduiRGCutAndPasteText(ta);
        JScrollPane sp = new JScrollPane(ta);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        sp.setPreferredSize(new Dimension(364, 160));
        sp.setBorder(BorderFactory.createLoweredBevelBorder());
        ep.add("20,20", sp);
        JCheckBox tu = new JCheckBox("Text in Zeilen umbrechen", myIsBreakText);
        ep.add("20,185", tu);
        JCheckBox lt = new JCheckBox("Text als Label benutzen", myIsLabelText);
        ep.add("200,185", lt);
        JCheckBox tk = new JCheckBox("Paar Kerning benutzen", myIsUseKerning);
        ep.add("200,205", tk);
        final JCheckBox st = new JCheckBox("Silbentrennung benutzen",
                myIsBreakWords);
        // Hyphenation can only be chosen while line wrapping is checked, and the listener below
        // keeps the two in step.
        st.setEnabled(tu.isSelected());
        ep.add("20,205", st);
        tu.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                st.setEnabled(tu.isSelected());
            }
        });
        PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
        JTabbedPane tabp = new JTabbedPane();
        tabp.addTab("Schrift", tp.getPanel());
        tabp.setSelectedIndex(0);
        tabp.addTab("Container", ap.getPanel());
        tabp.addTab("Rahmen", rp.getPanel());
        tabp.addTab("Text", ep);
        tabp.setBounds(10, 10, 404, 265);
        contentPane.add(tabp);
        contentPane.add("20,275", bp.getPanel());
        d.setBounds(0, 0, 430, 345);
        d.setResizable(false);
        d.setLocationRelativeTo(this.getBuilder());
        d.setModal(true);
        d.setVisible(true);
        if(bp.isButtonOK())
        {
            myFontName = tp.getFontName();
            myFontStyle = tp.getFontStyle();
            myIsUnderlined = tp.isSetUnderlined();
            myPointSize = tp.getPointSize();
            myRotation = tp.getRotation();
            myForeground = tp.getForeground();
            myBlockFormat = tp.getBlockFormat();
            // Derives the chosen font at once so a missing font is reported straight away.
            setFontName(myFontName);
            myText = ta.getText();
            this.setShape(ap.getShape());
            this.setAddress(ap.getAddress());
            setValuesFromRectangleProperties(rp);
            this.setXDistance(ap.getXDistance());
            this.setYDistance(ap.getYDistance());
            myIsTranslateable = ap.getIsTranslateable();
            myIsBreakText = tu.isSelected();
            myIsBreakWords = st.isSelected();
            myIsLabelText = lt.isSelected();
            myIsUseKerning = tk.isSelected();
        }
    }
}
