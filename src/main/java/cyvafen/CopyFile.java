package cyvafen;

import garvinia.GarviNia;

import zenderen.PduiWorkPacket;

/**
 * Copies a File.
 * <br><br>
 * The argument is built like this: <br>
 * Full path of source file;full path of destination file<br><br>
 * 
 * Returns "0" on error (or warnings).
 * <br><br>
 * Application: Plain
 */
public class CopyFile extends PduiWorkPacket {

    public void run() {

        // Default Result
        super.setResult("0");

        // Get the Arguments
        String args = (String) super.getArgument();

        if (args != null && args.indexOf(';') != -1 && args.indexOf(';') == args.lastIndexOf(';')) {

            // Parse the source and destination files out of the arguments
            String sourceFilename = args.substring(0, args.indexOf(';'));
            String destinationFilename = args.substring(args.indexOf(';') + 1);

            boolean result = GarviNia.copyFile(sourceFilename,
                    destinationFilename);

            // Set the result
            super.setResult(result ? "1" : "0");
            return;

        }

        throw new IllegalArgumentException(args);
    }

    /**
     * You can test the class by running this main() method locally...
     */
    public static void main(String args[]) {
        CopyFile cf = new CopyFile();
        cf.setArgument("E:\\SampleApp\\SampleApp Client with JRE and Tunnel.exe;d:\\test\\verzeichnis\\");
        cf.run();
    }
}
