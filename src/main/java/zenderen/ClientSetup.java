/*
 * Modal dialog, started through main with one file name, that edits the server name, server port
 * and database name of a ZenderenSetupFile. The constructor loads the file. jbInit places the
 * components at fixed pixel positions and fills them from the file. OK copies the fields back,
 * writes the file and ends the JVM; Cancel ends it without writing. Each text field selects all
 * its text on focus through a separate adapter class.
 */
package zenderen;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import garvinia.NumberDocument;
import garvinia.ZenderenSetupFile;

public class ClientSetup extends JDialog
{
  private ZenderenSetupFile setupfile;

  public ClientSetup(String filename)
  {
    // With no owner and modal set, setVisible in main blocks until the program exits.
    super((Frame)null, true);

    setupfile = new ZenderenSetupFile(filename);

    try
    {
      // Layout errors are only printed; the dialog is still shown afterwards.
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.getContentPane().setLayout(null);
    okButton.setBounds(new Rectangle(39, 154, 76, 28));
    okButton.setText(Messages.getString("ClientSetup.0"));
    okButton.addActionListener(new ClientSetup_okButton_actionAdapter(this));
    cancelButton.setBounds(new Rectangle(155, 154, 87, 28));
    cancelButton.setText(Messages.getString("ClientSetup.Abbrechen"));
    cancelButton.addActionListener(new ClientSetup_cancelButton_actionAdapter(this));
    jLabel1.setText(Messages.getString("ClientSetup.Servername"));
    jLabel1.setBounds(new Rectangle(39, 38, 64, 19));
    jLabel2.setText(Messages.getString("ClientSetup.Serverport"));
    jLabel2.setBounds(new Rectangle(39, 69, 57, 19));
    jLabel3.setText(Messages.getString("ClientSetup.Datenbankname"));
    jLabel3.setBounds(new Rectangle(39, 99, 86, 19));
    serverNameField.setBounds(new Rectangle(155, 37, 175, 20));
    serverNameField.addFocusListener(new ClientSetup_serverNameField_focusAdapter(this));
    serverPortField.setBounds(new Rectangle(155, 68, 71, 20));
    serverPortField.addFocusListener(new ClientSetup_serverPortField_focusAdapter(this));
    databaseNameField.setBounds(new Rectangle(155, 98, 175, 20));
    databaseNameField.addFocusListener(new ClientSetup_databaseNameField_focusAdapter(this));
    // The document is set before the loaded port is inserted, so that value also passes through
    // NumberDocument with bounds 0 and 65535.
    serverPortField.setDocument(new NumberDocument(0, 65535));
    serverNameField.setText(setupfile.serverName);
    serverPortField.setText("" + setupfile.serverPort);
    databaseNameField.setText(setupfile.databaseName);
    // The window's close button does nothing; only OK or Cancel end the program.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.getContentPane().add(serverNameField);
    this.getContentPane().add(serverPortField);
    this.getContentPane().add(databaseNameField);
    this.getContentPane().add(jLabel1);
    this.getContentPane().add(jLabel2);
    this.getContentPane().add(jLabel3);
    this.getContentPane().add(okButton);
    this.getContentPane().add(cancelButton);
  }

  public static void main(String[] args)
  {
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    if (args.length == 1)
    {
      ClientSetup clientsetup = new ClientSetup(args[0]);
      clientsetup.setTitle(Messages.getString("ClientSetup.ClientSetup"));
      clientsetup.setSize(380,220);
      clientsetup.setLocationRelativeTo(null);
      clientsetup.setVisible(true);
    }
    else
      System.err.println("Ein Parameter erforderlich!\n\nClientSetup <zenderen.ini Filename>");
  }

  /**
   * Field initializers run before the constructor body, so jbInit can use these components even
   * though they are declared further down.
   */
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JTextField serverNameField = new JTextField();
  JTextField serverPortField = new JTextField();
  JTextField databaseNameField = new JTextField();

  public void okButton_actionPerformed(ActionEvent e)
  {
    setupfile.databaseName = databaseNameField.getText();
    setupfile.serverName = serverNameField.getText();
    // An empty port field writes nothing and keeps the dialog open at the port field.
    try
    {
      // Server and database names are already copied into setupfile at this point, but they are
      // saved only once write runs.
      setupfile.serverPort = Integer.parseInt(serverPortField.getText());
    }
    catch (NumberFormatException ex)
    {
      serverPortField.requestFocusInWindow();
      return;
    }

    setupfile.write();

    // Exits the whole JVM, not just the dialog.
    System.exit(0);

  }

  public void cancelButton_actionPerformed(ActionEvent e)
  {

    System.exit(0);

  }

  public void serverNameField_focusGained(FocusEvent e)
  {
    serverNameField.selectAll();
  }

  public void serverPortField_focusGained(FocusEvent e)
  {
    serverPortField.selectAll();
  }

  public void databaseNameField_focusGained(FocusEvent e)
  {
    databaseNameField.selectAll();
  }

}

// Eof
