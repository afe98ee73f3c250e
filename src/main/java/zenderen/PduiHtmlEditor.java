/*
 * Wraps a JGHtmlEditor inside a JScrollPane as a Pdui control: the scroll pane is what gets laid
 * out, while the text, the listeners and the colors live on the inner editor. Custom background,
 * foreground and font are kept in fields, each with a matching changed flag. write and read
 * serialize them in a fixed order, where zero or "default" marks an unchanged value. The designer
 * edits these values through getProperties, whose buttons only store the choice, and
 * changedProperty, which applies it. setColors picks the colors the text area actually shows from
 * focus, enabled state and design editability.
 */
package zenderen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGHtmlEditor;
import garvinia.JGInputStream;
import garvinia.JGSwingCmd;

public class PduiHtmlEditor extends PduiControl implements Cloneable {

	// --------------------------- Instanzvariablen  -----------------------

    // Editor, in dem der HTML-Text steht
    private JGHtmlEditor myTextArea;

    /**
     * Holds myTextArea. getComponent hands this out, and setShape keeps its preferred size equal
     * to the control size.
     */
    private JScrollPane myScrollPane; 

    /**
     * Editability chosen at design time. setDesignedEditable pushes it into the text area, and
     * setBackground uses it to decide whether a read-only editor gets the disabled background.
     */
    private boolean myDesignedEditable;

    // Hintergrundfarbe die das Control besitzt (abweichend von der Default)
    private Color myControlBackground;
    /**
     * Foreground counterpart of myControlBackground; it holds SystemColor.textText whenever no
     * custom color is set.
     */
    private Color myControlForeground;

    // Wird automatisch dem Default gleichgesetzt
    private Font myControlFont;

    // ------------------------------ clone  ----------------------------------
    public Object clone() {
        Checker.assertSwingThread();
        PduiHtmlEditor block = (PduiHtmlEditor) super.clone();
        block.myDesignedEditable = myDesignedEditable;
        // A fresh text area and scroll pane are built for the copy, with the listeners registered
        // on the copy itself, so the two controls do not share Swing components.
        block.myTextArea = new JGHtmlEditor(getText());
        block.myTextArea.setEditable(myDesignedEditable);
        block.myTextArea.addMouseMotionListener(block);
        block.myTextArea.addMouseListener(block);
        block.myTextArea.addKeyListener(block);

        block.myControlBackground = myControlBackground;
        block.myControlForeground = myControlForeground;
        block.myControlFont = myControlFont;

        // The copy's own scroll pane is created before setBorderStyle, so the copied border style
        // is applied with that scroll pane already in place.
        block.myScrollPane = new JScrollPane(block.myTextArea);
        block.setBorderStyle(getBorderStyle());

        // setFont raises the font changed flag, and the checks below carry this control's changed
        // flags over to the copy.
        block.setFont(myControlFont);
        block.setColors();
        if (isControlBackgroundChanged()) {
            block.setControlBackgroundChanged(true);
        } else {
            block.setControlBackgroundChanged(false);
        }
        if (isControlForegroundChanged()) {
            block.setControlForegroundChanged(true);
        } else {
            block.setControlForegroundChanged(false);
        }
        if (!isControlFontChanged()) {
            block.setControlFontChanged(false);
        }

        return block;
    }

    // --------------------------- write  -----------------------------------
    public void write(OutputStream out) throws java.io.IOException {
        Checker.assertSwingThread();
        // The field order here must match read exactly: base data from super, the text in the
        // builder's charset, the editable flag, the background RGB, the foreground RGB, and
        // finally one font line.
        super.write(out);
        GarviNia.writeString(out, getText(), getBuilder().getCharset());
        GarviNia.writeBool(out, myDesignedEditable);
        // 0 stands for no custom color, and read turns 0 back into the system default; getRGB
        // includes alpha, so opaque red is written as 0xFFFF0000.
        if (isControlBackgroundChanged()) {
          GarviNia.writeInt(out , myControlBackground.getRGB());
        } else {
          GarviNia.writeInt(out , 0); 
        }
        if (isControlForegroundChanged()) {
          GarviNia.writeInt(out, myControlForeground.getRGB());
        } else {
          GarviNia.writeInt(out, 0);
        }
        // The font line has the form name,style,size, for example "Serif,1,14" for bold 14-point
        // Serif; "default" is written when no custom font is set.
        if (isControlFontChanged() && myControlFont != null) {
            GarviNia.println(out, myControlFont.getFontName()+","+myControlFont.getStyle()+","+myControlFont.getSize());
        } else {
          GarviNia.println(out, "default");
        }
    }

    // --------------------------- read  ------------------------------------
    protected void read(JGInputStream in) throws java.io.IOException {
        Checker.assertSwingThread();
        // The fields must be consumed in the same order in which write produced them.
        super.read(in);
        Checker.assertSwingThread();
        String content = in.readString();
        // The text area and scroll pane are created here because a control built by the package
        // constructor has neither.
        myTextArea = new JGHtmlEditor(content);
        myTextArea.addMouseListener(this);
        myTextArea.addMouseMotionListener(this);
        myTextArea.addKeyListener(this);
        myScrollPane = new JScrollPane(myTextArea);
        setBorderStyle(getBorderStyle());

        // setDesignedEditable calls setEditable, which works on myTextArea, so the text area must
        // exist by this point.
        setDesignedEditable(in.readBool());

        // These are cleared first so that a zero color or a missing font falls through to the
        // defaults applied further down.
        myControlBackground = null;
        myControlForeground = null;
        myControlFont = null;

        int tempInt = in.readInt();
        if (tempInt != 0) {
            // new Color(int) treats the value as opaque RGB and ignores the alpha byte that getRGB
            // wrote.
            myControlBackground = new Color(tempInt);
        }
        tempInt = in.readInt();
        if (tempInt != 0) {
            myControlForeground = new Color(tempInt);
        }

        String tempProperty = in.readToken();

        if (!(tempProperty.equals("default"))) {
            int temp1 = tempProperty.indexOf(',');
            int temp2 = tempProperty.indexOf("null");
            int tempFlag;
            // tempFlag is the larger of the comma and "null" positions, so it stays negative only
            // when the token holds neither.
            if (temp1 > temp2) {
                tempFlag = temp1;
            } else {
                tempFlag = temp2;
            }
            // Further tokens are joined with single spaces until a comma appears; a line such as
            // "Courier New,0,12" that arrives as "Courier" and then "New,0,12" is rebuilt into the
            // whole line.
            while (tempFlag < 0) {
                tempProperty += (" " + in.readToken());
                tempFlag = tempProperty.indexOf(',');
            }
            // A bare "null" leaves myControlFont null, and the default font is then used further
            // down.
            if (!(tempProperty.equals("null"))) {
                StringTokenizer token = new StringTokenizer(tempProperty);
                // nextToken(",") switches the tokenizer's delimiters to a comma, and the plain
                // nextToken call for the size keeps using that delimiter.
                String name = token.nextToken(",");
                // The stored style is ORed with the options' input font style; for example, a
                // stored 0 (plain) with a bold input font gives 1 (bold).
                int style = Integer.parseInt(token.nextToken(",")) | getOptions().inputFont.getStyle();
                int size = Integer.parseInt(token.nextToken());

                myControlFont = new Font(name, style, size);
            }
            setFont(myControlFont);
        }

        // A missing color falls back to the same system color that restoreDeafultColor uses and is
        // flagged unchanged, so write emits 0 for it again.
        if (myControlBackground == null) {
            myControlBackground = SystemColor.window;
            setControlBackgroundChanged(false);
        } else {
            setControlBackgroundChanged(true);
        }

        if (myControlForeground == null) {
            myControlForeground = SystemColor.textText;
            setControlForegroundChanged(false);
        } else {
            setControlForegroundChanged(true);
        }

        // setFont flags the font as changed, so the flag is cleared again afterwards when the font
        // came from the options rather than from the stream.
        final boolean defaultFont = (myControlFont == null);
        if (myControlFont == null) {
            myControlFont =  getOptions().inputFont;
            setControlFontChanged(false);
        }
        setFont(myControlFont);
        if (defaultFont) {
            setControlFontChanged(false);
        }

        // Re-applying the shape sizes the new scroll pane to the control, and setColors applies
        // the loaded colors to the new text area.
        setShape(getShape());
        setColors();
    }

    // --------------------------- Konstruktor  -----------------------------
    public PduiHtmlEditor(String text) {
        Checker.assertSwingThread();
        myTextArea = new JGHtmlEditor(text);
        myTextArea.addMouseMotionListener(this);
        myTextArea.addMouseListener(this);
        myTextArea.addKeyListener(this);
        myScrollPane = new JScrollPane(myTextArea);
        addAttribute("_isHtmlEditor");
        
        setBorderStyle(2);
        // This call must come after myTextArea exists, because setEditable works on it.
        setDesignedEditable(true);
        setFont(getOptions().inputFont);
        // The options' input font is the default here, so the changed flag that setFont raises is
        // cleared again.
        setControlFontChanged(false);
        // A new control starts at the scroll pane's minimum size.
        setSize(myScrollPane.getMinimumSize());
        // These fields are filled directly with the defaults, which are the same values that read
        // and restoreDeafultColor use.
        myControlFont = getOptions().inputFont;
        myControlBackground = SystemColor.window;
        myControlForeground = SystemColor.textText;
    }

    // --------------------------- Konstruktor  -----------------------------
    PduiHtmlEditor() {
    }

    // --------------------------- addKeyListener  --------------------------
    /**
     * Registers a listener to the control that will receive a keyStroke event,
     * should the control have the focus. Note that this will only add an
     * listener to the test content of the control, while an FocusListener
     * listens to all channels of the control.
     * 
     * @param l
     *            KeyListener to add to the control
     * @see #removeKeyListener
     */
    public void addKeyListener(KeyListener l) {
        Checker.assertSwingThread();
        myTextArea.addKeyListener(l);
    }

    // --------------------------- removeKeyListener  -----------------------
    /**
     * Removes the listener that will receive a keyStroke event. Note that this
     * will only remove the listener to the test content of the control, while
     * an FocusListener listens to all channels of the control.
     * 
     * @param l
     *            KeyListener that should be removed from the control
     * @see #addKeyListener
     */
    public void removeKeyListener(KeyListener l) {
        Checker.assertSwingThread();
        myTextArea.removeKeyListener(l);
    }

    // ------------------------------------------------------------------------
    // ---------------------- myDesignedEditable-Methodiken -------------------
    // ------------------------------------------------------------------------

    /**
     * Defines whether the PduiHtmlEditor is designed as an editable control.
     * 
     * @param flag
     *            true for editable, false for not editable
     * @see #isDesignedEditable
     */
    public void setDesignedEditable(boolean flag) {
        // The design choice is stored before setEditable runs, because the setColors call inside
        // setEditable consults isDesignedEditable.
        myDesignedEditable = flag;
        setEditable(myDesignedEditable);
    }

    /**
     * Reveals whether the PduiHtmlEditor is designed as an editable control
     * at runtime.
     * 
     * @return a boolean set to true if designed editable or otherwise to false
     * @see #setDesignedEditable
     */
    public boolean isDesignedEditable() {
        return myDesignedEditable;
    }

    // --------------------------- Properties ---------------------------
    public ArrayList<PduiProperty> getProperties() {
        Checker.assertSwingThread();
        ArrayList<PduiProperty> list = super.getProperties();

        // The button doubles as storage: its background color holds the chosen value until
        // changedProperty reads it back. It starts with the color the text area currently shows.
        final PduiButton bgColorChooser = new PduiButton("Change Background");
        bgColorChooser.setBackgroundColor(getBackgroundColor());
        final PduiProperty bgColorChooserProperty = new PduiProperty(
                "Background Color:", bgColorChooser, false);
        bgColorChooser.addActionListener(new PduiActionListener() {
            public void actionOccured(PduiControl c, long d) {
                // A cancelled dialog returns null, which leaves both the button and the property
                // untouched.
                Color bgColor = JColorChooser.showDialog(getComponent(),
                        "Choose Background Color", getBackgroundColor());
                if (bgColor != null) {
                    bgColorChooser.setBackgroundColor(bgColor);
                    // Only the button and the changed flag are updated here; the control itself is
                    // recolored when changedProperty handles this property.
                    bgColorChooserProperty.setPropertyChanged(true);
                }
            }
        });
        list.add(bgColorChooserProperty);

        final PduiButton fgColorChooser = new PduiButton("Change Foreground");
        fgColorChooser.setBackgroundColor(getForegroundColor());
        final PduiProperty fgColorChooserProperty = new PduiProperty(
                "Foreground Color:", fgColorChooser, false);
        fgColorChooser.addActionListener(new PduiActionListener() {
            public void actionOccured(PduiControl c, long d) {
                Color fgColor = JColorChooser.showDialog(getComponent(),
                        "Choose Foreground Color", getForegroundColor());
                if (fgColor != null) {
                    fgColorChooserProperty.setPropertyChanged(true);
                    fgColorChooser.setBackgroundColor(fgColor);
                }
            }
        });

        list.add(fgColorChooserProperty);

        final PduiButton systemColorRestore = new PduiButton("System Color");
        final PduiProperty systemColorRestoreProperty = new PduiProperty(
                "Restore Default Colors:", systemColorRestore, false);
        systemColorRestore.addActionListener(new PduiActionListener() {
            public void actionOccured(PduiControl c, long d) {
                // This button stores no value; the changed flag alone leads changedProperty to
                // call restoreDeafultColor.
                systemColorRestoreProperty.setPropertyChanged(true);
            }
        });
        list.add(systemColorRestoreProperty);

        final PduiButton fontChanger = new PduiButton("Change Font");
        // The font button shows the current font and keeps the chosen one, which changedProperty
        // reads back through getFont.
        fontChanger.setFont(getFont());
        final PduiProperty fontChangerProperty = new PduiProperty(
                "Change Font:", fontChanger, false);
        fontChanger.addActionListener(new PduiActionListener() {
            public void actionOccured(PduiControl c, long d) {
                PduiFontChooser fontChooser = new PduiFontChooser(getFont());
                Font fnt = fontChooser.getChosenFont();
                // A null font from the chooser leaves the current setting as it is.
                if (fnt != null) {
                    fontChangerProperty.setPropertyChanged(true);
                    fontChanger.setFont(fnt);
                }
            }
        });
        list.add(fontChangerProperty);

        // The two-row table lists the answers "Ja" and "Nein"; changedProperty treats any text
        // other than "Ja" as not editable.
        PduiBasicTable table = new PduiBasicTable(1, new String[][] { { "Ja" },
                { "Nein" } });
        PduiMatchedEdit control = new PduiMatchedEdit(table, 4);
        control.setFreeEditable(false);
        control.setText(isDesignedEditable() ? "Ja" : "Nein");
        list.add(new PduiProperty("Editierbar:", control));

        return list;
    }

    // ------------------------ changedProperty ---------------------------
    public void changedProperty(PduiProperty p) {
        // Each branch matches a property name set in getProperties by exact string, so the names
        // in both methods must stay in sync.
        super.changedProperty(p);
        Checker.assertSwingThread();
        if (p.getName().equals("Background Color:")) {
            // The chosen color is stored in the button's background, not in a separate field.
            Color tempColor = ((PduiButton) p.getEditControl())
                    .getBackgroundColor();
            setBackgroundColor(tempColor);
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Foreground Color:")) {
            Color tempColor = ((PduiButton) p.getEditControl())
                    .getBackgroundColor();
            setForegroundColor(tempColor);
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Restore Default Colors:")) {
            restoreDeafultColor();
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Change Font:")) {
            Font tempFont = ((PduiButton) p.getEditControl()).getFont();
            setFont(tempFont);
            p.setPropertyChanged(false);
        } else if (p.getName().equals("Editierbar:")) {
            
            boolean editable = ((PduiMatchedEdit) p.getEditControl()).getText()
                   .equals("Ja");
            setDesignedEditable(editable);
        } 
    }

    // ------------------------------------------------------------------------
    // ------------------- Eigenschaften die miteinbezogen werden -------------
    // -------------------------------- bei Property enspsrechend ändern -------    

    // --------------------------- setBackgroundColor  ----------------------
    /**
     * Defines the backgroundColor for this control at runtime.
     * 
     * @param color
     *            Color that should be set
     * @see #getBackgroundColor
     */
    public void setBackgroundColor(Color color) {
        // Only the field is updated directly. setBackground applies it to the text area, and the
        // changed flag makes write store the color.
        myControlBackground = color;
        setBackground(-1);
        setControlBackgroundChanged(true);
    }

    // --------------------------- getBackgroundColor  ----------------------
    /**
     * Reveals the backgroundColor of the control.
     * 
     * @see #setBackgroundColor
     */
    public Color getBackgroundColor() {
        // Returns what the text area currently shows, which can be the focus highlight or the
        // disabled background rather than myControlBackground.
        return myTextArea.getBackground();
    }

    // --------------------------- setForegroundColor  ----------------------
    /**
     * Defines the foregroundColor for this control at runtime.
     * 
     * @param color
     *            Color that should be set
     * @see #getForegroundColor
     */
    public void setForegroundColor(Color color) {
        myControlForeground = color;
        setForeground(-1);
        setControlForegroundChanged(true);
    }

    // --------------------------- getForegroundColor  ----------------------
    /**
     * Reveals the foregroundColor of the control.
     * 
     * @see #setForegroundColor
     */
    public Color getForegroundColor() {
        // Returns what the text area currently shows, which can be the disabled foreground rather
        // than myControlForeground.
        return myTextArea.getForeground();
    }

    // --------------------------- setFont  ---------------------------------
    /**
     * Defines the font for this control at runtime.
     * 
     * @param font
     *            Font that should be set
     * @see #getFont
     */
	public void setFont(final java.awt.Font font) {
		// Before the text area exists the call does nothing, and myControlFont keeps its old
		// value.
		if (myTextArea != null) {
			new JGSwingCmd() {
				public void run() {
					// The field, the changed flag and the text area font are all updated inside
					// the command, so getFont reflects the new font only after the command has
					// run.
					myControlFont = font;
					setControlFontChanged(true);
					myTextArea.setFont(font);
				}
			}.goLater();
        }
    }
    
    /**
	 * Reveals the current font for this control
	 * 
	 * @return the Font used or null if no font could be retrieved
	 * @see #setFont
	 */
    public java.awt.Font getFont() {
    	return myControlFont;
    }

    // --------------------------- restoreDeafultColor  ---------------------
    /**
     * Restores the default colors of the control.
     */
    public void restoreDeafultColor() {
        // Uses the same system colors as the constructor and read, and clears both changed flags
        // so that write stores 0 for each color.
        myControlForeground = SystemColor.textText;
        setForeground(-1);
        setControlForegroundChanged(false);
        myControlBackground = SystemColor.window;
        setBackground(-1);
        setControlBackgroundChanged(false);
    }

    // ----------------------- setDesignTime  -------------------------------
    /**
     * Informs the control about the mode of the control.
     * 
     * @param state
     *            boolean set to true when the control is set in Designtime
     * @see #isDesignTime
     */
    public void setDesignTime(boolean state) {
        super.setDesignTime(state);
        Checker.assertSwingThread();
        // At design time the text area is disabled so that clicks and typing do not alter its
        // content.
        myTextArea.setEnabled(!state);
    }

    // ---------------------- setShape  -------------------------------------
    public void setShape(Rectangle newShape) {
        super.setShape(newShape);
        Checker.assertSwingThread();
        // Keeps the scroll pane's preferred size equal to the control's size after every reshape.
        myScrollPane.setPreferredSize(getSize());
    }

    // ---------------------- disable  --------------------------------------
    /**
     * Makes the control unselectable and giever of the default colors which are
     * disabled Foreground and disabled Background.
     * @see #enable
     */
    public void disable() {
        super.disable();
        // The text area is changed only when the control now reports itself disabled; hiding the
        // caret leaves no cursor in the disabled editor.
        if (!isEnabled()) {
            new JGSwingCmd() {
                public void run() {
                    myTextArea.getCaret().setVisible(false);
                    myTextArea.setEnabled(false);
                    setColors();
                }
            }.goLater();
        }
    }

    // ---------------------- enable  ---------------------------------------
    /**
     * Gives the control back functionality and default colors
     * @see #disable
     */
    public void enable() {
        super.enable();
        // Mirrors disable: the text area is re-enabled and recolored only when isEnabled, which is
        // false while the control is locked, now reports true.
        if (isEnabled()) {
            new JGSwingCmd() {
                public void run() {
                    myTextArea.setEnabled(true);
                    setColors();
                }
            }.goLater();
        }
    }

    // --------------------- setColors  -------------------------------------
    /**
     * Sets the colors dependend on the runtime status of the control.
     */
    public void setColors() {
        // Recomputes both colors from the current state and is called after changes to focus,
        // enabled state, editability or text.
        setForeground(-1);
        setBackground(-1);
    }

    // -------------------------- setForeground  ----------------------------
    private void setForeground(int line) {
    	final PduiOptions options = getOptions();
        new JGSwingCmd() {
            public void run() {
                // When the control is disabled and no disabledForeground is configured, the text
                // area keeps whatever foreground it already had.
                if (!isEnabled()) {
                    if (options != null && options.disabledForeground != null) {
                        myTextArea.setForeground(options.disabledForeground);
                    }
                } else {
                    myTextArea.setForeground(myControlForeground);
                }
            }
        }.goLater();

    }

    // ------------------------ setBackground  ------------------------------
    private void setBackground(int line) {
    	final PduiOptions options = getOptions();
        new JGSwingCmd() {
            public void run() {
                // Focus wins first. Otherwise an enabled control shows myControlBackground if it
                // is designed editable, if read-only editors are not meant to look disabled, if
                // there is no main frame, or if the active control mode is 1. Every other case
                // uses options.disabledBackground.
                if (hasFocus()) {
                    myTextArea.setBackground(options.highlightedFocus);
                } else if (isEnabled()
                        && (isDesignedEditable()
                                || !(ineditableLooksLikeDisabled()) || getMainFrame() == null || getMainFrame().getActiveControlMode() == 1)) {
                    myTextArea.setBackground(myControlBackground);
                } else {
                    myTextArea.setBackground(options.disabledBackground);
                }
            }
        }.goLater();
    }

    // ---------------------- setEditable  ----------------------------------
    /**
     * Defines whether the text can be edited and updates the colors.
     * @see #setDesignedEditable
     */
    public void setEditable(boolean flag) {
        Checker.assertSwingThread();
        // Unlike setDesignedEditable, this changes only the text area and leaves the design-time
        // flag as it was.
        myTextArea.setEditable(flag);
        setColors();
    }

    public boolean isEnabled() {
        // A locked control counts as disabled, whatever the base class says.
        if (isLocked()) {
            return false;
        }
        return super.isEnabled();
    }

    public boolean canReceiveFocus(int line) {
        // A locked control never takes focus and an enabled one always does; every other case
        // defers to the base rule.
        if (isLocked()) {
            return false;
        }
        if (isEnabled()) {
            return true;
        }
        return super.canReceiveFocus(line);
    }

    // ---------------------- mousePressed  ---------------------------------
    // Compare interface MouseListener
    public void mousePressed(MouseEvent e) {
        // An event already consumed elsewhere is ignored, and every event handled here is consumed
        // at the end so it is not processed again.
        if (e.isConsumed()) {
            return;
        }
        super.mousePressed(e);
        // getMainFrame must not return null here, because its result is used without a check.
        PduiInputManager inputManager = getMainFrame().getInputManager();
        // Focus is moved through the input manager only at runtime and only for an enabled
        // control.
        if (!(isDesignTime()) && isEnabled()) {
            inputManager.setFocusTo(this, 0, true, true, 4001, false, null);
        }
        e.consume();
    }

    // ---------------------- focusGained  ----------------------------------
    public void focusGained(boolean again) {
        super.focusGained(again);
        new JGSwingCmd() {
            public void run() {
                // Keyboard focus moves into the text area only for an enabled, editable editor
                // that still holds the control focus when the command runs; setColors then applies
                // the focus highlight.
                if (hasFocus() && isEnabled() && myTextArea.isEditable()) {
                    myTextArea.requestFocus();
                    setColors();
                }
            }
        }.goLater();
    }

    // ---------------------- focusLost  ------------------------------------
    public void focusLost() {
        super.focusLost();
        new JGSwingCmd() {
            public void run() {
                // The caret is hidden and the colors are recomputed so that the focus highlight is
                // dropped.
                myTextArea.getCaret().setVisible(false);
                setColors();
            }
        }.goLater();
    }

    // ---------------------- getComponent  ---------------------------------
    public javax.swing.JComponent getComponent() {
        // The scroll pane, not the text area, is the component placed in the layout.
        return myScrollPane;
    }

    // ---------------------- allowsCustomBorder  ---------------------------
    protected boolean allowsCustomBorder() {
        return true;
    }

    // ---------------------- getContent  -----------------------------------
    public String getContent() {
        return getText();
    }

    // ---------------------- getText  --------------------------------------
    public String getText() {
        // go runs the read through a JGSwingCmd and returns the text area's text as its result.
        return (String) new JGSwingCmd() {
            public Object runWithReturn() {
                return myTextArea.getText();
            }
        }.go();
    }

    public void setText(String text, int line) {
    	setText(text);
    }
    
    
    // ---------------------- setText  --------------------------------------
    public void setText(final String text) {
    	// The text is replaced first, with trailing text trimmed by GarviNia.trimRight; a second
    	// command then resets both scroll bars so the view starts at the top left of the new
    	// content.
    	new JGSwingCmd() {
    	    public void run() {
    	        myTextArea.setText(GarviNia.trimRight(text));
    	        setColors();
    	    }
    	}.go();
    	new JGSwingCmd() {
            public void run() {
                myScrollPane.getHorizontalScrollBar().setValue(0);
                myScrollPane.getVerticalScrollBar().setValue(0);
            }
        }.goLater(true);

    }

    public int getTypeIdentifier() {
        return 13;
    }

    public String getDescription() {
        return "Fließtext";
    }

    public void reset() {
        // Clearing goes through setText, so the scroll position is reset as well.
        setText("");
    }

    public boolean allowsResize(int direction) {
        return true;
    }

    public JMenuItem getContextMenu() {
		// The context menu is the one the inner editor provides.
		return myTextArea.getContextMenu();
	}

    
}
