package midevia;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Quelle der Mischdaten. Jeder Aufruf von getTupels liest die Daten von vorn, so dass der Builder
 * sie vorab nach E-Mail-Angaben durchsuchen und danach mischen kann.
 *
 * Satzaufbau, eine Zeile je Satz: "adresse=wert". Getrennt wird am ersten '='. Eine Zeile ohne '='
 * ist eine Adresse mit leerem Wert (etwa "dataset" oder "newlabel"), leere Zeilen werden
 * übergangen. Im Wert steht "\n" für einen Zeilenumbruch und "\\" für einen Backslash.
 */
public abstract class PduiRGDataImport
{
	/**
	 * Liefert einen Leser, der am ersten Datensatz steht.
	 */
	protected abstract BufferedReader openReader() throws IOException;

	public ArrayList<PduiRGDataTupel> getTupels() throws IOException
	{
		ArrayList<PduiRGDataTupel> result = new ArrayList<PduiRGDataTupel>();
		BufferedReader reader = openReader();
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.length() == 0) continue;
				int pos = line.indexOf('=');
				if (pos < 0) result.add(new PduiRGDataTupel(line, ""));
				else result.add(new PduiRGDataTupel(line.substring(0, pos), unescape(line.substring(pos + 1))));
			}
		}
		finally
		{
			reader.close();
		}
		return result;
	}

	private static String unescape(String value)
	{
		StringBuilder result = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length())
			{
				c = value.charAt(++i);
				if (c == 'n') c = '\n';
			}
			result.append(c);
		}
		return result.toString();
	}
}
