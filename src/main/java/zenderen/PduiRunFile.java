/*
 * Opens the file named by the work packet's String argument with the platform's associated
 * application, and sets the result to "" on success.
 */
package zenderen;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

import garvinia.JGSwingCmd;

/**
 * Helpfunction for starting applications/files by filename.
 * Using java.awt.Desktop, available since java 1.6
 */
public class PduiRunFile extends PduiWorkPacket
{


  public void run()
  {
    try
    {
      // Desktop is looked up by reflection, so a missing class becomes a ClassNotFoundException
      // handled below instead of a link error.
      Class desktopClass = Class.forName("java.awt.Desktop");
      Method isDesktopSupported = desktopClass.getMethod("isDesktopSupported");
      Method getDesktop = desktopClass.getMethod("getDesktop");
      Method open = desktopClass.getMethod("open",File.class);
      if (!((Boolean)isDesktopSupported.invoke(null)).booleanValue())
      {
        // An unsupported desktop yields the Integer -1, unlike the String "-1" set on errors.
        setResult(-1);
        return;
      }
      open.invoke(getDesktop.invoke(null),new File((String)getArgument()));
      setResult("");
    }
    catch (final Exception ex)
    {
      ex.printStackTrace();
      new JGSwingCmd()
      {
        public void run()
        {
          String message;
          // For an InvocationTargetException, the cause's message is shown, since that is what
          // open itself threw.
          if (ex instanceof ClassNotFoundException)
            message = "Java 1.6 oder höher erforderlich!";
          else if (ex instanceof InvocationTargetException && ex.getCause() != null)
            message = ex.getCause().getMessage();
          else
            message = ex.getMessage();
          JOptionPane.showMessageDialog(null,message,"Fehler beim Starten der Anwendung",JOptionPane.ERROR_MESSAGE);
          PduiRunFile.this.setResult("-1");
        }
      }.go();
    }
  }
}
