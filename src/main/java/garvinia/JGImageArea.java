package garvinia;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import zenderen.Gui;
import zenderen.PduiControl;
import zenderen.PduiImage;

/** Scrollable area showing one image per line
 */
public class JGImageArea extends JGScrollableArea implements JGScrollableCell
{
	/**
	 * Caches one scaled image per line; it is rebuilt only when the requested cell size changes.
	 */
	private class ImageData
	{
		/** Class for storing image data
		 */
		private String myFilename = null;
		private ImageIcon myScaledImage = null;
		private Dimension myScaleFactor = null;

		/** Constructs an object of this class
		 */
		public ImageData(String filename)
		{
			myFilename = filename;
		}

		/** Constructs an object of this class
		 */
		public ImageData()
		{
		}

		/** Returns the filename of the image
		 */
		public String getFilename()
		{
			return myFilename;
		}

		/**	Returns a scaled image
		 * @param dim			for scaling purposes
		 * @return scaled image
		 */
		public ImageIcon getScaledImage(Dimension dim)
		{
			if (myFilename == null)
				return null;			
			if (myScaledImage == null || !dim.equals(myScaleFactor))
			{
				ImageIcon image = createImageIcon(myFilename);
				// On a load failure the previous cache is left untouched, and the load is retried
				// on the next call.
				if (image == null)
					return null;
				myScaledImage = scaleImage(image, dim);
				myScaleFactor = dim;
			}	
			return myScaledImage;
		}
	}
	
	private class ImageList extends ArrayList<ImageData>
	{
		/** Sets the image
		 * @param index  into the image list
		 * @param filename filename of the image to be loaded
		 */
		public ImageData set(int index, String filename)
		{
			// The list is padded with nulls, so any index can be set.
			ensureSize(index + 1);
			return super.set(index, new ImageData(filename));
		}

		/** Returns the image
		 * @param index into the image list
		 * @return new image
		 */
		public ImageData get(int index)
		{
			ensureSize(index + 1);
			// This resolves to ArrayList.set(int, ImageData). Empty slots are filled lazily with
			// an ImageData without a filename, whose getScaledImage returns null.
			if (super.get(index) == null)
				set(index, new ImageData());
			return super.get(index);
		}

		/** Checks if a new image needs to be loaded in a given line
		 * @param index  of the line that should contain the image
		 * @param filename filename of the image to be loaded
		 * @return if a new image needs to be loaded in a given line
		 */
		public boolean need2Load(int index, String filename)
		{
			// A blank filename never triggers a load and leaves the old entry in place;
			// prepareRenderer skips blank lines anyway.
			return filename.trim().length() > 0 && !filename.equals(get(index).getFilename());
		}

		/** Ensures size to fit at least the given size.
		 * @param size target size
		 */
		public void ensureSize(int size)
		{
			while (size() < size)
				super.add(null);			
		}
	}
	
	private ImageList myImageList;
		
	private JGImageCell myRenderer;
	private PduiImage myControl;  
	
	/** Constructs an object of this class
	 */
	public JGImageArea(PduiControl control)
	{
		myImageList = new ImageList();
		myRenderer = new JGImageCell();
		initialize(this, control);
		myControl = (PduiImage)control;
	}

	public JComponent getEditor()
	{
		return myRenderer;
	}

	public JComponent getRenderer()
	{
		return myRenderer;
	}

	public int getCellHeight()
	{
		return myControl.getCellHeight();
	}
		
	public boolean isScalable()
	{
		return myRenderer.myIsScalable;
	}
	
	public boolean isSymetricalScaling()
	{
		return myRenderer.myIsSymetricalScale;
	}
	
	public void setScalable(boolean scalable)
	{
		myRenderer.myIsScalable = scalable;
	}
	
	public void setSymetricalScaling(boolean symetric)
	{
		myRenderer.myIsSymetricalScale = symetric;
	}
	
	public synchronized void setTextLine(String text, int line)
	{
		Checker.assertSwingThread();
		// Lines at or beyond getLineCount are ignored.
		if (line >= getLineCount())
			return;
		// Unchanged text causes no reload and no repaint.
		if (!text.equals(getLine(line)))
		{
			super.setTextLine(text, line);
			if (myImageList.need2Load(line, text))
				myImageList.set(line, text);
			if (isLineVisible(line))
				repaintCell(line);
		}
	}
	

	public synchronized Component prepareRenderer(int index) 
	{
		JGImageCell renderer = (JGImageCell)super.prepareRenderer(index);

		if (getLine(index).trim().length() > 0)
		{
			ImageData data = myImageList.get(index);
			renderer.setImage(data.getScaledImage(getCellDims()), data.getFilename());
		}
		else
		{
			renderer.setImage(null, null);
		}

		return renderer;
	}
	
	public static ImageIcon createImageIcon(String filename) 
	{
		ImageIcon result = null;
		// The file lookup first tries the classpath itself; a second classpath attempt follows
		// only if that fails.
		byte[] imageData = fetchImageDataFromFile(filename);
		if (imageData == null)
			imageData = fetchImageDataFromClassPath(filename);
		if (imageData != null)
		{
			// The extension check ignores case. BMP data goes through the BMP class; other formats
			// are decoded by ImageIcon.
			if (filename.toLowerCase().endsWith(".bmp"))
			{
				try
				{
					result = new ImageIcon(new BMP(imageData).getImage());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				result = new ImageIcon(imageData);
			}
		}
		return result;
	}
	
	private static byte[] fetchImageDataFromClassPath(String filename)
	{
		InputStream in = GarviNia.getSystemResourceAsStream(filename);
		if (in == null)
			return null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int c = 0;
		// Reads byte by byte until -1. An IOException discards everything read so far.
		do {
			try
			{
				c = in.read();
			}
			catch (IOException ex)
			{
				return null;
			}
			if (c >= 0)
				buffer.write(c);
		} while (c >= 0);
		return buffer.toByteArray();
	}
	
	private static byte[] fetchImageDataFromFile(String filename)
	{
		if (filename.trim().equals(""))
			return null;
		
		byte result[] = fetchImageDataFromClassPath(filename);
		if (result != null)
			return result;

		try
		{
			InputStream in;
			if (filename.startsWith("http://"))
			{
				// Backslashes become slashes only for http URLs.
				StringBuffer fn = new StringBuffer(filename);
				for (int i=0; i < fn.length(); i++)
					if (fn.charAt(i) == '\\')
						fn.setCharAt(i, '/');
				filename = fn.toString();
				in = new URL(filename).openStream();
			}
			else
			{
				File f = GarviNia.findFileInPath(filename, Gui.getOptions().picpath);
				in = new FileInputStream(f);
			}
			// Reads in 20000-byte chunks and grows the result by copying. For 50000 bytes the
			// reads are 20000, 20000 and 10000, giving sizes 20000, 40000 and 50000.
			byte[] buffer = new byte[20000];
			result = new byte[0];
			int read = in.read(buffer);	
			while (read > 0)
			{
				byte target[] = new byte[read + result.length];
				System.arraycopy(result, 0, target, 0, result.length);
				System.arraycopy(buffer, 0, target, result.length, read);
				result = target;
				read = in.read(buffer);	
			}
			in.close();
			return result;
		}
		catch (IOException ex)
		{
			System.out.println("Could not read image: \"" + filename + "\"");
			return null;
		}
	}
	
	private ImageIcon scaleImage(ImageIcon image, Dimension dims)
	{
		ImageIcon icon = image;
		if (icon != null)
		{
			Image myImage = icon.getImage();
			int w = dims.width;
			int h = dims.height;
			// A zero width or height leaves the image unscaled.
			if (myImage != null && isScalable() && w != 0 && h != 0)
			{
				if (isSymetricalScaling()) 
				{
					// Calculate scaling factor
					Dimension imageSize = new Dimension(image.getIconWidth(), image.getIconHeight());
					// The smaller factor keeps the aspect ratio. An image of 200x100 in a 50x50
					// cell gives factors 0.25 and 0.5; 0.25 yields 50x25.
					double scaleFactor = w / imageSize.getWidth();
					scaleFactor = Math.min(scaleFactor,h / imageSize.getHeight());
					w = (int)(imageSize.width * scaleFactor);
					h = (int)(imageSize.height * scaleFactor);
				}
				// Without symmetrical scaling the image is stretched to the full cell size.
				icon = new ImageIcon(myImage.getScaledInstance(w,h,java.awt.Image.SCALE_SMOOTH));
			}
		}
		return icon;
	}
}
