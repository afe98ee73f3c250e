package zenderen;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Die Texte des Clients aus zenderen/messages.properties. Die Schluessel haben die Form
 * "<Klasse>.<Text>".
 */
public class Messages
{
	private static final ResourceBundle myBundle = ResourceBundle.getBundle("zenderen.messages");

	/**
	 * Ein fehlender Schluessel wirft nicht, er erscheint als "!Schluessel!", denn die Texte werden
	 * auch beim Lesen vom Socket geholt.
	 */
	public static String getString(String key)
	{
		try
		{
			return myBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
