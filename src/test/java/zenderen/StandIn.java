package zenderen;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Test helper: the stand-in backend (stubs/backend) plays a script, the client zenderen.Gui runs
 * against it as its users start it, each in its own process on 127.0.0.1; keys are typed on the
 * display with a Robot. Everything the stand-in prints is collected in myOut.
 */
class StandIn implements AutoCloseable
{
    static final File FORM = new File("stubs/backend/f1.prf").getAbsoluteFile();

    final StringBuffer myOut = new StringBuffer();
    private final List<Process> myProcesses = new ArrayList<Process>();
    private final int myPort;
    private Process myClient;

    /** Startet den Stand-in mit den Skriptzeilen (Felder durch TAB getrennt) und dem Passwort. */
    StandIn(String password, String... scriptLines) throws Exception
    {
        File script = File.createTempFile("standin", ".script");
        script.deleteOnExit();
        Files.write(script.toPath(), String.join("\n", scriptLines).getBytes(StandardCharsets.ISO_8859_1));
        try (ServerSocket s = new ServerSocket(0)) { myPort = s.getLocalPort(); }
        final Process backend = start("backend.Backend", "" + myPort, "6", script.getPath(), password);
        new Thread() {
            public void run() {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(backend.getInputStream(), StandardCharsets.ISO_8859_1))) {
                    for (String line; (line = r.readLine()) != null; ) myOut.append(line).append('\n');
                } catch (Exception e) {}
            }
        }.start();
        waitFor("listen\t");
    }

    /** Startet den Client ohne ini und Dialog. */
    void startClient(String password) throws Exception
    {
        myClient = start("zenderen.Gui", "-noini", "-user", "demo", "-pw", password,
            "-server", "127.0.0.1:" + myPort, "-database", "db", "-prg", "hello");
    }

    /** Startet den Client mit einer ini (erstes Argument); ohne Passwort erscheint der Anmeldedialog. */
    void startClient(File ini, String password) throws Exception
    {
        myClient = (password == null) ? start("zenderen.Gui", ini.getPath()) : start("zenderen.Gui", ini.getPath(), "-user", "demo",
            "-pw", password, "-server", "127.0.0.1:" + myPort, "-database", "db", "-prg", "hello");
    }

    private Process start(String main, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), main));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(main.startsWith("zenderen"))
            .redirectOutput(main.startsWith("zenderen") ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.PIPE).start();
        myProcesses.add(p);
        return p;
    }

    /** Wartet, bis der Stand-in eine Zeile ausgegeben hat, die so beginnt. */
    void waitFor(String text) throws InterruptedException
    {
        while (!(myOut.indexOf(text) == 0 || myOut.indexOf("\n" + text) >= 0)) Thread.sleep(100);
    }

    /**
     * Wartet, bis das Fenster mit diesem Titel den Tastaturfokus hat: X gibt ihn dem Focus-Proxy
     * im Fenster (xdotool getwindowfocus, xwininfo nennt dessen Elternfenster); null: irgendein Fenster.
     */
    static void waitForFocus(String title) throws Exception
    {
        String[] cmd = { "sh", "-c", "xwininfo -children -id $(xdotool getwindowfocus -f)" };
        while (true) {
            try (Scanner sc = new Scanner(new ProcessBuilder(cmd).start().getInputStream(), "UTF-8")) {
                if (sc.findWithinHorizon("Parent window id: \\S+ \"" + (title == null ? "[^\"]*" : Pattern.quote(title)) + "\"", 0) != null) return;
            }
            Thread.sleep(100);
        }
    }

    int clientExitCode() throws InterruptedException
    {
        return myClient.waitFor();
    }

    /** Tippt Text und Tasten (KeyEvent.VK_...) auf dem Bildschirm, mit einer kleinen Pause vorher. */
    static void type(Object... keys) throws Exception
    {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.delay(500);
        for (Object k : keys) {
            if (k instanceof Integer) press(robot, (Integer) k, false);
            else for (char c : ((String) k).toCharArray())
                press(robot, KeyEvent.getExtendedKeyCodeForChar(c), Character.isUpperCase(c));
        }
    }

    private static void press(Robot robot, int code, boolean shift)
    {
        if (shift) robot.keyPress(KeyEvent.VK_SHIFT);
        robot.keyPress(code);
        robot.keyRelease(code);
        if (shift) robot.keyRelease(KeyEvent.VK_SHIFT);
    }

    /** Klickt links auf die Bildschirmstelle, dabei ist die Taste (KeyEvent.VK_..., 0 = keine) gedrückt. */
    static void click(int x, int y, int key) throws Exception
    {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.delay(500);
        robot.mouseMove(x, y);
        if (key != 0) robot.keyPress(key);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        if (key != 0) robot.keyRelease(key);
    }

    /** Beendet Stand-in und Client und wartet, bis sie wirklich beendet sind. */
    public void close() throws InterruptedException
    {
        for (Process p : myProcesses) p.destroy();
        for (Process p : myProcesses) p.waitFor();
    }
}
