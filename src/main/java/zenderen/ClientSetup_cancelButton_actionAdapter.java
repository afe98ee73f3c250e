/*
 * Passes Cancel button action events to the ClientSetup dialog, whose handler ends the program
 * without saving.
 */
package zenderen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClientSetup_cancelButton_actionAdapter implements ActionListener {
  private ClientSetup adaptee;
  ClientSetup_cancelButton_actionAdapter(ClientSetup adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.cancelButton_actionPerformed(e);
  }
}

// Eof
