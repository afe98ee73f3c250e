package midevia;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Zeigt ein Popup-Menü auf der Komponente, solange es aktiv ist.
 */
public class PduiRGPopupListener extends MouseAdapter
{
	private JPopupMenu myMenu;
	private JComponent myComponent;
	private boolean myIsActive = true;

	public PduiRGPopupListener(JPopupMenu menu, JComponent component)
	{
		myMenu = menu;
		myComponent = component;
	}

	public void setActive(boolean isActive)
	{
		myIsActive = isActive;
	}

	public void mousePressed(MouseEvent e)
	{
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		showPopup(e);
	}

	// Je nach Plattform ist der Druck oder das Loslassen der Auslöser.
	private void showPopup(MouseEvent e)
	{
		if (myIsActive && e.isPopupTrigger()) myMenu.show(myComponent, e.getX(), e.getY());
	}
}
