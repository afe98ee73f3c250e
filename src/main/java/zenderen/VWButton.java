package zenderen;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * Quadratische Schaltfläche für Werkzeugleisten: zeigt nur das Icon der Action, deren Name
 * erscheint als Tooltip. getAction() liefert die Action.
 */
public class VWButton extends JButton
{
	public VWButton(VWAbstractAction action, int size)
	{
		super(action);
		square(this, action, size);
	}

	/** Nur das Icon, der Name als Tooltip, size x size Punkte (auch für VWToggleButton). */
	static void square(AbstractButton button, VWAbstractAction action, int size)
	{
		button.setHideActionText(true);
		button.setIcon(action.getIcon());
		button.setToolTipText((String) action.getValue(Action.NAME));
		button.setMargin(new Insets(0, 0, 0, 0));
		Dimension d = new Dimension(size, size);
		button.setPreferredSize(d);
		button.setMinimumSize(d);
		button.setMaximumSize(d);
	}
}
