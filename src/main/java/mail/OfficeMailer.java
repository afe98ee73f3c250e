/*
 * Opens a mail draft in the office suite through OfficeInterface. A blank email is created, and
 * the recipient, subject and each attachment are set on it by its id. No send call follows, and
 * the mailer reports itself interactive.
 */
package mail;

import midevia.MailResult;

import pduioffice.OfficeInterface;

/**
 * sendet Email über OpenOffice. Funktioniert nur wenn OpenOffice installiert
 * ist.
 *
 * @see pduioffice.OfficeInterface
 */
public class OfficeMailer extends AbstractMailer
{
    
    @Override
    public MailResult sendMail(
            String recipientAddress,
            String subject,
            String content,
            String... attachments)
    {
        String id = OfficeInterface.createBlankEmail();
        // A null recipient or subject is simply not set.
        if (recipientAddress != null)
        {
            OfficeInterface.setAdress(id, recipientAddress);
        }
        if (subject != null)
        {
            OfficeInterface.setSubject(id, subject);
        }
        // The attachments array must not be null; an empty one adds nothing.
        for (String attachment : attachments)
        {
            OfficeInterface.attachFileToEmail(id, attachment);
        }
        return new MailResult(0, true);
    }
    
    @Override
    public boolean isAvailable()
    {
        return OfficeInterface.isInstalled();
    }
    
    @Override
    public boolean isInteractive()
    {
        return true;
    }
    
    @Override
    public void setSenderAddress(String address)
    {
        System.err.println("OfficeMailer#setSenderAddress not available");
    }

}
