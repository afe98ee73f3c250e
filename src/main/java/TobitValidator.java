/*
 * Checks each .fax and .mail job file in the directory named by the first argument. From each file
 * it takes the fax number after the first space of a NUMMERNLISTE line, and the PDF file name
 * after the last path separator of a RENDERFILE or ATTACH line. It then compares that number with
 * the one TobitFaxService extracts from that PDF in the same directory. Matches are printed to
 * standard output; mismatches go to standard error between star lines.
 */
import fax.TobitFaxService;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Fuehrt einen Test auf Kompatibilitaet mit der Tobit-Engine durch.<br/>
 * Vergleicht die Faxnummer aus den .fax- und .mail-Auftragsdateien eines
 * Verzeichnisses mit der Nummer, die aus dem zugehoerigen PDF extrahiert wird.
 *
 */
public class TobitValidator
{
    public static void main(String[] args) throws Exception
    {
        // args[0] must name an existing directory, because listFiles returns null for anything
        // else and the loop needs an array.
        File dir = new File(args[0]);
        File[] faxes = dir.listFiles();
        for (File fax : faxes)
        {
            if(fax.getName().endsWith(".fax") || fax.getName().endsWith(".mail"))
            {
                RandomAccessFile raf = new RandomAccessFile(fax, "r");
                String line; String faxNumber = null; String pdfFilename = null;
                // Later matching lines overwrite earlier ones, so the last NUMMERNLISTE line and
                // the last RENDERFILE or ATTACH line win.
                while ((line = raf.readLine()) != null)
                {
                    // The checks run in this order, so a line containing both NUMMERNLISTE and
                    // RENDERFILE only sets the number.
                    if(line.contains("NUMMERNLISTE"))
                        faxNumber = line.substring(line.indexOf(" ") + 1);
                    else if(line.contains("RENDERFILE"))
                        pdfFilename = line.substring(line.lastIndexOf(File.separator) + 1);
                    else if(line.contains("ATTACH"))
                        pdfFilename = line.substring(line.lastIndexOf(File.separator) + 1).replaceAll(",DEL,DEL", "");
                }
                
                raf.close();
                String extractedNumber = TobitFaxService.extractFaxNumberFromPDF(dir.getPath() + "/" + pdfFilename);
                // A job file without a NUMMERNLISTE line, or a PDF that yields null, is reported
                // as a mismatch.
                if(faxNumber != null && faxNumber.equals(extractedNumber))
                {
                    System.out.println(pdfFilename + ": " + faxNumber + ":" + extractedNumber);
                }
                else
                {
                    System.err.println("****************************************************");
                    System.err.println(pdfFilename + ": " + faxNumber + ":" + extractedNumber);
                    System.err.println("****************************************************");
                }
            }
        }
    }
}
