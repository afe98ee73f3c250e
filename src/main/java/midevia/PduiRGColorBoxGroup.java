/*
 * Links several color boxes so a color picked in one shows up among the recent colors of the
 * others. One listener goes on each box's combo box. On a change it reads the picking box's color,
 * then for every other box adds that color as recent and restores that box's own selection, since
 * adding can push the selected slot out.
 */
package midevia;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

public class PduiRGColorBoxGroup
  {
  private ArrayList myColorBoxes = new ArrayList();
  private ActionListener myActionListener = new ActionListener()
    {
    public void actionPerformed(ActionEvent e)
      {
      // The event source is the inner combo box, whose parent is the color box.
      PduiRGColorBox cb = (PduiRGColorBox)((JComboBox)e.getSource()).getParent(); 
      Color color = cb.getSelectedColor();
      for (int i=0, j=myColorBoxes.size(); i < j; i++)
        {
        PduiRGColorBox runCb = (PduiRGColorBox)myColorBoxes.get(i);
        if (cb != runCb)
          {
          Color sc = runCb.getSelectedColor();
          runCb.addRecentColor( color );
          runCb.setSelectedColor( sc );
          }
        }
      }
    };


  public void addColorBox(PduiRGColorBox cb)
    {
    cb.addActionListener( myActionListener );
    myColorBoxes.add(cb);
    }


  public void removeColorBox(PduiRGColorBox cb)
    {
    if (cb == null) return;
    cb.removeActionListener( myActionListener );
    myColorBoxes.remove(cb);
    }


  /**
   * Detaches the listener from each box before the lists are dropped.
   */
  protected void finalize() throws Throwable
    {
    for (int i=myColorBoxes.size()-1; i >= 0; i--)
      ((PduiRGColorBox)myColorBoxes.get(i)).removeActionListener( myActionListener );
    myColorBoxes.clear();
    myColorBoxes = null;
    myActionListener = null;

    super.finalize();
    }
  }
