/*
 * Holds the mails chosen in MailDialog and whether the user asked to sign them.
 */
package midevia;

public class MailDialogResult {
    Object[] data;
    boolean sign;

    public MailDialogResult() {
        super();
    }
}
