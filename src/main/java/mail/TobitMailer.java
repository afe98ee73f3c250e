package mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

import garvinia.GarviNia;

import midevia.MailResult;

import zenderen.Gui;

/**
 * sendet Email indem er die email als bestimmtes dateiformat and das TobiT-FaxMaker-Squema
 * versendet.<br /><br />
 * Hierbei wird an den mailGateway Datentransfer mehrere Dateien hinterlassen<br />
 * 1. Kontrolldatei: welche die eigentliche informationen enthällt die an das Mailgateway übermittelt werden.<br />
 * 2. benötigte Dateianhänge: welche die Dateien sind welche je nachdem als Anhang versendet werden.<br />
 * 3. Statusdatei: welche <strong>Rückmeldung</strong> des Mailgateway enthällt welches zurückmeldet ob der Mailversand
 * vorerfolgreich war<br /><br />
 * Nachfolgende Parameter sind unterstützt:<br />
 * <pre>
 * @@VON falls angebenm angeblicher Absender der email
 * @@BETREFF Betreff
 * @@NUMMERNLISTE Email-Addresse für &quot;zb: user1@mail.example&quot;
 * @@ATTACH Dateiwert ist Absoluter pfad zur Datei
 *      (pdm2939.pdf), Rückmeldemodus wie gefaxt (DEL,DEL)
 * Inhalt der zu Versendenden Email (muss zeilenweise ohne
 * Anfangszeichen angegeben werden)
 * Dies ist der text welchen man als Mailinhalt angezeigt bekommt.
 * </pre>
 * 
 * @see mail.MailerFactory#getTobitMailer()
 */
public class TobitMailer extends AbstractMailer
{
	/**
	 * Null when no folder was given; isAvailable then reports false.
	 */
	private File targetFolder;
	private String senderAddress;
	private boolean debugMode = false;
	private String overrideMailAddress;

	public TobitMailer(String targetFolder, String senderAddress)
	{
		if (targetFolder != null)
		{
			this.targetFolder = new File(targetFolder);
		}
		this.senderAddress = senderAddress;
	}

	public void setMaiLAddressOverride(String mailAddress)
	{
		overrideMailAddress = mailAddress;
	}

	public void setDebugMode(boolean debugMode)
	{
		this.debugMode = debugMode;
	}

	@Override
	public boolean isAvailable()
	{
		return targetFolder != null && targetFolder.exists();
	}

	@Override
	public boolean isInteractive()
	{
		return false;
	}

	@Override
	public void setSenderAddress(String address)
	{
		senderAddress = address;
	}

	@Override
	public MailResult sendMail(
			String recipientAddress,
			String subject,
			String text,
			String... attachments)
	{
		// Result codes: -4 folder missing, -1 attachment missing, -2 copy failed, -3 I/O or parse
		// error, -5 timeout. Any other value is the gateway's own code.
		if (!isAvailable())
		{
			return new MailResult(-4, true);
		}
		System.out.println("TobitMailer#sendMail(" + recipientAddress + "," + subject + "," + Arrays.toString(attachments) + ")");

		// A non-blank override replaces every recipient.
		if (overrideMailAddress != null && overrideMailAddress.trim().length() > 0)
		{
			recipientAddress = overrideMailAddress;
			System.out.println("TobitMailer#mailAddressOverride: " + recipientAddress);
		}

		// 1.kopiere anhänge in Interfacefolder (recipientAddr,subject,attachment,text)
		String[] targetFiles = new String[attachments.length];
		for (int i = 0; i < attachments.length; i++)
		{
			File file = new File(attachments[i]);
			if (!file.exists())
			{
				return new MailResult(-1, true);
			}
			targetFiles[i] = file.getName();
			// Spaces in the copied path become dashes, so "my report.pdf" is copied as
			// "my-report.pdf".
			targetFiles[i] = targetFolder.getAbsolutePath() + File.separator + targetFiles[i].replaceAll(" ", "-");
			// Attachments are copied before the control file is written, so every path listed
			// under @@ATTACH already exists.
			if (!GarviNia.copyFile(attachments[i], targetFiles[i]))
			{
				return new MailResult(-2, true);
			}
		}

		// 2.erzeuge Interfacedatei wie oben beschrieben.
		try
		{
			File controlFile = GarviNia.createTempFile("pdm", Gui.getOptions().tobitMailControlFileExtension, targetFolder);
			controlFile.deleteOnExit();
			System.out.println("TobitControlFile=\"" + controlFile.getAbsolutePath() + "\"");
			// The control file is written in the IBM850 code page.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(controlFile, false), Charset.forName("IBM850"));

			PrintWriter out = new PrintWriter(osw);

			if (senderAddress != null && senderAddress.trim().length() > 0) // if from-address
			{
				out.println("@@VON " + senderAddress);
			}
			// Each comma-separated address, trimmed, becomes its own @@NUMMERNLISTE line.
			for (String address : recipientAddress.split(",")) // Split recipientAddresses
			{
				out.println("@@NUMMERNLISTE " + address.trim());
			}
			out.println("@@BETREFF " + subject);
			for (String attachment : targetFiles) // add Attachments
			{
				out.println("@@ATTACH " + attachment + ",DEL,DEL");
			}
			if (text != null)
			{
				out.println(text);
			}
			if (Gui.getOptions().tobitMailIncludeFile != null)
			{
				byte[] includeFileData = GarviNia.file2ByteArray(new File(Gui.getOptions().tobitMailIncludeFile));
				if (includeFileData != null)
				{
					// The include file is decoded with the platform default charset and written
					// out again as IBM850.
					out.print(new String(includeFileData));
				}
			}
			out.close();
			// 2.2.Controlle der Status der Datei im Interfacefolder
			// 2.3.Start überwachung (timeout)
			String resultFilename = controlFile.getAbsolutePath();
			// The gateway's answer has the control file's base name with ".$$$", e.g.
			// "pdm1234.<ext>" leads to "pdm1234.$$$".
			resultFilename = resultFilename.substring(0, resultFilename.lastIndexOf(".")) + ".$$$";
			MailResult result = debugMode ? new MailResult(0, true) // always ok in debug mode!
					: waitForResultFile(resultFilename);
			// 3.entferne Anhänge
			for (String filename : targetFiles)
			{
				File aFile = new File(filename);
				// Copied attachments are removed once the result is known; if deletion fails they
				// are removed when the JVM exits.
				if (!aFile.delete())
				{
					aFile.deleteOnExit();
				}
			}
			return result;
		} catch (IOException ioe)
		{
			ioe.printStackTrace();
			return new MailResult(-3, true);
		}
	}

	/**
	 * Wartet bis das Mailgateway ein rückmeldeergebniss bekannt gibt.<br /><br />
	 * Fehlercode und Beschreibung aus der Rückmeldedatei werden als Ergebnis geliefert.
	 * 
	 * @param filename absoluter Pfad der Datei welche die Rückmeldungsdetails enthällt
	 */
	private MailResult waitForResultFile(String filename)
	{
		// tobitTimeout is in milliseconds and covers both waiting for the file and waiting for
		// completion.
		long endTime = System.currentTimeMillis() + Gui.getOptions().tobitTimeout;
		File resultFile = new File(filename);
		resultFile.deleteOnExit();
		System.out.println("Waiting for ResultFile: \"" + resultFile + "\"");
		try
		{
			// warte bis Datei angelegt wurde.
			while (!resultFile.exists())
			{
				// höchstens bis zum Timeout
				if (System.currentTimeMillis() > endTime)
				{
					return new MailResult(-5, true);
				}

				// sleep half a second
				Thread.sleep(500);
			}
			System.out.println("ResultFile \"" + resultFile + "\"created, waiting for Progress complettion.");
			int inProcess;
			int errorCode;
			String description;
			// warte bis Dokument ins Gateway gelangt ist
			do
			{
				// The result file is reread each round. Line 1 is the in-process flag, line 2 the
				// error code, line 3 is skipped and line 4 is the description. A missing or
				// non-numeric line ends the wait with -3.
				RandomAccessFile raf = new RandomAccessFile(resultFile, "r");
				try
				{
					inProcess = Integer.parseInt(raf.readLine());
					errorCode = Integer.parseInt(raf.readLine());
					raf.readLine();
					description = raf.readLine();
				} finally
				{
					raf.close();
				}
				// sleep half a second
				Thread.sleep(500);
				// Without tobitWaitTillSend, a flag of 0 is taken as finished, so the loop ends
				// after the first read.
				if (!Gui.getOptions().tobitWaitTillSend)
				{
					if (inProcess == 0)
					{
						// nicht weiter warten
						inProcess = 1;
					}
				}
				// höchstens bis zum Timeout
				if (System.currentTimeMillis() > endTime)
				{
					// A timeout ends the loop with -5 and keeps the last description read.
					errorCode = -5;
				}
			}
			while (inProcess == 0 && errorCode == 0);

			return new MailResult(errorCode, description, true);
		} catch (Exception e)
		{
			e.printStackTrace();
			return new MailResult(-3, true);
		}
	}

	public static void main(String[] args)
	{
		// Prints every charset this JVM supports.
		Map allCharsets = Charset.availableCharsets();

		for (Object key : allCharsets.keySet())
		{
			System.out.println(key + "::" + allCharsets.get(key));
		}
		System.exit(0);
	}
}
