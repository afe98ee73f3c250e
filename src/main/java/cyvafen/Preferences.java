package cyvafen;

import java.util.prefs.BackingStoreException;

import zenderen.PduiWorkPacket;

/**
 * Java has a feature to store some small amounts of data by using java.util.Preferences.
 * This functionality is exposed to scripting databases with this workpackage.
 * 
 * Usage: provide an argument String such as:
 * 
 * mybool=true
 * mystring=hello
 * mystring2
 * mynumber=17
 * 
 * When only the key (mystring2) is provided, the stored value of this key will
 * be returned. Otherwise the given value will be stored in the Preferences.
 *
 */
public class Preferences extends PduiWorkPacket {

	private final static java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("/prodress/Preferences");
	
	@Override
	public void run() {
		String argument = "";
		if(super.getArgument() != null) {
			argument = ""+super.getArgument();
		}
		final int index = argument.indexOf('=');
		String value = null;
		String key;
		if(index == -1) {
			// just the key, read mode
			key = argument;
		} else {
			// key and value, write mode
			key = argument.substring(0,index);
			value = argument.substring(index+1);
		}

		if(value != null) {
			prefs.put(key, value);
		}
		super.setResult(prefs.get(key, ""));
		// write the preferences to the backing store
		try {
			prefs.flush();
		} catch (BackingStoreException ex) {
			ex.printStackTrace();
		}
		
	
	}
	
	public static void main(String[] args) {
		Preferences c = new Preferences();
		c.setArgument("someKey=aCoolValue");
		c.run();
		System.out.println(c.getResult());
		c = new Preferences();
		c.setArgument("someKey");
		c.run();
		System.out.println(c.getResult());
	}
}
