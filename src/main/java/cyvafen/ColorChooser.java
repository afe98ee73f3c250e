package cyvafen;

import java.awt.Color;

import javax.swing.JColorChooser;

import zenderen.Gui;
import zenderen.PduiWorkPacket;

/**
 * Opens a Color-Chooser on the current Gui-Server.<br>
 * <br>
 * 
 * Returns the new Color as a String.Use Drawing Documents to use such color in
 * your documents.<br>
 * <br>
 * 
 * The argument is a String to Integer format and specifies the old color. The
 * result is the new Color or the old one if the User cancels the operation.<br>
 * <br>
 * 
 * Application: Active Desktop
 */
public class ColorChooser extends PduiWorkPacket {

    public void run() {

        Color oldColor = Color.BLACK;

        try {
            oldColor = new Color(Integer.parseInt("" + getArgument()));
        } catch (Exception ex) {
            // ignore
        }

        // Display ColorChooser Dialog and get the resulting color

        Color result = JColorChooser.showDialog(Gui.getMainFrame(),
                "Farbe w\u00e4hlen...", oldColor);

        if (result != null) {
            setResult(result.getRGB() + "");
        } else {
            // Return the given (= old) color
            setResult(oldColor.getRGB() + "");
        }

    }

    /**
     * You can test the class by running this main() method locally...
     */
    public static void main(String[] args) {

        ColorChooser cc = new ColorChooser();
        cc.run();
        System.out.println("Result: " + cc.getResult());
        System.exit(0);
    }
}
