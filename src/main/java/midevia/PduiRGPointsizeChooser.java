package midevia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
** Implements a pointsize chooser component.
**/
public class PduiRGPointsizeChooser extends JComponent
                             implements ActionListener {
  // data elements
  private static final int DEFAULT_POINTSIZE = 12;
  private static final int MAX_POINTSIZE = 200;
  private static final int MIN_POINTSIZE = 1;
  public static final int UNDEFINED_POINTSIZE = -1;
  /**
   * Preset sizes as strings. The box is editable, so any other value can also be typed in.
   */
  private static final String SIZES[] = new String[] {
    "5", "6", "7", "8", "9", "10", "11", "12", "14", "16", "18",
    "20", "22", "24", "26", "28", "36", "48", "72" };

  private JComboBox myPointsizeBox; // pointsize input field
  private ActionListener myActionListener; // for forwarding action events
  private String myActionCommand; // action command for this component

  /**
  ** Standard constructor
  **/
  public PduiRGPointsizeChooser(int pointSize) {
    // create layout for the panel
    setLayout(new XYLayout(0, 0));

    // init pointsize input field
    myPointsizeBox = new JComboBox(SIZES);
    myPointsizeBox.setEditable(true);
    // The initial value is not clamped to the range used by setPointSize.
    myPointsizeBox.setSelectedItem(String.valueOf(pointSize));
    myPointsizeBox.setToolTipText("Auswahl Schriftgröße");
    myPointsizeBox.setPreferredSize(new Dimension(80, myPointsizeBox.getPreferredSize().height));
    myPointsizeBox.addActionListener(this);

    // add elements to container panel
    add("0,0", myPointsizeBox);

    // resize panel
    setPreferredSize(new Dimension(myPointsizeBox.getPreferredSize().width, myPointsizeBox.getPreferredSize().height));

    myActionCommand = null;
  }

  /**
   * If a basic command is set, the event is sent on again with that command and the original
   * source, ID and modifiers.
   */
  public void actionPerformed(ActionEvent e) {
    if (myActionListener != null) {
      if (myActionCommand != null) {
        ActionEvent ne = new ActionEvent(e.getSource(), e.getID(), myActionCommand, e.getModifiers());
        myActionListener.actionPerformed(ne);
      }
      else
        myActionListener.actionPerformed(e);
    }
  }

  public void setActionListener(ActionListener listener) {
    myActionListener = listener;
  }

  public void setBasicActionCommand(String actionCommand) {
    // A null command throws NullPointerException here.
    myActionCommand = new String(actionCommand);
  }

  public void setActionCommand(String command) {
    myPointsizeBox.setActionCommand(command);
  }

  public String getActionCommand() {
    return myPointsizeBox.getActionCommand();
  }

  /**
  ** get the selected pointsize
  ** @return selected pointsize
  **/
  public int getPointSize() {
    // Typed text that is not a number, and the empty entry shown for UNDEFINED_POINTSIZE, both
    // read back as DEFAULT_POINTSIZE.
    try {
      return Integer.parseInt((String)myPointsizeBox.getSelectedItem());
    }
    catch (NumberFormatException e) {
      return DEFAULT_POINTSIZE;
    }
  }

  /**
  ** set the selected pointsize
  ** @param pointSize Pointsize to be selected
  **/
  public void setPointSize(int pointSize) {
    // Both listeners are detached so that selecting the value from code fires no action event.
    // Only the forwarder is added back afterwards; it hands events on to the outside listener.
    myPointsizeBox.removeActionListener(myActionListener);
    myPointsizeBox.removeActionListener(this);
    // Values are clamped to the range 1 to 200. UNDEFINED_POINTSIZE skips the clamp and shows an
    // empty entry.
    if (pointSize != UNDEFINED_POINTSIZE) {
      if (pointSize > MAX_POINTSIZE) pointSize = MAX_POINTSIZE;
      if (pointSize < MIN_POINTSIZE) pointSize = MIN_POINTSIZE;
    }
    myPointsizeBox.setSelectedItem(String.valueOf(pointSize == UNDEFINED_POINTSIZE ? "" : Integer.toString(pointSize))); // base will be always decimal
    myPointsizeBox.addActionListener(this);
  }

  public void setEnabled(boolean isEnabled) {
    myPointsizeBox.setEnabled(isEnabled);
  }
}
