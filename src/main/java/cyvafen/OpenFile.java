package cyvafen;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

import garvinia.JGSwingCmd;

import midevia.PduiRGBuilder;

import zenderen.PduiWorkPacket;

/**
 * Opens the default application with a given file (to be more specific:
 * java.awt.Desktop.open( new File( filename ).
 */
public class OpenFile extends PduiWorkPacket {

    @Override
    public void run() {
        try {
            String filename = (String) getArgument();

            if (filename.endsWith(".rgp")) {
                new JGSwingCmd() {

                    public void run() {
                        PduiRGBuilder.openRgpFile(filename);
                    }
                }.goLater();
            } else {

                // use reflection
                Class desktopClass = Class.forName("java.awt.Desktop");
                Method isDesktopSupported = desktopClass
                        .getMethod("isDesktopSupported");
                Method getDesktop = desktopClass.getMethod("getDesktop");
                Method open = desktopClass.getMethod("open", File.class);

                // isDesktopSupported()? Sure?
                if (!(Boolean) isDesktopSupported.invoke(null)) {
                    setResult(0);
                    return;
                }

                // FIRE!
                open.invoke(getDesktop.invoke(null), new File(filename));
            }
            setResult(1);

        } catch (final Exception ex) {
            ex.printStackTrace();

            new JGSwingCmd() {

                public void run() {

                    // find a good Message to show to users...
                    String message = "Datei: " + OpenFile.this.getArgument() + "\n\n";
                    if (ex instanceof ClassNotFoundException) {
                        message += "Java 1.6 oder h\u00f6her erforderlich!";
                    } else if (ex instanceof InvocationTargetException) {
                        // behind the reflection wall is the fun
                        message += ex.getCause().getLocalizedMessage();
                    } else {
                        message += ex.getLocalizedMessage();
                    }
                    JOptionPane.showMessageDialog(null, message,
                            "Fehler beim \u00f6ffnen der Datei",
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    OpenFile.this.setResult(0);
                }
            }.go();
        }
    }

    public static void main(String[] args) {
        OpenFile of = new OpenFile();
        of.setArgument("/home/user/Documents/etikett.jpg");
        of.execute();
        System.out.println("Result: " + of.getResult());
    }
}
