/*
 * Stand-in for the Windows automation of Microsoft Word and Outlook (pduioffice.OfficeInterface):
 * Word documents opened, filled and closed by EventLoop "ca", "cb" and "cc", and Outlook mail
 * drafts made by mail.OfficeMailer. Neither program exists here. The stand-in keeps the documents
 * and drafts it was given by id, opens only files that exist, prints each call and reports that
 * no office suite is installed.
 */
package pduioffice;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OfficeInterface
{
    /** Antwort von openWordDocument, wenn die Datei nicht geöffnet werden kann */
    private static final String ERROR = "ERROR_ERROR";
    /** Dokumente (Feld -> Wert) und Entwürfe (to, subject, Anhang -> "attachment") nach Id */
    private static final Map<String, Map<String, String>> myItems = new HashMap<String, Map<String, String>>();
    private static int myLastId = 0;

    public static synchronized String openWordDocument(String file)
    {
        String id = new File(file).isFile() ? newItem("word") : ERROR;
        System.out.println("OfficeInterface.openWordDocument(" + file + ") -> " + id);
        return id;
    }

    public static synchronized void setWordDocumentField(String docId, String field, String value)
    {
        System.out.println("OfficeInterface.setWordDocumentField(" + docId + ", " + field + ", " + value + ")");
        put(docId, field, value);
    }

    public static synchronized void closeWordDocument(String docId, boolean quitWord)
    {
        System.out.println("OfficeInterface.closeWordDocument(" + docId + ", " + quitWord + "): " + myItems.remove(docId));
    }

    public static synchronized String createBlankEmail()
    {
        String id = newItem("mail");
        System.out.println("OfficeInterface.createBlankEmail() -> " + id);
        return id;
    }

    public static synchronized void setAdress(String emailId, String address)
    {
        System.out.println("OfficeInterface.setAdress(" + emailId + ", " + address + ")");
        put(emailId, "to", address);
    }

    public static synchronized void setSubject(String emailId, String subject)
    {
        System.out.println("OfficeInterface.setSubject(" + emailId + ", " + subject + ")");
        put(emailId, "subject", subject);
    }

    public static synchronized void attachFileToEmail(String emailId, String file)
    {
        boolean exists = new File(file).isFile();
        System.out.println("OfficeInterface.attachFileToEmail(" + emailId + ", " + file + ")" + (exists ? "" : ": no such file"));
        Map<String, String> item = myItems.get(emailId);
        if (exists && item != null)
            item.put(file, "attachment");
    }

    public static boolean isInstalled()
    {
        System.out.println("OfficeInterface.isInstalled() -> false");
        return false;
    }

    private static String newItem(String kind)
    {
        String id = kind + (++myLastId);
        myItems.put(id, new LinkedHashMap<String, String>());
        return id;
    }

    /** Eine unbekannte Id wird nur gemeldet. */
    private static void put(String id, String name, String value)
    {
        Map<String, String> item = myItems.get(id);
        if (item == null)
            System.out.println("OfficeInterface: unknown id " + id);
        else
            item.put(name, value);
    }
}
