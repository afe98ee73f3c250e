package zenderen;

import java.awt.Dimension;
import java.awt.Insets;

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
		setHideActionText(true);
		setIcon(action.getIcon());
		setToolTipText((String) action.getValue(Action.NAME));
		setMargin(new Insets(0, 0, 0, 0));
		Dimension d = new Dimension(size, size);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}
}
