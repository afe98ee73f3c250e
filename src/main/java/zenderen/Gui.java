/*
 * Starts the desktop client and carries its shared state. main() creates one Gui and repeats
 * run(String[]) then waitForEventLoops() for as long as the loopLoginDlg option stays set. run
 * reads an INI-style configuration with a StreamTokenizer into the server list, the database list
 * and a PduiOptions object. It then applies command-line overrides, builds an EventLoop on a
 * JGThread, and logs in on the Swing thread either directly or through a dialog. Events go to the
 * backend as strings over a Connection, and replies that carry data are matched to data packets
 * kept in an insertion-ordered map. A background thread can also fetch update files listed at a
 * configured URL.
 */
package zenderen;

import welletro.CommAddr;
import welletro.Connection;
import welletro.GateserverRedirector;
import welletro.TunnelClient;

import debug.DebugServer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import garvinia.Checker;
import garvinia.CommandEntry;
import garvinia.DiffColor;
import garvinia.GarviNia;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;
import garvinia.JGThread;

/**
 * Dies ist die Hauptklasse!
 */
public class Gui {
  /**
   * Assigned once in the static initializer from the "gui.version" property of the bundled
   * version.properties resource, falling back to "Unknown".
   */
  public static final String VERSION;
  public static final int PROTOCOL_VERSION = 110;
  public static final int GATESERVER_PROTOCOL = 7;
  public static final String DEMO_PROTOCOL = "-2";
  public static final String REMOVE_WORKPACKET_MARKER = "~";

  // Definitionen der Kommunikation zwischen Frond- und Backend
  // Event-Codes ----------------------------------------------------------------------------------------------------------------------
  // vom Front- zum Backend
  public static final String EVENT_NOTHING = "__";
  /**
   * Every code here and below is a distinct two-letter string. sendEventDirect's logging maps a
   * code back to the first public String field with an equal value, so a new constant must not
   * reuse any existing value.
   */
  public static final String EVENT_CONTROL_TRIGGERED = "za";
  public static final String EVENT_FORM_CLOSED = "zb";
  public static final String EVENT_KEY_RELEASED = "zc";
  public static final String EVENT_BEFORE_FIELD = "zd";
  public static final String EVENT_AFTER_FIELD = "ze";
  public static final String EVENT_END_INPUT = "zf";
  public static final String EVENT_SYNC_FIELD = "zg";
  public static final String EVENT_CONTINUE = "zh";
  public static final String EVENT_ARR_CURR = "zi";
  public static final String EVENT_KEY_RELEASED_WILLWAIT = "zj";
  public static final String EVENT_USER_SPECIFIED = "zk";
  public static final String EVENT_BEFORE_DELETE_ROW = "zl";
  public static final String EVENT_BEFORE_INSERT_ROW = "zm";
  public static final String EVENT_AFTER_DELETE_ROW = "zn";
  public static final String EVENT_AFTER_INSERT_ROW = "zo";
  public static final String EVENT_ENABLE_ARMED_RECORD = "zp";
  public static final String EVENT_PANEL_ACTIVATED = "zq";
  public static final String EVENT_FILL_COMBOBOX = "zr";
  public static final String EVENT_LAST_KEY = "zs";
  public static final String EVENT_PING = "zt";
  public static final String EVENT_AFTER_INPUT = "zu";
  public static final String EVENT_SYNCANDSAVE_FIELD = "zv";
  public static final String EVENT_ASK_PERSISTANT_FIELDS = "zw";
  public static final String EVENT_KEEPALIVE = "zx";
  public static final String EVENT_SAVEMASK = "zy";
  public static final String EVENT_RESETMASK = "zz";
  public static final String EVENT_ABORT = "ya";
  public static final String EVENT_NEEDHELPFILE = "yb";
  public static final String EVENT_NEEDVERSIONINFORMATION = "yc";
  public static final String EVENT_NEED_I18N_FILE = "yd";
  public static final String EVENT_TOGGLE_PROFILING = "ye";
  public static final String EVENT_GETPROVISIONINFO = "yf";

  // vom Backend zum Frontend
  public static final String CMD_QUIT = "aa";
  /**
   * These use the same two-letter scheme as the event codes. Adding a code that equals any other
   * public String constant would make the traffic log show the wrong field name.
   */
  public static final String CMD_SHOWMESSAGE = "ab";
  public static final String CMD_SHOWHELP = "ac";
  public static final String CMD_RUNMENU = "ad";
  public static final String CMD_DISPLAYWINDOW = "ae";
  public static final String CMD_CLOSEWINDOW = "af";
  public static final String CMD_SET_WINDOWTITLE = "ag";
  public static final String CMD_ENABLE_COMMANDS = "ah";
  public static final String CMD_PREPARE_INPUT = "ai";
  public static final String CMD_DISPLAY_TO_WINDOW = "aj";
  public static final String CMD_POP_ENABLED_CTRLS = "ak";
  public static final String CMD_CLEARWINDOW = "al";
  public static final String CMD_CONTINUE_INPUT = "am";
  public static final String CMD_WHERE_IS_FOCUS = "an";
  public static final String CMD_RESET_ENABLED_CONTROLS = "ao";
  public static final String CMD_FORK = "ap";
  public static final String CMD_DATAPACKET = "aq";
  public static final String CMD_FILLCOMBOBOX = "ar";
  public static final String CMD_GET_LAST_KEY = "as";
  public static final String CMD_SET_WINDOWSTATUSTEXT = "at";
  public static final String CMD_OPENSTREAM = "au";
  public static final String CMD_PRINTTOSTREAM = "av";
  public static final String CMD_EXECUTESTREAM = "aw";
  public static final String CMD_FILEEXISTS = "ax";
  public static final String CMD_RUNWORKPACKET = "az";
  public static final String CMD_SCROLLTO = "ba";
  public static final String CMD_DISPLAY_AT = "bb";
  public static final String CMD_FIND_PROTOCOL_VERSION = "bc";
  public static final String CMD_DISPLAYFORM = "bd";
  public static final String CMD_PREPARE_PROMPT = "be";
  public static final String CMD_GETKEY = "bf";
  public static final String CMD_UPDATE_HOTKEYS = "bg";
  public static final String CMD_ENABLE_FIELDS = "bh";
  public static final String CMD_INSERT_LINE = "bi";
  public static final String CMD_SET_KEY_LABEL = "bj";
  public static final String CMD_RUN_REGISTERED_WORKPACKET = "bk";
  public static final String CMD_CLEARRECORD = "bl";
  public static final String CMD_SETCURRENTWINDOW = "bm";
  public static final String CMD_DELETE_ROW = "bn";
  public static final String CMD_ACTIVATE_PANE = "bo";
  public static final String CMD_SCROLLBY = "bp";
  public static final String CMD_SETWINDOWVISIBLE = "bq";
  public static final String CMD_ENDTRANSACTION = "br";
  public static final String CMD_FILLCOMBOBOX_DELAYED = "bs";
  public static final String CMD_DISPLAYMATCHWINDOW = "bt";
  public static final String CMD_SET_FOCUS_TO = "bu";
  public static final String CMD_DEMO_SYNC_FIELD = "bv";
  public static final String CMD_DEMO_COMBOBOX_OPEN = "bw";
  public static final String CMD_DEMO_SHOW_TEXT = "bx";
  public static final String CMD_QUITDEMO = "by";
  public static final String CMD_STREAMOPTION = "bz";
  public static final String CMD_OPENWORDDOCUMENT = "ca";
  public static final String CMD_SETWORDDOCUMENTFIELD = "cb";
  public static final String CMD_CLOSEWORDDOCUMENT = "cc";
  public static final String CMD_LISTPRINTERS = "cd";
  public static final String CMD_STARTENDTRANSACTION = "ce";
  public static final String CMD_SENDMAIL = "cf";
  public static final String CMD_ENABLEPANE = "cg";
  public static final String CMD_ASKFORFILE = "ch";
  public static final String CMD_SETEXITCODE = "ci";
  public static final String CMD_BEEP = "cj";
  public static final String CMD_MOVEPANE = "ck";
  public static final String CMD_SHOWCONTROL = "cl";
  public static final String CMD_MOVECONTROL = "cm";
  public static final String CMD_HIDEPANE = "cn";
  public static final String CMD_PLAYSOUND = "co";
  public static final String CMD_FILLFIELDS = "cp";
  public static final String CMD_ADJUSTMATCHCODE = "cq";
  public static final String CMD_CLEARCOMBOBOX = "cr";
  public static final String CMD_SCROLLTOWITHRECORD = "cs";
  public static final String CMD_FILETRANSFER = "ct";
  public static final String CMD_DISPLAY_IMAGE = "cu";
  public static final String CMD_GET_IMAGE_FILE = "cv";
  public static final String CMD_CONTROLSETBG = "cw";
  public static final String CMD_CONTROLSETFG = "cx";
  public static final String CMD_CLOSESTREAM = "cy";
  public static final String CMD_UPDATECHART = "cz";
  public static final String CMD_GATESERVERPROTOCOL = "da";
  public static final String CMD_COLORPANE = "db";
  public static final String CMD_PRINTCHART = "dc";
  public static final String CMD_SETSCREENRECORDPRINTCOLUMNNAME = "dd";
  public static final String CMD_SETSCREENRECORDPRINTINFO = "de";
  public static final String CMD_PERSISTANT_FIELDS_LOADSAVE = "df";
  public static final String CMD_GET_MATCHCODE_SELECTION = "dg";
  public static final String CMD_SHOW_INPUT_DIALOG = "dh";
  public static final String CMD_GET_LOCALE = "di";
  public static final String CMD_SET_ENCODING = "dj";
  public static final String CMD_GET_STREAMCONTENT = "dk";
  public static final String CMD_ASKFORFILES = "dl";
  public static final String CMD_GETLANGUAGE = "dm";
  public static final String CMD_OPENURL = "do";
  public static final String CMD_SETREQUIRED = "dp";
  public static final String CMD_CBALLOWFREEENTRY = "dq";

  // Rueckgabe-Codes fuer CMD_SHOWMESSAGE
  public final static int PDUI_NONE = 0;
  /**
   * Each value is a distinct power of two (1, 2, 4 … 32), with PDUI_NONE as 0, so no two codes
   * share a bit.
   */
  public final static int PDUI_YES = 1;
  public final static int PDUI_NO = 2;
  public final static int PDUI_OK = 4;
  public final static int PDUI_CANCEL = 8;
  public final static int PDUI_RETRY = 16;
  public final static int PDUI_IGNORE = 32;

  // sind Rueckgabewerte. Sollen Fehler im Verbindungsaufbau und Startprozess deutlich machen.
  public final static int GATESERVER_FAILURE = 0;
  public final static int GATESERVER_SUCCESS = 1;
  public final static int GATESERVER_DEMO_CLIENT = 2;
  public final static int GATESERVER_DEMO_TEACHER = 3;
  public final static int GATESERVER_FAILUREV3 = 4;
  public final static int GATESERVER_SUCCESSV3 = 5;
  public final static int GATESERVER_TUNNEL_RECONNECT = -4;
  public final static int GATESERVER_TUNNEL_RECONNECT_DIRECT_LINK = -5;

  // Konstanten fuer CLIENT_CONNECT
  public final static int CLIENT_CONNECT_ACTIVE = 1;
  public final static int CLIENT_CONNECT_PASSIVE = 2;

  // Konstanten fuer demo
  static final int DEMO_NONE = 0;
  static final int DEMO_CLIENT = 1;
  static final int DEMO_TEACHER = 2;

  static final int LOCKED_BY_US = 1;
  static final int LOCKED_BY_OTHER = 2;
  static final int LOCK_INVALID = 3;
  static final int LOCK_DONTCHANGE = 4;
  
  static final String FIELD_SEPARATOR = "\b";

  /**
   * Shared by every Gui instance. The direct-login path uses it to turn the first configured
   * server and database into the address and database it actually connects to.
   */
  private static GateserverRedirector theRedirector;
  /**
   * Static, so the name set by the last constructor or run(String[]) call is the one that
   * getConfigFilename and the error dialogs report.
   */
  private static String configFilename; // Dateiname der Konfigurationsdatei.
  /**
   * readConfigFile(StreamTokenizer) replaces both lists. Command-line overrides are inserted at
   * index 0 after reading, because the direct login and the order offered to the login dialog
   * start from the front.
   */
  private ArrayList<Server> myServers = new ArrayList<>();
  private ArrayList<String> myDatabases = new ArrayList<>();
  private static JFrame myMainFrame;
  private static PduiOptions myGuiOptions;
  /**
   * Insertion order matters: with protocol versions below 82, fillDataPacket fills the most
   * recently created packet, which is the last entry of this map.
   */
  private LinkedHashMap<String, PduiDataPacket> myDataPackets;
  private JGThread myMainThread;
  /**
   * isConnected requires both this and myFrontServer to be non-null.
   */
  private Connection myBackServer;
  private EventLoop myFrontServer;
  private static JApplet myParentApplet;
  private DlgLogin myDlg;
  private boolean myConfigFileRead;
  private Dimension myStandardCell;
  private Insets myStandardInsets;
  private boolean myAllowsShow = true;
  /**
   * Raw list that may hold JGThread objects or other objects. Every access synchronizes on the
   * list itself, and waitForEventLoops drains it.
   */
  private static ArrayList myActiveEventLoops;
  private static PduiGlobalPopup myPopupMenu;
  private static PduiFrame myModalFrame;
  /**
   * Holds the currently running ping Process, not a Thread. The shutdown hook added by startPinger
   * destroys it.
   */
  private static Process myPingerThread;
  /**
   * Stays at 4 until setGateserverProtocol is called.
   */
  private int myGateserverProtocol = 4;
  /**
   * Static, so the instance check runs at most once per process even when main loops back through
   * run(String[]).
   */
  private static boolean myIsInstanceCheckDone;
  private static ServerSocket theInstanceCheckSocket; // bleibt offen, solange der Client laeuft

  static {
    // Runs once when the class loads, before any constructor, so getOptions() and the redirector
    // already exist when the first instance is built.
    Properties p = new Properties();
    try {
       // If the resource cannot be read, the exception is printed and VERSION keeps the "Unknown"
       // fallback instead of aborting class loading.
       p.load(GarviNia.getSystemResourceAsStream("version.properties"));
    } catch (Exception e) {
       e.printStackTrace();
    }
    VERSION = p.getProperty("gui.version", "Unknown");

    theRedirector = new GateserverRedirector();
    myMainFrame = null;
    myGuiOptions = new PduiOptions();
    myParentApplet = null;
    myActiveEventLoops = new ArrayList<>();
    // Without a display no popup is created, so every later use of myPopupMenu in the constructor
    // is guarded by the same headless check.
    myPopupMenu = GraphicsEnvironment.isHeadless() ? null : new PduiGlobalPopup();
    myModalFrame = null;
    myPingerThread = null;
    myIsInstanceCheckDone = false;
  }

  /**
   * The visible-window fields are reset per instance, while options, popup and event-loop list
   * stay static and shared.
   */
  public Gui() {
    myDataPackets = new LinkedHashMap<>();
    myBackServer = null;
    myFrontServer = null;
    myDlg = null;
    myConfigFileRead = false;

    // The standard cell and insets are only measured when a display exists, so getStandardCell and
    // getStandardInsets require a non-headless environment.
    if (!GraphicsEnvironment.isHeadless()) {
      myPopupMenu.setShowServersTab(myGuiOptions.showServersTab);
      myPopupMenu.setShowDatabasesTab(myGuiOptions.showDatabasesTab);
      myPopupMenu.setShowLoginTab(myGuiOptions.showLoginTab);
      myPopupMenu.setShowTranslationTab(myGuiOptions.showTranslationTab);
      // The measuring runs through JGSwingCmd because it creates a Swing component. Height is the
      // edit field's cell height plus its top and bottom insets; for example a cell height of 16
      // with insets 2 and 2 gives 20.
      new JGSwingCmd() {
        public void run() {
          PduiEditText edit = new PduiEditText(1);
          Insets insets = edit.getComponent().getInsets();
          myStandardCell = new Dimension(edit.getCellWidth(), edit.getCellHeight() + insets.top + insets.bottom);
          myStandardInsets = insets;
        }
      }.go();
    }
  }

  /**
   * Sets the static file name first, because readConfigFile() opens the file through
   * configFilename. The call does nothing if a configuration was already read by this instance.
   */
  public Gui(String configFile) {
    this();
    configFilename = configFile;
    readConfigFile();
  }

  /**
   * Setting the static applet reference makes isApplet() true for the whole process. After that, a
   * failed login in run no longer ends the JVM.
   */
  public Gui(JApplet parentApplet) {
    this();
    myParentApplet = parentApplet;
  }

  public static boolean isApplet() {
    return (myParentApplet != null);
  }

  public static JApplet getApplet() {
    return myParentApplet;
  }

  public void setAllowsShow(boolean flag) {
    myAllowsShow = flag;
  }

  public boolean allowsShow() {
    return myAllowsShow;
  }

  public static PduiFrame getModalFrame() {
    return myModalFrame;
  }

  public static void setModalFrame(PduiFrame frame) {
    myModalFrame = frame;
  }

  public PduiGlobalPopup getGlobalPopup() {
    return myPopupMenu;
  }

  /**
   * Returns a copy so callers can change the dimension without altering the shared standard cell.
   */
  public Dimension getStandardCell() {
    return (Dimension) myStandardCell.clone();
  }

  public Insets getStandardInsets() {
    // Copied for the same reason as the standard cell.
    return (Insets) myStandardInsets.clone();
  }

  public boolean isConnected() {
    return (myBackServer != null && myFrontServer != null);
  }

  public void setBackServer(Connection s) {
    myBackServer = s;
  }

  public void setFrontServer(EventLoop l) {
    myFrontServer = l;
  }

  public Connection getBackServer() {
    return myBackServer;
  }

  public EventLoop getFrontServer() {
    return myFrontServer;
  }

  /**
   * Yields an empty string whenever either server link is missing, instead of reaching into the
   * tunnel client.
   */
  public String getDatabase() {
    if (isConnected())
      return myBackServer.getTunnelClient().getDatabase();
    return "";
  }

  public static PduiOptions getOptions() {
    return myGuiOptions;
  }

  /**
   * Writes one event as consecutive strings: event code, parameter, work packet number and, from
   * front-server protocol 82 on, the packet ID. The method is synchronized on this Gui and
   * additionally on the connection, so two events never interleave on the wire. An IOException is
   * swallowed and is only reported when network logging is on.
   */
  public synchronized void sendEventDirect(final PduiInputManager sender, String event, String parameter, int workPacket, String packetID) {
    boolean logTraffic = getOptions().logNetworkEvents;
    String netEvent = null;
    if (logTraffic) {
      try {
        // Takes the text after the first '.', or the whole string when there is none because
        // indexOf returns -1. For example "x.zt" becomes "zt", which the loop below names as
        // EVENT_PING.
        String eventCode = event.substring(event.indexOf('.') + 1);
        // Reflection over this class's public fields finds the constant whose value equals the
        // code, so the log shows a readable name instead of the raw two letters.
        Field[] guiFields = this.getClass().getFields();
        for (int i = 0; i < guiFields.length; i++) {
          final Field field = guiFields[i];
          if (field.getType().equals(String.class) && field.get(String.class).equals(eventCode)) {
            netEvent = "\"" + field.getName() + "\"::\"" + parameter + "\"";
            break;
          }
        }
        // A code that matches no constant is still logged, marked as unknown with its raw value.
        if (netEvent == null) {
          netEvent = "Unknown: \"" + eventCode + "\"::\"" + parameter + "\"";
        }
      } catch (Exception iae) {
        iae.printStackTrace();
      }
    }
    try {
      // The sender is told that an event transaction starts before anything is written.
      if (sender != null)
        sender.startEventTransaction("");
      if (getOptions().profiler != null)
        getOptions().profiler.stamp("Send event: " + event);
      // Locking the connection keeps the strings of one event together even if code outside this
      // method writes to the same connection concurrently.
      synchronized (myBackServer) {
        myBackServer.sendString(event);
        myBackServer.sendString(parameter);
        myBackServer.sendString(Integer.toString(workPacket));
        // Older backends do not expect the packet ID, so sending it to a protocol below 82 would
        // shift every following field.
        if (myFrontServer.getProtocol() >= 82)
          myBackServer.sendString(packetID);
        myBackServer.flush();
      }
      if (logTraffic)
        System.out.println("Send Event " + netEvent);
    }
    catch (IOException ex) {
      if (logTraffic)
        System.out.println("Could not send " + netEvent + "\n  " + ex.getMessage());
    }
  }

  /**
   * Sends only the EVENT_ABORT code on the tunnel client's abort link rather than through
   * sendEventDirect. It locks just that link, not this Gui, so it does not wait for a
   * sendEventDirect call in progress. Failures are reported only when network logging is on.
   */
  public void sendAbortCommand() {
    boolean logTraffic = getOptions().logNetworkEvents;
    Connection link = myBackServer.getTunnelClient().getAbortLink();
    synchronized (link) {
      try {
        link.sendString(EVENT_ABORT);
        link.flush();
      } catch (Exception ex) {
        if (logTraffic)
          System.out.println("Could not send EVENT_ABORT\n  " + ex.getMessage());
      }
    }
  }

  /**
   * A work packet of -1 means none; the call continues through the four-argument overload.
   */
  public void sendEventDirect(PduiInputManager sender, String event, String parameter) {
    sendEventDirect(sender, event, parameter, -1);
  }

  /**
   * An empty packet ID is sent when the caller has none. It only reaches the wire for protocol 82
   * and later.
   */
  public void sendEventDirect(PduiInputManager sender, String event, String parameter, int workPacket) {
    sendEventDirect(sender, event, parameter, workPacket, "");
  }

  /**
   * Parses command-line flags, reads the configuration, applies the flags as overrides and then
   * starts the session. Flags that take a value consume the following argument through ++i.
   * Unrecognised arguments are ignored.
   */
  public void run(String[] args) {
    String inifile = null;
    String username = null;
    String password = null;
    String ipAndPort = null;
    String database = null;
    String prg = null;
    ArrayList prgArgs = new ArrayList();

    for (int i = 0; (i < args.length) && (inifile == null); i++) {
      if (args[i].equalsIgnoreCase("-user")) {
        username = args[++i];
      }
      else if (args[i].equalsIgnoreCase("-pw")) {
        password = args[++i];
      }
      else if (args[i].equalsIgnoreCase("-localIp")) {
        // Consumes and discards the value so that it is not treated as the next flag.
        ++i; // Argument wird nicht mehr gebraucht
      }
      else if (args[i].equalsIgnoreCase("-server")) {
        ipAndPort = args[++i];
      }
      else if (args[i].equalsIgnoreCase("-database")) {
        database = args[++i];
      }
      else if (args[i].equalsIgnoreCase("-prg")) {
        prg = args[++i];
      }
      else if (args[i].equalsIgnoreCase("-arg")) {
        prgArgs.add(args[++i]);
      }
      else if (args[i].equalsIgnoreCase("-lognet")) {
        getOptions().logNetworkEvents = true;
      }
      else if (args[i].equalsIgnoreCase("-noini")) {
        // Marking the configuration as already read makes readConfigFile() return at once, so no
        // file is opened.
        myConfigFileRead = true;
      }
    }
    // A first argument not starting with '-' names the configuration file. For example "my.ini
    // -user x" selects my.ini, while "-user x" falls back to zenderen.ini.
    configFilename = (args.length > 0 && !args[0].startsWith("-") ? args[0] : "zenderen.ini");
    readConfigFile();
    // These inserts must come after readConfigFile, which replaces both lists. Index 0 puts the
    // override first for direct login and in the dialog.
    if (database != null)
      myDatabases.add(0, database);
    if (ipAndPort != null)
      myServers.add(0, new Server(ipAndPort));
    // The program goes to the front of both parallel lists, so loginCommandsPrg.get(0) in run
    // starts it and its label stays paired with it.
    if (prg != null) {
      getOptions().loginCommandsText.add(0, prg);
      getOptions().loginCommandsPrg.add(0, prg);
    }

    myPopupMenu = new PduiGlobalPopup();
    // Runs before any window opens, so a second copy of the client stops here.
    checkForOtherInstance(getOptions().instanceCheckPort);
    System.out.println("Startet at "+GarviNia.now());
    System.out.println("Gui version is " + VERSION);
    System.out.println("Java version is "+System.getProperty("java.version"));
    System.out.println("Using look and feel: "+UIManager.getLookAndFeel().getName());
    System.out.println("File encoding: "+System.getProperty("file.encoding"));
    PduiIcon.setProdressIcon(getOptions().prodressIcon); // das muss vor dem ersten Aufruf von Login passieren, da dort schon ein Icon gebraucht wird.
    // Username and password are still null unless both were given. In that case the private run
    // uses the login dialog.
    run(username, password, prgArgs);
  }
  
  /**
   * A port of 0 turns the check off. Otherwise binding a ServerSocket on the port fails while
   * another instance holds it, which shows an error dialog and exits with code 1. The socket is
   * kept in a static field, so the port stays bound while this client runs.
   */
  private void checkForOtherInstance(int port) {
    if (port == 0 || myIsInstanceCheckDone)
      return;
    
    myIsInstanceCheckDone = true;
    try {
      theInstanceCheckSocket = new ServerSocket(port);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(
    		null,
    		Messages.getString("Gui.SecondInstance"),
    		Messages.getString("Gui.AlreadyStarted"),
    		JOptionPane.ERROR_MESSAGE);
      System.exit(1);
      ex.printStackTrace();
    }
  }

  /**
   * Reads the configuration from a URL instead of a file, then starts with no credentials, so
   * login always goes through the dialog. A read failure shows a warning and exits with code 1.
   */
  public void run(URL configFile) {
    try {
      InputStreamReader isr = new InputStreamReader(configFile.openStream());
      BufferedReader br = new BufferedReader(isr);
      StreamTokenizer st = new StreamTokenizer(br);
      readConfigFile(st);
    } catch (IOException ex) {
      new JGSwingCmd() {
        @Override
        public void run() {
          JOptionPane.showMessageDialog(null, Messages.getString("Gui.CouldNotReadConfigFile"), Messages.getString("Gui.Fehler"), JOptionPane.WARNING_MESSAGE);
        }
      }.go();
      System.exit(1);
    }
    run(null, null, new ArrayList());
  }

  /**
   * UI defaults are set here, before the event loop and login dialog create components, because
   * Swing reads UIManager values when a component is built. The configured background colour is
   * applied to each listed component kind only when one is set.
   */
  private void run(String username, String password, ArrayList prgArgs) {
    UIManager.put("CheckBox.icon", new PduiCheckBox.CheckBoxIcon(getOptions().highlightedFocus));
    if (getOptions().defaultBackgroundColor != null) {
      UIManager.put("Panel.background", getOptions().defaultBackgroundColor);
      UIManager.put("MenuBar.background", getOptions().defaultBackgroundColor);
      UIManager.put("Menu.background", getOptions().defaultBackgroundColor);
      UIManager.put("MenuItem.background", getOptions().defaultBackgroundColor);
      UIManager.put("OptionPane.background", getOptions().defaultBackgroundColor);
      UIManager.put("ToolBar.background", getOptions().defaultBackgroundColor);
      UIManager.put("TabbedPane.background", getOptions().defaultBackgroundColor);
      UIManager.put("CheckBox.background", getOptions().defaultBackgroundColor);
      UIManager.put("Button.background", getOptions().defaultBackgroundColor);
      UIManager.put("Label.background", getOptions().defaultBackgroundColor);
      UIManager.put("PopupMenu.background", getOptions().defaultBackgroundColor);
      UIManager.put("Viewport.background", getOptions().defaultBackgroundColor);
    }

    try {
      // The first configured login program is the one the event loop runs. At least one must come
      // from a command entry or from -prg. If the loop cannot be created, the error is shown and
      // the session is not started.
      myFrontServer = new EventLoop(this, getOptions().loginCommandsPrg.get(0));
    }
    catch (IOException ex) {
      javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), Messages.getString("Gui.Fehler"), javax.swing.JOptionPane.ERROR_MESSAGE);
      return;
    }
    myMainThread = new JGThread(myFrontServer);
    // Registering the thread lets waitForEventLoops block on it, and lets quit and getOpenPrograms
    // find it.
    addEventLoop(myMainThread);

    // Loginvorgang im Swing-Thread ausfuehren
    new JGSwingCmd() {
      public void run() {
        boolean success = false;
        // Direct login needs both username and password; with only one of them the dialog is used.
        if (username != null && password != null) {
          // Clearing loopLoginDlg stops main from looping back into another login once this
          // session ends.
          getOptions().loopLoginDlg = false;
          // The first server and first database are used, so both lists must be non-empty.
          GateserverRedirector.ConnectInfo connectInfo =
                  theRedirector.getRedirection(
                          (myServers.get(0)).getIpAndPort(),
                          myDatabases.get(0)
                  );
          TunnelClient tc = new TunnelClient(username, password, connectInfo.database, connectInfo.ipAndPort);
          success = tc.login(myFrontServer, myMainThread, getOptions().loginCommandsPrg.get(0), GarviNia.list2StringArr(prgArgs), null, false);
        }
        else {
          success = login();
        }
        // A failed login ends the process with code 1, except inside an applet.
        if (!success && !isApplet())
          System.exit(1);
      }
    }.go();
  }

  public static GateserverRedirector getGateserverRedirector() {
    return theRedirector;
  }

  //-------------------------------------------------------------------------------
  // Loginvorgang
  //-------------------------------------------------------------------------------

  private boolean login() {
    // The icon is loaded before the dialog is built, which needs it. The dialog is created once
    // per instance and reused when main loops back.
    PduiIcon.getProdressIcon();
    if (myDlg == null)
      myDlg = new DlgLogin(this, myServers, myDatabases);
    // The update check runs on its own thread while the dialog is shown.
    doSomeCoolStuff();
    if (myDlg.doLogin())
      return true;
    else
      return false;
  }

  /**
   * Reads one token. End of input and a numeric value of 0 give false; any other number gives
   * true. For example "showServersTab = 1" sets true, since '=' is treated as whitespace.
   */
  private static boolean readBoolOption(StreamTokenizer st) throws IOException {
    if (st.nextToken() == StreamTokenizer.TT_EOF)
      return false;
    if ((int) (st.nval) == 0)
      return false;
    return true;
  }

  /**
   * Accepts "null", the system colour keywords "control" and "window", or three numbers for red,
   * green and blue with an optional fourth for alpha. The token after blue is inspected: a number
   * becomes alpha, anything else is pushed back so it is read as the next entry. For example "255
   * 0 0 128" gives a half-transparent red, while "255 0 0" followed by a key gives alpha 255.
   */
  private static java.awt.Color readColor(StreamTokenizer st) throws IOException {
    if (st.nextToken() == StreamTokenizer.TT_EOF)
      return null;
    if (st.ttype == StreamTokenizer.TT_WORD && st.sval.equals("null"))
      return null;
    if (st.ttype == StreamTokenizer.TT_WORD && st.sval.equals("control"))
      return SystemColor.control;
    if (st.ttype == StreamTokenizer.TT_WORD && st.sval.equals("window"))
      return SystemColor.window;
    int red = (int) st.nval;
    if (st.nextToken() == StreamTokenizer.TT_EOF)
      return null;
    int green = (int) st.nval;
    if (st.nextToken() == StreamTokenizer.TT_EOF)
      return null;
    int blue = (int) st.nval;

    if (st.nextToken() == StreamTokenizer.TT_EOF)
      return null;
    int alpha = 255;
    if (st.ttype == StreamTokenizer.TT_NUMBER)
      alpha = (int) st.nval;
    else
      st.pushBack();
    return new java.awt.Color(red, green, blue, alpha);
  }

  /**
   * Same number parsing as readColor but without keywords or alpha, producing a DiffColor from
   * exactly three numbers.
   */
  private static DiffColor readDiffColor(StreamTokenizer st) throws IOException {
    if (st.nextToken() == StreamTokenizer.TT_EOF)
      return null;
    if (st.ttype == StreamTokenizer.TT_WORD && st.sval.equals("null"))
      return null;
    int red = (int) st.nval;
    if (st.nextToken() == StreamTokenizer.TT_EOF)
      return null;
    int green = (int) st.nval;
    if (st.nextToken() == StreamTokenizer.TT_EOF)
      return null;
    int blue = (int) st.nval;
    return new DiffColor(red, green, blue);
  }

  /**
   * Dispatches on the word that is already the current token, and each branch reads its own value
   * tokens. Any key not listed throws an IOException, which the section parser turns into an error
   * dialog and an exit.
   */
  private void readLoginEntry(StreamTokenizer st) throws IOException {
    if (st.sval.equals("askDatabases")) {
      myGuiOptions.askDatabases = readBoolOption(st);
    }
    else if (st.sval.equals("askCommands")) {
      myGuiOptions.askCommands = readBoolOption(st);
    }
    else if (st.sval.equals("askServers")) {
      myGuiOptions.askServers = readBoolOption(st);
    }
    else if (st.sval.equals("askLocalIps")) {
      // The value is read and thrown away so that the entry is accepted and the token stream stays
      // aligned.
      readBoolOption(st);
    }
    else if (st.sval.equals("password")) {
      st.nextToken();
      myGuiOptions.password = st.sval;
    }
    else if (st.sval.equals("user")) {
      st.nextToken();
      myGuiOptions.user = st.sval;
    }
    else if (st.sval.equals("useLocalIp")) {
      st.nextToken();
    }
    else if (st.sval.equals("ping")) {
      // The pinger starts while the configuration is still being read, not when the connection is
      // made.
      st.nextToken();
      startPinger(st.sval);
    }
    else if (st.sval.equals("allowDemo")) {
      myGuiOptions.allowsDemo = readBoolOption(st);
    }
    else if (st.sval.equals("sendUserName")) {
      myGuiOptions.loginSendUserName = readBoolOption(st);
    }
    else if (st.sval.equals("authenticationMethod")) {
      st.nextToken();
      myGuiOptions.authenticationMethod = st.sval;
    }
    else if (st.sval.equals("sendDbPrefixArg")) {
      st.nextToken();
      myGuiOptions.sendDbPrefixArg = st.sval;
    }
    else if (st.sval.equals("caption")) {
      st.nextToken();
      myGuiOptions.loginCaption = st.sval;
    }
    else if (st.sval.equals("limitGateserverProtocol")) {
      st.nextToken();
      // Reads nval directly, so any non-zero number means true.
      myGuiOptions.limitGateserverProtocol = (st.nval != 0);
    }
    else if (st.sval.equals("command")) {
      // A command takes two tokens: the label and the program. Both lists grow together, which
      // keeps them index-aligned.
      st.nextToken();
      myGuiOptions.loginCommandsText.add(st.sval);
      st.nextToken();
      myGuiOptions.loginCommandsPrg.add(st.sval);
    }
    else if (st.sval.equals("param")) {
      // Each param starts a new parameter with empty name and value lists. The paramValue entries
      // that follow attach to it, so a paramValue must come after a param.
      st.nextToken();
      myGuiOptions.loginParams.add(st.sval);
      myGuiOptions.loginParamsNames.add(new ArrayList());
      myGuiOptions.loginParamsValues.add(new ArrayList());
    }
    else if (st.sval.equals("paramValue")) {
      st.nextToken();
      // Always targets the most recently declared param.
      int param = myGuiOptions.loginParams.size() - 1;
      ((ArrayList) myGuiOptions.loginParamsNames.get(param)).add(st.sval);
      st.nextToken();
      ((ArrayList) myGuiOptions.loginParamsValues.get(param)).add(st.sval);
    } else if (st.sval.equals("alwaysOnTop")) {
        myGuiOptions.loginAlwaysOnTop = readBoolOption(st);
    }

    else {
      throw new IOException("Unbekanntes Schl\u00fcsselwort: " + st.sval);
    }
  }

  // starte einen Thread, der im Hintergrund mal pingt
  private static void startPinger(final String ip) {
    Thread t = new Thread() {
      public void run() {
        System.out.println("Starting ping to " + ip);
        String pingCommand = (File.separator.equals("/")) ? "ping -c 200 " : "ping -n 200 ";
        try {
          while (true) {
            try {
              // Stored in the static field so the shutdown hook can destroy whichever ping process
              // is running when the JVM exits.
              myPingerThread = Runtime.getRuntime().exec(pingCommand + ip);
              myPingerThread.waitFor();
            }
            catch (java.lang.InterruptedException ex) {

            }
          }
        }
        catch (java.io.IOException ex) {
          ex.printStackTrace();
        }
      }
    };
    t.setDaemon(true);
    t.start();
    // sorgt dafuer, dass Ping terminiert wird, wenn der Client beendet wird.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        t.stop();
        if (myPingerThread != null)
          myPingerThread.destroy();
      }
    });
  }

  /**
   * Expects six tokens in fixed order: key name (the current token), alias, position, sync flag,
   * help text and icon. Any sync word other than "nosync" (compared case-insensitively) enables
   * syncing. For example "F5 F6 3 nosync Help icon" registers F5 at position 3 without syncing.
   */
  private void readHotkeyEntry(StreamTokenizer st) throws IOException {
    String keyName = st.sval;
    st.nextToken();
    String keyAlias = st.sval;
    st.nextToken();
    int pos = (int) st.nval;
    st.nextToken();
    boolean sync = !st.sval.equalsIgnoreCase("nosync");
    st.nextToken();
    String help = st.sval;
    st.nextToken();
    String icon = st.sval;
    myGuiOptions.hotKeys.update(new PduiKey(keyName), new PduiKey(keyAlias), sync, help, icon, pos);
  }

  /**
   * Only "label" entries are accepted, each followed by a pattern and a replacement for the
   * translation table. Any other key shows an error dialog naming the token, and reading then
   * continues.
   */
  private void readTranslationEntry(StreamTokenizer st) throws IOException {
    try {
      if (!st.sval.equals("label")) {
        throw new IllegalArgumentException();
      }
      st.nextToken();
      String pattern = st.sval;
      st.nextToken();
      String replacement = st.sval;
      getOptions().translationTable.add(pattern, replacement);
    } catch (IllegalArgumentException ex) {
      final String token = st.sval;
      new JGSwingCmd() {
        @Override
        public void run() {
          javax.swing.JOptionPane.showMessageDialog(myMainFrame, Messages.getString("Gui.IllegalEntry") + token, Messages.getString("Gui.Fehler"),
                  javax.swing.JOptionPane.ERROR_MESSAGE);
        }
      }.go();
    }
  }

  // bestimme den Typ der Gui-Option, die den gegebenen Namen besitzt
  private static Class getOptionType(String name, Class optionClass) {
    // findest Du Felder?
    Field[] fields = optionClass.getFields();
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      if (field.getName().equals(name)) {
        return field.getType();
      }
    }
    // wie waere es mit Methoden?
    Method[] methods = optionClass.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];
      if (method.getName().startsWith("set")) {
        String methodName = method.getName().substring(3, 4).toLowerCase() + method.getName().substring(4);
        if (methodName.equals(name)) {
          Class[] parameters = method.getParameterTypes();
          if (parameters.length == 1) {
            return parameters[0];
          }
        }
      }
    }
    // nicht gefunden
    return null;
  }

  // setze Option <target>. <fieldname>, ueber das Feld <fieldname> oder den passenden Setter.
  private static boolean setOption(Object target, String fieldName, Object value) {
    // A public field is assigned directly. Boxed values such as Integer are unboxed when the field
    // is primitive.
    Class targetClass = target.getClass();
    try {
      // Zugriff ueber Feld
      try {
        targetClass.getField(fieldName).set(target, value);
        return true;
      }
      catch (java.lang.NoSuchFieldException nsfe) {
        // Zugriff ueber Methode
        Class[] params = new Class[]{getOptionType(fieldName, target.getClass())};
        Object[] values = new Object[]{value};
        String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        targetClass.getMethod(methodName, params).invoke(target, values);
        return true;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  // lese den Optionsnamen und anschliessend genau einen Wert aus <st> in <target>, indem automatisch die Feld
  // mit dem gegebenen Namen gesucht wird.
  private static boolean readOption(String fieldName, Object target, StreamTokenizer st) throws IOException {
    Class targetClass = target.getClass();
    Class optionType = getOptionType(fieldName, targetClass);
    String type = (optionType == null) ? "" : optionType.getName();
    // zunaechst mal Zahlen einlesen
    if (type.equals("int")) {
      st.nextToken();
      return setOption(target, fieldName, new Integer((int) st.nval));
    }
    else if (type.equals("double")) {
      st.nextToken();
      return setOption(target, fieldName, new Double(st.nval));
    }
    // Zeichen einlesen
    else if (type.equals("char")) {
      st.nextToken();
      // Only the first character of a word token is kept.
      return setOption(target, fieldName, new Character(st.sval.charAt(0)));
    }
    // Boolean-Wert einlesen (0 -> false, ! 0 -> true)
    else if (type.equals("boolean")) {
      return setOption(target, fieldName, new Boolean(readBoolOption(st)));
    }
    // Lese Liste von Strings
    else if (type.equals("java.util.ArrayList")) {
      ArrayList value = new ArrayList();
      st.eolIsSignificant(true);
      while (st.nextToken() != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF) {
        value.add(st.sval);
      }
      st.eolIsSignificant(false);
      return setOption(target, fieldName, value);
    }
    // Lese String
    else if (type.equals("java.lang.String")) {
      st.nextToken();
      return setOption(target, fieldName, st.sval);
    }
    // Lese Farbe
    else if (type.equals("java.awt.Color")) {
      return setOption(target, fieldName, readColor(st));
    }
    // Lese DiffColor
    else if (type.equals("garvinia.DiffColor")) {
      return setOption(target, fieldName, readDiffColor(st));
    }
    // Lese Font
    else if (type.equals("java.awt.Font")) {
      // The font name is read here; readFont then reads the style and size that follow.
      st.nextToken();
      return setOption(target, fieldName, readFont(st, fieldName));
    }
    else
      return false;
  }

  // lese einen "name=value" Ausdruck aus st und speichere ihn in der Option "name"
  private void readGuiEntry(StreamTokenizer st) throws IOException {
    final String optionName = st.sval;
    if (!readOption(optionName, myGuiOptions, st)) {
      st.eolIsSignificant(true);
      while (st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF)
        st.nextToken();
      st.eolIsSignificant(false);
      new JGSwingCmd() {
        @Override
        public void run() {
          javax.swing.JOptionPane.showMessageDialog(myMainFrame, "Falscher Eintrag in Konfigurations-Datei: " + optionName, "Fehler", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
      }.go();
    }
    // Sonderbehandlung fuer logAllTraffic
    if (myGuiOptions.logAllTraffic)
      CommAddr.logAllTraffic = true;
  }

  // lese einen "name=value" Ausdruck fuer die Repgen-Klasse aus st und speichere ihn in der Option "name"
  private void readRepgenEntry(StreamTokenizer st) throws IOException {
    try {
      if (st.sval.equals("useOfflineImage")) {
        st.nextToken();
        myGuiOptions.useOfflineImage = (st.nval != 0);
      }
      else if (st.sval.equals("loadImagesDirect")) {
        st.nextToken();
        myGuiOptions.loadImagesDirect = (st.nval != 0);
      }
      else if (st.sval.equals("showPrintingButtonDialog")) {
        st.nextToken();
        myGuiOptions.showPrintingButtonDialog = (st.nval != 0);
      }
      else {
        throw new IllegalArgumentException();
      }
    } catch (IllegalArgumentException ex) {
      final String token = st.sval;
      new JGSwingCmd() {
        @Override
        public void run() {
          javax.swing.JOptionPane.showMessageDialog(myMainFrame, "Falscher Eintrag in Konfigurations-Datei: " + token, "Fehler", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
      }.go();
    }
  }

  // lese font aus st
  static private Font readFont(StreamTokenizer st, final String whatFor) throws IOException {
    Font result = null;
    try {
      String name = st.sval;
      st.nextToken();
      int style;
      if (st.sval.equalsIgnoreCase("bold"))
        style = Font.BOLD;
      else if (st.sval.equalsIgnoreCase("italic"))
        style = Font.ITALIC;
      else if (st.sval.equalsIgnoreCase("bolditalic"))
        style = Font.BOLD + Font.ITALIC;
      else
        style = Font.PLAIN;
      st.nextToken();
      int size = (st.sval == null) ? (int) st.nval : Integer.parseInt(st.sval);
      result = new Font(name, style, size);
    }
    catch (Exception ex) {
    }
    if (result == null) {
      new JGSwingCmd() {
        @Override
        public void run() {
          javax.swing.JOptionPane.showMessageDialog(myMainFrame, "Font f\u00ef\u00bf\u00bdr \"" + whatFor + "\" konnte nicht erzeugt werden.",
                  "Fehler", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
      }.go();
      System.exit(1);
    }
    return result;
  }

  // DebugServer starten, falls noetig
  private void useOptions() {
    if (myGuiOptions.debugServer >= 0) {
      boolean running = false;
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      // versuche es beim vorgegebenen Port
      try {
        new DebugServer(myGuiOptions.debugServer).start();
        running = true;
      } catch (Exception ie) {
        ie.printStackTrace(pw);
      }
      // wenn das nicht geklappt hat und Port != 0 war, dann verwende automatische Portauswahl
      if (!running && myGuiOptions.debugServer != 0) {
        try {
          new DebugServer(0).start();
          running = true;
        } catch (Exception ie) {
          ie.printStackTrace(pw);
        }
      }
      // ansonsten Fehler ausgeben
      pw.close();
      if (!running) {
        System.err.println("ThreadDumpServer konnte nicht gestartet werden");
        System.err.println(sw.toString());
      }
    }
  }
  
  /**
   * Copies the bundled zenderen.ini template into the given file in 2000-byte chunks. If anything
   * fails, the partly written file is deleted, so a half-copied configuration is not left behind
   * for the next start.
   */
  public static void createConfigFile(File configFile) {
	try {
	  InputStream inputStream = GarviNia.getSystemResourceAsStream("zenderen.ini");
	  OutputStream outputStream = new FileOutputStream(configFile);
	  byte[] buffer = new byte[2000];
	  int read;
	  while ((read = inputStream.read(buffer)) >= 0)
	    outputStream.write(buffer, 0, read);
	  inputStream.close();
	  outputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
      configFile.delete();
    }
  }
  
  /**
   * Shows the Setup dialog for the file. A result of 1 lets start-up continue; any other result
   * ends the process with code 0.
   */
  public static void setupConfigFile(File configFile) {
	try {
	  Setup setupDialog = new Setup(configFile);
	  setupDialog.setLocationRelativeTo(null);
	  setupDialog.setVisible(true);

	  int result = setupDialog.getResult();
	  switch (result) {
	  case 1:
	    break;
	  default:
		System.exit(0);
	    break;
	  }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // lese die Konfigurationsdatei ein
  private void readConfigFile() {
    if (myConfigFileRead) {
      return;
    }

    File configFile = new File(configFilename);
    if (!configFile.exists()) {
      String  message = "Konfigurationsdatei \"" + configFilename + "\" existiert nicht, soll sie erstellt werden?";
    	  message +="\n\n Wenn Sie das erste mal den Acme Client starten klicken sie auf Ja.";
      int result = JOptionPane.showConfirmDialog(null, message, "Warnung", JOptionPane.YES_NO_OPTION);
      switch (result) {
      case JOptionPane.YES_OPTION:
    	createConfigFile(configFile);
        setupConfigFile(configFile);
        break;
      case JOptionPane.NO_OPTION:
        System.exit(1);
        break;
      default:
    	System.err.println("Ung\u00fcltige Auswahl in readConfigFile");
        System.exit(1);
        break;
      }
    }
    
    readConfigFile(configFile);
    if (Gui.getOptions().doSetup) {
      setupConfigFile(configFile);
      readConfigFile(configFile);
    }
    // Set before useOptions, so the debug server start happens only on the first successful read.
    myConfigFileRead = true;
    useOptions();
  }
  
  public static String getConfigFilename() {
    return configFilename;
  }

  /**
   * Only opening and closing errors reach this catch; parse errors are handled inside
   * readConfigFile(StreamTokenizer). Either way the client shows a warning and exits with code 1.
   */
  private void readConfigFile(File configFile) {
    try {
      FileReader f = new FileReader(configFile);
      StreamTokenizer st = new StreamTokenizer(new BufferedReader(f));
      readConfigFile(st);
      f.close();
    } catch (IOException e) {
      new JGSwingCmd() {
        @Override
        public void run() {
          JOptionPane.showMessageDialog(null,
            "Konfigurationsdatei \"" + configFilename + "\" konnte nicht ge\u00f6ffnet werden.",
            "Fehler", JOptionPane.WARNING_MESSAGE);
          e.printStackTrace();
        }
      }.go();
      System.exit(1);
    }
  }

  // lese Einstellungen aus st
  private void readConfigFile(StreamTokenizer st) {
    final int SEC_UNDEFINED = 0;
    final int SEC_SERVERS = 1;
    final int SEC_GUI = 2;
    final int SEC_DBS = 3;
    final int SEC_LOGIN = 4;
    final int SEC_HOTKEYS = 5;
    final int SEC_REPGEN = 6;
    final int SEC_TRANSLATION = 7;

    // Console output is prepared before any parsing messages are printed.
    GarviNia.initializeConsoleOutput();
    myDatabases = new ArrayList<>();
    myServers = new ArrayList<>();
    myGuiOptions = new PduiOptions();
    try {
      // '=', ';' and ',' become whitespace, so "key = value;" arrives as just the two tokens key
      // and value.
      st.whitespaceChars('=', '=');
      st.whitespaceChars(';', ';');
      st.whitespaceChars(',', ',');
      st.eolIsSignificant(false);
      // These characters are first made ordinary to clear their default meaning in StreamTokenizer
      // ('/' starts a comment and '.' is part of numbers). They are then declared word characters,
      // so paths with separators and colons stay one token.
      st.ordinaryChar('.');
      st.ordinaryChar(':');
      st.ordinaryChar('\\');
      st.ordinaryChar('/');
      // Brackets as word characters keep a header such as "[Gui]" as one token that can be
      // compared directly.
      st.wordChars('[', '[');
      st.wordChars(']', ']');
      st.wordChars('_', '_');
      st.wordChars('.', '.');
      st.wordChars(':', ':');
      st.wordChars('\\', '\\');
      st.wordChars('/', '/');
      int currentSection = SEC_UNDEFINED;
      while (st.nextToken() != StreamTokenizer.TT_EOF) {
        // A top-level token must be a word or quoted string. A number has no sval, so it raises
        // the IOException that leads to the error dialog.
        if (st.sval == null) {
          throw new IOException();
        }
        else if (st.sval.equals("[Servers]")) {
          currentSection = SEC_SERVERS;
          continue;
        }
        else if (st.sval.equals("[Gui]")) {
          currentSection = SEC_GUI;
          continue;
        }
        else if (st.sval.equals("[Repgen]")) {
          currentSection = SEC_REPGEN;
          continue;
        }
        else if (st.sval.equals("[Databases]")) {
          currentSection = SEC_DBS;
          continue;
        }
        else if (st.sval.equals("[Login]")) {
          currentSection = SEC_LOGIN;
          continue;
        }
        else if (st.sval.equals("[Hotkeys]")) {
          currentSection = SEC_HOTKEYS;
          continue;
        }
        else if (st.sval.equals("[Translation]")) {
          currentSection = SEC_TRANSLATION;
          continue;
        }
        else if (st.sval.charAt(0) == '[') {
          currentSection = SEC_UNDEFINED;
          continue;
        }

        if (currentSection == SEC_SERVERS) {
          // A server entry is a pair of tokens, name then address, and is kept only when both are
          // word tokens.
          String serverName = st.sval;
          st.nextToken();
          String serverIP = st.sval;
          if ((serverName != null) && (serverIP != null)) {
            myServers.add(new Server(serverName, serverIP));
          }
        }
        else if (currentSection == SEC_GUI || currentSection == SEC_REPGEN) {
          readGuiEntry(st);
        }
        else if (currentSection == SEC_DBS) {
          String db = st.sval;
          if (db != null)
            myDatabases.add(new String(db));
        }
        else if (currentSection == SEC_LOGIN) {
          readLoginEntry(st);
        }
        else if (currentSection == SEC_HOTKEYS) {
          readHotkeyEntry(st);
        }
        else if (currentSection == SEC_TRANSLATION) {
          readTranslationEntry(st);
        }
      }
    }
    catch (Exception e) {
      new JGSwingCmd() {
        @Override
        public void run() {
          JOptionPane.showMessageDialog(null, "Fehler beim Lesen der Konfigurationsdatei: " + e.getMessage(),
            "Fehler", JOptionPane.WARNING_MESSAGE);
          e.printStackTrace();
        }
      }.go();
      System.exit(1);
    }
  }

  public static void setMainFrame(JFrame frame) {
    myMainFrame = frame;
  }

  public static JFrame getMainFrame() {
    return myMainFrame;
  }

  // modal
  public void showHelpWindow(String text) {
    // Must run on the Swing thread; the checker asserts this before the dialog opens.
    Checker.assertSwingThread();
    JOptionPane.showMessageDialog(myMainFrame, text, "Hilfe", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * The packet is registered under its own ID in creation order, so fillDataPacket can later find
   * it by ID or take the newest.
   */
  public synchronized PduiDataPacket createDataPacket(String name, JFrame frame) {
    PduiDataPacket result = new PduiDataPacket(name, frame);
    myDataPackets.put(result.getID(), result);
    return result;
  }
  
  // Alle DataPackets aus dem Window werden geloescht, die noch nicht angekommen sind.
  public synchronized void disposePendingDataPackets(PduiBuilder window) {
    ArrayList<PduiDataPacket> toDiscard = new ArrayList<>();
    for (PduiDataPacket packet : myDataPackets.values()) {
      if (packet.getAssociatedWindow() == window) {
        toDiscard.add(packet);
      }
    }
    for (int i = 0; i < toDiscard.size(); i++) {
      PduiDataPacket p = toDiscard.get(i);
      myDataPackets.remove(p.getID());
      p.discard();
    }
  }

  // fuell' das vorher angelegte DataPaket.
  public synchronized void fillDataPacket(ArrayList<CommandEntry> command) {
    String data = "" + command.get(1);
    if (myFrontServer.getProtocol() >= 82) {
      String id = "" + command.get(2);
      // Removing before filling means each packet is filled at most once; a repeated ID finds
      // nothing.
      PduiDataPacket packet = myDataPackets.remove(id);
      if (packet == null)
        System.err.println("DataPacket nicht gefunden: " + id);
      else
        packet.fill(data);
    }
    else {
      // fuelle das zuletzt angelegte DataPacket
      PduiDataPacket[] packets = getDataPacketList();
      if (packets.length == 0) {
        throw new IllegalArgumentException("Keine DataPackets mehr zum f\u00ef\u00bf\u00bdllen vorhanden!");
      }
      PduiDataPacket packet = packets[packets.length - 1];
      myDataPackets.remove(packet.getID());
      packet.fill(data);
    }
  }

  /**
   * Returns a snapshot in creation order; later changes to the map do not affect it.
   */
  public synchronized PduiDataPacket[] getDataPacketList() {
    PduiDataPacket[] packets = myDataPackets.values().toArray(new PduiDataPacket[0]);
    return packets;
  }

  public JGThread getMainThread() {
    return myMainThread;
  }

  // zeige msg im Login-Dialog an, ohne Dialog auf der Konsole
  private void showLoginProgress(String msg, DlgLogin dlg) {
    if (dlg != null)
      dlg.displayInfo(msg);
    else
      System.out.println(msg);
  }

  public static void addEventLoop(Object o) {
    synchronized(myActiveEventLoops) {
      myActiveEventLoops.add(o);
    }
  }

  /**
   * Locks the list and then the object, and wakes every thread waiting on that object's monitor
   * once it is no longer registered.
   */
  public static void removeEventLoop(Object o) {
    synchronized(myActiveEventLoops) {
      myActiveEventLoops.remove(o);
      synchronized(o) {
        o.notifyAll();
      }
    }
  }

  /**
   * Collects the main frame of each registered thread that runs an EventLoop. Null frames are
   * skipped and a frame shared by several loops appears once.
   */
  public static ArrayList getOpenPrograms() {
    ArrayList result = new ArrayList();
    synchronized(myActiveEventLoops) {
      for (int i = 0; i < myActiveEventLoops.size(); i++) {
        Object o = myActiveEventLoops.get(i);
        if (o instanceof JGThread && ((JGThread) o).getRunnable() instanceof EventLoop) {
          JFrame frame = ((EventLoop) ((JGThread) o).getRunnable()).getMainFrame();
          if ((frame != null) && (result.indexOf(frame) < 0))
            result.add(frame);
        }
      }
    }
    return result;
  }

  // schicke an jede EventLoop ein Quit
  public void quit() {
    synchronized (myActiveEventLoops) {
      for (Object o : myActiveEventLoops) {
        if (o instanceof JGThread && ((JGThread) o).getRunnable() instanceof EventLoop) {
          EventLoop l = (EventLoop)((JGThread) o).getRunnable();
          if (l != null && l.getTunnelClient() != null)
            l.getTunnelClient().quit();
        }
      }
    }
  }

  // warte synchron darauf, bis alle Programme beendet sind
  public int waitForEventLoops() {
    Object o = null;
    int resultcode = 0;
    do {
      synchronized (myActiveEventLoops) {
        if (!myActiveEventLoops.isEmpty())
          o = myActiveEventLoops.get(0);
        else
          o = null;
      }
      if (o != null && o instanceof JGThread) {
        JGThread t = (JGThread)o;
        while (t != null && t.isAlive()) {
          try {
            t.join();
          } catch (InterruptedException ex) {
          }
        }
        if (!t.isAlive() && t.getRunnable() instanceof EventLoop)
          resultcode = ((EventLoop)t.getRunnable()).getExitcode();
      }
      else if (o != null) {
        GarviNia.waitForObject(o);
      }
      synchronized (myActiveEventLoops) {
        // The entry is removed here as well, since a thread that ended on its own may still be in
        // the list.
        myActiveEventLoops.remove(o);
      }
    } while (o != null);
    return resultcode;
  }

  public void setGateserverProtocol(int version) {
    myGateserverProtocol = version;
  }

  public int getGateserverProtocol() {
    return myGateserverProtocol;
  }
  
  /**
   * Scans the class path for a jar whose name matches the fixed prefix followed by a dash, three
   * digits and one lowercase letter, as in a "-123a.jar" suffix. Returns that jar's directory, or
   * "." when none matches.
   */
  public static String determineJarFolder() throws Exception {
    for (String pathElement: System.getProperty("java.class.path").split(File.pathSeparator)) {
      String path = new File(pathElement).getAbsolutePath();
      if (path.matches(".*projava-(\\d{3}[a-z])\\.jar")) {
        String result = new File(path).getParent();
        return result;
      }
    }
    return ".";
  }
  
  /**
   * Picks where an update file goes by its extension, resolving relative paths against the working
   * directory. The launcher ".l4j.ini" goes to ".". Mac bundle files (.plist, .applescript, .icns)
   * go to fixed relative paths on a Mac and to the temp directory elsewhere. Everything else goes
   * next to the program jar.
   */
  public String determineTargetFolder(String filename) throws Exception {
    if (filename.endsWith(".l4j.ini"))
      return ".";

    if (filename.endsWith(".plist")) {
      if (GarviNia.isMac())
        return "../..";
      else
        return getOptions().tempdir;
    }

    if (filename.endsWith(".applescript")) {
      if (GarviNia.isMac())
        return ".";
      else
        return getOptions().tempdir;
    }

    if (filename.endsWith(".icns")) {
      if (GarviNia.isMac())
        return "..";
      else
        return getOptions().tempdir;
    }
    
    return determineJarFolder();
  }
  
  /**
   * Forced files are replaced on every update without asking. Because ".l4j.ini" ends in ".ini",
   * it is forced too.
   */
  public boolean isForceDownload(String filename) {
    if (filename.endsWith(".ini"))
      return true;
    if (filename.endsWith(".plist"))
      return true;
    return false;
  }
  
  /**
   * Does nothing under Java Web Start, detected by its system property. Otherwise a background
   * thread reads the update list from updaterURL, one file URL per line, and downloads each until
   * the first blank line or the end. An empty updaterURL skips the whole step.
   */
  public void doSomeCoolStuff() {
    if (System.getProperty("javawebstart.version") != null)
      return;
    
    new Thread() {
      public void run() {
        try {
          if (getOptions().updaterURL.trim().length() == 0)
            return;

          URL listURL = new URL(getOptions().updaterURL);
          System.out.println("Updater URL: "+listURL);
          BufferedReader listReader = new BufferedReader(new InputStreamReader(listURL.openStream()));
          String listEntry;
          while ((listEntry = listReader.readLine()) != null && listEntry.trim().length() != 0)
            download(listEntry);
          listReader.close();
          System.out.println("Update abgeschlossen");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start(); 
  }
  
  /**
   * Saves the file after the last '/' of the URL into the folder chosen by determineTargetFolder.
   * It writes first to a hidden "."-prefixed temp file and then renames it, so an interrupted
   * transfer never replaces the target. Any failure is printed and the file is skipped.
   */
  public void download(String url) {
    try {
      String filename = url.substring(url.lastIndexOf("/") + 1);
      String targetFolder = determineTargetFolder(filename);
      boolean force = isForceDownload(filename);
      System.out.println("Force: "+force+"/"+filename);
      
      File targetFile = new File(targetFolder, filename);
      File tmpFile = new File(targetFolder, "."+filename);
      // A file that is not forced is fetched only if it is missing, and only after the user
      // agrees. An existing one just gets its Mac-specific touch-ups before returning.
      if (!force) {
        if (targetFile.exists()) {
          if (GarviNia.isMac() && targetFile.getName().endsWith(".applescript"))
            targetFile.setExecutable(true, false);
          if (GarviNia.isMac() && targetFile.getName().endsWith(".icns"))
            new File("../../../Icon\r").createNewFile();
          return;
        }
        
        int result = JOptionPane.showConfirmDialog(myDlg, Messages.getString("Gui.update.question"), Messages.getString("Gui.update.question_title"), JOptionPane.YES_NO_OPTION);
        // 1 is JOptionPane.NO_OPTION, so answering no skips this file.
        if (result == 1)
          return;
      }
      
      System.out.println("Herunterladen von: "+url+" --> "+targetFile);
      URL downloadURL = new URL(url);
      InputStream is = downloadURL.openStream();
      OutputStream out = new FileOutputStream(tmpFile);
      int read = 0;
      byte[] buffer = new byte[2000];
      while ((read = is.read(buffer)) >= 0)
        out.write(buffer, 0, read);
      is.close();
      out.close();
      // The old target is deleted first because File.renameTo may fail on some platforms when the
      // destination exists.
      if (force)
        targetFile.delete();

      // The executable bit is set on the temp file so it carries over with the rename.
      if (tmpFile.getName().endsWith(".applescript"))
        tmpFile.setExecutable(true, false);
      
      if (tmpFile.renameTo(targetFile)) {
        System.out.println("Download erfolgreich abgeschlossen");
        if (!force)
          JOptionPane.showMessageDialog(myDlg, Messages.getString("Gui.update.done"), Messages.getString("Gui.update.done_title"), JOptionPane.INFORMATION_MESSAGE);
      } else {
        System.err.println("Download nicht erfolgreich");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * "-version" as the only argument prints the version and returns before any UI is created.
   * Otherwise the system look and feel is set when a display exists. The same Gui instance then
   * runs and waits again for as long as loopLoginDlg stays true. The JVM ends with the exit code
   * of the last session.
   */
  public static void main(String[] args) throws Exception {
    JGScrollableArea.useRepaintManager(false);
    if (args.length == 1 && args[0].equalsIgnoreCase("-version")) {
      System.out.println(VERSION);
      return;
    }
    try {
      // Look and Feel setzen
      if (!GraphicsEnvironment.isHeadless())
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
    Gui guil = new Gui();
    int exitcode = 0;
    do {
      guil.run(args);
      exitcode = guil.waitForEventLoops();
    } while (getOptions().loopLoginDlg);
    System.exit(exitcode);
  }
}
