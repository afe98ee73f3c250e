/*
 * Builds and runs a modal login dialog that collects a user name, a password and, where
 * configured, database, server, program and extra parameter choices, then logs in on a separate
 * worker thread. doLogin shows the dialog and, because it is modal, returns only once the dialog
 * is hidden, reporting the loggedIn flag the worker set. The OK button hands the inputs to a
 * Connector, which asks the gateserver redirector for the real address and database, logs in
 * through a TunnelClient, and passes the outcome back through JGSwingCmd. That callback either
 * re-enables OK for another try or hides the dialog, which ends doLogin. Which rows appear and
 * their values come from Gui.getOptions(), and loginRunning keeps OK disabled while a login is in
 * progress.
 */
package zenderen;

import welletro.GateserverRedirector;
import welletro.TunnelClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import garvinia.Checker;
import garvinia.JGSwingCmd;

public class DlgLogin extends JDialog {

	/**
	 * Connector reads this to get the front server and main thread passed to the login call.
	 */
	private Gui myGui = null;
	/**
	 * Reset by doLogin, written by the worker thread with the login result, and returned once the
	 * modal show ends.
	 */
	private boolean loggedIn = false;
	private boolean disposed = false;
	/**
	 * True from starting the login thread until its result callback runs; the user-name listener
	 * checks it so that typing cannot re-enable OK during a login.
	 */
	private boolean loginRunning = false;
	/**
	 * Holds one combo per loginParams entry, in the same order, so getExtraArgs can use the same
	 * index into the options lists.
	 */
	private ArrayList myParamBoxes = new ArrayList();
	PduiButton btnOk;
	PduiButton btnCancel;
	JComboBox cbServers, cbDatabases, cbCommands;
	JTextField txtUserName;
	JPasswordField txtPassword ;
	PduiStaticText lblInfo;

	/**
	 * The server and database lists fill their combos. An exception while building is printed and
	 * not rethrown.
	 */
	public DlgLogin(Gui theGui, ArrayList<Server> servers, ArrayList databases) {
		// The owner frame from getIconFrame carries the program icon for the dialog.
		super(getIconFrame());
		myGui = theGui;
		Checker.assertSwingThread();
		try {
			jbInit(servers, databases);
			if (Gui.getOptions().centerLoginDialog) {
				setLocationRelativeTo(null);
			}
			// When a saved user name is already filled in, the cursor starts in the password field
			// instead.
			if (txtUserName.getText().trim().length() != 0) {
				txtPassword.requestFocus();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only hides the dialog, so the same instance can be shown again by doLogin, and hiding is
	 * what ends the modal show there.
	 */
	public void dispose() {
		disposed = true; // keeps processWindowEvent from calling us again
		Checker.assertSwingThread();
		hide();
	}
	protected void processWindowEvent(WindowEvent e) {
		Checker.assertSwingThread();
		super.processWindowEvent(e);
		if (!disposed) { // checking because windowClosing can come in after dispose
			if (e.getID() == WindowEvent.WINDOW_CLOSING) {
				dispose();
			}
		}
	}
	/**
	 * The input font default is set first because every later control takes its font from it.
	 */
	private void jbInit(ArrayList<Server> servers, ArrayList databases) throws Exception {
		Checker.assertSwingThread();
		Checker.assertSwingThread();
		txtUserName =new JTextField();
		txtUserName.setPreferredSize(new Dimension(160, txtUserName.getPreferredSize().height));

		txtUserName.setText(Gui.getOptions().user);
		// On first use, the user field's own default font becomes the shared input font.
		if (Gui.getOptions().inputFont == null) {
			Gui.getOptions().inputFont = txtUserName.getFont();
		}

		// The listener keeps OK enabled only while the user name is non-empty.
		txtUserName.getDocument().addDocumentListener(new MyTextFieldListener());

		txtUserName.setFont(Gui.getOptions().inputFont);
		btnOk= new PduiButton(Messages.getString("DlgLogin.OK")); //$NON-NLS-1$
		((AbstractButton)btnOk.getComponent()).setMnemonic('O');
		((AbstractButton)btnOk.getComponent()).setEnabled(txtUserName.getText().trim().length() != 0);
		btnOk.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl control, long data) {
				btnOk_actionPerformed();
			}
		});

		btnOk.setFont(Gui.getOptions().inputFont);
		btnCancel =new PduiButton(Messages.getString("DlgLogin.CANCEL")); //$NON-NLS-1$
		((AbstractButton)btnCancel.getComponent()).setMnemonic('A');
		btnCancel.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl control, long data) {
				btnCancel_actionPerformed();
			}
		});
		btnCancel.setFont(Gui.getOptions().inputFont);
		txtPassword = new JPasswordField();
		txtPassword.setFont(Gui.getOptions().inputFont);
		lblInfo  = new PduiStaticText("");
		lblInfo.setFont(Gui.getOptions().inputFont);
		setResizable(true);
		setModal(true);
		setAlwaysOnTop(Gui.getOptions().loginAlwaysOnTop);
		String windowTitle = Gui.getOptions().loginCaption;
		if (windowTitle == null) {
			windowTitle = Messages.getString("DlgLogin.CAPTION"); //$NON-NLS-1$
		}
		setTitle(windowTitle + " (Version " + Gui.VERSION + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		lblInfo.getComponent().setForeground(Color.blue);
		lblInfo.setText(Messages.getString( "DlgLogin.INITIAL_INFO"));

		// LAYOUT
		PduiGroup mainGroup= new PduiGroup(2, 10, true);
		setContentPane(mainGroup.getComponent());
		PduiGroup userGroup= new PduiGroup(1, 10, true);
		userGroup.add(new PduiStaticText(Messages.getString("DlgLogin.USER")));
		PduiControlSwing userFrame= new PduiControlSwing(txtUserName);
		// The "rightSide" tag lets makeSameSize("rightSide") below size all input controls
		// together.
		userFrame.addAttribute("rightSide");
		userGroup.add(userFrame);
		PduiGroup pwGroup= new PduiGroup(1, 10, true);
		pwGroup.add(new PduiStaticText(Messages.getString("DlgLogin.PASSWORD")));
		PduiControlSwing pwframe= new PduiControlSwing(txtPassword);
		pwframe.addAttribute("rightSide");
		pwGroup.add(pwframe);

		cbDatabases = new JComboBox();
		cbDatabases.setFont(Gui.getOptions().inputFont);
		PduiGroup dbGroup= new PduiGroup(1, 10, true);
		PduiControlSwing dbframe= new PduiControlSwing(cbDatabases);
		dbframe.addAttribute("rightSide");
		dbGroup.add(new PduiStaticText(Messages.getString("DlgLogin.DATABASE")));
		dbGroup.add(dbframe);
		for (int i = 0; i < databases.size(); i++) {
			cbDatabases.addItem(databases.get(i));
		}
		cbServers = new JComboBox();
		cbServers.setFont(Gui.getOptions().inputFont);
		PduiGroup serverGroup= new PduiGroup(1, 10, true);
		serverGroup.add(new PduiStaticText(Messages.getString("DlgLogin.SERVER")));
		PduiControlSwing serverFrame= new PduiControlSwing(cbServers);
		serverFrame.addAttribute("rightSide");
		serverGroup.add(serverFrame);
		for (int i = 0; i < servers.size(); i++) {
			cbServers.addItem(servers.get(i));
		}
		cbCommands= new JComboBox();
		cbCommands.setFont(Gui.getOptions().inputFont);
		PduiGroup commandGroup= new PduiGroup(1, 10, true);
		commandGroup.add(new PduiStaticText(Messages.getString("DlgLogin.PROGRAM")));
		PduiControlSwing commandFrame= new PduiControlSwing(cbCommands);
		commandFrame.addAttribute("rightSide");
		commandGroup.add(commandFrame);
		for (int i = 0; i < Gui.getOptions().loginCommandsText.size(); i++) {
			cbCommands.addItem(Gui.getOptions().loginCommandsText.get(i));
		}
		PduiGroup buttonGroup= new PduiGroup(1, 10, true);
    	buttonGroup.add(btnOk);
    	buttonGroup.add(btnCancel);
    	buttonGroup.getComponent().setAlignmentY(0.5f);
    	buttonGroup.makeSameSize("_isButton");
		mainGroup.add(userGroup);
		// The password row is shown only when no password is configured; btnOk_actionPerformed
		// then uses the configured one.
		if ( Gui.getOptions().password == null) {
			mainGroup.add(pwGroup);
		}
		// A row with only one choice stays hidden, but its combo still supplies the selected value
		// to btnOk_actionPerformed.
		if (Gui.getOptions().askDatabases && cbDatabases.getItemCount() > 1) {
			mainGroup.add(dbGroup);
		}
		if (Gui.getOptions().askServers && cbServers.getItemCount() > 1) {
			mainGroup.add(serverGroup);
		}
		if (Gui.getOptions().askCommands && cbCommands.getItemCount() > 1) {
			mainGroup.add(commandGroup);
		}
		// Parameter rows are added before the makeSameSize calls so that their labels and combos
		// are sized along with the rest.
		createParamFields(mainGroup);
		mainGroup.makeSameSize("_isStaticText");
		mainGroup.makeSameSize("rightSide");
		mainGroup.add(lblInfo);
		mainGroup.add(buttonGroup);
		mainGroup.setBorder(10);
		// Pressing Enter activates OK.
		getRootPane().setDefaultButton((JButton)btnOk.getComponent());
		pack();
	}

	/**
	 * Adds one labelled combo per loginParams entry, filled from loginParamsNames at the same
	 * index. A row with fewer than two names is hidden because there is nothing to choose, but its
	 * combo is still recorded for getExtraArgs.
	 */
	private void createParamFields(PduiGroup main) {
		for ( int i= 0; i < Gui.getOptions().loginParams.size(); i++) {
			JComboBox cb= new JComboBox();
			myParamBoxes.add(cb);
			PduiControlSwing cbFrame= new PduiControlSwing(cb);
			cbFrame.addAttribute("rightSide");
			PduiGroup group= new PduiGroup(1, 10, true);
			group.add(new PduiStaticText(Gui.getOptions().loginParams.get(i)));
			group.add(cbFrame);
			main.add(group);
			ArrayList names= Gui.getOptions().loginParamsNames.get(i);
			for ( int j= 0; j < names.size(); j++) {
				cb.addItem(names.get(j));
			}
			if (names.size() < 2) {
				group.setVisible(false);
			}
		}
	}

	public void btnCancel_actionPerformed() {
		Checker.assertSwingThread();
		dispose();
	}

	public void enableOkButton( boolean flag) {
	  Checker.assertSwingThread();
		btnOk.getComponent().setEnabled(flag);
	}
	/**
	 * Reads every input on the Swing thread, then runs the blocking redirect and login on a new
	 * thread so the dialog stays responsive. OK is disabled first so the login cannot be started
	 * twice.
	 */
	public void btnOk_actionPerformed() {
		Checker.assertSwingThread();
		enableOkButton(false);

		// The server combo holds Server objects, not strings.
		String ipAndPort= ((Server)cbServers.getSelectedItem()).getIpAndPort();
		String database= (String)cbDatabases.getSelectedItem();
		if ( database == null) {
			database= "";
		}
		String password= Gui.getOptions().password;
		if ( password == null) {
			password= new String(txtPassword.getPassword());
		}
		// loginCommandsPrg runs parallel to loginCommandsText. A selected index of 0 or -1
		// (nothing selected) falls back to entry 0.
		String prg= Gui.getOptions().loginCommandsPrg.get(0);
		if ( cbCommands.getSelectedIndex() > 0) {
			prg= Gui.getOptions().loginCommandsPrg.get(cbCommands.getSelectedIndex());
		}

		Connector c= new Connector(this, ipAndPort, txtUserName.getText(), password, database, prg, getExtraArgs());
		Thread t= new Thread(c, "login thread"); //$NON-NLS-1$
		// Set before start so the listener already sees a running login.
		loginRunning = true;
		t.start();
	}
	/**
	 * show blocks until the dialog is hidden, either after a successful login or by Cancel or
	 * closing. In the latter cases loggedIn stays false.
	 */
	public boolean doLogin() {
		loggedIn = false;
		Checker.assertSwingThread();
		if (lblInfo != null) {
			lblInfo.setText(Messages.getString("DlgLogin.INITIAL_INFO")); //$NON-NLS-1$
		}
		show();
		return loggedIn;
	}

	/**
	 * All three document events go through one check, so insertions and deletions update OK alike.
	 */
	private class MyTextFieldListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			changedUpdate(e);
		}
		public void removeUpdate(DocumentEvent e) {
			changedUpdate(e);
		}
		public void changedUpdate(DocumentEvent e) {
			Checker.assertSwingThread();
			((AbstractButton)btnOk.getComponent()).setEnabled(!loginRunning && e.getDocument().getLength() > 0);
		}
	}

	/**
	 * Routes the label change through JGSwingCmd, as Connector does for its result, rather than
	 * setting it directly.
	 */
	public void displayInfo(final String s) {
		new JGSwingCmd() {
			public void run() {
				lblInfo.setText(s);
			}
		}.go();
	}

	/**
	 * User name first if loginSendUserName is set, then one value per parameter. With 2 parameters
	 * and the flag on, the length is 3, pos = 1+i, giving [user, v0, v1]. An index of 0 or -1 maps
	 * to values[0], because combo positions match loginParamsValues positions.
	 */
	private String[] getExtraArgs() {
		int params= Gui.getOptions().loginParams.size();
		String[] result;
		if ( Gui.getOptions().loginSendUserName) {
			result= new String[params+1];
			result[0]= txtUserName.getText();
		} else {
			result= new String[params];
		}
		for (int i= 0; i < params; i++) {
			ArrayList values= Gui.getOptions().loginParamsValues.get(i);
			JComboBox control= (JComboBox)myParamBoxes.get(i);
			int pos= result.length-params+i;
			if ( control.getSelectedIndex() > 0) {
				result[pos]= (String)values.get(control.getSelectedIndex());
			} else {
				result[pos]= (String)values.get(0);
			}
		}
		return result;
	}

	/**
	 * Carries a copy of the inputs taken on the Swing thread, so the worker does not read the
	 * controls.
	 */
	private class Connector implements Runnable {
		DlgLogin myParent;
		String myIpAndPort;
		String myUser;
		String myPassword;
		String myDatabase;
		String myPrg;
		String[] myArgs;
		public Connector(DlgLogin parent, String ipAndPort, String user, String password, String database, String prg, String[] args) {
			myParent= parent;
			myIpAndPort= ipAndPort;
			myUser= user;
			myPassword= password;
			myDatabase= database;
			myPrg= prg;
		myArgs= args;
		}

		public void run() {
			// redirection and login run in this worker thread, off the UI thread
			new StringBuffer();
			// The redirector may replace both address and database, and the replacements are what
			// the TunnelClient receives.
			GateserverRedirector.ConnectInfo ci= Gui.getGateserverRedirector().getRedirection(myIpAndPort, myDatabase);
			myIpAndPort= ci.ipAndPort;
			myDatabase= ci.database;
			TunnelClient tunnelClient= new TunnelClient(myUser, myPassword, myDatabase, myIpAndPort);
			// Passes this dialog to login and stores the result in the outer loggedIn that doLogin
			// returns.
			loggedIn= tunnelClient.login(myParent.myGui.getFrontServer(), myParent.myGui.getMainThread(), myPrg, myArgs, myParent, false);
			// On failure, the label is reset and OK is re-enabled for a retry. On success, hiding
			// the dialog lets doLogin return true.
			new JGSwingCmd() {
				public void run() {
					loginRunning = false;
					myParent.enableOkButton( true);
					if ( ! loggedIn) {
						myParent.lblInfo.setText(Messages.getString("DlgLogin.INITIAL_INFO"));
					} else {
						myParent.dispose();
					}
				}
			}.go();
		}
	}

	// use for calling dialog constructor
	public static JFrame getIconFrame() {
		JFrame result= new JFrame();
		result.setIconImage(PduiIcon.getProdressIcon());
		return result;
	}
}
