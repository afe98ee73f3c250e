/*
 * Stand-in for pduimail.PduiMail, the native (JNI) bridge to Windows Simple MAPI that opens the
 * send dialog of the default mail program for mail.MAPIMailer. There is no MAPI here: the
 * stand-in prints each call, checks that the attachments exist, answers with MAPI result codes
 * and reports that MAPI is not installed.
 */
package pduimail;

import java.io.File;
import java.util.Arrays;

public class PduiMail
{
    /** MAPI: SUCCESS_SUCCESS */
    private static final int SUCCESS = 0;
    /** MAPI: MAPI_E_ATTACHMENT_NOT_FOUND */
    private static final int ATTACHMENT_NOT_FOUND = 11;

    public static int sendMail(String to, String subject, String body, String[] attachments)
    {
        System.out.println("PduiMail.sendMail(" + to + ", " + subject + ", " + body + ", " + Arrays.toString(attachments) + ")");
        for (String attachment : attachments)
        {
            if (!new File(attachment).isFile())
                return ATTACHMENT_NOT_FOUND;
        }
        return SUCCESS;
    }

    public static String getErrorMessage(int code)
    {
        System.out.println("PduiMail.getErrorMessage(" + code + ")");
        if (code == SUCCESS)
            return "OK";
        if (code == ATTACHMENT_NOT_FOUND)
            return "Anhang nicht gefunden";
        return "MAPI-Fehler " + code;
    }

    public static boolean isInstalled()
    {
        System.out.println("PduiMail.isInstalled() -> false");
        return false;
    }
}
