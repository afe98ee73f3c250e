package cyvafen;

import java.io.FilenameFilter;

import zenderen.PduiWorkPacket;

/**
 * List the Contents of a Directory.<br>
 * <br>
 * 
 * Returns a semicolon separated list of all the files in the configured
 * directory, skipping the subdirectories.<br>
 * <br>
 * 
 * A semicolon separated table is returned.<br>
 * <br>
 * 
 * Application: Active Desktop
 */
public class ListDirectory extends PduiWorkPacket {

    public void run() {
        // Create a File instance with the Directory from Argument
        java.io.File file = new java.io.File((String) super.getArgument());
        System.out.println("Listing Files in Directory: \""
                + super.getArgument() + "\"");

        if (file.exists()) {
            // Get a String representation of the Entries in the Directory
            String[] filenames = file.list(new FilenameFilter() {

                public boolean accept(java.io.File dir, String name) {
                    // Filter out all subdirectories
                    return (new java.io.File(dir, name).isFile() == true);
                }
            });

            // Transform the list of filenames into a table format
            // (which is returned by the
            // workpackage as its result)
            StringBuffer sb = new StringBuffer();

            for (int i = 0; filenames != null && i < filenames.length; i++) {
                sb.append(filenames[i] + ";");
            }

            // remove last semicolon
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
            }

            // Set the result
            super.setResult(sb.toString());
        } else {
            System.err.println("Directory not exists: \""
                    + super.getArgument() + "\"");
            super.setResult("");
        }
    }

    /**
     * You can test the class by running this main() method locally...
     */
    public static void main(String[] args) {
        ListDirectory ld = new ListDirectory();
        ld.setArgument("C:\\Programme");
        ld.run();
        System.out.println("Result: " + ld.getResult());
    }
}
