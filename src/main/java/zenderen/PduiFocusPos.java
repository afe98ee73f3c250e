/*
 * Holds a control together with a line number, as a value compared by both fields.
 */
package zenderen;

/**
 * Remembers the line entry of a focused control.
 * 
 */
public class PduiFocusPos {

    private PduiControl myControl;

    private int myLine;

    public PduiFocusPos(PduiControl c, int line) {
        myControl = c;
        myLine = line;
    }

    /**
     * The empty position has no control and line -1.
     */
    public PduiFocusPos() {
        this(null, -1);
    }

    public PduiControl getControl() {
        return myControl;
    }

    public void setControl(PduiControl c) {
        myControl = c;
    }

    public int getLine() {
        return myLine;
    }

    public void setLine(int n) {
        myLine = n;
    }

    /**
     * Two positions are equal when their lines match and their controls are both null or equal,
     * which keeps equals() consistent with hashCode().
     */
    public boolean equals(Object ro) {
        if (!(ro instanceof PduiFocusPos)) {
            return false;
        }
        PduiFocusPos r = (PduiFocusPos) ro;
        return myLine == r.myLine
                && (myControl == null ? r.myControl == null : myControl.equals(r.myControl));
    }

    public int hashCode() {
        return (myControl == null ? 0 : myControl.hashCode()) + myLine;
    }
}
