package midevia;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import garvinia.BMP;
import garvinia.GarviNia;

import zenderen.Gui;

/**
 * Die Klasse PduImage entspricht der Klasse Image aus dem awt-Package in Java.
 * Eine Image-Instanz enthaelt ein Bild. Dieses Bild wird von einer Datei geladen. Die Datei
 * kann lokal (im Filesystem) gespeichert sein, aber es kann auch sein, dass es sich dabei um
 * eine URL handelt.
*/
public class PduiImage extends JComponent {
    /**
     *  Die Instanzvariable mIsLoadDirect  zeigt an, ob das Bild gleich direkt bei der Erzeugung
     *  der Instanz geladen werden soll oder nicht.
     */
    private boolean myIsLoadDirect;
    /**
     *  Die Instanzvariable mImage enthaelt das Bild.
     */
    private Image myImage;
    /**
     *  Die Instanzvariable mFilename zeigt auf den Namen der Datei, aus der
     *  das Bild geladen werden soll.
     */
    private String myFilename;
    /**
     *  Die Instanzvariable myImageData enthaelt die Bilddaten zum Bild.
     */
    private byte[] myImageData;
    /**
     * Die Instanzvariable mImageCache referenziert das Bild gecached.
     **/
    private SoftReference imageCache;
    /**
     * Zielaufloesung des Bildes. Wenn gesetzt, gibt sie an, wieviel Pixel das Bild
     * am Druck haben soll. Falls das Bild groesser ist, wird es zur Laufzeit 
     * kleiner gerechnet
     */
    private int myResolution;
    /**
     * Drehung des Bildes: 
     * 0=Bild auf 0 Grad, 1=Bild auf 90 Grad, 2=Bild auf 180 Grad, 3=Bild auf 270 Grad
     */
    private int myRotation;

    /**
     * Konstruktor der Klasse PduImage.
     * @param fileName bezeichnet den Namen der Datei, aus der das Bild
     * geladen werden soll. Die Datei kann lokal (im Filesystem) gespeichert
     * sein, aber es kann sich auch um eine URL handeln.
     * @param isLoadDirect bezeichnet, ob das Bild gleich direkt
     * geladen werden soll oder nicht.
     * 
     * @see #loadFromByteArray(byte[])
     * @see #fetchImageDataFromFile()
     * @see PduiImage
     */
    public PduiImage(String fileName, boolean isLoadDirect) {
        myFilename = fileName;
        myIsLoadDirect = isLoadDirect;
        imageCache = new SoftReference(null);
        // With direct loading the image is read once and kept in myImage. Otherwise getImage loads
        // it on demand into a soft-referenced cache, which the VM may clear and getImage then
        // reloads.
        if (myIsLoadDirect) {
            myImage = loadImage();
        }
    }

    /**
     * Bytes already held are decoded first. A URL source keeps its bytes in myImageData, so later
     * loads skip the fetch. Local files whose name ends in .BMP in any case go through BMP,
     * because the AWT toolkit does not decode that format.
     */
    private Image loadImage() {
        Image image = null;

        if (myImageData == null) {
            URL imageURL = GarviNia.getURLFromFilename(myFilename);

            if (imageURL != null) {
                myImageData = fetchImageDataFromFile();
                if (myImageData == null) {
                    // A failed fetch leaves an empty array. Later calls then take the createImage
                    // branch and never fetch again.
                    myImageData = new byte[0];
                }
                image = Toolkit.getDefaultToolkit().createImage(myImageData);
            } else {
            	if (myFilename.toUpperCase().endsWith(".BMP")) { //$NON-NLS-1$
            		File file = new File(myFilename);
            		if (!file.isFile()) {
            			System.out.println("Could not find Imagefile\""+myFilename+"\""); //$NON-NLS-1$ //$NON-NLS-2$
            			return null;
            		}
            		try {
						image = new BMP(file).getImage();
					} catch (IOException ex) {
						System.out.println("Could not load image \""+myFilename+"\""); //$NON-NLS-1$ //$NON-NLS-2$
						ex.printStackTrace();
						return null;
					}
            	} else {
            		image = Toolkit.getDefaultToolkit().getImage(myFilename);
            	}
            }
        } else {
            image = Toolkit.getDefaultToolkit().createImage(myImageData);
        }

        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);

        try {
            // Toolkit images load asynchronously, so this waits until loading ends or fails.
            tracker.waitForID(0);

            if (tracker.isErrorAny()) {
                // Switching to direct mode makes getImage return myImage from now on instead of
                // calling loadImage again. With lazy loading myImage is still null, so the image
                // stays null.
                myIsLoadDirect = true;
                System.err.println("MediaTracker could not load \"" + myFilename + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                image = null;
            }
        } catch (InterruptedException ie) {
            PduiRGFunctions.showMessage("Schwerer Fehler beim Laden des Bildes \"" //$NON-NLS-1$
                     + myFilename + "\"!"); //$NON-NLS-1$
            myIsLoadDirect = true;
            image = null;
        }

        return image;
    }

    /**
     *  Liefert das Bild.
     *  @return Das gibt das geladene Bild zurueck.
     */
    public Image getImage() {
    	Image originalImage;
        if (myIsLoadDirect) {
        	originalImage = myImage;
        } else {
        	originalImage = (Image) imageCache.get();
        	if (originalImage == null) {
        		originalImage = loadImage();
        		imageCache = new SoftReference(originalImage);
        	}
        }
        // A nonzero rotation renders a new image on every call. An image of 200x100 turned by 90
        // or 270 degrees gives 100x200.
        if (originalImage != null && myRotation!=0) {
        	int width = originalImage.getWidth(this);
        	int height = originalImage.getHeight(this);
        	BufferedImage result;
        	// bei 90 und 270 Grad werden Breite und Hoehe vertauscht
        	if (myRotation == 1 || myRotation == 3) {
        		result = new BufferedImage(height, width, BufferedImage.TYPE_3BYTE_BGR);
        	} else {
        		result = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        	}
        	AffineTransform transform = new AffineTransform();
        	switch (myRotation) {
        	// A rotation about the origin moves the picture to negative coordinates. Each
        	// translate shifts it back into the result: by the width for 90 degrees, by both sides
        	// for 180, by the height for 270.
        	case 1: transform.translate(result.getWidth(), 0);
        		break;
        	case 2: transform.translate(result.getWidth(), result.getHeight());
				break;
        	case 3: transform.translate(0, result.getHeight());
			break;
        	} 
        	transform.rotate(myRotation * Math.PI/2);
        	Graphics2D g = (Graphics2D) result.getGraphics();
        	g.setColor(Color.WHITE);
        	// TYPE_3BYTE_BGR has no alpha, so transparent parts of the source show up white.
        	g.fillRect(0, 0, result.getWidth(), result.getHeight());
        	g.drawImage(originalImage, transform, this);
        	return result;
        } else {
        	return originalImage;
        }
    }

    @Override
    public int getWidth() {
        Image image = getImage();
        // Reports the size of the rotated image, not the component bounds, and 0 when no image
        // could be loaded. Each call goes through getImage.
        return image == null ? 0 : image.getWidth(this);
    }

    @Override
    public int getHeight() {
        Image image = getImage();
        return image == null ? 0 : image.getHeight(this);
    }

    /**
     *  Liest Bilddaten aus der Datei mFilename.
     *  @return Es liefert das Ergebnis die Bilddaten als byte-Array zurueck.
     */
    public byte[] fetchImageDataFromFile() {
        return fetchImageDataFromFile(myFilename);
    }

    /**
     * Liefert den aktuellen Image-Filename des Bildes
     * @return Der Image-Filename
     */
    public String getImageFilename() {
    	return myFilename;
    }
    /**
     *  Liest Bilddaten aus einer Datei.
     *  @param filename Name der Datei, aus der die Bilddaten herausgelesen werden sollen.
     *  @return Es liefert das Ergebnis die Bilddaten als byte-Array zurueck.
     */
    public byte[] fetchImageDataFromFile(String filename) {
        byte[] imageData = null;

        // An empty name returns null without reading. An IOException is swallowed, and if it
        // happens before the array is assigned the result is null.
        if (!filename.equals("")) { //$NON-NLS-1$
            URL imageURL = GarviNia.getURLFromFilename(filename);

            try {
                if (imageURL != null) {
                    URLConnection urlConnection = imageURL.openConnection();
                    // A negative option value leaves the connection's default timeout.
                    if (Gui.getOptions().urlConnectionTimeout >= 0) {
                        urlConnection.setConnectTimeout(Gui.getOptions().urlConnectionTimeout);
                    }

                    InputStream in = urlConnection.getInputStream();
                    try {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        int c;

                        do {
                            c = in.read();

                            if (c >= 0) {
                                buffer.write(c);
                            }
                        } while (c >= 0);

                        imageData = buffer.toByteArray();
                    } finally {
                        in.close();
                    }
                } else {
                    File f = new File(filename);
                    FileInputStream in = new FileInputStream(f);
                    try {
                        // Reads exactly the length the file reports, one byte per read call.
                        int size = (int) f.length();

                        imageData = new byte[size];

                        for (int i = 0; i < size; i++) {
                            imageData[i] = (byte) in.read();
                        }
                    } finally {
                        in.close();
                    }
                }
            } catch (IOException ex) {
            }
        }

        return imageData;
    }

    /**
     *  Bildet mit den Bilddaten ein Objekt und setzt anschaliessend die entsprechenden
     *  Instanzvariablen.
     * @param data Die Bilddaten dienen als Quelle des Bildes.
     * @see fetchImageDataFromFile()
     * @see fetchImageDataFromFile(String filename)    
     */
    public void loadFromByteArray(byte[] data) {
        // Null or empty data is ignored and the current image is kept. Otherwise direct mode is
        // set, so getImage returns this image and never uses the cache.
        if ((data != null) && (data.length > 0)) {
            ImageIcon imageIcon = new ImageIcon(data);
            myImage = imageIcon.getImage();
            myIsLoadDirect = true;
            myImageData = data;
        }
    }

    /**
     * Liefert Bilddaten.
     * @return das byte-Array der Bilddaten
     */
    public byte[] getImageData() {
        return myImageData;
    }
    
    /**
     * Setzt die Zielaufloesung fuer das Bild. Das Bild wird zur Ausgabezeit in dieser
     * Aufloesung generiert (dpi Punkte = 1 Zoll = 2,54cm)
     *
     * @param dpi Gewuenschte Aufloesung in Punkten pro Inch 1 Inch = 2,54cm
     */
    public void setResolution(int dpi) {
    	// 0, the default, turns off downscaling in drawImage.
    	this.myResolution = dpi;
    }
    
    /**
     * Zeichnet das Bild mit der angegebenen Transformation in die Grafikumgebung.
     *
     * @param g Grafikumgebung, Grafikkontext, Ziel des Zeichenvorgangs
     * @param transform Position und Skalierung des Bilds
     */
    public void drawImage(Graphics2D g, AffineTransform transform) {
    	drawImage(g, transform, 0);
    }
    
	public void setRotation(int myRotation) {
		this.myRotation = myRotation;
	}
	
    /**
     * Zeichnet das Bild mit der angegebenen Transformation in die Grafikumgebung.
     * Ist eine Zielaufloesung gesetzt, wird das Bild vorher entsprechend verkleinert.
     *
     * @param g Grafikumgebung, Grafikkontext, Ziel des Zeichenvorgangs
     * @param transform Position und Skalierung des Bilds
     * @param rotation wird nicht ausgewertet; die Drehung kommt aus {@link #setRotation(int)}
     */
    public void drawImage(Graphics2D g, AffineTransform transform, int rotation) {
    	Image image = getImage(); 
    	if (image==null) return;
        // These sizes already include the rotation.
        int width = getWidth();
        int height = getHeight();
    	if (myResolution>0 && width>0 && height>0 && transform.getScaleX()>0 && transform.getScaleY()>0) {
    		// Bild fuer Uebertragung auf weniger Details setzen
    		int oldWidth = width;
    		int oldHeight = height;
    		// The transform scale is taken as points per pixel at 72 points per inch. Example:
    		// 1000 px at scale 0.36 is 360 pt, or 5 inch; at 150 dpi that gives 750 px.
    		width = Math.max(1, (int)(oldWidth*transform.getScaleX()/72*myResolution));
    		height = Math.max(1, (int)(oldHeight*transform.getScaleY()/72*myResolution));
    		// Only ever reduces the pixel count. Scaling the transform by old/new, 1000/750 in the
    		// example, keeps the printed size. The caller's transform object is changed in place.
    		if (width<oldWidth || height<oldHeight) {
    			transform.scale(((double)oldWidth)/width, ((double)oldHeight)/height);
    			image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
    		}
    	}
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        // getScaledInstance images are produced asynchronously. checkID with true starts loading,
        // and the loop keeps waiting even after an interrupt.
        while (!tracker.checkID(0, true)) {
        	try {
        		tracker.waitForID(0);
        	} catch (InterruptedException ex) {
            ex.printStackTrace();        		
        	}
        }
        g.drawImage(image, transform, this);
    }
}
