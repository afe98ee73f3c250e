/*
 * Provides the report builder's drawing surface, painted in one of two modes. Directly,
 * paintComponent calls the parent's paintComponent with the panel's graphics; offscreen, paintNew
 * and setSize redraw the parent into an image through a queued JGSwingCmd and paintComponent only
 * copies that image to the screen. getGraphics follows the same mode, so callers drawing through
 * it reach the image when offscreen. scrollToVisible moves the scroll pane given to setScrollPane
 * so a point comes into view.
 */
package midevia;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import garvinia.Checker;
import garvinia.JGSwingCmd;

/**
 *  Zeichenfläche, wahlweise mit Offscreen-Image
 */
public class PduiRGDrawingArea extends JPanel 
{
	private PduiRGBuilder myParent;
	private JScrollPane myScrollPane;
	private ArrayList myMouseListeners;
	private Vector myMouseMotionListeners;
	private Image myImage;
	private boolean myIsUseOfflineImage;


	public PduiRGDrawingArea(PduiRGBuilder parent, boolean isUseOfflineImage)
	{
		myParent = parent;
		myMouseListeners = new ArrayList();
		myMouseMotionListeners = new Vector();
		// The panel is not displayable yet, so createImage can return null here; painting,
		// getGraphics and paintNew check for that, and setSize builds the image.
		myImage = createImage(getWidth(),getHeight());
		myIsUseOfflineImage = isUseOfflineImage;
	}
	

	public PduiRGDrawingArea(PduiRGBuilder parent)
	{
		this(parent, false);
	}


	public void setScrollPane(JScrollPane scrollPane)
	{
		myScrollPane = scrollPane;
	}
	
	public JViewport getViewport()
	{
		return myScrollPane.getViewport();
	}


	public void setUseOfflineImage(boolean enabled)
	{
		myIsUseOfflineImage = enabled;
	}


	/**
	 * Returns if p is already in view; a point left of or above the view moves it so p sits 5
	 * pixels inside the edge, and a point right of or below it shifts the view by the overshoot
	 * plus 5, but only while p lies within the paper size (border rectangle times 1.36 times
	 * zoom). E.g. a view spanning x 0 to 400 and p.x 450 move the view x by 55.
	 */
	protected void scrollToVisible(Point p)
	{
		Checker.assertSwingThread();

		int overScroll = 5;
		JScrollPane scrollPane = myScrollPane;
		JViewport viewport = scrollPane.getViewport();
		Point source = viewport.getViewPosition();
		Rectangle rect = viewport.getViewRect();
	
		double visiblePaperWidth = myParent.getRGDocument().getActualDesignPage().getBorderRect().width*1.36*myParent.getZoomPercentage();
		double visiblePaperHeight = myParent.getRGDocument().getActualDesignPage().getBorderRect().height*1.36*myParent.getZoomPercentage();

		if (rect.contains(p)) return;
	
		if ((p.x < rect.x) && p.x >= 0) source.x = p.x-overScroll;
		else if ((p.x > rect.x+rect.width) && !(p.x > visiblePaperWidth)) source.x += (overScroll + (p.x - (rect.x+rect.width)));
	
		if ((p.y < rect.y) && p.y >= 0) source.y = p.y-overScroll;
		else if ((p.y > rect.y+rect.height) && !(p.y > visiblePaperHeight)) source.y += (overScroll + (p.y - (rect.y+rect.height)));
	
		viewport.setViewPosition(source);
	}


	public void addMouseListener(MouseListener listener)
	{
		super.addMouseListener(listener);
		myMouseListeners.add(listener);
	}


	public void addMouseMotionListener(MouseMotionListener listener)
	{
		super.addMouseMotionListener(listener);
		myMouseMotionListeners.addElement(listener);
	}


	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (myIsUseOfflineImage)
		{
			if (myImage != null) g.drawImage(myImage,0,0,this);
		}
		else if (myParent != null) myParent.paintComponent(g);
	}


	/**
	 * In offscreen mode returns graphics on the image, or null while no image exists.
	 */
	public Graphics getGraphics()
	{
		if (myIsUseOfflineImage)
		{
			if (myImage != null) return myImage.getGraphics();
			else return null;
		}
		else return getPanelsGraphics();
	}


	public Graphics getPanelsGraphics()
	{
		return super.getGraphics();
	}


	/**
	 * Queues a redraw of the parent into the image, clipped to the panel size; nothing happens
	 * without an image, and the graphics context is disposed after painting.
	 */
	public void paintNew()
	{
		if (myImage != null)
		{
			new JGSwingCmd()
			{
				public void run()
				{
					Graphics g = myImage.getGraphics();
					g.setClip(0,0,getWidth(),getHeight());
					
					if ((myParent != null) && (g != null) && (myParent.isVisible())) myParent.paintComponent(g);
					if (g != null) g.dispose();
				}
			}
			.goLater();
		}
	}


	public void setSize(Dimension d)
	{
		super.setSize(d);
		
		// Only this Dimension overload rebuilds the image, dropping the old one and queuing a
		// redraw at the new size.
		if (myIsUseOfflineImage)
		{
			myImage = null;
			myImage = createImage(getWidth(),getHeight());
			
			if (myImage != null)
			{
				new JGSwingCmd()
				{
					public void run()
					{
						Graphics g = myImage.getGraphics();
						g.setClip(0,0,getWidth(),getHeight());
						
						if ((myParent != null) && (g != null) && (myParent.isVisible())) 
						{
							myParent.paintComponent(g);
						}
						if (g != null) g.dispose();
					}
				}
				.goLater();
			}
		}
	}
}

/* end of PduiRGDrawingArea.java */
