/*
 * Passes focus-gained events of the server port field to ClientSetup, which selects the field's
 * whole text.
 */
package zenderen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ClientSetup_serverPortField_focusAdapter extends FocusAdapter {
  private ClientSetup adaptee;
  ClientSetup_serverPortField_focusAdapter(ClientSetup adaptee) {
    this.adaptee = adaptee;
  }
  public void focusGained(FocusEvent e) {
    adaptee.serverPortField_focusGained(e);
  }
}

// Eof
