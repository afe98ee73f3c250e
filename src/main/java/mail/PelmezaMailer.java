package mail;

import pelmeza.Client;
import pelmeza.SignPacket;

import java.io.File;
import java.net.ConnectException;

import garvinia.GarviNia;

import midevia.MailResult;
import midevia.PduiRGConstants;

import zenderen.Gui;

/**
 * Wraps a real mailer and can sign every attachment with the Pelmeza client before handing the
 * mail on.
 */
public class PelmezaMailer implements Mailer
{
	private Mailer mailer;
	private boolean signMails;

	/**
	 * The wrapped mailer is null when no real mailer matches; isAvailable then reports false.
	 */
	public PelmezaMailer(boolean interactive)
	{
		// nimm gleich den realen Mailer so wie er kommt.
		mailer = MailerFactory.getRealMailer(interactive);
	}

	@Override
	public MailResult sendMail(String recipientAddress, String subject, String content, String... attachments)
	{
		if (signMails)
		{
			// Signing stops at the first failure; that code is returned and nothing is sent.
			for (int i = 0; i < attachments.length; i++)
			{
				File file = new File(attachments[i]);
				try
				{
					// Hier wird tatsächlich signiert!
					SignPacket result = Client.sign(file, file.getParentFile());
					if (result.getResultCode() == 0)
					{
						// signierte Datei ersetzt den ursprünglichen Anhang
						File resultFile = new File(file.getParentFile(), result.getFilename());
						resultFile.deleteOnExit();
						// The caller's attachments array is changed in place to point at the
						// signed files.
						attachments[i] = resultFile.getAbsolutePath();
					} else
					{
						// Pelmeza-Sign-Server hat ein Problem gemeldet
						// ERROR
						return new MailResult(
								result.getResultCode(),
								result.getMessage(),
								false);
					}
				} catch (ConnectException ce)
				{
					// -667 marks a connection failure, -666 any other exception while signing.
					ce.printStackTrace();
					// ERROR MELDUNG
					return new MailResult(-667, false);
				} catch (Exception ex)
				{
					ex.printStackTrace();
					// ERROR MELDUNG

					return new MailResult(-666, false);
				}
			}
		}

		// Nach Durchlaufen der Signatur geht es mit dem nun signierten Dokument
		// hier weiter.
		return mailer.sendMail(recipientAddress, subject, content, attachments);
	}

	@Override
	public boolean isAvailable()
	{
		boolean result = Gui.getOptions().pelmeZaServer != null
				&& Gui.getOptions().pelmeZaServer.length() > 0
				&& mailer != null;
		if (result)
		{
			// Even with a server configured, this mailer is unavailable without JAI on the
			// classpath.
			if (!GarviNia.isJAIAvailable())
			{
				System.err.println("ACHTUNG: PelmezaMailer steht nicht zu verfügung weil JAI nicht im Classpath ist.");
				return false;
			}
		}
		return result;
	}

	@Override
	public boolean isInteractive()
	{
		return mailer == null ? false : mailer.isInteractive();
	}

	@Override
	public boolean isRealMailer()
	{
		return false;
	}

	@Override
	public boolean isHatingBorders()
	{
		return signMails;
	}

	@Override
	public PduiRGConstants.DataType getAttachmentDataType()
	{
		// Signing yields TIFF attachments and borderless output; otherwise attachments are PDF.
		if (signMails)
		{
			return PduiRGConstants.DataType.TIFF;
		}
		return PduiRGConstants.DataType.PDF;
	}

	@Override
	public void setSenderAddress(String address)
	{
		if (mailer != null)
		{
			mailer.setSenderAddress(address);
		}
	}

	/**
	 * Stellt ein ob der anschliesende Mailversand digital signiert wird oder
	 * nicht.
	 */
	public void setSigningEnabled(boolean enabled)
	{
		this.signMails = enabled;
	}

	/**
	 * Liefert zurück ob die Anhänge vor dem Versand signiert werden.
	 */
	public boolean isSigningEnabled()
	{
		return this.signMails;
	}
}
