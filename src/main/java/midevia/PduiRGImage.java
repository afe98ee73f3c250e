/*
 * Places a picture inside a report area, with an optional one-line caption drawn over it. The
 * image comes from a file name, from data pushed in through setData, or from Base64 bytes embedded
 * in the saved project; write and readMyValue are the two halves of that tagged format. In design
 * mode the area height is taken as given, while at report time setAreaHeight records the designed
 * height once and caps later heights to it, and clearData restores it. draw scales and places the
 * image inside the inner border, then rotates and aligns the caption; editProperties edits all of
 * this through a modal tabbed dialog.
 */
package midevia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.PrintWriter;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import zenderen.Gui;
import zenderen.Messages;

import java.util.Base64;

/**
 * Image for report generator.
 * Features are:
 * <li>loading of external file as image in <i>filename</i> property
 * 
 * Properties for the UI are set using a <code>PduiRGImageProperties</code> dialog.
 */
public class PduiRGImage extends PduiRGArea implements Cloneable
{
    /**
     * Bit values; the caption alignment in draw tests these same bits (1 top, 2 right, 4 bottom, 8
     * left), and zero leaves the caption centred.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_N = 1;
    public static final int ALIGN_E = 2;
    public static final int ALIGN_S = 4;
    public static final int ALIGN_W = 8;
    
    /**
     * Used as the file name of an image held only as bytes; write embeds the data whenever getData
     * returns this name, and editProperties keeps the current image when the dialog hands this
     * name back.
     */
    public final static String EMBEDDED_IMAGE_NAME = "<NO-FILE>"; //$NON-NLS-1$
    
    /**
     * The height of the Imagearea in the designmode.
     */
    private double myDesignAreaHeight = Double.NEGATIVE_INFINITY;
    
    /**
     * This image is drawn with stretching as needed or as
     * a proportional image with the possibility of empty
     * space
     */
    private boolean myIsProportionalScaling;
    
    /**
     * The image is drawn right, left, top, center, bottom etc
     */
    private int myImagePosition;
    
    /**
     * Null after clearData on an addressed area; draw, neededHeight and getData all treat null as
     * no picture.
     */
    private PduiImage myImage;

    /**
     * Set on the image before every draw.
     */
    private int myResolution = 150;
    
    /**
     * Set on the image with setRotation before every draw; readMyValue reads it through
     * PduiRGFunctions.getValueOf with the current value as second argument.
     */
    private int myRotation = 0;
    
    private String myDescriptionText = ""; //$NON-NLS-1$
    
    /**
     * Caption rotation in quarter turns; draw rotates by this value times 90 degrees, and odd
     * values swap the width and height of the text box.
     */
    private int myDescriptionTextOrientation;
    
    /**
     * Bit mask of the ALIGN_N/E/S/W values; zero centres the caption.
     */
    private int myDescriptionTextAlignment;
    
    private String myDescriptionTextFont = "Arial"; //$NON-NLS-1$
    
    private int myDescriptionTextStyle = Font.PLAIN;
    
    private float myDescriptionTextSize = 12;

    /**
     * Packed RGB for new Color(int), which ignores the top byte; 0 gives black.
     */
    private int myDescriptionTextColor = 0;
    
    /**
     * Creates an image for the specified area shape. 
     */
    public PduiRGImage(int ID, double xpos, double ypos, PduiRGArea container)
    {
        super(ID, xpos, ypos, container);
        // New areas start with a stretched, centred placeholder picture loaded from default.jpg.
        myIsProportionalScaling =false;
        myImagePosition =0;
        myImage = new PduiImage("default.jpg", Gui.getOptions().loadImagesDirect); //$NON-NLS-1$
    }
    
    public PduiRGImage(double xpos, double ypos, double width, double height, int position, boolean isProportionalScaling, String filename)
    {
        // Builds a free-standing area with ID 0 and no container, sized explicitly.
        super(0, xpos, ypos, null);
        super.setWidth(width);
        super.setHeight(height);
        myImagePosition = position;
        myIsProportionalScaling = isProportionalScaling;
        myImage = new PduiImage(filename, Gui.getOptions().loadImagesDirect);
    }
    
    public Object clone()
    {
        // Fields are copied one by one, but myImage is the same PduiImage object in both, so
        // settings that draw pushes into it, such as resolution, are shared until either side
        // assigns a new image.
        PduiRGImage result = (PduiRGImage)super.clone();
        
        result.myIsProportionalScaling = myIsProportionalScaling;
        result.myImagePosition = myImagePosition;
        result.myImage = myImage;
        result.myResolution = myResolution;
        result.myRotation = myRotation;
        result.myDescriptionText = myDescriptionText;
        result.myDescriptionTextAlignment = myDescriptionTextAlignment;
        result.myDescriptionTextOrientation = myDescriptionTextOrientation;
        result.myDescriptionTextSize = myDescriptionTextSize;
        result.myDescriptionTextFont = myDescriptionTextFont;
        result.myDescriptionTextStyle = myDescriptionTextStyle;
        result.myDescriptionTextColor = myDescriptionTextColor;
        result.myDesignAreaHeight = myDesignAreaHeight;
        
        return result;
    }

    /**
     * Write is used for saving project files.
     * Images are stored by their filename or base64 encoded in the project file.
     */
    public void write(PrintWriter f)
    {
        try
        {
            // Tag names here must match the <name> addresses that readMyValue checks; the block
            // ends with <end> after the children.
            f.println("<areaimage>"); //$NON-NLS-1$
            
            super.writeData(f);
            
            writeValue(f, "proportionalscaling", myIsProportionalScaling); //$NON-NLS-1$
            writeValue(f, "imageposition", myImagePosition); //$NON-NLS-1$
            writeValue(f, "printingresolution", myResolution); //$NON-NLS-1$
            
            writeValue(f, "descriptiontext", myDescriptionText); //$NON-NLS-1$
            writeValue(f, "descriptiontextalignment", myDescriptionTextAlignment); //$NON-NLS-1$
            writeValue(f, "descriptiontextorientation", myDescriptionTextOrientation); //$NON-NLS-1$
            writeValue(f, "descriptiontextsize", myDescriptionTextSize); //$NON-NLS-1$
            writeValue(f, "descriptiontextfont", myDescriptionTextFont); //$NON-NLS-1$
            writeValue(f, "descriptiontextstyle", myDescriptionTextStyle); //$NON-NLS-1$
            writeValue(f, "descriptiontextcolor", myDescriptionTextColor); //$NON-NLS-1$
            
            writeValue(f, "rotation", myRotation); //$NON-NLS-1$
            
            // In preview mode the image bytes are always embedded, so the saved project carries
            // the bytes rather than a path; otherwise only the file name is stored, unless the
            // image is already embedded.
            if(isInPreviewMode()|| getData().equals(EMBEDDED_IMAGE_NAME))
                writeEmbeddedImage(f);
            else
                writeValue(f, "filename", getData()); //$NON-NLS-1$
            
            super.writeChildren(f);
            
            f.println("<end>"); //$NON-NLS-1$
        }
        catch(Exception ex)
        {
            // Failures are only printed; output already written stays in the writer.
            ex.printStackTrace();
        }
    }
    
    public void read(BufferedReader f)
    {
        // A null reader is ignored and nothing is parsed.
        if(f != null)
            super.read(f);
    }
    
    public void readMyValue(String address, String value)
    {
        // Called once per tag, with the angle brackets included; unknown tags are ignored, and a
        // parse failure in the number fields is not caught here.
        if(address.equals("<filename>")) //$NON-NLS-1$
            myImage = new PduiImage(value, Gui.getOptions().loadImagesDirect);
        else if(address.equals("<proportionalscaling>")) //$NON-NLS-1$
        {
            // new Boolean yields true only for "true" in any letter case; every other text gives
            // false.
            Boolean b = new Boolean(value);
            myIsProportionalScaling = b.booleanValue();
        }
        else if(address.equals("<imageposition>")) //$NON-NLS-1$
        {
            Integer i = new Integer(value);
            myImagePosition = i.intValue();
        }
        else if(address.equals("<image>")) //$NON-NLS-1$
            try 
            {
                // The MIME decoder also accepts line-wrapped Base64. If decoding fails, myImage is
                // left untouched; if loading fails, myImage is already the new embedded image.
                byte[] imageData = Base64.getMimeDecoder().decode(value);
                myImage = new PduiImage(EMBEDDED_IMAGE_NAME, false);
                myImage.loadFromByteArray(imageData);
            } catch (Exception e) {e.printStackTrace();}
        else if(address.equals("<printingresolution>")) //$NON-NLS-1$
            myResolution = Integer.parseInt(value); 
        else if(address.equals("<descriptiontext>")) //$NON-NLS-1$
            myDescriptionText = value;
        else if(address.equals("<descriptiontextalignment>")) //$NON-NLS-1$
            myDescriptionTextAlignment = Integer.parseInt(value);
        else if(address.equals("<descriptiontextorientation>")) //$NON-NLS-1$
            myDescriptionTextOrientation = Integer.parseInt(value);
        else if(address.equals("<descriptiontextsize>")) //$NON-NLS-1$
            myDescriptionTextSize = Float.parseFloat(value);
        else if(address.equals("<descriptiontextfont>")) //$NON-NLS-1$
            myDescriptionTextFont = value;
        else if(address.equals("<descriptiontextstyle>")) //$NON-NLS-1$
            myDescriptionTextStyle = Integer.parseInt(value);
        else if(address.equals("<descriptiontextcolor>")) //$NON-NLS-1$
            myDescriptionTextColor = Integer.parseInt(value);
        else if(address.equals("<rotation>")) //$NON-NLS-1$
            myRotation = PduiRGFunctions.getValueOf(value, myRotation);
    }
    
    private void writeEmbeddedImage(PrintWriter f)
    {
        try {
            // The basic encoder writes no line breaks, so the whole image stays one value on one line.
            writeValue(f, "image", Base64.getEncoder().encodeToString(myImage.getImageData())); //$NON-NLS-1$
                    } catch (Exception ex) {ex.printStackTrace();}
    }
    
    /**
     * If the address is referred to this image, the image with the
     * filename set in <i>datacontent</i> is loaded. And the areaheight is set 
     * to the height of the image.
     * @see PduiRGArea#setData
     */
    public void setData(String dataaddress, String datacontent)
    {
    	// An image address loads the named file and resizes the area to the image height through
    	// the overridden setAreaHeight, so at report time the height is capped by the design
    	// height; a descriptionText address replaces the caption. Both cases then fall through to
    	// the parent's setData.
    	if(super.isMyAddress(dataaddress))
        {
            // The status line shows the file being loaded and is cleared afterwards.
            getBuilder().showStatus(Messages.getString("PduiRGImage.LadeBild")+datacontent); //$NON-NLS-1$
            myImage = new PduiImage(datacontent, Gui.getOptions().loadImagesDirect);
            setAreaHeight(myImage.getHeight());
            getBuilder().showStatus(""); //$NON-NLS-1$
        }
    	else if((super.getAddress()+".descriptionText").equalsIgnoreCase(dataaddress)) //$NON-NLS-1$
    	{
    		myDescriptionText = datacontent;
    	}
        super.setData(dataaddress, datacontent);
    }
    
    public void clearData() 
    {
    	// Restores the designed height that setAreaHeight recorded at report time and resets the
    	// sentinel, so the next run records it afresh.
    	if(myDesignAreaHeight != Double.NEGATIVE_INFINITY)
    	{
    		super.setAreaHeight(myDesignAreaHeight);
    		myDesignAreaHeight = Double.NEGATIVE_INFINITY;
    	}
        // Ein Bild ohne Datenzeile bleibt erhalten und wird weiter angezeigt
    	if(super.getAddress() != null && !super.getAddress().equals(""))
    	{
    		myImage = null;
    	}
    	super.clearData();
    }
    
    public boolean isMyAddress(String datenzeile) 
    {
        // Besides the parent's address match, the caption is addressed as
        // <address>.descriptionText, compared without regard to case; setData uses the same rule.
        if(super.isMyAddress(datenzeile))
            return true;
        if((super.getAddress()+".descriptionText").equalsIgnoreCase(datenzeile)) //$NON-NLS-1$
            return true;
        return false;
    }
    
    public String getData() 
    {
        // Embedded images report EMBEDDED_IMAGE_NAME here, which write and editProperties test
        // for; with no image the result is the empty string.
        if(myImage != null)
            return myImage.getImageFilename();
        return ""; //$NON-NLS-1$
    }
    
    public void setAreaHeight(double areaheight)
    {
    	// Without a parent, or in design mode, the height is taken as given.
    	if(getParent() == null || getBuilder().isInDesignMode())
    	{
    		super.setAreaHeight(areaheight);
    	}
    	else
    	{
    		// The first report-time call records the current border height as the design height,
    		// and later heights are capped at it. Example: with a design height of 50, an image 80
    		// high gives 50 and an image 30 high gives 30.
    		if(myDesignAreaHeight == Double.NEGATIVE_INFINITY)
    		{
    			myDesignAreaHeight = super.getBorderRect().height;
    		}
    		super.setAreaHeight(Math.min(myDesignAreaHeight, areaheight));
    	}
    }
    
    public double neededHeight(Graphics2D g)
    {
    	// An area with a loaded picture keeps its full border height; otherwise it reports 0.
    	if(myImage != null && myImage.getImage() != null)
    	{
    		return getBorderRect().getHeight();
    	}
    	return 0;
    }
    
    public void draw(Graphics2D g, boolean isPrinting) 
    {
        // This form of draw always counts the area as visible.
        draw(g, isPrinting, true);
    }
    
    public void draw(Graphics2D g, boolean isPrinting, boolean isVisible) 
    {
        // The parent's drawing comes first, so the image and caption are painted over it.
        super.draw(g, isPrinting, isVisible);
                
        if(!super.isShowBoundsOnly() && isVisible && myImage != null)
        {
            // An area that is too small draws neither the image nor the caption.
            if(!this.isBigEnoughSize()) 
                return;
            
			// Resolution and rotation are set on the image before its size is read, on every draw.
			myImage.setResolution(myResolution);
            myImage.setRotation(myRotation);
            
            Rectangle2D.Double r = super.getInnerBorderRect();
            
            AffineTransform at = new AffineTransform();

            double imageWidth = myImage.getWidth();
            double imageHeight = myImage.getHeight();
            
            // Without proportional scaling, these factors stretch the image to fill the inner
            // rectangle exactly.
            double scaleFactorX = r.width / imageWidth;
            double scaleFactorY = r.height / imageHeight;
            
            // Proportional mode uses the smaller factor for both axes. Example: an inner area of
            // 200x100 and an image of 400x100 give factors 0.5 and 1, so 0.5 is used; the drawn
            // size is 200x50 and, centred, the image sits 25 units below the top.
            if(myIsProportionalScaling)
            {
            	scaleFactorX = Math.min(scaleFactorX, scaleFactorY);
            	scaleFactorY = scaleFactorX;
            }
            
            double translationX;
            double translationY;
            
            // Position 1 pins the scaled image to the top left, 2 to the top right, 3 to the
            // bottom left and 4 to the bottom right; 0 and every other value centre it. Leftover
            // space only exists in proportional mode, since stretching fills the rectangle.
            switch(myImagePosition)
            {
            	case 1 : translationX = r.x;
				               translationY = r.y;                      
				               break;
            	case 2 :	translationX = r.x + r.width - scaleFactorX * imageWidth;
            					translationY = r.y;
            					break;
            	case 3 :	translationX = r.x;
            					translationY = r.y + r.height - scaleFactorY * imageHeight;
            					break;
            	case 4 :	translationX = r.x + r.width - scaleFactorX * imageWidth; 
            								translationY = r.y + r.height - scaleFactorY * imageHeight;
            								break;
            	case ALIGN_CENTER:	translationX = r.x + 0.5 * (r.width - scaleFactorX * imageWidth);
            						translationY = r.y + 0.5 * (r.height - scaleFactorY * imageHeight);
            						break;
            	default: translationX = r.x + 0.5 * (r.width - scaleFactorX * imageWidth);
		               translationY = r.y + 0.5 * (r.height - scaleFactorY * imageHeight);
            }      
            
            // Translating before scaling keeps the offset in area units, and the scaled image
            // starts exactly at it.
            at.translate(translationX, translationY);
            at.scale(scaleFactorX, scaleFactorY);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            myImage.drawImage(g, at);
            
            // DRAW DESCRIPTION TEXT
            // Set font, color
            g.setFont(PduiRGFontMapper.getInstance().getFontByName(myDescriptionTextFont, myDescriptionTextStyle, myDescriptionTextSize));
            g.setColor(new Color(myDescriptionTextColor));

            // The metrics come from the caption font just set, so the font must be set before they
            // are taken.
            FontMetrics fm = g.getFontMetrics();
            
            int textWidth = fm.stringWidth(myDescriptionText);
            int textHeight = fm.getHeight();
            double areaWidth = r.getWidth();
            double areaHeight = r.getHeight();
            
            // The graphics transform is saved and restored at the end, so the caption rotation
            // does not carry over into later drawing.
            AffineTransform oldTransform = g.getTransform();
            AffineTransform transform = new AffineTransform();
            // Rotating about the area centre and then shifting back by half the box keeps the
            // caption box over the area; for odd quarter turns the box is height by width, so the
            // shift and the sizes are swapped. Example: a 200x100 area turned once gets a 100x200
            // box.
            transform.translate(r.getX() + areaWidth/2, r.getY() + areaHeight/2);
            transform.rotate(Math.toRadians(myDescriptionTextOrientation * 90));

            if((myDescriptionTextOrientation % 2) == 0)
            	transform.translate(-areaWidth/2, -areaHeight/2);
            else
            {
            	transform.translate(-r.getHeight()/2, -r.getWidth()/2);
            	double d = areaWidth;
            	areaWidth = areaHeight;
            	areaHeight = d;
            }
            
            g.transform(transform);

            // By default the text is centred; textWidth/2 and textHeight/2 use integer division.
            // Example: a box 200 wide and text 60 wide give x = 70.
            int xPos = (int)(areaWidth/2 - textWidth/2);
            int yPos = (int)(areaHeight/2 - textHeight/2);
            // The alignment bits then override: top (1) and bottom (4) set y, left (8) and right
            // (2) set x. Bottom and right are tested later, so they win when both bits of a pair
            // are set.
            if((myDescriptionTextAlignment & 1) != 0)
            {
            	yPos = 0;
            }
            if((myDescriptionTextAlignment & 4) != 0)
            {
            	yPos = (int)areaHeight - textHeight;
            }
            if((myDescriptionTextAlignment & 8) != 0)
            {
            	xPos = 0;
            }
            if((myDescriptionTextAlignment & 2) != 0)
            {
            	xPos = (int)areaWidth - textWidth;
            }
            // yPos is the top of the text, so the ascent is added to get the baseline that
            // drawString expects.
            g.drawString(myDescriptionText, xPos, yPos + fm.getAscent());
            g.setTransform(oldTransform);
        }
    }

	public void editProperties(Graphics2D g) 
	{
		editProperties(g, true);
	}
	
	public void editProperties(Graphics2D g, boolean enableSizeFields) 
    {
        // The dialog is modal, so setVisible blocks until the user closes it, and the code after
        // it reads the finished settings.
        JDialog d = new JDialog((Frame)null, "Bild Eigenschaften");
        Container contentPane = d.getContentPane();
        contentPane.setLayout(new BorderLayout(10, 10));
        
        PduiRGAreaProperties ap = new PduiRGAreaProperties(
				getShape(), 
				getAddress(), 
				getXDistance(), 
				getYDistance(), 
				myIsTranslateable);
        ap.showID(super.getID());
        ap.setEnabledSizeFields(enableSizeFields);
        
        PduiRGRectangleProperties rp = createRectangleProperties();
        
        // The last argument tells the image tab whether the current picture is embedded.
        PduiRGImageProperties ip = new PduiRGImageProperties(getData(), 
				myIsProportionalScaling,
				myImagePosition,
				myResolution, 
				myRotation,
				getData().equals(EMBEDDED_IMAGE_NAME));
        
        PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
        
        PduiRGImageDescriptionProperties descriptionProperties =
        	new PduiRGImageDescriptionProperties(myDescriptionText, myDescriptionTextFont, myDescriptionTextStyle, myDescriptionTextSize, myDescriptionTextColor, myDescriptionTextAlignment, myDescriptionTextOrientation);
        
        JTabbedPane tabp = new JTabbedPane();
        
        tabp.addTab("Container", ap.getPanel()); //$NON-NLS-1$
        tabp.setSelectedIndex(0);
        
        tabp.addTab("Rahmen", rp.getPanel()); //$NON-NLS-1$
        
        tabp.addTab("Bild", ip.getPanel()); //$NON-NLS-1$
        
        tabp.addTab("Beschreibungstext", descriptionProperties); //$NON-NLS-1$
        
        contentPane.add(tabp, BorderLayout.CENTER);
        contentPane.add(bp.getPanel(), BorderLayout.SOUTH);
        
        d.pack();
        d.setResizable(false);
        d.setLocationRelativeTo(getBuilder());
        d.setModal(true);
        d.setVisible(true);
		
		// Nothing changes unless OK was pressed.
		if(bp.isButtonOK())
		{
			super.setShape(ap.getShape());
            super.setAddress(ap.getAddress());
            setValuesFromRectangleProperties(rp);
            super.setXDistance(ap.getXDistance());
            super.setYDistance(ap.getYDistance());
            myIsTranslateable = ap.getIsTranslateable();
            
			myIsProportionalScaling = ip.getIsProportionalScaling();
            myRotation = ip.getRotation();
            myImagePosition = ip.getImagePosition();
            // If the tab still returns EMBEDDED_IMAGE_NAME, the current embedded image is kept;
            // otherwise the chosen file is either read into a new embedded image or referenced by
            // name.
            if(!ip.getFilename().equals(EMBEDDED_IMAGE_NAME))
            {
            	if (ip.isEmbeddingImage())
            	{
            		myImage = new PduiImage(EMBEDDED_IMAGE_NAME, false);
            		// The bytes are fetched through the new image object and loaded into that same
            		// object.
            		myImage.loadFromByteArray(myImage.fetchImageDataFromFile(ip.getFilename()));            		
            	}
            	else
            		myImage = new PduiImage(ip.getFilename(), Gui.getOptions().loadImagesDirect);
            }
            
            
            myResolution = ip.getResolution();
            
            myDescriptionText = descriptionProperties.getDescriptionText();
            myDescriptionTextFont = descriptionProperties.getFontName();
            myDescriptionTextStyle = descriptionProperties.getFontStyle();
            myDescriptionTextSize = descriptionProperties.getFontSize();
            myDescriptionTextColor = descriptionProperties.getColor();
            myDescriptionTextAlignment = descriptionProperties.getAlignment();
            myDescriptionTextOrientation = descriptionProperties.getOrientation();
		}
    }
}
