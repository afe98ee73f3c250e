package garvinia;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JProgressBar;

/**
 * SinglesScreenBar
 * diese Klasse stellt eine Fortschrittsanzeige dar,
 * die fähig ist einen Text anzuzeigen, der zentriert erscheint
 */
public class SSBar extends JProgressBar {

	private String myText;
	private Color myBGColor;

	/**
	 * @see javax.swing.JProgressBar#setString(java.lang.String)
	 */
	@Override
	public void setString(String text) {
		// The text is kept here rather than passed to super, so the bar's own string painting
		// stays off and paintComponent draws the text itself.
		myText = text;
	}

	/**
	 * @see javax.swing.JProgressBar#setValue(int)
	 */
	@Override
	public void setValue(int n) {
		super.setValue(n);
		super.repaint();
	}

	/**
	 * @see javax.swing.JProgressBar#setBackground(java.awt.Color)
	 */
	@Override
	public void setBackground(Color color) {
		myBGColor = color;
		super.setBackground(color);
		super.repaint();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		
		// Null or blank text falls back to the default painting, with no offscreen image.
		if (myText == null || myText.trim().length() == 0) {
			super.paintComponent(g);
			return;
		}
		
		// paint the bar into an offscreen image, then draw the text over it in XOR mode
		Rectangle bounds = getVisibleRect();
		BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		if (myBGColor != null) {
			g2d.setBackground(myBGColor);
		}
		super.paintComponent(g2d);

		// XOR against the foreground colour inverts the text where it crosses the filled part, so
		// it stays readable over both the filled and empty parts of the bar.
		g2d.setXORMode(this.getForeground());
		g2d.setFont(this.getFont());        
		FontMetrics fm = g2d.getFontMetrics();
		Rectangle2D stringBounds = fm.getStringBounds(myText, g2d);
		
		// The y value is the baseline: centre plus half the ascent. For example, height 20 and
		// ascent 12 give 10 + 6 - 1 = 15. The ascent is halved in integer division.
		g2d.drawString(myText, 
				(float) (bounds.getCenterX() - stringBounds.getWidth() / 2.0),
				(float) (bounds.getCenterY() + fm.getAscent() / 2 - 1));
		g2d.dispose();

		g.drawImage(image, 0, 0, this);

	}
	
}
