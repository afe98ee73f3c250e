package zenderen;

import javax.swing.JMenuItem;

import garvinia.Checker;

/** Menu item carrying a user data value.
 */
public class PduiMenuItem extends JMenuItem {

  // INSTANCE VARIABLES
  private long myUserData;

  /**
   * userData is the value reported back when this item is chosen.
   */
  public PduiMenuItem(String text, long userData) {
    super(text);
    Checker.assertSwingThread();
    myUserData=userData;
  }

  public long userData() {
    return myUserData;
  }

};
