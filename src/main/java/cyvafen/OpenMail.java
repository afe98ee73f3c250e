package cyvafen;

import java.lang.reflect.Method;
import java.net.URI;

import javax.swing.JOptionPane;

import garvinia.JGSwingCmd;

import zenderen.PduiWorkPacket;

/**
 * Opens the default mailer with a given URL (to be more specific:
 * java.awt.Desktop.getDesktop().mail( new URI( mailToUrl ) ). You can use it
 * from scripts.
 */
public class OpenMail extends PduiWorkPacket {

    @Override
    public void run() {
        try {

            // use reflection...
            Class desktopClass = Class.forName("java.awt.Desktop");
            Method isDesktopSupported = desktopClass
                    .getMethod("isDesktopSupported");
            Method getDesktop = desktopClass.getMethod("getDesktop");
            Method mail = desktopClass.getMethod("mail", URI.class);

            // isDesktopSupported()? Sure?
            if (!(Boolean) isDesktopSupported.invoke(null)) {
                setResult(0);
                return;
            }

            // FIRE!
            mail.invoke(getDesktop.invoke(null), new URI((String) getArgument()));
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
                    OpenMail.this.setResult(0);
                }
            }.go();
        }
    }

    public static void main(String[] args) {
        OpenMail om = new OpenMail();
        om.setArgument("mailto:jdoe@mail.example?body=Huhu%20Herr%20...&subject=Test");
        om.execute();
        System.out.println("Result: " + om.getResult());
    }
}
