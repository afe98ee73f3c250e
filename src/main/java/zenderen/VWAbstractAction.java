package zenderen;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import garvinia.JGAbstractAction;

import midevia.PduiRGFunctions;

/**
 * Action mit Icon und Mnemonic, beide aus dem Menuetext bzw. einer Icondatei ermittelt.
 */
public abstract class VWAbstractAction extends JGAbstractAction {
	// Icon must be loaded into memory only one time
	private static ImageIcon BLANK_ICON;

	// Control variables
	private ImageIcon myIcon;
	private char myMnemonic;

	// constructor
	public VWAbstractAction( String name, String iconFile) {
		super(name);
		// NAME holds the plain menu text. The mnemonic is still taken from the raw name.
		putValue(AbstractAction.NAME, PduiMenuBar.getPlainMenuText(name));
		myMnemonic = PduiMenuBar.getMnemonic(name);
		if (iconFile == null) {
			// The blank icon is loaded on first need and then shared by every action created
			// without an icon file.
			if (BLANK_ICON == null) {
			    BLANK_ICON = PduiRGFunctions.getImageIcon("blanknode.gif");
			}
			myIcon = BLANK_ICON;
		} else {
		    myIcon = PduiRGFunctions.getImageIcon(iconFile);
		}
	}
	

	public VWAbstractAction( String name) {
		this(name,null);
	}

	public ImageIcon getIcon() {
		return myIcon;
	}

	public char getMnemonic() {
		return myMnemonic;
	}
}
