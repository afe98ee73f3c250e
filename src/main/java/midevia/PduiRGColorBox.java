/*
 * Wraps a combo box offering colors: a rainbow entry that opens a color dialog, three slots for
 * recently picked colors, and a fixed color list. The model holds RECENT, a separator, the three
 * recent slots, a second separator, then the given colors. Every selection passes through
 * actionPerformed, which either makes the picked entry the current color or restores the current
 * one. Recent slots start as hidden black placeholders and are pushed out oldest first as new
 * colors arrive. A custom renderer draws swatches, the rainbow bar and dashed separators, and
 * collapses hidden entries to zero height.
 */
package midevia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class PduiRGColorBox
  extends JComponent
    implements ActionListener
  {
  private static final int MAX_RECENT_COLORS = 3;
  private static final float DEFAULT_MARGIN_PERCENTAGE = 0.16f;
  private static final int DEFAULT_MAXIMUM_ROW_COUNT = 10;

  /**
   * Marker objects compared by identity, each standing for one kind of non-color entry.
   */
  private static final Integer RECENT = new Integer(1);
  private static final Integer SEPARATOR = new Integer(2);

  private static final int RECENT_COLORS_POS = 2;

  private static final Color[] PREDEFINED_COLORS =
  {Color.decode("#000000"),
   Color.decode("#FFFFFF"),
   Color.decode("#FF0000"),
   Color.decode("#00FF00"),
   Color.decode("#0000FF"),
   Color.decode("#FFFF00"),
   Color.decode("#FF00FF"),
   Color.decode("#00FFFF"),
   Color.decode("#808080"),
   Color.decode("#CACACA")
   };

  private JComboBox myComboBox;
  private float myMargin;      
  private DefaultComboBoxModel myModel;
  private VWColor myColor;
  private VWColor[] myRecentColors;
  private boolean myRecentColorsAvailable;

  /**
   * Guards against re-entry: changing the model's selection inside actionPerformed makes the combo
   * box fire another action event.
   */
  private boolean myIsActionInProcess = false;

  public PduiRGColorBox(Color anInitialColor, Color[] theColors)
    {
    setMarginPercentage( DEFAULT_MARGIN_PERCENTAGE );       

    setLayout( new GridLayout(1, 1, 0, 0) );
    myRecentColorsAvailable = false;

    if (theColors == null || theColors.length == 0)
      theColors = PREDEFINED_COLORS;
    // Three extra leading entries, RECENT and two separators; with the ten default colors the
    // array holds 13.
    Object[] o = new Object[3+theColors.length];
    o[0] = RECENT;
    o[1] = SEPARATOR;
    o[2] = SEPARATOR;
    for (int i=3; i < o.length; i++)
      o[i] = new VWColor(theColors[i-3]);
    myModel = new DefaultComboBoxModel(o);
    myRecentColors = new VWColor[MAX_RECENT_COLORS];
    // Each placeholder is inserted at index 2, pushing the second separator back, so the model
    // ends as RECENT, separator, three placeholders, separator, colors.
    for (int i=0; i < MAX_RECENT_COLORS; i++)
      {
      myRecentColors[i] = new VWColor(Color.black, false);
      myModel.insertElementAt(myRecentColors[i], RECENT_COLORS_POS);
      }

    myComboBox = new JComboBox();
    setMaximumRowCount( DEFAULT_MAXIMUM_ROW_COUNT );
    myComboBox.setModel( myModel );
    setPreferredSize( myComboBox.getPreferredSize() );

    // Without an initial color the first list color is used; setSelectedColor adds it as a recent
    // color if no visible entry matches.
    myColor = new VWColor( (anInitialColor!=null) ? anInitialColor : theColors[0] );
    setSelectedColor( myColor.getColor() );

    // Registered after the initial selection, so that selection does not run actionPerformed.
    // Listeners go on the inner combo box, so their events carry it as the source.
    addActionListener( this );

    setPreferredSize( myComboBox.getPreferredSize() );
    add( myComboBox );    

    initCellRenderer();    
    }


  public PduiRGColorBox(Color anInitialColor)
    {
    this(anInitialColor, null);
    }


  public PduiRGColorBox()
    {
    this(null);
    }


  public int getMaximumRowCount()
    {
    return myComboBox.getMaximumRowCount();
    }


  public void setMaximumRowCount(int theRows)
    {
    myComboBox.setMaximumRowCount( theRows );
    }


  public void addActionListener(ActionListener anActionListener)
    {
    myComboBox.addActionListener( anActionListener );
    }


  public void removeActionListener(ActionListener anActionListener)
    {
    myComboBox.removeActionListener( anActionListener );
    }


  public void actionPerformed(ActionEvent e)
    {
    if (myIsActionInProcess) return;
    myIsActionInProcess = true;
    Object o = myModel.getSelectedItem();

    // The rainbow entry opens the color dialog, and cancelling it puts the selection back on the
    // previous color. A separator just reselects the current color.
    if (o instanceof Integer)
      {
      Integer i = (Integer)o;
      if (i == RECENT)
        {
        VWColor old = myColor;
        Color c = JColorChooser.showDialog(this, "Color Chooser", myColor.getColor());
        if (c == null)
          {
          myColor = old;
          myModel.setSelectedItem( myColor );
          }
        else
          {
          VWColor vwc = new VWColor(c);
          addRecentColor(vwc);
          myModel.setSelectedItem( vwc );
          myColor = vwc;
          }
        }
      else
        myModel.setSelectedItem( myColor );
      }
    else
      myColor = (VWColor)o;

    myIsActionInProcess = false;
    }


  public void addRecentColor(Color theColor)
    {
    // Does nothing when a visible entry already has this color; otherwise the color is pushed in
    // as the newest recent one. Hidden placeholders never match, so black matches only a visible
    // black entry.
    VWColor color = null;
    for (int i=0; i < myModel.getSize(); i++)
      {
      if (myModel.getElementAt(i) instanceof VWColor)
        {
        VWColor vwc = (VWColor)myModel.getElementAt(i);
        if (vwc.getColor().equals(theColor) && vwc.isVisible())
          {
          color = vwc;
          break;
          }
        }
      }
    if (color == null)
      {
      color = new VWColor(theColor);
      addRecentColor(color);
      }
    }


  private void addRecentColor(VWColor vwc)
    {
    // Drops the oldest slot at index 4 and inserts at index 2, so there are always three slots
    // with the newest first.
    myModel.removeElementAt( RECENT_COLORS_POS+MAX_RECENT_COLORS-1 );
    myModel.insertElementAt( vwc, RECENT_COLORS_POS );
    myRecentColorsAvailable = true;
    }


  private void initCellRenderer()
    {
    myComboBox.setRenderer(
      new ListCellRenderer()
        {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
          {         
          JComponent item;
          // getHeight here is the color box's own height, because the renderer is not a component;
          // e.g. a height of 20 with margin 0.16 gives 3.2, cut to a 3-pixel margin.
          int cHeight = getHeight();
          final int margin = (int)(cHeight*myMargin);

          if (value instanceof VWColor)
            {
            item = new JComponent()
              {
              public void paint(Graphics g)
                {
                g.setColor( Color.black );
                g.drawRect( margin, margin, getWidth()-margin*2, getHeight()-margin*2 );
                g.setColor( ((VWColor)value).getColor() );
                g.fillRect( margin+1, margin+1, getWidth()-margin*2-1, getHeight()-margin*2-1 );
                }
              };
            int i = ( ((VWColor)value).isVisible() )? cHeight : 0;
            item.setPreferredSize( new Dimension(0, i) );
            }
          else
            {
            final Integer i = (Integer)value;
            item = new JComponent()
              {
              public void paint(Graphics g)
                {
                g.setColor( Color.black );
                if (i == RECENT)
                  {
                  g.drawRect(margin, margin, getWidth()-margin*2, getHeight()-margin*2);
                  int w = getWidth()-margin*2-1;
                  // Hue runs from 0 towards 1 across the inner width, one vertical line per pixel
                  // column.
                  for (int j=0; j < w; j++)
                    {
                    g.setColor( Color.getHSBColor((float)j/w, 0.9f, 0.9f) );
                    g.drawLine( margin+1+j, margin+1, margin+1+j, getHeight()-margin-1 );
                    }
                  }
                else
                  {
                  // Dashed line at y 3: three pixels drawn, two skipped.
                  for (int j=0; j < getWidth(); j+=5)
                    {
                    g.drawLine( j, 3, j+2, 3 );
                    }
                  }
                }
              };
            // Separators take 6 pixels only once a recent color has been added; before that they
            // collapse to nothing, like the hidden slots.
            int j = (i == RECENT) ? cHeight : (myRecentColorsAvailable)?6:0;
            item.setPreferredSize( new Dimension(0, j) );
            }

          return item;
          }
        }
      ); 
    }


  public Color getSelectedColor()
    {
    // Runs the selection check first so myColor matches the model; if the rainbow entry is
    // selected at that moment, this opens the color dialog.
    actionPerformed(
      new ActionEvent(new Object(), 0, "")
      );
    return myColor.getColor();
    }


  public void setMarginPercentage(float fractalNumber)
    {
    myMargin = fractalNumber;
    if (isVisible())
      repaint();
    }


  public void setSelectedColor(Color theColor)
    {
    VWColor selectedColor = null;

    // Picks the first visible entry with an equal color; an unknown color becomes the newest
    // recent entry, dropping the oldest.
    for (int i=0; i < myModel.getSize(); i++)
      {
      if (myModel.getElementAt(i) instanceof VWColor)
        {
        VWColor vwc = (VWColor)myModel.getElementAt(i);
        if (vwc.getColor().equals(theColor) && vwc.isVisible())
          {
          selectedColor = vwc;
          break;
          }
        }
      }
    if (selectedColor == null)
      {
      selectedColor = new VWColor(theColor);
      addRecentColor(selectedColor);
      }

    myModel.setSelectedItem( selectedColor );
    }


  public void setEnabled(boolean isEnabled) 
    {
    super.setEnabled(isEnabled);
    myComboBox.setEnabled(isEnabled);
    }


  /**
   * Model entry pairing a color with a visibility flag; the hidden ones are the unused recent
   * slots.
   */
  private class VWColor
    {
    private Color color;
    private boolean visible;

    public VWColor(Color theColor, boolean isIVisible)
      {
      color = theColor;
      visible = isIVisible;      
      }


    public VWColor(Color theColor)
      {
      this(theColor, true);
      }


    public Color getColor()
      {
      return color;
      }


    public boolean isVisible()
      {
      return visible;
      }
    }

  }
