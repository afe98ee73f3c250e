/*
 * Opens the stream's .html file for viewing. execute first tries the platform browser through
 * java.awt.Desktop, which it reaches by reflection. If that route is not taken or fails, it starts
 * the configured viewer program with the file name as its argument, and a failure to start that
 * program is shown in an error dialog.
 */
package zenderen;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;

import javax.swing.JOptionPane;

import garvinia.GarviNia;
import garvinia.JGSwingCmd;

public class PduiHtmlStream extends PduiStream {
   
  /**
   * Program that is started when the desktop browser route is not used.
   */
  private String myViewer;
  
  
  public PduiHtmlStream(String viewer, Gui gui) throws IOException {
    super(".html", gui);
    myViewer = viewer;
  }
  
  public void execute() {
    super.execute();
    boolean done = false;
    // Ab Java 6 per Reflection java.awt.Desktop zum Öffnen im Browser nutzen,
    // sonst den angegebenen Viewer starten
    if (GarviNia.isJavaNewer("1.6")) {
      // Reflection avoids direct references to java.awt.Desktop; any failure along the way is
      // printed, and the viewer fallback below runs.
      try  {
        Class desktopClass = Class.forName("java.awt.Desktop");
        Boolean supported = (Boolean)desktopClass.getMethod("isDesktopSupported").invoke(null);
        if (supported.booleanValue()) {
          Object desktop = desktopClass.getMethod("getDesktop").invoke(null);
          Class action = Class.forName("java.awt.Desktop$Action");
          Method isSupported = desktopClass.getMethod("isSupported", action);
          supported = (Boolean)isSupported.invoke(desktop, action.getField("BROWSE").get(null));
          if (supported.booleanValue()) {
            Method browse = desktopClass.getMethod("browse", URI.class);
            browse.invoke(desktop, new File(getFileName()).toURI()); 
            done = true;
          }
        }
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
    }
    if (!done) {
      // cmd only feeds the log line. exec receives the viewer and the file as separate arguments,
      // so spaces in either need no quoting.
      String cmd = "\"" + myViewer + "\" \"" + getFileName() + "\""; 
      System.out.println("PduiHtmlStream#execute(1.5): " + cmd);
      try {
        Runtime.getRuntime().exec(new String[] { myViewer, getFileName() });
      } catch (final IOException ex) {
        new JGSwingCmd() {
          public void run() {
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);     
          }           
        }.go();
      }
    }
  }
  
  public static void main(String[] args) throws Exception {
    // Manual entry point: args[0] is passed to Gui, and the viewer name only matters if the
    // desktop route fails.
    PduiHtmlStream s = new PduiHtmlStream("blablabla", new Gui(args[0]));
    PduiStream.registerStream(s);
    s.execute();
  }
}
