/*
 * Shows ten toggle buttons, each tied to one integer code, and keeps the code of the pressed one.
 * The constructor builds the buttons and joins them in one ButtonGroup. It places them on a
 * separate panel, which callers fetch with getPanel and add themselves. A press is mapped from its
 * command string to the code in actionPerformed, and the event is then passed on to the single
 * registered listener, relabelled with a shared command when one is set. setSelection and
 * getSelection set and read the code directly.
 */
package midevia;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

 
public class PduiRGBuilderIcons   extends JComponent implements ActionListener  
  {
  /**
   * Holds the constructor argument at first, then changes on each button press or setSelection
   * call, even to a code no button carries.
   */
  private int mySelectedIcon;
  private ButtonGroup myButtonGroup;
  
  private JPanel myPanel;
  /**
   * Only one listener is kept; a later addActionListener replaces the earlier one.
   */
  private ActionListener myActionListener;
  /**
   * When null, the forwarded event keeps the pressed button's own command, such as "text".
   */
  private String myActionCommand;
  private JToggleButton myButtonMark;
  private JToggleButton myButtonMarkCell;
  private JToggleButton myButtonContainer;
  private JToggleButton myButtonText;
  private JToggleButton myButtonImage;
  private JToggleButton myButtonRectangle;
  private JToggleButton myButtonLine;
  private JToggleButton myButtonTable;
  private JToggleButton myButtonBarcode;
  private JToggleButton myButtonChart;  

  

  // Selection codes: -1 mark, -2 mark table cell, 0 container, 10 text, 40 image,
  // 20 rectangle, 21 line, 100 table, 50 barcode, 60 chart
  public PduiRGBuilderIcons(int Sel)
    {
    mySelectedIcon = Sel;
    
    // The buttons sit on this panel rather than on the component, so showing or moving the palette
    // goes through getPanel and setLocation.
    myPanel = new JPanel(new XYLayout(63,84));
    
    // A button starts pressed only when its code equals the initial code; e.g. Sel 40 presses just
    // the image button, and a code matching none leaves all ten unpressed.
    myButtonMark = createButton("areamark.gif", "Markieren", "mark", mySelectedIcon == -1);
    myButtonMarkCell = createButton("areamarkcell.gif", "Tabellenzelle markieren", "markcell", mySelectedIcon == -2);
    myButtonContainer = createButton("areacontainer.gif", "Container Rahmen", "container",mySelectedIcon == 0);
    myButtonText = createButton("areatext.gif", "Text Rahmen", "text",mySelectedIcon == 10);
    myButtonImage = createButton("areaimage.gif", "Bild Rahmen", "image",mySelectedIcon == 40);
    myButtonRectangle = createButton("arearectangle.gif", "Rechteck Rahmen", "rectangle",mySelectedIcon == 20);
    myButtonLine = createButton("arealine.gif", "Linie Rahmen", "line",mySelectedIcon == 21);
    myButtonTable = createButton("areatable.gif", "Tabelle Rahmen", "table",mySelectedIcon == 100);
    myButtonBarcode = createButton("areabarcode.gif", "Barcode Rahmen", "barcode",mySelectedIcon == 50);
    myButtonChart = createButton("control_chart.gif", "Chart Rahmen", "chart",mySelectedIcon == 60);

    // The group keeps at most one button pressed, so a click releases the others with no code
    // here.
    myButtonGroup = new ButtonGroup();
    myButtonGroup.add(myButtonMark);
    myButtonGroup.add(myButtonMarkCell);
    myButtonGroup.add(myButtonContainer);
    myButtonGroup.add(myButtonText);
    myButtonGroup.add(myButtonImage);
    myButtonGroup.add(myButtonRectangle);
    myButtonGroup.add(myButtonLine);
    myButtonGroup.add(myButtonTable);
    myButtonGroup.add(myButtonBarcode);
    myButtonGroup.add(myButtonChart);

    // The constraint strings step by 21 across and down, giving three buttons in each of three
    // rows and the chart button alone in a fourth.
    myPanel.add("0,0", myButtonMark);
    myPanel.add("21,0", myButtonMarkCell);
    myPanel.add("42,0", myButtonContainer);
    myPanel.add("0,21", myButtonText);
    myPanel.add("21,21", myButtonImage);
    myPanel.add("42,21", myButtonRectangle);
    myPanel.add("0,42", myButtonLine);
    myPanel.add("21,42", myButtonTable);
    myPanel.add("42,42", myButtonBarcode);
    myPanel.add("0,63", myButtonChart);
    }


  private JToggleButton createButton(String ImageFile, String ToolTip,
                          String Action, boolean isSelected) 
    {
    ImageIcon theImageIcon;
    JToggleButton ret;

    theImageIcon = PduiRGFunctions.getImageIcon(ImageFile);
    ret = new JToggleButton(theImageIcon);
    ret.setMargin(new Insets(0,0,0,0));
    ret.setToolTipText(ToolTip);
    ret.setSelected(isSelected);
    // Every button reports to this object, which turns the command into a code before anything
    // outside hears of it.
    ret.addActionListener(this);
    ret.setActionCommand(Action);
    ret.setFocusPainted(false);
    return ret;
    }


  public void actionPerformed(ActionEvent e) 
    {
    String cmd = ((JToggleButton) e.getSource()).getActionCommand();
    ActionEvent ne;

    // A command that matches none of the ten keeps the previous code, but the event is still
    // forwarded.
    if ( cmd.equals("mark") )
      {
      mySelectedIcon = -1;
      }
    else if ( cmd.equals("markcell") )
      {
      mySelectedIcon = -2;
      }
    else if ( cmd.equals("container") )
      {
      mySelectedIcon = 0;
      }
    else if ( cmd.equals("text") )
      {
      mySelectedIcon = 10;
      }
    else if ( cmd.equals("image") )
      {
      mySelectedIcon = 40;
      }
    else if ( cmd.equals("rectangle") )
      {
      mySelectedIcon = 20;
      }
    else if ( cmd.equals("line") )
      {
      mySelectedIcon = 21;
      }
    else if ( cmd.equals("table") )
      {
      mySelectedIcon = 100;
      }
    else if ( cmd.equals("barcode") )
      {
      mySelectedIcon = 50;
      }
    else if ( cmd.equals("chart") )
      {
      mySelectedIcon = 60;
      }
    // With a shared command set, a new event is built from the original source, id and modifiers,
    // so the listener can tell the palette from other controls by command alone.
    if ( myActionListener != null )
      {
      if ( myActionCommand != null )
        {
        ne = new ActionEvent(e.getSource(), e.getID(), myActionCommand, e.getModifiers());
        myActionListener.actionPerformed(ne);
        }
      else
        myActionListener.actionPerformed(e);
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

  public void setLocation(int x, int y)
    {
    myPanel.setLocation(x, y);
    }

  public JPanel getPanel()
    {
    return myPanel;
    }

  public void setSelection(int Sel) 
    {
    // Sets every button from the code: the matching one turns on and the group releases the one
    // pressed before. The listener is not notified.
    mySelectedIcon = Sel;
    myButtonMark.setSelected(mySelectedIcon == -1);
    myButtonMarkCell.setSelected(mySelectedIcon == -2);
    myButtonContainer.setSelected(mySelectedIcon == 0);
    myButtonText.setSelected(mySelectedIcon == 10);
    myButtonImage.setSelected(mySelectedIcon == 40);
    myButtonRectangle.setSelected(mySelectedIcon == 20);
    myButtonLine.setSelected(mySelectedIcon == 21);
    myButtonTable.setSelected(mySelectedIcon == 100);
    myButtonBarcode.setSelected(mySelectedIcon == 50);
    myButtonChart.setSelected(mySelectedIcon == 60);
    }

  public int getSelection() 
    { 
    return mySelectedIcon; 
    }
    
    
  /**
   * Disables the component and each of the ten buttons, so no press can change the code.
   */
  public void setEnabled(boolean isEnabled) 
    {
    super.setEnabled(isEnabled);
    myButtonMark.setEnabled(isEnabled);
    myButtonMarkCell.setEnabled(isEnabled);
    myButtonContainer.setEnabled(isEnabled);
    myButtonText.setEnabled(isEnabled);
    myButtonImage.setEnabled(isEnabled);
    myButtonRectangle.setEnabled(isEnabled);
    myButtonLine.setEnabled(isEnabled);
    myButtonTable.setEnabled(isEnabled);
    myButtonBarcode.setEnabled(isEnabled);
    myButtonChart.setEnabled(isEnabled);
    }
  }
