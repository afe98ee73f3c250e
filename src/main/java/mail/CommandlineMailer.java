package mail;

import java.util.Arrays;

import garvinia.GarviNia;

import midevia.MailResult;

import zenderen.Gui;

/**
 * sendet Email indem er ein beliebiges Aufzurufendes Commando starten kann. In
 * den Optionen kann hierzu das Commando angegeben werden und es erscheinen
 * Platzhalter der im Commando durch die entsprechenden Werte ersetzt werden.<br />
 * Der Mailer ist nur verfügbar, wenn ein Commando in den Optionen angegeben ist.
 */
public class CommandlineMailer extends AbstractMailer
{
	private String mySenderAddress = "";

	@Override
	public MailResult sendMail(
			String recipientAddress,
			String subject,
			String content,
			String... attachments)
	{
		String command = Gui.getOptions().emailCommand;

		// Placeholder im Commando ersetzen.
		if (recipientAddress == null)
		{
			recipientAddress = "";
		}
		if (subject == null)
		{
			subject = "";
		}
		if (content == null)
		{
			content = "";
		}
		// Only the first attachment fills $attachment; any further ones are ignored.
		String attachment = attachments != null
				&& attachments.length > 0 ? attachments[0] : "";
		try
		{
			// Das Commando wird zuerst in Argumente zerlegt, damit die
			// eingesetzten Werte jeweils innerhalb ihres Arguments bleiben.
			String[] parameters = GarviNia.parseArguments(command);
			for (int i = 0; i < parameters.length; i++)
			{
				parameters[i] = replacePlaceholders(parameters[i], recipientAddress, subject, content, attachment);
			}
			System.out.println("CommandlineMailer#sendMail: " + Arrays.toString(parameters));
			// The process is only started, not awaited, so the returned code 0 says nothing about
			// how the command ended.
			Runtime.getRuntime().exec(parameters);
		} catch (Exception e)
		{
			e.printStackTrace();
			return new MailResult(2, true);
		}
		return new MailResult(0, true);
	}

	/**
	 * Replacements run in the order recipient, sender, subject, content, attachment. A value that
	 * contains a later placeholder such as "$content" is therefore replaced again. A null sender
	 * becomes empty.
	 */
	private String replacePlaceholders(String argument, String recipientAddress, String subject, String content, String attachment)
	{
		argument = argument.replace("$recipient", recipientAddress);
		argument = argument.replace("$sender", mySenderAddress == null ? "" : mySenderAddress);
		argument = argument.replace("$subject", subject);
		argument = argument.replace("$content", content);
		argument = argument.replace("$attachment", attachment);
		return argument;
	}

	@Override
	public boolean isAvailable()
	{
		// A command of only whitespace counts as missing.
		return Gui.getOptions().emailCommand != null
				&& Gui.getOptions().emailCommand.trim().length() > 0;
	}

	@Override
	public boolean isInteractive()
	{
		return true;
	}

	@Override
	public void setSenderAddress(String address)
	{
		mySenderAddress = address;
	}

	/**
	 * Testmethode welche eine einzelne Email über die
	 * Commandozeile/Thunderbird/Kmail etc versendet.
	 */
	public static void main(String[] args)
	{
		Gui.getOptions().emailCommand = "kmail -s \"$subject\" --body \"$content\" --attach $attachment $recipient";
		CommandlineMailer c = new CommandlineMailer();
		c.sendMail("user1@mail.example", "Testmail", "Dies ist ein Test\nmit 2 Zeilen", "/home/user1/Display.java");
	}
}
