/*
 * Image cell that reads a path from between the <img> tags and draws that image scaled to fit a
 * square, centred in it. The constructor checks the path up front. draw loads the image lazily
 * through a shared static cache.
 */
package midevia.pduirgmatchcode;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garvinia.BMP;
import garvinia.GarviNia;

import midevia.PduiRGTableColumn;

public class PduiRGMatchcodeImage extends PduiRGMatchcodeCell {
	
	/**
	 * Keyed by path with weak keys, so an entry can go once no cell holds its path string.
	 */
	private static final WeakHashMap<String,Image> imageCache=new WeakHashMap<>();
	private static final Component IMAGE_OBSERVER=new Canvas();
	private static final Pattern TAG_PATTERN=Pattern.compile("<img>(.*)</img>");
	
	private String myData;
	private double myWidth;
	
	public PduiRGMatchcodeImage(Graphics2D g,String data,double widht, double height) {
		
		Matcher m=TAG_PATTERN.matcher(data);
		if (m.find()) myData=m.group(1);
		// The cell is a square whose side is the smaller of the offered width and height, so
		// getHeight returns this side.
		myWidth=Math.min(widht,height);
		if (GarviNia.getURLFromFilename(myData)!=null) return;
		if ((new File(myData)).exists()) return;
		// If the path is neither a known URL nor an existing file, the cell becomes empty: its
		// height is 0 and draw does nothing.
		myData=null;
		myWidth=0;
	}
	
	public double getHeight() {
		
		return myWidth;
	}
	
	public void draw(Graphics2D g,float x,float y,PduiRGTableColumn.Alignment alignment) {
		
		Image image=loadImage();
		if (image==null) return;
		int imageWidth=image.getWidth(IMAGE_OBSERVER);
		int imageHeight=image.getHeight(IMAGE_OBSERVER);
		// Skalierungsfaktor wählen so, dass jede Größe <= myWidth erreicht wird
		double scaleFactor=Math.min((myWidth/imageWidth),(myWidth/imageHeight));
		int drawWidth=(int)(imageWidth*scaleFactor);
		int drawHeight=(int)(imageHeight*scaleFactor);
		// Das Bild soll im Bereich des Matchcode Bildes horizontal und vertikal
		// zentriert dargestellt werden
		int drawX=(int)(x+(myWidth-drawWidth)/2);
		int drawY=(int)(y+(myWidth-drawHeight)/2);
		g.drawImage(image,drawX,drawY,drawWidth,drawHeight,IMAGE_OBSERVER);
	}
	
	/**
	 * Uses a URL when the path resolves to one, the BMP reader for .bmp files, and the Toolkit
	 * otherwise.
	 */
	private Image loadImage() {
		
		if (myData==null) return null;
		Image image=imageCache.get(myData);
		if (image!=null) return image;
		try {
			URL imageURL=GarviNia.getURLFromFilename(myData);
			if (imageURL!=null) {
				image=Toolkit.getDefaultToolkit().createImage(imageURL);
			} else if (myData.toUpperCase().endsWith(".BMP")) {
				image=(new BMP(myData)).getImage();
			} else {
				image=Toolkit.getDefaultToolkit().getImage(myData);
			}
			MediaTracker tracker=new MediaTracker(IMAGE_OBSERVER);
			tracker.addImage(image,0);
			// Blocks until loading ends, so draw gets real sizes rather than -1.
			tracker.waitForID(0);
			if (tracker.isErrorAny())
				throw new Exception("MediaTracker could not load \""+myData+"\"");
		} catch (Exception e) {
			System.err.println("Schwerer Fehler beim Laden des Bildes \""+myData+"\"!\n\t"+e.getLocalizedMessage());
			image=null;
			// Clearing myData makes later draws return null at once instead of retrying.
			myData=null;
		}
		imageCache.put(myData,image);
		return image;
	}
}
