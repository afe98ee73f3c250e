package cyvafen;

import garvinia.JGSwingCmd;

import zenderen.PduiBuilder;
import zenderen.PduiWorkPacket;

/**
 * Shows a mask (half solidified, so you can still access the data. The Input-
 * and Output Fields are initialized with the current values.<br>
 * <br>
 * 
 * You can close the mask and all the windows that have been opened with JOIN
 * commands. You can do that with keyboard shortcuts or by invoking
 * CloseAllWebListeners().<br>
 * <br>
 * 
 * Application: Plain
 */
public class ShowMask extends PduiWorkPacket {

    public void run() {
        final String mask = (String) getArgument();
        setResult("");

        new JGSwingCmd() {

            public void run() {

                // create a builder instance with the given Object path
                PduiBuilder builder = new PduiBuilder(mask, ShowMask.this.getGui());

                // set the standard close operation
                builder.setDefaultCloseOperation(javax.swing.JInternalFrame.DISPOSE_ON_CLOSE);
                builder.togglePreview();
            }
        }.goLater();
    }
}
