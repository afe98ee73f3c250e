/*
 * Collects static helpers used across the program: window placement across several screens,
 * resource and file I/O with temp-file-then-rename writes, stdout/stderr redirection into a
 * rotating log, simple length-prefixed and line-based stream encoding, text checks for mail, phone
 * and URL strings, bzip2 packing, XML string conversion and image scaling. Static fields carry the
 * shared state: an id counter, a temp-file counter, a cached maximum window rectangle, and a
 * background thread started at class load that warms up the screen configuration data.
 * findMaximumWindowBounds waits for that thread before it reads the screens, and it keeps its
 * first result for every later call. Several helpers read settings from Gui.getOptions(), so those
 * options must be available before the helpers are used.
 */
package garvinia;

import guiApplet.GuiApplet;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuComponent;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.bzip2.CBZip2InputStream;
import org.apache.tools.bzip2.CBZip2OutputStream;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import zenderen.Gui;
import zenderen.ProgressViewer;

public class GarviNia {
    /**
     * Loaded when the class initializes; a missing "ErrorMessages" bundle makes
     * ResourceBundle.getBundle throw, which fails the whole class initialization.
     */
    public static final ResourceBundle ERROR_MESSAGES = ResourceBundle.getBundle("ErrorMessages");
    
    private final static Pattern MAIL_PATTERN = Pattern.compile("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?");
    
    /**
     * The whole text must be at least two characters drawn from digits, '/', space, '+' and '-':
     * "+1 555-0100" passes, while "12a" and "7" fail.
     */
    private final static Pattern PHONE_PATTERN = Pattern.compile("[0-9/ +-]{2,}");
    
    private final static Pattern URL_PATTERN = Pattern.compile("\\w+://\\w\\S*");
    
    /**
     * Filled by the first findMaximumWindowBounds call that does not return early for a point, and
     * never reset afterwards.
     */
    private static Rectangle theMaximumWindowBounds = null;
    
    private static long myIdCounter = 0;
    
    /**
     * Synchronized so concurrent callers never receive the same value; the first call returns 0
     * and the counter increments after each call.
     */
    public synchronized static long createId() {
    	return myIdCounter ++;
    }
    
    /**
     * Falls back to the thread's context class loader when the system class loader has no such
     * resource; returns null when neither loader finds it.
     */
    public static URL getSystemResource(String aName) {
        // Zuerst den systemweiten Ressourcenlader versuchen
        URL result = ClassLoader.getSystemResource(aName);
        if(result == null) {
            // Schlug es fehl, beim aktuellen ContextClassLoader suchen
            result = Thread.currentThread() .getContextClassLoader().getResource(aName);
        }
        return result;
    }
    
    /**
     * Returns null both when the resource is missing (url is null and the call throws) and when
     * opening the stream fails.
     */
    public static InputStream getSystemResourceAsStream(String aName) {
        try {
            URL url = getSystemResource(aName);
            return url.openStream();
        } catch(Exception ex) {
            return null;
        }
    }
    
    /**
     * Set only in a non-headless environment and stays null otherwise, which
     * findMaximumWindowBounds checks before it joins the thread.
     */
    private static Thread myWindowBoundsThread = null;
    static {
        // Querying screen devices in a headless environment throws HeadlessException, so the whole
        // setup is skipped there.
        if(!GraphicsEnvironment.isHeadless()) {
            // Nur wenn die Umgebung nicht headless ist, kann bzw. muss sie hier intitialisiert werden
            GraphicsEnvironment.getLocalGraphicsEnvironment();
            // Warms up the per-device configuration data at low priority so that a later
            // findMaximumWindowBounds does not pay the full cost at once; the configurations are
            // discarded and only the elapsed time is printed.
            myWindowBoundsThread = new Thread("Initialize findMaximumWindowBounds") {
                public void run() {
                    long time = System.currentTimeMillis();
                    GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
                    for(GraphicsDevice device : devices) {
                        device.getConfigurations();
                    }
                    System.out.println("Initialized findMaximumWindowBounds: " + (System.currentTimeMillis() - time) + "ms");
                }
            };
            myWindowBoundsThread.setPriority(Thread.MIN_PRIORITY);
            // Marked as a daemon so the warm-up never keeps the JVM alive.
            myWindowBoundsThread.setDaemon(true);
            myWindowBoundsThread.start();
        }
    }
    
    /**
     * Shrinks givenBounds to fit within requestedBounds, then shifts it inside while keeping its
     * size. Example: with requested (0,0,1000,800) and given (900,100,300,200), the width stays
     * 300; because 900+300 exceeds 1000, the rectangle moves left by 200, giving
     * (700,100,300,200). givenBounds itself is copied, not changed.
     */
    public static Rectangle validateWindowBounds(Rectangle requestedBounds, Rectangle givenBounds) {
        Rectangle result = new Rectangle(givenBounds);
        result.height = Math.min(requestedBounds.height, result.height);
        result.width = Math.min(requestedBounds.width, result.width);
        // The left and top edges are pulled in first; because the size already fits, the later
        // right/bottom shift can never push them back out.
        if(result.x < requestedBounds.x)
            result.x = requestedBounds.x;
        if(result.y < requestedBounds.y)
            result.y = requestedBounds.y;
        if(result.x + result.width > requestedBounds.x + requestedBounds.width)
            result.translate((requestedBounds.x + requestedBounds.width) - result.x - result.width, 0);
        if(result.y + result.height > requestedBounds.y + requestedBounds.height)
            result.translate(0, (requestedBounds.y + requestedBounds.height) - result.y - result.height);
        return result;
    }
    
    /**
     * Uses the screen area that findMaximumWindowBounds chooses, and caches, as the limit.
     */
    public static Rectangle validateWindowBounds(Rectangle givenBounds) {
        Rectangle maxBounds = GarviNia.findMaximumWindowBounds(givenBounds);
        return validateWindowBounds(maxBounds, givenBounds);
    }
    
    /**
     * Picks the usable area of the screen that best fits givenBounds, where usable means the
     * screen size minus insets such as a taskbar. A zero-area rectangle counts as a point and gets
     * the first screen containing it, returned without caching. Otherwise the screen with the
     * largest overlap wins; if no screen overlaps, or a point lies on no screen, the union of all
     * usable areas is used. That result is cached and returned for every later call, whatever
     * bounds are passed.
     */
    public static Rectangle findMaximumWindowBounds(Rectangle givenBounds) {
        if(theMaximumWindowBounds != null)
            return theMaximumWindowBounds;
        // Area 0 covers both zero and negative width or height, since getRectangleArea maps
        // negative dimensions to 0.
        boolean isPoint = getRectangleArea(givenBounds) == 0;
        Rectangle result = new Rectangle();
        Rectangle maxScreenBounds = new Rectangle();
        int maxScreenArea = 0;
        
        try {
            // Raising the priority before the join helps the warm-up finish sooner for the waiting
            // caller; a failure while waiting is only printed, and the scan continues.
            if(myWindowBoundsThread != null && myWindowBoundsThread.isAlive()) {
                myWindowBoundsThread.setPriority(Thread.MAX_PRIORITY);
                myWindowBoundsThread.join();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for(GraphicsDevice device : devices) {
            GraphicsConfiguration config = device.getDefaultConfiguration();
            Rectangle bounds = config.getBounds();
            // Bildschirmränder (Taskleiste etc.) rausrechnen
            Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
            bounds.translate(insets.left, insets.top);
            bounds.setSize(bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
            if(isPoint) {
                if(bounds.contains(givenBounds.getLocation()))
                    return bounds;
            } else {
                // Disjoint rectangles give an intersection with negative width or height, which
                // counts as area 0 and so can never win.
                int intersectionArea = getRectangleArea(bounds.intersection(givenBounds));
                if(intersectionArea > maxScreenArea) {
                    maxScreenBounds = bounds;
                    maxScreenArea = intersectionArea;
                }
            }
            // Built from every screen so the union is ready as the fallback.
            result = result.union(bounds);
        }
        if(maxScreenArea > 0) {
            theMaximumWindowBounds = maxScreenBounds;
        } else {
            theMaximumWindowBounds = result;
        }
        return theMaximumWindowBounds;
    }
    
    /**
     * getScreenBounds throws when the component is not showing on screen.
     */
    public static Rectangle findMaximumWindowBounds(Component givenComponent) {
        Rectangle componentBounds = getScreenBounds(givenComponent);
        return findMaximumWindowBounds(componentBounds);
    }
    
    /**
     * Expects four comma-separated integers "x,y,width,height", the form rectangleToString writes:
     * "10,20,300,400" gives that rectangle. Fewer than four values, or any part that is not an
     * integer (including one with spaces), prints the stack trace and returns null. Values after
     * the fourth are ignored.
     */
    public static Rectangle parseRectangle(String aString) {
        if(aString == null)
            return null;
        try {
            String[] values = aString.split(",");
            int x = Integer.parseInt(values[0]);
            int y = Integer.parseInt(values[1]);
            int w = Integer.parseInt(values[2]);
            int h = Integer.parseInt(values[3]);
            return new Rectangle(x, y, w, h);
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Produces the "x,y,width,height" form that parseRectangle reads back; null in gives null out.
     */
    public static String rectangleToString(Rectangle rect) {
        if(rect == null)
            return null;
        try {
            return rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Probes the class path by class name only; nothing from the class is put to use.
     */
    public static boolean isJAIAvailable() {
        try {
            Class.forName("com.sun.media.jai.codec.ImageEncoder");
            return true;
        } catch(ClassNotFoundException ex) {
            return false;
        }
    }
    
    
    
    /**
     * Negative dimensions, such as those from intersecting disjoint rectangles, count as empty.
     */
    private static int getRectangleArea(Rectangle rect) {
        if(rect.height < 0 || rect.width < 0) return 0;
        return rect.height * rect.width;
    }
    
    /**
     * Compares version strings character by character, not numerically. "1.6.0_20" counts as newer
     * than "1.6" because it is longer with the same prefix. "1.5.0" does not, because '5' sorts
     * before '6'. An equal string is not newer.
     */
    public static boolean isJavaNewer(String requiredVersion) {
        String javaVersion = System.getProperty("java.version");
        return javaVersion.compareTo(requiredVersion) > 0;
    }
    
    /**
     * getLocationOnScreen throws when the component is not showing, and that exception is turned
     * into false.
     */
    public static boolean isVisible(Component c) {
        try {
            return c.isVisible() && c.getLocationOnScreen() != null;
        } catch(IllegalComponentStateException ex) {
            return false;
        }
    }
    
    /**
     * Als Hyperlink interpretierte Strings sind entweder URL's oder E-Mail
     * Adressen. Derzeit wird nur die Form verwendet, nicht die Bedeutung.
     */
    public static boolean isValidMailAddress(String someText) {
        return MAIL_PATTERN.matcher(someText).matches();
    }
    
    /**
     * Telefonnummern bestehen nur aus Ziffern. Sonderzeichen wie '+', '-', '/' oder
     * Leerzeichen sind erlaubt.
     */
    public static boolean isValidPhoneNumber(String someText) {
        return PHONE_PATTERN.matcher(someText).matches();
    }
    
    public static boolean isValidURL(String someText) {
        return URL_PATTERN.matcher(someText).matches();
    }
    
    /**
     * Empty text is rejected before either pattern runs; null text throws.
     */
    public static boolean isValidHyperlink(String someText) {
        if(someText.length() == 0)
            return false;
        return isValidURL(someText) || isValidMailAddress(someText);
    }
    
    /**
     * Does nothing when the runtime check fails or the desktop API is unavailable. URLs go to the
     * browser, mail addresses get a "mailto:" prefix for the mail client, and any other text is
     * ignored without a message.
     */
    public static void openHyperlink(String aLoc) {
        if(!isJavaNewer("1.6") || !Desktop.isDesktopSupported())
            return;
        try {
            if(isValidURL(aLoc)) {
                Desktop.getDesktop().browse(new URI(aLoc));
            } else if(isValidMailAddress(aLoc)) {
                Desktop.getDesktop().mail(new URI("mailto:" + aLoc));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * An interrupt ends the sleep early and is swallowed; Thread.sleep clears the interrupt flag
     * when it throws, so callers cannot see the interrupt afterwards.
     */
    public static void sleep(long aMillis) {
        try {
            Thread.sleep(aMillis);
        } catch(InterruptedException ex) {
            // Ignored
        }
    }
    
    public static void byteArray2File(byte[] aData, File aFile) throws IOException {
        File aTempFile = new File(aFile.getAbsolutePath() + ".tmp");
        FileOutputStream fos = new FileOutputStream(aTempFile, false);
        try {
            fos.write(aData);
        } finally {
            fos.close();
        }
        if(aFile.exists() && ! aFile.delete()) {
            System.err.println("GarviNia#byteArray2File: Konnte bereits bestehende Datei (" + aFile + ") nicht löschen.");
        }
        if(! aTempFile.renameTo(aFile)) {
            System.err.println("GarviNia#byteArray2File: Umbenennen fehlgeschlagen " + aTempFile + " -> " + aFile);
        }
    }
    
    /**
     * Returns null instead of throwing when the file does not exist; other read errors propagate
     * after the stream is closed.
     */
    public static byte[] file2ByteArray(File aFile) throws IOException {
        if(! aFile.exists()) {
            return null;
        }
        FileInputStream fis = new FileInputStream(aFile);
        // The file length only sizes the initial buffer; the loop reads until end of stream, so
        // the whole file is read even if its size changed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) aFile.length());
        try {
            byte[] buffer = new byte[4096];
            int n = fis.read(buffer);
            while(n >= 0) {
                bos.write(buffer, 0, n);
                n = fis.read(buffer);
            }
        } finally {
            fis.close();
        }
        return bos.toByteArray();
    }
    
    /**
     * Blocks until another thread calls notify or notifyAll on someObj. An interrupt restarts the
     * wait instead of returning, so only a notify (or a spurious wakeup) ends the call.
     */
    public static void waitForObject(Object someObj) {
        boolean doContinue = false;
        do {
            doContinue = false;
            try {
                synchronized(someObj) {
                    someObj.wait();
                }
            } catch(InterruptedException ex) {
                doContinue = true; // ignore
            }
        } while(doContinue);
    }
    
    /**
     * TextAction.getFocusedComponent is protected, so a throwaway anonymous subclass exposes it;
     * the action itself is never performed.
     */
    public static JTextComponent getFocusedComponent() {
        return new TextAction("") {
            public void actionPerformed(ActionEvent e) {
            }
            public JTextComponent getIt() {
                return getFocusedComponent();
            }
        }.getIt();
    }
    
    /**
     * Trims the text, then also cuts any trailing spaces; text made only of spaces gives "".
     */
    public static String clipped(String someText) {
        someText = someText.trim();
        int i = someText.length() - 1;
        while(i >= 0 && someText.charAt(i) == ' ') {
            i--;
        }
        if(i < 0) return "";
        if(i < someText.length()) {
            return someText.substring(0, i + 1);
        }
        return someText;
    }
    
    /**
     * Calendar months are zero-based, hence the +1. Only minutes are zero-padded: 9 hours and 5
     * minutes print as "9:05", and month and day have no leading zero.
     */
    public static String now() {
        GregorianCalendar cal = new GregorianCalendar();
        String result = "" + cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE);
        return result;
    }
    
    /**
     * Redirects both System.out and System.err to one timestamping stream that appends to
     * aFileName. Returns at once when either stream's class name contains "MulticastPrintStream".
     */
    public static void setLogfile(String aFileName) {
    	if(System.err.getClass().getName().contains("MulticastPrintStream")) {
    		return;
    	}
    	if(System.out.getClass().getName().contains("MulticastPrintStream")) {
    		return;
    	}
    	File logfile = new File(aFileName);
        System.out.println("Logging to: " + logfile.getAbsolutePath());
        
        // maxLogSize is in kilobytes. With 512, a log over 524288 bytes is moved to "<name>.old",
        // replacing any earlier .old file. A failed rename is only logged, and writing then
        // continues in the current file.
        if(logfile.length() > Gui.getOptions().maxLogSize * 1024.0) {
            File oldLogfile = new File(aFileName + ".old");
            oldLogfile.delete();
            if(logfile.renameTo(oldLogfile)) {
                System.out.println("Renamed old logfile to: " + oldLogfile.getAbsolutePath());
            } else {
                System.err.println("Could not rename logfile from \"" + logfile.getAbsolutePath() + "\" to \"" +
                                   oldLogfile.getAbsolutePath() + "\"");
            }
        }
        
        PrintStream out = null;
        try {
            // Append mode keeps earlier log content; if the file cannot be opened, both streams
            // stay unchanged.
            out = new TimestampPrintStream(new FileOutputStream(aFileName, true));
        } catch(FileNotFoundException ex) {
            ex.printStackTrace();
            return;
        }
        System.setErr(out);
        System.setOut(out);
    }

    /**
     * Wraps the current console streams in TimestampPrintStream. The class-name check matches the
     * one in setLogfile and makes the call a no-op when a multicast stream is already installed.
     */
    public static void initializeConsoleOutput() {
    	PrintStream stdErr = System.err;
    	PrintStream stdOut = System.out;
    	// Illegal multiple invocation?
    	if(stdErr.getClass().getName().contains("MulticastPrintStream")) {
    		return;
    	}
    	if(stdOut.getClass().getName().contains("MulticastPrintStream")) {
    		return;
    	}
		System.setErr(new TimestampPrintStream(stdErr));
    	System.setOut(new TimestampPrintStream(stdOut));
    }
    
    /**
     * Get the extension of a file.
     */
    public static String getExtension(File f) {
        // Returns the text after the last dot, lowercased: "archive.tar.GZ" gives "gz". A name
        // with only a leading dot (".profile") or ending in a dot ("name.") gives "".
        String ext = "";
        String s = f.getName();
        int i = s.lastIndexOf('.');
        if(i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }
    
    /**
     * Writes the encoded byte count as decimal text and a space, then the bytes, with no line end
     * after them. Carriage returns are removed first, so "ab\r\n" becomes "3 ab\n"; a null string
     * is written as "0 ". The count is in bytes, so a character that encodes to two bytes counts
     * twice.
     */
    public static void writeString(OutputStream out, String aString, Charset aCharset) {
        if(aString == null) aString = "";
        aString = aString.replaceAll("\r", "");
        byte[] data;
        // On runtimes judged older by the string comparison, the charset is passed by name; if
        // that fails, an empty array is written with length 0.
        if(isJavaNewer("1.6")) {
            data = aString.getBytes(aCharset);
        } else {
            data = new byte[0];
            try {
                data = aString.getBytes(aCharset.name());
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        // Write errors are only printed; nothing reports the failure to the caller.
        try {
            out.write((data.length + " ").getBytes());
            out.write(data);
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Line-based encoding: the decimal text followed by the platform line separator.
     */
    public static void writeInt(OutputStream out, int anInt) {
        println(out, "" + anInt);
    }
    
    /**
     * A boolean is written as a line holding 1 or 0.
     */
    public static void writeBool(OutputStream out, boolean aBool) {
        if(aBool) {
            println(out, 1);
        } else {
            println(out, 0);
        }
    }
    
    /**
     * Uses the platform's default charset and line separator, so the bytes depend on the machine
     * doing the writing.
     */
    public static void println(OutputStream out, String aString) {
        try {
            out.write((aString + System.getProperty("line.separator")).getBytes());
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public static void println(OutputStream out, Number anInt) {
        try {
            out.write((anInt + System.getProperty("line.separator")).getBytes());
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Joins elements with commas and no quoting; every element must be a String or the cast throws
     * ClassCastException. An element that contains a comma splits into two when read back with
     * csv2list.
     */
    public static String list2csv(ArrayList aList) {
        String result = "";
        for(int i = 0; i < aList.size(); i ++) {
            if(i != 0) {
                result = result + "," + (String) aList.get(i);
            } else {
                result = result + (String) aList.get(i);
            }
        }
        return result;
    }
    
    /**
     * Adds ',' to the separator set returned by getWhitespaces, so commas split tokens the same
     * way the existing separators do.
     */
    public static ArrayList<String> csv2list(String aString) {
        ArrayList<String> result = new ArrayList<String>();
        JGStringTokenizer stream = new JGStringTokenizer(aString);
        stream.setWhitespaces(stream.getWhitespaces() + ",");
        while(stream.hasMoreTokens()) {
            result.add(stream.nextToken());
        }
        return result;
    }
    
    /**
     * Every element must be a String, otherwise the cast throws.
     */
    public static String[] list2StringArr(ArrayList l) {
        String[] result = new String[l.size()];
        for(int i = 0; i < l.size(); i ++) {
            result[i] = (String) l.get(i);
        }
        return result;
    }
    
    /**
     * Builds lowercase hex digits starting from the lowest nibble: 255 gives 15 ('f'), then 15
     * ('f'), so "ff". Zero is handled up front because the loop alone would produce "".
     */
    public static String int2hex(int aNumber) {
        if(aNumber == 0) return "0";
        String result = "";
        while(aNumber > 0) {
            result = nibble2hex(aNumber % 16) + result;
            aNumber /= 16;
        }
        return result;
    }
    
    /**
     * Reads digits from the right with a power of 16 that grows each step: "1a" gives 10*1 + 1*16
     * = 26. Only '0'-'9' and lowercase 'a'-'f' are accepted; any other character rethrows with the
     * whole input quoted in the message. An empty string gives 0.
     */
    public static int hex2int(String aHexString) throws NumberFormatException {
        int result = 0;
        int power = 1;
        try {
            for(int i = aHexString.length() - 1; i >= 0; i --) {
                result += hex2nibble(aHexString.charAt(i)) * power;
                power *= 16;
            }
            return result;
        } catch(NumberFormatException ex) {
            throw new NumberFormatException("\"" + aHexString + "\"");
        }
    }
    
    /**
     * Expects 0 to 15, where 10 to 15 map to 'a' to 'f'.
     */
    private static char nibble2hex(int aNibble) {
        if(aNibble < 10) return (char) ('0' + aNibble);
        return (char) ('a' + (aNibble - 10));
    }
    
    private static int hex2nibble(char aNibble) throws NumberFormatException {
        if(aNibble >= '0' && aNibble <= '9') {
            return aNibble - '0';
        }
        if(aNibble >= 'a' && aNibble <= 'f') {
            return aNibble - 'a' + 10;
        }
        throw new NumberFormatException();
    }
    
    /**
     * Tries the name as given first, then prefixes it with each path entry directly, adding no
     * separator, so entries must end in one: "lib/" and "a.txt" give "lib/a.txt". The first
     * existing file wins; if none exists, FileNotFoundException is thrown.
     */
    public static File findFileInPath(String aFileName, ArrayList aPath) throws FileNotFoundException {
        File result = new File(aFileName);
        if(result.exists()) {
            return result;
        }
        for(int i = 0; i < aPath.size(); i ++) {
            result = new File( (String) aPath.get(i) + aFileName);
            if(result.exists()) {
                return result;
            }
        }
        throw new FileNotFoundException(aFileName);
    }
    
    /**
     * Produces one dump per live thread, each followed by a blank line; threads appear in the
     * order of the map's key set.
     */
    public static String getThreadDumps() {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        for(Thread t : stackTraces.keySet()) {
            out.println(getThreadDump(t));
            out.println();
        }
        out.close();
        return sw.toString();
    }
    
    /**
     * The loop starts at index 2, so the first two frames of every thread's trace are left out,
     * not only those of the calling thread.
     */
    public static String getThreadDump(Thread someThread) {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        out.println(someThread);
        StackTraceElement[] stackTrace = someThread.getStackTrace();
        for(int i = 2; i < stackTrace.length; i ++) {
            out.println("\tat " + stackTrace[i]);
        }
        out.close();
        return sw.toString();
    }
    
    /**
     * Removes trailing spaces only, not tabs or other whitespace; an all-space string gives "".
     */
    public static String trimRight(String someString) {
        int end = someString.length() - 1;
        while(end >= 0 && someString.charAt(end) == ' ') {
            end --;
        }
        return someString.substring(0, end + 1);
    }
    
    public static void handleException(Throwable t) {
        t.printStackTrace();
    }
    
    /**
     * Returns the index of the (aMatch+1)-th element equal to aPattern, or -1 if there is none.
     * Example: in [a, b, a] with aMatch 1, the count reaches 1 at index 0 and 2 at index 2, so 2
     * is returned. aMatch 0 finds the first occurrence. Elements are compared with their own
     * equals, so a null element throws.
     */
    public static int find(ArrayList aContainer, Object aPattern, int aMatch) {
    	int fieldIndex = 0;
    	int found = 0;
    	while((fieldIndex < aContainer.size()) && (found <= aMatch)) {
    		if(aContainer.get(fieldIndex).equals(aPattern)) {
    			found ++;
    		}
    		if(found > aMatch) {
    			break;
    		}
    		fieldIndex ++;
    	}
    	// Without a break the index runs past the end, which is how "not found" is detected.
    	if(fieldIndex >= aContainer.size()) {
    		return -1;
    	} else return fieldIndex;
    }
    

    /**
     * Dispatches every pending event synchronously on the current thread until the queue is empty,
     * which is why the Swing-thread check comes first. Events posted during dispatch are drained
     * too.
     */
    public static void drainEventQueue() {
    	Checker.assertSwingThread();
        EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
        while(q.peekEvent() != null) {
            try {
                AWTEvent e = q.getNextEvent();
                // ActiveEvents such as invocation events dispatch themselves. Other events go to
                // their source component or menu component, and events with any other source are
                // removed from the queue and dropped.
                if(e instanceof ActiveEvent) {
                    ((ActiveEvent) e).dispatch();
                } else if(e.getSource() instanceof Component) {
                    ((Component) e.getSource()).dispatchEvent(e);
                } else if(e.getSource() instanceof MenuComponent) {
                    ((MenuComponent) e.getSource()).dispatchEvent(e);
                }
            } catch(InterruptedException ex) {
                // Just ignore
            } catch(SecurityException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * The work runs inside a JGSwingCmd: run stores the previous manager in jgresult, and the
     * value returned by go is cast back and returned. A null argument installs a
     * DefaultFocusManager with a LayoutFocusTraversalPolicy.
     */
    public static FocusManager setFocusManager(final FocusManager focusManager) {
        JGSwingCmd cmd = new JGSwingCmd() {
            public void run() {
                FocusManager newFocusManager = focusManager;
                FocusManager oldFocusManager = FocusManager.getCurrentManager();
                
                if(newFocusManager == null) {
                    newFocusManager = new DefaultFocusManager();
                    ((DefaultFocusManager)newFocusManager).setDefaultFocusTraversalPolicy(
                                                new LayoutFocusTraversalPolicy());
                }
                
                FocusManager.setCurrentManager(newFocusManager);
                
                jgresult = oldFocusManager;
            }
        };
        return (FocusManager)cmd.go();
    }
    
    /**
     * Reads the older modifier mask bits from getModifiers.
     */
    public static boolean isControlKeyDown(KeyEvent e) {
        return (e.getModifiers() & KeyEvent.CTRL_MASK) != 0;
    }
    
    public static boolean isShiftKeyDown(KeyEvent e) {
        return (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
    }
    
    /**
     * Returns as soon as playback starts. The listener closes the line on STOP so the clip's audio
     * resources are released when playback ends. The input stream can be closed right after open
     * because the clip already holds the data. Any failure is only printed.
     */
    public static void playWavFile(String aFile) {
        try {
            Line.Info linfo = new Line.Info(Clip.class);
            Line line = AudioSystem.getLine(linfo);
            Clip clip = (Clip) line;
            File f = new File(aFile);
            AudioInputStream ais = AudioSystem.getAudioInputStream(f);
            clip.addLineListener(new LineListener() {
                public void update(LineEvent e) {
                    if(e.getType() == LineEvent.Type.STOP) {
                        e.getLine().close();
                    }
                }
            });
            try {
                clip.open(ais);
            } finally {
                ais.close();
            }
            clip.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public static String generateImageCacheFilename(String anUrl) {
        String baseDir = Gui.getOptions().imageCacheDir;
        // The "\\" before File.separator escapes it in the replacement text, so a backslash
        // separator is inserted literally instead of being read as an escape.
        return baseDir + anUrl.replaceAll(":", "").replaceAll("[/\\\\]+", "\\" + File.separator);
    }
    
    /**
     * Reaches SystemTray and TrayIcon only through reflection, and only when the version check
     * passes. An unsupported tray prints a message, and any reflection error is printed.
     */
    public static void installTrayIcon(java.awt.Image anImage, String aLabel) {
        if(isJavaNewer("1.6")) {
            try {
                // Systemtray available?
                java.lang.reflect.Method isSupported = Class.forName("java.awt.SystemTray").getMethod("isSupported");
                if((Boolean)(isSupported.invoke(null))) {
                    // Create TrayIcon and add to TrayWindow
                    Object trayIcon = Class.forName("java.awt.TrayIcon").getConstructor(java.awt.Image.class, String.class).newInstance(anImage, aLabel);
                    // Modify icon resolution
                    trayIcon.getClass().getMethod("setImageAutoSize", boolean.class).invoke(trayIcon, true);
                    // Load system tray and add icon
                    Object systemTray = Class.forName("java.awt.SystemTray").getMethod("getSystemTray").invoke(null);
                    systemTray.getClass().getMethod("add", Class.forName("java.awt.TrayIcon")).invoke(systemTray, trayIcon);
                } else System.err.println("Systemtray not available");
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Combines the screen position with the current size; throws IllegalComponentStateException
     * when the component is not showing.
     */
    public static Rectangle getScreenBounds(Component aComponent) {
    	Rectangle result = new Rectangle(aComponent.getWidth(), aComponent.getHeight());
    	result.setLocation(aComponent.getLocationOnScreen());
    	return result;
    }
    
    // Copies a file to another directory or filename. If someDestinationFilename ends with the file separator
    // the file is copied to this directory and retains his original filename.
    // Otherwise a copy of the file is made with the new filename.
    public static boolean copyFile(String someSourceFilename, String someDestinationFilename) {
        File sourceFile = new File(someSourceFilename);
        if(someDestinationFilename.endsWith(File.separator)) {
            someDestinationFilename += sourceFile.getName();
        }
        File destinationFile = new File(someDestinationFilename);
        // Data goes to "<dest>.copy" and is renamed only after the whole copy, so an interrupted
        // copy never appears under the destination name. Any old destination has already been
        // deleted by then.
        File tempDestinationFile = new File(someDestinationFilename + ".copy");
        if(! sourceFile.isFile()) {
            System.out.println("Quelldatei nicht vorhanden:" + sourceFile.getAbsolutePath());
            return false;
        }
        if(destinationFile.exists() && ! destinationFile.delete()) {
            System.out.println("Zieldatei existiert schon und kann nicht gelöscht werden: " + destinationFile.getAbsolutePath());
            return false;
        }
        // A destination with no directory part, such as a bare "a.txt", is rejected.
        if(destinationFile.getParentFile() == null) {
            System.out.println("Zieldatei ohne Verzeichnis: " + someDestinationFilename);
            return false;
        }
        if(! destinationFile.getParentFile().exists()) {
            if(! destinationFile.getParentFile().mkdirs()) {
                System.out.println("Zielverzeichnis konnte nicht angelegt werden: " + destinationFile.getParent());
                return false;
            }
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(tempDestinationFile, false);
            int read;
            byte[] buffer = new byte[2000];
            // Stops at end of stream; any exception is printed, both streams are closed in the
            // finally block, and false is returned.
            while((read = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if(fis != null) {
                    fis.close();
                }
            } catch(IOException ie) {
                // ignore
            }
            try {
                if(fos != null) {
                    fos.close();
                }
            } catch(IOException ie) {
                // ignore
            }
        }
        if(! tempDestinationFile.renameTo(destinationFile)) {
            System.out.println("Datei konnte nicht umbenannt werden: " + tempDestinationFile.getAbsolutePath() + "->" + destinationFile.getAbsolutePath());
            return false;
        }
        return true;
    }
    
    /**
     * Sizes the column to its widest rendered cell plus 10 pixels and fixes both minimum and
     * maximum width, so the user cannot resize it afterwards. The header is not measured; an empty
     * table gives width 10.
     */
    public static void packTableColumn(JTable table, int column) {
        TableColumn tc = table.getColumnModel().getColumn(column);
        int width = 0;
        // Get maximum width of column data
        for(int i = 0; i < table.getRowCount(); i ++) {
            TableCellRenderer renderer = table.getCellRenderer(i, column);
            Component comp = renderer.getTableCellRendererComponent(table, table.getValueAt(i, column), false, false, i, column);
            width = Math.max(width, comp.getPreferredSize().width);
        }
        width += 10;
        // Set the width
        tc.setMinWidth(width);
        tc.setMaxWidth(width);
    }
    
    public static void packTableColumns(JTable table) {
        for(int i = 0; i < table.getColumnCount(); i ++) {
            packTableColumn(table, i);
        }
    }

    /**
     * A null directory means the tempdir option, and a null suffix means ".tmp". createNewFile
     * creates the file only when the name is free, so the loop retries with the next number until
     * it gets an unused name.
     */
    public static File createTempFile(String prefix, String suffix, File directory) throws IOException {
    	if(directory == null) {
    		directory = new File(Gui.getOptions().tempdir);
    	}
    	if(suffix == null) {
    		suffix = ".tmp";
    	}
    	
    	File result;
    	do {
    		result = new File(directory, prefix + getUniqueNumber() + suffix);
    	} while(! result.createNewFile());
    	return result;
    }
    
    /**
     * Starts at a random value below 99999 so separate runs are unlikely to begin with the same
     * name.
     */
    private static int tempFileCounter = new java.security.SecureRandom().nextInt(99999);
	/**
	 * Formats with at least five digits and keeps the last five, so 42 gives "00042" and 123456
	 * gives "23456". Synchronized so two callers never read the same counter value.
	 */
	public static synchronized String getUniqueNumber() {
		NumberFormat nf = new DecimalFormat("00000");
		String result = nf.format(tempFileCounter ++);
		return result.substring(result.length() - 5);
	}

	public static URL getURLFromFilename(String filename) {
		URL result = null;
		try {
			if(filename.startsWith("http://")) {
				// Backslashes in der URL durch Slashes ersetzen
				StringBuffer fn = new StringBuffer(filename);
				for(int i = 0; i < fn.length(); i ++) {
					if(fn.charAt(i) == '\\') {
						fn.setCharAt(i, '/');
					}
				}
				filename = fn.toString();
				result = new URL(filename);
			} else {
				if(GuiApplet.isRunningAsApplet()) { 
				    if(filename.contains("/") || filename.contains("\\")) {
				    	result = new URL(GuiApplet.getMainApplet().getCodeBase() + filename);
				    } else {
						result = new URL(GuiApplet.getMainApplet().getCodeBase() + "icons/" + filename);
					}
				} else {
					if(filename.contains("/") || filename.contains("\\")) {
						result = GarviNia.getSystemResource(filename);
					} else {
						result = GarviNia.getSystemResource("icons/" + filename);
					}
				}
			}
		} catch (MalformedURLException ex) {
			// Not supposed to happen
			Assertion.enforce(false, "Malformed URL");
		}
		return result;
	}

	/**
	 * True when the SESSIONNAME environment variable contains "RDP" in any letter case; an unset
	 * variable gives false.
	 */
	public static boolean isRDPSession() {
		String sessionName = System.getenv("SESSIONNAME");
		if(sessionName == null) {
			return false;
		}
		return sessionName.toUpperCase().contains("RDP");
	}

	/**
	 * Splits on whitespace but keeps double-quoted parts together without their quotes: a "b c" d
	 * gives [a, b c, d], and "" gives one empty argument. Every argument is printed for the log.
	 */
	public static String[] parseArguments(String someArguments) {
		System.out.println("Parsing Arguments for: \"" + someArguments + "\"");
		ArrayList result = new ArrayList();
		
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(someArguments);
        while (m.find()) {
          if (m.group(1) != null) {
            result.add(m.group(1));
          } else {
            result.add(m.group(2));
          }
        }
		for(int i = 0; i < result.size(); i ++) {
			System.out.println("Argument " + i + ": " + (String)result.get(i));
		}
		return (String[])result.toArray(new String[0]);
	}

	/**
	 * A source of three bytes or less holds no compressed data, so an empty destination is created
	 * and true is returned. Otherwise the two magic bytes "BZ" are skipped first, matching
	 * compressBz2File, which writes them before the compressed data. Any failure prints the trace
	 * and returns false.
	 */
	public static boolean extractBz2File(File aSourceFile, File aDestFile) {
		try {
			if(aSourceFile.length() <= 3) {
				// Zu kurz für Nutzdaten: leere Zieldatei anlegen
				aDestFile.delete();
				aDestFile.createNewFile();
				return true;
			}
			InputStream is = new FileInputStream(aSourceFile);
			OutputStream os = null;
			ProgressViewer pv = null;
			try {
				is.read(); is.read(); // Skip BZ header
				is = new CBZip2InputStream(is);
				os = new FileOutputStream(aDestFile, false);
				pv = new ProgressViewer("Dekomprimiere ", aSourceFile.getName(), (int)aSourceFile.length());
				copyWithProgress(is, os, pv);
			} finally {
				closeAfterCopy(is, os, pv);
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// Copies is to os in blocks and shows the bytes read so far in pv.
	private static void copyWithProgress(InputStream is, OutputStream os, ProgressViewer pv) throws IOException {
		int read;
		int bytesRead = 0;
		byte[] buffer = new byte[2000];
		// pv must not be null; it receives the running total of bytes copied after each block.
		while((read = is.read(buffer)) > 0) {
			os.write(buffer, 0, read);
			bytesRead += read;
			pv.setProgress(bytesRead);
		}
	}

	// Disposes pv and closes is, then os, whatever the copy left open; os and pv may be null.
	private static void closeAfterCopy(InputStream is, OutputStream os, ProgressViewer pv) throws IOException {
		if(pv != null) pv.dispose();
		try {
			// The finally block still closes os when closing is throws.
			is.close();
		} finally {
			if(os != null) os.close();
		}
	}

	/**
	 * The "BZ" magic is written raw before the compressor wraps the stream, matching the two bytes
	 * extractBz2File skips. Any failure prints the trace and returns false.
	 */
	public static boolean compressBz2File(File aSourceFile, File aDestFile) {
		try {
			InputStream is = new FileInputStream(aSourceFile);
			OutputStream os = null;
			ProgressViewer pv = null;
			try {
				os = new FileOutputStream(aDestFile, false);
				os.write("BZ".getBytes());
				os = new CBZip2OutputStream(os);
				pv = new ProgressViewer("Komprimiere", aSourceFile.getName(), (int)aSourceFile.length());
				copyWithProgress(is, os, pv);
			} finally {
				closeAfterCopy(is, os, pv);
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * External general and parameter entities and external DTD loading are switched off; a parser
	 * that rejects a feature only prints the error and then parses with its defaults. Malformed
	 * XML throws SAXException, while configuration or read errors return null.
	 */
	public static Document xmlString2Document(String aString) throws SAXException  {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Keine externen Entities oder DTDs nachladen
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException ex) {
				ex.printStackTrace();
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document result = builder.parse(new InputSource(new StringReader(aString)));
			return result;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Pretty-prints with two-space indentation. A transformer configuration failure is printed and
	 * yields an empty string; transform errors propagate as TransformerException.
	 */
	public static String xmlDocument2String(Document aDocument) throws TransformerException {
		StringWriter out = new StringWriter();
		try {
		    TransformerFactory tf = TransformerFactory.newInstance(); 
		    tf.setAttribute("indent-number", new Integer(2)); 
		    Transformer t = tf.newTransformer(); 
		    t.setOutputProperty(OutputKeys.INDENT, "yes"); 
		    t.setOutputProperty(OutputKeys.METHOD, "xml"); 
		    Source source = new DOMSource(aDocument);
		    Result result = new StreamResult(out);
		    t.transform(source, result); 
		} catch(TransformerConfigurationException e) {
		    e.printStackTrace();
		}
		return out.toString();
	}

	/**
	 * Feeds MD5 the default-charset bytes from index 0 up to the string's character count, then
	 * renders the digest as a signed BigInteger in base 16. Any failure prints the trace and
	 * returns null.
	 */
	public static String getMD5Hash(String someValue) {
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(someValue.getBytes(), 0, someValue.length());
			return new BigInteger(m.digest()).toString(16);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
    /**
     * Detects the macOS toolkit by its implementation class name.
     */
    public static boolean isMac() {
    	Toolkit toolkit = Toolkit.getDefaultToolkit();
    	return toolkit.getClass().getName().equals("apple.awt.CToolkit");
    }
    
    /**
     * Removes every listener registered for "apple.awt.contentScaleFactor" on that toolkit; on any
     * other toolkit nothing happens.
     */
    public static void fixMacMemoryLeak() {
    	Toolkit toolkit = Toolkit.getDefaultToolkit();
    	
    	String toolkitName = toolkit.getClass().getName();
    	if (toolkitName.equals("apple.awt.CToolkit")) {
    		// Remove the content scale factor listeners, which would otherwise leak
			System.out.println("Fixing Mac memory leak");
			PropertyChangeListener[] leak = toolkit.getPropertyChangeListeners("apple.awt.contentScaleFactor");
			for (int i = 0; i < leak.length ; i++){
			    toolkit.removePropertyChangeListener("apple.awt.contentScaleFactor", leak[i]);
			}
    	}
    }
    
    /**
     * Returns false when the source is missing or the plain copy fails. A non-BMP image no wider
     * than someMaxWidth is copied unchanged. Every other image, and every BMP, is drawn scaled
     * into an RGB image and written as JPEG, whatever the destination's extension.
     */
    public static boolean resizeImage(String someSourceFilename, String someDestinationFilename, int someMaxWidth) throws FileNotFoundException, IOException {
    	boolean isBmp = someSourceFilename.toLowerCase().endsWith(".bmp");
    	if(! new File(someSourceFilename).exists()) {
    		return false;
    	} 
    	Image image;
    	if(isBmp) {
    		image = new BMP(someSourceFilename).getImage();
    	} else {
    		// ImageIcon waits for the image to load, so the width and height read next are final.
    		image = new ImageIcon(someSourceFilename).getImage();
    	}
	    int imageWidth = image.getWidth(null);
	    int imageHeight = image.getHeight(null);
    	if(imageWidth <= someMaxWidth && ! isBmp) {
    		// Nothing to do
    		if(! copyFile(someSourceFilename, someDestinationFilename)) {
    			return false;
    		}
    	} else {
    		// Image must be resized
    		double scaleFactor = (someMaxWidth > 0 ? Math.min(1.0, (double)someMaxWidth / imageWidth) : 1.0);
    		BufferedImage scaledImage = new BufferedImage(
    				(int)(scaleFactor * imageWidth),
    				(int)(scaleFactor * imageHeight),
    				BufferedImage.TYPE_3BYTE_BGR
    		);
    		Graphics2D g = (Graphics2D)scaledImage.getGraphics();
    		g.setTransform(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
    		g.drawImage(image, 0, 0, null);
    		File destFile = new File(someDestinationFilename);
    		FileOutputStream fos = new FileOutputStream(destFile, false);
    		try {
    			ImageIO.write(scaledImage, "jpg", fos);
    		} finally {
    			fos.close();
    		}
    	}
    	return true;
	}


	/**
	 * Defaults to CP1252 and switches to UTF-8 at the first 0xC3 byte, reading one byte at a time.
	 * An empty file, or one without that byte, stays CP1252. Read errors are ignored and the guess
	 * so far is returned.
	 */
	public static Charset guessCharset(File f) {
    	Charset result = Charset.forName("CP1252"); 
    	FileInputStream is = null;
    	try {
    		is = new FileInputStream(f);
    		// 0xC3 leitet in UTF-8 die Umlaute ein
    		int c = is.read();
    		while(c >= 0) {
    			if(c == 0xc3) {
    				result = Charset.forName("UTF-8"); 
    				break;
    			}
    			c = is.read();
    		}
    	} catch (IOException e) {
    	} finally {
    		try {
    			if(is != null) {
    				is.close();
    			}
    		} catch (Exception e) {
    		}
    	}
		return result;
	}
}
