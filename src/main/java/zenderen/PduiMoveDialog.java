/*
 * Modal dialog with four arrow buttons that nudge a set of controls one pixel per press. The
 * buttons and the arrow keys both call move, which shifts the shape of each control and sets the
 * modified flag. run shows the dialog, blocks until it closes, and returns that flag. Escape or
 * Enter disposes the dialog.
 */
package zenderen;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import garvinia.GarviNia;

/** It lets the developer move the selected controls one pixel at a time.
*/
public class PduiMoveDialog extends JDialog implements ActionListener, KeyListener {
  
  /**
   * Direction codes passed to move; north means y minus one because screen y grows downward.
   */
  public static int NORTH = 0;
  public static int EAST = 1;
  public static int SOUTH = 2;
  public static int WEST = 3;

  /**
   * Holds the primary control first, then any extended selection; all of them move together.
   */
  private ArrayList/*<PduiControl>*/ myControls = new ArrayList();

  private boolean isModified = false;

  ImageIcon upIcon    = new ImageIcon(GarviNia.getSystemResource("icons/arrow.marble.up.gif"));
  ImageIcon downIcon  = new ImageIcon(GarviNia.getSystemResource("icons/arrow.marble.down.gif"));
  ImageIcon leftIcon  = new ImageIcon(GarviNia.getSystemResource("icons/arrow.marble.left.gif"));
  ImageIcon rightIcon = new ImageIcon(GarviNia.getSystemResource("icons/arrow.marble.right.gif"));

  JButton up= new JButton(upIcon);
  JButton down= new JButton(downIcon);
  JButton left= new JButton(leftIcon);
  JButton right= new JButton(rightIcon);
    
  public PduiMoveDialog (PduiFrame parent, PduiControl control, ArrayList/*<PduiControl>*/ extendedSelection) {
    super (parent, true);
    setResizable(false);
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    myControls.add(control);
    if (extendedSelection != null) myControls.addAll(extendedSelection);
    // Cells fill row by row, so the arrows sit at top, middle left, middle right and bottom, with
    // empty labels in the corners and the centre.
    getContentPane().setLayout(new GridLayout(3, 3));
    getContentPane().add(new JLabel());
    getContentPane().add(up);
    getContentPane().add(new JLabel());
    getContentPane().add(left);
    getContentPane().add(new JLabel());
    getContentPane().add(right);
    getContentPane().add(new JLabel());
    getContentPane().add(down);
    getContentPane().add(new JLabel());    
    // All four buttons take the up icon's size.
    Dimension imageDimension = new Dimension (upIcon.getIconWidth(), upIcon.getIconHeight());
    up.setPreferredSize(imageDimension);
    down.setPreferredSize(imageDimension);
    left.setPreferredSize(imageDimension);
    right.setPreferredSize(imageDimension);
    pack();
    addKeyListener(this);
    // Because the buttons cannot take focus, focus stays on the dialog and its key listener
    // receives the arrow, Escape and Enter keys.
    up.setFocusable(false);
    down.setFocusable(false);
    left.setFocusable(false);
    right.setFocusable(false);
    up.addActionListener(this);
    down.addActionListener(this);
    left.addActionListener(this);
    right.addActionListener(this);
  }

  public boolean run() {
    // The dialog is modal, so show returns only after it is hidden or disposed.
    show();
    return this.isModified;
  }

  private void move(int direction) {
    isModified = true;
    for (int i=0; i<myControls.size(); i++) {
      PduiControl c = (PduiControl)myControls.get(i);
      // The moved rectangle is written back through setShape; for example, a shape at (10,20)
      // moved NORTH ends at (10,19).
      Rectangle shape = c.getShape();
      if (direction == NORTH) shape.translate(0,-1);
      if (direction == SOUTH) shape.translate(0,+1);
      if (direction == WEST) shape.translate(-1,0);
      if (direction == EAST) shape.translate(+1,0);
      c.setShape(shape);
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == up) move(NORTH);
    if (e.getSource() == down) move(SOUTH);
    if (e.getSource() == left) move(WEST);
    if (e.getSource() == right) move(EAST);
  }

  public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        dispose();
      }
      if (e.getKeyCode() == KeyEvent.VK_UP) {
        move(NORTH);
      }
      if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        move(SOUTH);
      }
      if (e.getKeyCode() == KeyEvent.VK_LEFT) {
        move(WEST);
      }
      if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
        move(EAST);
      }
  }

  public void keyReleased(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {
    if (e.getKeyChar() == KeyEvent.VK_ENTER) {
      dispose();
    }
  }

}
