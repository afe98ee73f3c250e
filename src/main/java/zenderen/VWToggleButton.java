package zenderen;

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
		VWButton.square(this, action, size);
	}
}
