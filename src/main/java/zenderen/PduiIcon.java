/*
 * Loads images from an icons folder, under the applet code base when running as an applet and
 * through GarviNia.getSystemResource otherwise. The progress icon and the help cursor are kept in
 * static fields filled on first use, so all callers share one instance. setProdressIcon replaces
 * the icon only when loading returns one. Button icons are scaled down to fit the given bounds
 * while keeping their aspect ratio.
 */
package zenderen;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import garvinia.Assertion;
import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGSwingCmd;

public class PduiIcon {
    /**
     * Cached icon returned by getProdressIcon; it stays null until the first use or until
     * setProdressIcon sets it.
     */
    private static ImageIcon myProdressIcon;
    
    private static Cursor myHelpCursor;
       

    // ---------------------------- getProdressIcon  -----------------------
    public static Image getProdressIcon() {
        
      Checker.assertSwingThread(); 
        
      // Icon laden
      if (myProdressIcon == null) {
        myProdressIcon = getIcon("prodress.png");
      }
        
      return myProdressIcon.getImage();
    }  
    
  // ---------------------------- setProdressIcon  -----------------------
  public static boolean setProdressIcon(String iconName) {
    ImageIcon newIcon = getIcon(iconName);
    if (newIcon != null) {
      myProdressIcon = newIcon;
    }
    return newIcon != null;
  }  

    // ---------------------------- getIcon  ---------------------------------
    public static ImageIcon getIcon(final String iconName) {
      // The command's jgresult is what go returns, so both branches below assign it.
      ImageIcon result = (ImageIcon)new JGSwingCmd() {
        public void run() {
          java.net.URL imageURL = null;
          try {
            if (Gui.isApplet()) {
              imageURL = new java.net.URL(Gui.getApplet().getCodeBase() + "icons/" + iconName);
            } else {
              imageURL = GarviNia.getSystemResource("icons/" + iconName);
            }
          } catch (java.net.MalformedURLException ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
            ex.printStackTrace();
            Assertion.enforce(false, "Malformed URL");
          }
          if (imageURL != null) {
            jgresult = new ImageIcon(imageURL); 
          } else {
            // Without a URL the name is tried as a plain file path; a failed load is reported in a
            // dialog, and the errored icon is still returned.
            jgresult = new ImageIcon(iconName); 
            if (((ImageIcon)jgresult).getImageLoadStatus() == MediaTracker.ERRORED) {
              JOptionPane.showMessageDialog(null, "Could not load icon \"" + iconName + "\"", "Error", JOptionPane.ERROR_MESSAGE);
            } 
          }
        }
      }.go();
      return result;
    }

 // ---------------------------- setButtonIcon  --------------------------
    public static void setButtonIcon(Gui gui, AbstractButton button, String iconName, int maxHeight, int maxWidth) {
      
      Checker.assertSwingThread();
      
      try {
        URL imageURL;
        // The applet code base is used only when a button is given. With a null button the icon is
        // still loaded and scaled but never applied.
        if (button != null && Gui.isApplet()) {
          imageURL = new URL(Gui.getApplet().getCodeBase() + "icons/ICON_" + iconName + ".png");
        } else {
          imageURL = GarviNia.getSystemResource("icons/ICON_" + iconName + ".png");
        }
        if (imageURL == null) {
          System.out.println("Could not load icon " + iconName);
          return;
        }
        ImageIcon myIcon = new ImageIcon(imageURL);    
        int w, h;
        // The larger overflow ratio decides which side is clamped. For a 64x32 icon with a 16x16
        // maximum, the width ratio 4 beats the height ratio 2, so w=16 and h=16*32/64=8; integer
        // division rounds down.
        if (myIcon.getIconHeight() > maxHeight || myIcon.getIconWidth() > maxWidth) {
          if ((double)myIcon.getIconWidth()/maxWidth > (double)myIcon.getIconHeight()/maxHeight) {
            w   = maxWidth;
            h = maxWidth * myIcon.getIconHeight() / myIcon.getIconWidth();
          } else {
            w = maxHeight * myIcon.getIconWidth() / myIcon.getIconHeight();
            h = maxHeight;
          }
          myIcon.setImage(myIcon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
         }
        if (button != null) {
          button.setIcon(myIcon);
        }
      } catch (java.net.MalformedURLException ex) {
        ex.printStackTrace();
      }
   }
    

    // ----------------------------- getHelpCursor  --------------------------
    /**
     * @return the help cursor
     */
    public static Cursor getHelpCursor() {
      Checker.assertSwingThread();
      if (myHelpCursor == null) {
          java.net.URL imageURL = GarviNia.getSystemResource("icons/helpcursor.gif");
          // A missing image is not cached, so each later call tries to load it again.
          if (imageURL == null) {
              JOptionPane.showMessageDialog(null, "Could not load help cursor", "Error", JOptionPane.ERROR_MESSAGE);
              return Cursor.getDefaultCursor();
          }
          ImageIcon icon = new ImageIcon(imageURL);
          myHelpCursor = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(),
                  // Hotspot des Cursors
            new Point(19, 30), "helpCursor");
      }
      return myHelpCursor;
    }
    


}
