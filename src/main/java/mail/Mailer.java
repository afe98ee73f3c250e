package mail;

import midevia.MailResult;
import midevia.PduiRGConstants;

/**
 * Common contract for all mail paths. MailerFactory picks an implementation by isAvailable and
 * isInteractive, and isRealMailer separates wrappers such as PelmezaMailer from mailers that send
 * themselves.
 */
public interface Mailer
{
	/**
	 * Versendet eine Email.
	 * 
	 * @param recipientAddress
	 *            Zieladresse
	 * @param subject
	 *            Betreffzeile
	 * @param content
	 *            Inhalt des mailtextes
	 * @param attachments
	 *            zusätzlich anzuhängende Dateien.
	 */
	public MailResult sendMail(
			String recipientAddress,
			String subject,
			String content,
			String... attachments);

	/**
	 * Liefert zurück ob dieser Mailer zur Zeit verwendbar ist oder nicht.
	 */
	public boolean isAvailable();

	/**
	 * Bestimmt ob dieser Mailer sich interaktiv mit dem Anwender auseinander
	 * setzt.
	 */
	public boolean isInteractive();

	/**
	 * Liefert zurück ob das Mailobjekt ein wirklicher Mailer ist oder eher ein
	 * Dispatcher.
	 */
	public boolean isRealMailer();

	/**
	 * Liefert zurück ob der Mailer besondere Ansprüche an die Anhänge stellt,
	 * sodass diese ohne Ränder erzeugt werden sollten.
	 */
	public boolean isHatingBorders();

	/**
	 * Liefert den Datentyp zurück welches die mail-Anhänge aufweisen werden.
	 */
	public PduiRGConstants.DataType getAttachmentDataType();

	/**
	 * Setzt die Absenderadresse
	 */
	public void setSenderAddress(String address);
}
