package garvinia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * <p>    
 * JToolbar Layout mit Umbruchf&auml;higkeit
 * </p><p>
 * Die Gr&ouml;&szlig;e des ToolbarLayout wird
 * (nicht wie sonst bei Toolbars &uuml;blich)
 * &uuml;ber seine hinzugef&uuml;gten Komponenten gesteuert.
 * </p><p>
 * Die Komponenten des ToolbarLayout werden
 * bei jedem Layout mit neuen Koordinaten versehen
 * (nicht wie normal nur verschoben).
 * </p><p>
 * Bei einem Umbruch &auml;ndert sich die Gr&ouml;&szlig;e der JToolbar.
 * </p>
 */
public class ToolBarLayout implements LayoutManager
{
  /**
   * myLastX is where the next component would sit if all were in one row. The stored x-differences
   * from that row are replayed on every layout.
   */
  private int     myLastX, myXOffset, myYOffset, myHeight, myFullHeight;
  private Vector  myComponents;
  private JPanel  myPanel;
  private JToolBar myParent;
  private JFrame   myFrame;

  /**
   * Eine Komponente mit ihren Bounds im Layout
   */
  private class LayoutComponent
  {
    private Component myComponent;
    private int       myX, myY, myW, myH;
    private int       myXOffset;
    /**
     * Die Komponente und ihr Bound
     * @param c Komponente
     * @param x Koordinate
     * @param y Koordinate
     * @param w Breite
     * @param h H&ouml;he
     * @param offset Abstand zur vorherigen Komponente
     */
    public LayoutComponent(Component c, int x, int y, int w, int h, int offset)
    {
      myComponent = c;
      myX         = x;
      myY         = y;
      myW         = w;
      myH         = h;
      myXOffset   = offset;
    }

    public Component getComponent()
    {
      return myComponent;
    }

    public int getX()
    {
      return myX;
    }

    public int getY()
    {
      return myY;
    }

    public int getWidth()
    {
      return myW;
    }

    public int getHeight()
    {
      return myH;
    }
    
    public int getXOffset()
    {
      return myXOffset;
    }

  }

  
  

  /**
   * Erzeugt einen ToolBarLayout-Manager
   * @param height H&ouml;he einer Zeile des Layouts
   */
  public ToolBarLayout(int height)
  {
    this(height, 0, 0, null);
  }

  /**
   * Erzeugt einen ToolBarLayout-Manager
   * @param height H&ouml;he einer Zeile des Layouts
   * @param parent zugeh&ouml;rige Toolbar
   */
  public ToolBarLayout(int height, JToolBar parent)
  {
    this(height, 0, 0, parent);
  }

  /**
   * Erzeugt einen ToolBarLayout-Manager
   * @param height H&ouml;he einer Zeile des Layouts
   * @param xOffset Offset f&uuml;r die Komponenten am Rand des Layouts
   * @param yOffset Offset f&uuml;r die Komponenten am Rand des Layouts
   * @param parent zugeh&ouml;rige Toolbar
   */
  public ToolBarLayout(int height, int xOffset, int yOffset, JToolBar parent)
  {
    myLastX      = xOffset;
    myXOffset    = xOffset;
    myYOffset    = yOffset;
    myHeight     = height;
    myFullHeight = height;
    myComponents = new Vector();
    myParent     = parent;
    myFrame      = null;
  }
  
  /**
   * Erzeugt einen ToolBarLayout-Manager f&uuml;r dar&uuml;ber gelegene Frames
   * @param height H&ouml;he einer Zeile des Layouts
   * @param xOffset Offset f&uuml;r die Komponenten am Rand des Layouts
   * @param yOffset Offset f&uuml;r die Komponenten am Rand des Layouts
   * @param parent zugeh&ouml;rige Toolbar
   * @param frame dar&uuml;ber gelegener Frame
   */
  public ToolBarLayout(int height, int xOffset, int yOffset, JToolBar parent, JFrame frame)
  {
    this(height, xOffset, yOffset, parent);
    myFrame = frame;
  }
  
  /**
   * f&uuml;gt eine neue Toolbar-Komponente aus dem Aufruf add(Component c) hinzu.
   */
  public void addLayoutComponent(String name, Component c)
  {
    if(myComponents != null){
      int offset = 0;
      if(myComponents.size() > 0){
        // The offset is the distance from the previous component's x. It includes that component's
        // width plus any separator added since.
        offset = myLastX - ((LayoutComponent)myComponents.elementAt(myComponents.size() - 1)).getX();
      }
      // The stored y is only the top offset; the real row is chosen in layoutContainer.
      myComponents.addElement(new LayoutComponent(c, myLastX, myYOffset,
                                            (int)c.getPreferredSize().getWidth(),
                                            (int)c.getPreferredSize().getHeight(),
                                            offset)
      );
      myLastX += (int)c.getPreferredSize().getWidth();
    }
  }

  /**
   * F&uuml;gt eine neue Toolbar-Komponente der - im Konstruktor bestimmten - Toolbar hinzu.
   * @param c Die neue Komponente
   */
  public void add(Component c)
  {
    addLayoutComponent("", c);
    // Container.add(Component) passes no String constraint, so a plain LayoutManager is not told
    // about the new component; it is registered above first. This needs the toolbar given in the
    // constructor.
    myParent.add(c);
  }

  /**
   * Entfernt eine Komponente von der Toolbar
   */
  public void removeLayoutComponent(Component c)
  {
    if(myComponents != null){
      // Walking backwards lets every entry for c be removed without skipping indices.
      for(int i = myComponents.size() - 1; i >= 0; i--){
        if(((LayoutComponent)myComponents.elementAt(i)).getComponent() == c){
          myComponents.removeElementAt(i);
        }
      }
    }
  }

  /**
   * Liefert die bevorzugte Gr&ouml;&szlig;e des ToolbarLayout
   */
  public Dimension preferredLayoutSize(Container parent)
  {
    // Width 0 leaves the width to the container. The height is the row count times the line
    // height, as of the last layout.
    return(new Dimension(0, myFullHeight));
  }

  /**
   * Liefert die Minimalgr&ouml;&szlig;e des ToolbarLayout
   */
  public Dimension minimumLayoutSize(Container parent)
  {
    return(new Dimension(0, myFullHeight));
  }

  /**
   * Erzeugt einen horizontalen Abstand zur vorherigen Komponente der Toolbar
   */
  public void addSeparator()
  {
    addSeparator(10);
  }
  
  /**
   * Erzeugt einen horizontalen Abstand zur vorherigen Komponente der Toolbar
   * @param width Breite des Abstands
   */
  public void addSeparator(int width)
  {
    myLastX += width;
  }
  
  /**
   * F&uuml;gt eine senkrechte Linie in die Toolbar ein
   */
  public void addSeparatorLine()
  {
    addSeparatorLine(10);
  }
  
  /**
   * F&uuml;gt eine senkrechte Linie in die Toolbar ein
   * @param width Breite des Abstands
   */
  public void addSeparatorLine(int width)
  {
    // The 2-pixel line is centred in width. Width 10 gives 4 before, 2 for the line and 4 after;
    // width 9 gives 3, 2 and 4.
    myLastX += (width - 2) / 2;
    int offset = 0;
    if(myComponents.size() > 0){
      offset = myLastX - ((LayoutComponent)myComponents.elementAt(myComponents.size() - 1)).getX();
    }
    myPanel = new JPanel();
    // The line's height fills one row minus the top and bottom offsets.
    myPanel.setPreferredSize(new Dimension(2, myHeight - 2 * myYOffset));
    myPanel.setBorder(BorderFactory.createEtchedBorder());
    
    myParent.add(myPanel);
    myComponents.addElement(new LayoutComponent(myPanel, myLastX, 0,
                                          (int)myPanel.getPreferredSize().getWidth(),
                                          (int)myPanel.getPreferredSize().getHeight(),
                                          offset)
    );
    myLastX += (int)myPanel.getPreferredSize().getWidth();
    myLastX += width - (width - 2) / 2 - 2;
  }
  
  /**
   * Berechnet das Layout neu
   */
  public void layoutContainer(Container parent)
  {
    if(myComponents != null){
      // The full height is reset to one row and grows by one line per wrap.
      int oldFullHeight = myFullHeight;
      int actualX = myXOffset;
      int actualY = myYOffset;
      myFullHeight = myHeight;
      
      for(int i = 0; i < myComponents.size(); i++){
        LayoutComponent c = (LayoutComponent)myComponents.elementAt(i);
        
        // A component wider than the whole row is not placed at all. It keeps its old bounds, and
        // its offset is not added.
        if(parent.getWidth() > myXOffset + c.getWidth()){
          int offset = 0;
          if(i > 0){
            offset = c.getX() - ((LayoutComponent)myComponents.elementAt(i - 1)).getX();
          }
          actualX += offset;
          
          // Wrap: the next row starts at the x offset, one line lower. The gap before the wrapped
          // component is dropped.
          if(parent.getWidth() < actualX + c.getWidth()){
            actualX   = myXOffset;
            actualY  += myHeight;
            myFullHeight += myHeight;
          }
          
          c.getComponent().setBounds(actualX, actualY, c.getWidth(), c.getHeight());
          c.getComponent().validate();
        }
      }
      
      // The toolbar is resized only when the row count changed, so a layout with the same row
      // count does not resize it again. The frame is revalidated so its other components follow
      // the new height.
      if(oldFullHeight != myFullHeight){
        Container target = (myParent != null) ? myParent : parent;
        target.setPreferredSize(new Dimension(parent.getWidth(), myFullHeight));
        target.setSize(new Dimension(parent.getWidth(), myFullHeight));
        target.setBounds(parent.getX(), parent.getY(), parent.getWidth(), myFullHeight);
        if(myFrame != null){
          myFrame.validate();
          myFrame.repaint();
        }
      }

    }
  }

  
}
