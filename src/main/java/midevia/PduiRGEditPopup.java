/*
 * Builds a popup menu for report elements and forwards its item actions to a single listener. In
 * design mode it offers copy, paste, delete, six table row and cell commands, front and back
 * ordering, and properties; otherwise it offers only copy. Mouse events on the component reach
 * this object and are passed to a PduiRGPopupListener built over the menu, which setActive
 * switches and removePopupListener detaches. When an action command is set, each forwarded command
 * is prefixed with it and a comma.
 */
package midevia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *  Popup Menu für die Druckreport Elemente ...
 */
public class PduiRGEditPopup implements ActionListener, MouseListener
{
	private JPopupMenu myMenu;
	private JComponent myComponent;
	private PduiRGPopupListener myPopupListener;
	private ActionListener myActionListener;
	private String myActionCommand;		
	
	
	/**
	 *  Menu items that are only enabled for tables
	 */
	private ArrayList<JMenuItem> tableItems = new ArrayList();

	
	
	/**
	 *  Constructor for the PduiRGEditPopup object
	 */
	public PduiRGEditPopup(JComponent component, ActionListener listener, boolean isDesign)
	{
		JMenuItem menuitem;

		myComponent = component;
		myMenu = new JPopupMenu();
		myActionListener = listener;

		if (isDesign)
		{
			menuitem = new JMenuItem("Kopieren");
			menuitem.setActionCommand("copy");
			menuitem.addActionListener(this);
			myMenu.add(menuitem);

			menuitem = new JMenuItem("Einfügen");
			menuitem.setActionCommand("paste");
			menuitem.addActionListener(this);
			myMenu.add(menuitem);

			menuitem = new JMenuItem("Löschen");
			// The visible text is Löschen, but the command sent is "cut".
			menuitem.setActionCommand("cut");
			menuitem.addActionListener(this);
			myMenu.add(menuitem);
			myMenu.addSeparator();

			 menuitem = new JMenuItem("Zeile einfügen");
			 menuitem.setActionCommand("insertrow");
			 menuitem.addActionListener(this);
			 myMenu.add(menuitem);
			 tableItems.add(menuitem);

			 menuitem = new JMenuItem("Zeile löschen");
			 menuitem.setActionCommand("deleterow");
			 menuitem.addActionListener(this);
			 myMenu.add(menuitem);
			 tableItems.add(menuitem);

			 menuitem = new JMenuItem("Zelle einfügen");
			 menuitem.setActionCommand("insertcell");
			 menuitem.addActionListener(this);
			 myMenu.add(menuitem);
			 tableItems.add(menuitem);

			 menuitem = new JMenuItem("Zelltyp ändern");
			 menuitem.setActionCommand("changecelltype");
			 menuitem.addActionListener(this);
			 myMenu.add(menuitem);
			 tableItems.add(menuitem);

			 menuitem = new JMenuItem("Spaltenbreite anpassen");
			 menuitem.setActionCommand("adjustcolumnwidth");
			 menuitem.addActionListener(this);
			 myMenu.add(menuitem);
			 tableItems.add(menuitem);

			 menuitem = new JMenuItem("Zellbreite angleichen");
			 menuitem.setActionCommand("equalcellwidth");
			 menuitem.addActionListener(this);
			 myMenu.add(menuitem);
			 tableItems.add(menuitem);

			myMenu.addSeparator();

			menuitem = new JMenuItem("in den Vordergrund");
			menuitem.setActionCommand("bring to front");
			menuitem.addActionListener(this);
			myMenu.add(menuitem);

			menuitem = new JMenuItem("in den Hintergrund");
			menuitem.setActionCommand("send to back");
			menuitem.addActionListener(this);
			myMenu.add(menuitem);
			myMenu.addSeparator();

			menuitem = new JMenuItem("Eigenschaften");
			menuitem.setActionCommand("edit");
			menuitem.addActionListener(this);
			myMenu.add(menuitem);
		}
		else
		{
			menuitem = new JMenuItem("Kopieren");
			menuitem.setActionCommand("copy");
			menuitem.addActionListener(this);
			myMenu.add(menuitem);
		}

		// Table commands stay disabled until setActive reports a table object.
		for (JMenuItem item : tableItems) item.setEnabled(false);

		myMenu.pack();
		myPopupListener = new PduiRGPopupListener(myMenu, myComponent);
		myComponent.addMouseListener(this);
		myActionCommand = null;
	}


	/**
	 *  Sets the ActionCommand attribute of the PduiRGEditPopup object
	 */
	public void setActionCommand(String actionCommand)
	{
		// The prefix applies to every later menu action; e.g. prefix "page" turns "copy" into
		// "page,copy".
		myActionCommand = new String(actionCommand);
	}
	

	/**
	 *  Forwards menu actions to the listener, prefixed with the action command if one is set
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (myActionListener != null)
		{
			if (myActionCommand != null)
			{
				// The new event keeps the source, ID and modifiers and changes only the command
				// string.
				ActionEvent ne = new ActionEvent(e.getSource(),e.getID(),(myActionCommand + "," + e.getActionCommand()),e.getModifiers());
				myActionListener.actionPerformed(ne);
			}
			else myActionListener.actionPerformed(e);
		}
	}


	// MouseListener Schnittstelle 
	public void mouseClicked(MouseEvent e)
	{
		// The null checks turn these handlers into no-ops once removePopupListener has run.
		if (myPopupListener != null) myPopupListener.mouseClicked(e);
	}
	

	public void mouseEntered(MouseEvent e)
	{
		if (myPopupListener != null) myPopupListener.mouseEntered(e);
	}
	

	public void mouseExited(MouseEvent e)
	{
		if (myPopupListener != null) myPopupListener.mouseExited(e);
	}
	

	public void mousePressed(MouseEvent e)
	{
		if (myPopupListener != null) myPopupListener.mousePressed(e);
	}
	

	public void mouseReleased(MouseEvent e)
	{
		if (myPopupListener != null) myPopupListener.mouseReleased(e);
	}
	

	public void setActive(int objectType)
	{
		// Only negative object types activate the popup listener.
		myPopupListener.setActive(objectType < 0);
		// table items are enabled only for object type -2
		for (JMenuItem item : tableItems) item.setEnabled(objectType == -2);
	}

	
	public void removePopupListener()
	{
		// Detaches both this forwarder and the popup listener from the component and drops the
		// reference.
		myComponent.removeMouseListener(this);
		myComponent.removeMouseListener(myPopupListener);
		myPopupListener = null;
	}	
}

/* end of PduiRGEditPopup.java */
