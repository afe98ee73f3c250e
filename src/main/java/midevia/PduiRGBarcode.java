package midevia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import fenrino.Barcode;
import fenrino.BarcodeFactory;

/**
 * Barcode area. The border is 1.24 times the barcode size, leaving 12% spacing on each side.
 */
public class PduiRGBarcode extends PduiRGArea
{
    // acceptable cell spacing for all barcode types
    public static final double MYCELLSPACING = 0.12;

    // value percent of topSpace you want to leave between the two numbers and barcodeline
    private static final double NUMBER_DISTANCE_FACTOR = 0.85;

    // arbitrary value to decide between large number visibility or not
    private final double WIDTH2HEIGHT_RELATION = 6.0;

    // types of Barcode
    public static final String[] BARCODE_NAME =
    { "EAN-13", "EAN-8", "UPC-A",
      "2 of 5 Interleaved", "Code 39",
      "Code 128", "GS1-128"
    };

    // dimension standard of barcodes
    public static String[] DIMENSION_STANDARD =
    { /* freely scalable */
        "Frei skalierbar",
        /* following are the size standards */
        "SC0", "SC1", "SC2", "SC3", "SC4", "SC5", "SC6", "SC7", "SC8", "SC9"
    };

    // all sizes of Standards (depending on barcodetype) as a string in mm
    public static final String[] SIZESTANDARD =
    { "30.58 x 21.53, 33.93 x 23.90, 37.29 x 26.26, 41.02 x 28.88,45.12 x 31.78, 50.71 x 35.17, 56.68 x 39.91, 62.27 x 43.85,67.87 x 47.79, 73.46 x 51.73",
      "21.92 x 17.74, 24.32 x 19.69, 26.73 x 21.64, 29.40 x 23.80,32.34 x 26.19, 36.35 x 29.43, 40.63 x 32.89, 44.64 x 36.14,48.65 x 39.38, 52.66 x 42.63",
      "30.58 x 21.53, 33.93 x 23.90, 37.29 x 26.26, 41.02 x 28.88,45.12 x 31.78, 50.71 x 35.17, 56.68 x 39.91, 62.27 x 43.85,67.87 x 47.79, 73.46 x 51.73",
      null, null };
    

    // Values
    private String myCode;
    private boolean myCompleteIfNeeded;
    /**
     * Index into BARCODE_NAME. editProperties forces types 3 and up to be freely scalable.
     */
    private int myCodeType;
    private int myRotation;
    /**
     * When above 0, write stores it as "STND" plus this number instead of the width and height.
     */
    private int myBarcodeDimension;
    private boolean myIsNumberVisible;
    /**
     * Recomputed on every draw; myWidth and myHeight are the barcode size without the 1.24 margin.
     */
    private double myX;
    private double myY;
    private double myWidth;
    private double myHeight;
    // Objects
    private Barcode myBarcode;
    private Font myFont;

    // Settings
    private float myFontSize;

    // constructor for children loader
    public PduiRGBarcode(int ID, double x, double y, PduiRGArea parent)
    {
        super(ID, x, y, parent);

        // standard values for barcode
        super.setBorderWidth(1.0); // Linienbreite
        super.setIsFilled(false); // Ist gefüllt?
        super.setBorderColor(Color.black); // Linienfarbe
        super.setFillColor(Color.white); // Füllfarbe
        myCodeType = 0; // Barcodetype
        myCode = "0000000000000"; // Barcodenumber
        myCompleteIfNeeded = true; // Barcodenumber  shorting if needed
        myRotation = 0; // 0=0 degrees, 1=90 degrees, 2=180 degrees, 3=270 degrees
        myBarcodeDimension = 0; // 0 = Scalable, 1 - 9 = STND0 - STND9
        myIsNumberVisible = true; // Is the Barcode number to be shown together with the Barcode?
        // The fallback font has size 1; draw derives size 8 from it for the error text.
        myFont = PduiRGFontMapper.getInstance().getFontByName("Arial", Font.PLAIN);
        if(myFont == null)
        {
            myFont = new Font("Arial", Font.PLAIN, 1);
            System.err.println("Could not get an usable Font from PduiRGFontMapper. Using 'Arial' instead.");
        }
    }

    // Constructor
    public PduiRGBarcode(double x, double y, double w, double h, String code)
    {
        // create the barcode with standard values
        this(0, x, y, null);

        //Grenzen setzen
        super.setWidth(w);
        super.setHeight(h);
        myCode = new String(code);
    }

    /**
     * @see midevia.PduiRGObject#write(java.io.PrintWriter)
     *
     * zu schreiben ist:
     * Barcode Nummer
     * Autovervollständigen
     * Rotationswinkel
     * Barcodetyp
     * Breite
     * Höhe
     * Zahlen an/aus
     * Schriftgröße
     */
    public void write(PrintWriter out)
    {
        // Either e.g. "STND3" or the point sizes, e.g. "100.0x70.0", which readMyValue splits on
        // "x".
        String dimensionValue = "";

        if(myBarcodeDimension > 0)
            dimensionValue = "STND" + Integer.toString(myBarcodeDimension);
        else
        {
            dimensionValue = Double.toString(myWidth) + "x" + Double.toString(myHeight);
        }

        try
        {
            out.println("<areabarcode>");
            super.writeData(out);
            writeValue(out, "barcodenumber", myCode);
            writeValue(out, "docomplete", myCompleteIfNeeded);
            writeValue(out, "rotation", myRotation);
            // readMyValue resolves a STND dimension with the current myCodeType, so barcodetype
            // must come before barcodedimension.
            writeValue(out, "barcodetype", myCodeType);
            writeValue(out, "barcodedimension", dimensionValue);
            writeValue(out, "isnumbervisible", myIsNumberVisible);
            writeValue(out, "fontsize", myFontSize);

            super.writeChildren(out);

            out.println("<end>");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @see PduiRGObject#readMyValue(String, String)
     */
    public void readMyValue(String address, String value)
    {
        if(address.equals("<barcodenumber>"))
            myCode = new String(value);
        else if(address.equals("<docomplete>"))
            myCompleteIfNeeded = (new Boolean(value)).booleanValue();
        else if(address.equals("<rotation>"))
        {
            // A non-numeric value throws NumberFormatException here.
            Integer IVal = new Integer(value);
            myRotation = IVal.intValue();
        }
        else if(address.equals("<barcodetype>"))
        {
            Integer ITypVal = new Integer(value);
            myCodeType = ITypVal.intValue();
        }
        else if(address.equals("<barcodedimension>"))
        {
            // The value needs at least four characters, or substring throws. Types 3 and up have
            // no size table: a STND value leaves them freely scalable at their size.
            if(value.substring(0, 4).equals("STND") && myCodeType < 3)
            {
                // 1 = width, 2 = height (values in mm)
                myBarcodeDimension = Integer.parseInt(value.substring(4));
                // getDimension yields mm; dividing by 10 gives cm before converting to points,
                // e.g. 30.58 mm -> 3.058 cm.
                myWidth = PduiRGFunctions.cmToPoint(PduiRGBarcodeProperties.getDimension(
                            myCodeType, myBarcodeDimension, 1) / 10.);
                myHeight = PduiRGFunctions.cmToPoint(PduiRGBarcodeProperties.getDimension(
                            myCodeType, myBarcodeDimension, 2) / 10.);
            }
            else if(!value.startsWith("STND"))
            {
                StringTokenizer st = new StringTokenizer(value, "x");
                myWidth = Double.parseDouble(st.nextToken());
                myHeight = Double.parseDouble(st.nextToken());
            }
        }
        else if(address.equals("<isnumbervisible>"))
        {
            Boolean isNumberVisibleVal = new Boolean(value);
            myIsNumberVisible = isNumberVisibleVal.booleanValue();
        }
        else if(address.equals("<fontsize>"))
            myFontSize = Float.parseFloat(value);
    }

    /**
     * @see midevia.PduiRGArea#clearData()
     */
    @Override
    public void clearData()
    {
        // Dropping the cached barcode makes draw rebuild it on its next call.
        super.clearData();
        myCode = "";
        myBarcode = null;
    }

    /**
     * @see midevia.PduiRGArea#setData(java.lang.String, java.lang.String)
     */
    public void setData(String address, String data)
    {
        // Only data for this area's address replaces the code. The cached barcode is discarded so
        // the next draw rebuilds it.
        if(super.isMyAddress(address))
        {
            myCode = data;
            myBarcode = null;
        }

        super.setData(address, data);
    }

    /**
     * @see PduiRGArea#neededHeight(Graphics2D)
     */
    public double neededHeight(Graphics2D g2d) // needed height = areaheight
    {
        // The barcode never grows, so the needed height is always the border height.
        return getBorderRect().getHeight();
    }

    /**
     * @see PduiRGArea#draw(Graphics2D, boolean, boolean)
     */
    public void draw(Graphics2D g2d, boolean isPrinting, boolean isVisible)
    {
        if(super.isShowBoundsOnly())
        {
            super.draw(g2d, isPrinting);
            return;
        }
        // Quarter turns in radians, e.g. 1 -> PI/2. Drawing uses -rotate, and +rotate afterwards
        // undoes it.
        double rotate = myRotation * Math.PI / 2;
        Rectangle2D.Double barcodeSize = new Rectangle2D.Double();
        double rotatex;
        double rotatey;

        // The standard size fixes the border from the barcode size, swapped at 90/270. E.g. 100 x
        // 70 pt gives a 124 x 86.8 border.
        if(myBarcodeDimension != 0)
        {
            // Das Barcode wird hier nicht komplett auf die Grenze gezeichnet.
            if((myRotation == 0) || (myRotation == 2))
            {
                super.setWidth(myWidth * 1.24);
                super.setHeight(myHeight * 1.24);
            }
            else
            {
                super.setWidth(myHeight * 1.24);
                super.setHeight(myWidth * 1.24);
            }

            // leave the cell spacing between border and barcode
            // /** @todo 'cellspacing' should be passed to the Barcode object instead of doing this by hand? */
            myX = super.getBorderRect().getX() + MYCELLSPACING * myWidth;

            // At 180/270 the origin shifts down by the difference between border width and height.
            if((myRotation != 2) && (myRotation != 3))
                myY = super.getBorderRect().getY() + MYCELLSPACING * myHeight;
            else
                myY = super.getBorderRect().getY() + MYCELLSPACING * myHeight
                      + Math.abs((super.getBorderRect().getWidth() - super.getBorderRect().getHeight()));
            // Way of rotating the point (rotatex/rotatey) depends on barcodedimension (scalable or not)
            double size = Math.max(super.getBorderRect().getWidth(), super.getBorderRect().getHeight());
            rotatex = super.getBorderRect().getX() + (size / 2);
            rotatey = super.getBorderRect().getY() + (size / 2);
        }
        else
        {
            // Freely scalable: the barcode is the border divided by 1.24 and centred. E.g. a 124 x
            // 62 border gives 100 x 50, with myX = x + 12.
            myWidth = super.getBorderRect().getWidth() / 1.24;
            myHeight = super.getBorderRect().getHeight() / 1.24;

            // Width and height are swapped because the barcode is drawn in the rotated coordinate
            // system.
            if((myRotation == 1) || (myRotation == 3))
            {
                double tmp = myHeight;
                myHeight = myWidth;
                myWidth = tmp;
            }

            // Position the barcode in the center of available space
            // Formula for scalable freely is different
            myX = super.getBorderRect().getX() + (super.getBorderRect().getWidth() - myWidth) / 2;
            myY = super.getBorderRect().getY() + (super.getBorderRect().getHeight() - myHeight) / 2;
            rotatex = super.getBorderRect().getX() + (super.getBorderRect().getWidth() / 2);
            rotatey = super.getBorderRect().getY() + (super.getBorderRect().getHeight() / 2);
        }

        //**************************
        // Zeichne Barcode Objekt!!!
        //**************************
        boolean isNumberVisible;

        // Create Barcode, if necessary
        if(myBarcode == null)
        {
            // Created lazily and cached until setData, clearData or editProperties reset it. An
            // invalid code leaves it null, which leads to the red text below.
            try
            {
                myBarcode = BarcodeFactory.getInstance(myCode, myCodeType, myCompleteIfNeeded);
                myBarcode.setNumberDistanceFactor(NUMBER_DISTANCE_FACTOR);
                myBarcode.setFont(myFont);
            }
            catch(IllegalArgumentException iae2)
            {
                // nicht schönes aber passendes Verhalten
            }
        }

        if(myBarcode != null) // *** Draw it... ***
        {
            // Set on every draw, so a font size changed in the dialog applies without rebuilding.
            myBarcode.setStaticFontSize(myFontSize);

            if(myRotation != 0)
                g2d.rotate(-rotate, rotatex, rotatey);

            g2d.setColor(Color.black);

            isNumberVisible = myIsNumberVisible;

            // set numbers that cannot be displayed invisible
            if(isNumberVisible)
            {
                // Numbers are hidden when the barcode is very flat, e.g. 130 x 20 gives 6.5 > 6.
                if((myWidth / myHeight) > WIDTH2HEIGHT_RELATION)
                    isNumberVisible = false;
            }

            myBarcode.setBarcodeNumberVisible(isNumberVisible);
            myBarcode.draw(g2d, myX, myY, myWidth, myHeight); // **** DRAW IT *****

            // Rotation is undone before super.draw, so the border is drawn unrotated.
            if(myRotation != 0)
                g2d.rotate(rotate, rotatex, rotatey);
        }
        else if(!myCode.equalsIgnoreCase(""))
        {
            String wrongbarcode = "Invalid value!";
            g2d.setFont(myFont.deriveFont(Font.PLAIN, 8));

            if((super.getBorderRect().getWidth() > (g2d.getFontMetrics().stringWidth(wrongbarcode) + 10))
               && (super.getBorderRect().getHeight() > (g2d.getFontMetrics().getHeight() + 2)))
            {
                g2d.setColor(Color.red);
                g2d.drawString(wrongbarcode, (float)super.getBorderRect().getX() + 5, (float)super.getBorderRect().getY() + 10);
            }
        }

        super.draw(g2d, isPrinting, isVisible);
    }

    // rotation method
    // converts degrees to a value 0..3
    public void setRotationAngle(int winkel)
    {
        // Only 90, 180 and 270 are recognised; any other value, including 360 or -90, becomes 0.
        switch(winkel)
        {
            case 90:
                myRotation = 1;

                break;

            case 180:
                myRotation = 2;

                break;

            case 270:
                myRotation = 3;

                break;

            default:
                myRotation = 0;
        }
    }
    
    
/**
 * Opens a modal properties dialog; the object changes only if the dialog is closed with OK.
 */
public void editProperties(Graphics2D g2d, boolean enableSizeFields) {
    
        // Create dialog and window with tabbed pane
        JDialog   dialog = new JDialog((Frame)null,"Barcode Eigenschaften");
        Container contentPane = dialog.getContentPane();

        contentPane.setLayout(new XYLayout(430, 345));

        // create panels
        PduiRGAreaProperties ap = new PduiRGAreaProperties(getShape(), getAddress(),
                                      getXDistance(), getYDistance(), myIsTranslateable);
        ap.showID(super.getID());
        ap.setEnabledSizeFields(enableSizeFields);

        PduiRGRectangleProperties rp = createRectangleProperties();

        PduiRGBarcodeProperties ip = new PduiRGBarcodeProperties(myCode,
                                         myCompleteIfNeeded, myCodeType, myIsNumberVisible,
                                         myBarcodeDimension, myWidth, myHeight, myRotation,
                                         myFontSize);

        PduiRGButtonPanel bp = new PduiRGButtonPanel(null, dialog);

        // create tabs:
        JTabbedPane tabp = new JTabbedPane();
        tabp.addTab("Container", ap.getPanel());
        tabp.setSelectedIndex(0);

        // The line width fields are deactivated, so the outer border width cannot be edited here.
        rp.deactivateLineWidthFields();   // never use outer border
        tabp.addTab("Rahmen", rp.getPanel());
        tabp.addTab("Barcode", ip.getPanel());
        tabp.setBounds(10, 10, 404, 265);
        contentPane.add(tabp);
        contentPane.add("20,275", bp.getPanel());

        // now put the dialog on, and show
        dialog.setBounds(0, 0, 430, 345);
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(getBuilder());
        dialog.setModal(true);
        // The dialog is modal, so this call blocks until it is closed.
        dialog.setVisible(true);    // <---- SHOW IT HERE

        // On cancel every value stays as it was.
        if(bp.isButtonOK())
        {
            // get the data into the member variables
            super.setShape(ap.getShape());
            super.setAddress(ap.getAddress());
            setValuesFromRectangleProperties(rp);
            super.setXDistance(ap.getXDistance());
            super.setYDistance(ap.getYDistance());
            myIsTranslateable=ap.getIsTranslateable();

            myCode = ip.getBarcodeNumber();
            myCompleteIfNeeded = ip.getAcceptShorterNumbers();
            myCodeType = ip.getBarcodeType();
            myRotation = ip.getRotation();
            myWidth = ip.getWidth();
            myHeight = ip.getHeight();
            myFontSize = ip.getFontSize();
            myIsNumberVisible = ip.getNumberVisibility();
            myBarcodeDimension = ip.getBarcodeDimension();

            // 2 of 5 Interleaved, Code 39, Code 128 and GS1-128 are always freely scalable
            if(myCodeType >= 3)
                myBarcodeDimension = 0;

            // The barcode must be rebuilt with the new code, type and completion setting.
            myBarcode = null; // set Barcodeclassinstance to Null,
            // so this has to be renewed
        }
    
    }
}
