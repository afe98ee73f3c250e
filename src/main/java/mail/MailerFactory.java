package mail;

import zenderen.Gui;

/**
 * Mithilfe dieser Klasse erhält man automatisch das erste verfügbare
 * Mail-Objekt in der Reihenfolge von MAILER_PRIORITY.
 * 
 * @see mail.MailerFactory#getCommandlineMailer()
 * @see mail.MailerFactory#getSMTPMailer()
 */
public class MailerFactory
{
	/**
	 * Each row names a public static no-arg factory method and whether it yields a real mailer.
	 * Row order is the priority, and the first available match wins. A renamed method throws
	 * NoSuchMethodException, which ends the search with null.
	 */
	private static final String[][] MAILER_PRIORITY = new String[][] {
			// Als erstes wird geschaut ob vor allem die Signatur verwendet werden soll.
			// "0" markiert Einträge, die keine realen Mailer liefern.
			{ "getNonInteractivePelmezaMailer", "0" },
			{ "getInteractivePelmezaMailer", "0" },
			{ "getTobitMailer", "1" },
			{ "getCommandlineMailer", "1" },
			{ "getMAPIMailer", "1" },
			{ "getOfficeMailer", "1" },
			{ "getSMTPMailer", "1" }

	};

	public static Mailer getMailer()
	{
		// Any exception, including one from a single factory method, aborts the whole search and
		// yields null.
		try
		{
			for (String[] methodName : MAILER_PRIORITY)
			{
				Mailer mailer = (Mailer) MailerFactory.class.getMethod(methodName[0]).invoke(null);
				if (mailer.isAvailable())
				{
					return mailer;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Kein Mailer verfügbar
		return null;
	}

	public static Mailer getMailer(boolean shouldBeInteractive)
	{
		try
		{
			for (String[] methodName : MAILER_PRIORITY)
			{
				Mailer mailer = (Mailer) MailerFactory.class.getMethod(methodName[0]).invoke(null);
				if (mailer.isAvailable()
						&& mailer.isInteractive() == shouldBeInteractive)
				{
					return mailer;
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Liefert den mailer zurück, der wirklich als Mailer arbeitet und nicht
	 * z.b. nur die Signatur angibt
	 */
	public static Mailer getRealMailer(boolean shouldBeInteractive)
	{
		try
		{
			for (String[] methodName : MAILER_PRIORITY)
			{
				// Überspringe Elemente die nicht als reale Mailer dienen!
				if (methodName[1].equals("0"))
				{
					continue;
				}

				// Skipping the "0" rows matters: PelmezaMailer's constructor calls this method,
				// so building one here would recurse without end.
				Mailer mailer = (Mailer) MailerFactory.class.getMethod(methodName[0]).invoke(null);
				if (mailer.isAvailable()
						&& mailer.isInteractive() == shouldBeInteractive
						&& mailer.isRealMailer())
				{
					return mailer;
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Called only by reflection through MAILER_PRIORITY, hence the warning suppression.
	 */
	@SuppressWarnings("unused")
	public static Mailer getInteractivePelmezaMailer()
	{
		return new PelmezaMailer(true);
	}

	@SuppressWarnings("unused")
	public static Mailer getNonInteractivePelmezaMailer()
	{
		return new PelmezaMailer(false);
	}

	@SuppressWarnings("unused")
	public static Mailer getTobitMailer()
	{
		String debugFolder = Gui.getOptions().tobitDebugFolder;
		// A non-blank debug folder replaces the mail folder and stops the mailer from waiting for
		// the gateway result.
		boolean debugMode = debugFolder != null && debugFolder.trim().length() > 0;

		TobitMailer result = new TobitMailer(debugMode
				? debugFolder
				: Gui.getOptions().tobitMailFolder, Gui.getOptions().emailFromAddress);
		result.setMaiLAddressOverride(Gui.getOptions().tobitMailAddressOverride);
		result.setDebugMode(debugMode);
		return result;
	}

	@SuppressWarnings("unused")
	public static Mailer getSMTPMailer()
	{
		SMTPMailer mailer = new SMTPMailer(Gui.getOptions().emailHost, Gui.getOptions().emailFromAddress);
		mailer.setLogin(Gui.getOptions().emailUser, Gui.getOptions().emailPassword);
		return mailer;
	}

	@SuppressWarnings("unused")
	public static Mailer getCommandlineMailer()
	{
		return new CommandlineMailer();
	}

	@SuppressWarnings("unused")
	public static Mailer getMAPIMailer()
	{
		return new MAPIMailer();
	}

	@SuppressWarnings("unused")
	public static Mailer getOfficeMailer()
	{
		return new OfficeMailer();
	}

	public static void main(String[] args)
	{
		// Expects the options source as first argument.
		new Gui(args[0]);
		System.out.println("TobitMailer: " + getTobitMailer().isAvailable());
		System.out.println("SMTPMailer: " + getSMTPMailer().isAvailable());
		System.out.println("MAPIMailer: " + getMAPIMailer().isAvailable());
		System.out.println("OfficeMailer: " + getOfficeMailer().isAvailable());
		System.out.println(getRealMailer(false));
		Mailer mailer = getSMTPMailer();
		mailer.isAvailable();
		mailer.sendMail(
				"user1@mail.example,user2@mail.example",
				"Multitest",
				"Lösch mich");
		System.exit(0);
	}
}
