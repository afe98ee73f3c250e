package cyvafen;

import zenderen.Gui;
import zenderen.PduiWorkPacket;

/**
 * Retrieves the Version number of the Gui Source Code.
 */
public class GuiVersion extends PduiWorkPacket {

    public void run() {
        super.setResult(Gui.VERSION);
    }
}
