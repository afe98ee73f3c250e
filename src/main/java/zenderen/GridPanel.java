/*
 * Panel that draws translucent red grid lines over its normal contents. Vertical lines are spaced
 * by the grid width and horizontal lines by the grid height. A spacing of 1, the default, draws no
 * lines in that direction.
 */
package zenderen;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import garvinia.JGPanel;

public class GridPanel extends JGPanel {
	private int	myGridWidth	= 1;
	private int	myGridHeight	= 1;

	/**
	 * Accepts only 0 < w < current width; any other value is ignored and the old spacing kept. A
	 * call made while the panel still has zero size therefore has no effect.
	 */
	public void setGridWidth(int w) {
		if (w < getSize().width && w > 0) {
			myGridWidth = w;
		}
	}

	public void setGridHeight(int h) {
		if (h < getSize().height && h > 0) {
			myGridHeight = h;
		}
	}

	private void drawGridLines(Graphics g) {
		float opacity = 0.2f;

		// At 20% opacity with SRC_OVER, the content under the lines stays visible.
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
		Graphics2D g2 = (Graphics2D)g;
		g2.setComposite(ac);
		g2.setColor(Color.red);

		int width = getSize().width;
		int height = getSize().height;
		int left = 0;
		int top = 0;
		// The start is 0 because left is 0, and the line at 0 is skipped. Width 100 and spacing 30
		// give lines at 30, 60 and 90.
		for (int i = (left / myGridWidth) * myGridWidth; myGridWidth > 1 && i < width; i += myGridWidth) {
			if (i != 0) {
				g2.drawLine(i, top, i, height);
			}
		}
		for (int i = (top / myGridHeight) * myGridHeight; myGridHeight > 1 && i < height; i += myGridHeight) {
			if (i != 0) {
				g2.drawLine(left, i, width, i);
			}
		}
	}

	public void paint(Graphics g) {
		// The normal content is painted first, so the grid lies on top of it.
		super.paint(g);
		if (myGridWidth > 1 || myGridHeight > 1) {
			drawGridLines(g);
		}
	}
}
