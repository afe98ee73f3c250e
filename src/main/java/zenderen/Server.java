package zenderen;

/**
 * Diese Klasse verwaltet Informationen ueber einen Server.
 * Im einzelnen sind das der Adresse in Form von IP:Port und ein Name bzw. eine
 * Beschreibung.
 */
public class Server
{
	/** Name oder Beschreibung des Servers */
	private String myName  = "";
	// Adresse als IP:Port
	private String myAddress  = "";

	public Server( String address )
	{
		// The name defaults to the address, so toString() shows the address.
		this( address, address );
	}

	public Server( String name, String address )
	{
		myName = name;
		myAddress = address;
	}

	public String getName()
	{
		return myName;
	}

	public String getIpAndPort()
	{
		// The "IP:Port" string is returned exactly as stored, without parsing.
		return myAddress;
	}

	public String toString()
	{
		return getName();
	}
}
