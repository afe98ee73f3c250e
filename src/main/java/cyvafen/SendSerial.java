package cyvafen;

import java.io.FileOutputStream;

import zenderen.PduiWorkPacket;

/**
 * Accesses the (virtual) serial port and sends a string over it.
 * 
 * The argument is built like this: <br>
 * /path/to/serial;stringToSent
 * 
 * Notice that you must be able to access /dev/ttyS0 or whatever you are using.
 * Check for permissions and stuff. On linux, you can make the file accessible
 * for all users with "chmod 666 /dev/ttyS0".
 * 
 * Works nice on Linux or other systems that offer a virtual serial port with
 * full Java support (Windows doesn't always)
 */
public class SendSerial extends PduiWorkPacket {

    public void run() {
        String argument = ""+super.getArgument();
        int index = argument.indexOf(';');
        if (index < 0) {
            super.setResult("");
            return;
        }
        String port = argument.substring(0, index);
        String message = argument.substring(index + 1);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(port, false);
            fos.write(message.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.setResult("");
    }

    public static void main(String[] args) {
        SendSerial ss = new SendSerial();
        ss.setArgument("/dev/ttyS0;\u001b@Huhu");
        ss.run();
    }
}
