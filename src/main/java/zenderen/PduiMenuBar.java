/*
 * Builds a menu bar through a stack of open menus. addMenu opens a new JMenu under the current
 * level and makes it current; the item adders and addSeparator work on the current level;
 * returnToPreviousMenuLevel goes back up one level. Each added item is stored beside its action in
 * two parallel vectors, so getItem can find the item for an action. In menu texts, '&' comes
 * before the mnemonic character.
 */
package zenderen;

import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/** Menu bar built level by level from actions; an '&amp;' in a menu text
 *  marks its mnemonic.
 */
public class PduiMenuBar extends JMenuBar {

	private static final int MAX_MENU_DEPTH = 10;
	/**
	 * Slot 0 holds the bar and each deeper slot holds the open menu at that depth, so with a depth
	 * of 10 at most nine menus can be open at once.
	 */
	private JComponent[] myMenu;
	private JMenuItem myMenuItem;
	private Vector myAllMenuItems, myAllActions;
	private int myCurrentMenuLevel = 0;

	public PduiMenuBar () {
		myMenu = new JComponent[MAX_MENU_DEPTH];
		// the top level is the menu bar itself
		myMenu[myCurrentMenuLevel] = this;
		myAllMenuItems = new Vector(1);
		myAllActions = new Vector(1);
	}

	public void addMenu(String menu) {
		myCurrentMenuLevel++;
		myMenu[myCurrentMenuLevel] = new JMenu(menu);
		((JMenu)myMenu[myCurrentMenuLevel]).setMnemonic(getMnemonic(menu));		
		((JMenu)myMenu[myCurrentMenuLevel]).setText(getPlainMenuText(menu));		
		// A first-level menu goes onto the bar, and any deeper one goes into its enclosing JMenu.
		if (myMenu[myCurrentMenuLevel-1] instanceof JMenu) {
			((JMenu)myMenu[myCurrentMenuLevel-1]).add(myMenu[myCurrentMenuLevel]);
		} else {
			((JMenuBar)myMenu[myCurrentMenuLevel-1]).add(myMenu[myCurrentMenuLevel]);
		}
	}

	/**
	 * A menu must be open through addMenu first: at level 0 the current slot is the bar, and the
	 * cast to JMenu throws ClassCastException. myMenuItem keeps the new item so the accelerator
	 * overloads can set it afterwards.
	 */
	public void addMenuItem(VWAbstractAction a) {
		myMenuItem = new JMenuItem(a);
		((JMenu)myMenu[myCurrentMenuLevel]).add(myMenuItem);
		myMenuItem.setMnemonic(a.getMnemonic());
		myMenuItem.setIcon(a.getIcon());
		myAllMenuItems.addElement(myMenuItem);
		myAllActions.addElement(a);
	}

	public void addMenuItem(VWAbstractAction a, String accelerator) {
		addMenuItem(a);
		// The accelerator string uses KeyStroke syntax, for example "control S".
		myMenuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
	}

	public void addCheckBoxMenuItem(VWAbstractAction a, boolean isChecked) {
		myMenuItem = new JCheckBoxMenuItem(a);
		((JMenu)myMenu[myCurrentMenuLevel]).add(myMenuItem);
		myMenuItem.setMnemonic(a.getMnemonic());
		myMenuItem.setIcon(a.getIcon());
		((JCheckBoxMenuItem)myMenuItem).setSelected(isChecked);
		myAllMenuItems.addElement(myMenuItem);
		myAllActions.addElement(a);
	}

	public void addCheckBoxMenuItem(VWAbstractAction a, String accelerator, boolean isChecked) {
		addCheckBoxMenuItem(a, isChecked);
		myMenuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
	}

	public void addRadioButtonMenuItem(VWAbstractAction a, boolean isSelected) {
		myMenuItem = new JRadioButtonMenuItem(a);
		((JMenu)myMenu[myCurrentMenuLevel]).add(myMenuItem);
		((JRadioButtonMenuItem)myMenuItem).setSelected(isSelected);
		myMenuItem.setMnemonic(a.getMnemonic());
		myMenuItem.setIcon(a.getIcon());
		myAllMenuItems.addElement(myMenuItem);
		myAllActions.addElement(a);
	}

	public void addSeparator() {
		if (myMenu[myCurrentMenuLevel] instanceof JMenu) {
			((JMenu)myMenu[myCurrentMenuLevel]).addSeparator();     
		}
	}

	public void returnToPreviousMenuLevel() {
		myCurrentMenuLevel--;
	}

	public static String getPlainMenuText (String text) {
		if (text == null)  text = "";
		int i = text.indexOf("&");
			// Only the first '&' is removed: "Save &As" gives "Save As", text without '&' comes
			// back unchanged, and null gives "".
			return (i == -1) ? text : (text.substring(0, i) + text.substring(i+1));
	}

	public static char getMnemonic (String text) {
		if (text == null)  text = "";
		int i = text.indexOf("&") + 1;
		// For "Save &As", indexOf gives 5, so i is 6 and the mnemonic is 'A'; with no '&', i is 0
		// and the result is char 0.
		return (i == 0) ? 0 : text.charAt(i);
	}

	public Object getItem (VWAbstractAction a) {
		// Each adder appends to both vectors, so they stay aligned; if an action was added twice,
		// its first item is returned.
		int i = myAllActions.indexOf(a);
		if (i == -1)
			return null;
		else
			return myAllMenuItems.elementAt(i);
	}

}
