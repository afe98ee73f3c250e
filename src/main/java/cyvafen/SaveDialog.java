package cyvafen;

import java.io.File;

import javax.swing.FocusManager;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.PduiSaveFileChooser;
import zenderen.PduiWorkPacket;

/**
 * A local JFileChooser for saving files.<br>
 * <br>
 * 
 * The argument is directory;filename.<br>
 * <br>
 * 
 * directory contains the starting directory that is set up.<br>
 * filename contains the suggested file name that is set up.<br>
 * <br>
 * 
 * The result is a string containing the absolute path of the saved file.<br>
 * <br>
 * 
 * Example:<br>
 * <br>
 * 
 * Argument:<br>
 * <br>
 * 
 * /usr;index.htm<br>
 * <br>
 * 
 * Result: /usr/index.htm<br>
 * <br>
 * 
 * Application: Plain
 */
public class SaveDialog extends PduiWorkPacket {

    public void run() {

        // Set Result to "" as default
        super.setResult("");

        String argument = (String) super.getArgument();

        // Find the semicolon (if no semicolon is specified, put separatorPos to 0
        // so a chopped off string like "foo" turns into ""
        int separatorPos = argument.indexOf(';');
        
        // Get the directory
        String path = argument.substring(0,Math.max(separatorPos, 0));
        
        // Get the Filename
        String filename = argument.substring(separatorPos + 1);

        // remove the focus manager while the dialog is shown
        FocusManager oldManager = GarviNia.setFocusManager(null);

        PduiSaveFileChooser jfc = new PduiSaveFileChooser(path);

        // select the filename to show in the chooser dialog
        jfc.setSelectedFile(new File(filename));
        
        // Search for the top frame..
        if (jfc.showSaveDialog(Gui.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
            super.setResult(jfc.getSelectedFile().getAbsolutePath());
        }

        GarviNia.setFocusManager(oldManager);
    }

    /**
     * You can test the class by running this main() method locally...
     */
    public static void main(String args[]) {

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            // ignore
        }

        SaveDialog fc = new SaveDialog();
        fc.setArgument(";vrexport.csv");
        fc.run();
        System.out.println(fc.getResult());

    }
}
