/*
 * Stand-in for the outside signing product behind pelmeza.Server. The server drops each file as
 * pdsN<ext> into its input folder (option pelmeZaInputFolder), waits until the product has taken
 * it away and then for a file with the same base name in the output folder (pelmeZaOutputFolder).
 * This program takes every finished file from the input folder and puts the "signed" file under
 * the same name into the output folder: the original bytes followed by a line with their SHA-256
 * digest (no real signature).
 * Usage: java signer.Signer INPUTFOLDER OUTPUTFOLDER (runs until killed); a test runs
 * Signer.watch(in, out) in a thread and interrupts it.
 */
package signer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

public class Signer
{
    public static void main(String[] args) throws Exception
    {
        watch(new File(args[0]), new File(args[1]));
    }

    /** Beobachtet den Eingangsordner, bis der Thread unterbrochen wird. */
    public static void watch(File in, File out) throws Exception
    {
        System.out.println("Signer: " + in + " -> " + out);
        while (!Thread.currentThread().isInterrupted())
        {
            File[] files = in.listFiles();
            for (File file : files == null ? new File[0] : files)
            {
                // pelmeza.Worker schreibt erst nach pdsN<ext>.tmp und benennt dann um
                if (file.length() == 0 || file.getName().endsWith(".tmp") || System.currentTimeMillis() - file.lastModified() < 200)
                    continue;
                byte[] data = Files.readAllBytes(file.toPath());
                file.delete();
                String digest = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
                File temp = new File(out, "~" + file.getName());
                Files.write(temp.toPath(), data);
                Files.write(temp.toPath(), ("\nsigniert SHA-256 " + digest + "\n").getBytes("US-ASCII"), java.nio.file.StandardOpenOption.APPEND);
                Files.move(temp.toPath(), new File(out, file.getName()).toPath(), StandardCopyOption.ATOMIC_MOVE);
                System.out.println("Signer: " + file.getName() + " signiert");
            }
            Thread.sleep(100);
        }
    }
}
