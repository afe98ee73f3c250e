/*
 * Provides an editable table control that wraps a JGEditTable panel, hands its colours and table
 * font to that panel, and saves them after the base control's data. write() emits the background
 * RGB, the foreground RGB and a "name,style,size" font line, and read() parses the same order back
 * for protocol 34 or later. getProperties() supplies editors: the Ja/Nein choices come back
 * through changedProperty(), while the colour and font buttons act on the panel directly through
 * dialogs. Several methods assert that they run on the Swing thread, and setBold() and getText()
 * reach the panel through JGSwingCmd.
 */
package zenderen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

import garvinia.Checker;
import garvinia.JGEditTable;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGSwingCmd;

@SuppressWarnings("serial")
public class PduiEditTable extends PduiControl implements Cloneable {

    /**
     * Always a JGEditTable once the constructor, clone() or read() has run, which is what the
     * casts in the colour and font accessors rely on.
     */
    private JPanel myPanel;
    
    /**
     * Set only through the "Platzhalter:" property and not written by write() here;
     * setDesignTime() is where it affects the text colour.
     */
    private boolean myIsPlaceholder;
    
    @Override
    public Object clone() {
        Checker.assertSwingThread();

        // A fresh panel replaces the one carried over by super.clone(), so the copy and the
        // original never share a Swing component. Listeners are registered on the clone itself,
        // and the colours and font are then read from this control's panel and applied to the
        // clone's new panel.
        PduiEditTable result = (PduiEditTable) super.clone();
        result.myPanel = new JGEditTable();
        result.myPanel.addMouseMotionListener(result);
        result.myPanel.addMouseListener(result);
        result.setBackgroundColor(getBackgroundColor());
        result.setForegroundColor(getForegroundColor());
        result.setTableFont(getTableFont());
        return result;        
    }

    /**
     * The order here (base data, background, foreground, font line) must match the order read()
     * consumes. The font line uses the face name, e.g. a face "Times New Roman" with style 1 and
     * size 12 yields "Times New Roman,1,12".
     */
    public void write(OutputStream out) throws IOException {
        super.write(out);
        GarviNia.writeInt(out, getBackgroundColor().getRGB());
        GarviNia.writeInt(out, getForegroundColor().getRGB());
        GarviNia.println(out, getTableFont().getFontName() + "," + getTableFont().getStyle() + "," + getTableFont().getSize());
    }

    protected void read(JGInputStream in) throws IOException {
        super.read(in);
        
        Checker.assertSwingThread();

        // The panel is recreated before anything is parsed because the colour and font setters
        // below write into it. It is created even for older protocols that carry no appearance
        // data.
        myPanel = new JGEditTable();
        myPanel.addMouseListener(this);
        myPanel.addMouseMotionListener(this);

        // Streams below protocol 34 end after the base data, leaving whatever colours and font the
        // new panel starts with.
        if (in.getProtocol() >= 34) {
	        Color bgColor = new Color(in.readInt());
	        Color fgColor = new Color(in.readInt());
	        Font ctrlFont = null; 
	        String tempProperty = in.readToken();
	        int temp1 = tempProperty.indexOf(',');
	        int temp2 = tempProperty.indexOf("null");
	        // tempFlag takes the larger of the comma index and the "null" index, so a first token
	        // holding a comma or the literal null skips the loop. Example: "Times New Roman,1,12"
	        // arrives as "Times", "New", "Roman,1,12"; "Times" holds neither, so the loop appends
	        // two more tokens before a comma appears.
	        int tempFlag = temp1 > temp2 ? temp1 : temp2;
	        // Font names may contain spaces, so read tokens until the separator shows up
	        while (tempFlag < 0) {
	            tempProperty += " " + in.readToken();
	            tempFlag = tempProperty.indexOf(',');
	        }
	        // Only a bare null maps to no font; anything else is split on commas, so the font name
	        // itself cannot contain a comma.
	        if (tempProperty.equals("null")) {
	            ctrlFont = null;
	        } else {
	            // Delimiters set by nextToken(",") persist, so the final nextToken() also splits
	            // on commas and yields the size, e.g. "12".
	            StringTokenizer token = new StringTokenizer(tempProperty);
	            String name = token.nextToken(",");
	            int style = Integer.parseInt(token.nextToken(","));
	            int size = Integer.parseInt(token.nextToken());
	            ctrlFont = new Font(name, style, size);
	        }
	        setBackgroundColor(bgColor);
	        setForegroundColor(fgColor);
	        setTableFont(ctrlFont);
        }

        // Applies the stored shape again now that the panel has been replaced.
        setShape(getShape());
    }
    
    
    public PduiEditTable() {
        Checker.assertSwingThread();

        myIsPlaceholder = false;
        myPanel = new JGEditTable();
        myPanel.addMouseListener(this);
        myPanel.addMouseMotionListener(this);
        Dimension d = new Dimension();
        d.setSize(300, 100);
        // A new table starts at 300 by 100.
        setSize(d);
        // Marks this control as a table.
        addAttribute("_isTable");
    }

    /**
     * The text argument does not drive the size. The shape becomes the panel's minimum size plus
     * one in each direction, never below 10; e.g. a minimum of 5 by 40 gives a 10 by 41 shape.
     */
    public void setText(String text) {
        Checker.assertSwingThread();
        java.awt.Rectangle shape = getShape();
        shape.width = Math.max(10, myPanel.getMinimumSize().width + 1);
        shape.height = Math.max(10, myPanel.getMinimumSize().height + 1);
        setShape(shape);
    }

    public JComponent getComponent() {
        return myPanel;
    }

    protected void setDefaultBorder() {
        super.setDefaultBorder();
    }

    /**
     * Each block builds one editor and appends it to the base list. The Ja/Nein editors are fixed
     * choice lists with free editing off, and their changes return through changedProperty(). The
     * three buttons instead apply a colour or font to the panel as soon as their dialog returns a
     * value.
     */
    public ArrayList getProperties() {
        ArrayList list = super.getProperties();

        PduiBasicTable table;
        PduiButton colorChooser;
        PduiMatchedEdit control;

        {
            table = new PduiBasicTable(1, new String[][] { {"Ja"}, {"Nein"} });
            control = new PduiMatchedEdit(table, 4);
            control.setFreeEditable(false);
            // The editor opens on the current placeholder state.
            if (myIsPlaceholder) {
                control.setText("Ja");
            } else {
                control.setText("Nein");
            }
            list.add(new PduiProperty("Platzhalter:", control));
        }

        {
            table = new PduiBasicTable(1, new String[][] { {"Ja"}, {"Nein"} });
            control = new PduiMatchedEdit(table, 4);
            control.setFreeEditable(false);
            list.add(new PduiProperty("Fett:", control));
        }

        {
            colorChooser = new PduiButton("Change Background");
            colorChooser.addActionListener(new PduiActionListener() {
                public void actionOccured(PduiControl c, long d) {
                    // showDialog returns null when the dialog is cancelled, so a cancel leaves the
                    // colour unchanged.
                    Color bgColor = JColorChooser.showDialog(getComponent(), "Choose Background Color", getBackgroundColor());
                    if (bgColor != null) {                        
                        setBackgroundColor(bgColor);
                    }
                }
            });
            list.add(new PduiProperty("Background Color:", colorChooser));
        }

        {
            colorChooser = new PduiButton("Change Foreground");
            colorChooser.addActionListener(new PduiActionListener() {
                public void actionOccured(PduiControl c, long d) {
                    Color fgColor = JColorChooser.showDialog(getComponent(), "Choose Foreground Color", getForegroundColor());
                    if (fgColor != null) {
                        setForegroundColor(fgColor);
                    }
                }
            });
            list.add(new PduiProperty("Foreground Color:", colorChooser));
        }

        {
            colorChooser = new PduiButton("Change Font");
            colorChooser.addActionListener(new PduiActionListener() {
                public void actionOccured(PduiControl c, long d) {
                    // The chooser is modal and shows itself in its constructor, so getChosenFont()
                    // runs only after the dialog is closed. It returns null unless OK was pressed.
                    PduiFontChooser fontChooser = new PduiFontChooser(getTableFont());
                    Font fnt = fontChooser.getChosenFont();

                    if (fnt != null) {
                        setTableFont(fnt);
                    }
                }
            });
            list.add(new PduiProperty("Change Font:", colorChooser));
        }

        return list;
    }

    /**
     * Names are matched against property labels including the colon. "Table:" is not created by
     * this class's getProperties() and expects a PduiEditText editor.
     */
    public void changedProperty(PduiProperty p) {
        super.changedProperty(p);

        if (p.getName().equals("Table:")) {
            setText(((PduiEditText) p.getEditControl()).getText());
        } else if (p.getName().equals("Platzhalter:")) {
            myIsPlaceholder = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
        } else if (p.getName().equals("Fett:")) {
            setBold(((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"));
        }
    }
    
    public void setBold (final boolean bold) {
        // Runs later on the Swing thread through goLater(), so the font has not changed yet when
        // this method returns. Only the bold bit changes: an italic font (style 2) becomes 3 when
        // bold is set, and 3 goes back to 2 when it is cleared.
        new JGSwingCmd() {
            public void run() {
                Font oldFont = myPanel.getFont();
                int style = oldFont.getStyle();
                if (bold) {
                    style |= Font.BOLD;
                } else {
                    style &= ~Font.BOLD;
                }
                myPanel.setFont(oldFont.deriveFont(style));
            }
        }.goLater();
    }

    public int getTypeIdentifier() {
        return TYPE_PDUIARRAY;
    }

    public String getDescription() {
        return "Text";
    }

    /**
     * Changes the design-time flag of this control. Outside design time a
     * placeholder table is drawn in the control colour.
     * @param state true if the control is in Design Mode, else false
     */
    public void setDesignTime(boolean state){
        super.setDesignTime(state);

        Checker.assertSwingThread();

        // myIsPlaceholder is read only here, so a change to the placeholder property shows only
        // after the next design-time switch.
        if (myIsPlaceholder && !isDesignTime()) {
            myPanel.setForeground(SystemColor.control);
        } else {
            myPanel.setForeground(SystemColor.textText);
        }
    }
    
    /**
     * Gets the Text of the Control
     * @return the name of the table panel, or null if there is no panel
     */
    public String getText() {
        if (myPanel == null) {
            return null;
        }

        // The panel name is read through JGSwingCmd.go(), which hands back the value stored in
        // jgresult.
        String result = (String) new JGSwingCmd() {
            public void run() {
                jgresult = myPanel.getName();
            }
        }.go();

        return result;
    }

    public void setAttributes(DisplayAttributes attributes) {
        PduiOptions options = getOptions();

        Color background = SystemColor.control;
        Color foreground = SystemColor.controlText;

        // In reverse mode each colour comes from the options when set, and otherwise each RGB
        // component of the system colour is inverted, e.g. a component of 200 becomes 55.
        // Background and foreground are chosen independently, so one may come from the options
        // while the other is inverted.
        if (attributes.isReverse()) {
            if (options != null && options.reverseBackground != null) {
                background = options.reverseBackground;
            } else {
                background = new Color(255 - background.getRed(), 
                                       255 - background.getGreen(), 
                                       255 - background.getBlue());
            }
            if (options != null && options.reverseForeground != null) {
                foreground = options.reverseForeground;
            } else {
                foreground = new Color(255 - foreground.getRed(), 
                                       255 - foreground.getGreen(), 
                                       255 - foreground.getBlue());
            }
        }
        
        myPanel.setBackground(background);
        myPanel.setForeground(foreground);
    }
    
    /**
     * Every resize direction is accepted.
     */
    public boolean allowsResize(int direction) {
        return true;
    }
    
    /**
     * This accessor and the three that follow only delegate to the panel, so they act on whichever
     * panel myPanel holds at the time of the call.
     */
    public void setBackgroundColor(Color bgColor) {
        ((JGEditTable)myPanel).setBackgroundColor(bgColor);
    }
    
    public Color getBackgroundColor() {
        return ((JGEditTable)myPanel).getBackgroundColor();
    }
    
    public void setForegroundColor(Color fgColor) {
        ((JGEditTable)myPanel).setForegroundColor(fgColor);
    }
    
    public Color getForegroundColor() {
        return ((JGEditTable)myPanel).getForegroundColor();
    }
    
    public Font getTableFont() {
        return ((JGEditTable)myPanel).getTableFont();
    }
    
    public void setTableFont(Font newFont) {
        ((JGEditTable)myPanel).setTableFont(newFont);
    }
    
}
