/*
 * Builds a Swing form for editing a barcode's number, type, font size, rotation, number visibility
 * and size, and reads the edited values back. The constructor stores the starting values, places
 * every widget at fixed coordinates, and hooks one listener to both the type and size combos so
 * barcodeTypeChanged refills the width and height fields. A size index above 0 fills those fields
 * from the standard size table and locks them, while index 0 unlocks them and shows the stored
 * width and height. The getters read the widgets, not the stored fields, so they return the user's
 * edits.
 */
package midevia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PduiRGBarcodeProperties {

    private String myBarcode;
    private boolean myAcceptShorterNumbers;
    private int myBarcodeType;
    private int myRotation;
    private int myBarcodeDimension;
    private boolean myIsNumberVisible;
    private double myWidth;
    private double myHeight;

    private JPanel myPanel;
    private JTextField myBarcodeField;
    private JCheckBox myAcceptShorterNumbersField;
    private JComboBox myBarcodeTypeField;
    private JComboBox myRotationField;
    private JCheckBox myIsNumberVisibleField;
    private JTextField myFontSizeField = new JTextField(new PositiveFloatDocument(), "", 5);
    private JComboBox myStandardDimensionField = new JComboBox(PduiRGBarcode.DIMENSION_STANDARD);
    private JTextField myWidthField = new JTextField(5);
    private JTextField myHeightField = new JTextField(5);

    public PduiRGBarcodeProperties(String barcode, boolean acceptShorterNumbers, int barcodetype,
            boolean isnumbervisible, int barcodedimension, double width, double height, int rotation, float fontSize) {
        // A null barcode throws a NullPointerException here.
        myBarcode = new String(barcode);
        myAcceptShorterNumbers = acceptShorterNumbers;
        myBarcodeType = barcodetype;
        myBarcodeDimension = barcodedimension;
        myIsNumberVisible = isnumbervisible;
        myRotation = rotation;
        myWidth = width;
        myHeight = height;

        myPanel = new JPanel();
        myPanel.setLayout(new XYLayout(404, 245));

        myBarcodeField = new JTextField(myBarcode, 18);

        myAcceptShorterNumbersField = new JCheckBox("ggf. ergänzen", myAcceptShorterNumbers);
        myBarcodeTypeField = new JComboBox(PduiRGBarcode.BARCODE_NAME);
        myRotationField = new JComboBox(PduiRGBarcode.ROTATION_NAME);
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside the
        // list, so the type, rotation and size arguments must fit their arrays.
        myBarcodeTypeField.setSelectedIndex(myBarcodeType);
        myRotationField.setSelectedIndex(myRotation);
        myFontSizeField.setText("" + fontSize);
        // The listeners are added only later, so this selection does not yet trigger
        // barcodeTypeChanged.
        myStandardDimensionField.setSelectedIndex(myBarcodeDimension);

        myIsNumberVisibleField = new JCheckBox("Barcode-Nr. anzeigen", myIsNumberVisible);

        // Barcode
        myPanel.add("20,20", new JLabel("Barcode-Nr.:"));
        myPanel.add("100,20", myBarcodeField);
        myPanel.add("100,42", myAcceptShorterNumbersField);
        myPanel.add("20,80", new JLabel("Barcode-Typ:"));
        myPanel.add("100,80", myBarcodeTypeField);
        myPanel.add("20,110", new JLabel("Schriftgröße:"));
        myPanel.add("100,110", myFontSizeField);
        myPanel.add("20,140", new JLabel("Drehwinkel:"));
        myPanel.add("100,140", myRotationField);
        myPanel.add("280,120", new JLabel("Größe:"));
        myPanel.add("250,142", myStandardDimensionField);
        myPanel.add("250,170", new JLabel("Breite:"));
        myPanel.add("290,167", myWidthField);
        myPanel.add("350,170", new JLabel("mm"));
        myPanel.add("250,195", new JLabel("Höhe:"));
        myPanel.add("290,192", myHeightField);
        myPanel.add("350,195", new JLabel("mm"));
        myPanel.add("20,190", myIsNumberVisibleField);

        // keep the dimension fields in sync with the selected barcode type and size
        myBarcodeTypeField.addActionListener(barcodeTypeListener);
        myStandardDimensionField.addActionListener(barcodeTypeListener);
        // The width and height fields start empty and are first filled by this call.
        barcodeTypeChanged();
    }

    /**
     * As an instance field initializer, this runs before the constructor body, so the listener is
     * already set when the constructor registers it.
     */
    ActionListener barcodeTypeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            barcodeTypeChanged();
        }
    };

    // barcodedimension is counted from 1!
    // barcodedimension = 1, 2, 3...
    // possible values for xory :
    // 1 = width, 2 = height
    public static double getDimension(int barcodetype, int barcodedimension, int xory) {
        double dblreturn;

        // SIZESTANDARD[barcodetype] is read as comma-separated "WxH" entries, and barcodedimension
        // - 1 of them are skipped. For "10x20,30x40" with dimension 2 and xory 2, "10x20" is
        // skipped, "30x40" is split on "x", and 40 is returned. Any xory other than 2 gives the
        // first number. A dimension past the last entry throws NoSuchElementException, and a
        // non-numeric part throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(PduiRGBarcode.SIZESTANDARD[barcodetype], ",");
        for (int i = 1; i < barcodedimension; i++) {
            st.nextToken();
        }
        String tempstring = st.nextToken();
        st = new StringTokenizer(tempstring, "x");
        dblreturn = Double.parseDouble(st.nextToken().trim());
        if (xory == 2) {
            dblreturn = Double.parseDouble(st.nextToken().trim());
        }
        return dblreturn;
    }

    private void barcodeTypeChanged() {
        myBarcodeType = myBarcodeTypeField.getSelectedIndex();
        // Types 3 and up have no size table: they always use size index 0 and the size combo is
        // locked. setSelectedIndex fires the shared listener, which may re-enter this method; the
        // nested run reaches the same state.
        if (myBarcodeType >= 3) {
            myStandardDimensionField.setSelectedIndex(0);
            myStandardDimensionField.setEnabled(false);
        } else {
            myStandardDimensionField.setEnabled(true);
        }

        // The combo index is passed unchanged as the 1-based dimension, so index 0 is the free
        // size and index 1 maps to the first table entry.
        myBarcodeDimension = myStandardDimensionField.getSelectedIndex();
        if (myBarcodeDimension > 0) {
            myWidthField.setEnabled(false);
            myHeightField.setEnabled(false);
            // Only the text fields change here; myWidth and myHeight keep their constructor
            // values.
            myWidthField.setText(String.valueOf(getDimension(myBarcodeType, myBarcodeDimension, 1)));
            myHeightField.setText(String.valueOf(getDimension(myBarcodeType, myBarcodeDimension, 2)));
        } else {
            // Switching back to index 0 shows the constructor's width and height again, so values
            // typed earlier in these fields are replaced.
            myWidthField.setEnabled(true);
            myHeightField.setEnabled(true);
            // The stored width is multiplied by 10 before pointToCm and rounded to 2 decimals,
            // which matches the "mm" label next to the field.
            myWidthField.setText(new Double(PduiRGFunctions.roundToDecimals(
                    PduiRGFunctions.pointToCm(myWidth * 10), 2)).toString());
            myHeightField.setText(new Double(PduiRGFunctions.roundToDecimals(
                    PduiRGFunctions.pointToCm(myHeight * 10), 2)).toString());
        }

    }

    public JPanel getPanel() {
        return myPanel;
    }

    public String getBarcodeNumber() {
        return myBarcodeField.getText();
    }

    public float getFontSize() {
        try {
            // Empty or unparsable text prints the stack trace and gives 0.
            return Float.parseFloat(myFontSizeField.getText());
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0F;
        }
    }

    public int getBarcodeType() {
        return myBarcodeTypeField.getSelectedIndex();
    }

    public int getRotation() {
        return myRotationField.getSelectedIndex();
    }

    /**
     * Returns 0 for the free size, the same index scheme that barcodeTypeChanged uses.
     */
    public int getBarcodeDimension() {
        return myStandardDimensionField.getSelectedIndex();
    }

    public boolean getNumberVisibility() {
        return myIsNumberVisibleField.isSelected();
    }

    public double getWidth() {
        // The text is divided by 10 before cmToPoint, undoing the factor of 10 applied when it was
        // displayed. The second argument is built from myWidth on the same scale.
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myWidthField.getText(),
                (PduiRGFunctions.pointToCm(myWidth) * 10)) / 10);
    }

    public double getHeight() {
        // Mirrors getWidth for the height field and myHeight.
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myHeightField.getText(),
                (PduiRGFunctions.pointToCm(myHeight) * 10)) / 10);
    }

    public boolean getAcceptShorterNumbers() {
        return myAcceptShorterNumbersField.isSelected();
    }

}
