/*
 * Shows a scaled icon in a label and, on request, pops up the full image reloaded from its stored
 * file in an undecorated window placed relative to the parent. setImage must run on the Swing
 * thread and records the filename that showLargeView later reloads, so showLargeView does nothing
 * until setImage has supplied a non-null filename. Images larger than the bounds from
 * GarviNia.findMaximumWindowBounds are shrunk before display, and a click on the popup disposes
 * it.
 */
package garvinia;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class JGImageCell extends JLabel
{
   public boolean myIsScalable=true;
   /**
    * When true, oversized images keep their aspect ratio; when false they are stretched to exactly
    * the window bounds.
    */
   public boolean myIsSymetricalScale=true;
   
   /**
    * Filename given to setImage and reloaded at full size by showLargeView; null until setImage is
    * called.
    */
   private String myImageFile;
   
   public void showLargeView(final Component parent)
   {
      if (myImageFile==null)
         return;
         
      ImageIcon imageIcon=JGImageArea.createImageIcon(myImageFile);
      
      // The popup opens only when the full image is larger than the cell in at least one
      // dimension; otherwise the call does nothing.
      if (getSize().width<imageIcon.getIconWidth()||getSize().height<imageIcon.getIconHeight())
      {
         Image scaledImage;
         
         Rectangle windowBounds=GarviNia.findMaximumWindowBounds(parent);
         
         if (imageIcon.getIconWidth()>windowBounds.width||imageIcon.getIconHeight()>windowBounds.height)
         {
            if (myIsSymetricalScale)
            {
               // The smaller ratio makes both sides fit, e.g. a 2000x1000 image in 1000x800 bounds
               // gives min(0.5, 0.8)=0.5, so 1000x500.
               double scaleFactor=Math.min(
                  windowBounds.getWidth()/(double)imageIcon.getIconWidth(),
                  windowBounds.getHeight()/(double)imageIcon.getIconHeight()
               );
                    
               scaledImage=imageIcon.getImage().getScaledInstance(
                  (int)(imageIcon.getIconWidth()*scaleFactor),
                  (int)(imageIcon.getIconHeight()*scaleFactor),
                  java.awt.Image.SCALE_SMOOTH               
               );
            }
            else
            {
               // Both sides are set to the bounds, so the aspect ratio can change.
               scaledImage=imageIcon.getImage().getScaledInstance
               (
                  windowBounds.width,             
                  windowBounds.height,
                  java.awt.Image.SCALE_SMOOTH
               );
            }   
                  
            imageIcon=new ImageIcon(scaledImage);            
         }
                  
         // The popup is centred on the parent's screen location shifted by half this cell's size,
         // and the result of GarviNia.validateWindowBounds sets the final bounds.
         Point centerPoint=parent.getLocationOnScreen();
         
         centerPoint.translate(getWidth()/2,getHeight()/2);
         
         Rectangle popupBounds=new Rectangle(centerPoint.x-imageIcon.getIconWidth()/2,centerPoint.y-imageIcon.getIconHeight()/2,imageIcon.getIconWidth(),imageIcon.getIconHeight());
         
         popupBounds=GarviNia.validateWindowBounds(popupBounds);
         
         final JWindow window=new JWindow();
         window.setBounds(popupBounds);
         window.getContentPane().add(new JLabel(imageIcon));
         window.setVisible(true);
            
         // A click on the window is its only close path here.
         window.addMouseListener
         (
            new MouseAdapter()
            {
               public void mouseClicked(MouseEvent e)
               {   
                  window.dispose();
               }
            }
         );
      }
   }   
   
   public void setImage(ImageIcon scaledIcon,String filename)
   {
      // The icon shown is the given scaled one, while the filename is kept for showLargeView.
      Checker.assertSwingThread();
      
      myImageFile=filename;
      
      setIcon(scaledIcon);
   }   
}
