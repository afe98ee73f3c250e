package cyvafen;

import java.net.NetworkInterface;
import java.util.Collections;

import zenderen.PduiWorkPacket;

/**
 * Server Side attributes can not be accessed from scripts but with cyvafen
 * only.
 * 
 * This one returns a newline separated list of hardware addresses of the
 * local machine.
 */
public class GetHardwareAddress extends PduiWorkPacket {

    @Override
    public void run() {
        super.setResult("");
        try {
            String result = "";
            for (NetworkInterface ni : Collections.list(NetworkInterface
                    .getNetworkInterfaces())) {
                byte[] hwAddress = ni.getHardwareAddress();
                if (hwAddress == null) {
                    continue;
                }
                for (int i = 0; i < hwAddress.length; i++) {
                    byte b = hwAddress[i];
                    result += String.format((i == 0 ? "" : ":") + "%02X", b);
                }
                result += "\n";
            }
            if (result.length() > 1) {
                super.setResult(result.substring(0, result.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        GetHardwareAddress a = new GetHardwareAddress();
        a.run();
        System.out.println(a.getResult());
    }
}
