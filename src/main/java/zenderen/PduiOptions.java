package zenderen;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import garvinia.DiffColor;
import garvinia.GarviNia;
import garvinia.JGScrollableArea;
import garvinia.Profiler;
import garvinia.TimestampPrintStream;
import garvinia.TranslationTable;

/**
 * Steuerungs-Flags:
 * <br>helpBaseURL: Host, auf dem das Service-Script liegt, welches die Help-Files servieren soll.
 * 
 */
public class PduiOptions
{
	public String prodressIcon = "prodress.png";
	public String userHome	= System.getProperty ("user.home") + File.separator;
	
	// Highlighting via Farben
	public Color	highlightedMode = new Color (202, 255, 255);				// Background der Radiobuttons im Theme
	public DiffColor	highlightedLineBackground = new DiffColor (181, 210, 255);
	public Color	highlightedLineForeground = new Color (0, 0, 0);
	public Color	highlightedFocus    = new Color (202, 255, 255);	// Highlight für Widget mit Focus
	public Color	reverseForeground = new Color (255, 255, 255);
	public Color	reverseBackground = new Color (0, 255, 0);
	
	public Color	disabledForeground = SystemColor.textText;
	public Color	disabledBackground = SystemColor.control;


	public boolean askDatabases = true;
	public boolean askCommands = false;
	public boolean askServers  = false;
	
	public String  loginCaption;
	public ArrayList<String>  loginCommandsText  =  new ArrayList<String>();
	public ArrayList<String>  loginCommandsPrg   =  new ArrayList<String>();
	public ArrayList<String>  loginParams        =  new ArrayList<String>();
	public ArrayList<ArrayList<String>> loginParamsNames  =  new ArrayList<ArrayList<String>>();
	public ArrayList<ArrayList<String>> loginParamsValues =  new ArrayList<ArrayList<String>>();
	public boolean loginSendUserName = false;		// /pw:username


	public boolean loginAlwaysOnTop  = true;			// Das Loginfenster liegt immer ganz oben, ist damit also nicht überdeckbar. Default true, damit eigenmächtige Toolwindows das Loginfenster nicht überdecken.
	
	public ArrayList	picpath	= new ArrayList ();

	public String htmlViewer;

	public String printPrg = "midevia";
	
	public boolean writePdfx = false;		// Für midevia - schreibe die PDF/X Extensions

	
	public Font inputFont = new Font ("arial", Font.PLAIN, 12);
	public Font toolBarFont = new Font ("arial", Font.PLAIN, 10);
	
	public PduiHotkeyOptions hotKeys = new PduiHotkeyOptions ();
	
	public String authenticationMethod = "";
	
	public DiffColor secondLineHighlight = new DiffColor(0,5,20);			// Optionale Hervorhebung für Brot-und-Butter Inputfelder und Tabellen

	private String pdfFontDir;
	
	public String getpdfFontDir() {
		return pdfFontDir;
	}

	public void setPdfFontDir(String value) {
		try {
			pdfFontDir = new File(value).getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			pdfFontDir = new File(value).getAbsolutePath();
		}
	}
	
	// Settings für 5250 Maskengestaltung
	public int cellWidth	= 7;
	public int cellHeight	= 15;

//
// Arbeiten bei Comboboxen mit asynchronem Nachladen?
//
	
	public int usePort = 0;
	
	public boolean comboboxLoadDelayed = false;
	public boolean comboboxForceReload = false;		// Immer beim Betreten einer Combobox neu nachladen 
	
	public String sendDbPrefixArg;

	public boolean allowsDemo = false;		// Darf in runDemo oder runVorlage Parametern einen Gaststatus einschalten
	
	public boolean compressFields = false;

	
	public double minFontSize = 9.0;

	public boolean useTreeMenu = !GarviNia.isRDPSession();
	public boolean menuAutoClose = true;

	public boolean loopLoginDlg = true;
	
	public String helpBaseURL = "";		// Zusammen mit helpModule kann so eine Helpdatei über ein AJAX Script vom Applikationsserver geholt werden
	
	public Profiler profiler;
	
	public boolean sendNullEvents=false;		

	public boolean debugTransactions=false;

	public char echoChar = '*';

	public int socketTimeoutSecs = 2 * 60;
	
	public TranslationTable translationTable = new TranslationTable();		// Übersetzungstabelle für Leads, Labels, Überschriften...
	
	public String tempdir 			= System.getProperty ("java.io.tmpdir") + File.separator;
	public String imageCacheDir     = System.getProperty("java.io.tmpdir") + File.separator + "imageCache" + File.separator;
	
	public int urlConnectionTimeout = 5 * 1000;

	public static final int COMBOTEXT_UNDEFINED = 0; // nicht definiert
	public static final int COMBOTEXT_KEY   = 1; // key
	public static final int COMBOTEXT_LABEL = 2; // label
	public static final int COMBOTEXT_BOTH  = 3; // key - label
	public int comboboxText = COMBOTEXT_BOTH;
	
	public int comboboxToolTip = 30;
	
	public String emailHost;
	
	public String emailUser;
	public String emailPassword;
	public String emailFromAddress;
	public String emailLogfile;

	public boolean emailPopBeforeSmtp = false;		// Soll vor dem Versand ein POP3 Login stattfinden?

	public String emailCommand;
	
	public String getEmailFromUser() {
		return emailUser;
	}

	public void setEmailFromUser(String value) {
		emailUser = value;
	}

	public String favoritesFile = System.getProperty("user.home") + File.separator + "faves.pcf";
	public int treeMenuFontSize = 12;
	
	public boolean showButtonBar = true;
	public boolean centerLoginDialog = true;
	
	public String password;
	public String user;
	
	public boolean limitGateserverProtocol = true;
	
	public String companyName;
	
	public boolean menuShowDatabasename = false;
	public String menuTitle = "Prodress@Net";
	public boolean menuShowLogo = true;
	public String menuLogoImagePath;
	public Color menuTransparentBackground = new Color(255,255,255,176);
	
	public boolean logNetworkEvents = false;

	public Color defaultBackgroundColor = null;		// Wenn gesetzt, wird auf alle Client Module angewendet (Java-Fenster und Menü)
	
	public int instanceCheckPort = 0;				// Wenn ungleich Null, prüfe ob noch ein zweiter Prodress-NET läuft
	
	public double maxLogSize = 1024;				// Wenn das Log größer wird als dieser Wert (in KByte), wird ein Backup gemacht und die PRONET.LOG gelöscht
	
	public boolean enableBalloonTips = false;

	public String helpModule = "";					// Wenn gesetzt, wird das Framework umgestellt für  Help Ajax-Mechanismus für einen Servleting Server
	
	public int debugServer = -1;								// Wenn größer 0, dann wird für Debugzwecke ein Serveradapter gestartet, der das Serververhalten simuliert bei Pagemode bzw. Subfilesimulation
	
	public boolean useDesignShapes = false;

	public Color getBalloonTipColor() {
		return BalloonTip.getColor();
	}
	public void setBalloonTipColor(Color value) {
		BalloonTip.setColor(value);
	}
	
	private String logfile;
	public String getlogfile() {
		return logfile;
	}
	public void setLogfile(String value) {
		logfile = value;
		if (logfile != null && logfile.length() > 0) {
			try {
				GarviNia.setLogfile(logfile + InetAddress.getLocalHost().getHostName() + ".log");
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean useRepaintManager = false;
	public boolean getUseRepaintManager() {
		return useRepaintManager;
	}
	public void setUseRepaintManager(boolean value) {
		useRepaintManager = value;
		JGScrollableArea.useRepaintManager(useRepaintManager);
	}
	
	private String profileTo;
	public String getProfileTo() {return profileTo;}
	public void setProfileTo(String value) {
		profileTo = value;
		if (profileTo != null && profileTo.length() > 0) {
			profiler = new Profiler(profileTo);
			profiler.reset("START");
			Profiler.idleMeter.start();
		}
	}

	
	public int tobitTimeout = 300000;
	public String tobitMailControlFileExtension = ".mail";
	public String tobitMailFolder;

	public String tobitFaxFolder;
	public String tobitFaxControlFileExtension = ".fax";
	public String tobitFaxOwner;
	public String tobitFaxNumberOverride;
	public String tobitMailAddressOverride;
	public String tobitDebugFolder;
	public String tobitCopyFolder;
	public boolean tobitWaitTillSend = true;
	public String tobitFaxIncludeFile;	// Falls mit Parametern wie -T3 oder -W3
	public String tobitMailIncludeFile;	// Etwa -itobit.inc oder -Mi:\KB\windows\system\directm.inc
	public String pelmeZaInputFolder;
	public String pelmeZaOutputFolder;
	
	
	public void setTobitIncludeFile(String filename) {
		String filenames[] = filename.split(File.pathSeparator);
		// Enthält dieses Argument den Dateinamen für Fax und Mail
		tobitFaxIncludeFile  = filenames[0];
		tobitMailIncludeFile = filenames.length > 1 ? filenames[1] : filenames[0];
	}

	public String getTobitIncludeFile() {
		return tobitFaxIncludeFile + File.pathSeparator +  tobitMailIncludeFile;
	}
	
	public int pelmeZaServerPort = 3999;
	public int pelmeZaServerThreads = 5;
	public int pelmeZaTimeout = 20000;
	public String pelmeZaServer;
	
	public String signotecPath;
	
	public String softPhoneCommand;
	
	public boolean oldPrintDialog = false;

	public boolean doublePrintWarning = false;
	
	public boolean logAllTraffic = false;
	public boolean showServersTab = true;
	public boolean showDatabasesTab = true;
	public boolean showLoginTab = true;
	public boolean showTranslationTab = true;
	public boolean smartMouseCursor = true;
	
	private String validDateRange;
	public boolean doSetup;
	/**
	 * Setzt den gültigen Datumsbereich.
	 * Format in punktierter Notation "01.01.2000-31.12.2020"; null ist erlaubt.
	 * @param range
	 * @throws IllegalArgumentException wenn das Format nicht passt
	 */
	public void setValidDateRange (String range)
	{
		if (range != null && !range.matches("[0-3]\\d\\.[0-1]\\d\\.\\d{4}-[0-3]\\d\\.[0-1]\\d\\.\\d{4}"))
		{
			throw new IllegalArgumentException ("No Valid Date Range: " + range + "\nNeeds to be like" +" 01.01.2000-31.12.2020");
		}
		validDateRange = range;
	}	
	public String getValidDateRand()
	{
		return validDateRange;
	}
	private boolean developerMode = false;
	public void setDeveloperMode(boolean developerMode)
	{
		this.developerMode = developerMode;
		TimestampPrintStream.setWriteTimeStamp(!developerMode);
	}
	public boolean getDeveloperMode()
	{
		return (developerMode);
	}
	
	public boolean useOfflineImage  = false;
	
	public boolean loadImagesDirect = false;
	public boolean showPrintingButtonDialog = false;
	public boolean proprtAutoOrientation = true;
	public String proprtDebugFolder;		// Verzeichnis, aus dem die Druckdefinitionen von midevia gelesen werden können, unabhängig von der Versionsnummer. Wenn auf null, dann werden die Dateien aus *_pdf.jar gelesen
	public String printerResolutionFile;
	
	public String saveAllMergefiles;
	
	public boolean autostartFavorites = false;
	
	public String updaterURL = "https://updater.example/download/updater.txt";
	
	public PduiOptions ()
	{

		this.hotKeys.add (new PduiKey("f1"),  new PduiKey("f1"), false,"Hilfe", 		"HELP", 			 1);
		this.hotKeys.add (new PduiKey("f2"),  new PduiKey("f2"), true, 	 "Ende", 		"EXIT", 			 2);
		this.hotKeys.add (new PduiKey("f3"),  new PduiKey("f3"), false,  "Neu", 			"MODIFY", 			 3);
		this.hotKeys.add (new PduiKey("f4"),  new PduiKey("f4"), true,   "Ok", 				"OK", 			 	 4);
		this.hotKeys.add (new PduiKey("f5"),  new PduiKey("f5"), true, 	 "Speichern", 	"GO", 				 5);
		this.hotKeys.add (new PduiKey("f6"),  new PduiKey("f6"), true,   "Match", 			"", 		 		 6);
		this.hotKeys.add (new PduiKey("f7"),  new PduiKey("f7"), true,   "Suchen", 			"SEARCH",	 		 7);
		this.hotKeys.add (new PduiKey("f8"),  new PduiKey("f8"), false,  "Zurück", 	"CANCEL", 		 8);
		this.hotKeys.add (new PduiKey("f9"),  new PduiKey("f9"), false,  "", 	"", 					9);
		this.hotKeys.add (new PduiKey("f10"), new PduiKey("f10"),false,  "", 	"", 		 			10);
		this.hotKeys.add (new PduiKey("f11"), new PduiKey("f11"),true,   "Löschen", "", 		 		11);
		this.hotKeys.add (new PduiKey("f12"), new PduiKey("f12"),true,   "Einfügen", "", 		 		12);
		
		if ( GarviNia.isMac() && (emailCommand == null || emailCommand.isEmpty()) )		// Unter Mac gibt es kein Mailclient, wir brauchen deshalb ein Script das sich um MacMail kümmert
		{
			emailCommand = "./prodressmail.applescript s$subject c$content a$attachment r$recipient";
		}
	}

}
