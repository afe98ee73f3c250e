/*
 * Draws a rounded speech balloon with an arrow out of many plain popups, not by custom painting.
 * show() builds them on its own thread. It creates RADIUS horizontal strips whose widths follow a
 * circle to round the corners; strip MIDDLE holds the HTML text pane. It adds POINTER_HEIGHT
 * one-pixel rows that narrow toward myPointer to form the arrow. moveBounds picks left or right
 * and above or below placement and returns bit flags that createPointer reads. hide() removes all
 * popups, and a click on any part calls it. The color is static and shared by every instance.
 */
package zenderen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * BalloonTip.java: Ballontip Klasse, ohne die Grafikmaschine für Sprechblasen
 * zu verwenden.
 * */
public class BalloonTip implements Cloneable, MouseListener
{
  /**
   * Position flags returned by moveBounds: one vertical bit (TOP or BOTTOM) plus one horizontal
   * bit (LEFT or RIGHT).
   */
  public final static int TOOLTIP_TOP = 1;
  public final static int TOOLTIP_BOTTOM = 2;

  public final static int TOOLTIP_LEFT = 4;
  public final static int TOOLTIP_MIDDLE = 8;
  public final static int TOOLTIP_RIGHT = 16;

  /**
   * Read once when the class loads; this is the usable window area, while MAX_WIDTH and MAX_HEIGHT
   * use a third of the full screen size.
   */
  public final static int SCREEN_WIDTH = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width;
  public final static int SCREEN_HEIGHT = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;

  public final static int MAX_WIDTH = Toolkit.getDefaultToolkit().getScreenSize().width / 3;
  public final static int MAX_HEIGHT = Toolkit.getDefaultToolkit().getScreenSize().height / 3;

  /**
   * Serves both as the corner radius in pixels and as the number of rounded strips.
   */
  public final static int RADIUS = 20;

  /**
   * show() also tests the literal 10 for the text strip, so this value must stay equal to it.
   */
  public final static int MIDDLE = 10;

  public final static int POINTER_HEIGHT = 30;
  public final static int POINTER_WIDTH = 20;

  public final static int OVERHEAD = 20;

  private static Color color = new Color(229, 242, 248);

  private Component myParent;
  private String myText;
  /**
   * Null while hidden; isVisible reads it, and show() returns early when it is set, so a second
   * show() does nothing.
   */
  private Popup[] myPopups;
  private Point myPointer;

  /**
   * Erzeugt ein BalloonTip für eine Komponente.
   * 
   * @param parent
   *          die Komponente, für die das BalloonTip erzeugt werden soll.
   */
  public BalloonTip(Component parent)
  {
    myParent = parent;
  }

  /**
   * The pointer is cloned, so setLocation must have been called first. Color is static, so that
   * assignment copies nothing per instance.
   */
  public Object clone()
  {
    BalloonTip result = new BalloonTip(myParent);

    result.myText = myText;

    result.color = this.color;

    result.myPointer = (Point)myPointer.clone();

    return result;
  }

  /**
   * Setzt die Position, auf die der Pfeil der Sprechblase zeigt, damit bestimmt
   * auch das Aufspringen der Sprechblase.
   * 
   * @param pointer
   *          der Punkt, auf den der Pfeil der Sprechblase zeigt.
   */
  public void setLocation(Point pointer)
  {
    myPointer = pointer;
  }

  /**
   * Holt die aktuelle Position, auf den der Pfeil der Sprechblase zeigt.
   */
  public Point getLocation()
  {
    return myPointer;
  }

  /**
   * Zeigt die Sprechblase an.
   */
  public void show()
  {
    // Runs on a new thread but locks the same monitor as the synchronized hide(), so building and
    // hiding never overlap. Blank or null text shows nothing.
    new Thread()
    {
      public void run()
      {
        synchronized (BalloonTip.this)
        {
          if ((myPopups != null) || (myText == null) || (myText.trim().length() == 0))
            return;

          // 20 + 30 = 50 slots: indices 0 to 19 are balloon strips and 20 to 49 are arrow rows.
          myPopups = new Popup[RADIUS + POINTER_HEIGHT];

          JComponent mainPane = createMainPane();
          Dimension mDim = mainPane.getPreferredSize();

          // mdx = 20 * sin(acos(0.5)) = 17, so the balloon is 2 * (20 - 17) = 6 pixels wider and
          // 20 pixels taller than the text pane.
          int mdx = (int)(RADIUS * Math.sin(Math.acos(0.5)));
          Rectangle bounds = new Rectangle(mDim.width + 2 * (RADIUS - mdx), mDim.height + RADIUS);

          int position = moveBounds(bounds);

          for (int dy = 0; dy < RADIUS; dy++)
          {
            // dx is the circle's half-width at height dy. At dy=0, dx=20, giving a full-width
            // strip that is 40 pixels shorter. At dy=19, dx=6, giving a strip inset 14 pixels on
            // each side and 2 pixels shorter. Stacked and centred, the strips form a rounded
            // rectangle.
            int dx = (int)(RADIUS * Math.sin(Math.acos(dy / (double)RADIUS)));

            JComponent component;

            // At dy=10, dx equals mdx (17), so this strip is exactly the text pane's size:
            // bounds.width - 6 wide and bounds.height - 20 tall.
            if (dy != 10)
            {
              component = createPanel(bounds.width - 2 * (RADIUS - dx), bounds.height - 2 * (RADIUS - dy));
            }

            else
              component = mainPane;

            myPopups[dy] = PopupFactory.getSharedInstance().getPopup(dy == 10 ? null : myParent, component,
                                                                     bounds.x + RADIUS - dx, bounds.y + RADIUS - dy);
          }

          createPointer(bounds, position);

          // The text strip is shown after all other parts so it lies on top of them.
          for (int i = 0; i < myPopups.length; i++)
          {
            if (i != MIDDLE)
              myPopups[i].show();
          }

          myPopups[MIDDLE].show();
        }
      }
    }.start();
  }

  /*
   * Erzeugt ein Teilpanel. Alle Ballonteile bestehen aus solchen Teilstücken
   */
  private JPanel createPanel(double width, double height)
  {
    // Every part gets the shared color and this instance as mouse listener, so a click anywhere on
    // the balloon hides it.
    JPanel result = new JPanel(false);

    result.setBackground(color);

    result.setPreferredSize(new Dimension((int)width, (int)height));

    result.addMouseListener(this);

    return result;
  }

  /*
   * Errechnet das umschliessende Rechteck mit Pfeil
   */
  private int moveBounds(Rectangle bounds)
  {
    // tipHeight includes the arrow. For example, with the pointer at (100,40) and a balloon 80
    // high: 40 - 110 is not greater than 0, so the balloon goes below at y=70. If it fits
    // horizontally, the result is LEFT + BOTTOM = 6.
    int tipHeight = bounds.height + POINTER_HEIGHT;

    int result = 0;

    bounds.x = myPointer.x - RADIUS;

    // Prefer extending right from the pointer; on overflow, align the right edge RADIUS past the
    // pointer and clamp it to the screen.
    if (bounds.x + bounds.width > SCREEN_WIDTH)
    {
      bounds.x = myPointer.x - bounds.width + RADIUS;

      if (bounds.x + bounds.width > SCREEN_WIDTH)
        bounds.x = SCREEN_WIDTH - bounds.width;

      result += TOOLTIP_RIGHT;
    }

    else
      result += TOOLTIP_LEFT;

    if (bounds.x < 0)
      bounds.x = 0;

    if (myPointer.y - tipHeight > 0)
    {
      bounds.y = myPointer.y - tipHeight;

      result++;
    }

    else
    {
      bounds.y = myPointer.y + POINTER_HEIGHT;

      result += 2;
    }

    return result;
  }

  /*
   * Erzeugt den Pfeil
   */
  private void createPointer(Rectangle bounds, int position)
  {
    PopupFactory factory = PopupFactory.getSharedInstance();

    double xl, xr;

    // Bit 4 is TOOLTIP_LEFT. The arrow base spans 20 pixels, starting RADIUS in from the balloon's
    // left edge, or ending RADIUS in from its right edge.
    if ((position & 4) == 4)
    {
      xl = bounds.x + RADIUS;
      xr = xl + POINTER_WIDTH;
    }

    else
    {
      xr = bounds.x + bounds.width - RADIUS;
      xl = xr - POINTER_WIDTH;
    }

    // These are per-row shifts that bring both base ends to myPointer.x after POINTER_HEIGHT rows.
    // For example, with xl=80, xr=100 and the pointer at 90, dxl is +1/3 and dxr is -1/3.
    double dxl = (myPointer.x - xl) / (double)POINTER_HEIGHT;
    double dxr = (myPointer.x - xr) / (double)POINTER_HEIGHT;

    int y;

    // For TOP the balloon is above, so the arrow starts at its bottom row. Otherwise the arrow
    // starts at its top row; y then steps one pixel per row toward the pointer.
    if ((position & 1) == 1)
      y = bounds.y + bounds.height - 1;

    else
      y = bounds.y;

    for (int i = 0; i < POINTER_HEIGHT; i++)
    {
      JPanel component = createPanel((int)(xr - xl), 1);

      myPopups[RADIUS + i] = factory.getPopup(myParent, component, (int)xl, y);

      y = y < myPointer.y ? y + 1 : y - 1;
      xl += dxl;
      xr += dxr;
    }
  }

  /*
   * Erzeugt den eigentlichen Bereich fuer den Text
   */
  private JComponent createMainPane()
  {
    // The text is inserted as HTML, so markup in it is rendered. A pane wider than MAX_WIDTH is
    // wrapped in a fixed-width table to force line breaks. A pane narrower than 60 pixels is
    // centred in a 60-pixel table. A pane taller than MAX_HEIGHT goes into a vertical-only scroll
    // pane capped at MAX_HEIGHT.
    String html = "<font size=3 face=\"Arial\">" + myText + "</font>";

    JEditorPane editorPane = new JEditorPane("text/html", html)
    {
      public void paintComponent(Graphics g)
      {
        Graphics2D g2 = (Graphics2D)g;

        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        super.paintComponent(g);
      }
    };

    editorPane.setEditable(false);
    editorPane.setBorder(null);
    editorPane.setBackground(color);
    editorPane.addMouseListener(this);

    Dimension dim = editorPane.getPreferredSize();

    if (dim.getWidth() > MAX_WIDTH)
    {
      html = "<table width=\"" + MAX_WIDTH + "\"><tr><td>" + html + "</td></tr></table>";

      editorPane.setText(html);

      dim = editorPane.getPreferredSize();
    }

    if (dim.getWidth() < 60)
    {
      html = "<table width=\"60\"><tr><td align=center>" + html + "</td></tr></table>";

      editorPane.setText(html);

      dim = editorPane.getPreferredSize();
    }

    JComponent result;

    if (dim.getHeight() > MAX_HEIGHT)
    {
      JScrollPane scrollPane = new JScrollPane(editorPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      scrollPane.setBorder(null);

      dim = new Dimension(dim.width, MAX_HEIGHT);

      scrollPane.setPreferredSize(dim);

      result = scrollPane;
    }

    else
      result = editorPane;

    return result;
  }

  /**
   * Versteckt die Ballontip-Anzeige wieder.
   */
  public synchronized void hide()
  {
    // Setting myPopups to null lets a later show() build the balloon again.
    if (myPopups != null)
    {
      for (int i = 0; i < myPopups.length; i++)
        myPopups[i].hide();

      myPopups = null;
    }
  }

  /**
   * Setzt die Parentkomponente, für die das BalloonTip angelegt wurde.
   * 
   * @param parent
   *          die Komponente, für die die Sprechblase gelten soll.
   */
  public void setParent(Component parent)
  {
    myParent = parent;
  }

  /**
   * Setzt den Balloontipbereich auf einen neuen Text.
   * 
   * @param text
   *          der neue Text für den Balloontipbereich
   */
  public void setText(String text)
  {
    myText = text;
  }

  /**
   * Holt den Text
   */
  public String getText()
  {
    return myText;
  }

  /**
   * Ermittelt, ob die Sprechblase momentan angezeigt wird oder nicht.
   * 
   * @return true, wenn die Sprechblase angezeigt wird.
   */
  public boolean isVisible()
  {
    return myPopups != null;
  }

  /**
   * Einstellung für die Farbe
   */
  public static void setColor(Color aColor)
  {
    color = aColor;
  }

  /**
   * Holt die Farbe
   */
  public static Color getColor()
  {
    return color;
  }

  public void mouseClicked(MouseEvent e)
  {
    hide();
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }
}

// Eof
