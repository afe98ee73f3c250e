/*
 * Starts a Swing tool for zenderen.ini. main reads the ini path and an exit-on-close flag from the
 * arguments, then loads seven bracketed sections into content. It splits six of those sections
 * into flat token vectors and collects, for Gui, Login, Repgen and Translation, the lines whose
 * keys are not in the known-key lists. The tokens then fill the frame's tabs through the
 * ZenderenAdd builders. All state sits in static fields, so the static writeFile and restoreFile
 * later reuse FILENAME, the raw Hotkeys lines and the unknown lines gathered at startup.
 */
package torredex;

import java.util.Vector;

import javax.swing.UIManager;

public class ZenderenApplication {

	/**
	 * Path from the first argument; it stays null when no argument is given, and reading,
	 * writeFile and restoreFile all use it.
	 */
	private static String FILENAME;

	// contains all sections recieved
	private static Vector sections;

	// Vector to read all necessary Sections
	private static Vector content[];

	// contains all Tokens of all Sections
	private static Vector tokens[];

	// for unknown values in gui
	private static Vector unknownGui;

	// for unknown values in login
	private static Vector unknownLogin;

	// for unknown values in repgen
	private static Vector unknownRepgen;

	// for unknown values in translation
	private static Vector unknownTranslation;

	//to notice if data has been changed
	static boolean	dirty = false;
	
	// Keys for every section
	static Vector guiKeys;
	/**
	 * Each key list holds the exact keywords, case and spacing included, that ZenderenGetUnknown
	 * accepts as known for its section.
	 */
	static Vector loginKeys;
	static Vector repgenKeys;
	static Vector translationKeys;
	
	// add-Objects
	static ZenderenAddGui pduijavaaddgui;
	/**
	 * Builders for the Gui and Repgen tabs, set by main so getAddGui and getAddRepgen can return
	 * them; null before that.
	 */
	static ZenderenAddGui pduijavaaddrepgen;
	
	/**
	 * Set by main and passed to ZenderenWriteFile by writeFile.
	 */
	static ZenderenApplication app;
	
	/**
	 * Ends up true unless a second argument is present and is not exactly "true".
	 */
	static boolean exitOnClose;

	/**
	 * Display switches, all true by default; main passes the value showDeveloperOptions has at
	 * that moment to both ZenderenAddGui builders.
	 */
	static boolean showDeveloperOptions = true;
	static boolean showServersTab = true;
	static boolean showDatabasesTab = true;
	static boolean showLoginTab = true;
	static boolean showTranslationTab = true;
	/**
	 * Replaces every shared static vector with a new empty one, with content sized for seven
	 * sections and tokens for six, so main must construct this before filling any of them.
	 */
	public ZenderenApplication() {
		sections = new Vector();
		content = new Vector[7];
		tokens = new Vector[6];
		unknownGui = new Vector();
		unknownLogin = new Vector();
		unknownRepgen = new Vector();
		unknownTranslation = new Vector();
		guiKeys = new Vector();
		loginKeys = new Vector();
		repgenKeys = new Vector();
		translationKeys = new Vector();
	}

	public static void main(String args[]) {
		try {
			// If this fails, only the stack trace is printed and the default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// No filename = no chance to write or read...
		try {
			// Without it the program goes on with FILENAME null.
			FILENAME = args[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Kein Pfad für zenderen.ini angegeben");
		}

		try {
			if (args[1].equals("true")) exitOnClose = true;
			else exitOnClose = false;
		} catch (ArrayIndexOutOfBoundsException e) {
			// A missing second argument defaults the flag to true.
			exitOnClose = true;
		}

		// Call Application.
		ZenderenApplication app = new ZenderenApplication();
		ZenderenApplication.app = app;

		// Create Frame
		ZenderenFrame frame = new ZenderenFrame(exitOnClose, app);
		
		// Add Sections to Vector
		sections.addElement("Servers");
		sections.addElement("Databases");
		sections.addElement("Gui");
		sections.addElement("Login");
		sections.addElement("Hotkeys");
		sections.addElement("Repgen");	
		sections.addElement("Translation");

		// Add Keywords for Sections (Gui, Login, Repgen, Translation) to Vectors
		guiKeys.addElement("highlightedMode");
		guiKeys.addElement("highlightedFocus");
		guiKeys.addElement("disabledBackground");
		guiKeys.addElement("secondLineHighlight");
		guiKeys.addElement("comboboxText");
		guiKeys.addElement("comboboxLoadDelayed");
		guiKeys.addElement("inputFont");
		guiKeys.addElement("cellWidth");
		guiKeys.addElement("cellHeight");
		guiKeys.addElement("printPrg"); 
		guiKeys.addElement("htmlViewer"); 
		guiKeys.addElement("pdfFontDir"); 
		guiKeys.addElement("helpBaseURL"); 
		guiKeys.addElement("compressFields"); 
		guiKeys.addElement("logfile"); 
		guiKeys.addElement("useTreeMenu");
		guiKeys.addElement("loopLoginDlg");
		guiKeys.addElement("socketTimeoutSecs");
		guiKeys.addElement("sendNullEvents");
		guiKeys.addElement("debugTransactions");
		guiKeys.addElement("profileTo");
		guiKeys.addElement("favoritesFile");
		guiKeys.addElement("treeMenuFontSize");
		guiKeys.addElement("emailHost");
		guiKeys.addElement("emailFromUser");
		guiKeys.addElement("emailFromAddress");
		
		// A Login line counts as known only if its text before the first '=' is one of these.
		loginKeys.addElement("askDatabases");
		loginKeys.addElement("askCommands");
		loginKeys.addElement("askServers");
		loginKeys.addElement("sendUserName");
		loginKeys.addElement("askLocalIps");
		loginKeys.addElement("allowDemo");
		loginKeys.addElement("caption");
		loginKeys.addElement("command");
	
		repgenKeys.addElement("useOfflineImage");

		
		translationKeys.addElement("label");
		
		
		

		// Read File for every Section & write to Vector content
		for (int i = 0; i < sections.size(); i++) {
			// The name is wrapped in brackets to match the header line exactly. The local variable
			// shadows the static sections, hence the qualified name. The index order 0 Servers, 1
			// Databases, 2 Gui, 3 Login, 4 Hotkeys, 5 Repgen, 6 Translation fixes the content
			// positions used below and by ZenderenRestoreFile.
			ZenderenReadFile sections = new ZenderenReadFile(FILENAME, "[" + ZenderenApplication.sections.elementAt(i).toString() + "]");
			content[i] = sections.content;
		}
		
		// Tokenize sections' subsections
		ZenderenTokenizer serverstokenizer = new ZenderenTokenizer(content[0]);
		tokens[0] = serverstokenizer.tokens;

		ZenderenTokenizer databasestokenizer = new ZenderenTokenizer(content[1]);
		tokens[1] = databasestokenizer.tokens;

		// Gui and Repgen use ZenderenGuiTokenizer, which keeps double quotes; the other sections
		// drop them.
		ZenderenGuiTokenizer guitokenizer = new ZenderenGuiTokenizer(content[2]);
		tokens[2] = guitokenizer.tokens;

		ZenderenGetUnknown guiunknown = new ZenderenGetUnknown(content[2], guiKeys);
		unknownGui = guiunknown.unknown;

		ZenderenTokenizer logintokenizer = new ZenderenTokenizer(content[3]);
		tokens[3] = logintokenizer.tokens;

		ZenderenGetUnknown loginunknown = new ZenderenGetUnknown(content[3], loginKeys);
		unknownLogin = loginunknown.unknown;

		// ZenderenGetUnknown has already printed each unknown line; only Login and Translation
		// also report a count.
		if (unknownLogin.size() > 0) System.out.println(String.valueOf(unknownLogin.size()) + " unbekannte(r) Wert(e) im Teil [Login]");

		// tokens has no Hotkeys entry, so Repgen goes to tokens[4] and Translation to tokens[5],
		// while their lines stay at content[5] and content[6].
		ZenderenGuiTokenizer repgentokenizer = new ZenderenGuiTokenizer(content[5]);
		tokens[4] = repgentokenizer.tokens;

		ZenderenGetUnknown repgenunknown = new ZenderenGetUnknown(content[5], repgenKeys);
		unknownRepgen = repgenunknown.unknown;

		ZenderenTokenizer translationtokenizer = new ZenderenTokenizer(content[6]);
		tokens[5] = translationtokenizer.tokens;

		ZenderenGetUnknown translationunknown = new ZenderenGetUnknown(content[6], translationKeys);
		unknownTranslation = translationunknown.unknown;

		if (unknownTranslation.size() > 0) System.out.println(String.valueOf(unknownTranslation.size()) + " unbekannte(r) Wert(e) im Teil [Translation]");



		// Add Subsections to Tabs
		// Servers...
		new ZenderenAddServers(frame, tokens[0]);
		// Databases...
		new ZenderenAddDatabases(frame, tokens[1]);
		// Gui...
		pduijavaaddgui = new ZenderenAddGui(frame.myAutoGuiPanel, frame, tokens[2], "Gui", showDeveloperOptions);
		// Login...
		ZenderenAddLogin addlogin = new ZenderenAddLogin(frame, tokens[3]);
		// Repgen...
		pduijavaaddrepgen = new ZenderenAddGui(frame.myAutoRepgenPanel, frame, tokens[4], "Repgen", showDeveloperOptions);
		// Translation...
		ZenderenAddTranslation addtranslation = new ZenderenAddTranslation(frame, tokens[5]);
		// Listeners...
		new ZenderenAddListeners(frame);
		
		// The not-found flags are read from the Login and Translation builders only after both
		// have been constructed.
		frame.frame = frame;
		frame.notFoundInLogin = addlogin.notFoundInLogin;
		frame.notFoundInTranslation = addtranslation.notFoundInTranslation;
	}
	
	// Writes the file through a ZenderenWriteFile object
	public static void writeFile(ZenderenFrame frame, boolean[] notFoundInGui, boolean[] notFoundInLogin, boolean[] notFoundInRepgen, boolean[] notFoundInTranslation) {
		// Passes the Hotkeys lines, which are never tokenized, and the unknown lines from startup,
		// together with the current frame and not-found flags.
		new ZenderenWriteFile(frame, app, FILENAME, content[4], unknownGui, unknownLogin, unknownRepgen, unknownTranslation, notFoundInGui, notFoundInLogin, notFoundInRepgen, notFoundInTranslation);
	}
	
	// Restores the file through a ZenderenRestoreFile object
	public static void restoreFile() {
		// Rewrites the file from the section lines held in content.
		new ZenderenRestoreFile(FILENAME, content);
	}
	
	
	public ZenderenAddGui getAddGui() {
		return pduijavaaddgui;
	}
	
	public ZenderenAddGui getAddRepgen() {
		return pduijavaaddrepgen;
	}
	
	public void setShowDeveloperOptions(boolean x) {
		showDeveloperOptions = x;
	}
	
	protected boolean getShowDeveloperOptions() {
		return showDeveloperOptions;
	}


	
	public void setShowServersTab(boolean x) {
		showServersTab = x;
	}
	
	protected boolean getShowServersTab() {
		return showServersTab;
	}

	public void setShowDatabasesTab(boolean x) {
		showDatabasesTab = x;
	}
	
	protected boolean getShowDatabasesTab() {
		return showDatabasesTab;
	}

	public void setShowLoginTab(boolean x) {
		showLoginTab = x;
	}
	
	protected boolean getShowLoginTab() {
		return showLoginTab;
	}

	public void setShowTranslationTab(boolean x) {
		showTranslationTab = x;
	}
	
	protected boolean getShowTranslationTab() {
		return showTranslationTab;
	}
	
}
