/*
 * Base layout manager for one PduiGroup that maps each AWT component to its PduiControl;
 * placeComponent fills the map and subclasses read it through getControl. Subclasses supply the
 * layout and the preferred size, and the minimum size equals the preferred size.
 */
package zenderen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Hashtable;

abstract public class PduiLayout implements LayoutManager {
    PduiGroup myGroup;
    private Hashtable myControls = new Hashtable();

    public PduiLayout(PduiGroup group) {
        myGroup = group;
    }

    public PduiGroup getGroup() {
        return myGroup;
    }

    protected PduiControl getControl(Component c) {
        return (PduiControl)myControls.get(c);
    }

    /**
     * Named adds register nothing, so only placeComponent makes a component known to getControl.
     */
    public void addLayoutComponent(String name, Component c) {
    }

    public void removeLayoutComponent(Component c) {
        myControls.remove(c);
    }

    public abstract void layoutContainer(Container parent);

    public abstract Dimension preferredLayoutSize(Container parent);

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void placeComponent(PduiControl control) {
        myControls.put(control.getComponent(), control);
    }
}//PduiLayout
