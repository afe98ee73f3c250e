/*
 * Builds the "Container" tab of a properties dialog: a panel of text fields for an area's
 * position, size, address and horizontal and vertical frame distances, a read-only ID field and a
 * translatable checkbox. The constructor receives point values and shows them in centimetres
 * rounded to three decimals. The getters later parse the edited text and convert it back to
 * points. The caller builds the panel, optionally calls showID and setEnabledSizeFields, shows
 * getPanel in a modal dialog and reads the getters after OK.
 */
package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PduiRGAreaProperties
{
    // GUI Elements
    private JPanel     myPanel;
    /**
     * These fields hold centimetre text, not point values. Their contents are only parsed when a
     * getter is called.
     */
    private JTextField myXField;
    private JTextField myYField;
    private JTextField myWField;
    private JTextField myHField;
    private JTextField myAddressField;
    private JTextField myXDistanceField;
    private JTextField myYDistanceField;
    private JTextField myIDField;
    private JCheckBox  myIsTranslateableField;

    // Original variables
    private Rectangle2D.Double myShape;
    private String             myAddress;
    private double             myXDistance;
    private double             myYDistance;
    /**
     * myID is written only by showID, and only for display.
     */
    private int				   myID;

    /**
     * The shape reference is stored but never modified, because getShape builds a new rectangle.
     * isTranslateable only sets the checkbox's initial state and is not stored.
     */
    public PduiRGAreaProperties(Rectangle2D.Double shape, String address,
                                double xDistance, double yDistance, boolean isTranslateable)
    {
        myShape=shape;
        myAddress=address;
        myXDistance=xDistance;
        myYDistance=yDistance;

        // create Panel
        myPanel = new JPanel();
        // Every add below passes an "x,y" string as the constraint. The 404-pixel width matches
        // the tab bounds that editProperties sets.
        myPanel.setLayout(new XYLayout(404, 245));

        // create Textfields
        java.lang.Double value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myShape.x),3));
        myXField           = new JTextField(value.toString());
        value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myShape.y),3));
        myYField           = new JTextField(value.toString());
        value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myShape.width),3));
        myWField           = new JTextField(value.toString());
        value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myShape.height),3));
        myHField           = new JTextField(value.toString());
        myAddressField     = new JTextField(myAddress);
        value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myXDistance),3));
        myXDistanceField   = new JTextField(value.toString());
        value = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myYDistance),3));
        myYDistanceField = new JTextField(value.toString());

        // The ID field is disabled but keeps black text on the panel background, so it reads as
        // plain output that cannot be edited.
        myIDField = new JTextField();
        myIDField.setEditable(false);
        myIDField.setEnabled(false);
        myIDField.setBackground(myPanel.getBackground());
        myIDField.setDisabledTextColor(Color.black);

        myIsTranslateableField = new JCheckBox("Übersetzbar",isTranslateable);

        // set preferred size
        myXField.setPreferredSize(new Dimension(50, (int)myXField.getPreferredSize().getHeight()));
        myYField.setPreferredSize(new Dimension(50, (int)myYField.getPreferredSize().getHeight()));
        myWField.setPreferredSize(new Dimension(50, (int)myWField.getPreferredSize().getHeight()));
        myHField.setPreferredSize(new Dimension(50, (int)myHField.getPreferredSize().getHeight()));
        myAddressField.setPreferredSize(new Dimension(260, (int)myAddressField.getPreferredSize().getHeight()));
        myXDistanceField.setPreferredSize(new Dimension(50, (int)myXDistanceField.getPreferredSize().getHeight()));
        myYDistanceField.setPreferredSize(new Dimension(50, (int)myYDistanceField.getPreferredSize().getHeight()));
        myIDField.setPreferredSize(new Dimension(50, (int)myIDField.getPreferredSize().getHeight()));

        // The labels are used in pairs by index: a caption, then a "cm" unit, for every numeric
        // field. The address and ID captions have no unit label.
        final JLabel labels[] =
        { new JLabel("X Position"),
          new JLabel("cm"),
          new JLabel("Y Position"),
          new JLabel("cm"),
          new JLabel("Breite"),
          new JLabel("cm"),
          new JLabel("Höhe"),
          new JLabel("cm"),
          new JLabel("Adresse"),
          new JLabel("Rahmenabstand horizontal"),
          new JLabel("cm"),
          new JLabel("Rahmenabstand vertikal"),
          new JLabel("cm"),
          new JLabel("Objekt ID")
        };
        
        // Rows sit at y 20, 54, 88, 121, 156, 191 and 221. X and width use the left column at x
        // 20; Y and height use the right column at x 230.
        myPanel.add("20,20", labels[0]);
        myPanel.add("90,20", myXField);
        myPanel.add("150,20", labels[1]);
        
        myPanel.add("230,20", labels[2]);
        myPanel.add("300,20", myYField);
        myPanel.add("360,20", labels[3]);

        myPanel.add("20,54", labels[4]);
        myPanel.add("90,54", myWField);
        myPanel.add("150,54", labels[5]);

        myPanel.add("230,54", labels[6]);
        myPanel.add("300,54", myHField);
        myPanel.add("360,54", labels[7]);

        myPanel.add("20,88", labels[8]);
        myPanel.add("90,88", myAddressField);
        
        // The distance fields share x 300 with the Y and height fields so the long captions fit to
        // their left.
        myPanel.add("20,121", labels[9]);
        myPanel.add("300,121", myXDistanceField);
        myPanel.add("360,121", labels[10]);

        myPanel.add("20,156", labels[11]);
        myPanel.add("300,156", myYDistanceField);
        myPanel.add("360,156", labels[12]);

        myPanel.add("20,191", labels[13]);
        myPanel.add("300,191", myIDField);
        
        myPanel.add("20,221",myIsTranslateableField);
    }
    
    // set ID
    public void showID(int id)
    {
    	myID=id;
    	myIDField.setText(Integer.toString(myID));
    }

    public JPanel getPanel()
    {
        return myPanel;
    }

    public String getAddress()
    {
        // This returns the current text, not the constructor's address.
        return myAddressField.getText();
    }

    public Rectangle2D.Double getShape()
    {
        Rectangle2D.Double shape = new Rectangle2D.Double();
        // Each coordinate is parsed as centimetres, with the original value in cm passed as the
        // default, then converted back to points. Each call returns a new rectangle.
        shape.x = PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myXField.getText(), PduiRGFunctions.pointToCm(myShape.x)));
        shape.y = PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myYField.getText(), PduiRGFunctions.pointToCm(myShape.y)));
        shape.width = PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myWField.getText(), PduiRGFunctions.pointToCm(myShape.width)));
        shape.height = PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myHField.getText(), PduiRGFunctions.pointToCm(myShape.height)));
        return shape;
    }

    /**
     * Only the four position and size fields are toggled; the address, distance and checkbox
     * fields stay editable.
     */
    public void setEnabledSizeFields(boolean enable)
    {
        myXField.setEnabled(enable);
        myYField.setEnabled(enable);
        myWField.setEnabled(enable);
        myHField.setEnabled(enable);
        
        if(enable)
        {
            // The address field's background stands in for a normal editable background. The panel
            // background makes disabled fields look like the ID field.
            myXField.setBackground(myAddressField.getBackground());
            myYField.setBackground(myAddressField.getBackground());
            myWField.setBackground(myAddressField.getBackground());
            myHField.setBackground(myAddressField.getBackground());
        }
        else
        {
            myXField.setBackground(myPanel.getBackground());
            myYField.setBackground(myPanel.getBackground());
            myWField.setBackground(myPanel.getBackground());
            myHField.setBackground(myPanel.getBackground());
        }
    }

    public double getXDistance()
    {
        // The conversion works like getShape: the text is read as cm with the stored distance as
        // the default, then returned in points.
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myXDistanceField.getText(),PduiRGFunctions.pointToCm(myXDistance)));
    }

    public double getYDistance()
    {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myYDistanceField.getText(),PduiRGFunctions.pointToCm(myYDistance)));
    }
    
    public boolean getIsTranslateable()
    {
        return myIsTranslateableField.isSelected();
    }
}
