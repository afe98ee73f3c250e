/*
 * An input-field control that keeps its text, colors, font and flags in one scrollable text area,
 * writes them to a stream and reads them back. Constructors, read and clone each build the area
 * through createNewScrollableArea and then attach this control as key, mouse and document
 * listener, so the area must exist before any listener, font or size call reaches it. Most visual
 * changes go through JGSwingCmd: go waits for and returns a result, and goLater queues the work,
 * so fields change at once but the area catches up later. Design-time editing runs from
 * getProperties to changedProperty, and both match on the same label strings. Typing is handled in
 * keyPressed and in the document callbacks, which move focus, handle autonext and refresh tool
 * tips.
 */
package zenderen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import garvinia.Checker;
import garvinia.JGComboboxArea;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGKeyListener;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;
import garvinia.JGTextArea;
import garvinia.JGTextAreaCell;
import garvinia.JGTextDocument;
import garvinia.JGTextRenderer;

public class PduiEditText extends PduiMultiLineControl
        implements Cloneable, JGKeyListener, DocumentListener {

    /**
     * Its width in the area's font sets one column in getCellWidth. setIsPassword also starts its
     * echo character with this value but always replaces it.
     */
    private static final char STANDARD_CELL_CHAR = '0';

    /**
     * Target of all text, color, font and listener calls. It stays null only between the
     * no-argument constructor and read, and the methods that check for null rely on that.
     */
    private JGScrollableArea myArea;
    /**
     * Field widths counted in cells of getCellWidth. A maximum of 0 makes computeSizeHints use the
     * area's maximum size. The maximum also caps the area's columns and sets when autonext fires
     * in insertUpdate.
     */
    private int myMinColumns, myMaxColumns;
    /**
     * Current editability as applied to the area. setEditable pushes it to the area later on the
     * Swing thread.
     */
    private boolean myEditable;
    /**
     * Editability as designed. write persists it (except for PduiMatchedEdit), and setBackground
     * uses it to decide whether to show the disabled background.
     */
    private boolean myDesignedEditable;
    private boolean myIsRequired;
    private boolean myIsUpshift;
    private boolean myIsDownshift;
    private boolean myIsAutonext;
    /**
     * At run time setDesignTime turns a placeholder into a read-only field with a control-colored
     * border and background.
     */
    private boolean myIsPlaceholder;
    /**
     * Kept as a property and persisted. It starts as the empty string.
     */
    private String myInputMask;

    /**
     * Edited as one comma-separated string under the "Funktionstasten:" property. write stores a
     * count followed by each entry.
     */
    private ArrayList<String> myFieldSpecificHotkeys;

    /**
     * Colors and font chosen for the control. write persists them only when the matching
     * isControl...Changed flag is set, and otherwise writes 0 or "default".
     */
    private Color myControlBackground;
    private Color myControlForeground;
    private Font myControlFont;
    private boolean myIsPassword;
    /**
     * The JGTextArea built by the latest createNewScrollableArea call. changedUpdate sets tool
     * tips on its editor and does nothing while it is null.
     */
    private JGTextArea myTextArea;


    //--------------------------------------------------------------
    // BEGINN CONTROL INTERFACE IMPLEMENTATION
    //--------------------------------------------------------------


    /**
     * Neues Objekt mit gleichen Eigenschaften erzeugen.
     */
    public Object clone() {
        Checker.assertSwingThread();
        // The copy gets a new area, and listeners are registered on the copy. Events from its area
        // then reach the copy rather than this control.
        PduiEditText result = (PduiEditText) super.clone();

        result.myArea = result.createNewScrollableArea();
        result.myArea.addKeyListener(result);
        result.myArea.setRows(myArea.getRowCount());
        result.myMaxColumns = myMaxColumns;
        result.myMinColumns = myMinColumns;
        result.myArea.setMaxColumns(myMaxColumns);
        result.myDesignedEditable = this.myDesignedEditable;
        result.setSizeHints();
        result.myArea.addMouseListener(result);
        result.myArea.addMouseMotionListener(result);
        result.addDocumentListener(result);
        result.setEditable(result.myEditable);
        result.myIsRequired = myIsRequired;
        result.myIsAutonext = myIsAutonext;
        result.myIsPlaceholder = myIsPlaceholder;
        result.myInputMask = new String(myInputMask);
        result.myFieldSpecificHotkeys = new ArrayList<String>(myFieldSpecificHotkeys);
        result.myArea.setIsHidingZeroes(this.myArea.isHidingZeroes());
        // The shape is saved before the setters below run, because they can recompute size hints
        // and resize the copy. It is put back as the last step.
        Rectangle rect = getShape();
        result.setBorderStyle(getBorderStyle());
        result.setEditable(isEditable());
        result.setUpshift(myIsUpshift);
        result.setDownshift(myIsDownshift);
        result.setIsPassword(myIsPassword);
        result.myControlFont = myControlFont;
        result.setFont(myControlFont);
        // setFont marks the font as changed. The flag is cleared again when the source's flag is
        // clear, so the copy keeps the source's persisted state.
        if (!this.isControlFontChanged())
            result.setControlFontChanged(false);
        result.myControlBackground = myControlBackground;
        result.setControlColor(myControlBackground, null);
        if (!this.isControlBackgroundChanged())
            result.setControlBackgroundChanged(false);
        result.myControlForeground = myControlForeground;
        // The foreground comes from this area rather than from the field. While this control is
        // disabled, that can be the disabled foreground that setForeground set.
        result.setControlColor(null, myArea.getForeground());
        if (!this.isControlForegroundChanged())
            result.setControlForegroundChanged(false);
        result.setShape(rect);
        return result;
    }

    /**
     * Control mit allen relevanten Attributen in Stream schreiben.
     */
    public void write(OutputStream out) throws IOException {
        // Base attributes come first, and read expects the fields below in exactly this order.
        // Colors are written as RGB ints with alpha, so any stored color is nonzero, and 0 means
        // "none".
        super.write(out);
        if (isControlBackgroundChanged() && myControlBackground != null)
            GarviNia.writeInt(out, myControlBackground.getRGB());
        else
            GarviNia.writeInt(out, 0);
        if (isControlForegroundChanged() && myControlForeground != null)
            GarviNia.writeInt(out, myControlForeground.getRGB());
        else
            GarviNia.writeInt(out, 0);
        // Stored as "name,style,size", for example "Monospaced,1,12", or as "default" when the
        // font is unset or unchanged.
        if (isControlFontChanged() && myControlFont != null)
            GarviNia.println(out, myControlFont.getFontName() + ","
                    + myControlFont.getStyle() + ',' + myControlFont.getSize());
        else
            GarviNia.println(out, "default");
        GarviNia.writeInt(out, myIsPassword ? 1 : 0);
        GarviNia.println(out, new Integer(myMinColumns));
        GarviNia.println(out, new Integer(myMaxColumns));
        // For PduiMatchedEdit the editable slot holds the free-editable flag, and read restores it
        // to the same place.
        if (this instanceof PduiMatchedEdit)
            GarviNia.writeBool(out,
                    ((PduiMatchedEdit) this).isFreeEditable());
        else
            GarviNia.writeBool(out, myDesignedEditable);
        GarviNia.writeBool(out, myIsRequired);
        GarviNia.writeBool(out, myIsUpshift);
        GarviNia.writeBool(out, myIsDownshift);
        GarviNia.writeBool(out, myIsAutonext);
        GarviNia.writeBool(out, myIsPlaceholder);
        GarviNia.writeString(out, myInputMask, getBuilder().getCharset());
        GarviNia.writeInt(out, myArea.isHidingZeroes() ? 1 : 0);

        // One string per line in line order with no count. read relies on the line count restored
        // by the base data.
        for (int i = 0; i < getLineCount(); i++) 
            GarviNia.writeString(out, myArea.getLine(i), getBuilder().getCharset());
        
       
        // The count goes first so read knows how many hotkey strings follow.
        GarviNia.println(out, new Integer(myFieldSpecificHotkeys.size()));
        for (int i = 0; i < myFieldSpecificHotkeys.size(); i++)
            GarviNia.writeString(out, myFieldSpecificHotkeys.get(i), getBuilder().getCharset());
    }

    /**
     * Reads only the base data, then swaps in a JGComboboxArea and wires it like read does. The
     * font is the input font and is not marked as changed.
     */
    protected void readOldComboboxControl(JGInputStream in) throws IOException {
        super.read(in, 21);
        myArea = new JGComboboxArea(this);
        myArea.addKeyListener(this);
        setFont(getOptions().inputFont);
        setControlFontChanged(false);
        myArea.setMaxColumns(myMaxColumns);
        myArea.addMouseListener(this);
        myArea.addMouseMotionListener(this);
        addDocumentListener(this);
        setSizeHints();
        setShape(getShape());
    }

    /**
     * Control mit allen relevanten Attributen von Stream lesen.
     */
    protected void read(JGInputStream in) throws IOException {

        // Base data comes first. Each field below is read only for the protocol numbers that wrote
        // it, in the order write produces them.
        super.read(in, 21);
        
        
        Checker.assertSwingThread();
        // Both colors are reset, so a stored 0 or a protocol below 34 ends in the system default
        // branch further down.
        myControlBackground = null;
        myControlForeground = null;
        // Farben und Fonts erst ab Prot. 34 laden
        if (in.getProtocol() >= 34) {
            int tempInt = in.readInt();
            if (tempInt != 0)
                myControlBackground = new Color(tempInt);
            tempInt = in.readInt();
            if (tempInt != 0)
                myControlForeground = new Color(tempInt);
            // A font name can span several tokens. When the first token has neither a comma nor
            // "null", later tokens are joined with single spaces until a comma appears, so "Sans"
            // then "Serif,0,12" becomes "Sans Serif,0,12".
            String tempProperty = in.readToken();
            if (!tempProperty.equals("default")) {
                int temp1 = tempProperty.indexOf(',');
                int temp2 = tempProperty.indexOf("null");
                int tempFlag = temp1 > temp2 ? temp1 : temp2;
                while (tempFlag < 0) {
                    tempProperty += (" " + in.readToken());
                    tempFlag = tempProperty.indexOf(',');
                }
                if (!tempProperty.equals("null")) {
                    StringTokenizer token = new StringTokenizer(tempProperty);
                    String name = token.nextToken(",");
                    // The stored style is ORed with the input font's style. A stored 0 (plain)
                    // with a bold input font therefore gives a bold font.
                    int style = Integer.parseInt(token.nextToken(","))
                            | getOptions().inputFont.getStyle();
                    int size = Integer.parseInt(token.nextToken());
                    setFont(new Font(name, style, size));
                }
            } else
                myControlFont = null;
        }
        if (in.getProtocol() >= 36)
            myIsPassword = in.readInt() != 0;
        myMinColumns = in.readInt();
        myMaxColumns = in.readInt();
        // The stored value is both the current and the designed editability.
        myEditable = myDesignedEditable = in.readBool();
        // For a matched edit the stored value controls free editing, while the control itself is
        // always editable.
        if (this instanceof PduiMatchedEdit) {
            ((PduiMatchedEdit) this).setFreeEditable(myDesignedEditable);
            myDesignedEditable = true;
            myEditable = true;
        }
        // The area is created only here. setUpshift, setDownshift and the text calls below need
        // it, so they must stay after this line.
        myArea = createNewScrollableArea();
        myArea.addKeyListener(this);
        myArea.setMaxColumns(myMaxColumns);
        // Before protocol 12 the whole text was one string. From 12 on, it is stored per line
        // further down.
        if (in.getProtocol() < 12)
            myArea.setText(in.readString());
        if (in.getProtocol() >= 6) {
            myIsRequired = in.readBool();
            setUpshift(in.readBool());
        }
        if (in.getProtocol() >= 27)
            setDownshift(in.readBool());
        if (in.getProtocol() >= 10)
            myIsAutonext = in.readBool();
        if (in.getProtocol() >= 11)
            myIsPlaceholder = in.readBool();
        if (in.getProtocol() >= 10)
            myInputMask = in.readString();
        if (in.getProtocol() >=37)
            myArea.setIsHidingZeroes(in.readInt() != 0);
        // Protocols 9 to 20 store an explicit line count. From 21 on, the count comes from the
        // base data and setLines is called again to refresh the size hints.
        if (in.getProtocol() >= 9 && in.getProtocol() < 21)
            setLines(in.readInt());
        else if (in.getProtocol() >= 21)
            setLines(getLineCount());

        if (in.getProtocol() >= 12) 
            for (int i=0; i<getLineCount(); i++) {
                myArea.setTextLine(in.readString(), i);
            }
        if (in.getProtocol() >= 10) {
            int size = in.readInt();
            myFieldSpecificHotkeys = new ArrayList<String>();
            for (int i = 0; i < size; i++)
                myFieldSpecificHotkeys.add(in.readString());
        }
        // Only protocols 14 to 20 carry a key for a disabled-click button. An empty string gives
        // no button.
        if (in.getProtocol() >= 14 && in.getProtocol() < 21) {
            String s = in.readString();
            PduiButton disabledKlickButton = null;
            if (!s.equals("")) {
                disabledKlickButton = new PduiButton("");
                disabledKlickButton.setAssignedKey(new PduiKey(s));
            }
            setDisabledKlickButton(disabledKlickButton);
        }
        // With no stored color the system default is used and is not marked as changed, so write
        // stores 0 again.
        if (myControlBackground == null) {
            myControlBackground = SystemColor.window;
            setControlColor(myControlBackground, null);
            setControlBackgroundChanged(false);
        } else {
            setControlColor(myControlBackground, null);
        }
        if (myControlForeground == null) {
            myControlForeground = SystemColor.textText;
            setControlColor(null, myControlForeground);
            setControlForegroundChanged(false);
        } else
            setControlColor(null, myControlForeground);
        // setFont earlier in read() ran before myArea existed, so it only recorded the font. The
        // font reaches the area here. A null font, which happens for protocols below 34 and for a
        // stored "null" or "default", falls back to the input font and is not marked as changed. A loaded font
        // is marked as changed.
        if (myControlFont == null) {
            myControlFont = getOptions().inputFont;
            setFont(myControlFont);
            setControlFontChanged(false);
        } else {
            setFont(myControlFont);
            setControlFontChanged(true);
        }
        // Listeners are attached after the stored lines are filled in, so loading them raises no
        // insertUpdate.
        myArea.addMouseListener(this);
        myArea.addMouseMotionListener(this);
        addDocumentListener(this);
        setSizeHints();
        setShape(getShape());
        // Editability and password masking are applied last, once the area and its editor exist.
        setEditable(myEditable);
        setIsPassword(myIsPassword);
    }

    /**
     * Konstruktor für neues Eingabefeld erzeugen
     * 
     * @param minSize
     *            Minimale Spaltenzahl
     * @param maxSize
     *            Maximale Spaltenzahl
     * @param editable
     *            Editierbarkeit
     */
    public PduiEditText(int minSize, int maxSize, boolean editable) {
        super();
        Checker.assertSwingThread();
        // The font is set before the area exists. setFont called afterwards marks it as changed,
        // which is why the flag is cleared straight after.
        myControlFont = getOptions().inputFont;
        myMinColumns = minSize;
        myMaxColumns = maxSize;
        // The area must exist before the listener, font and column calls that follow.
        myArea = createNewScrollableArea();
        myArea.addKeyListener(this);
        setFont(myControlFont);
        setControlFontChanged(false);
        myArea.setMaxColumns(myMaxColumns);
        setSizeHints();
        myArea.addMouseListener(this);
        myArea.addMouseMotionListener(this);
        addDocumentListener(this);
        myDesignedEditable = editable;
        // setEditable only queues the area update. The field itself is set at once.
        setEditable(editable);
        myIsRequired = false;
        myIsUpshift = false;
        myIsDownshift = false;
        myIsAutonext = false;
        myIsPlaceholder = false;
        myInputMask = "";
        myFieldSpecificHotkeys = new ArrayList<String>();
        // Marks the control with the "_isEditText" attribute.
        addAttribute("_isEditText");
        // Since the area already exists, setBorderStyle also recomputes the size hints.
        setBorderStyle(2);
        myControlBackground = SystemColor.window;
        myControlForeground = SystemColor.textText;
        setControlColor(myControlBackground, myControlForeground);
        setControlBackgroundChanged(false);
        setControlForegroundChanged(false);
        setIsPassword(false);
    }

    /**
     * 
     * Copy constructor
     * 
     */
    public PduiEditText(PduiEditText cb) {
        // Copies the columns, font and input flags from cb. Editability is always true, colors are
        // the system defaults, the hotkey list is empty and password masking is off.
        super();
        Checker.assertSwingThread();
        myControlFont = cb.myControlFont;
        myMinColumns = cb.myMinColumns;
        myMaxColumns = cb.myMaxColumns;
        myArea = createNewScrollableArea();
        myArea.addKeyListener(this);
        setFont(myControlFont);
        setControlFontChanged(false);
        myArea.setMaxColumns(myMaxColumns);
        setSizeHints();
        myArea.addMouseListener(this);
        myArea.addMouseMotionListener(this);
        addDocumentListener(this);
        myDesignedEditable = true;
        setEditable(myDesignedEditable);
        myIsRequired = cb.myIsRequired;
        myIsUpshift = cb.myIsUpshift;
        myIsDownshift = cb.myIsDownshift;
        myIsAutonext = cb.myIsAutonext;
        myIsPlaceholder = cb.myIsPlaceholder;
        myInputMask = cb.myInputMask;
        myFieldSpecificHotkeys = new ArrayList<String>();
        addAttribute("_isEditText");
        setBorderStyle(2);
        myControlBackground = SystemColor.window;
        myControlForeground = SystemColor.textText;
        setControlColor(myControlBackground, myControlForeground);
        setControlBackgroundChanged(false);
        setControlForegroundChanged(false);
        setIsPassword(false);
        // Builder, design time, location and name are taken last, once the area exists.
        // setDesignTime may apply the placeholder look.
        setBuilder(cb.getBuilder());
        setDesignTime(cb.isDesignTime());
        setLocation(cb.getLocation());
        setName(cb.getName());
        setLines(cb.getLineCount());
    }

    /**
     * Konstruktor für editierbares Eingabefeld erzeugen
     * 
     * @param minSize
     *            Minimale Spaltenzahl
     * @param maxSize
     *            Maximale Spaltenzahl
     */
    public PduiEditText(int minSize, int maxSize) {
        // Delegates to the main constructor with editing enabled.
        this(minSize, maxSize, true);
    }

    /**
     * Konstruktor für editierbares Eingabefeld ohne Max-Spaltenangabe
     * erzeugen
     * 
     * @param size
     *            Minimale Spaltenzahl
     */
    public PduiEditText(int size) {
        // A maximum of 0 makes the field's maximum width follow the area's maximum size.
        this(size, 0);
    }

    /**
     * Konstruktor für editierbares Eingabefeld und vorgegebenem Text.
     * 
     * @param text
     *            Vorgabewert
     */
    public PduiEditText(String text) {
        // The text length becomes the minimum column count, so "12" gives 2 columns, with no
        // maximum.
        this(text.length(), 0);
        setText(text);
    }

    /**
     * Used before read. myArea stays null until read builds it, so setBorderStyle here skips the
     * size hints.
     */
    PduiEditText() {
        // Zum Laden nach serialisieren
        myIsRequired = false;
        myIsUpshift = false;
        myIsDownshift = false;
        myIsAutonext = false;
        myIsPlaceholder = false;
        myIsPassword = false;
        myInputMask = "";
        myFieldSpecificHotkeys = new ArrayList<String>();
        setBorderStyle(2);
    }

    /**
     * A single-line field scales its position and width but keeps its height, which comes from the
     * cell height. Multi-line fields use the base scaling. Example: base (10,20,100,18) with
     * factors 2 and 1.5 becomes (20,30,200,18).
     */
    public void scale(double factorX, double factorY) {
        Rectangle base = getScaleBase();

        if (getLineCount() == 1) {

            Rectangle newShape = new Rectangle((int) Math.round(base.x * factorX),
                    (int) Math.round(base.y * factorY), (int) Math.round(base.width * factorX),
                    base.height);

            // Shape Anpassung, damit die Shape im Bild bleibt
            if (newShape.x < 0) {
                newShape.width += newShape.x;
                newShape.x = 0;
            }
            if (newShape.y < 0) {
                newShape.y = 0;
            }
            setShape(newShape);
        } else
            super.scale(factorX, factorY);

    }


    /**
     * Maskierung ein/ausschalten
     */
    public void setIsPassword(boolean flag) {
        // The flag is stored even before the area exists. read and the constructors call this
        // again once it does.
        Checker.assertSwingThread();
        myIsPassword = flag;
        if (getScrollableArea() == null)
            return;
        // Masking uses the options' echo character, and 0 switches masking off.
        char echoChar = STANDARD_CELL_CHAR;
        if (Gui.getOptions() == null)
            echoChar = flag ? Gui.getOptions().echoChar : 0;
        else
            echoChar = flag ? Gui.getOptions().echoChar : 0;

        // Editor and renderer both get the character, so typed and displayed text are masked
        // alike. Areas whose editor or renderer have other types raise a ClassCastException that
        // is ignored.
        try {
            ((JGTextAreaCell) getScrollableArea().getCellEditor()).setEchoChar(echoChar);
            ((JGTextRenderer) getScrollableArea().getCellRenderer()).setEchoChar(echoChar);
        } catch (ClassCastException ex) {

        }
    }

    protected JGScrollableArea createNewScrollableArea() {
    	// The new area shows a line's full text as a tool tip when the mouse is over a line that
    	// is wider than the area. This happens only while the main frame is active.
    	myTextArea = new JGTextArea(this);
    	myTextArea.addMouseMotionListener(new MouseMotionAdapter() {
    	    public void mouseMoved(MouseEvent e) {
    	    	try {
    				if (getMainFrame().isActive()) {
        	    		String tip = createToolTipTextForLine(myArea.getLineFromMouseEvent(e));
        	    		myArea.setToolTipText(tip);
        	    	}
    	    	} catch (IllegalAccessError iae) {}
    	    }
    	});
    	// Subclasses can return another area type, and in that case myTextArea keeps the
    	// JGTextArea built here.
    	return myTextArea;
    }

    public JGScrollableArea getScrollableArea() {
        return myArea;
    }

    /**
     * A new line count changes the height, so the size hints are recomputed.
     */
    public void setLines(int l) {
        super.setLines(l);
        setSizeHints();
    }


    //--------------------------------------------------------------
    // ENDE CONTROL INTERFACE IMPLEMENTATION
    //--------------------------------------------------------------


    /**
     * Länge eines einzelnen Zeichens bestimmen
     * 
     * @return Zeichenlänge
     */
    public int getCellWidth() {
        // A positive cell width in the options takes priority. Otherwise the width of '0' in the
        // area's font is measured on the Swing thread.
        if (getOptions().cellWidth > 0)
            return getOptions().cellWidth;
        // With no area font, a default JTextArea supplies the metrics instead.
        FontMetrics fm = (FontMetrics) new JGSwingCmd() {
            public void run() {
                FontMetrics tempFontMetrics = null;
                if (myArea.getFont() == null) {
                    JTextArea tempArea = new JTextArea();
                    tempFontMetrics = tempArea.getFontMetrics(tempArea.getFont());
                } else {
                    tempFontMetrics = myArea.getFontMetrics(myArea.getFont());
                }
                jgresult = tempFontMetrics;
            }
        }.go();
        return fm.charWidth(STANDARD_CELL_CHAR);
    }


    /**
     * Länge für n Zeichen berechnen
     * 
     * @return Summenlänge
     */
    public int getCellWidth(int n) {
        // Example: a cell width of 8 with n=10 gives 80.
        return getCellWidth() * n;
    }


    /**
     * Höhe eines Datenfelds berechnen
     * 
     * @return Hoehe
     */
    public int getCellHeight() {
        // A single-line field uses its own height. A multi-line field inside a screen record takes
        // the record's cell height and pushes it to the area, so rows line up across the record.
        int cellHeight = getCellHeightWithoutScreenRecord();

        if (getLineCount() == 1)
            return cellHeight;

        PduiFrame pduiFrame = super.getMainFrame();
        if (pduiFrame != null) {

            PduiScreenRecord screenRecord = pduiFrame.getScreenRecordManager().getRecord(this);

            if (screenRecord != null)
                cellHeight = screenRecord.getCellHeight();

        }
        myArea.setCellHeight(cellHeight);

        return cellHeight;
    }


    /**
     * Höhe ohne ScreenRecord bestimmen
     * 
     * @return Hoehe
     */
    public int getCellHeightWithoutScreenRecord() {
        // An area with rows reports its own minimum cell height. Otherwise the height is font
        // height plus descent, for example 15+3=18. The result is never below options.cellHeight.
        int cellHeight = 0;
        if (myArea != null && myArea.getRowCount() > 0) {
            Integer result = (Integer) new JGSwingCmd() {
                public void run() {
                    jgresult = new Integer(myArea.getMinCellHeight());
                }
            }.go();
            cellHeight = result.intValue();
        } else {
            FontMetrics fm = (FontMetrics) new JGSwingCmd() {
                public void run() {
                    jgresult = myArea.getFontMetrics(myArea.getFont());
                }
            }.go();
            cellHeight = fm.getHeight() + fm.getDescent();
        }
        cellHeight = Math.max(cellHeight, getOptions().cellHeight);
        return cellHeight;
    }

    /**
     * Berechnet Maximal- und Minimalgröße einer Scrollable und speichert die
     * Werte in min und max ab.
     */
    protected void computeSizeHints(Dimension min, Dimension max) {
   
        // At run time with useDesignShapes, minimum and maximum are both the designed shape and
        // nothing is measured.
        Checker.assertSwingThread();
        if (getBuilder() != null && ! getBuilder().isDesignTime())
            if (getBuilder().getGui().getOptions().useDesignShapes) {
                min.height = getShape().height;
                min.width = getShape().width;
                max.height = getShape().height;
                max.width = getShape().width;
                return;
            }

        // The unusable width is 2 plus the left and right border insets. With insets of 1 and 1 it
        // is 4, so 10 minimum columns of 8 pixels give a minimum width of 84.
        int unusableWidth = 0, height, minWidth, maxWidth;
        Insets insets = new Insets(0, 0, 0, 0);
        if (myArea.getBorder() != null) {
            insets = myArea.getBorder().getBorderInsets(myArea);
            unusableWidth = 2 + insets.left + insets.right;
        }
        // Height is lines times cell height plus the top and bottom insets, for example 3×18+2=56.
        height = getLineCount() * getCellHeight() + insets.top + insets.bottom;
        // A maximum of 0 columns falls back to the area's own maximum width.
        if (myMaxColumns > 0)
            maxWidth = unusableWidth + getCellWidth(myMaxColumns);
        else
            maxWidth = myArea.getMaximumSize().width;
        minWidth = unusableWidth + getCellWidth(myMinColumns);
        // Wir machen zuerst min und dann max, da min <= max sein sollte
        maxWidth = Math.max(minWidth, maxWidth);
        max.height = height;
        min.height = height;
        min.width = minWidth;
        max.width = maxWidth;
    }

    /**
     * A missing area is skipped. Otherwise the work is queued on the Swing thread: preferred size
     * equals the minimum, and the control is sized to it.
     */
    private void setSizeHints() {
        if (myArea == null)
            return;

        new JGSwingCmd() {
            public void run() {
                Dimension min = new Dimension();
                Dimension max = new Dimension();

                computeSizeHints(min, max);
                myArea.setMaximumSize(max);
                myArea.setMinimumSize(min);
                myArea.setPreferredSize(min);
                setSize(min);
            }

        }.goLater();
    }

    /**
     * Size hints are refreshed before every repaint.
     */
    public void repaint() {
        Checker.assertSwingThread();
        setSizeHints();
        super.repaint();
    }

    /**
     * Changes both the designed and the current editability.
     */
    public void setDesignedEditable(boolean flag) {
        myDesignedEditable = flag;
        setEditable(flag);
    }

    /**
     * myEditable is read when the queued task runs, so with several quick calls the last value
     * wins. Colors are refreshed with it.
     */
    public void setEditable(final boolean flag) {
        myEditable = flag;
        new JGSwingCmd() {
            public void run() {
                myArea.setEditable(myEditable);
                setColors();
            }

        }.goLater();
    }

    public boolean isEditable() {
        return myEditable;
    }

    public boolean isDesignedEditable() {
        return myDesignedEditable;
    }

    /**
     * Called from the no-argument constructor while myArea is still null, so the guard is needed
     * there.
     */
    public void setBorderStyle(int newStyle) {
        super.setBorderStyle(newStyle);
        if (myArea != null) // Nur beim Erzeugen, nicht beim Designer laden !!
            setSizeHints();
    }

    public void setAttributes(DisplayAttributes attributes, int line) {
        // Ohne Bereich, Hauptfenster oder Gui wird der Aufruf ignoriert
        if (myArea == null
                || getMainFrame() == null
                || getMainFrame().getGui() == null)
            return;
        myArea.setAttributes(attributes, line);
    }

    public void setText(String text, int line) {
        // Updates the input manager's content cache as well.
        setText(text, line, true);

    }
    
    private void setText(String text, int line, boolean updateContentCache) {
    	// When the text parses as a double, points become commas, so "3.5" is stored as "3,5".
    	// getLine converts them back.
    	if (getDbType() == 2) {
            try {
            	// Wird nur zum Testen gemacht, ob eine echte Zahl vorliegt.
                Double.parseDouble(text); 
                text = text.replace('.', ',');
            } catch (NumberFormatException nfe) {
            }
        } else if (getDbType() == 1 
        		&& getMinColumns() >= 6 
        		&& getMinColumns() < text.length()) {
        	String formatedDate = formatDate(text);
        	if (formatedDate != null)
        		text = formatedDate;
        }

        // The trimmed text reaches the cache at once and the area later on the Swing thread.
        final String finalText = GarviNia.trimRight(text);
        // focusLost passes false, so reformatting a date while leaving the field leaves the cache
        // untouched.
        if (updateContentCache && getInputManager() != null)
        	getInputManager().updateContentCache(new PduiFocusPos(this, line), finalText);
        new JGSwingCmd() {
            public void run() {
                myArea.setTextLine(finalText, line);
                setColors(line);
            }
        }.goLater();
    }

    /**
     * Joins all lines with no separator, so "ab" and "cd" give "abcd". Each line goes through
     * getLine, so its conversions apply.
     */
    public String getText() {
        String text = (String)
                new JGSwingCmd() {
                    public void run() {
                        String result = "";
                        for (int i = 0; i < myArea.getLineCount(); i++)
                            result += getLine(i);
                        jgresult = result;
                    }
                }.go();
        return text;
    }

    public String getLine(int n) {
        // A line beyond the last one returns "" without asking the area.
        if (n > myArea.getLineCount()-1)
            return "";
        String text = (String)
                new JGSwingCmd() {
                    public void run() {
                        jgresult = myArea.getLine(n);
                    }
                }.go();
        // Reverses the comma conversion that setText applies.
        if (getDbType() == 2)
            text = text.replace(',','.');
        return text;
    }

    public JComponent getComponent() {
        return myArea;
    }

    public JComponent getTextArea() {
        return myTextArea;
    }
    /**
     * A placeholder at run time becomes read-only with control-colored border and background.
     * Otherwise the stored border style is applied again.
     */
    public void setDesignTime(boolean state) {
        super.setDesignTime(state);
        Checker.assertSwingThread();
        if (myIsPlaceholder && !isDesignTime()) {
            setEditable(false);
            setBorder(SystemColor.control, 2);
            myArea.setBackground(SystemColor.control);
        } else
            setBorderStyle(super.getBorderStyle());
    }

    /**
     * 
     * Gibt Liste der Eigenschaften dieses Controls zurück. Eine weitere
     * Untergliederung ist nicht möglich.
     * 
     * @return Liste der Eigenschaften dieses Controls
     * 
     */
    public ArrayList<PduiProperty> getProperties() {
        // Each label given here is the key that changedProperty matches, so both places must spell
        // it the same.
        ArrayList<PduiProperty> list = super.getProperties();

        PduiProperty polledProperty;
        PduiBasicTable polledTable;

        // min, max Konfiguration
        PduiEditText polledEdit = new PduiEditText(String.valueOf(myMinColumns));
        polledProperty = new PduiProperty("Min. Spalten:", polledEdit, true, true);
        list.add(polledProperty);
        polledEdit = new PduiEditText(String.valueOf(myMaxColumns));
        polledProperty = new PduiProperty("Max. Spalten:", polledEdit, true, true);
        list.add(polledProperty);
        polledEdit = new PduiEditText(myInputMask);
        polledProperty = new PduiProperty("Maske:", polledEdit);
        list.add(polledProperty);

        // Design- und nachträgliche Editierbarkeit
        polledTable = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        polledEdit = new PduiMatchedEdit(polledTable, 4);
        ((PduiMatchedEdit) polledEdit).setFreeEditable(false);
        polledEdit.setText(isDesignedEditable() ? "Ja" : "Nein");
        polledProperty = new PduiProperty("Editierbar:", polledEdit, true, true);
        list.add(polledProperty);


        // Check auf Eingabezwang
        polledTable = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        polledEdit = new PduiMatchedEdit(polledTable, 4);
        ((PduiMatchedEdit) polledEdit).setFreeEditable(false);
        if (myIsRequired)
            polledEdit.setText("Ja");
        else
            polledEdit.setText("Nein");
        polledProperty = new PduiProperty("Eingabe erforderlich:", polledEdit);
        list.add(polledProperty);


        // Nullen Anzeigen
        polledTable = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        polledEdit = new PduiMatchedEdit(polledTable, 4);
        ((PduiMatchedEdit) polledEdit).setFreeEditable(false);
        // The displayed value is inverted: when zeroes are hidden the property reads "Nein".
        if (getScrollableArea().isHidingZeroes())
            polledEdit.setText("Nein");
        else
            polledEdit.setText("Ja");
        polledProperty = new PduiProperty("Nullen anzeigen:", polledEdit);
        list.add(polledProperty);


        // Farben
        PduiButton bgColorChooser = new PduiButton("Hintergrund ändern");
        final PduiProperty bgColorChooserProperty =
                new PduiProperty("Hintergrundfarbe:", bgColorChooser, false, true);
        bgColorChooser.setBackgroundColor(getBackgroundColor());
        bgColorChooser.addActionListener(new PduiActionListener() {
            public void actionOccured(PduiControl c, long d) {
                Color bgColor = JColorChooser.showDialog(getComponent(), "Hintergrundfarbe wählen",
                        getBackgroundColor());
                if (bgColor != null) {
                    bgColorChooserProperty.setPropertyChanged(true);
                    bgColorChooser.setBackgroundColor(bgColor);
                }
            }
        });
        list.add(bgColorChooserProperty);
        PduiButton fgColorChooser = new PduiButton("Vordergrund ändern");
        fgColorChooser.setBackgroundColor(getForegroundColor());
        final PduiProperty fgColorChooserProperty =
                new PduiProperty("Vordergrundfarbe:", fgColorChooser, false, true);
        fgColorChooser.addActionListener(new PduiActionListener() {
            public void actionOccured(PduiControl c, long d) {
                Color fgColor = JColorChooser.showDialog(
                        getComponent(), "Vordergrundfarbe wählen", getForegroundColor());
                if (fgColor != null) {
                    fgColorChooserProperty.setPropertyChanged(true);
                    fgColorChooser.setBackgroundColor(fgColor);
                }
            }
        });
        list.add(fgColorChooserProperty);


        // Systemfarben verwenden
        PduiButton systemColorRestore = new PduiButton("Systemfarbe");
        final PduiProperty systemColorRestoreProperty =
                new PduiProperty("Standardfarben verwenden:", systemColorRestore, false, true);
        // This button only flags the property, and changedProperty restores the defaults.
        systemColorRestore.addActionListener(new PduiActionListener() {
            public void actionOccured(PduiControl c, long d) {
                systemColorRestoreProperty.setPropertyChanged(true);
            }
        });
        list.add(systemColorRestoreProperty);


        // Schrift ändern
        PduiButton fontChanger = new PduiButton("Schrift ändern");
        fontChanger.setFont(getFont());
        final PduiProperty fontChangerProperty =
                new PduiProperty("Schrift ändern:", fontChanger, false);
        fontChanger.addActionListener(new PduiActionListener() {
            public void actionOccured(PduiControl c, long d) {
                PduiFontChooser fontChooser = new PduiFontChooser(getFont());
                Font fnt = fontChooser.getChosenFont();
                if (fnt != null) {
                    fontChangerProperty.setPropertyChanged(true);
                    fontChanger.setFont(fnt);
                }
            }
        });
        list.add(fontChangerProperty);


        // Uppercase Filter
        polledTable = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        polledEdit = new PduiMatchedEdit(polledTable, 4);
        ((PduiMatchedEdit) polledEdit).setFreeEditable(false);
        if (myIsUpshift)
            polledEdit.setText("Ja");
        else
            polledEdit.setText("Nein");
        polledProperty = new PduiProperty("Nur Großbuchstaben:", polledEdit);
        list.add(polledProperty);
        
        // Lowercase Filter
        polledTable = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        polledEdit = new PduiMatchedEdit(polledTable, 4);
        ((PduiMatchedEdit) polledEdit).setFreeEditable(false);
        if (myIsDownshift)
            polledEdit.setText("Ja");
        else
            polledEdit.setText("Nein");
        polledProperty = new PduiProperty("Nur Kleinbuchstaben:", polledEdit);
        list.add(polledProperty);


        // Autonext
        polledTable = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        polledEdit = new PduiMatchedEdit(polledTable, 4);
        ((PduiMatchedEdit) polledEdit).setFreeEditable(false);
        if (myIsAutonext)
            polledEdit.setText("Ja");
        else
            polledEdit.setText("Nein");
        polledProperty = new PduiProperty("Autonext:", polledEdit);
        list.add(polledProperty);

        // Passwortmodus
        polledTable = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        polledEdit = new PduiMatchedEdit(polledTable, 4);
        ((PduiMatchedEdit) polledEdit).setFreeEditable(false);
        if (myIsPassword)
            polledEdit.setText("Ja");
        else
            polledEdit.setText("Nein");
        polledProperty = new PduiProperty("Passwort:", polledEdit);
        list.add(polledProperty);


        // Placeholder
        polledTable = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        polledEdit = new PduiMatchedEdit(polledTable, 4);
        ((PduiMatchedEdit) polledEdit).setFreeEditable(false);
        if (myIsPlaceholder)
            polledEdit.setText("Ja");
        else
            polledEdit.setText("Nein");
        polledProperty = new PduiProperty("Platzhalter:", polledEdit);
        list.add(polledProperty);


        // Feldspezifische Buttons (Module)
        polledEdit = new PduiEditText(GarviNia.list2csv(myFieldSpecificHotkeys));
        polledProperty = new PduiProperty("Funktionstasten:", polledEdit);
        list.add(polledProperty);

        return list;
    }

    /**
     * Überträgt geänderte Eigenschaften dieses Control ins eigene Objekt
     * 
     * @param p
     *            geänderte Eigenschaft
     */

    public void changedProperty(PduiProperty p) {
        // Dispatches on the property label. While the main frame is connected, color, column and
        // editability changes are also sent to the change logger with a numeric code.
        super.changedProperty(p);
        Font tempFont;

        if (p.getName().equals("Hintergrundfarbe:")) {
            // The color chosen in getProperties is carried as the button's background.
            Color c = ((PduiButton) p.getEditControl()).getBackgroundColor();
            if (!c.equals(getBackgroundColor())) {
                setBackgroundColor(c);
                if (getMainFrame().isConnected())
                    getMainFrame().getChangeLogger().recordChange(getControlID(),
                            Integer.toString(c.getRGB()), 11);
            }
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Vordergrundfarbe:")) {
            Color c = ((PduiButton) p.getEditControl()).getBackgroundColor();
            if (!c.equals(getForegroundColor())) {
                setForegroundColor(c);
                if (getMainFrame().isConnected())
                    getMainFrame().getChangeLogger().recordChange(getControlID(),
                            Integer.toString(c.getRGB()), 12);
            }
            setForegroundColor(((PduiButton) p.getEditControl()).getBackgroundColor());
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Standardfarben verwenden:")) {
            if (!hasDefaultColor()) {
                restoreDefaultColor();
                if (getMainFrame().isConnected())
                    getMainFrame().getChangeLogger().recordChange(getControlID(),
                            Boolean.toString(true), 13);
            }
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Schrift ändern:")) {
            tempFont = ((PduiButton) p.getEditControl()).getFont();
            setFont(tempFont);
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Min. Spalten:")) {
            // Text that does not parse gives 0 columns.
            int columnCount = 0;
            try {
                columnCount = Integer.parseInt(((PduiEditText) p.getEditControl()).getText());
            } catch (Exception ex) {
            } // Falsche Zahl wird 0
            if (getMinColumns() != columnCount) {
                setMinColumns(columnCount);
                if (getMainFrame().isConnected())
                    getMainFrame().getChangeLogger().recordChange(getControlID(),
                            Integer.toString(columnCount), 5);
            }
        } else if (p.getName().equals("Max. Spalten:")) {
            int columnCount = 0;
            try {
                columnCount = Integer.parseInt(((PduiEditText) p.getEditControl()).getText());
            } catch (Exception ex) {
            } // Falsche Zahl wird 0
            if (getMaxColumns() != columnCount) {
                setMaxColumns(columnCount);
                if (getMainFrame().isConnected())
                    getMainFrame().getChangeLogger().recordChange(getControlID(),
                            Integer.toString(columnCount), 4);
            }
        } else if (p.getName().equals("Maske:"))
			setInputMask(((PduiEditText) p.getEditControl()).getText());
		else if (p.getName().equals("Editierbar:")) {
            // Only a real change is applied and logged.
            boolean editable = ((PduiMatchedEdit) p.getEditControl())
            		.getText().equals("Ja");
            if (myDesignedEditable != editable) {
                setDesignedEditable(editable);
                if (getMainFrame().isConnected())
                    getMainFrame().getChangeLogger().recordChange(getControlID(),
                            Boolean.toString(editable), 9);
            }
        } else if (p.getName().equals("Eingabe erforderlich:")) {
            myIsRequired = ((PduiMatchedEdit) p.getEditControl())
            		.getText().equals("Ja");
        } else if (p.getName().equals("Nullen anzeigen:")) {
        	// "Nein" means zeroes are hidden, matching how getProperties inverts the value.
        	getScrollableArea().setIsHidingZeroes(
        		((PduiMatchedEdit) p.getEditControl())
        			.getText().equals("Nein"));
        } else if (p.getName().equals("Nur Großbuchstaben:")) {
            setUpshift(((PduiMatchedEdit) p.getEditControl())
            		.getText().equals("Ja"));
        } else if (p.getName().equals("Nur Kleinbuchstaben:")) {
            setDownshift(((PduiMatchedEdit) p.getEditControl())
            		.getText().equals("Ja"));
        } else if (p.getName().equals("Autonext:")) {
            myIsAutonext = ((PduiMatchedEdit) p.getEditControl())
            		.getText().equals("Ja");
        } else if (p.getName().equals("Passwort:")) {
        	setIsPassword(((PduiMatchedEdit) p.getEditControl())
        			.getText().equals("Ja"));
        } else if (p.getName().equals("Platzhalter:")) {
            myIsPlaceholder = ((PduiMatchedEdit) p.getEditControl())
            		.getText().equals("Ja");
        } else if (p.getName().equals("Funktionstasten:")) {
            // The whole hotkey list is replaced by the parsed CSV.
            myFieldSpecificHotkeys =
                    GarviNia.csv2list(((PduiEditText) p.getEditControl()).getText());
        }
    }

    /**
     * Hintergrund setzen.
     */
    public void setBackgroundColor(Color color) {
        // Stored and applied. getBackgroundColor reads the area instead, so it can return the
        // disabled color.
        myControlBackground = color;
        setControlColor(color, null);
    }

    /**
     * Hintergrundfarbe holen
     * 
     * @return Hintergrundfarbe
     */
    public Color getBackgroundColor() {
        return myArea.getBackground();
    }

    /**
     * Vordergrund setzen
     * 
     * @param color
     *            Vordergrundfarbe
     */
    public void setForegroundColor(Color color) {
        myControlForeground = color;
        setControlColor(null, color);
    }

    /**
     * Vordergrundfarbe holen
     * 
     * @return Vordergrundfarbe
     */
    public Color getForegroundColor() {
        return myArea.getForeground();
    }

    /**
     * Font setzen
     * 
     * @param f
     *            Neue Schrift
     */
    public void setFont(final Font f) {
        // The font is always recorded. Only when the area exists is it marked as changed and
        // applied on the Swing thread, so calls made before the area exists leave the flag alone.
        myControlFont = f;
        if (myArea != null) {
            setControlFontChanged(true);
            new JGSwingCmd() {
                public void run() {
                    if (Gui.getOptions() == null)
                        myArea.setDefaultFont(f, Gui.getOptions().compressFields);
                    else
                        myArea.setDefaultFont(f, Gui.getOptions().compressFields);
                }

            }.goLater();
        }
    }

    /**
     * Font holen
     * 
     * @return Font
     */
    public Font getFont() {
        return myControlFont;
    }

    /**
     * Wenn wir keine Extra-Farben (fort- bzw. vordergrund) haben, ist das eine
     * Standard-Farbe.
     */
    public boolean hasDefaultColor() {
        // Compares references to the SystemColor constants, so an equal color held in another
        // object counts as non-default.
        return myControlBackground == SystemColor.window
                && myControlForeground == SystemColor.textText;
    }

    /**
     * Farben auf Standard zurücksetzen
     */
    public void restoreDefaultColor() {
        // Flags are cleared, so write stores 0 for both colors.
        myControlBackground = SystemColor.window;
        myControlForeground = SystemColor.textText;
        setControlColor(myControlBackground, myControlForeground);
        setControlBackgroundChanged(false);
        setControlForegroundChanged(false);
    }

    /**
     * Mindestbreite des Felds setzen
     * 
     * @param n
     *            minimale Spaltenzahl
     */
    public void setMinColumns(int n) {
        // Resizes through the size hints.
        myMinColumns = n;
        setSizeHints();
    }

    /**
     * Maximalbreite des Felds setzen
     * 
     * @param n
     *            maximale Spaltenzahl
     */
    public void setMaxColumns(int n) {
        // Also limits the area's columns when the area exists.
        myMaxColumns = n;
        if (myArea != null)
            myArea.setMaxColumns(n);
        setSizeHints();
    }

    /**
     * ID des Controls holen
     * 
     * @return Identifer int-Wert
     */
    public int getTypeIdentifier() {
        return 3;
    }

    /**
     * Typbezeichnung des Controls holen
     * 
     * @return Typbezeichnung als String
     */
    public String getDescription() {
        return "Eingabefeld";
    }

    /**
     * Können wir den Fokus empfangen.
     * 
     * @param line
     *            Tabellenzeile, -1 bedeutet Einzeiler
     */
    public boolean canReceiveFocus(final int line) {
        // A line at or beyond the scroll line count never gets focus. Otherwise the field must be
        // enabled, be editable or in active control mode 1, and its line must not be locked. A
        // false result still asks the base class.
        if (line >= getScrollLineCount())
            return false;
        Boolean result = (Boolean)
                new JGSwingCmd() {
                    public void run() {
                        boolean enabled = isEnabled() &&
                                (isEditable() || getMainFrame()
                                .getActiveControlMode() == 1)
                                && (line < 0 || !isLocked(line));
                        // For a table line, the area must hold that line and its content must not
                        // carry the lock marker.
                        if (enabled && line >= 0) {
                            if (myArea.getLineCount() <= line)
                                jgresult = new Boolean(false);
                            else {
                                String content = myArea.getLine(line);
                                jgresult = new Boolean(!JGTextAreaCell.isLocked(content));
                            }
                        } else {
                            jgresult = new Boolean(enabled);
                        }
                    }
                }.go();
        if (result.booleanValue() == true) {
            return true;
        } else {
            return super.canReceiveFocus(line);
        }
    }

    /**
     * Ist das Datenfeld gesperrt.
     */
    public boolean isLocked() {
        // Checks the whole joined content for the lock marker.
        return JGTextAreaCell.isLocked(getContent());
    }

    /**
     * Ist die angegebene Zeile gelockt.
     */
    public boolean isLocked(int line) {
        return JGTextAreaCell.isLocked(getContent(line));
    }

    /**
     * Focuseintritt.
     */
    public void focusGained(final boolean again) {
        // Shows the caret when the field has focus and is editable. On first entry, when again is
        // false, it also selects the text of the selected line.
        super.focusGained(again);
        new JGSwingCmd() {
            public void run() {
                if (hasFocus() && isEnabled()
                        && myArea.isEditable()) {
                    myArea.getCaret().setVisible(true);
                    if (!again)
                        myArea.selectTextInLine(getSelectedLine());
                } 
            }
        }.go();
    }

    /**
     * Checken, ob Farben gesetzt werden müssen.
     */
    public void setColors(int line) {
        // A line of 0 or more repaints only that cell, and -1 repaints the whole area.
        setForeground(line);
        setBackground(line);
    }

    public void setColors() {
        setColors(-1);
    }

    /**
     * Vordergrundfarbe anpassen.
     */
    private void setForeground(final int line) {
        // Options are read on the calling thread. A disabled field takes the options' disabled
        // foreground when one is set and is otherwise left as it is. An enabled field takes
        // myControlForeground. A repaint happens only when the color changed.
        final PduiOptions options = getOptions();
        new JGSwingCmd() {
            public void run() {
                Color oldForeground = myArea.getForeground();

                if (!isEnabled()) {
                    if (options != null && options.disabledForeground != null) {
                        myArea.setForeground(options.disabledForeground);
                    }
                } else {
                    myArea.setForeground(myControlForeground);
                }
                if (oldForeground == null || !oldForeground.equals(myArea.getForeground())) {
                    if (line >= 0)
                        myArea.repaintCell(line);
                    else
                        myArea.repaint();
                }

            }
        }.goLater();
    }

    /**
     * Does nothing once the background is marked as changed, so enabling and disabling keep a
     * custom background.
     */
    private void setBackground(final int line) {
        if (isControlBackgroundChanged())
            return;
        final PduiOptions options = getOptions();

        new JGSwingCmd() {
            public void run() {
                Color oldBackground = myArea.getBackground();

                if (options != null) {
                    myArea.setDisabledBackground(options.disabledBackground);
                    myArea.setFocusHighlight(options.highlightedFocus);
                }
                // The disabled background is used when the field is disabled, or when it is not
                // designed editable, ineditable fields look disabled, a main frame exists and its
                // mode is not 1.
                if (!isEnabled() ||
                        !(isDesignedEditable() || !ineditableLooksLikeDisabled() ||
                                getMainFrame() == null || getMainFrame().getActiveControlMode() == 1)) {
                    myArea.setBackground(options.disabledBackground);
                } else {
                    myArea.setDisabledBackground(options.disabledBackground);
                    myArea.setBackground(myControlBackground);
                }
                if (oldBackground == null || !oldBackground.equals(myArea.getBackground())) {
                    if (line >= 0)
                        myArea.repaintCell(line);
                    else
                        myArea.repaint();
                }
            }
        }.goLater();
    }

    /**
     * Focusverlust.
     */
    public void focusLost() {
    	// Date fields have the selected line reformatted before the base focus handling runs. The
    	// caret is then hidden and the colors are refreshed.
    	if (getDbType() == 1) {
    		String newText = formatDate(getLine(getSelectedLine()));
    		if (newText != null) {
    			setText(newText, getSelectedLine(), false);
    		}
    	}
    	super.focusLost();
        new JGSwingCmd() {
            public void run() {
                myArea.getCaret().setVisible(false);
                setColors();
            }
        }.goLater();
    }
    
    /**
     * A leading backspace is taken off for parsing and put back in front of the result. Text that
     * does not parse returns null.
     */
    private String formatDate(String text) {
    	boolean leadingBackspace = text.startsWith("\b");
    	if (leadingBackspace)
    		text = text.substring(1);
    	Date d = PduiValidator.parseDate(text);
    	if (d == null)
    		return null;
    	int width = getMinColumns();
    	// A minimum of 10 columns or more gives a four-digit year pattern. Fewer columns, for
    	// example 8, give a two-digit year.
    	String format = width >= 10 ? "dd.MM.yyyy" : "dd.MM.yy";
    	return (leadingBackspace? "\b" : "") + 
    			new SimpleDateFormat(format).format(d);
    }

    /**
     * Inhalt als String holen.
     */
    public String getContent() {
        return getText();
    }

    /**
     * Inhalt als String holen.
     */
    public String getContent(int line) {
        return getLine(line);
    }

    /**
     * Datenfeld disablen.
     */
    public void disable() {
        // The area is updated only when the base call actually left the control disabled.
        super.disable();
        if (!isEnabled())
            new JGSwingCmd() {
                public void run() {
                    myArea.getCaret().setVisible(false);
                    myArea.setEnabled(false);
                    setColors();
                }
            }.goLater();
    }

    /**
     * Datenfeld enablen.
     */
    public void enable() {
        super.enable();
        // The area is updated only when the base call actually enabled the control.
        if (isEnabled())
            new JGSwingCmd() {
                public void run() {
                    myArea.setEnabled(true);
                    setColors();
                }
            }.goLater();
    }

    /**
     * Eingabezwang.
     */
    public void setRequired(boolean flag) {
        myIsRequired = flag;
    }

    public boolean isRequired() {
        return myIsRequired;
    }

    public void setUpshift(boolean flag) {
        myIsUpshift = flag;
        myArea.setUpshift(flag);
    }

    public boolean isUpshift() {
        return myIsUpshift;
    }

    public void setDownshift(boolean flag) {
    	myIsDownshift = flag;
        myArea.setDownshift(flag);
    }

    public boolean isDownshift() {
        return myIsDownshift;
    }


    /**
     * Autonext.
     */
    public void setAutonext(boolean flag) {
        myIsAutonext = flag;
    }

    public boolean isAutonext() {
        return myIsAutonext;
    }


    /**
     * Platzhalter (Für MS Access Formulare)
     */
    public void setPlaceholder(boolean flag) {
        myIsPlaceholder = flag;
    }

    public boolean isPlaceholder() {
        return myIsPlaceholder;
    }

    /**
     * Eingabemuster setzen.
     */
    public void setInputMask(String pattern) {
        myInputMask = pattern;
    }

    public String getInputMask() {
        return myInputMask;
    }

    /**
     * Füge liste aller aktiven Funktionstasten hinzu
     */
    public void addEnabledKey(String key) {
        myFieldSpecificHotkeys.add(key);
    }

    /**
     * Datenfeld initialisieren.
     */
    public void reset() {
        // Clears the area and moves the caret to the start on the Swing thread.
        super.reset();
        new JGSwingCmd() {
            public void run() {
                myArea.setText("");
                myArea.setCaretPosition(0);
            }
        }.goLater();
    }

    /**
     * Cursor positionieren
     * 
     * @param p
     *            Cursorposition
     */
    public void setCaretPos(final int p) {
        // Queued, so getCaretPos called right afterwards can still return the old position.
        new JGSwingCmd() {
            public void run() {
                myArea.setCaretPosition(p);

            }
        }.goLater();
    }

    /**
     * Cursorposition holen.
     * @return Cursorposition
     */
    public int getCaretPos() {
    	// Runs synchronously on the Swing thread through go.
    	Integer result = (Integer)
                new JGSwingCmd() {
                    public void run() {
                        jgresult = new Integer(myArea.getCaretPosition());
                    }
                }.go();
            return result.intValue();
    }

    /**
     * Key-Event Handler.
     * @param e Event
     */
    public void keyPressed(KeyEvent e) {
        // Events that are already consumed are ignored. While the input manager is inside an event
        // transaction, or the field is disabled, every key is swallowed.
        if (e.isConsumed())
            return;

        // Erstmal alle Tasten ignorieren, wenn InputManager
        // der Gui ihren "Event-Loop" noch nicht beendet hat
        if (getInputManager().isInEventTransaction() || !isEnabled()) {
            e.consume();
            return;
        }

        if (e.getKeyCode() == KeyEvent.VK_LEFT
                && e.getModifiers() == 0) {

            if (getCaretPos() == 0) {
                PduiControl next = getInputManager().findControlLeft(this);
                int line = 0;
                if (getActiveScreenRecord() != null
                        && getActiveScreenRecord() ==
                        next.getActiveScreenRecord())
                    line = getSelectedLine();
                getInputManager().setFocusTo(next, line, true, true,
                        2000, false);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT
                && e.getModifiers() == 0) {
            String text = myArea.getLine(myArea.getSelectedLine());
            // Right at or past the end of the selected line moves to the control on the right,
            // with the same line rule as Left.
            if (getCaretPos() >= text.length()) {
                PduiControl next = getInputManager().findControlRight(this);
                int line = 0;
                if (getActiveScreenRecord() != null
                        && getActiveScreenRecord() ==
                        next.getActiveScreenRecord())
                    line = getSelectedLine();
                getInputManager().setFocusTo(next, line, true, true,
                        2000, false);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {

            // Down goes, in order of precedence, to the next record row, to the control below a
            // single-line field, or to the next line. In mode 2 outside screen-record mode on the
            // last line, it fires the after-field handling off the Swing thread instead.
            if (getActiveScreenRecord() != null
                    && getActiveScreenRecord().hasDistinctLines()) {
                getActiveScreenRecord().focusNextRow();
            } else if (myArea.getLineCount() <= 1) {
                PduiControl next = getInputManager().findControlBelow(this);
                getInputManager().setFocusTo(next, 0, true, true,
                        2001, false);
            } else if (myArea.getSelectedLine() >= 0 &&
                    myArea.getSelectedLine() < myArea.getLineCount()-1) {
                getInputManager().setFocusTo(this, myArea.getSelectedLine()+1,
                		true, true, 2001, false);
            } else if (getMainFrame().getActiveControlMode() == 2
                    && !getInputManager().isScreenRecordMode()
                    && myArea.getSelectedLine() == myArea.getLineCount()-1) {
                new JGSwingCmd() {
                    public void run() {
                        getInputManager().syncAndFireAfterField(PduiEditText.this);
                    }
                }.goOutside();
            }
            // Down and Up are always consumed, so the area never moves its own caret for them.
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {

            // Up follows the same order as Down but has no last-line case; on the first line of a
            // multi-line field it does nothing.
            if (getActiveScreenRecord() != null
                    && getActiveScreenRecord().hasDistinctLines()) {
                getActiveScreenRecord().focusPreviousRow();
            } else if (myArea.getLineCount() <= 1) {
                PduiControl next = getInputManager().findControlAbove(this);
                getInputManager().setFocusTo(next, 0, true, true,
                        2000, false);
            } else if (myArea.getSelectedLine() > 0) {
                getInputManager().setFocusTo(this, myArea.getSelectedLine()-1,
                		true, true, 2000, false);
            }
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
                || e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            // Page keys are passed on unconsumed to the input manager.
            getInputManager().handlePageUpDown(e);
        }
    }


    /**
     * Dokumentlistener hinzufügen
     * @param l Listener
     */
    public void addDocumentListener(DocumentListener l) {
        // Needs the area, so it must come after createNewScrollableArea.
        myArea.addDocumentListener(l);
    }

    public void setDbType(String typeToken) {
    	// Passes -1 as the line.
    	setDbType(typeToken, -1);
    }
    
    public void setDbType(String typeToken, int line) {
        // Types 2 and 3 are right-aligned and all others left-aligned. The line is passed on to
        // the area as given.
        super.setDbType(typeToken);
        if (getDbType() == 2
                || getDbType() == 3)
            myArea.setHorizontalAlignment(JTextField.RIGHT, line);
        else
            myArea.setHorizontalAlignment(JTextField.LEFT, line);
    }

    /**
     * Sind die Daten der angegebenen Zeile für dieses Control gültig.
     * 
     * @param line
     *            Zeile
     * @param isConstruct
     *            Daten während Eingabe test
     * @return Datenauswertung
     */
    public boolean isDataValid(int line, boolean isConstruct) {
        // The lock marker is removed before checking. Empty data outside construct mode is valid
        // unless the field is required, and anything else goes to the validator.
        String data = JGTextAreaCell.unlock(getLine(line));
        if (data.length() == 0 && !isConstruct)
            return !myIsRequired;
        return getValidator().isDataValid(data, getDbType(), isConstruct);
    }


    public int getMaxColumns() {
        return myMaxColumns;
    }

	public int getMinColumns() {
		return myMinColumns;
	}

    /**
     * Returns the line's full text only when it is wider than the area, otherwise null, which
     * leaves no tool tip.
     */
    private String createToolTipTextForLine(int line) {
    	// Zeilen außerhalb des Bereichs haben keinen Tooltip
    	if (line >= myArea.getLineCount())
			return null;
    	FontMetrics fm = myArea.getFontMetrics(myArea.getFont());
        if (fm.stringWidth(myArea.getLine(line)) > myArea.getWidth())
            return myArea.getLine(line);
        else
            return null;
    }

    /**
     * Refreshes the tool tip for the selected line after every document change.
     */
    public void changedUpdate(DocumentEvent e) {
    	if (myTextArea != null) {
    		String tip = createToolTipTextForLine(myArea.getSelectedLine());
    		myTextArea.getEditor().setToolTipText(tip);
    	}
    }

    public void insertUpdate(DocumentEvent e) {
    	changedUpdate(e);
        Checker.assertSwingThread();
        // The program-change flag is read and then cleared. Only user input can therefore trigger
        // autonext, and the next change counts as the user's unless the document sets the flag
        // again.
        boolean changeWasByProgram = (
            (JGTextDocument)e.getDocument()).lastChangeWasByProgram();
        ((JGTextDocument)e.getDocument()).lastChangeWasByProgram(false);
        // Automatisch einen Feldwechsel durchführen, wenn wir
        // maximale Spaltenbreite erreicht haben
        if (!changeWasByProgram && getInputManager() != null && myIsAutonext &&
                e.getDocument().getLength() >= myMaxColumns)
            getInputManager().pduiFocusNextComponent(getComponent());
    }

    public void removeUpdate(DocumentEvent e) {
    	// Deleting text changes only the tool tip and never triggers autonext.
    	changedUpdate(e);
    }

}
