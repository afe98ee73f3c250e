/*
 * Modal dialog for editing the client's connection settings. It loads a ZenderenSetupFile from the
 * given file, fills the server name, port and database name fields and the radio buttons from it,
 * and on OK copies the edited values back and calls write() before closing. The setup file has to
 * be loaded before initComponents runs, because the radio buttons read hasTranslationSection and
 * clientLanguage while they are being built. A caller shows the dialog, which blocks because it is
 * modal, and then reads getResult() to learn whether OK or Cancel closed it.
 */
package zenderen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import garvinia.NumberDocument;
import garvinia.ZenderenSetupFile;

/**
 * Dieser Dialog bietet die Moeglichkeit, die Parameter fuer den Client nachtraeglich einzustellen.
 */
public class Setup extends JDialog {
    // Ergebniscodes
    public static final int OK_OPTION = 1;
    /**
     * Stored in myResult by the Cancel handler; OK_OPTION is stored only after the port text
     * parses as an integer.
     */
    public static final int CANCEL_OPTION = 2;

    /**
     * -1 means neither OK nor Cancel has closed the dialog yet; getResult() returns this value
     * when asked before a choice is made.
     */
    private int myResult = -1;

    // Klassenvariable
    private ZenderenSetupFile mySetupFile;

    // Konstruktor ---------------------------------------------------------
    public Setup( File setupFile ) {
        // No owner frame, and true makes the dialog modal, so setVisible(true) blocks the caller
        // until dispose() is called.
        super((java.awt.Frame)null, true);
        // Must come before initComponents(), which reads hasTranslationSection and clientLanguage
        // from this object.
        mySetupFile = new ZenderenSetupFile(setupFile.getAbsolutePath());
        System.out.println(setupFile.getAbsolutePath());
        initComponents();
        // The text fields exist only after initComponents(), so they are filled here rather than
        // before it.
        myServernameField.setText(mySetupFile.serverName);
        // The int port is turned into text by string concatenation, e.g. 8080 becomes "8080".
        myServerportField.setText(""+mySetupFile.serverPort);
        myDatabasenameField.setText(mySetupFile.databaseName);
        // Fixed size of 400 by 300 pixels instead of pack(); setResizable(false) in initComponents
        // keeps the user from changing it.
        setSize(new Dimension(400,300));
    }

    // Public Methods ------------------------------------------------------
    public int getResult() {
        // Returns OK_OPTION, CANCEL_OPTION or -1, and is meaningful once setVisible(true) has
        // returned.
        return myResult;
    }

    // Automatisch generierte Elemente -------------------------------------
    // Variablendeklaration
    private ButtonGroup       buttonGroupGHFert;
    private ButtonGroup       buttonGroupLanguage;
    private JButton           myCancelButton;
    private JPanel            myCenterPanel;
    private JEditorPane       myDatabasenameField;
    private JLabel            myDatabasenameLabel;
    private JScrollPane       myDatabasenameScrollPane;
    private JRadioButton      myFertigungButton;
    private JRadioButton      myGrosshandelButton;
    private JRadioButton      myLanguageButtonDE;
    private JRadioButton      myLanguageButtonEN;
    private JPanel            myLowerPanel;
    private JLabel            myMessageLabel;
    private JButton           myOKButton;
    private JTextField        myServernameField;
    private JLabel            myServernameLabel;
    private JTextField        myServerportField;
    private JLabel            myServerportLabel;
    private JPanel            myUpperPanel;

    private void initComponents() {
        buttonGroupGHFert = new ButtonGroup();
        buttonGroupLanguage = new ButtonGroup();
        myCenterPanel = new JPanel();
        myServernameLabel = new JLabel();
        myServernameField = new JTextField();
        myServerportLabel = new JLabel();
        myServerportField = new JTextField();
        myDatabasenameLabel = new JLabel();
        myDatabasenameScrollPane = new JScrollPane();
        myDatabasenameField = new JEditorPane();
        myFertigungButton = new JRadioButton();
        myGrosshandelButton = new JRadioButton();
        myLanguageButtonDE = new JRadioButton();
        myLanguageButtonEN = new JRadioButton();
        myUpperPanel = new JPanel();
        myMessageLabel = new JLabel();
        myLowerPanel = new JPanel();
        myOKButton = new JButton();
        myCancelButton = new JButton();

        // OK, Cancel verhalten des Close Buttons unterdruecken
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Client Setup"); //$NON-NLS-1$
        setAlwaysOnTop(true);
        setLocationByPlatform(true);
        setModal(true);
        setResizable(false);
        // The vertical gap of 15 pixels separates the message label at the top, the form in the
        // centre and the button row at the bottom.
        getContentPane().setLayout(new BorderLayout(0, 15));

        myCenterPanel.setLayout(new GridBagLayout());

        myServernameLabel.setText(Messages.getString("Setup.Servername")); //$NON-NLS-1$
        // Form grid: labels sit in column 0 and inputs in column 1; rows 0 to 2 hold the text
        // inputs, row 3 the Fertigung/Grosshandel pair and row 4 the language pair.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        myCenterPanel.add(myServernameLabel, gridBagConstraints);

        myServernameField.setPreferredSize(null);
        // Pressing Enter in the server name field runs the same handler as the OK button, so it
        // saves and closes the dialog.
        myServernameField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                myOKButtonActionPerformed(evt);
            }
        });
        // Selecting all the text when the field gains focus lets typed input replace the old
        // value.
        myServernameField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained( java.awt.event.FocusEvent evt ) {
                focusGainedHandler(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // weightx 1.0 gives the input column all the extra width, while the label column keeps its
        // preferred width.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        myCenterPanel.add(myServernameField, gridBagConstraints);

        myServerportLabel.setText(Messages.getString("Setup.Serverport")); //$NON-NLS-1$
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        myCenterPanel.add(myServerportLabel, gridBagConstraints);

        // The port field gets a NumberDocument built with the bounds 0 and 65535; Enter here also
        // runs the OK handler.
        myServerportField.setDocument(new NumberDocument(0, 65535));
        myServerportField.setPreferredSize(null);
        myServerportField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                myOKButtonActionPerformed(evt);
            }
        });
        myServerportField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained( java.awt.event.FocusEvent evt ) {
                focusGainedHandler(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        myCenterPanel.add(myServerportField, gridBagConstraints);

        myDatabasenameLabel.setText(Messages.getString("Setup.DBName")); //$NON-NLS-1$
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        // NORTHWEST keeps this label at the top of its cell, next to the first line of the taller
        // database field rather than centred beside it.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        myCenterPanel.add(myDatabasenameLabel, gridBagConstraints);

        myDatabasenameField.setPreferredSize(null);
        myDatabasenameField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained( java.awt.event.FocusEvent evt ) {
                focusGainedHandler(evt);
            }
        });

        // The editor pane sits inside a scroll pane, and only the scroll pane is placed in the
        // grid.
        myDatabasenameScrollPane.setViewportView(myDatabasenameField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // weighty 0.75 gives this row the extra vertical space, so the database field grows while
        // the other rows keep their height.
        gridBagConstraints.weighty = 0.75;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        myCenterPanel.add(myDatabasenameScrollPane, gridBagConstraints);

        buttonGroupGHFert.add(myFertigungButton);
        // Fertigung starts selected whatever the setup file holds; on OK, writeTranslationSection
        // is true only when Grosshandel is the selected button.
        myFertigungButton.setSelected(true);
        myFertigungButton.setText(Messages.getString("Setup.Fertigung")); //$NON-NLS-1$
        // Both radio buttons in this group are enabled only when the loaded setup file reports a
        // translation section.
        myFertigungButton.setEnabled(mySetupFile.hasTranslationSection);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        myCenterPanel.add(myFertigungButton, gridBagConstraints);

        buttonGroupGHFert.add(myGrosshandelButton);
        myGrosshandelButton.setText(Messages.getString("Setup.Grosshandel")); //$NON-NLS-1$
        myGrosshandelButton.setEnabled(mySetupFile.hasTranslationSection);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        myCenterPanel.add(myGrosshandelButton, gridBagConstraints);

        buttonGroupLanguage.add(myLanguageButtonDE);
        // German is preselected unless the setup file stores English. OK writes clientLanguage 1
        // unless English is chosen.
        myLanguageButtonDE.setSelected(true);
        myLanguageButtonDE.setText(Messages.getString("Setup.deutsch")); //$NON-NLS-1$
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        myCenterPanel.add(myLanguageButtonDE, gridBagConstraints);

        buttonGroupLanguage.add(myLanguageButtonEN);
        myLanguageButtonEN.setText(Messages.getString("Setup.englisch")); //$NON-NLS-1$
        // 2 = englisch, 1 = deutsch
        myLanguageButtonEN.setSelected(mySetupFile.clientLanguage == 2);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        myCenterPanel.add(myLanguageButtonEN, gridBagConstraints);

        getContentPane().add(myCenterPanel, BorderLayout.CENTER);

        myUpperPanel.setLayout(new BorderLayout());

        myMessageLabel.setText(Messages.getString("Setup.ClientConfig")); //$NON-NLS-1$
        myUpperPanel.add(myMessageLabel, BorderLayout.CENTER);

        getContentPane().add(myUpperPanel, BorderLayout.PAGE_START);

        myLowerPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        myOKButton.setText("OK");
        myOKButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                myOKButtonActionPerformed(evt);
            }
        });

        myLowerPanel.add(myOKButton);

        myCancelButton.setText(Messages.getString("Setup.Abbrechen")); //$NON-NLS-1$
        myCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                myCancelButtonActionPerformed(evt);
            }
        });

        myLowerPanel.add(myCancelButton);

        getContentPane().add(myLowerPanel, BorderLayout.PAGE_END);

    }

    /**
     * Shared by the OK button and by Enter in the server name and port fields.
     */
    private void myOKButtonActionPerformed( java.awt.event.ActionEvent evt ) {
        int port;
        try {
            // An empty or non-numeric port, e.g. "", throws here; focus goes back to the port
            // field and the dialog stays open with myResult unchanged.
            port = Integer.parseInt(myServerportField.getText());
        } catch (NumberFormatException e) {
            myServerportField.requestFocusInWindow();
            return;
        }
        // Reached only with a parsed port, so a stored OK result always comes with a written setup
        // file.
        myResult = OK_OPTION;
        mySetupFile.databaseName = myDatabasenameField.getText();
        mySetupFile.serverName = myServernameField.getText();
        mySetupFile.serverPort = port;
        // The Fertigung button writes no value of its own; not selecting Grosshandel stores false.
        mySetupFile.writeTranslationSection = myGrosshandelButton.isSelected();
        // 2 = englisch, 1 = deutsch
        mySetupFile.clientLanguage = myLanguageButtonEN.isSelected() ? 2 : 1;
        // All values are copied into the setup object first, then write() saves them together.
        mySetupFile.write();
        // dispose() ends the modal loop, so the setVisible(true) call in the caller returns at
        // this point.
        dispose();
    }

    private void myCancelButtonActionPerformed( java.awt.event.ActionEvent evt ) {
        // Cancel discards the edits: the setup object is not written, and only the result code is
        // stored.
        myResult = CANCEL_OPTION;
        dispose();
    }
    
    /**
     * Used by the focus listeners of all three input fields, each of them a JTextComponent, so the
     * cast holds for these sources.
     */
    private void focusGainedHandler( java.awt.event.FocusEvent evt ) {
        JTextComponent component = (JTextComponent)evt.getSource();
        component.selectAll();
    }

    /**
     * main entry method
     */
    public static void main( String[] args ) {

        // Builds and shows the dialog on the event dispatch thread, reading zenderen.ini from the
        // working directory.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                Setup dialog = new Setup(new File("zenderen.ini"));
                // Listeners are still notified under DO_NOTHING_ON_CLOSE, so in this standalone
                // launch the close button exits the program.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing( java.awt.event.WindowEvent e ) {
                        System.exit(0);
                    }
                });
                // Blocks until OK or Cancel disposes the modal dialog.
                dialog.setVisible(true);
            }
        });
    }
}
