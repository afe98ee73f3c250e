package pduiprint;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Hilfsfunktionen rund um die Drucker des Systems.
 */
public class PrintUtilities
{
    /**
     * @return die Namen aller Drucker, die das System kennt (leer, wenn es keine gibt)
     */
    public static String[] getAllPrinters()
    {
        PrintService services[] = PrintServiceLookup.lookupPrintServices(null, null);
        String result[] = new String[services.length];
        for (int i = 0; i < services.length; i++)
        {
            result[i] = services[i].getName();
        }
        return result;
    }
}
