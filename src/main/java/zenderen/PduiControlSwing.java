/*
 * Wraps a Swing component as a PduiControl and moves keyboard focus to it through a JGSwingCmd.
 */
package zenderen;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import garvinia.JGSwingCmd;

public class PduiControlSwing extends PduiControl
{
	private JComponent myComponent;

	PduiControlSwing(JComponent component)
	{
		super();
		myComponent = component;
	}

	public JComponent getComponent()
	{
		return myComponent;
	}

    public void getFocus()
    {
        new JGSwingCmd()
        {
            public void run()
            {
                // For a scroll pane the focus goes to the view it scrolls, not to the pane itself.
                if (myComponent instanceof JScrollPane) {
                    ((JScrollPane)myComponent).getViewport().getView().requestFocus();
                }
                else
                    myComponent.requestFocus();
            }

        }.go();
    }
}
