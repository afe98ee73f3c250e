package cyvafen;

import java.io.IOException;
import java.util.StringTokenizer;

import zenderen.Gui;
import zenderen.PduiWorkPacket;

/**
 * Calls a softphone.
 * <br><br>
 * 
 * Example:<br>
 * Specify Argument 1001, and specify server option:<br>
 * C:\Programme\CounterPath\eyeBeam 1.5\eyeBeam.exe -dial=sip:$number
 * <br><br>
 * Application: Plain
 */
public class SoftPhone extends PduiWorkPacket {

    public void run() {

        // Default Result
        super.setResult("0");

        // Get the Arguments
        String number = ""+super.getArgument();

        if (super.getArgument() == null) {
            throw new IllegalArgumentException(number+" is not valid");
        }

        String command = Gui.getOptions().softPhoneCommand;
        if(command == null) {
            System.err.println("softPhoneCommand ist nicht gesetzt");
            return;
        }
        
        // split the command line into its arguments first, so the number
        // stays within the argument that holds $number
        StringTokenizer st = new StringTokenizer(command);
        String[] cmdarray = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmdarray[i] = st.nextToken().replace("$number", number);
        }
        
        try {
            Runtime.getRuntime().exec(cmdarray);
            super.setResult("1");
        } catch (IOException ie) {
            ie.printStackTrace();
        }

    }
    
    /**
     * You can test the class by running this main() method locally...
     */
    public static void main(String args[]) {
        Gui.getOptions().softPhoneCommand = "C:\\Programme\\CounterPath\\eyeBeam 1.5\\eyeBeam.exe -dial=sip:$number";
        
        SoftPhone p = new SoftPhone();
        p.setArgument("1001");
        p.run();
    }
}
