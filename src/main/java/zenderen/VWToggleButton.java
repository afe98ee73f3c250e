package zenderen;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * Quadratischer Umschalter für Werkzeugleisten, wie VWButton: nur das Icon der Action, deren
 * Name als Tooltip. getAction() liefert die Action.
 */
public class VWToggleButton extends JToggleButton
{
	public VWToggleButton(VWAbstractAction action, int size)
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
