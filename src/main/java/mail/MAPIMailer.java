package mail;

import midevia.MailResult;

import pduimail.PduiMail;

/**
 * Dieser Mailer leitet die Mail an das JNI-MAPI-API weiter sodass dadurch der
 * Standard-Mail-Dialog von MS-Outlook (oder Lotus-Notes etc) gestartet wird.
 * Hierbei ist ein interaktiver Versand der Mail durch den Anwender.
 */
public class MAPIMailer extends AbstractMailer
{

	@Override
	public MailResult sendMail(
			String recipientAddress,
			String subject,
			String content,
			String... attachments)
	{
		// The result code and its message come straight from the native MAPI call.
		int result = PduiMail.sendMail(recipientAddress, subject, content, attachments);
		return new MailResult(result, PduiMail.getErrorMessage(result), true);
	}

	@Override
	public boolean isAvailable()
	{
		return PduiMail.isInstalled();
	}

	@Override
	public boolean isInteractive()
	{
		return true;
	}

	@Override
	public void setSenderAddress(String address)
	{
		// The sender cannot be set here; the call only logs.
		System.err.println("MAPIMailer#setSenderAddress not available");
	}
}
