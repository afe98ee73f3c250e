/*
 * Shows a button that opens a color dialog and holds the chosen color. Each press runs
 * chooseColor, which keeps the old color on cancel and can repaint the button in the color. It
 * then notifies the single registered listener, with the shared command swapped in when one is
 * set. The button sits on its own panel, fetched with getPanel and placed with setLocation.
 */
package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

 
public class PduiRGColorChooser    
  extends JComponent 
    implements ActionListener 
  {
  private Color myColor;
  private JButton myColorButton;
  private ImageIcon myImageIcon;
  private String myButtonText;
  private boolean myIsBackgroundColor;
  private ActionListener myActionListener;
  private String myActionCommand;
  private JPanel myPanel;


    
  public PduiRGColorChooser(Color theColor, String theButtonText, ImageIcon theImageIcon) 
    {
    myColor = theColor;
    myButtonText  = theButtonText;
    myImageIcon   = theImageIcon; 
    myIsBackgroundColor = false;
    myPanel = new JPanel();
    myPanel.setLayout(new XYLayout(0, 0));
        
    // Without text the button shows only the icon, with zero insets.
    if (myButtonText == null) 
      {
      myColorButton = new JButton(myImageIcon);
      myColorButton.setMargin(new Insets(0,0,0,0));
      }
    else
      myColorButton = new JButton(myButtonText, myImageIcon);

    myColorButton.setActionCommand("color");
    myColorButton.addActionListener(this);

    myPanel.add("0,0", myColorButton);

    // The panel takes exactly the button's preferred size.
    myPanel.setPreferredSize(new Dimension(
                                      (int)myColorButton.getPreferredSize().getWidth(), 
                                      (int)myColorButton.getPreferredSize().getHeight() 
                                     )
                          );

    myActionCommand = null;
    }


  public PduiRGColorChooser(Color theColor, String theButtonText) 
    {
    this(theColor, theButtonText, null);
    }


  public PduiRGColorChooser(Color theColor) 
    {
    this(theColor, "Textfarbe");
    }



  public void actionPerformed(ActionEvent e) 
    {
    chooseColor(e);
    }


  private void chooseColor(ActionEvent e) 
    {
    Color c = myColor;
    JColorChooser j = new JColorChooser(c);
    c = j.showDialog(null,"Auswahl " + myButtonText, c);
    // Cancelling gives null and keeps the old color; the listener below is still told, so it runs
    // after a cancel too.
    if (c != null) 
      {
      myColor = c;
      }
    if (myIsBackgroundColor)
      {
      myColorButton.setBackground(myColor);
      // The text color is the complement: getRGB includes the alpha byte and Color keeps only the
      // low 24 bits, so red 0xFF0000 gives cyan 0x00FFFF and white gives black.
      myColorButton.setForeground(new Color(16777215 - myColor.getRGB()));
      }

    if ( myActionListener != null )
      {
      if ( myActionCommand != null )
        {
        ActionEvent ne = new ActionEvent(e.getSource(), e.getID(), myActionCommand, e.getModifiers());
        myActionListener.actionPerformed(ne);
        }
      else
        {
        myActionListener.actionPerformed(e);
        }
      }
    }


  public void addActionListener(ActionListener a)
    {
    myActionListener = a;
    }


  public void setActionCommand(String arg)
    {
    myActionCommand = new String(arg);
    }


  /**
   * Only the button is toggled; the component's own enabled state stays unchanged.
   */
  public void setEnabled(boolean e)  
    {
    myColorButton.setEnabled(e);
    }


  /**
   * Turns background mode on or off. When on, paints at once, so every later choice recolors the button too.
   */
  public void setIsBackgroundColor(boolean ab)
    {
    myIsBackgroundColor = ab;
    if (ab)
      {
      myColorButton.setBackground(myColor);
      myColorButton.setForeground(new Color(16777215 - myColor.getRGB()));
      }
    }
  

  /**
   * Compares against the button's fixed command "color", not the one set with setActionCommand.
   */
  public boolean isMyActionCommand(String theCommand)
    {
    if (myColorButton.getActionCommand().equals(theCommand))
      return true;
    else
      return false;
    }


  public void setLocation(int x, int y)
    {
    myPanel.setLocation(x, y);
    }


  public JPanel getPanel()
    {
    return myPanel;
    }


  public Color getColor()
    {
    return myColor;
    }
  }
