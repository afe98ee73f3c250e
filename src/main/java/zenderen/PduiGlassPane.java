/*
 * Provides a component whose helper draws an image at a given point, using itself as the image
 * observer.
 */
package zenderen;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class PduiGlassPane extends JComponent {
		
	protected void paintComponentAt(Graphics g, Image img, int x, int y) {
		g.drawImage(img, x, y, this);
	}  

}
