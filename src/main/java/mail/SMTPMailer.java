/*
 * Sends mail directly over SMTP with JavaMail, without user interaction. setServer and setLogin
 * fill a shared Properties object and an optional Authenticator, and sendMail passes both to a new
 * Session on each call. The message is a multipart with a UTF-8 text part plus one part per
 * attachment file. Results are codes: 0 sent, 1 unparsable recipient, 3 missing attachment, 4
 * address error while building, 2 any other failure.
 */
package mail;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import midevia.MailResult;

import zenderen.Gui;

/**
 * Sendet Mails direkt per SMTP (ohne den Anwender zu fragen etc).
 * 
 * @see mail.MailerFactory#getSMTPMailer()
 */
public class SMTPMailer extends AbstractMailer
{
	/**
	 * Holds the JavaMail session settings. setServer and setLogin write it and sendMail reads it,
	 * so both setters must run before sendMail to take effect.
	 */
	Properties myProperties = new Properties();
	private Authenticator myAuthenticator;
	private String mySenderAddress;
	private String myUsername;
	private String myPassword;

	public SMTPMailer(String smtphost, String senderAddress)
	{
		setServer(smtphost);
		mySenderAddress = senderAddress;
	}

	public void setServer(String smtphost)
	{
		if (smtphost != null)
		{
			String pop3host = smtphost;
			// A host without a port gets the SMTP default: "mail.example" becomes host
			// mail.example with port 25, and POP3 port 110. With "mail.example:587", both SMTP and
			// POP3 use port 587, since pop3host keeps the original text.
			if (!smtphost.contains(":"))
			{
				smtphost += ":25";
			}
			myProperties.setProperty("mail.smtp.host", smtphost.split(":")[0]);
			myProperties.setProperty("mail.smtp.port", smtphost.split(":")[1]);

			if (!pop3host.contains(":"))
			{
				pop3host += ":110";
			}
			myProperties.setProperty("mail.pop3.host", pop3host.split(":")[0]);
			myProperties.setProperty("mail.pop3.port", pop3host.split(":")[1]);
		}
	}

	@Override
	public boolean isAvailable()
	{
		// True once setServer received a non-null host; the host is not contacted here.
		return myProperties.getProperty("mail.smtp.host") != null;
	}

	@Override
	public boolean isInteractive()
	{
		return false;
	}

	@Override
	public void setSenderAddress(String address)
	{
		mySenderAddress = address;
	}

	public void setLogin(String username, String password)
	{
		// Authentication and STARTTLS are enabled only when both username and password are
		// non-blank; otherwise both are switched off and no Authenticator is used.
		if (username != null && password != null && password.trim().length() > 0 && username.trim().length() > 0)
		{
			myAuthenticator = new Authenticator()
			{
				@Override
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(username, password);
				}
			};
			myProperties.put("mail.smtp.auth", "true");
			myProperties.put("mail.smtp.starttls.enable", "true");
		} else
		{
			myAuthenticator = null;
			myProperties.put("mail.smtp.auth", "false");
			myProperties.put("mail.smtp.starttls.enable", "false");
		}
		// Credentials are kept even when blank, because the POP3 login before sending uses them
		// directly.
		myUsername = username;
		myPassword = password;
	}

	@Override
	public MailResult sendMail(
			String toAddress,
			String subject,
			String content,
			String... attachments)
	{
		System.out.println("SMTPMailer#sendMail:\n" +
				"  Server: " + myProperties.getProperty("mail.smtp.host") +
				"\n  From: " + mySenderAddress +
				"\n  To: " + toAddress +
				"\n  Subject: " + subject);

		if (subject == null)
		{
			subject = "";
		}
		if (content == null)
		{
			content = "";
		}
		// parse recipient
		InternetAddress[] recipientAddress;
		try
		{
			// Semicolons are turned into commas so "a@x;b@y" yields two recipients; false selects
			// lenient parsing.
			recipientAddress = InternetAddress.parse(toAddress.replaceAll(";", ","), false);
		} catch (AddressException e)
		{
			System.out.println("Email problem: invalid recipient address(es): \"" + toAddress + "\"");
			return new MailResult(1, true);
		}
		// create mail-message
		Session session = Session.getInstance(myProperties, myAuthenticator);
		session.setDebug(false);
		try
		{
			Message msg = new MimeMessage(session);
			// add sender and recipient
			msg.setFrom(new InternetAddress(mySenderAddress));
			msg.setRecipients(Message.RecipientType.TO, recipientAddress);
			msg.setSubject(subject);
			// add content / body
			Multipart mp = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(content, "UTF-8");
			mp.addBodyPart(textPart);
			// add attachments
			if (attachments != null)
			{
				for (String filename : attachments)
				{
					// Empty names are skipped, but a non-empty name that is not a regular file
					// aborts the whole send with code 3.
					if (filename.length() == 0)
					{
						continue;
					}
					File file = new File(filename);
					if (!file.isFile())
					{
						System.err.println("File not found: " + filename);
						return new MailResult(3, "Datei: " + filename, true);
					}
					FileDataSource fds = new FileDataSource(file);
					MimeBodyPart attachPart = new MimeBodyPart();
					attachPart.setDataHandler(new DataHandler(fds));
					attachPart.setFileName(file.getName());
					mp.addBodyPart(attachPart);
				}
			}
			msg.setContent(mp);
			// send
			if (Gui.getOptions().emailPopBeforeSmtp)
			{
				// With POP-before-SMTP enabled, a POP3 login and logout precede the send, using
				// the stored credentials.
				Store store = session.getStore("pop3");
				store.connect(myUsername, myPassword);
				store.close();
			}
			Transport.send(msg);
		} catch (AddressException e)
		{
			System.out.println("Email problem: invalid sender address(es)");
			return new MailResult(4, true);
		} catch (Exception e)
		{
			e.printStackTrace();
			System.err.println("Email problem: " + e.getLocalizedMessage());
			return new MailResult(2, e.getMessage(), true);
		}

		return new MailResult(0, true);
	}

}
