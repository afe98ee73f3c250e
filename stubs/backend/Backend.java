/*
 * Stand-in for the 4GL application server (gateserver plus backend program) that commands the
 * client zenderen.Gui over its socket protocol (welletro.TunnelClient, CommAddr, Connection,
 * zenderen.EventLoop, Gui.sendEventDirect). It plays one program from a script file and prints
 * what the client sends. It uses none of the project's classes.
 *
 * java -cp <dir> backend.Backend <port> <6|7> <script> [password]
 *
 * Script: one command a line, fields separated by TAB: the two-letter code, then its parameters.
 * In a field \n \t \r \\ and \xHH stand for their bytes (\@ for a leading @); a field "@file" is
 * the bytes of that file (relative to the script). "wait<TAB>event" waits for that event
 * (e.g. f1.zf), "drop" closes the tunnel socket (protocol 7: the client reconnects with "-10").
 * "yb<TAB>text" and "yd<TAB>text" set the answer to later help text (yb) and resource (yd)
 * requests on the abort link (default: empty = none). "fork<TAB>prg<TAB>exitcode" lets one second
 * login for prg (command ap) in while the session runs; it gets "ci exitcode" and "aa".
 * Empty lines and lines starting with # are skipped.
 *
 * Output: one line per happening, fields separated by TAB and escaped like the script:
 * listen, version, login, accepted/refused, send, answer, event (event, parameter, work packet,
 * packet id), abort, ack, wait, drop, reconnect, quit, end. Exit code 0 after "aa" was answered,
 * 1 when the client closed the connection before.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class Backend
{
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private static final String RECONNECT_ID = "1";

    private static final int RECONNECT_SECS = 30;

    private static PrintStream myOut;

    /** Gateserver-Protokoll (6 oder 7) */
    private static int myGateProtocol;

    private static String myPassword;

    /** Protokoll aus der Antwort auf "bc"; ab 82 tragen Events eine Paket-ID */
    private static volatile int myProtocol = 0;

    private static Socket myTunnel;

    private static long myLastSent = 0;

    private static long myLastReceived = 0;

    /** Protokoll 7: gesendete, noch nicht quittierte Pakete nach Paket-ID */
    private static final TreeMap<Long, byte[]> myUnacked = new TreeMap<Long, byte[]>();

    /** Tunnel 1 daylight (Events), 2 direct link (Antworten), 3 abort link */
    private static final Link[] myLinks = { null, new Link(), new Link(), new Link() };

    private static final LinkedList<String> myEvents = new LinkedList<String>();

    private static final LinkedList<String> myAnswers = new LinkedList<String>();

    /** Antworten auf yb/yd und Exit-Codes erlaubter Forks nach Programmname */
    private static final TreeMap<String, String> myReplies = new TreeMap<String, String>();

    private static boolean myQuitting = false;

    private static boolean myQuitSeen = false;

    /** Byte-Strom eines Tunnels, gefuellt vom Socket-Leser */
    private static class Link extends InputStream
    {
        private ArrayDeque<byte[]> myChunks = new ArrayDeque<byte[]>();

        private int myPos = 0;

        private boolean myIsIdle = false;

        synchronized void append(byte[] b)
        {
            myChunks.add(b);
            notifyAll();
        }

        public synchronized int read()
        {
            try
            {
                while (myChunks.isEmpty())
                {
                    myIsIdle = true;
                    wait();
                }
            }
            catch (InterruptedException ex)
            {
                return -1;
            }
            myIsIdle = false;
            byte[] chunk = myChunks.peek();
            int b = chunk[myPos++] & 0xff;
            if (myPos == chunk.length)
            {
                myChunks.poll();
                myPos = 0;
            }
            return b;
        }

        /** Leser wartet auf Daten, alles Empfangene ist verarbeitet */
        synchronized boolean isIdle()
        {
            return myIsIdle && myChunks.isEmpty();
        }
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 3)
        {
            System.err.println("usage: java backend.Backend <port> <6|7> <script> [password]");
            System.exit(2);
        }
        myOut = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "ISO-8859-1");
        myGateProtocol = Integer.parseInt(args[1]);
        Path script = Paths.get(args[2]).toAbsolutePath();
        List<String> lines = Files.readAllLines(script, LATIN1);
        myPassword = args.length > 3 ? args[3] : null;
        final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        print("listen", args[0], "" + myGateProtocol);
        start(new Runnable()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        final Socket s = server.accept();
                        start(new Runnable()
                        {
                            public void run()
                            {
                                handle(s);
                            }
                        });
                    }
                }
                catch (IOException ex)
                {
                    print("error", ex.toString());
                }
            }
        });
        startReaders();
        synchronized (Backend.class)
        {
            while (myTunnel == null)
                Backend.class.wait();
        }
        play(lines, script.getParent());
        // Skript ohne "aa": weiter Events ausgeben, bis der Client die Verbindung schliesst
        synchronized (Backend.class)
        {
            while (true)
                Backend.class.wait();
        }
    }

    private static void start(Runnable r)
    {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Jede Verbindung beginnt mit 8 Nullbytes (CommAddr) und einem Kommando-String */
    private static void handle(Socket s)
    {
        try
        {
            InputStream in = new BufferedInputStream(s.getInputStream());
            new DataInputStream(in).readFully(new byte[8]);
            String command = readString(in);
            if (command.equals("-6"))
            {
                print("version", "" + myGateProtocol);
                write(s, string("" + myGateProtocol));
                s.close();
            }
            else if (command.equals("-3"))
            {
                login(s, in);
            }
            else if (command.equals("-10"))
            {
                reconnect(s, in, token(in));
            }
            else if (command.equals("-11"))
            {
                print("quit", token(in));
                s.close();
                synchronized (Backend.class)
                {
                    myQuitSeen = true;
                    Backend.class.notifyAll();
                }
            }
            else
            {
                print("unknown", command);
                s.close();
            }
        }
        catch (Exception ex)
        {
            print("error", ex.toString());
        }
    }

    private static void login(Socket s, InputStream in) throws IOException
    {
        readString(in); // Protokoll des Clients ("7")
        String user = readString(in);
        String password = readString(in);
        readString(in); // authenticationMethod
        String database = readString(in);
        readString(in); // lokale IP und 0
        String prg = readString(in);
        List<String> fields = new ArrayList<String>(Arrays.asList("login", user, database, prg));
        for (int n = Integer.parseInt(token(in)); n > 0; n--)
            fields.add(readString(in));
        print(fields.toArray(new String[0]));
        String exitCode = myReplies.remove("fork " + prg);
        if (myTunnel != null && exitCode != null)
        {
            // Fork (ap): eigene kleine Sitzung, Antworten auf dem direct link werden nicht gelesen
            print("accepted", "fork", prg);
            write(s, concat(("1 ").getBytes(LATIN1), string(""), string(RECONNECT_ID + "/" + RECONNECT_SECS)));
            byte[] commands = concat(string("ci"), "1 ".getBytes(LATIN1), string(exitCode), string("aa"), "0 ".getBytes(LATIN1));
            write(s, concat(("1 " + commands.length + " ").getBytes(LATIN1), commands));
            while (in.read() >= 0)
                ;
            print("end", "fork", prg);
            s.close();
            return;
        }
        synchronized (Backend.class)
        {
            String refusal = null;
            if (myTunnel != null)
                refusal = "busy";
            else if (myPassword != null && !myPassword.equals(password))
                refusal = "Zugriff verweigert";
            if (refusal != null)
            {
                print("refused", refusal);
                write(s, concat(("0 ").getBytes(LATIN1), string(refusal)));
                s.close();
                return;
            }
            print("accepted", RECONNECT_ID);
            write(s, concat(("1 ").getBytes(LATIN1), string(""), string(RECONNECT_ID + "/" + RECONNECT_SECS)));
            myTunnel = s;
            Backend.class.notifyAll();
        }
        readTunnel(s, in);
    }

    private static void reconnect(Socket s, InputStream in, String id) throws IOException
    {
        synchronized (Backend.class)
        {
            boolean ok = myTunnel != null && RECONNECT_ID.equals(id);
            print("reconnect", id, ok ? "accepted" : "rejected");
            write(s, (ok ? "1 " : "0 ").getBytes(LATIN1));
            if (!ok)
            {
                s.close();
                return;
            }
            myTunnel.close();
            myTunnel = s;
            for (byte[] packet : myUnacked.values())
                write(s, packet);
            Backend.class.notifyAll();
        }
        readTunnel(s, in);
    }

    /**
     * Client an Server: "<tunnel> <len> <data>", ab Protokoll 7 "<tunnel> <len> <pid> <data>",
     * Quittungen "4 <pid> ".
     */
    private static void readTunnel(Socket s, InputStream in)
    {
        try
        {
            for (String t = token(in); t != null; t = token(in))
            {
                int target = Integer.parseInt(t);
                if (target == 4)
                {
                    acknowledged(Long.parseLong(token(in)));
                    continue;
                }
                byte[] data = new byte[Integer.parseInt(token(in))];
                long packetId = (myGateProtocol >= 7) ? Long.parseLong(token(in)) : 0;
                new DataInputStream(in).readFully(data);
                if (myGateProtocol >= 7)
                {
                    write(s, ("4 " + packetId + " ").getBytes(LATIN1));
                    // Wiederholte Pakete nach einem Reconnect werden nur quittiert
                    if (packetId != myLastReceived + 1)
                        continue;
                    myLastReceived = packetId;
                }
                if (data.length > 0)
                    myLinks[target].append(data);
            }
        }
        catch (Exception ex)
        {
        }
        // Verbindung weg: ab Protokoll 7 auf ein "-10" warten, nach "aa" kurz aufs Ende
        boolean closed;
        synchronized (Backend.class)
        {
            long end = System.currentTimeMillis() + (myGateProtocol >= 7 ? RECONNECT_SECS * 1000L : myQuitting ? 2000 : 0);
            try
            {
                while (myTunnel == s && System.currentTimeMillis() < end)
                    Backend.class.wait(500);
            }
            catch (InterruptedException ex)
            {
            }
            closed = (myTunnel == s);
        }
        if (closed)
            finish("closed", 1);
    }

    private static synchronized void acknowledged(long packetId)
    {
        print("ack", "" + packetId);
        myUnacked.headMap(packetId, true).clear();
    }

    /** Server an Client: "<tunnel> <len> <data>", ab Protokoll 7 "<tunnel> <pid> <len> <data>" */
    private static synchronized void send(int target, byte[] payload)
    {
        String header = target + " ";
        if (myGateProtocol >= 7)
            header += ++myLastSent + " ";
        byte[] packet = concat((header + payload.length + " ").getBytes(LATIN1), payload);
        if (myGateProtocol >= 7)
            myUnacked.put(myLastSent, packet);
        write(myTunnel, packet);
    }

    private static synchronized void write(Socket s, byte[] b)
    {
        try
        {
            s.getOutputStream().write(b);
            s.getOutputStream().flush();
        }
        catch (IOException ex)
        {
            // Protokoll 7: wird nach dem Reconnect wiederholt
        }
    }

    private static void startReaders()
    {
        start(new Runnable()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        String event = readString(myLinks[1]);
                        String parameter = readString(myLinks[1]);
                        String workPacket = readString(myLinks[1]);
                        String packetId = (myProtocol >= 82) ? readString(myLinks[1]) : "";
                        print("event", event, parameter, workPacket, packetId);
                        put(myEvents, event);
                    }
                }
                catch (Exception ex)
                {
                    print("error", ex.toString());
                }
            }
        });
        start(new Runnable()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        String answer = readString(myLinks[2]);
                        print("answer", answer);
                        put(myAnswers, answer);
                    }
                }
                catch (Exception ex)
                {
                    print("error", ex.toString());
                }
            }
        });
        start(new Runnable()
        {
            public void run()
            {
                try
                {
                    // ya (Abbruch), yb <form> (Hilfetext), yd <name> (Resource); der Name kann fehlen,
                    // daher wird gleich auf den Code geantwortet: leer = nichts vorhanden
                    while (true)
                    {
                        String s = readString(myLinks[3]);
                        print("abort", s);
                        if (s.equals("yb") || s.equals("yd"))
                            send(3, string(myReplies.containsKey(s) ? myReplies.get(s) : ""));
                    }
                }
                catch (Exception ex)
                {
                    print("error", ex.toString());
                }
            }
        });
    }

    private static void play(List<String> lines, Path dir) throws Exception
    {
        for (String line : lines)
        {
            if (line.trim().length() == 0 || line.startsWith("#"))
                continue;
            String[] fields = line.split("\t", -1);
            String code = fields[0];
            if (code.equals("wait"))
            {
                print("wait", fields[1]);
                while (!take(myEvents).equals(fields[1]))
                    ;
                continue;
            }
            if (code.equals("drop"))
            {
                print("drop");
                synchronized (Backend.class)
                {
                    myTunnel.close();
                }
                continue;
            }
            String[] params = new String[fields.length - 1];
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(string(code));
            command.write((params.length + " ").getBytes(LATIN1));
            for (int i = 0; i < params.length; i++)
            {
                String f = fields[i + 1];
                params[i] = f.startsWith("@") ? new String(Files.readAllBytes(dir.resolve(f.substring(1))), LATIN1) : unescape(f);
                command.write(string(params[i]));
            }
            if (code.equals("yb") || code.equals("yd") || code.equals("fork"))
            {
                myReplies.put(code.equals("fork") ? "fork " + params[0] : code, params[params.length - 1]);
                continue;
            }
            String[] shown = new String[params.length + 2];
            shown[0] = "send";
            shown[1] = code;
            System.arraycopy(params, 0, shown, 2, params.length);
            print(shown);
            myQuitting = code.equals("aa");
            send(1, command.toByteArray());
            int n = answers(code, params);
            if (n < 0)
                n = Integer.parseInt(take(myAnswers));
            for (int i = 0; i < n; i++)
            {
                String answer = take(myAnswers);
                if (code.equals("bc"))
                    myProtocol = Integer.parseInt(answer);
            }
            if (myQuitting)
            {
                synchronized (Backend.class)
                {
                    if (myGateProtocol >= 7 && !myQuitSeen)
                        Backend.class.wait(2000);
                }
                finish("aa", 0);
            }
        }
    }

    /**
     * Anzahl der Strings, die der Client nach dem Kommando auf dem direct link schickt
     * (EventLoop.run); -1: erst die Anzahl, dann so viele Strings.
     */
    private static int answers(String code, String[] p)
    {
        if (Arrays.asList("dl", "cd", "dg").contains(code))
            return -1;
        if (Arrays.asList("aa", "by", "ci", "ab", "ch", "dm", "ca", "an", "as", "au", "dk", "ax", "cf", "az", "bc", "di", "bf", "dh").contains(code))
            return 1;
        if (code.equals("cu") || code.equals("cv") || code.equals("ct") && p[0].equals("f2b"))
            return (myProtocol >= 0x4d) ? 1 : 0;
        if (code.equals("cz") || code.equals("dc"))
            return (myProtocol >= 0x6b) ? 1 : 0;
        if (code.equals("aw"))
            return (myProtocol >= 45) ? 1 : 0;
        if (code.equals("ap"))
            return (myProtocol >= 0x16 && !p[1].equals("0")) ? 1 : 0;
        if (code.equals("bs"))
            return (myProtocol < 33) ? 1 : 0;
        return 0;
    }

    private static void put(LinkedList<String> list, String s)
    {
        synchronized (list)
        {
            list.add(s);
            list.notifyAll();
        }
    }

    private static String take(LinkedList<String> list) throws InterruptedException
    {
        synchronized (list)
        {
            while (list.isEmpty())
                list.wait();
            return list.removeFirst();
        }
    }

    private static void finish(String reason, int exitCode)
    {
        // Events und Abbruch-Anfragen, die schon da sind, noch ausgeben
        try
        {
            for (int i = 0; i < 20 && !(myLinks[1].isIdle() && myLinks[3].isIdle()); i++)
                Thread.sleep(50);
        }
        catch (InterruptedException ex)
        {
        }
        print("end", reason);
        System.exit(exitCode);
    }

    /** Zahl: dezimales Token, beendet durch genau ein Leerzeichen, Tab oder LF; null am Ende */
    private static String token(InputStream in) throws IOException
    {
        StringBuilder b = new StringBuilder();
        int c = in.read();
        while (c == ' ' || c == '\t' || c == '\n')
            c = in.read();
        while (c >= 0 && c != ' ' && c != '\t' && c != '\n')
        {
            b.append((char) c);
            c = in.read();
        }
        return (b.length() == 0) ? null : b.toString();
    }

    /** String: "<Bytezahl> <Bytes>" */
    private static String readString(InputStream in) throws IOException
    {
        String t = token(in);
        if (t == null)
            throw new EOFException();
        byte[] b = new byte[Integer.parseInt(t)];
        new DataInputStream(in).readFully(b);
        return new String(b, LATIN1);
    }

    private static byte[] string(String s)
    {
        byte[] b = s.getBytes(LATIN1);
        return concat((b.length + " ").getBytes(LATIN1), b, " ".getBytes(LATIN1));
    }

    private static byte[] concat(byte[]... parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static String unescape(String s)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length())
            {
                c = s.charAt(++i);
                if (c == 'n')
                    c = '\n';
                else if (c == 't')
                    c = '\t';
                else if (c == 'r')
                    c = '\r';
                else if (c == 'x' && i + 2 < s.length())
                {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                    i += 2;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private static void print(String... fields)
    {
        StringBuilder b = new StringBuilder();
        for (String f : fields)
        {
            if (b.length() > 0)
                b.append('\t');
            for (char c : f.toCharArray())
            {
                if (c == '\\')
                    b.append("\\\\");
                else if (c == '\n')
                    b.append("\\n");
                else if (c == '\t')
                    b.append("\\t");
                else if (c == '\r')
                    b.append("\\r");
                else if (c < 0x20 || c == 0x7f)
                    b.append("\\x" + Integer.toHexString(0x100 | c).substring(1));
                else
                    b.append(c);
            }
        }
        myOut.println(b);
    }
}
