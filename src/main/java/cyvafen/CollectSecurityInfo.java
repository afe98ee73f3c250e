package cyvafen;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;

import zenderen.PduiWorkPacket;

/**
 * Collects some security relevant system information. This is a nice template
 * for a process that doesn't need all the features of javaActiveDocument. <br>
 * <br>
 * 
 * Application: Plain
 */
public class CollectSecurityInfo extends PduiWorkPacket {

    public void run() {

        StringBuffer result = new StringBuffer();

        try {
            result.append("Time: "
                    + DateFormat.getDateTimeInstance().format(new Date()));

            result.append("\nUsername: " + System.getProperty("user.name"));
            result.append("\nOS: " + System.getProperty("os.name"));
            result.append("\nHostname: "
                    + InetAddress.getLocalHost().getHostName());
            for (InetAddress address : InetAddress.getAllByName(InetAddress
                    .getLocalHost().getHostName())) {
                result.append("\nIP: " + address.getHostAddress());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Set Result and Close the WorkPackage
        super.setResult(result.toString());

    }

    /**
     * You can test the class by running this main() method locally...
     */
    public static void main(String args[]) {

        CollectSecurityInfo p = new CollectSecurityInfo();
        p.run();
        System.out.println(p.getResult());

    }
}
