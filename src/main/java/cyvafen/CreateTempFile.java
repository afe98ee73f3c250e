package cyvafen;

import java.io.File;
import java.io.IOException;

import zenderen.PduiWorkPacket;

/**
 * Create a temporary file using File.createTempFile().<br>
 * <br>
 * 
 * The argument specifies the suffix. Returns the absolute file name.<br>
 * <br>
 * 
 * Example:<br>
 * <br>
 * 
 * Argument:<br>
 * <br>
 * 
 * .hello<br>
 * <br>
 * 
 * Result:<br>
 * <br>
 * 
 * C:\\DOCUME~1\\user\\LOCALS~1\\Temp\\tmp5688.hello<br>
 * <br>
 * 
 * (actually, this is /tmp/tmpXXXX.hello on Unix plattforms).<br>
 * <br>
 * 
 * Application: Active Desktop
 */
public class CreateTempFile extends PduiWorkPacket {

    public void run() {

        // Get Parameters
        String suffix = (String) super.getArgument();

        if (suffix != null && suffix.trim().length() == 0) {
            // a blank suffix falls back to the default suffix of File.createTempFile()
            suffix = null;
        }

        try {
            // Create the temporary file
            File tempFile = File.createTempFile("tmp", suffix);
            tempFile.deleteOnExit();

            // Set absolute path as result
            super.setResult(tempFile.getAbsolutePath());
        } catch (IOException ie) {
            ie.printStackTrace();
            super.setResult("");
        }
    }

    /**
     * You can test the class by running this main() method locally...
     */
    public static void main(String[] args) {
        CreateTempFile ctf = new CreateTempFile();
        ctf.setArgument(".test");
        ctf.run();
        System.out.println(ctf.getResult());
    }
}
