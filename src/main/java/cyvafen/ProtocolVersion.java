package cyvafen;

import zenderen.EventLoop;
import zenderen.Gui;
import zenderen.PduiWorkPacket;

/**
 * Returns the used client/server Protocol Version.
 * 
 * The Gui will execute this on every connected Client once.
 * 
 * You can use it to connect to different servers. Add the ProtocolVersion to
 * the Server object name, and each server will get one and only one
 * client connection, no matter how many are added to the
 * address book.
 * 
 * The ProtocolVersion is <b>not</b> the version for plugin API. It is used to
 * control the data flow in the client/server protocol, and is updated whenever
 * a protocol(!) change happens. You don't need to be afraid of it when you
 * write type plugins etc. It has nothing to do with that.
 * 
 */
public class ProtocolVersion extends PduiWorkPacket {

    public void run() {

        // Set default result 0
        super.setResult("0");

        // Where are we running? There musst be a Gui object
        Gui gui = super.getGui();

        if (gui == null) {
            return;
        } else {
            // Get first server from tree
            EventLoop frontServer = gui.getFrontServer();

            if (frontServer == null) {
                return;
            }

            // The ProtocolVersion is set by the eventloop when connecting
            super.setResult(frontServer.getProtocol() + "");
        }
    }

    public static void main(String[] args) {

        ProtocolVersion pv = new ProtocolVersion();
        pv.execute();
        System.out.println(pv.getResult());
    }
}
