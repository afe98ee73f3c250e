/*
 * Holds the default attributes for new table elements: border sides, width and color, fill, text
 * distances, font size and line breaking. `write` stores each value under a key, and `readMyValue`
 * sets the matching field when given that key in angle brackets. `editProperties` opens a modal
 * dialog seeded with the current values and copies the edited values back only when OK was
 * pressed. `clone` yields a separate object, so one set of defaults can be changed without
 * touching another.
 */
package midevia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.io.PrintWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
The <code> PduiRGTableDefaults </code> class handles the presetting of attributes of all table elements.
 */
public class PduiRGTableDefaults implements Cloneable {

    public boolean myIsBorderTop = false;
    public boolean myIsBorderBottom = false;
    public boolean myIsBorderLeft = false;
    public boolean myIsBorderRight = false;
    /**
     * Border width in points; the dialog shows it in cm and converts it back to points when read.
     */
    public double myBorderWidth = 0;
    public Color myBorderColor = Color.black;
    public boolean myIsFilled = false;
    public Color myFillColor = Color.white;
    /**
     * Horizontal and vertical space between a cell's border and its text, in points.
     */
    public double myXDistance = 0;
    public double myYDistance = 0;
    /**
     * Default font size of cell text.
     */
    public int myPointSize = 10;
    public boolean myIsBreakText = true;

    @Override
    public Object clone() {

        // Stays null if cloning fails, so callers then receive null after the error dialog.
        PduiRGTableDefaults result = null;

        try {
            // Each field is a primitive or an immutable Color, so copying the values is enough to
            // make the copy independent.
            result = (PduiRGTableDefaults) super.clone();
            result.myIsBorderTop = myIsBorderTop;
            result.myIsBorderBottom = myIsBorderBottom;
            result.myIsBorderLeft = myIsBorderLeft;
            result.myIsBorderRight = myIsBorderRight;
            result.myBorderWidth = myBorderWidth;
            result.myBorderColor = myBorderColor;
            result.myIsFilled = myIsFilled;
            result.myFillColor = myFillColor;
            result.myXDistance = myXDistance;
            result.myYDistance = myYDistance;
            result.myPointSize = myPointSize;
            result.myIsBreakText = myIsBreakText;
        } catch (CloneNotSupportedException e) {
            // value is initialized to null
            JOptionPane.showMessageDialog(null, e);
        }

        return result;
    }

    /** write default values to file
     @param f stream to write to
     */
    public void write(PrintWriter f) {
        // Each key matches the one `readMyValue` checks for, there wrapped in angle brackets, e.g.
        // pointsize and <pointsize>; a new field needs a line in both methods.
        try {
            PduiRGArea.writeValue(f, "isbordertopdefault", myIsBorderTop);
            PduiRGArea.writeValue(f, "isborderbottomdefault", myIsBorderBottom);
            PduiRGArea.writeValue(f, "isborderleftdefault", myIsBorderLeft);
            PduiRGArea.writeValue(f, "isborderrightdefault", myIsBorderRight);
            PduiRGArea.writeValue(f, "borderwidthdefault", myBorderWidth);
            PduiRGArea.writeValue(f, "bordercolordefault", myBorderColor);
            PduiRGArea.writeValue(f, "isfilleddefault", myIsFilled);
            PduiRGArea.writeValue(f, "fillcolordefault", myFillColor);
            PduiRGArea.writeValue(f, "xdistancedefault", myXDistance);
            PduiRGArea.writeValue(f, "ydistancedefault", myYDistance);
            PduiRGArea.writeValue(f, "pointsize", myPointSize);
            PduiRGArea.writeValue(f, "breaktext", myIsBreakText);
        } catch (Exception e) {
            // An exception stops writing at that point, so the later keys are missing from the
            // output.
            e.printStackTrace();
        }

    }

    /** read values for table from file pointer
     @param address XML address
     @param value XML value to set
     */
    public void readMyValue(String address, String value) {
        // Unknown addresses match no branch and are ignored; `Boolean.valueOf` gives false for any
        // text other than "true" in any case.
        if (address.equals("<isbordertopdefault>")) {
            myIsBorderTop = Boolean.valueOf(value);
        }
        if (address.equals("<isborderbottomdefault>")) {
            myIsBorderBottom = Boolean.valueOf(value);
        }
        if (address.equals("<isborderleftdefault>")) {
            myIsBorderLeft = Boolean.valueOf(value);
        }
        if (address.equals("<isborderrightdefault>")) {
            myIsBorderRight = Boolean.valueOf(value);
        }
        if (address.equals("<borderwidthdefault>")) {
            myBorderWidth = Double.parseDouble(value);
        }
        if (address.equals("<bordercolordefault>")) {
            // Colors are stored as a packed RGB integer, e.g. 16711680 (0xFF0000) gives pure red,
            // always opaque.
            myBorderColor = new Color(Integer.parseInt(value));
        }
        if (address.equals("<isfilleddefault>")) {
            myIsFilled = Boolean.valueOf(value);
        }
        if (address.equals("<fillcolordefault>")) {
            myFillColor = new Color(Integer.parseInt(value));
        }
        if (address.equals("<xdistancedefault>")) {
            myXDistance = Double.parseDouble(value);
        }
        if (address.equals("<ydistancedefault>")) {
            myYDistance = Double.parseDouble(value);
        }
        if (address.equals("<pointsize>")) {
            // Malformed numeric text throws NumberFormatException to the caller and leaves this
            // field unchanged.
            myPointSize = Integer.parseInt(value);
        }
        if (address.equals("<breaktext>")) {
            myIsBreakText = Boolean.valueOf(value);
        }

    }

    /** opens the user interface and sets the changed values
     @param g graphic context used
     */
    public void editProperties(Graphics2D g) {

        JDialog d = new JDialog((Frame) null, "Standard Eigenschaften von Tabellenfeldern");
        Container contentPane = d.getContentPane();
        // The layout size matches the bounds set below, so the absolute positions fit inside the
        // window.
        contentPane.setLayout(new XYLayout(430, 345));
        //
        //  create area for defaults
        PduiRGTableDefaultsProperties dp = new PduiRGTableDefaultsProperties(myBorderWidth, myBorderColor, myIsFilled, myFillColor, myIsBorderTop, myIsBorderBottom,
                myIsBorderLeft, myIsBorderRight, myXDistance, myYDistance, myPointSize, myIsBreakText);
        //
        //  create buttonpanel
        PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);

        //
        //  add do dialog
        contentPane.add("10,10", dp.getPanel());
        // The button panel sits below the defaults panel and records which button closed the
        // dialog.
        contentPane.add("20,275", bp.getPanel());

        //
        //  calc measures
        d.setBounds(0, 0, 430, 345);
        // A fixed size keeps the absolute layout positions valid.
        d.setResizable(false);
        //
        //  center on screen
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog, e.g. on a 1920x1080 screen x = (1920-430)/2 = 745 and y =
        // (1080-345)/2 = 367 after integer division.
        d.setLocation((int) ((sd.getWidth() - d.getWidth()) / 2.0), (int) (sd.getHeight() - d.getHeight()) / 2);
        d.setModal(true);
        // Modal display blocks here until the dialog closes, so the values below are read only
        // after editing ends.
        d.setVisible(true); // will block

        //
        //  set new values if ok was pressed
        if (bp.isButtonOK()) {
            // Only an OK closes the dialog with new values applied; on cancel every default stays
            // as it was. The getters return distances and width converted from cm to points.
            myBorderWidth = dp.getLineWidth();
            myBorderColor = dp.getLineColor();
            myIsFilled = dp.getIsFilled();
            myFillColor = dp.getBackground();
            myIsBorderTop = dp.getIsBorderTop();
            myIsBorderBottom = dp.getIsBorderBottom();
            myIsBorderLeft = dp.getIsBorderLeft();
            myIsBorderRight = dp.getIsBorderRight();
            myXDistance = dp.getXDistance();
            myYDistance = dp.getYDistance();
            myPointSize = dp.getPointSize();
            myIsBreakText = dp.getIsBreakText();
        }

    }

}
