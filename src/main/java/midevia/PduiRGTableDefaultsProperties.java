package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** PduiRGTableDefaultsProperties describes the property panel for default values of all table elements.
 */
public class PduiRGTableDefaultsProperties {

    /**
     * Initial values from the constructor. The numeric ones are passed again to stringToDouble
     * when the text fields are read back.
     */
    private double myLineWidth;
    private Color myLineColor;
    private boolean myIsFilled;
    private Color myBackground;
    private double myXDistance;
    private double myYDistance;
    private int myPointSize;
    private boolean myIsBorderTop;
    private boolean myIsBorderBottom;
    private boolean myIsBorderLeft;
    private boolean myIsBorderRight;
    private JPanel myPanel;
    private JTextField myLineWidthField;
    private PduiRGColorBox myLineColorBox;
    private JCheckBox myIsFilledField;
    private PduiRGColorBox myBackgroundColorBox;
    private PduiRGBorderProps myBorderProps;
    private JTextField myXDistanceField;
    private JTextField myYDistanceField;
    private PduiRGPointsizeChooser myPointsizeChooser;
    private JCheckBox myIsBrakeTextField;
    private boolean myIsBreakText;

    /** Constructor creating the panel
     * @param lineWidth line width in points
     * @param lineColor line color
     * @param isFilled is table filled ?
     * @param background color of background
     * @param isBorderTop is border on top ?
     * @param isBorderBottom is border on bottom ?
     * @param isBorderLeft is border on left ?
     * @param isBorderRight is border on right ?
     * @param xDistance x distance of table cell in points
     * @param yDistance y distance of table cell in points
     * @param pointSize default font size
     * @param isBreakText  does text break lines ?
     */
    public PduiRGTableDefaultsProperties(double lineWidth, Color lineColor, boolean isFilled, Color background,
            boolean isBorderTop, boolean isBorderBottom, boolean isBorderLeft, boolean isBorderRight, double xDistance, double yDistance,
            int pointSize, boolean isBreakText) {

        myLineWidth = lineWidth;
        myLineColor = lineColor;
        myIsFilled = isFilled;
        myBackground = background;
        myIsBorderTop = isBorderTop;
        myIsBorderBottom = isBorderBottom;
        myIsBorderLeft = isBorderLeft;
        myIsBorderRight = isBorderRight;
        myXDistance = xDistance;
        myYDistance = yDistance;
        myPointSize = pointSize;
        myIsBreakText = isBreakText;
        //
        //  create panel
        myPanel = new JPanel();
        myPanel.setLayout(new XYLayout(404, 260));

        //
        //  store default data in fields
        Double d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myLineWidth), 3));
        myLineWidthField = new JTextField(d.toString());
        myLineColorBox = new PduiRGColorBox(myLineColor);
        myLineColorBox.setPreferredSize(new Dimension(65, 21));
        myIsFilledField = new JCheckBox("Hintergrund:", myIsFilled);
        myBackgroundColorBox = new PduiRGColorBox(myBackground);
        myBackgroundColorBox.setPreferredSize(new Dimension(65, 21));
        myBorderProps = new PduiRGBorderProps(true, null);
        // Note the argument order left, right, top, bottom, which differs from the constructor's
        // top, bottom, left, right.
        myBorderProps.setBorders(myIsBorderLeft, myIsBorderRight, myIsBorderTop, myIsBorderBottom);
        //
        //  point size chooser
        myPointsizeChooser = new PduiRGPointsizeChooser(myPointSize);
        //
        //  put color boxes into group
        PduiRGColorBoxGroup cbg = new PduiRGColorBoxGroup();
        cbg.addColorBox(myLineColorBox);
        cbg.addColorBox(myBackgroundColorBox);
        //
        //  distances
        d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myXDistance), 3));
        myXDistanceField = new JTextField(d.toString());
        d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myYDistance), 3));
        myYDistanceField = new JTextField(d.toString());

        //
        //  switch fill color on off
        myBackgroundColorBox.setEnabled(myIsFilled);
        //
        //  breaking text in lines or writing on oneline
        myIsBrakeTextField = new JCheckBox("Text in Zeilen umbrechen:", myIsBreakText);
        //
        //  add actionlistener
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                attributesChanged(e);
            }
        };
        // Only the check boxes and colour boxes report changes. The text fields and point size
        // chooser are read directly by the getters when asked.
        myIsFilledField.addActionListener(al);
        myLineColorBox.addActionListener(al);
        myBackgroundColorBox.addActionListener(al);
        myIsBrakeTextField.addActionListener(al);

        //
        //  adjust preferred sizes of all fields to have exact alignment
        myLineWidthField.setPreferredSize(new Dimension(50, (int) myLineWidthField.getPreferredSize().getHeight()));
        myXDistanceField.setPreferredSize(new Dimension(50, (int) myXDistanceField.getPreferredSize().getHeight()));
        myYDistanceField.setPreferredSize(new Dimension(50, (int) myYDistanceField.getPreferredSize().getHeight()));
        //
        //  add elements to panel
        myPanel.add("150,20", new JLabel("Rahmenbreite:"));
        myPanel.add("310,20", myLineWidthField);
        myPanel.add("370,20", new JLabel("cm"));
        myPanel.add("150,60", new JLabel("Rahmenfarbe:"));
        myPanel.add("310,60", myLineColorBox);
        myPanel.add("150,100", new JLabel("Schriftgröße:"));
        myPanel.add("310,100", myPointsizeChooser);
        myPanel.add("150,150", new JLabel("Rahmenabstand horizontal:"));
        myPanel.add("310,150", myXDistanceField);
        myPanel.add("370,150", new JLabel("cm"));
        myPanel.add("150,190", new JLabel("Rahmenabstand vertikal:"));
        myPanel.add("310,190", myYDistanceField);
        myPanel.add("370,190", new JLabel("cm"));
        myPanel.add("30,20", myBorderProps);
        myPanel.add("20,170", myIsFilledField);
        myPanel.add("38,197", myBackgroundColorBox);
        myPanel.add("150,230", myIsBrakeTextField);

    }

    /** listen to all changes is situated here
     * @param e ActionEvent to process
     */
    public void attributesChanged(ActionEvent e) {

        // Every source is handled the same way: all cached values are refreshed from the widgets
        // regardless of which one fired.
        myIsFilled = myIsFilledField.isSelected();
        myBackgroundColorBox.setEnabled(myIsFilled);
        myLineColor = myLineColorBox.getSelectedColor();
        myBackground = myBackgroundColorBox.getSelectedColor();
    }

    /** returns the panel
     * @return JPanel which was created
     */
    public JPanel getPanel() {
        return myPanel;
    }

    /** returns the currently selected line width in points
     * @return line width in points
     */
    public double getLineWidth() {
        // Text is parsed on each call. The constructor width goes along with it as the second
        // argument, and the cm result is converted back to points.
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myLineWidthField.getText(), PduiRGFunctions.pointToCm(myLineWidth)));
    }

    /** returns the currently selected line color
     * @return line color
     */
    public Color getLineColor() {
        // This is the cached value, updated only when a colour box fires its listener. Until then
        // it is the constructor value.
        return myLineColor;
    }

    /** return whether element should be filled
     * @return is element filled ?
     */
    public boolean getIsFilled() {
        // Reads the check box itself rather than the cached myIsFilled.
        return myIsFilledField.isSelected();
    }

    /** get border top
     * @return is top border
     */
    public boolean getIsBorderTop() {
        return PduiRGBorderProps.getBoolStatus(myBorderProps.getBorderTop());
    }

    /** Is border on the bottom
     * @return border bottom or not
     */
    public boolean getIsBorderBottom() {
        return PduiRGBorderProps.getBoolStatus(myBorderProps.getBorderBottom());
    }

    /** is border on left
     * @return left border or not
     */
    public boolean getIsBorderLeft() {
        return PduiRGBorderProps.getBoolStatus(myBorderProps.getBorderLeft());
    }

    /** return border on right
     * @return right border on or off
     */
    public boolean getIsBorderRight() {
        return PduiRGBorderProps.getBoolStatus(myBorderProps.getBorderRight());
    }

    /** return filling color
     * @return filling color
     */
    public Color getBackground() {
        return myBackground;
    }

    /** get space between border and text
     * @return space in points
     */
    public double getXDistance() {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myXDistanceField.getText(), PduiRGFunctions.pointToCm(myXDistance)));
    }

    /**
     * get space between border and text
     * @return space in points
     */
    public double getYDistance() {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myYDistanceField.getText(), PduiRGFunctions.pointToCm(myYDistance)));
    }

    /**
     * get pointsize for writing text
     * @return pointsize
     */
    public int getPointSize() {
        // Side effect: also refreshes the cached point size.
        myPointSize = myPointsizeChooser.getPointSize();
        return myPointSize;
    }

    /** does text brake in lines ?
     * @return breaks text in lines or not
     */
    public boolean getIsBreakText() {
        return myIsBrakeTextField.isSelected();
    }

}
