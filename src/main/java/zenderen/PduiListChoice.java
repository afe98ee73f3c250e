package zenderen;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * Common interface for choices popped up from a button; see PduiListChoiceTable.
 */
public interface PduiListChoice
{
  /** Run this list choice synchronously
    * on a visual component
    * (typically on a window).
    * @return the line which was selected.
    */
  public int run(JComponent comboBoxButtonParent, Point pos, int buttonWidth);
}
