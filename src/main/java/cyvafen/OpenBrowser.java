package cyvafen;

import java.lang.reflect.Method;
import java.net.URI;

import javax.swing.JOptionPane;

import garvinia.JGSwingCmd;

import zenderen.PduiWorkPacket;

/**
 * Opens the default browser with a given URL (to be more specific:
 * java.awt.Desktop.getDesktop().browse( new URI( url ) ). You can use it from
 * scripts.
 */
public class OpenBrowser extends PduiWorkPacket {

    @Override
    public void run() {
        try {
            // use reflection
            Class desktopClass = Class.forName("java.awt.Desktop");
            Method isDesktopSupported = desktopClass
                    .getMethod("isDesktopSupported");
            Method getDesktop = desktopClass.getMethod("getDesktop");
            Method browse = desktopClass.getMethod("browse", URI.class);

            // isDesktopSupported()? Sure?
            if (!(Boolean) isDesktopSupported.invoke(null)) {
                setResult(0);
                return;
            }
            String url = (String) getArgument();
            if (!url.toLowerCase().startsWith("http://")
                    && !url.toLowerCase().startsWith("https://")) {
                url = "http://" + url;
            }

            // FIRE!
            browse.invoke(getDesktop.invoke(null), new URI(url));
            setResult(1);
        } catch (final Exception ex) {
            ex.printStackTrace();

            new JGSwingCmd() {

                public void run() {

                    // find a good Message to show to users...
                    String message;
                    if (ex instanceof ClassNotFoundException) {
                        message = "Java 1.6 oder h\u00f6her erforderlich!";
                    } else {
                        message = ex.getMessage();
                    }
                    JOptionPane.showMessageDialog(null, message,
                            "Fehler beim Starten des Browsers",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    OpenBrowser.this.setResult(0);
                }
            }.go();
        }
    }

    public static void main(String[] args) {
        OpenBrowser ob = new OpenBrowser();
        ob.setArgument("http://www.heise.de");
        ob.execute();
        System.out.println("Result: " + ob.getResult());
    }
}
