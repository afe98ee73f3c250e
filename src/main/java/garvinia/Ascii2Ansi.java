/*
 * Rewrites each chosen file in place, replacing seven high byte values with other single-byte
 * codes for umlauts and sharp s and leaving every other byte as it was. main lets the user pick
 * several files and runs one converter task per file on a pool of four threads; each task streams
 * its file into a sibling .tmp file, counts replacements, then deletes the original and renames
 * the copy onto its name.
 */
package garvinia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

public class Ascii2Ansi implements Runnable {

    private File myFileToConvert;

    public Ascii2Ansi(File fileToConvert)
    {
        myFileToConvert = fileToConvert;
    }

    public void run()
    {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try
        {
            File inputFile = myFileToConvert;
            File outputFile = new File(inputFile.getAbsolutePath() + ".tmp");
            is = new BufferedInputStream(new FileInputStream(inputFile));
            os = new BufferedOutputStream(new FileOutputStream(outputFile, false));
            byte[] buffer = new byte[2048];
            int count;
            int replaceCount = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk is converted in
            // place and written out unchanged in length.
            while ((count = is.read(buffer)) > 0)
            {
                for (int o = 0; o < count; o++)
                {
                    // A byte with its high bit set sign-extends to a char above 0x7f, which is why
                    // the test works and why the switch masks back to the low eight bits.
                    char c = (char)buffer[o];
                    char oldChar = c;
                    if (c > 0x7f)
                    {
                        // International and Special characters
                        switch( c & 0xff )  // Convert to special characters
                        {
                            case 0x81: c = (char) 252; break; // ü
                            case 0x84: c = (char) 228; break; // ä
                            case 0x94: c = (char) 246; break; // ö
                            case 0x8e: c = (char) 196; break; // Ä
                            case 0x99: c = (char) 214; break; // Ö
                            case 0x9a: c = (char) 220; break; // Ü
                            case 0xe1: c = (char) 223; break; // ß
                        }
                        if (oldChar != c) replaceCount++;
                        // Bytes not matched by the switch are written back unchanged, because c
                        // still holds the original value.
                        buffer[o] = (byte)c;
                    }
                }
                os.write(buffer, 0, count);
            }
            System.out.println(replaceCount + " ersetzungen in Datei " + myFileToConvert);
            is.close();
            os.close();
            // Both streams are closed before the delete and rename, which is needed on systems
            // that lock open files.
            inputFile.delete();
            outputFile.renameTo(inputFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (is != null) is.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (os != null) os.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    public static void main(String[] args) throws Exception
    {
        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        ExecutorService executor = Executors.newFixedThreadPool(4);
        JFileChooser jfc = new JFileChooser();
        jfc.setMultiSelectionEnabled(true);
        int result = jfc.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION)
        {
            File[] files = jfc.getSelectedFiles();
            for (File file : files)
            {
                executor.execute(new Ascii2Ansi(file));
            }
        }
        // shutdown lets the queued tasks finish, and the loop prints the message before each wait
        // of up to one hour until all tasks are done.
        executor.shutdown();
        do
            System.out.println("Warte auf beendigung der Threads");
        while (!executor.awaitTermination(1, TimeUnit.HOURS));
        System.out.println("Fertig");
        // Exits explicitly because the file chooser started Swing threads that would otherwise
        // keep the program running.
        System.exit(0);
    }
}
