package midevia;

/**
 * Ein Datensatz des Mischvorgangs: Adresse und Inhalt.
 */
public class PduiRGDataTupel
{
	private String myAddress;
	private String myContent;

	public PduiRGDataTupel(String address, String content)
	{
		myAddress = address;
		myContent = content;
	}

	public String getAddress()
	{
		return myAddress;
	}

	public String getContent()
	{
		return myContent;
	}
}
