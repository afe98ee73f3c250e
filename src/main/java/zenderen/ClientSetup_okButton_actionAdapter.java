/*
 * Passes OK button action events to the ClientSetup dialog, which saves the entered settings and
 * exits.
 */
package zenderen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClientSetup_okButton_actionAdapter implements ActionListener {
  private ClientSetup adaptee;
  ClientSetup_okButton_actionAdapter(ClientSetup adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.okButton_actionPerformed(e);
  }
}

// Eof
