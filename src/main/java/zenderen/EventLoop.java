/*
 * Runs one backend program's session on its own thread: it reads commands from the frontend
 * connection, picks a handler by the first token, and acts on Swing forms, combo boxes, screen
 * records, print streams, dialogs, files and mail. Answers go back through sendDirectLink. The
 * list of open forms acts as a stack whose last entry is the current form, and most handlers find
 * their target form in it by name. The protocol version set by the "bc" command decides how almost
 * every later command is parsed, so it must arrive before any version-dependent command. Each
 * instance registers itself as a JMX bean when built and unregisters when the loop ends.
 */
package zenderen;

import welletro.Connection;
import welletro.TunnelClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import garvinia.Assertion;
import garvinia.BMP;
import garvinia.Checker;
import garvinia.CommandEntry;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGSwingCmd;
import garvinia.JGThread;
import garvinia.JGWorkerThread;

import mail.MailerFactory;
import mail.SMTPMailer;

import midevia.MailResult;

import pduioffice.OfficeInterface;

import pduiprint.PrintUtilities;

/**
 * Implements Runnable so that a thread can drive run(), and EventLoopMBean so that the instance
 * can be registered with the platform MBean server in the constructor and inspected through its
 * public getters.
 */
public class EventLoop implements Runnable, EventLoopMBean
{
    /**
     * One platform MBean server is shared by all instances; each loop registers under its own
     * ObjectName.
     */
    public static final MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();

    private final Gui myGui;
    /**
     * Raw list of open PduiFrame windows in activation order. getCurrentForm, getAnyFrame and
     * getMainFrame read the last element, setCurrentWindow moves a window to the end to make it
     * current, and closeAllForms replaces the whole list.
     */
    private ArrayList myOpenForms;
    /**
     * Connection from which getCommand reads every command. It also carries replies when the
     * protocol is 0x27 or 0x28 (see sendDirectLink).
     */
    private Connection myFrontendClient;
    /**
     * Reply channel for all other protocol versions. It is null in demo mode, which makes
     * isConnected false and is why the final cleanup checks it before closing.
     */
    private Connection myDirectLink;
    private Object myConnectionListener;
    /**
     * Maps Integer ids from registerWorkPacket to packets. Entries are removed when
     * retrieveWorkPacket looks them up, so an id can be used at most once.
     */
    private HashMap myWorkPackets;
    /**
     * Incremented before use, so the first id handed out is 1 and ids stay positive; -1 is
     * reserved for a null packet.
     */
    private int myWorkPacketCounter;
    /**
     * Stays 0 until the "bc" command arrives, so every "getProtocol() >= x" check fails before
     * that; the value is capped at 0x6e.
     */
    private int myProtocolVersion;
    /**
     * One-shot task run by executeArmedRecordInitialTask after a form is unfrozen, then cleared.
     */
    private PduiWorkPacket myArmedRecordInitialTask;
    /**
     * Background worker for packets queued by runRegisteredWorkpacket; it is stopped on every exit
     * path of run().
     */
    private JGWorkerThread myWorker;
    private int myExitcode = 0;
    /**
     * Shared by all loops in the JVM. The last loop to close its forms expands it again.
     */
    private static PduiTreeMenu myTreeMenu = null;
    /**
     * Number of running loops. It is only changed while holding the EventLoop.class lock, and
     * closeAllForms reads it to decide whether the tree menu is expanded.
     */
    private static int myInstanceCounter = 0;
    /**
     * Raised by stopKeepAliveThread during shutdown.
     */
    private boolean myIsStoppingKeepAliveThread = false;
    private String myProgramName;
    private ObjectName myObjectName;
    /**
     * The version fields stay null until getVersionInformationFromBackend has parsed a reply; the
     * getters report "N/A" (or "" for the gate server) in the meantime.
     */
    private String my4GLFileName;
    private String my4GLRevision;
    private String my4GLBuildTime;
    private String myGateserverVersion;
    /**
     * Data packet used for the version request. It is created on the first query and reused, so at
     * most one request is sent.
     */
    private PduiDataPacket my4GLDataPacket;
    /**
     * Volatile because the packet's fill runnable writes it while sendPing reads it, possibly on
     * another thread.
     */
    private volatile double myBackendPing;
    /**
     * Set from outside through registerTunnelClient; the "aa" command calls quit on it.
     */
    private TunnelClient myTunnelClient = null;

    /** Benutzereinstellungen */
    private static Preferences prefs = Preferences.userRoot().node("/prodress/EventLoop");

    /**
     * Links the Gui back to this loop, creates the worker and registers the JMX bean. A
     * registration failure is only printed, so the loop still works without the bean.
     */
    public EventLoop(Gui parent, String programName) throws IOException
    {
        // The worker is named after the program so that its thread can be told apart in thread
        // dumps and JMX views.
        myWorker = new JGWorkerThread("Eventloop Worker: " + programName, true);
        myWorkPackets = new HashMap();
        myWorkPacketCounter = 0;
        myGui = parent;
        myOpenForms = new ArrayList();
        myFrontendClient = null;
        myDirectLink = null;
        myConnectionListener = null;
        // From here on the Gui routes its events through this instance; see sendEventDirect in the
        // handlers below.
        myGui.setFrontServer(this);
        myProtocolVersion = 0;
        myArmedRecordInitialTask = null;
        myProgramName = programName;

        try
        {
            // The identity hash in hex keeps names unique when the same program runs twice, e.g.
            // "prodata:type=EventLoop,Program=foo/0x1b6d3586". A program name containing
            // characters that ObjectName rejects, such as ',' or '=', throws here and is caught
            // below.
            myObjectName = new ObjectName("prodata:type=EventLoop,Program=" + programName + "/0x" + Integer.toHexString(this.hashCode()));
            mBeanServer.registerMBean(this,myObjectName);
            System.out.println("Bean registered for: " + programName);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one multi-line text per pending data packet for JMX inspection: name, id, content,
     * creating frame, creation stack trace, waiting frame and waiting stack trace. An empty packet
     * list gives an empty array.
     */
    public String[] getPendingDataPackets()
    {
        PduiDataPacket packets[] = myGui.getDataPacketList();
        String result[] = new String[packets.length];
        for (int i = 0; i < packets.length; i++)
        {
            PduiDataPacket packet = packets[i];
            PduiFrame window = packet.getAssociatedWindow();
            JFrame frame = packet.getCreatorFrame();
            result[i] = "Packetname: " + packet.getName() + "\n";
            result[i] += "Packet ID: " + packet.getID() + "\n";
            result[i] += "Inhalt: " + packet.getContent() + "\n";
            result[i] += "Erzeugt durch Frame: ";
            // A creating PduiFrame is identified by its form file name, any other JFrame by its
            // title, and a missing frame by "keiner".
            if (frame instanceof PduiFrame)
            {
                result[i] += ((PduiFrame) frame).getFormFileName();
            }
            else
            {
                result[i] += (frame != null) ? "Titel: " + frame.getTitle() : "keiner";
            }
            result[i] += "\nErzeugungs-StackTrace";
            result[i] += "\n" + packet.getCreationStackTrace();
            result[i] += "\nWartender Frame: " + (window != null ? window.getFormFileName() : "keiner");
            result[i] += "\nWartende-StackTrace: ";
            // A packet that no one has waited on yet has no waiting stack trace and is shown as
            // "keiner".
            if (packet.getWaitingStackTrace() == null)
            {
                result[i] += "keiner";
            }
            else
            {
                result[i] += "\n" + packet.getWaitingStackTrace();
            }
        }
        return result;
    }
    /**
     * Hands each pending packet to fillDataPacket as a synthetic three-entry command whose first
     * two entries are empty and whose third is the packet id, so the packets get processed without
     * content from the backend.
     */
    public void closePendingDataPackets()
    {
        PduiDataPacket packets[] = myGui.getDataPacketList();
        for (PduiDataPacket packet : packets)
        {
            ArrayList<CommandEntry> command = new ArrayList<CommandEntry>();
            command.add(new CommandEntry(ByteBuffer.allocate(0)));
            command.add(new CommandEntry(ByteBuffer.allocate(0)));
            command.add(new CommandEntry(packet.getID().getBytes()));
            myGui.fillDataPacket(command);
        }
    }

    /**
     * Ping zum Backendclienten
     * @return Ping-Dauer in Millisekunden
     */
    public double sendPing()
    {
        // The packet name holds System.nanoTime() at creation, so the fill runnable can compute
        // the round trip from it without any other state.
        final PduiDataPacket packet = myGui.createDataPacket("" + System.nanoTime(), Gui.getMainFrame());
        packet.myFillRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                // Runs when the reply packet is filled, so startTime is the send time of this very
                // packet.
                long startTime = Long.parseLong(packet.getName());
                // Nanoseconds become milliseconds as a double, e.g. a difference of 2,500,000 ns
                // gives 2.5.
                myBackendPing = (System.nanoTime() - startTime)/1000000.0;
            }
        };

        myGui.sendEventDirect(null, "zt", "ping", 1, packet.getID());
        // Returns whatever myBackendPing holds when sendEventDirect returns. If the reply is
        // handled later, this is the result of an earlier ping, or 0.0 before the first one.
        return myBackendPing;
    }

    /**
     * Lasse 4gl Versionsdaten vom Backend holen.
     */
    private void getVersionInformationFromBackend()
    {
        // Works in two phases. The first call sends the request and returns without data, and
        // later calls parse the reply once the packet has data. Before protocol 0x53 nothing is
        // requested and the fields stay null.
        if (getProtocol()>=0x53)
        {
            if (my4GLDataPacket == null)
            {
                my4GLDataPacket = myGui.createDataPacket("versionInformation", Gui.getMainFrame());
                myGui.sendEventDirect(null, "yc", "versionInformation", 1, my4GLDataPacket.getID());
            }
            else
            {
                if (my4GLDataPacket.hasData())
                {
                    try
                    {
                        // Expects "file;revision;buildtime" with an optional fourth gate server
                        // field. A reply with fewer than three parts throws inside the try, the
                        // exception is swallowed, and the fields not yet assigned stay null, so
                        // the getters keep answering "N/A" and retry the parse on every call.
                        String data[] = my4GLDataPacket.getContent().split(";");
                        my4GLFileName = data[0];
                        my4GLRevision = data[1];
                        my4GLBuildTime = data[2];
                        // The gate server version is only taken when a fourth field is present;
                        // otherwise it stays null.
                        if (data.length>=4) myGateserverVersion = data[3];
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    public String get4GLFilename()
    {
        // Lazy: this asks the backend only while the value is unknown, so the first call usually
        // returns "N/A" and a later call returns the parsed name.
        if (my4GLFileName == null) getVersionInformationFromBackend();
        return (my4GLFileName == null) ? "N/A" : my4GLFileName;
    }

    public String get4GLRevision()
    {
        if (my4GLRevision == null) getVersionInformationFromBackend();
        return (my4GLRevision == null) ? "N/A" : my4GLRevision;
    }

    public String get4GLBuildTime()
    {
        if (my4GLBuildTime == null) getVersionInformationFromBackend();
        return (my4GLBuildTime == null) ? "N/A" : my4GLBuildTime;
    }

    public String getGateserverVersion()
    {
        // Before protocol 0x6a the backend is not asked at all, and the result is an empty string
        // rather than "N/A".
        if (getProtocol()<0x6a) return "";
        if (myGateserverVersion == null) getVersionInformationFromBackend();
        return (myGateserverVersion == null) ? "" : myGateserverVersion;
    }

    private void stopKeepAliveThread()
    {
        // Only sets the flag; nothing here waits for a thread to stop.
        myIsStoppingKeepAliveThread = true;
    }

    public int getExitcode()
    {
        return myExitcode;
    }

    public void setConnectionListener(Object o)
    {
        myConnectionListener = o;
    }

    public boolean isConnected()
    {
        // Both connections must be set, so a loop switched to a demo client reports false.
        return myFrontendClient != null && myDirectLink != null;
    }

    public void setBackendConnection(Connection frontendClient, Connection directLink)
    {
        myFrontendClient = frontendClient;
        myDirectLink = directLink;
        // The Gui gets the frontend connection as its back server, which is also the channel
        // getCommand reads from.
        myGui.setBackServer(frontendClient);
    }

    public void setToDemoClient(Connection connection)
    {
        myFrontendClient = connection;
        // A demo client has no direct link, which is why the shutdown in run() null-checks
        // myDirectLink.
        myDirectLink = null;
        myGui.setBackServer(myFrontendClient);
    }

    /**
     * Wire format of a command: a byte block for the token, an int with the parameter count, then
     * that many byte blocks. For example token "ci", count 1 and block "3" give the list [ci, 3].
     * Any IOException yields an empty list, which run() treats as end of session.
     */
    private ArrayList<CommandEntry> getCommand()
    {
        ArrayList<CommandEntry> result = new ArrayList<CommandEntry>();
        try
        {
            CommandEntry token = new CommandEntry(myFrontendClient.readBytes());
            int params = myFrontendClient.readInt();
            result.add(token);
            for (; params > 0; params--)
            {
                result.add(new CommandEntry(myFrontendClient.readBytes()));
            }
            // From protocol 0x28 on, if the option is enabled, a "__" event is sent to the backend
            // after every complete command has been read.
            if (getProtocol() >= 0x28)
            {
                if (Gui.getOptions().sendNullEvents)
                    myGui.sendEventDirect(null, "__", "");
            }
            return result;
        }
        catch (IOException ex)
        {
            // A "Pipe broken" message is shown as a short notice that the backend program ended;
            // any other I/O error prints its stack trace.
            if ("Pipe broken".equals(ex.getMessage()))
            {
                System.err.println("Backend Programm \"" + myProgramName + "\" hat sich beendet!");
            }
            else
            {
                ex.printStackTrace();
            }
            return new ArrayList<CommandEntry>();
        }
    }

    /**
     * Linear search from the oldest form to the newest. The first form whose name equals formId
     * wins, and null is returned when none matches, which most handlers check before touching a
     * form.
     */
    private PduiFrame findFrameByFormId(String formId)
    {
        for (int i = 0; i < myOpenForms.size(); i++)
        {
            PduiFrame frame = (PduiFrame)myOpenForms.get(i);
            if (frame.getFormName().equals(formId))
                return frame;
        }
        return null;
    }

    /**
     * Asserts the Swing thread, so it must be called from inside a JGSwingCmd as the "af" handler
     * does. An unknown id does nothing.
     */
    private void closeForm(String formId)
    {
        PduiFrame form = findFrameByFormId(formId);
        if (form != null)
        {
            Checker.assertSwingThread();
            form.dispose();
            myOpenForms.remove(form);
        }
    }

    /**
     * Runs synchronously on Swing through go(), so every form is disposed before the caller goes
     * on to send replies or close connections.
     */
    private void closeAllForms()
    {
        new JGSwingCmd()
        {
            public void run()
            {
                for (int i = 0; i < myOpenForms.size(); i++)
                {
                    PduiFrame form = (PduiFrame)myOpenForms.get(i);
                    form.dispose();
                }
                // Callers decrement myInstanceCounter before calling this, so a value of at most 1
                // means no more than one other loop is still counted and the shared tree menu is
                // expanded again.
                if (myTreeMenu != null && myInstanceCounter <= 1)
                {
                    myTreeMenu.setExpanded(true);
                }
                // Replaced by a new list rather than cleared, after disposing every form of the
                // old one.
                myOpenForms = new ArrayList();
            }
        }.go();
    }

    /**
     * Main Loop
     */

    public void run()
    {
        Thread.currentThread().setName("Eventloop: " + myProgramName);
        // The counter is shared by all loops, so changes are made under the class lock.
        synchronized (EventLoop.class)
        {
            myInstanceCounter++;
        }
        ArrayList<CommandEntry> command;
        // Read once, so changing the logging option later does not affect a loop that is already
        // running.
        boolean logTraffic = Gui.getOptions().logNetworkEvents;
        // Public Gui fields are fetched only so that logging can print the constant name that
        // matches an incoming token.
        Field guiFields[] = Gui.class.getFields();
        try
        {
            while (true)
            {
                command = getCommand();
                if (command.isEmpty())
                {
                    if (logTraffic)
                        System.out.println("Command size: " + command.size());
                    break;
                }
                if (Gui.getOptions().profiler != null)
                    Gui.getOptions().profiler.stamp("Eventloop: " + command.get(0));
                if (logTraffic)
                {
                    for (int i = 0; i < guiFields.length; i++)
                    {
                        Field field = guiFields[i];
                        // Field.get ignores its argument for static fields, so this compares the
                        // value of each public static String constant with the token and logs the
                        // first name that matches.
                        if (field.getType().equals(String.class) && field.get(String.class).equals(command.get(0).toString()))
                        {
                            System.out.println("Incoming Event \"" + field.getName() + "\"");
                            break;
                        }
                    }
                }
                // Full shutdown. The counter is decremented before closeAllForms so that the tree
                // menu check sees the new count, and "ok" is sent before the connections are
                // closed so that the backend still receives it.
                if (command.get(0).equals("aa"))
                {
                    if (Gui.getOptions().profiler != null)
                        Gui.getOptions().profiler.flush();
                    synchronized (EventLoop.class)
                    {
                        myInstanceCounter--;
                    }
                    closeAllForms();
                    sendDirectLink("ok");
                    myTunnelClient.quit();
                    myWorker.quit();
                    unregisterBean();
                    stopKeepAliveThread();
                    myFrontendClient.close();
                    myDirectLink.close();
                    return;
                }
                // Lighter shutdown than "aa": forms, bean and worker are released, but the tunnel
                // client and both connections stay open.
                if (command.get(0).equals("by"))
                {
                    if (Gui.getOptions().profiler != null)
                        Gui.getOptions().profiler.flush();
                    synchronized (EventLoop.class)
                    {
                        myInstanceCounter--;
                    }
                    closeAllForms();
                    sendDirectLink("ok");
                    unregisterBean();
                    myWorker.quit();
                    stopKeepAliveThread();
                    return;
                }
                // -----------------------------------------------------------------

                else if (command.get(0).equals("ci"))							// Exit Code setzen
                {
                    // The value is kept for getExitcode, which a parent loop reads after waiting
                    // on this loop's thread in the "ap" handler; the "ok" acknowledges receipt.
                    myExitcode = Integer.parseInt("" + command.get(1));
                    sendDirectLink("ok");
                }
                else if (command.get(0).equals("co"))							// Wav File abspielen
                {
                    // Played directly on the loop thread, not through Swing.
                    GarviNia.playWavFile("" + command.get(1));
                }
                else if (command.get(0).equals("cj"))					// System Sound abspielen
                {
                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }.go();
                }
                else if (command.get(0).equals("da"))
                {
                    // Passed on to the Gui; this is separate from myProtocolVersion, which only
                    // "bc" sets.
                    myGui.setGateserverProtocol(Integer.parseInt("" + command.get(1)));
                }
                else if (command.get(0).equals("cl"))					// Control in Formular ausblenden
                {
                    // Pattern shared by many form handlers: the form is looked up and the
                    // parameters are parsed on the loop thread into final locals, then the change
                    // is posted with goLater, so the loop does not wait for it. An unknown form id
                    // is silently ignored.
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String control = "" + command.get(2);
                    // Only "1" means show; any other number hides.
                    final boolean show = Integer.parseInt("" + command.get(3)) == 1;
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.showControl(control, show);
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("dp"))					// Control als Pflichtfeld setzen
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String control = "" + command.get(2);
                    final boolean required = Integer.parseInt("" + command.get(3)) == 1;
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                // Applies to every control with that name; only PduiEditText
                                // instances get the required flag.
                                ArrayList<PduiControl> controls = form.findControlsByName(control);
                                for (PduiControl c : controls)
                                {
                                    if (c instanceof PduiEditText) // für Comboboxen irrelevant
                                    {
                                        ((PduiEditText) c).setRequired(required);
                                    }
                                }
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("dq"))			// Freie Eingabe in Combobox erlauben
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String control = "" + command.get(2);
                    final boolean allowFreeEntry = Integer.parseInt("" + command.get(3)) == 1;
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                // Only controls that are PduiMatchedEdit accept the free-entry
                                // flag; others with the same name are skipped.
                                ArrayList<PduiControl> controls = form.findControlsByName(control);
                                for (PduiControl c : controls)
                                {
                                    if (c instanceof PduiMatchedEdit)
                                    {
                                        ((PduiMatchedEdit) c).setFreeEditable(allowFreeEntry);
                                    }
                                }
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("cm"))
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String control = "" + command.get(2);
                    final String anchor = "" + command.get(3);
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                // The anchor is passed on as the raw string from the command.
                                form.moveControl(control, anchor);
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("cw"))              // Background Color des Controls setzen
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String control = "" + command.get(2);
                    // Parsed on the loop thread. java.awt.Color rejects components outside 0 to
                    // 255 with an IllegalArgumentException, which would end the loop through the
                    // outer catch.
                    final int r = Integer.parseInt("" + command.get(3));
                    final int g = Integer.parseInt("" + command.get(4));
                    final int b = Integer.parseInt("" + command.get(5));
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.controlSetBg(control, new Color(r, g, b));
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("cx"))              // Foreground Color des Controls setzen
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String control = "" + command.get(2);
                    final int r = Integer.parseInt("" + command.get(3));
                    final int g = Integer.parseInt("" + command.get(4));
                    final int b = Integer.parseInt("" + command.get(5));
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.controlSetFg(control, new Color(r, g, b));
                            }
                        }.goLater();
                    }
                }
                // ------------------------------------------------------------------
                // DATENPAKET Verarbeitung
                else if (command.get(0).equals("aq"))                 // Datenpaket empfangen
                {
                    // The whole command, token included, goes to the Gui, which matches it against
                    // its pending data packets.
                    myGui.fillDataPacket(command);
                }

                else if (command.get(0).equals("ab"))               // Message Box anzeigen
                {

                    // Before protocol 0x1f the box is described by numeric button and default
                    // codes, both 0x4 when absent, and the reply is the numeric code from
                    // showMessageBoxOld. Later protocols send the option texts and get the chosen
                    // text back.
                    if (getProtocol() < 0x1f) // Version 1 Protokoll
                    {
                        String message = "" + command.get(1);
                        String title = "" + command.get(2);
                        int choices = (command.size() >= 4) ? (Integer.parseInt("" + command.get(3))) : 0x4;
                        int defChoice = (command.size() >= 5) ? (Integer.parseInt("" + command.get(4))) : 0x4;
                        System.out.println(message);
                        int result = showMessageBoxOld(message, title, choices, defChoice);
                        sendDirectLink(Integer.toString(result));
                    }
                    else
                    {
                    	String value = showMessageBox(command);
                    	sendDirectLink(value);
                    }
                }
                else if (command.get(0).equals("ch"))               // File Chooser anzeigen
                {
                    boolean forSave = false;
                    // The save/open flag exists only from protocol 0x67; earlier backends always
                    // get an open dialog.
                    if (getProtocol() >= 0x67) forSave = (Integer.parseInt(command.get(1).toString()) != 0);
                    sendDirectLink(askForFile(forSave));
                }
                else if (command.get(0).equals("dl"))               // Multi File Chooser anzeigen
                {
                    boolean forSave = false;
                    if (getProtocol() >= 0x67) forSave = (Integer.parseInt(command.get(1).toString()) != 0);
                    // Multi-select reply: the count first, then one path per message; a cancelled
                    // dialog sends just "0".
                    String result[] = askForFiles(true, forSave);
                    sendDirectLink("" + result.length);
                    for (String file : result)
                    {
                        sendDirectLink(file);
                    }
                }
                else if (command.get(0).equals("dm"))                    // Current Language Settings anzeigen
                {
                    // Sends the JVM's user.language property, e.g. "de".
                    sendDirectLink(System.getProperty("user.language"));
                }
                // Open a desktop hyperlink
                else if (command.get(0).equals("do"))
                {
                    GarviNia.openHyperlink(command.get(1).toString());
                }
                // ------------------------------------------------------------------
                else if (command.get(0).equals("ca"))                  // Open Word Document
                {
                    String filename = "" + command.get(1);
                    // The result string is forwarded in both cases; on "ERROR_ERROR" the user
                    // additionally sees an error dialog first.
                    String result = OfficeInterface.openWordDocument(filename);
                    if (result.equals("ERROR_ERROR"))
                    {
                        JOptionPane.showMessageDialog(myGui.getMainFrame(), "Ausgewählte Vorlage: " + filename + "\nkonnte nicht geöffnet werden." , "Vorlage nicht vorhanden", JOptionPane.ERROR_MESSAGE);
                    }
                    sendDirectLink(result);
                }
                else if (command.get(0).equals("cb"))             // Fill Address in Word Document
                {
                    OfficeInterface.setWordDocumentField("" + command.get(1),
                            "" + command.get(2), "" + command.get(3));
                }
                else if (command.get(0).equals("cc"))              // Close Word Document
                {
                    // Any non-zero second parameter makes closeWordDocument quit Word as well.
                    boolean quitWord = Integer.parseInt("" + command.get(2)) != 0;
                    OfficeInterface.closeWordDocument("" + command.get(1), quitWord);
                }
                else if (command.get(0).equals("ad"))							// AD Menü anzeigen
                {
                    // The menu definition is passed as raw bytes. go() blocks until the menu
                    // exists and has become the Gui's main frame, so later commands see it.
                    final byte menuDef[] = command.get(1).getData();
                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            if (myGui.getOptions().useTreeMenu)
                            {
                                // Kept in the static field, so every loop sees this tree menu from
                                // now on.
                                myTreeMenu = new PduiTreeMenu(myGui, menuDef); // neues Treemenu

                                myGui.setMainFrame(myTreeMenu.getMainFrame());
                            }
                            else
                            {
                                PduiMenu menu = new PduiMenu(myGui, menuDef);
                                myGui.setMainFrame(menu.getMainFrame());
                            }
                        }
                    }.go();
                }
                else if (command.get(0).equals("ae"))						// AE Dialog anzeigen
                {
                    displayWindow(command);
                }
                else if (command.get(0).equals("bx"))				// Demotext setzen
                {
                    displayDemoText(command);
                }
                else if (command.get(0).equals("bw"))					// Demo Combo anzeigen
                {
                    demoComboboxOpen(command);
                }
                else if (command.get(0).equals("bd"))						// Window in Fenster anzeigen
                {
                    displayForm(command);
                }
                else if (command.get(0).equals("bv"))			// Demofeld aktualisieren
                {
                    demoSyncField(command);
                }
                else if (command.get(0).equals("af"))						// Aktuelle Form schliessen
                {
                    // After the named form is closed, the form now on top of the stack is enabled,
                    // brought to front and gets its focus manager back, since displayWindow
                    // disabled it when the closed form opened.
                    final String formName = "" + command.get(1);
                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            closeForm(formName);
                            if (getCurrentForm() != null)
                            {
                                getCurrentForm().setEnabled(true);
                                getCurrentForm().toFront();
                                getCurrentForm().installFocusManager();
                            }
                        }
                    }.go();
                }
                else if (command.get(0).equals("ce"))                      // Control Event Weiterleitung ein/ausschalten
                {
                    // Acts on the current (topmost) form, not on a form named in the command. A
                    // non-zero flag opens a transaction with the given id; zero ends it.
                    String id = "" + command.get(1);
                    if (Integer.parseInt("" + command.get(2)) != 0)
                        getCurrentForm().getInputManager().startEventTransaction(id);
                    else
                        getCurrentForm().getInputManager().endEventTransaction(id);
                }
                else if (command.get(0).equals("bm"))					// Window auswählen
                {
                    setCurrentWindow("" + command.get(1));
                }
                else if (command.get(0).equals("bq"))					// Window sichtbar machen
                {
                    setWindowVisible("" + command.get(1));
                }
                else if (command.get(0).equals("bo"))					// zieh in die aktuellen Pane in Tabbed Pane nach vorn
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String tabbed = "" + command.get(2);
                    final String pane = "" + command.get(3);
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.activatePane(tabbed, pane);
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("ck"))							// PaneReihenfolge ändern
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String tabbed = "" + command.get(2);
                    final String pane = "" + command.get(3);
                    final int pos = Integer.parseInt("" + command.get(4));
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                // The backend counts pane positions from 1, movePane from 0, e.g.
                                // position 1 becomes index 0.
                                form.movePane(tabbed, pane, pos - 1);
                            }
                        }.goLater(true);
                    }
                }
                else if (command.get(0).equals("cg"))					// Pane in Tabbed Pane aktivieren/deaktivieren
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String tabbed = "" + command.get(2);
                    final String pane = "" + command.get(3);
                    // Any non-zero state enables the pane, zero disables it.
                    final int state = Integer.parseInt("" + command.get(4));
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.enablePane(tabbed, pane, state != 0);
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("db"))              // Hintergrundfarbe der Pane setzen
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String tabbed = "" + command.get(2);
                    final String pane = "" + command.get(3);
                    final Color c = new Color(Integer.parseInt("" + command.get(4)),
                            Integer.parseInt("" + command.get(5)),
                            Integer.parseInt("" + command.get(6)));

                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.colorPane(tabbed, pane, c);
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("cn"))							// Pane ausblenden
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String tabbed = "" + command.get(2);
                    final String pane = "" + command.get(3);
                    if (form != null)
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.hidePane(tabbed, pane);
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("bu"))						// Fokus setzen
                {
                    setFocusTo(command);
                }
                else if (command.get(0).equals("ag"))					// Fenstertitel setzen
                {
                    // The form is looked up here, but its null check runs later inside the Swing
                    // task.
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String title = "" + command.get(2);
                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            if (form != null)
                            {
                                form.setTitle(title);
                            }
                        }
                    }.goLater();
                }
                else if (command.get(0).equals("at"))				// Statustext des Fensters setzen
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String text = "" + command.get(2);

                    // The status bar field index arrives only from protocol 0x13; earlier backends
                    // always write to field 0.
                    int field = 0;
                    if (getProtocol() >= 0x13)
                        field = Integer.parseInt("" + command.get(3));

                    final int finalfield = field;

                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            if (form != null)
                            {
                                form.getStatusBar().setText(text, finalfield);
                            }
                        }
                    }.goLater();
                }
                else if (command.get(0).equals("ah"))							// Window Menu setzen
                {
                    // Layout: [token, form, cmdSize, keySize, then cmdSize triples of
                    // name/hint/help text, then keySize pairs of key name/code]. With cmdSize 2
                    // and keySize 1 the triples occupy entries 4 to 9 and the key pair entries 10
                    // and 11. The list is cloned into a final local because the loop variable
                    // command is reassigned and cannot be captured by the anonymous class.
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final ArrayList enabledControls = new ArrayList();
                    final ArrayList<CommandEntry> command2 = (ArrayList<CommandEntry>)command.clone();

                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            if (form == null) return;
                            form.createMenuGroup();
                            int cmdSize = Integer.parseInt("" + command2.get(2));
                            int keySize = Integer.parseInt("" + command2.get(3));
                            // Each menu entry is created disabled and added to the control set,
                            // which pushEnabledControlSet then makes the active one.
                            for (int i = 4; form != null && i < 4 + cmdSize * 3; i += 3)
                            {
                                String name = "" + command2.get(i);
                                String hint = "" + command2.get(i + 1);
                                String helpText = "" + command2.get(i + 2);
                                PduiControl c = form.createMenuEntry(name, hint, helpText);
                                c.disable();
                                enabledControls.add(c);
                            }
                            for (int i = 4 + cmdSize * 3; form != null && i < 4 + cmdSize * 3 + keySize * 2; i += 2)
                            {
                                String keyName = "" + command2.get(i);
                                int keyCode = Integer.parseInt("" + command2.get(i + 1));
                                enabledControls.add(new PduiKey(keyName, keyCode));
                            }
                            form.rehashMembers();	    	// Add Menu
                            // Pushed with mode 0 and no start field, together with a fresh input
                            // manager for the form.
                            form.pushEnabledControlSet(enabledControls, null, 0, "", true, new PduiInputManager(form));
                            form.pack();
                        }
                    }.go();
                }
                else if (command.get(0).equals("ai"))						// Auf Benutzereingabe warten
                {
                    prepareInput(command);
                }
                else if (command.get(0).equals("be"))					// Prompttext setzen
                {
                    preparePrompt(command);
                }
                else if (command.get(0).equals("aj"))					// Display Daten im aktuellen Formular anzeigen
                {
                    displayToForm(command);
                }
                else if (command.get(0).equals("bj"))					// Key im Statusbereich darstellen
                {
                    setKeyLabel(command);
                }
                else if (command.get(0).equals("cp"))
                {
                	// Layout: [token, form, overwrite flag from protocol 0x5e, then field/value
                	// pairs]. For example [cp, F, 1, a, x, b, y] under 0x5e gives fields [a, b],
                	// contents [x, y] and overwrite true.
                	int i = 1;
            		final PduiFrame form = findFrameByFormId("" + command.get(i++));
                	boolean overwrite;
                	if (getProtocol()<0x5e) overwrite = false;
                	else overwrite = (("" + command.get(i++)).equals("1"));
                    final ArrayList<String> fields = new ArrayList();
                    final ArrayList<String> content = new ArrayList();
                    while (i < command.size())
                    {
                    	fields.add("" + command.get(i));
                        content.add("" + command.get(i+1));
                    	i += 2;
                    }
                    // Queued on the form's input worker so that the fields are filled after input
                    // work that is already pending for that form.
                    form.getInputManager().getWorker().addPacket(new Runnable()
                	{
                		public void run()
                		{
                			fillPersistantFields(form, fields, content, overwrite);
                		}
                	});
                }
                else if (command.get(0).equals("df"))
                {
                    // Layout: [token, LOAD/SAVE, tag, forAll from 0x5d, overwrite from 0x5e]. The
                    // flags are true only for "1".
                    final String loadOrSave =  command.get(1).toString();
                    final String tag = command.get(2).toString();
                    boolean forAll = false;
                    boolean overwrite = false;
                    if (getProtocol() >= 0x5d) forAll = command.get(3).equals("1");
                    if (getProtocol() >= 0x5e) overwrite = command.get(4).equals("1");
                    fillPersistantFields(tag, forAll, loadOrSave, overwrite);
                }
                else if (command.get(0).equals("ak"))						// Aktiven Control-Satz entfernen
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    // Removes the most recently pushed enabled-control set of the named form.
                    form.popEnabledControlSet();
                }
                else if (command.get(0).equals("al"))						// ganze Form bzw. Teile davon löschen
                {
                    // Two entries (token and form) clear the whole form. More entries name the
                    // fields to clear, and a name containing '*' expands to all matching screen
                    // record fields.
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    if (form != null)												// Crash verhindern...
                        if (command.size() == 2)						// nur Formname angegeben => ganze Form leeren
                        {
                            form.clear();
                        }
                        else												// Felder angegeben, lösche nur diese
                        {
                            ArrayList<String> fieldNames = new ArrayList();

                            for (int i = 2; i < command.size(); i++)
                            {
                                String fieldname = "" + command.get(i);
                                if (fieldname.indexOf("*") >= 0)
                                {
                                    fieldNames.addAll(form.getScreenRecordManager().resolveFieldWildcard(fieldname));
                                }
                                else
                                {
                                    fieldNames.add(fieldname);
                                }
                            }
                            form.clear(fieldNames);
                        }
                }
                else if (command.get(0).equals("bl"))					// ganze Tabelle vom ersten Eintrag bis zum Ende löschen
                {
                    // A chart is cleared through clearChart. Otherwise the named screen record is
                    // cut back to one row and its highlight removed. The active record also resets
                    // the input manager's row counter and selects row 0, while any other record
                    // only scrolls to the top.
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    if (form != null)												// Crash verhindern...
                    {
                        final String name = "" + command.get(2);
                        if (!form.clearChart(name))
                        {
                            PduiScreenRecord record = form.getScreenRecordManager().getRecord(name);
                            if (record != null)
                            {
                                record.clearExcessiveRows(0);
                                record.setRowCount(1);
                                if (record == form.getActiveScreenRecord())
                                {
                                    form.getInputManager().setRowCounter(1);
                                    record.setSelectedIndex(0);
                                }
                                else
                                {
                                    record.scrollTo(0);
                                }
                                record.clearHighlight();
                            }
                        }
                    }
                }
                else if (command.get(0).equals("cz"))						// ScreenRecord Chart-Verhalten modifizieren
                {
                    // Starts as true so that a missing form still answers "1". Chart type and
                    // labels are read from protocol 0x4f on, and the needResult flag and the reply
                    // only from 0x6b.
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    boolean result = true;
                    if (form != null)												// Crash verhindern...
                    {
                        final String name = "" + command.get(2);
                        String xlabel = "";
                        String ylabel = "";
                        String zlabel = "";
                        String title = "";
                        boolean needResult = false;
                        PduiChart.ChartType type = PduiChart.ChartType.TYPE_DEFAULT;
                        if (getProtocol() >= 0x4f)
                        {
                            type = PduiChart.ChartType.fromInt(Integer.parseInt(command.get(3).toString()));
                            xlabel = command.get(4).toString();
                            ylabel = command.get(5).toString();
                            zlabel = command.get(6).toString();
                            title = command.get(7).toString();
                        }
                        if (getProtocol()>=0x6b) needResult = command.get(8).equals("1");
                        result = form.updateChart(name, type, xlabel, ylabel, zlabel, title, needResult);
                    }
                    if (getProtocol()>=0x6b) sendDirectLink((result)?"1":"0");
                }
                else if (command.get(0).equals("dc"))						// ScreenRecord Chart drucken
                {
                    // Printing runs synchronously on Swing, and the Boolean comes back through
                    // jgresult. A missing form leaves false and answers "0" from protocol 0x6b on.
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    Boolean result = false;
                    boolean needResult;
                    if (getProtocol()>=0x6b) needResult = command.get(3).equals("1");
                    else needResult = false;
                    
                    if (form != null)												// Crash verhindern...
                    {
                        final String name = "" + command.get(2);
                        result = (Boolean)new JGSwingCmd()
                        {
                            @Override
                            public void run()
                            {
                                jgresult = new Boolean(form.printChart(name, needResult));
                            }
                        }.go();
                    }
                    if (getProtocol()>=0x6b) sendDirectLink((result)?"1":"0");
                }
                else if (command.get(0).equals("bn"))						// Array Zeile löschen
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    if (form != null)												// Crash verhindern...
                    {
                        final String name = "" + command.get(2);
                        PduiScreenRecord record = form.getScreenRecordManager().getRecord(name);
                        if (record != null)
                        {
                            // The line number is passed to deleteRecord exactly as received.
                            int line = Integer.parseInt("" + command.get(3));
                            form.getInputManager().deleteRecord(record, line, false);
                        }
                    }
                }
                else if (command.get(0).equals("bk"))						// Workpacket ausführen
                {
                    runRegisteredWorkpacket("" + command.get(1));
                }
                else if (command.get(0).equals("br"))						// Update ScreenRecord gefüllter Felder
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    // Ends the event transaction with an empty id on the named form.
                    form.getInputManager().endEventTransaction("");
                }
                else if (command.get(0).equals("am"))							// entferne FormularSperre
                {
                    // Focus handling is installed at once, while the rest runs on the form's input
                    // worker in order: pending combo boxes are filled, the transaction ends, input
                    // resumes at nextField, the armed task runs, and then an optional registered
                    // work packet gets nextField as its argument. A packet id of the form "~n"
                    // cancels that packet instead (see retrieveWorkPacket).
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    final String nextField = "" + command.get(2);
                    final String packetId = "" + command.get(3);

                    if (form != null)
                    {
                        form.installFocusManager();
                        form.getInputManager().getWorker().addPacket(new Runnable()
                        {
                            public void run()
                            {
                                form.fillPendingComboboxes();
                                form.getInputManager().endEventTransaction("");
                                form.getInputManager().unFreeze(nextField);
                                executeArmedRecordInitialTask();
                                PduiWorkPacket packet = retrieveWorkPacket(packetId);
                                if (packet != null)
                                {
                                    packet.setArgument(nextField);
                                    packet.execute();
                                }
                            }
                        });
                    }
                }
                else if (command.get(0).equals("an"))						// ermittle Name des gerade vor der Eingabe stehenden Feldes
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    boolean isAfterField = false;
                    // The after-field flag exists only from protocol 0x1c; earlier backends always
                    // ask for the before-field position.
                    if (getProtocol() >= 0x1c)
                        isAfterField = (Integer.parseInt("" + command.get(2))) != 0;
                    String result;
                    if (form != null)
                        result = form.getInputManager().getCurrentInfield(isAfterField);
                    else
                        result = "";
                    sendDirectLink(result);
                }
                else if (command.get(0).equals("as"))						// ermittle letzte gedrückte Taste
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    String result;
                    if (form != null)
                    {
                        // The last key code as a decimal string; a missing form answers "0".
                        result = Integer.toString(form.getInputManager().getLastKey());
                    }
                    else
                        result = Integer.toString(0x0);
                    sendDirectLink(result);
                }
                else if (command.get(0).equals("ao"))						// aktive Controls zurücksetzen
                {
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    if (form != null) // Crash verhindern...
                    {
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.resetEnabledControls();
                            }
                        }.goLater();
                    }
                }
                else if (command.get(0).equals("ap"))						// Programm auf dem Backend starten (fork)
                {
                    // Layout: [token, program, wait flag from 0x16, arguments...]. For example
                    // [ap, prog, 1, a, b] gives args [a, b] and waits. The child gets its own Gui,
                    // EventLoop and thread in a new thread group, and logs in through a tunnel
                    // client built from this loop's direct link.
                    boolean waitForTermination = false;
                    int arg = 1;
                    final String prg = "" + command.get(arg++);
                    if (getProtocol() >= 0x16)
                        waitForTermination = Integer.parseInt("" + command.get(arg++)) != 0;
                    final String args[] = new String[command.size() - arg];
                    for (int i = arg; i < command.size(); i++)
                    {
                        args[i - arg] = "" + command.get(i);
                    }

                    final Gui newGui = new Gui();
                    final EventLoop loop = new EventLoop(newGui, prg);
                    final JGThread newThread = new JGThread(new ThreadGroup(""), loop);
                    Gui.addEventLoop(newThread);
                    System.out.println("Forking program: " + prg);
                    final TunnelClient tc = new TunnelClient(myDirectLink.getTunnelClient());
                    Thread loginThread = new Thread()
                    {
                        public void run()
                        {
                            tc.login(loop, newThread, prg, args, null, false);
                        }
                    };
                    // run() is called directly on both Thread objects, so the login and the join
                    // loop execute on this loop thread. No further command is read until the child
                    // thread ends and its exit code has been sent back.
                    if (waitForTermination)
                    {
                        loginThread.run();
                        new Thread()
                        {
                            public void run()
                            {
                                while (newThread.isAlive())
                                {
                                    try
                                    {
                                        newThread.join();
                                    }
                                    catch (InterruptedException ex)
                                    {
                                        // ignore...
                                    }
                                }
                                sendDirectLink("" + loop.getExitcode());
                            }
                        }.run();
                    }
                    else
                    {
                        // Without waiting, the login runs on its own thread and no reply is sent.
                        loginThread.start();
                    }
                }
                else if (command.get(0).equals("ar"))						// Combobox befüllen
                {
                    fillComboBox(command);
                }
                else if (command.get(0).equals("cr"))						// Leere Combobox
                {
                    clearComboBox(command);
                }
                else if (command.get(0).equals("bs"))				// Fülle Combobox verzögert
                {
                    fillComboBoxDelayed(command);
                }
                // ---------------------------------------------------------------
                // Creator, Print, Store Anfragen verarbeiten
                else if (command.get(0).equals("au"))						// Krieg Print, Creator, Disk Stream
                {
                    // Stream types 1 to 4 select print, HTML, disk or report streams in
                    // createStream; the reply is the registered stream id.
                    int type = Integer.parseInt(command.get(1).toString());
                    byte filename[] = command.get(2).getData();
                    int stream = createStream(type, filename);
                    sendDirectLink(Integer.toString(stream));
                }
                else if (command.get(0).equals("av"))				// Schreibe in Stream
                {
                    int streamid = Integer.parseInt("" + command.get(1));
                    // An unknown id is logged by getStream and the data is dropped.
                    PduiStream stream = getStream(streamid);
                    if (stream != null)
                        stream.print(command.get(2).getData());
                }
                else if (command.get(0).equals("cy"))					// Stream soll unregistriert werden
                {
                    final int streamid = Integer.parseInt("" + command.get(1));
                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            PduiStream stream = getStream(streamid);
                            if (stream != null)
                                stream.unregister();
                        }
                    }.go();
                }
                else if (command.get(0).equals("aw"))						// Stream starten
                {
                    final int streamid = Integer.parseInt("" + command.get(1));
                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            PduiStream stream = getStream(streamid);
                            if (stream != null)
                                stream.execute();
                        }
                    }.go();
                    // From protocol 45 (0x2d) on the backend expects a "1" once the stream has
                    // been executed on Swing.
                    if (getProtocol() >= 45)
                    {
                        sendDirectLink("1");
                    }
                }
                else if (command.get(0).equals("dk"))					// Stream Inhalt holen
                {
                    final int streamid = Integer.parseInt("" + command.get(1));
                    String content = "";
                    PduiStream stream = getStream(streamid);
                    if (stream != null)
                    {
                        // Unknown ids answer with an empty string.
                        content = stream.getContent();
                    }
                    sendDirectLink(content);
                }
                else if (command.get(0).equals("cd"))					// Liste aller Drucker abrufen
                {
                    sendPrinterList();
                }
                else if (command.get(0).equals("bz"))					// Setze Stream Option
                {
                    int streamid = Integer.parseInt("" + command.get(1));
                    PduiStream stream = getStream(streamid);
                    if (stream != null)
                        stream.setOption("" + command.get(2), "" + command.get(3));
                }
                else if (command.get(0).equals("ax"))						// File exists?
                {
                    // Replies "1" if a file or directory with that path exists, otherwise "0".
                    boolean result = (new File("" + command.get(1))).exists();
                    sendDirectLink(((result) ? "1" : "0"));
                }
                else if (command.get(0).equals("cf"))							// Sende eMail
                {
                    // Layout: host, sender and user name at entries 1 to 3; entries 4 to 6 go to
                    // sendMail unchanged; entry 7 is split on commas into an array; from protocol
                    // 0x61 entry 8 is the password. An empty host selects the factory's default
                    // mailer, and a non-empty sender then replaces that mailer's default sender.
                    String smtphost = ""+ command.get(1);
                    String senderAddress = ""+ command.get(2);
                    String username = "" + command.get(3);
                    String password="";
                    if (getProtocol()>=0x61) password = "" + command.get(8);		// Passwort ab Protokoll 0x61
                    SMTPMailer mailer;
                    if (smtphost!=null && smtphost.length()>0)
                    {
                    	mailer = new SMTPMailer(smtphost, senderAddress);
                    	mailer.setLogin(username, password);
                    }
                    else
                    {
                        mailer = (SMTPMailer)MailerFactory.getSMTPMailer();
                        // wenn Absender nicht angegeben: nimm default aus der MailerFactory
                        if (senderAddress!=null && senderAddress.length()>0) mailer.setSenderAddress(senderAddress);
                    }
                    MailResult result = mailer.sendMail(""+command.get(4),
                            ""+command.get(5),
                            ""+command.get(6),
                            (""+command.get(7)).split(","));
                    // The reply is the mailer's numeric result code in decimal.
                    sendDirectLink(Integer.toString(result.getResultCode()));
                    
                }
                else if (command.get(0).equals("az"))						// Starte Workpacket
                {
                    // The wait flag is read from protocol 0x36 on; runWorkpacket passes it only to
                    // PduiRunPrg packets.
                    String wait = "0";
                    if (getProtocol()>=0x36)
                    {
                    	wait = "" + command.get(3);
                    }
                    String result = runWorkpacket("" + command.get(1), "" + command.get(2), wait
                            .equals("1"));
                    sendDirectLink(result);
                }
                else if (command.get(0).equals("ba"))					// Array Scrollen
                {
                    PduiFrame form = findFrameByFormId("" + command.get(1));
                    if (form != null)
                    {
                        PduiScreenRecord  scr = form.getActiveScreenRecord();
                        if (scr != null)
                        {
                            int scrLine = Integer.parseInt("" + command.get(2));
                            int dataLine = Integer.parseInt("" + command.get(3));
                            if (dataLine >= scrLine) // Crash verhindern...
                            {
                                scr.scrollTo(dataLine - scrLine);
                                scr.setSelectedIndex(dataLine);
                            }
                        }
                    }
                }
                else if (command.get(0).equals("cs"))					// Array Scrollen
                {
                    // Same arithmetic as "ba", but applied to the screen record named in the
                    // command instead of the active one.
                    PduiFrame form = findFrameByFormId("" + command.get(1));
                    if (form != null)
                    {
                        String recordName = "" + command.get(2);
                        PduiScreenRecord  scr = form.getScreenRecordManager().getRecord(recordName);
                        if (scr != null)
                        {
                            int scrLine = Integer.parseInt("" + command.get(3));
                            int dataLine = Integer.parseInt("" + command.get(4));
                            if (dataLine >= scrLine) // Crash verhindern...
                            {
                                scr.scrollTo(dataLine - scrLine);
                                scr.setSelectedIndex(dataLine);
                            }
                        }
                    }
                }
                else if (command.get(0).equals("ct"))						// Comando-Dateitransfer
                {
                    fileTransfer(command);		// Dateitransfer zum und vom Backend
                }
                else if (command.get(0).equals("cu"))						// Zeigt ein Image in einem Feld an
                {
                    displayImage(command);
                }
                else if (command.get(0).equals("cv"))	// Ermittelt Daten und Größe eines Bildes
                {
                    getImageFile(command);
                }
                else if (command.get(0).equals("bp"))					// Array Scrollen um n Zeilen
                {
                    // Moves the scroll offset back by d rows: an offset of 10 and d = 3 give 7,
                    // and a negative d scrolls forward.
                    PduiFrame form = findFrameByFormId("" + command.get(1));
                    if (form != null)
                    {
                        String recordName = "" + command.get(2);
                        PduiScreenRecord  scr = form.getScreenRecordManager().getRecord(recordName);
                        if (scr == null)
                        {
                            System.out.println("Screenrecord not found " + recordName);
                        }
                        else
                        {
                            int d = Integer.parseInt("" + command.get(3));
                            scr.scrollTo(scr.getScrollOffset() - d);
                        }
                    }
                }
                else if (command.get(0).equals("bi"))					// Array Zeile einfügen
                {
                    // Record choice depends on the protocol: before 0x15 the form's active record,
                    // afterwards the named one. The line arrives 1-based from 0x18 and is
                    // converted to 0-based; before that -1 is passed.
                    final PduiFrame form = findFrameByFormId("" + command.get(1));
                    int line = -1;
                    final PduiScreenRecord record;
                    if (form == null)
                    {
                        record = null;
                    }
                    else if (getProtocol() < 0x15)
                    {
                        record = form.getActiveScreenRecord();
                    }
                    else
                    {
                        record = form.getScreenRecordManager().getRecord("" + command.get(2));
                    }

                    if (getProtocol() >= 0x18)
                        line = Integer.parseInt("" + command.get(3)) - 1;
                    if (form != null) // Crash verhindern...
                    {
                        final int fLine = line;
                        new JGSwingCmd()
                        {
                            public void run()
                            {
                                form.getInputManager().insertRecord(true, record, fLine, false);
                            }
                        }.go();
                    }
                }
                else if (command.get(0).equals("bt"))
                {
                    displayMatchWindow(command);
                }
                else if (command.get(0).equals("cq"))				// Distributor Spaltenbreite anpassen
                {
                    // The form is cast to a matchcode frame, so the id must name one opened by
                    // "bt". Entries from index 2 on are the column widths in order.
                    final PduiMatchcodeFrame frame = (PduiMatchcodeFrame)findFrameByFormId("" + command.get(1));
                    if (frame != null)
                    {
                        final int sizes[] = new int[command.size() - 2];
                        for (int i = 2; i < command.size(); i++)
                        {
                            sizes[i - 2] = Integer.parseInt("" + command.get(i));
                        }
                        frame.adjustArrayColumns(sizes);
                    }
                }
                else if (command.get(0).equals("bb"))						// AttributFeld anzeigen
                {
                	final PduiFrame form = findFrameByFormId("" + command.get(1));
                    if (form != null)
                    {
                    	final DisplayAttributes attributes = new DisplayAttributes();
                        // From protocol 0x3 on the attributes come as text in entry 5. A trailing
                        // space is appended before DisplayAttributes reads it through
                        // JGInputStream.
                        if (getProtocol() >= 0x3) // Crash verhindern...
                        {
                            String param = "" + command.get(5) + " ";
                        	JGInputStream jgis = new JGInputStream(new ByteArrayInputStream(param.getBytes()));
                            attributes.read(jgis);
                        }
                    	form.displayAt("" + command.get(2), Integer.parseInt("" + command.get(3)), Integer.parseInt("" + command.get(4)), attributes);
                    }
                }
                else if (command.get(0).equals("bc"))			// Protokollversion bestimmen
                {
                    // Takes the smaller of the backend's version and 0x6e: 0x70 becomes 0x6e and
                    // 0x50 stays 0x50. The answer is written to the direct link itself, bypassing
                    // the 0x27 to 0x28 routing in sendDirectLink.
                    myProtocolVersion = Math.min(0x6e, Integer.parseInt("" + command.get(1)));
                    myDirectLink.sendString(Integer.toString(myProtocolVersion));
                    myDirectLink.flush();
                    System.out.println("Protocol version is: " + myProtocolVersion);
                }
                else if (command.get(0).equals("di"))						// Locale uebermitteln
                {
                    // Sends the default Locale's toString, e.g. "de_DE".
                    myDirectLink.sendString(Locale.getDefault().toString());
                    myDirectLink.flush();
                }
                else if (command.get(0).equals("dj"))
                {
                    System.out.println("Backend uses Charset: " + command.get(1));
                    // Connection.setCharset is static, so the charset applies to every connection.
                    // An unknown charset name throws and ends this loop.
                    Connection.setCharset(Charset.forName(command.get(1).toString()));
                }
                else if (command.get(0).equals("bg"))						// Hotkeys definieren
                {
                    updateHotkeys(command);
                }
                else if (command.get(0).equals("bh"))
                {
                    enableFields(command);
                }
                else if (command.get(0).equals("bf"))							// Warte auf Tastendruck
                {
                    // An open event transaction is closed while waiting for the key, and the work
                    // packet reopens it after sending the key code, so the transaction state is
                    // the same as before.
                    PduiFrame form = findFrameByFormId("" + command.get(1));
                     if (form != null)
                     {
                        boolean inTransaction = form.getInputManager().isInEventTransaction();
                        if (inTransaction)
                        {
                            form.getInputManager().endEventTransaction("");
                        }
                        PduiWorkPacket key = new PduiWorkPacket()
                        {
                            public void run()
                            {
                                Integer result = (Integer)getArgument();
                                sendDirectLink(result.toString());
                                if (inTransaction) form.getInputManager().startEventTransaction("");
                            }
                        };
                        form.getKey(key);
                    }
                }
                else if (command.get(0).equals("dd"))				// Angabe des Spaltennamens für einen multiline screenrecord
                {
                    setScreenRecordPrintColumnName(command);
                }
                else if (command.get(0).equals("de"))	// Angabe und Report-Bilevel-ResourceDatei für einen multiline screenrecord
                {
                    setScreenRecordPrintInfo(command);
                }
                else if (command.get(0).equals("dg"))			// Ermittelt die Auswahl aus einem mehrzeiligen Match-Fenster
                {
                    getMatchcodeSelection(command);
                }
                else if (command.get(0).equals("dh"))				// Es soll ein Wert für ein Feld ermittelt und zurückgegeben werden
                {
                    showInputDialog(command);
                }
                else
                {
                    // go() waits until the user dismisses the dialog, so the loop pauses on an
                    // unknown command instead of ending.
                    final String msg = "Got unknown command: \"" + command.get(0) + "\"";
                    // dem Benutzer mitteilen, dass wir ein Problem haben
                    new JGSwingCmd()
                    {
                        public void run()
                        {
                            JOptionPane.showMessageDialog(getAnyFrame(), msg, "Info", JOptionPane.ERROR_MESSAGE);
                        }
                    }.go();
                }
                if (Gui.getOptions().profiler != null)
                    Gui.getOptions().profiler.stamp("Eventloop done");
            }
        }
        catch (Exception ex)
        {
            // Any exception ends the session here and falls through to the same cleanup as an
            // ended stream.
            ex.printStackTrace();
            System.out.println("Connection terminated");
        }
        // Cleanup order matches the "aa" handler, except that the tunnel client is left alone and
        // the direct link is null-checked for demo mode.
        unregisterBean();
        synchronized (EventLoop.class)
        {
            myInstanceCounter--;
        }
        closeAllForms();
        if (Gui.getOptions().profiler != null)
            Gui.getOptions().profiler.flush();							// Die Profilerdaten ausgeben
        myWorker.quit();
        stopKeepAliveThread();
        myFrontendClient.close();
        if (myDirectLink != null)
            myDirectLink.close();
    }

    public Connection getDirectLink()
    {
        return myDirectLink;
    }

    /**
     * Failures, for example when the bean was never registered, are printed and ignored.
     */
    private void unregisterBean()
    {
        try
        {
            mBeanServer.unregisterMBean(myObjectName);
            System.out.println("Bean unregistered for: " + myProgramName);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the static stream registry and logs ids that are not registered; callers must handle
     * the null result.
     */
    private PduiStream getStream(int id)
    {
        PduiStream result = PduiStream.getRegisteredStream(id);
        if (result == null)
        {
            System.out.println("Got invalid stream id: " + id);
        }
        return result;
    }

    /**
     * The topmost open form if there is one, otherwise the Gui's main frame; used as the parent
     * for error dialogs.
     */
    private JFrame getAnyFrame()
    {
        if (!myOpenForms.isEmpty())
        {
            return (JFrame)myOpenForms.get(myOpenForms.size() - 1);
        }
        else
        {
            return myGui.getMainFrame();
        }
    }

    /**
     * Topmost entry of the form stack, or null when no form is open; many handlers depend on it
     * being the form that last got focus through setCurrentWindow or displayWindow.
     */
    public PduiFrame getCurrentForm()
    {
        if (myOpenForms.isEmpty())
            return null;
        else
            return (PduiFrame)myOpenForms.get(myOpenForms.size() - 1);
    }

    /**
     * Replaces the first '*' with the decimal index: ("name*x", 3) gives "name3x" and ("a*", 12)
     * gives "a12". A string without '*' fails the assertion.
     */
    private String replaceWildcardWithIdx(String s, int i)
    {
        int pos = s.indexOf('*');
        Assertion.enforce(pos >= 0, "Wildcard not found");
        String result = s.substring(0, pos) + i;
        if (s.length() > (pos + 1))
            result += s.substring(pos + 1);
        return result;
    }

    /**
     * Replies with the path the backend should fetch: the original file, a scaled JPEG in a temp
     * file, or "" when the file does not exist. The reply goes to the frontend client before
     * protocol 0x4d and to the direct link afterwards.
     */
    private void getImageFile(ArrayList<CommandEntry> command) throws IOException
    {
        Connection connection = (getProtocol() < 0x4d) ? myFrontendClient : myDirectLink;
        String sourceFilename = "" + command.get(1);
        int maxWidth = Integer.parseInt("" + command.get(2));
        boolean isBmp = sourceFilename.toLowerCase().endsWith(".bmp");
        boolean exists = new File(sourceFilename).exists();
        String fileToSend = (exists) ? sourceFilename : "";
        Image image;
        /* wenn bmp-Datei, dann wird diese immer in ein jpg konvertiert */
        if ((maxWidth > 0 || isBmp) && exists)
        {
            if (isBmp)
            {
                image = (new BMP(sourceFilename)).getImage();
            }
            else
            {
                image = (new ImageIcon(sourceFilename)).getImage();
            }
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            if (imageWidth > maxWidth || isBmp)
            {
                // The factor keeps the aspect ratio: 800x600 with maxWidth 200 gives 0.25 and a
                // 200x150 image. A BMP narrower than maxWidth is enlarged, e.g. a 100-pixel width
                // with maxWidth 200 doubles, and with maxWidth 0 a BMP keeps its size.
                double scaleFactor = (maxWidth > 0) ? ((double)maxWidth / imageWidth) : 1.0;
                // A 3-byte BGR image has no alpha channel, which the JPEG writer below accepts.
                BufferedImage bi = new BufferedImage((int)(scaleFactor * imageWidth), (int)(scaleFactor * imageHeight), BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g = (Graphics2D)bi.getGraphics();
                // The scale transform must be set before drawImage so that the source is drawn at
                // the reduced size.
                g.setTransform(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
                g.drawImage(image, 0, 0, null);
                File tempFile = File.createTempFile("scaled", ".jpg");
                // Temp files are removed only when the JVM exits, so each converted image stays on
                // disk until then.
                tempFile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempFile, false);
                ImageIO.write(bi, "jpg", fos);
                fos.close();
                fileToSend = tempFile.getAbsolutePath();
            }
        }
        connection.sendString(fileToSend);
        connection.flush();
    }

    /**
     * Layout: [token, direction, filename, compressed flag from protocol 100, data]. "b2f" writes
     * the data entry to the file; "f2b" sends the file to the backend as an int length followed by
     * chunks. Exceptions are printed and no error reply is sent.
     */
    private void fileTransfer(ArrayList<CommandEntry> command)
    {
        Connection connection = (getProtocol() < 0x4d) ? myFrontendClient : myDirectLink;
        try
        {
            boolean compressed = false;
            // Protocol 100 is 0x64 in the hex notation used elsewhere.
            if (getProtocol() >= 100)
                compressed = command.get(3).toString().equals("1");
            String direction = command.get(1).toString();
            String filename = command.get(2).toString();
            File tempFile = File.createTempFile("transfer", ".bz2");
            tempFile.deleteOnExit();
            File file = new File(filename);
            System.out.println("fileTransfer: " + direction + " / " + filename + " / compressed: " + compressed);
            if (direction.equals("b2f"))			// Backend nach Frontend
            {
                try
                {
                    // Missing parent directories are created first so that the FileOutputStream
                    // can open the target.
                    File parent = file.getParentFile();
                    if (parent != null)
                        parent.mkdirs();
                    // When compressed, the bytes go to the .bz2 temp file first and are unpacked
                    // into the target afterwards.
                    OutputStream os = new FileOutputStream(compressed ? tempFile : file);
                    // The data entry moves from index 3 to 4 when the compressed flag is present.
                    InputStream is = command.get((getProtocol() >= 100) ? 4 : 3).asStream();
                    System.out.println("receiving " + is.available() + " bytes");
                    byte buffer[] = new byte[2000];
                    int read = 0;
                    // read returns -1 at end of stream, so zero-length reads keep the loop going.
                    while ((read = is.read(buffer)) >= 0)
                    {
                        os.write(buffer, 0, read);
                    }
                    is.close();
                    os.close();
                    if (compressed)
                    {
                        GarviNia.extractBz2File(tempFile, file);
                    }
                    System.out.println("done");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else if (direction.equals("f2b"))		// Frontend nach Backend
            {
                if (file.exists())
                {
                    // The compressed temp file is what gets sent and measured, while the progress
                    // bar total is the original file's length.
                    if (compressed)
                        GarviNia.compressBz2File(file, tempFile);
                    FileInputStream fis = new FileInputStream(compressed ? tempFile : file);
                    ProgressViewer pv = new ProgressViewer("Dateitransfer ", file.getName(), (int)file.length());
                    try
                    {
                        // The length is sent as an int; the cast wraps around for files larger
                        // than 2^31 - 1 bytes.
                        connection.sendInt((int)(compressed ? tempFile.length() : file.length()));
                        System.out.println("sending " + file.length() + " bytes");
                        byte buffer[] = new byte[2000];
                        int read = 0;
                        int bytesRead = 0;
                        while ((read = fis.read(buffer)) > 0)
                        {
                            // sendBytes sends the whole array, so each chunk is copied into an
                            // array of exactly read bytes, which makes the last chunk shorter than
                            // 2000.
                            byte[] toSend = new byte[read];
                            System.arraycopy(buffer, 0, toSend, 0, read);
                            connection.sendBytes(toSend);
                            bytesRead += read;
                            pv.setProgress(bytesRead);
                        }
                        connection.flush();
                        System.out.println("done");
                    }
                    finally
                    {
                        pv.dispose();
                        fis.close();
                    }
                }
                else
                {
                    System.err.println("Datei \"" + filename + "\" konnte nicht gefunden werden");
                    // A missing file is announced as length 0, so the backend still gets a
                    // complete answer.
                    connection.sendInt(0);
                    connection.flush();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether the cached copy of a server image has the same size as the server file, 0 if
     * the cache file is missing. If so it replies "" and shows the cached file; otherwise it
     * replies with the cache path so that the backend sends the file there. Equal size is taken as
     * equal content.
     */
    private void displayImage(ArrayList<CommandEntry> command) throws IOException
    {
        Connection connection = (getProtocol() < 0x4d) ? myFrontendClient : myDirectLink;
        final PduiFrame form = findFrameByFormId("" + command.get(1));
        final String fieldName = "" + command.get(2);
        String serverFilename = "" + command.get(3);
        long serverFileSize = Long.parseLong("" + command.get(4));
        final String clientFilename = GarviNia.generateImageCacheFilename(serverFilename);
        long clientFileSize = new File(clientFilename).length();
        if (serverFileSize == clientFileSize)	// Bild muss nicht vom Server gezogen werden
        {
            connection.sendString("");
            if (form != null)
                new JGSwingCmd()
                {
                    public void run()
                    {
                        // The last argument is true when the form's active control mode is 4.
                        form.displayData(fieldName, clientFilename, "", new DisplayAttributes(), (form.getActiveControlMode() == 4));
                    }
                }.goLater(true);
        }
        else	//	Bild muss vom Server gezogen werden
        {
            System.out.println("displayImage: " + fieldName + "/" + serverFilename + ":" + serverFileSize + "/" + clientFilename + ":" + clientFileSize);
            connection.sendString(clientFilename);
        }
        connection.flush();
    }

    /**
     * Layout: [token, form, filler, box name]. Before protocol 33 (0x21) the reply tells the
     * backend whether to send the entries later: "1" (filler stored) only when delayed loading is
     * enabled and the box is free-editable, otherwise "0". From 33 on the filler is always stored
     * and there is no reply.
     */
    private void fillComboBoxDelayed(ArrayList<CommandEntry> command)
    {
        int arg = 1;
        PduiFrame form = findFrameByFormId("" + command.get(arg++));
        if (form == null)
            return;
        String filler = "" + command.get(arg++);
        String name = "" + command.get(arg++);
        PduiMatchedEdit box = findCombobox(form, name);
        if (box == null)
            return;
        if (getProtocol() < 33)
        {
            if (Gui.getOptions().comboboxLoadDelayed && box.isFreeEditable())
            {
                box.setFiller(filler);
                sendDirectLink("1"); // Nachschicken aus EventLoop
            }
            else
            {
                sendDirectLink("0"); // Komboboxen NICHT nachschicken
            }
        }
        else
        {
            box.setFiller(filler);
            // Unless the box is free-editable with delayed loading enabled, it is filled now if it
            // belongs to the active control set, and otherwise queued until the form's pending
            // combo boxes are filled (see the "am" handler).
            if (!Gui.getOptions().comboboxLoadDelayed || !box.isFreeEditable())
            {
                if (form.getActiveControlSet() != null && form.getActiveControlSet().contains(box))
                {
                    box.fill();
                }
                else
                {
                    form.addPendingCombobox(box);
                }
            }
        }
    }

    private void clearComboBox(ArrayList<CommandEntry> command)
    {
        PduiFrame form = findFrameByFormId("" + command.get(1));
        // The first PduiMatchedEdit with that name loses its match table; an unknown box name is
        // logged by findCombobox.
        PduiMatchedEdit box = findCombobox(form, "" + command.get(2));
        if (box != null)
        {
            box.clearMatchTable();
        }
    }

    /**
     * Layout: form, key column, label column from 0x08, box name, clear flag from 0x37, tree and
     * node flags from 0x57, row count, column count, then rows times columns cells row by row.
     * Columns are 1-based on the wire: key 1 and label 2 become 0 and 1.
     */
    private void fillComboBox(ArrayList<CommandEntry> command)
    {
        int arg = 1;
        PduiFrame form = findFrameByFormId("" + command.get(arg++));
        if (form == null)
            return;
        int keyColumn = Integer.parseInt("" + command.get(arg++));
        // Before protocol 0x08 the label column is the same as the key column.
        int labelColumn = keyColumn;
        if (getProtocol() >= 0x08)
            labelColumn = Integer.parseInt("" + command.get(arg++));
        String name = "" + command.get(arg++);
        boolean clearFiller = false;
        if (getProtocol() >= 0x37)
            clearFiller = Integer.parseInt("" + command.get(arg++)) != 0;

        boolean isTree = false;
        boolean allowsNodes = false;
        if (getProtocol() >= 0x57)
        {
        	isTree = Integer.parseInt("" + command.get(arg++)) != 0;
        	allowsNodes = Integer.parseInt("" + command.get(arg++)) != 0;
        }

        int rowCount = Integer.parseInt("" + command.get(arg++));
        int columnCount = Integer.parseInt("" + command.get(arg++));
        PduiMatchedEdit box = findCombobox(form, name);
        if (box == null)
            return;
        // With 2 rows and 2 columns the cells k1, l1, k2, l2 become {{k1, l1}, {k2, l2}}.
        String data[][] = new String[rowCount][columnCount];
        for (int i = 0; i < rowCount; i++)
        {
            for (int j = 0; j < columnCount; j++)
            {
                data[i][j] = "" + command.get(arg++);
            }
        }
        box.setIndexColumn(keyColumn - 1);
        box.setLabelColumn(labelColumn - 1);
        box.setIsComboTree(isTree, allowsNodes);
        box.setMatchTable(new PduiBasicTable(columnCount, data));
        if (clearFiller)
            box.setFiller(null);
    }

    /**
     * Returns the first control with that name that is a PduiMatchedEdit, ignoring other control
     * types that share the name, and logs when there is none.
     */
    private PduiMatchedEdit findCombobox(PduiFrame form, String name)
    {
        ArrayList<PduiControl> controls = form.findControlsByName(name);
        PduiMatchedEdit box = null;
        for (int i = 0; i < controls.size() && box == null; i++)
        {
            if (controls.get(i) instanceof PduiMatchedEdit)
            {
                box = (PduiMatchedEdit)controls.get(i);
            }
        }
        if (box == null)
        {
            System.out.println("Combo box not found in form " + form.getName() + ": \"" + name + "\"");
        }
        return box;
    }

    /**
     * Parses and applies an input request entirely on Swing, blocking the loop through go().
     * Layout: [ai, form, mode, rowCounter, nFields, nFields triples of tag/type/value, nKeys,
     * nKeys groups of name/code plus menu text from 0x2c, nBefore, name/event pairs, nAfter,
     * name/event pairs, double-click key, insert key, delete key, max rows, wrap flag, then
     * optional entries by protocol]. The four counts are read before the form null check.
     */
    private void prepareInput(final ArrayList<CommandEntry> command)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                PduiFrame form = findFrameByFormId("" + command.get(1));
                String startField = "";
                PduiInputManager newInputManager = new PduiInputManager(form);				// neuen Inputmanager erstellen
                int mode = Integer.parseInt("" + command.get(2));
                int rowCounter = Integer.parseInt("" + command.get(3));
                newInputManager.setRowCounter(rowCounter);
                newInputManager.setInputRow(-1);

                ArrayList enabledControls = new ArrayList();
                int numberOfFields = Integer.parseInt("" + command.get(4));
                // From protocol 0x2c a key carries a third entry, its menu text, so each key takes
                // 3 entries instead of 2.
                int keySize = (getProtocol() >= 0x2c) ? 3 : 2;
                // The counts sit after the preceding sections: with nFields 2, nKeys 1 and keySize
                // 3, nKeys is at 5+6 = 11, the key at 12 to 14, nBefore at 6+6+3 = 15, and nAfter
                // at 7+6+3+2*nBefore.
                int numberOfKeys = Integer.parseInt("" + command.get(5 + numberOfFields * 3));
                int numberOfBeforeFields = Integer.parseInt("" + command.get(6 + numberOfFields * 3 + numberOfKeys * keySize));
                int numberOfAfterFields = Integer.parseInt("" + command.get(7 + numberOfFields * 3 + numberOfKeys * keySize + numberOfBeforeFields * 2));
                ArrayList<String> fieldNames = new ArrayList();

                if (form != null)
                {
                    PduiScreenRecord screenRecord = null;
                    String lastFieldName = null;
                    String lastFieldType = null;
                    // Walks the field triples starting at index 5, i.e. tag at i, type at i+1,
                    // value at i+2.
                    for (int i = 5; i - 5 < numberOfFields * 3; i += 3)
                    {
                        String fieldTag = "" + command.get(i);
                        // An empty tag reuses the first field's tag, so the input row is derived
                        // from a real field name.
                        if (fieldTag.length() == 0)
                            fieldTag = "" + command.get(5);		// sicherstellen, dass inputRow auf den ersten Tag verweist!
                        if (fieldTag.indexOf('*') >= 0)
                            fieldTag = replaceWildcardWithIdx(fieldTag, (i - 4) / 3);
                        ArrayList<PduiControl> controls;
                        // A tag that starts with '@' is appended to the base name of the last full
                        // tag: after "amount@2", the tag "@3" means "amount@3".
                        if (fieldTag.charAt(0) == '@')
                        {
                            controls = form.findControlsByName(lastFieldName + fieldTag);
                        }
                        else
                        {
                            controls = form.findControlsByName(fieldTag);

                            int at = fieldTag.indexOf('@');
                            if (at >= 0)
                                lastFieldName = fieldTag.substring(0, at);
                            else
                                lastFieldName = fieldTag;
                            // In mode 0 the first field's name index, minus one, becomes the input
                            // row used for all fields of this request.
                            if (mode == 0 && i == 5)
                            {
                                int idx = PduiFrame.getIndexFromFieldname("" + command.get(i)) - 1;
                                newInputManager.setInputRow(idx);
                            }
                        }
                        if (controls.isEmpty())
                        {
                            System.out.println("Control not found (1): \"" + fieldTag + "\"");
                            System.out.println("Trying to set to: " + command.get(i + 2));
                        }
                        else
                        {
                            // Only controls that were found add a name here, so key field indices
                            // read later refer to this list's positions.
                            fieldNames.add(controls.get(0).getName());
                        }

                        // The screen record is taken from the first field whose record name
                        // resolves; later fields do not change it.
                        if (screenRecord == null)
                        {
                            screenRecord = form.getScreenRecordManager().getRecord(PduiFrame.getRecordFromFieldname("" + command.get(i)));
                        }
                        String controlType = "" + command.get(i + 1);
                        // An empty type repeats the previous field's type; a non-empty one becomes
                        // the new repeat value.
                        if (controlType.equals("") && lastFieldType != null)
                        {
                            controlType = lastFieldType;
                        }
                        else
                        {
                            lastFieldType = controlType;
                        }
                        String controlValue = "" + command.get(i + 2);
                        for (int j = 0; j < controls.size(); j++)
                        {
                            PduiControl control = controls.get(j);
                            if (control != null)
                            {
                                // Mode 0 puts every field in the input row; other modes use the
                                // row encoded in each field name, 1-based on the wire.
                                int idx = (mode == 0) ? newInputManager.getInputRow() : PduiFrame.getIndexFromFieldname("" + command.get(i)) - 1;
                                control.setDbType(controlType, idx);
                                // Records with distinct lines keep the value in their scroll
                                // buffer and show it only when its row is inside the visible
                                // dimension.
                                if (screenRecord != null && screenRecord.hasDistinctLines())
                                {
                                    screenRecord.fillScrollBuffer(control.getName(), idx, controlValue);
                                    if (idx < screenRecord.getDim())		// War angezeigt
                                        control.setText(controlValue, 0);
                                }
                                else
                                {
                                    control.setText(controlValue, idx);
                                }
                                newInputManager.updateContentCache(new PduiFocusPos(control, idx), controlValue);
                                enabledControls.add(control);

                                // Mode 1 makes every field read-only; other modes restore the
                                // editability from the form design.
                                if (mode == 1)
                                {
                                    control.setEditable(false);
                                }
                                else
                                {
                                    control.setEditable(control.isDesignedEditable());
                                }
                            }
                        }
                    }

                    for (int i = 6 + numberOfFields * 3; i - (6 + numberOfFields * 3) < numberOfKeys * keySize; i += keySize)
                    {
                        String keyName = "" + command.get(i);
                        int keyCode = Integer.parseInt("" + command.get(i + 1));
                        String menuText = "";
                        if (keySize >= 3)
                            menuText = "" + command.get(i + 2);
                        // This key code is stored as the double-click key instead of becoming a
                        // PduiKey in the control set.
                        if (keyCode == 0x9c) // 156
                        {
                            newInputManager.setDoubleClickKey(keyCode);
                        }
                        else
                        {
                            enabledControls.add(new PduiKey(keyName, keyCode, menuText));
                        }
                    }

                    for (int i = 7 + numberOfFields * 3 + numberOfKeys * keySize; i - (7 + numberOfFields * 3 + numberOfKeys * keySize) < numberOfBeforeFields * 2; i += 2)
                    {
                        String fieldName = "" + command.get(i);
                        int eventCode = Integer.parseInt("" + command.get(i + 1));

                        enabledControls.add(new PduiBeforeFieldEvent(fieldName, eventCode));
                    }

                    for (int i = 8 + numberOfFields * 3 + numberOfKeys * keySize + numberOfBeforeFields * 2; i - (8 + numberOfFields * 3 + numberOfKeys * keySize + numberOfBeforeFields * 2) < numberOfAfterFields * 2; i += 2)
                    {
                        String fieldName = "" + command.get(i);
                        int eventCode = Integer.parseInt("" + command.get(i + 1));

                        enabledControls.add(new PduiAfterFieldEvent(fieldName, eventCode));
                    }
                    // Index of the first entry after the four variable-length sections, where the
                    // fixed trailing parameters begin.
                    int currentField = 8 + numberOfFields * 3 + numberOfKeys * keySize + numberOfBeforeFields * 2 + numberOfAfterFields * 2;
                    int doubleClick = Integer.parseInt("" + command.get(currentField++));
                    // A double-click key set from the key list takes precedence over this trailing
                    // value.
                    if (newInputManager.getDoubleClickKey() == 0)
                    {
                        newInputManager.setDoubleClickKey(doubleClick);
                    }
                    newInputManager.setInsertRecordKey("" + command.get(currentField++));
                    newInputManager.setDeleteRecordKey("" + command.get(currentField++));
                    if (newInputManager.getInsertRecordKey() != null)
                    {
                        enabledControls.add(newInputManager.getInsertRecordKey());
                    }
                    if (newInputManager.getDeleteRecordKey() != null)
                    {
                        enabledControls.add(newInputManager.getDeleteRecordKey());
                    }
                    newInputManager.setMaxRowCounter(Integer.parseInt("" + command.get(currentField++)));
                    boolean isWrapped = Integer.parseInt("" + command.get(currentField++)) != 0;
                    // The screen record mode flag, start field, full-line highlight and key field
                    // list are each read only from their protocol version on, which moves the
                    // index of every later entry.
                    if (getProtocol() >= 0x0a)
                    {
                        newInputManager.setIsScreenRecordMode(Integer.parseInt("" + command.get(currentField++)) != 0);
                    }
                    else
                    {
                        newInputManager.setIsScreenRecordMode(false);
                    }

                    if (getProtocol() >= 0x0b)
                    {
                        startField = "" + command.get(currentField++);
                    }
                    boolean hasFullLineHighlight = false;
                    if (getProtocol() >= 0x26)
                    {
                        hasFullLineHighlight = (Integer.parseInt("" + command.get(currentField++)) != 0);
                    }
                    newInputManager.setFullLineHighlight(hasFullLineHighlight);
                    HashSet keyFields = new HashSet();
                    if (getProtocol() >= 0x24)
                    {
                        int numKeyFields = Integer.parseInt("" + command.get(currentField++));
                        for (int i = 0; i < numKeyFields; i++)
                        {
                            int idx = Integer.parseInt("" + command.get(currentField++));
                            // Indices outside the list of found field names are logged and
                            // skipped.
                            if (idx < 0 || idx >= fieldNames.size())
                            {
                                System.out.println("Key field index out of range!");
                            }
                            else
                            {
                                keyFields.add(fieldNames.get(idx));
                            }
                        }
                    }
                    newInputManager.setKeyFieldNames(keyFields);

                    // Records with distinct lines keep their control set as sent; otherwise the
                    // form consolidates it.
                    if (screenRecord == null || !screenRecord.hasDistinctLines())
                        form.consolidateControlSet(enabledControls);
                    // Moves after-row events behind all other entries before the set is pushed.
                    rectifyEventOrder(enabledControls);
                    // Modes 1 and 2 push the set with wrapping enabled. A record is then cut to
                    // the row count and its scroll range recomputed, and the selection goes to the
                    // start field if given, else to row 0 at the first input control.
                    if (mode == 1 || mode == 2)
                    {
                        form.pushEnabledControlSet(enabledControls, screenRecord, mode, startField, true, newInputManager);
                        if (screenRecord != null)
                        {
                            screenRecord.clearExcessiveRows(rowCounter);
                            screenRecord.clearHighlight();
                            screenRecord.setRowCount(rowCounter);
                            screenRecord.computeScrollRange();
                            if (startField.length() > 0)
                            {
                                PduiFocusPos startPos = newInputManager.getFocusPosFromString(startField, false);
                                if (startPos != null)
                                {
                                    screenRecord.setSelectedIndex(startPos.getLine(), startPos.getControl());
                                }
                            }
                            else
                            {
                                screenRecord.scrollTo(0);
                                screenRecord.setSelectedIndex(0, getFirstInputControl(enabledControls));
                            }
                        }
                    }
                    else
                    {
                        if (screenRecord != null)
                        {
                            screenRecord.clearHighlight();
                        }
                        form.pushEnabledControlSet(enabledControls, screenRecord, mode, startField, isWrapped, newInputManager);
                    }
                    // Asks the backend to load remembered field values for the new control set,
                    // with an empty tag, forAll false and overwrite false.
                    fillPersistantFields("", false, "LOAD", false);		// Leeres Tag, loadingMode
                    newInputManager.endEventTransaction("");		// Pendende Eingaben erlauben
                }
            }
        }.go();
    }

    /**
     * Sends a "<form>.zw" event for the current form listing, separated by '\b', the names of
     * active controls that remember their content, then tag and LOAD/SAVE from 0x5a, forAll from
     * 0x5d and overwrite from 0x5e. With fields a and b under 0x5e, loading with an empty tag
     * gives "a\bb\b\bLOAD\b0\b0". Below 0x3f nothing is sent.
     */
    private void fillPersistantFields(String tag, boolean forAll, String loadOrSave, boolean overwrite)
    {
    	if (getProtocol()<0x3f) return;
        PduiInputManager inputManager = getCurrentForm().getInputManager();
        ArrayList<PduiControl> controls = inputManager.getActiveControls();
        String fieldNames = "";
        for (int i = 0; i < controls.size(); i++)
        {
            PduiControl c = controls.get(i);
            if (c.hasRememberContent())
            {
                if (fieldNames.length() > 0) fieldNames += "\b";
                fieldNames += c.getName();
            }
        }
        if (getProtocol()>=0x5a)
        {
            fieldNames += "\b" + tag;				// das häng ich brutal "hinten" dran, das ist gleichzeitig ein
                                    // Indiz für den Gateserver
        	fieldNames += "\b" + loadOrSave;
        }
        if (getProtocol()>=0x5d) fieldNames += "\b" + ((forAll)?"1":"0");
        if (getProtocol()>=0x5e) fieldNames += "\b" + ((overwrite)?"1":"0");
        // From 0x5a on the string is never empty, so the event is sent even without remembered
        // fields; below that it is sent only if some field remembers its content.
        if (fieldNames.length() > 0)
        {
            myGui.sendEventDirect(inputManager,
                    getCurrentForm().getFormName() + "." + "zw",
                    fieldNames);
        }
    }

    /**
     * Moves after-row events to the end while keeping the relative order of both groups: [A(row),
     * x, B(row), y] becomes [x, y, A, B]. n shrinks with each move so that the moved entries are
     * not visited again.
     */
    private void rectifyEventOrder(ArrayList controlSet)
    {
        int n = controlSet.size();
        for (int i = 0; i < n;)
        {
            Object o = controlSet.get(i);
            if (o instanceof PduiAfterFieldEvent && ((PduiAfterFieldEvent)o).isAfterRow())
            {
                controlSet.add(o);
                controlSet.remove(i);
                n--;
            }
            else
            {
                i++;
            }
        }
    }

    /**
     * Layout: [be, form, answer, question, char flag, nKeys, key name/code pairs]. The answer
     * precedes the question on the wire; both are passed to preparePrompt in the other order.
     */
    private void preparePrompt(ArrayList<CommandEntry> command)
    {
        PduiFrame form = findFrameByFormId("" + command.get(1));
        if (form == null)
            return;
        String answer = "" + command.get(2);
        String question = "" + command.get(3);
        // Any value above 0 turns the char option on.
        boolean charOption = Integer.parseInt("" + command.get(4)) > 0;
        ArrayList<PduiKey> keys = new ArrayList();
        int nKeys = Integer.parseInt("" + command.get(5));
        for (int i = 6; i - 6 < nKeys * 2; i += 2)
        {
            String keyName = "" + command.get(i);
            int keyCode = Integer.parseInt("" + command.get(i + 1));
            keys.add(new PduiKey(keyName, keyCode));
        }
        form.preparePrompt(question, answer, charOption, keys);
        form.getInputManager().endEventTransaction("");
    }

    /**
     * Liefert das erste Eingabe-Control (Edit, Combobox oder Checkbox) der Liste.
     */
    private static PduiControl getFirstInputControl(ArrayList enabledControls)
    {
        for (int i = 0; i < enabledControls.size(); i++)
        {
            Object o = enabledControls.get(i);
            if (o instanceof PduiEditText || o instanceof PduiMatchedEdit || o instanceof PduiCheckBox)
                return (PduiControl)o;
        }
        return null;
    }

    /**
     * From protocol 0x33 on the count-prefixed format of displayToForm51 is used. Older layouts
     * carry attributes (reverse, color flag and RGB from 0x2f, otherwise attribute text), then the
     * section sizes, then field names, values, types from 0x06 and insert pairs from 0x1a.
     */
    private void displayToForm(ArrayList<CommandEntry> command) throws IOException
    {
    	if (getProtocol()>=0x33)
    	{
    		displayToForm51(command);
    	}
    	else
    	{
            PduiFrame form = findFrameByFormId("" + command.get(1));
            if (form != null)
            {
            	final ArrayList<String> fieldNames = new ArrayList();
            	final ArrayList<String> values = new ArrayList();
            	final ArrayList<String> types = new ArrayList();
            	final DisplayAttributes attributes = new DisplayAttributes();
            	final ArrayList<String> insertLineRecords = new ArrayList();
            	final ArrayList<String> insertLinePos = new ArrayList();
            	
                int arg = 2;
                if (getProtocol()>=0x2f)
                {
                	attributes.setReverse(Integer.parseInt("" + command.get(arg++)) != 0);
                	if (Integer.parseInt("" + command.get(arg++)) != 0)
                	{
                    	int red = Integer.parseInt("" + command.get(arg++));
                    	int green = Integer.parseInt("" + command.get(arg++));
                    	int blue = Integer.parseInt("" + command.get(arg++));
                    	attributes.setColor(new Color(red, green, blue));
                	}
                }
                else
                {
                    String param = "" + command.get(arg++) + " ";
                    JGInputStream jgis = new JGInputStream(new ByteArrayInputStream(param.getBytes()));
                    attributes.read(jgis);
                }
                int fieldNamesSize = Integer.parseInt("" + command.get(arg++));
                int valuesSize = Integer.parseInt("" + command.get(arg++));
                int typesSize = 0;
                int insertSize = 0;
                if (getProtocol() >= 0x06)
                {
                    typesSize = Integer.parseInt("" + command.get(arg++));
                }
                if (getProtocol() >= 0x1a)
                {
                    insertSize = Integer.parseInt("" + command.get(arg++));
                }
                // With four sizes after two attribute flags, e.g. [aj, F, 0, 0, 2, 2, 2, 0, a, b,
                // x, y, t1, t2], headerSize is 8: names at 8 and 9, values at 10 and 11, types at
                // 12 and 13.
                final int headerSize = arg;
                for (; arg < headerSize + fieldNamesSize; arg++)
                {
                    String fieldname = "" + command.get(arg);
                    // A wildcard name expands to several field names, so fieldNames may end up
                    // longer than values.
                    if (fieldname.indexOf("*") >= 0)
                    {
                        fieldNames.addAll(form.getScreenRecordManager().resolveFieldWildcard(fieldname));
                    }
                    else
                    {
                        fieldNames.add(fieldname);
                    }
                }
                for (; arg < headerSize + fieldNamesSize + valuesSize; arg++)
                    values.add("" + command.get(arg));
                if (getProtocol() >= 0x06)
                {
                    for (; arg < headerSize + fieldNamesSize + valuesSize + typesSize; arg++)
                        types.add("" + command.get(arg));
                }
                else
                {
                    // Without types on the wire each field gets an empty type, matching the number
                    // of names after wildcard expansion.
                    for (int i = 0; i < fieldNames.size(); i++)
                        types.add("");
                }
                if (getProtocol() >= 0x1a)
                {
                    for (; arg < headerSize + fieldNamesSize + valuesSize + typesSize + insertSize * 2; )
                    {
                        insertLineRecords.add("" + command.get(arg++));
                        insertLinePos.add("" + command.get(arg++));
                    }
                }
                // Lines are inserted before the data is shown, so rows added by this command
                // already exist when their values arrive.
                new JGSwingCmd()
                {
                    public void run()
                    {
                        insertLines(form, insertLineRecords, insertLinePos);
                        form.displayData(fieldNames, values, types, attributes, (form.getActiveControlMode() == 4));
                        form.getScreenRecordManager().adjustScrollbars();
                    }
                }.go();
            }
    	}
    }

    /**
     * Every section is prefixed with its count: an attribute palette of reverse/red/green/blue
     * quadruples, insert record/position pairs, field names, values, types, and one palette index
     * per displayed value. Palette indices [1, 0] pick the second entry and then the first.
     */
    private void displayToForm51(ArrayList<CommandEntry> command) throws IOException
	{
        PduiFrame form = findFrameByFormId("" + command.get(1));
        if (form != null)
        {
        	final ArrayList<String> fieldNames = new ArrayList();
        	final ArrayList<String> values = new ArrayList();
        	final ArrayList<String> types = new ArrayList();
        	final ArrayList<DisplayAttributes> attrMap = new ArrayList();
        	final ArrayList<DisplayAttributes> attributes = new ArrayList();
        	final ArrayList<String> insertLineRecords = new ArrayList();
        	final ArrayList<String> insertLinePos = new ArrayList();
            int arg = 2;
            int n = Integer.parseInt(""+command.get(arg++));
            for (int i=0; i<n; i++)
            {
            	DisplayAttributes attr = new DisplayAttributes();
            	attr.setReverse(Integer.parseInt("" + command.get(arg++)) != 0);
            	int red = Integer.parseInt("" + command.get(arg++));
            	int green = Integer.parseInt("" + command.get(arg++));
            	int blue = Integer.parseInt("" + command.get(arg++));
            	attr.setColor(new Color(red, green, blue));
            	attrMap.add(attr);
            }
            n = Integer.parseInt(""+command.get(arg++));
            for (int i=0; i<n; i++)
            {
            	insertLineRecords.add("" + command.get(arg++));
            	insertLinePos.add("" + command.get(arg++));
            }
            n = Integer.parseInt(""+command.get(arg++));
            for (int i=0; i<n; i++)
            {
                String fieldname = "" + command.get(arg++);
                if (fieldname.indexOf("*") >= 0)
                {
                    fieldNames.addAll(form.getScreenRecordManager().resolveFieldWildcard(fieldname));
                }
                else
                {
                    fieldNames.add(fieldname);
                }
            }
            n = Integer.parseInt(""+command.get(arg++));
            for (int i=0; i<n; i++)
            {
            	values.add("" + command.get(arg++));
            }
            n = Integer.parseInt(""+command.get(arg++));
            for (int i=0; i<n; i++)
            {
            	types.add("" + command.get(arg++));
            }
            n = Integer.parseInt(""+command.get(arg++));
            for (int i=0; i<n; i++)
            {
            	int idx = Integer.parseInt(""+command.get(arg++));
            	attributes.add(attrMap.get(idx));
            }
            new JGSwingCmd()
            {
                public void run()
                {
                    insertLines(form, insertLineRecords, insertLinePos);
                    form.displayData(fieldNames, values, types, attributes, (form.getActiveControlMode() == 4));
                    form.getScreenRecordManager().adjustScrollbars();
                }
            }.go();
        }
	}

    /**
     * Batches insert requests: consecutive entries for the same record whose positions stay within
     * p to p+(j-i) become one insertRecords call with their count. Records [R, R, R, S] at
     * positions [3, 4, 5, 1] give three rows at index 2 in R and one at index 0 in S, while [R, R]
     * at [3, 9] gives two separate inserts.
     */
    private void insertLines(PduiFrame form, ArrayList<String> records, ArrayList<String> pos)
    {
        Assertion.enforce(records.size() == pos.size(), "Invalid arguments");
        int i = 0;
        while (records.size() > i)
        {
            String recordName = records.get(i);
            int p = Integer.parseInt(pos.get(i));
            int j;
            for (j = i + 1; j < records.size() && records.get(j).equals(recordName) &&
                Integer.parseInt(pos.get(j)) >= p &&
                Integer.parseInt(pos.get(j)) <= (p + (j - i));
                j++) {}
            int lineCount = j - i;
            i = j;

            PduiScreenRecord record = form.getScreenRecordManager().getRecord(recordName);
            if (record != null)
            {
                // Positions are 1-based on the wire, hence p - 1.
                form.getInputManager().insertRecords(true, record, p - 1, false, lineCount);
            }
            else
            {
                System.out.println("Record not found: \"" + recordName + "\"");
            }
        }
    }

    /**
     * Types 1 to 4 create print, HTML, disk and report streams. For an unknown type or an
     * IOException the message is logged and null is passed to registerStream, whose result is
     * still returned as the id.
     */
    private int createStream(int type, byte filename[])
    {
        PduiStream stream = null;
        try
        {
            if (type == 1)
                stream = new PduiPrintStream(myGui.getOptions().printPrg, myGui);
            else if (type == 2)
                stream = new PduiHtmlStream(myGui.getOptions().htmlViewer, myGui);
            else if (type == 3)
                stream = new PduiDiskStream(new String(filename), myGui);
            else if (type == 4)
                stream = new PduiRepgenStream(filename, myGui);
            else
                throw new IOException("Unknown stream type " + type);
        }
        catch (IOException ex)
        {
            System.out.println("Fehler in createStream: " + ex.getMessage());
        }
        return PduiStream.registerStream(stream);
    }

    /**
     * Synchronized together with retrieveWorkPacket because packets can be registered from other
     * threads while the loop retrieves them. A null packet gets -1, which retrieveWorkPacket
     * rejects as negative.
     */
    public synchronized int registerWorkPacket(PduiWorkPacket p)
    {
        int id;
        if (p == null)
            return -1;
        id = ++myWorkPacketCounter;
        myWorkPackets.put(new Integer(id), p);
        return id;
    }

    /**
     * The packet runs on this loop's worker thread, not on the loop thread, so the loop continues
     * at once.
     */
    public void runRegisteredWorkpacket(String id)
    {
        final PduiWorkPacket packet = retrieveWorkPacket(id);
        if (packet != null)
        {
            myWorker.addPacket(new Runnable()
            {
                public void run()
                {
                    packet.execute();
                }
            });
        }
    }

    /**
     * A leading "~" cancels instead of retrieving: "~5" removes packet 5, calls cancel and returns
     * null. Non-numeric or negative ids return null, and a normal lookup removes the entry so that
     * the same id cannot run twice.
     */
    private synchronized PduiWorkPacket retrieveWorkPacket(String id)
    {
        boolean removeWorkPacket = id.startsWith("~");
        if (removeWorkPacket)
        {
            id = id.substring("~".length());
        }
        Integer key;
        try
        {
            key = new Integer(id);
        }
        catch (NumberFormatException notif)
        {
            return null;
        }
        if (key.intValue() < 0)
        {
            return null;
        }
        PduiWorkPacket packet = (PduiWorkPacket)myWorkPackets.remove(key);
        if (removeWorkPacket)
        {
            System.out.println("Canceling Workpacket: " + id);
            if (packet != null)
                packet.cancel();
            return null;
        }
        return packet;
    }

    /**
     * Instantiates the named PduiWorkPacket class through its no-argument constructor and runs it
     * synchronously on the loop thread. The result is its toString, or null when the packet has no
     * result. Reflection failures and runtime exceptions are printed and give "".
     */
    private String runWorkpacket(String classname, String arg, boolean wait)
    {
        PduiWorkPacket p;
        if (Gui.getOptions().getDeveloperMode())
            System.out.println("runWorkpacket: " + classname + " " + arg);
        try
        {
            Class c = Class.forName(classname);
            p = (PduiWorkPacket)c.newInstance();
            p.setArgument(arg);
            p.setGui(myGui);
            if (p instanceof PduiRunPrg)
            {
                ((PduiRunPrg) p).setWaiting(wait);
            }
            p.run();
            return (p.getResult() == null) ? null : p.getResult().toString();
        }
        catch (ClassNotFoundException ex1)
        {
            ex1.printStackTrace();
            return "";
        }
        catch (IllegalAccessException ex2)
        {
            ex2.printStackTrace();
            return "";
        }
        catch (InstantiationException ex3)
        {
            ex3.printStackTrace();
            return "";
        }
        catch (RuntimeException ex4)
        {
            ex4.printStackTrace();
            return "";
        }
    }

    /**
     * Layout: [ab, message, title, default option, option texts...]. The default is matched
     * against the options ignoring case and moved to the front, the options are shown translated,
     * and the reply is the untranslated text of the chosen option.
     */
    private String showMessageBox(ArrayList<CommandEntry> command)
    {
        final String message = myGui.getOptions().translationTable.translate("" + command.get(1));
        System.out.println(message);
        String title = myGui.getOptions().translationTable.translate("" + command.get(2));
        String defChoice = ("" + command.get(3));
        final String options[] = new String[command.size()-4];
        String translatedOptions[] = new String[command.size()-4];
        Hashtable hotKeys = new Hashtable();

        for (int i=0; i < options.length; i++)
        {
            options[i] = "" + command.get(4+i);
            // defChoice is replaced by the option's own String object so that the identity check
            // in the reordering loop finds it.
            if (options[i].equalsIgnoreCase(defChoice)) defChoice = options[i];
        }
        
        // Without a display, a single-option box needs no answer from the user, so the default is
        // returned directly.
        if (options.length == 1 && GraphicsEnvironment.isHeadless()) return defChoice;		// ohne Bildschirm und mit nur einer Auswahl
                                                                    // sparen wir uns den Dialog 
        
        final int messageType = (options.length > 1) ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
        // RE-ArRaNGE Options
        int pos =-1;
        // Options [Ja, Nein, Abbruch] with default "nein" give pos 1, and the shift turns them
        // into [Nein, Ja, Abbruch]. An unmatched default leaves pos at -1 and the order unchanged.
        for (int i=0; i < options.length; i++)
            if (options[i] == defChoice)
                pos = i;
        for (int j = pos; j>=1; j--)
            options[j] = options[j-1];
        if (pos >= 0) options[0] = defChoice;
        // Each option's first letter, lower-cased, selects it by key; a later option with the same
        // letter overwrites the earlier mapping.
        for (int i=0; i < options.length; i++)
            hotKeys.put(new Character(Character.toLowerCase(options[i].charAt(0))), new Integer(i));

        final Object translatedDefaultValue;
        translatedDefaultValue = myGui.getOptions().translationTable.translate(defChoice);
        for (int i=0; i<translatedOptions.length; i++)
        	translatedOptions[i] = myGui.getOptions().translationTable.translate(options[i]);
        
        final String finalTitle = title;
        String result = (String)new JGSwingCmd()
        {
            public void run()
            {
            	// The custom focus manager is removed while the dialog is open and put back
            	// afterwards, together with the previously focused window and control.
            	FocusManager oldFocusManager = GarviNia.setFocusManager(null);

                Window oldFocusedWindow = oldFocusManager.getFocusedWindow();

                int result = JOptionPane.YES_OPTION;
    			PduiFrame parent = (getCurrentForm() == null) ?
    					PduiFrame.ICON_FRAME :
						getCurrentForm();
                JOptionPane pane = new JOptionPane();
                if (myGui.getOptions().inputFont != null) pane.setFont(myGui.getOptions().inputFont);
                pane.setMessage(myGui.getOptions().translationTable.translate(message));
                pane.setMessageType(messageType);
                pane.setOptionType(JOptionPane.DEFAULT_OPTION);
                pane.setOptions(translatedOptions);
                pane.setInitialValue(translatedDefaultValue);
                // The modal frame is recorded in the Gui during the dialog and reset to null after
                // it closes.
                myGui.setModalFrame(parent);
                String translatedTitle = myGui.getOptions().translationTable.translate(finalTitle);
                final JDialog dlg = pane.createDialog(parent, translatedTitle);
                dlg.getGlassPane().setVisible(true);
                // Tasten gehen an den Fokusbesitzer: die Glasscheibe holt sich den Fokus, nachdem
                // JOptionPane die Vorgabe gewaehlt hat (Enter bleibt der Default-Button)
                dlg.addWindowFocusListener(new java.awt.event.WindowAdapter()
                {
                    public void windowGainedFocus(java.awt.event.WindowEvent e)
                    {
                        dlg.getGlassPane().requestFocusInWindow();
                    }
                });
                dlg.getGlassPane().addKeyListener(new KeyAdapter()
                {
                	public void keyPressed(KeyEvent e)
                	{
                		char c = Character.toLowerCase(e.getKeyChar());
                        Integer index = (Integer)hotKeys.get(new Character(c));
                        if (index != null)
                        {
                        	dlg.dispose();
                            pane.setValue(translatedOptions[index.intValue()]);
                        }
                	}
                });
                // Without an open form the dialog has no real parent to center on, so it goes to
                // the screen under the mouse.
                if (getCurrentForm()==null)
                    centerDialogOnScreenWithMouse(dlg);
                // The dialog from JOptionPane.createDialog is modal, so this call blocks the Swing
                // command until it closes.
                dlg.show();
                jgresult = "" + (pane.getValue());
                myGui.setModalFrame(null);
                GarviNia.setFocusManager(oldFocusManager);
                // Das wieder herstellen...
                if (oldFocusedWindow != null)
                    oldFocusedWindow.requestFocus();
                if (oldFocusManager instanceof PduiInputManager)
                    ((PduiInputManager)oldFocusManager).restoreFocusedControl();
            }
        }.go();
        if (Gui.getOptions().profiler != null)
        {
            Gui.getOptions().profiler.stamp("Message: " + message);
        }
        // A value that matches no translated label, such as the "null" produced when the dialog is
        // closed without a choice, falls back to options[0], which is the default whenever one
        // matched.
        for (int i=0; i<translatedOptions.length; i++)
        {
        	if (translatedOptions[i].equals(result)) 
            {
        		return options[i];
            }
        }
        return options[0];
    }

    /** Zentriert einen Nachrichtendialog auf den Bildschirm, wo der Mauszeiger steht
     * @param dlg
     */
	public static void centerDialogOnScreenWithMouse(final JDialog dlg)
	{
		Rectangle screen = GarviNia.findMaximumWindowBounds(
				new Rectangle(MouseInfo.getPointerInfo().getLocation()));
		Point location = new Point(Math.max(0, screen.x+(screen.width/2) -(dlg.getWidth()/2)),
				Math.max(0, screen.y+(screen.height/2)-(dlg.getHeight())));
		dlg.setLocation(location);
	}
	
    /**
     * Legacy box with bit codes per button: yes 0x01, no 0x02, ok 0x04, cancel 0x08, retry 0x10,
     * ignore 0x20. choices is the sum of the buttons offered, e.g. 0x0b = yes+no+cancel, and the
     * reply is the code of the button pressed, with 0x08 when the dialog is closed.
     */
    private int showMessageBoxOld(String message, String title, int choices, int defChoice)
    {
        String ok = "Ok";
        String yes = Messages.getString("EventLoop.Ja");
        String no = Messages.getString("EventLoop.Nein");
        String cancel = Messages.getString("EventLoop.Abbruch");
        String retry = Messages.getString("EventLoop.Wiederholen");
        String ignore = Messages.getString("EventLoop.Uebergehen");
        Object initialValue = "Ok";
        Object options[] = null;
        int messageType = JOptionPane.INFORMATION_MESSAGE;

        if (choices == 0x04)		// Ok
        {
            options = new Object[1];
            options[0] = ok;
        }
        else if (choices == 0x0b)		// Yes, No, Cancel
        {
            options = new Object[3];
            options[0] = yes;
            options[1] = no;
            options[2] = cancel;
            messageType = JOptionPane.QUESTION_MESSAGE;
        }
        else if (choices == 0x03)		// Yes, No
        {
            options = new Object[2];
            options[0] = yes;
            options[1] = no;
            messageType = JOptionPane.QUESTION_MESSAGE;
        }
        else if (choices == 0x0c)		// Ok, Cancel
        {
            options = new Object[2];
            options[0] = ok;
            options[1] = cancel;
        }
        else if (choices == 0x38)		// Cancel, Retry, Ignore
        {
            options = new Object[3];
            options[0] = cancel;
            options[1] = retry;
            options[2] = ignore;
            messageType = JOptionPane.ERROR_MESSAGE;
        }
        else if (choices == 0x18)		// Cancel, Retry
        {
            options = new Object[2];
            options[0] = cancel;
            options[1] = retry;
            messageType = JOptionPane.ERROR_MESSAGE;
        }
        else
        {
            final String illegalChoice = "Illegal message box options";
            new JGSwingCmd()
            {
                public void run()
                {
                    JOptionPane.showMessageDialog(getAnyFrame(), illegalChoice, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }.go();
        }
        // A default code not listed here keeps "Ok", and a default not among the offered buttons
        // leaves the order unchanged.
        switch (defChoice)
        {
            case 0x01 : initialValue = yes;
                break;
            case 0x02 : initialValue = no;
                break;
            case 0x04 : initialValue = ok;
                break;
            case 0x08 : initialValue = cancel;
                break;
            case 0x10 : initialValue = retry;
                break;
            case 0x20 : initialValue = ignore;
                break;
        }
        // RE-ArRaNGE Options
        int pos =-1;
        // Identity comparison works because initialValue is the same String object as the option
        // it was taken from. With choices 0x0b and default 0x02 the order becomes [Nein, Ja,
        // Abbruch].
        for (int i=0; i<options.length; i++)
            if (options[i] == initialValue)
                pos = i;
        for (int j = pos; j>=1; j--)
            options[j] = options[j-1];
        if (pos >= 0) options[0] = initialValue;

        final int finalMessageType = messageType;
        final Object finalOptions[] = options;
        final Object finalInitialValue = initialValue;
        final String finalTitle = title;
        final String finalMessage = message;
        Integer result = (Integer)new JGSwingCmd()
        {
            public void run()
            {
            	FocusManager oldFocusManager = GarviNia.setFocusManager(null);
                // The dialog is parented to the icon frame rather than to the current form.
                int result = JOptionPane.showOptionDialog(PduiFrame.ICON_FRAME, finalMessage, finalTitle,
                        JOptionPane.DEFAULT_OPTION, finalMessageType, null, finalOptions, finalInitialValue);
                jgresult = new Integer(result);
                GarviNia.setFocusManager(oldFocusManager);
                if (oldFocusManager instanceof PduiInputManager)
                    ((PduiInputManager)oldFocusManager).restoreFocusedControl();
            }
        }.go();
        // The index refers to the reordered array, so it is mapped back to a code by comparing the
        // String objects.
        int index = result.intValue();
        if (index == JOptionPane.CLOSED_OPTION) // es wurde Abgebrochen
            return 0x08;
        if (options[index] == yes)
            return 0x01;
        if (options[index] == no)
            return 0x02;
        if (options[index] == retry)
            return 0x10;
        if (options[index] == ignore)
            return 0x20;
        if (options[index] == cancel)
            return 0x08;
        return 0x04;
    }

    /**
     * Layout: [bd, form, line (1-based), form definition, names of controls to hide...]. The
     * definition is inserted into the existing form at line - 1, and the named controls are hidden
     * afterwards.
     */
    private void displayForm(ArrayList<CommandEntry> command)
    {
        int arg = 1;
        PduiFrame form = findFrameByFormId("" + command.get(arg++));
        final int formLine = Integer.parseInt("" + command.get(arg++)) - 1;
        final String formDefinition = "" + command.get(arg++);
        if (form == null)
            return;
        final int nextArg = arg;
        new JGSwingCmd()
        {
            public void run()
            {
                form.insertForm(formDefinition, formLine);
                for (int i = nextArg; i < command.size(); i++)
                {
                    ArrayList<PduiControl> controls = form.findControlsByName("" + command.get(i));
                    for (PduiControl control : controls)
                    {
                        control.setVisible(false);
                    }
                }
            }
        }.go();
    }

    /**
     * Layout: [bt, form name, match count, target count, then per match field name, width and
     * combo flag from 0x38, then per target field name and width, then a multi-line flag from
     * 0x5b]. The frame is created, pushed onto the open forms and shown on Swing.
     */
    private void displayMatchWindow(ArrayList<CommandEntry> command)
    {
        int arg = 0;
        String formName = "" +command.get(++arg);
        int matchFieldCount = Integer.parseInt(""+command.get(++arg));
        int targetFieldCount = Integer.parseInt(""+command.get(++arg));
        String matchFieldNames[] = new String[matchFieldCount];
        int matchFieldSizes[] = new int[matchFieldCount];
        boolean isCombobox[] = new boolean[matchFieldCount];
        String targetFieldNames[] = new String[targetFieldCount];
        int targetFieldSizes[] = new int[targetFieldCount];
        for (int i=0; i<matchFieldCount; i++)
        {
            matchFieldNames[i] = ""+command.get(++arg);
            matchFieldSizes[i] = Integer.parseInt(""+command.get(++arg));
            if (getProtocol()>=0x38)
            	isCombobox[i] = Integer.parseInt(""+command.get(++arg)) != 0;
            else
            	isCombobox[i] = false;
        }
        for (int i=0; i<targetFieldCount; i++)
        {
            targetFieldNames[i] = ""+command.get(++arg);
            targetFieldSizes[i] = Integer.parseInt(""+command.get(++arg));
        }
        boolean multiLineSelection;
        if (getProtocol()>=0x5b)
        	multiLineSelection = Integer.parseInt(""+command.get(++arg)) != 0;
        else
        	multiLineSelection = false;
        new JGSwingCmd()
        {
            public void run()
            {
            	PduiMatchcodeFrame form = new PduiMatchcodeFrame(myGui, formName,
            			matchFieldNames, matchFieldSizes, isCombobox,
            			targetFieldNames, targetFieldSizes, multiLineSelection);
            	// The table description is copied from the title of the form that is current when
            	// the match window opens.
            	form.setTableDescription(getCurrentForm().getTitle());
            	form.setLocation(findNewWindowLocationFor(form));
	            myOpenForms.add(form);
	            // Fenster bis zum Rand des Bildschirms vergrößern
	            Rectangle windowBounds = GarviNia.findMaximumWindowBounds(form.getBounds());
	            // Stretches the window to the right and bottom edges of its screen area: with
	            // bounds at x 0 and width 1920 and the window at x 300, the width becomes 1620.
	            form.setSize(windowBounds.x + windowBounds.width -form.getX(),
	            		     windowBounds.y + windowBounds.height-form.getY());
	            form.registerAllButtons();
	            form.setEnabled(true);
            	form.showPacked();
            }
        }.go();
    }
    
    /**
     * Replies with the number of selected rows, then each row index on its own; the id must name a
     * matchcode frame.
     */
    public void getMatchcodeSelection(ArrayList<CommandEntry> command)
    {
    	String formName = ""+command.get(1);
        PduiMatchcodeFrame matchcodeFrame = (PduiMatchcodeFrame)findFrameByFormId(formName);
    	int selectedRows[] = matchcodeFrame.getSelectedRows(); 
        sendDirectLink(""+selectedRows.length);
        for (int rowIndex : selectedRows)
        {
        	sendDirectLink(""+rowIndex);
        }
    }
    
    /**
     * Layout: [dh, form, title, message, db type, initial value]. The input dialog is shown
     * directly on the loop thread and repeated until the input parses as a number, if the db
     * type's bit 2 is set, or the user cancels.
     */
    public void showInputDialog(ArrayList<CommandEntry> command)
    {
    	
    	String formId = ""+command.get(1);
    	String title = ""+command.get(2);
    	String message = ""+command.get(3);
    	String dbType = ""+command.get(4);
    	String initialValue = ""+command.get(5);
    	JFrame parent = findFrameByFormId(formId);
        String result;
    	boolean numericResultExpected = (PduiControl.getDBType(dbType) & 2) == 2; 
    	do
    	{
	    	result = (String)JOptionPane.showInputDialog(parent,
	 	               message,
	 	               title + ((numericResultExpected)?" (Numerisch)":""),
	 	               JOptionPane.QUESTION_MESSAGE,
	 	               null,
	 	               null,
	 	               initialValue);
	    	
    	} while (result!=null && numericResultExpected && !isANumber(result));
    	// An empty input is sent as a single space so that the backend can tell it apart from
    	// cancelling, which sends "".
    	if ("".equals(result)) result = " ";
    	if (result == null) result = "";		// bei Abbruch einen leeren String senden
    	sendDirectLink(result);
    }

    /**
     * Uses Double.parseDouble, so "1e3", "NaN", "Infinity" and text with surrounding whitespace
     * count as numbers, while "12,5" does not.
     */
    public static boolean isANumber(String aString)
    {
		try
		{
			Double.parseDouble(aString);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
    }
 
    private void displayWindow(ArrayList<CommandEntry> command)
    {
        String formName = "" + command.get(1);
        final byte formDefinition[] = command.get(2).getData();
        final Dimension size = new Dimension(0, 0);
        final StringBuffer title = new StringBuffer("");
        final Point location = new Point(-1, -1);
        new JGSwingCmd()
        {
            public void run()
            {
                int arg = 3;
                boolean makeVisible = true;
                boolean runtimeEditEnabled = false;
                if (getProtocol() >= 0x45)							// runtime editor ein-/ausschalten
                {
                    runtimeEditEnabled = Integer.parseInt("" + command.get(arg++)) == 1;
                }
                PduiChangeLogger changeLogger = new PduiChangeLogger();
                if (getProtocol() >= 0x46)							// change logging ein/ausschalten
                {
                	changeLogger = new PduiChangeLogger("" + command.get(arg++));
                }
                if (getProtocol() >= 0x19)
                {
                    makeVisible = Integer.parseInt("" + command.get(arg++)) != 0;
                }
                if (getProtocol() >= 0x05)
                {
                    title.append("" + command.get(arg++));
                }
                if (getProtocol() >= 0x09)
                {
                    // Grid coordinates arrive 1-based; the default -1 means no position was given.
                    location.x = Integer.parseInt("" + command.get(arg++)) - 1;
                    location.y = Integer.parseInt("" + command.get(arg++)) - 1;
                }
                int formLine = 0;
                if (getProtocol() >= 0x04)
                {
                    size.width = Integer.parseInt("" + command.get(arg++));
                    size.height = Integer.parseInt("" + command.get(arg++));
                    formLine = Integer.parseInt("" + command.get(arg++))-1;
                }
                if (getCurrentForm() != null)
                    getCurrentForm().setEnabled(false);

                PduiBuilder form = null;
                // An empty definition creates a blank form of the given size instead of parsing
                // one.
                if (formDefinition.length > 0)
                {
                    form = new PduiBuilder(myGui, formDefinition, formName, changeLogger);
                }
                else
                {
                    form = new PduiBuilder(myGui, size, formName);
                }
                // äußerstes Grid um die Formularzeile nach unten verschieben
                if (formLine > 0)
                {
                	PduiGroup grid = form.getMainGroup().getOutermostGrid();
                	if (grid!=null)
                	{
                		((PduiLayout4GL)grid.getComponent().getLayout()).moveDown(formLine);
                	}
                }
                form.setTitle(title.toString());
                form.setRuntimeEditingEnabled(runtimeEditEnabled);
                for (int i = arg; i < command.size(); i++)
                {
                    ArrayList<PduiControl> controls = form.findControlsByName("" + command.get(i));
                    for (int j = 0; j < controls.size(); j++)
                    {
                        controls.get(j).setVisible(false);
                    }
                }
                // A given position is converted from the grid of the form below, which must be a
                // PduiBuilder; otherwise the default placement is used.
                if (location.x >= 0 && location.y >= 0 && myOpenForms.size() > 0)
                {
                    PduiBuilder parent = (PduiBuilder)myOpenForms.get(myOpenForms.size() - 1);
                    try
                    {
                        Point pos = parent.grid2Screen(location, parent.getContentPane());
                        form.setLocation(pos);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        form.setLocation(findNewWindowLocationFor(form));
                    }
                }
                else
                {
                	form.setLocation(findNewWindowLocationFor(form));
                }
                myOpenForms.add(form);
                form.registerAllButtons();
                form.setEnabled(true);
                form.getMainGroup().setDesignTime(false);
                if (makeVisible)
                {
                    form.showPreview();
                }
                else
                {
                    form.getScreenRecordManager().associateControls(form); // das besorgt sonst showPreview
                }
            }
        }.go();
    }

    /**
     * Puts the window at the top-left of the screen area holding the parent, keeps it inside that
     * area, and then moves y just below the main frame, or 24 pixels below the top of the tree
     * menu window when one exists. A main frame at y 0 with height 80 gives y 80.
     */
    private Point findNewWindowLocationFor(PduiFrame window)
    {
        JFrame parent =  getAnyFrame();
        Rectangle maxBounds;
		if (parent != null)
        {
        	maxBounds = GarviNia.findMaximumWindowBounds(parent.getBounds());
            // The window is moved before validateWindowBounds so that the bounds being checked
            // already lie on the parent's screen.
            window.setLocation(maxBounds.getLocation());
        }
        else
        {
        	maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        }
		Point result = GarviNia.validateWindowBounds(maxBounds, window.getBounds()).getLocation();
        if (myGui.getMainFrame() != null)
        {
        	if (myTreeMenu!=null) result.y = myTreeMenu.getWindow().getY()+24;
        	else result.y = myGui.getMainFrame().getBounds().y + myGui.getMainFrame().getBounds().height;
        }
        return result;
    }

    /**
     * 0 until "bc" has been handled.
     */
    public int getProtocol()
    {
        return myProtocolVersion;
    }

    /**
     * Layout: [bh, form, lock state from 0x24, lock owner from 0x48, count, name/flag pairs]. Only
     * "1" enables. Only controls whose state differs are changed, and lock state 4 leaves the lock
     * as it is; the default lock state is 3.
     */
    private void enableFields(ArrayList<CommandEntry> command)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                int arg = 1;
                PduiFrame form = findFrameByFormId("" + command.get(arg++));
                int lockState = 3;
                String lockOwner = "";
                if (getProtocol() >= 0x24)
                {
                    lockState = Integer.parseInt("" + command.get(arg++));
                }
                if (getProtocol() >=0x48)							// permit notification about who changed the current lock status
                {
                	lockOwner = "" + command.get(arg++);
                }
                int size = Integer.parseInt("" + command.get(arg++));
                if (form == null) return;			// Crash verhindern...
                for (int i = 0; i < size; i++)
                {
                    String name = "" + command.get(arg++);
                    boolean state = command.get(arg++).equals("1");
                    ArrayList<PduiControl> controls = form.findControlsByName(name);
                    if (controls != null)
                    {
                        for (int j = 0; j < controls.size(); j++)
                        {
                            PduiControl c = controls.get(j);
                            if (state != c.isEnabled())
                            {
                            	form.enableObject(controls.get(j), state);
                            }
                        }
                    }
                }
                if (lockState != 4)
                {
                    form.setLock(lockState, lockOwner);
                }
            }
        }.go();
    }

    /**
     * Layout: [bg, form, count, name/code/enabled triples]. Any enabled value above 0 turns a key
     * on, "doubleclick" entries are skipped, and the toolbar is refreshed only when an update
     * reported a change.
     */
    private void updateHotkeys(ArrayList<CommandEntry> command)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                int arg = 1;
                PduiFrame form = findFrameByFormId("" + command.get(arg++));
                int size = Integer.parseInt("" + command.get(arg++));
                if (form == null) return;			// Crash verhindern...
                boolean changesOccured = false;
                for (int i = 0; i < size; i++)
                {
                    String name = "" + command.get(arg++);
                    int code = Integer.parseInt("" + command.get(arg++));
                    boolean enabled = Integer.parseInt("" + command.get(arg++)) > 0;
                    if (!name.equals("doubleclick")) // Doppelclick dürfen wir nicht verstellen
                    {
                        if (form.updateHotkey(new PduiKey(name, code), enabled))
                            changesOccured = true;
                    }
                }
                if (changesOccured)
                    form.refreshToolbar();
            }
        }.goLater();
    }

    /**
     * Layout: [bj, form, key alias, help text]. An existing alias gets the new help text and its
     * icon cleared; an unknown one is added. An empty form id does nothing.
     */
    private void setKeyLabel(ArrayList<CommandEntry> command)
    {
        PduiFrame form = null;
        if (("" + command.get(1)).length() > 0)
        {
            form = findFrameByFormId("" + command.get(1));
        }
        if (form != null)
        {
            PduiHotkeyOptions hotkeys = form.getHotkeyOptions();
            PduiKey alias = new PduiKey("" + command.get(2));
            PduiHotkeyOptions.KeyInfo keyInfo = hotkeys.findAlias(alias);
            if (keyInfo != null)
            {
                keyInfo.helpText = "" + command.get(3);
                keyInfo.icon = "";
            }
            else
            {
                hotkeys.add(alias, alias, false, "" + command.get(3), "", -1);
            }
            if (form != null)
                form.refreshToolbar();
        }
    }

    /**
     * Runs the task at most once: it is cleared after running, so the next unfreeze does nothing
     * until a new task is armed.
     */
    private void executeArmedRecordInitialTask()
    {
        if (myArmedRecordInitialTask != null)
        {
            myArmedRecordInitialTask.run();
            myArmedRecordInitialTask = null;
        }
    }

    public void setArmedRecordInitialTask(PduiWorkPacket task)
    {
        myArmedRecordInitialTask = task;
    }

    /**
     * Builders are shown through showPreview; any other frame through plain show.
     */
    private void setWindowVisible(final String name)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                PduiFrame window = findFrameByFormId(name);
                if (window != null)
                {
                    if (window instanceof PduiBuilder)
                    {
                        ((PduiBuilder)window).showPreview();
                    }
                    else
                    {
                        window.show();
                    }
                }
            }
        }.go();
    }

    /**
     * Protocols 0x27 and 0x28 send replies over the frontend connection, all others over the
     * direct link. I/O errors are printed and not rethrown, so a failed reply does not end the
     * loop.
     */
    private void sendDirectLink(String s)
    {
        if (Gui.getOptions().logNetworkEvents)
        {
            System.out.println("sendDirectLink: " + s);
        }
        try
        {
           if (getProtocol() >= 0x27 && getProtocol() <=0x28)
           {
                myFrontendClient.sendString(s);
                myFrontendClient.flush();
            }
            else
            {
                myDirectLink.sendString(s);
                myDirectLink.flush();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same routing as the String variant, but the bytes are sent unchanged.
     */
    public void sendDirectLink(byte bytes[])
    {
        if (Gui.getOptions().logNetworkEvents)
        {
            System.out.println("sendDirectLink: " + new String(bytes));
        }
        try
        {
            if (getProtocol() >= 0x27 && getProtocol() <= 0x28)
            {
                myFrontendClient.sendBytes(bytes);
                myFrontendClient.flush();
            }
            else
            {
                myDirectLink.sendBytes(bytes);
                myDirectLink.flush();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same routing, but the value is sent as a binary int rather than as text.
     */
    public void sendDirectLink(int n)
    {
        if (Gui.getOptions().logNetworkEvents)
        {
            System.out.println("sendDirectLink: " + n);
        }
        try
        {
            if (getProtocol() >= 0x27 && getProtocol() <=0x28)
            {
                myFrontendClient.sendInt(n);
                myFrontendClient.flush();
            }
            else
            {
                myDirectLink.sendInt(n);
                myDirectLink.flush();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Moving the window to the end of the list makes it the current form. The previous current
     * form is disabled, and focus returns to the remembered control only if that control is still
     * enabled.
     */
    private void setCurrentWindow(String name)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                PduiFrame window = findFrameByFormId(name);
                if (window == null) return;
                if (getCurrentForm()!=null)
                    getCurrentForm().setEnabled(false);
                myOpenForms.remove(window);
                myOpenForms.add(window);
                window.setEnabled(true);
                window.toFront();
                PduiFocusPos pos = window.getInputManager().getFocusedControl();
                if (pos.getControl() != null && pos.getControl().isEnabled())			// gesperrte Felder nicht wieder aktivieren
                    window.getInputManager().setFocusTo(pos.getControl(), pos.getLine(), false, false, 0, false);
            }
        }.go();
    }

    /**
     * Layout: [bu, form, control, line, end-input flag]. Unknown forms or controls that are not
     * active are ignored.
     */
    private void setFocusTo(ArrayList<CommandEntry> command)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                PduiFrame form = findFrameByFormId("" + command.get(1));
                if (form == null) return;

                PduiControl c = form.findActiveControl("" + command.get(2));
                if (c == null) return;

                int line = Integer.parseInt("" + command.get(3));
                boolean endInputPending = Integer.parseInt("" + command.get(4)) != 0;
                form.getInputManager().setFocusTo(c, line, false, false, 0, endInputPending);
            }

        }.go();
    }

    /**
     * Writes the content into the active control at the given line, ignoring unknown forms and
     * controls.
     */
    private void demoSyncField(ArrayList<CommandEntry> command)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                PduiFrame form = findFrameByFormId("" + command.get(1));
                if (form == null) return;			// Crash verhindern...

                PduiControl c = form.findActiveControl("" + command.get(2));
                if (c == null) return;			// Crash verhindern...

                int line = Integer.parseInt("" + command.get(3));
                String content = ""+command.get(4);

                c.setText(content, line);
            }

        }.go();
    }

    /**
     * Shows the text in a plain modal dialog at the bottom-right corner of the primary screen;
     * go() waits until it is closed.
     */
    private void displayDemoText(ArrayList<CommandEntry> command)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                JOptionPane pane = new JOptionPane(command.get(1), JOptionPane.PLAIN_MESSAGE);
                JDialog dlg = pane.createDialog(PduiFrame.ICON_FRAME, "");
                Rectangle bounds = dlg.getBounds();
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                dlg.setLocation(screen.width - bounds.width, screen.height - bounds.height);
                dlg.show();
            }
        }.go();
    }

    /**
     * Returns the tree menu when no form is open, which is null if none was created.
     */
    public JFrame getMainFrame()
    {
        if (myOpenForms.isEmpty())
            return myTreeMenu;
        else
            return (PduiFrame)myOpenForms.get(myOpenForms.size() - 1);
    }

    /**
     * Sends the printer count, then one name per message.
     */
    private void sendPrinterList()
    {
        String printers[] = PrintUtilities.getAllPrinters();
        sendDirectLink(Integer.toString(printers.length));
        for (int i = 0; i < printers.length; i++)
        {
            sendDirectLink(printers[i]);
        }
    }

    /**
     * The first chosen path, or "" when the dialog was cancelled.
     */
    private String askForFile(boolean forSave)
    {
    	String result[] = askForFiles(false, forSave);
    	return (result.length > 0) ? result[0] : "";
    }

    /** Zeigt den Dateiauswahldialog über einen Swing-Command an
     * @param multiSelection
     * @return
     */
    private String[] askForFiles(final boolean multiSelection, final boolean forSave)
    {
        String[] result = (String[]) new JGSwingCmd()
        {
            public void run()
            {
            	FocusManager oldFocusManager = GarviNia.setFocusManager(null);
            	jgresult = new String[0];
            	String path = prefs.get("askForFile.path", null);
            	JFileChooser fc = new JFileChooser((path==null)?null:new File(path));
                String title = fc.getUI().getDialogTitle(fc);
            	if (multiSelection)
                	title +=" " + Messages.getString("EventLoop.askForFiles.dialogTitleMultiSelection");
            	fc.setDialogTitle(title);
            	fc.setMultiSelectionEnabled(multiSelection);
            	int result = (forSave) ? fc.showSaveDialog(FocusManager.getCurrentManager().getActiveWindow()) : 
            		 						 fc.showOpenDialog(FocusManager.getCurrentManager().getActiveWindow());
                if (result == JFileChooser.APPROVE_OPTION)
                {
                	// bau ein String-Array zusammen...
                	File files[];
                	if (multiSelection)
                		files = fc.getSelectedFiles();
                	else
                		files = new File[] { fc.getSelectedFile() };
                    jgresult = new String[files.length];
                    for (int i=0; i < files.length; i++) ((String[])jgresult)[i] = files[i].getAbsolutePath();
                    if (files.length>0) prefs.put("askForFile.path", files[0].getAbsolutePath());
                	try
                	{
                 		prefs.flush();
                 	}
                 	catch (Exception ex)
                 	{
                 		System.err.println("ACHTUNG!!! Folgende Exception is nicht kritisch.");
                 		ex.printStackTrace();
                 	}
                }
                GarviNia.setFocusManager(oldFocusManager);
                if (oldFocusManager instanceof PduiInputManager)
                    ((PduiInputManager)oldFocusManager).restoreFocusedControl();
            }
        }.go();
        return result;
    }

    /**
     * fields and content are parallel lists; every control with a field's name gets that field's
     * value. The loop stops early only if a fill reports false, which fillPersistantField does not
     * do.
     */
    private void fillPersistantFields(PduiFrame form, ArrayList<String> fields, ArrayList<String> content, boolean overwrite)
    {
    	boolean success = true;
    	for (int i=0; success && i < fields.size(); i++)
    	{
    		ArrayList<PduiControl> controls = form.findControlsByName(fields.get(i));
    		for (int j=0; success && j < controls.size(); j++)
    			success = fillPersistantField(form, controls.get(j), content.get(i), overwrite);
    	}
    }
    
    /**
     * Locked controls are skipped. Without overwrite, controls that already have content and empty
     * values are skipped too. Otherwise the value is set on Swing and cleared again if invalid,
     * after which the content cache, the after-field event and the focus are updated.
     */
    private boolean fillPersistantField(PduiFrame form, final PduiControl c, final String s, boolean overwrite)
    {
        if (c.isLocked() || (!overwrite && (c.getContent().length() > 0 || s.length() == 0)) )
        {
        	return true;
        }
        PduiInputManager im = form.getInputManager();
        im.setLastKey(0xFF);
        // A combo box is filled and the call waits for that to finish before the text is set and
        // checked.
        if (c instanceof PduiMatchedEdit)
        {
        	((PduiMatchedEdit) c).fill();
        	((PduiMatchedEdit) c).waitForFill();
        }
        new JGSwingCmd()
        {
            public void run()
            {
                c.setText(s, 0);
                if (!c.isDataValid(false))
                {
                    c.setText("", 0);
                }
            }
        }.go();
        im.updateContentCache(new PduiFocusPos(c, 0), null);
        im.syncAndFireAfterField(c);
        im.restoreFocusedControl();
        return true;
    }

    /**
     * Layout: [bw, open flag, form, control, x, y, button size]. Only "1" opens, and the control
     * is cast to a combo box.
     */
    private void demoComboboxOpen(ArrayList<CommandEntry> command)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                boolean open = (command.get(1).equals("1"));
                PduiFrame form = findFrameByFormId("" + command.get(2));
                if (form == null) return;	// Crash verhindern...

                PduiControl c = form.findActiveControl("" + command.get(3));
                if (c == null) return;			// Crash verhindern...

                int x = Integer.parseInt("" + command.get(4));
                int y = Integer.parseInt("" + command.get(5));
                int buttonSize = Integer.parseInt("" + command.get(6));

                ((PduiMatchedEdit)c).demoComboboxOpen(open, new Point(x, y), buttonSize);
            }
        }.go();
    }

    /**
     * Sets the print column name on every multi-line control with that field name; other controls
     * with the name are skipped.
     */
    private void setScreenRecordPrintColumnName(ArrayList<CommandEntry> command)
    {
	    PduiFrame form = findFrameByFormId("" + command.get(1));
	    String field = "" + command.get(2);
	    String content = "" + command.get(3);
	    ArrayList<PduiControl> controls =  form.findControlsByName(field);
	    for (Object o : controls)
	    	if (o instanceof PduiMultiLineControl)
	    		((PduiMultiLineControl)o).setColumnName(content);
    }

    /**
     * Layout: [de, form, record name, resource file, merge data]; the form and the record must
     * both exist.
     */
    private void setScreenRecordPrintInfo(ArrayList<CommandEntry> command)
    {
	    PduiFrame form = findFrameByFormId("" + command.get(1));
    	PduiScreenRecord record = form.getScreenRecordManager().getRecord("" + command.get(2));
    	String rgdFile = "" + command.get(3);
    	String mergeData = "" + command.get(4);
    	record.setPrintingInformation(rgdFile, mergeData);
    }
    
	/**
	 * Stores the tunnel client that the "aa" shutdown quits.
	 */
	public void registerTunnelClient(TunnelClient tunnelClient)
	{
		myTunnelClient = tunnelClient;
	}
	
	public TunnelClient getTunnelClient()
	{
		return myTunnelClient;
	}
}
