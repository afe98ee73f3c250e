package guiApplet;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

import zenderen.Gui;

/**
 * Starts the client as an applet. The ini file comes from the applet parameter "config"
 * (default zenderen.ini), relative to the code base.
 */
public class GuiApplet extends JApplet
{
   private static GuiApplet myMainApplet=null;

   private Gui myGui;

   public static boolean isRunningAsApplet()
   {
      return myMainApplet!=null;
   }

   public static GuiApplet getMainApplet()
   {
      return myMainApplet;
   }

   public void init()
   {
      myMainApplet=this;
      myGui=new Gui(this);
   }

   public void start()
   {
      String config=getParameter("config");

      try
      {
         final URL configFile=new URL(getCodeBase(),config!=null ? config : "zenderen.ini");

         // Gui.run waits for the login, so not in the browser's thread
         new Thread("GuiApplet")
         {
            public void run()
            {
               myGui.run(configFile);
            }
         }.start();
      }
      catch (MalformedURLException ex)
      {
         ex.printStackTrace();
      }
   }

   public void destroy()
   {
      myGui.quit();
   }
}
