/*
 * Passes focus-gained events of the server name field to ClientSetup, which selects the field's
 * whole text.
 */
package zenderen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ClientSetup_serverNameField_focusAdapter extends FocusAdapter {
  private ClientSetup adaptee;
  ClientSetup_serverNameField_focusAdapter(ClientSetup adaptee) {
    this.adaptee = adaptee;
  }
  public void focusGained(FocusEvent e) {
    adaptee.serverNameField_focusGained(e);
  }
}

// Eof
