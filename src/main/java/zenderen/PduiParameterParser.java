package zenderen;

import java.util.Hashtable;

/**
 *
 * Hashtable zur Speicherung der Kommandozeilenparameter
 */
public class PduiParameterParser
{
	private Hashtable<String, String> myHashtable;
	private boolean myKeysCaseSensitive;
	
	/**
	 * @param args String[]: Kommandozeilenparameter - keyword/value pairs, ungerader Index: keyword
	 * @param keysCaseSensitive boolean: true, wenn beim Parsen auf Groß-/Kleinschreibung der Keys geachtet werden soll
	 */
	public PduiParameterParser(String[] args, boolean keysCaseSensitive)
	{
		myKeysCaseSensitive = keysCaseSensitive;
		myHashtable = initParameterTable(args);
	}
	/**
	 * @param args String[]: Kommandozeilenparameter - keyword/value pairs, ungerader Index: keyword
	 */
	public PduiParameterParser(String[] args)
	{
		this(args, false);
	}
	/**
	 * Parameter eintragen
	 */
	private Hashtable<String, String> initParameterTable(String[] args)
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// ungerade Anzahl Paramter?!
		if (args.length % 2 == 1) {
			return null;
		}
		for (int i=0; i<args.length; i+=2) {
			ht.put(myKeysCaseSensitive ? args[i] : args[i].toUpperCase(), args[i+1]);
		}
		return ht;
	}

	/**
	 * @return true, wenn die Kommandozeilenparameter in gültiger Weise übergeben wurden
	 */
	public boolean isValidParameterLine() {
		return (myHashtable != null);
	}
	/**
	 * @see #getValue(String, String)
	 */
	public String getValue(String key) {
		return getValue(key, null);
	}
	/**
	 * @param key String: Key, nach dem in der Parametertabelle nachgeschlagen werden soll
	 * @param defaultValue String: Wenn der Key nicht gefunden wurde, wird dieser Defaultwert zurückgegeben
	 * @return Wert des als parameter übergebenen Keys
	 */
	public String getValue(String key, String defaultValue)
	{
		String result = null;
		if (!myKeysCaseSensitive) key = key.toUpperCase();
		if(myHashtable != null)	result = myHashtable.get(key);
		return (result == null) ? defaultValue : result;
	}
}
