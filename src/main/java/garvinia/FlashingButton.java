/*
 * Button that blinks by swapping between its normal icon and its disabled icon once a second.
 * Painting restarts the Swing timer whenever it is idle. Each tick toggles the icon, and a tick
 * arriving after the button stops being displayable stops the timer.
 */
package garvinia;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.Timer;

public class FlashingButton
   extends JButton implements ActionListener
{
   private Icon myIcon;
   private Icon myDisabledIcon;
   private Timer myTimer;
   
   public FlashingButton(final Icon icon)
   {
      super(icon);
      myIcon = icon;
      myDisabledIcon = super.getDisabledIcon();
      myTimer = new Timer(1000, this);
   }

   public void paint(final Graphics g)
   {
      if (!myTimer.isRunning()) myTimer.restart();
      super.paint(g);
   }
   
   public void actionPerformed(final ActionEvent e)
   {
      if (!isDisplayable()) myTimer.stop();
      // When disabled, this lets one more tick restore myIcon, so getIcon settles on the normal
      // icon.
      if (isEnabled() ||
          getIcon() == myDisabledIcon)
      {
         if (getIcon() == myDisabledIcon)
         {
            super.setIcon(myIcon);
         }
         else 
         {
            super.setIcon(myDisabledIcon);
         }
      }
   }
}
