package midevia;

import java.awt.Font;
import java.io.InputStream;
import java.net.URL;

/**
 * Lädt eine TrueType-Schrift in der Größe 1.
 */
class FontLoader
{
	/**
	 * Liefert null, wenn die Schrift fehlt oder nicht gelesen werden kann.
	 */
	static Font createFont(URL url)
	{
		try
		{
			InputStream in = url.openStream();
			try
			{
				return Font.createFont(Font.TRUETYPE_FONT, in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
