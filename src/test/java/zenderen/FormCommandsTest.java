package zenderen;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Fenster- und Anzeigebefehle des Backends gegen den Stand-in: Fenster, Controlarten, Controls zur Laufzeit, Anzeige. */
public class FormCommandsTest
{
    static final File CONTROLS = new File("stubs/backend/controls.prf").getAbsoluteFile();

    /** ai im Modus INPUT auf die Felder (Name, Wert, ...) ohne Tasten und Feldereignisse. */
    static String input(String form, String... fieldsAndValues)
    {
        StringBuilder s = new StringBuilder("ai\t" + form + "\t0\t0\t" + fieldsAndValues.length / 2);
        for (int i = 0; i < fieldsAndValues.length; i += 2)
            s.append('\t').append(fieldsAndValues[i]).append("\ttc\t").append(fieldsAndValues[i + 1]);
        return s + "\t0\t0\t0\t0\t\t\t0\t0\t0\t" + fieldsAndValues[0] + "\t0\t0";
    }

    static String window(String form, String def, int visible, String title, int x, int y, String... hide)
    {
        String s = "ae\t" + form + "\t@" + def + "\t0\t\t" + visible + "\t" + title + "\t" + x + "\t" + y + "\t40\t10\t0";
        return hide.length == 0 ? s : s + "\t" + String.join("\t", hide);
    }

    /** Wartet auf die Ausgabe des Stand-ins, höchstens 30 s. */
    static void await(StandIn s, String text) throws Exception
    {
        for (int i = 0; i < 300 && s.myOut.indexOf(text) < 0; i++) Thread.sleep(100);
        assertTrue(s.myOut.toString(), s.myOut.indexOf(text) >= 0);
    }

    /** Klickt auf die Mitte der Fläche in dieser Farbe, die ein cw-Befehl einem Control gegeben hat, sobald sie zu sehen ist, und gibt die Fläche zurück. */
    static Rectangle clickOn(Color c) throws Exception
    {
        Robot robot = new Robot();
        Rectangle r = null;
        while (r == null) {
            robot.delay(500);
            r = area(c, new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
        }
        robot.mouseMove((int) r.getCenterX(), (int) r.getCenterY());
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        return r;
    }

    /** Die Fläche der Punkte in dieser Farbe innerhalb des Ausschnitts auf dem Bildschirm, null wenn keiner. */
    static Rectangle area(Color c, Rectangle in) throws Exception
    {
        BufferedImage screen = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
        Rectangle r = null;
        for (int y = 0; y < screen.getHeight(); y++)
            for (int x = 0; x < screen.getWidth(); x++)
                if (in.contains(x, y) && screen.getRGB(x, y) == c.getRGB())
                    r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
        return r;
    }

    @Test(timeout = 90000)
    public void windowsOpenTurnCloseAndClear() throws Exception
    {
        // bd setzt nur in ein 4GL-Raster ein: f1.prf mit Orientierung GRID4GL, eingesetzt mit "menge" statt "name"
        List<String> lines = Files.readAllLines(StandIn.FORM.toPath());
        lines.set(6, "" + PduiGroup.GRID4GL);
        File grid = File.createTempFile("grid", ".prf"), insert = File.createTempFile("insert", ".prf");
        Files.write(grid.toPath(), lines);
        Files.write(insert.toPath(), String.join("\n", lines).replace("4 name", "5 menge").getBytes());
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                window("f1", StandIn.FORM.getPath(), 1, "Eins", 0, 0, "city"),
                window("f2", StandIn.FORM.getPath(), 0, "Zwei", 1, 1),
                "ag\tf1\tTitel",
                "at\tf1\tStatus\t0",
                "bq\tf2",
                input("f2", "name", "Zwei"),
                "an\tf2\t0",
                "bm\tf1",
                input("f1", "name", "Meier"),
                "al\tf1",
                "wait\tf1.zu",
                "ak\tf1",
                "af\tf2",
                "an\tf2\t0",
                window("g", grid.getPath(), 1, "Raster", 0, 0),
                "bd\tg\t1\t@" + insert,
                input("g", "menge", "7"),
                "an\tg\t0",
                "aa")) {
            s.startClient("secret");
            await(s, "send\tal");
            StandIn.waitForFocus("Titel");
            StandIn.type("x", KeyEvent.VK_ENTER);
            await(s, "end\taa");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("answer\tname\nsend\tbm\tf1\n"));
            assertTrue(out, out.contains("event\tf1.zg\tname\\x08x\t"));
            assertTrue(out, out.contains("answer\t\nsend\tae\tg"));
            assertTrue(out, out.contains("answer\tmenge\n"));
        }
        finally {
            grid.delete();
            insert.delete();
        }
    }

    @Test(timeout = 90000)
    public void everyControlKindIsShownButtonAndPanesSendEvents() throws Exception
    {
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                // Änderungsprotokoll (ohne Übersetzungen vom Backend): Hintergrund des Felds notes gelb
                window("ctl", CONTROLS.getPath(), 1, "Controls", 0, 0).replace("\t0\t\t1\t", "\t0\t1/3_2026111695020575_3\\x0811\\x08#FFFF00\t1\t"),
                "cw\tctl\tok\t255\t0\t255",
                "bh\tctl\t4\t\t1\tok\t1",
                input("ctl", "name", "Meier", "notes", "a\\nb", "agree", "1", "city", "Berlin", "zip", "1234"),
                "an\tctl\t0",
                "wait\tctl.za",
                "am\tctl\t\t0",
                "db\tctl\ttabs\tp2\t0\t255\t255",
                "wait\tctl.zq",
                "ck\tctl\ttabs\tp2\t1",
                "ab\tPause\tDemo\tOK\tOK",
                "bo\tctl\ttabs\tp1",
                "cg\tctl\ttabs\tp1\t0",
                "cn\tctl\ttabs\tp1",
                "cz\tctl\tchart\t0\tx\ty\tz\tUmsatz\t0",
                "aa")) {
            s.startClient("secret");
            await(s, "answer\tname");
            clickOn(Color.YELLOW);
            clickOn(Color.MAGENTA);
            await(s, "send\tdb");
            clickOn(Color.CYAN);
            await(s, "send\tab");
            StandIn.waitForFocus("Demo");
            StandIn.type(KeyEvent.VK_ENTER);
            await(s, "end\taa");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("event\tctl.zq\tp2\t"));
            assertTrue(out, out.split("event\tctl.zq\tp").length < 10); // ck: kein endloses Hin und Her
            assertTrue(out, out.contains("event\tctl.za\tok\t"));
            assertTrue(out, out.substring(out.indexOf("send\tcz")).contains("answer\t1\n"));
        }
    }

    @Test(timeout = 90000)
    public void controlsChangeAtRunTime() throws Exception
    {
        // cm und bb brauchen ein 4GL-Raster: f1.prf mit Orientierung GRID4GL, city einige Zeilen unter name
        List<String> lines = Files.readAllLines(StandIn.FORM.toPath());
        lines.set(6, "" + PduiGroup.GRID4GL);
        lines.set(24, "1 0 60 140 19");
        File grid = File.createTempFile("grid", ".prf");
        Files.write(grid.toPath(), lines);
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                window("f1", grid.getPath(), 1, "Eins", 0, 0),
                input("f1", "name", "Meier", "city", "Berlin"),
                "cl\tf1\tname\t0",
                "cl\tf1\tname\t1",
                "dp\tf1\tcity\t1",
                "cw\tf1\tname\t255\t0\t0",
                "bb\tf1\tHallo\t25\t0\t1",
                "cm\tf1\tcity\tname",
                "cx\tf1\tcity\t0\t0\t255",
                "cw\tf1\tcity\t255\t0\t255",
                "an\tf1\t0",
                "wait\tf1.zu",
                "aa")) {
            s.startClient("secret");
            await(s, "answer\tname");
            Rectangle city = clickOn(Color.BLUE);
            // cm: city liegt auf name (rot); bb: "Hallo" steht invers (weiss auf grün) in dieser Zeile rechts neben city
            boolean name = area(Color.RED, new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())) != null;
            boolean text = area(Color.GREEN, new Rectangle(city.x + 161, city.y, 139, city.height)) != null;
            // Pflichtfeld: leer geht es nicht weiter, erst mit "x"
            StandIn.type(KeyEvent.VK_END, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE,
                KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_ENTER, "x", KeyEvent.VK_ENTER);
            await(s, "end\taa");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("event\tf1.zg\tcity\\x08x\t"));
            assertTrue("cm: name ist noch zu sehen", !name);
            assertTrue("bb: kein inverser Text rechts neben city", text);
        }
        finally {
            grid.delete();
        }
    }

    @Test(timeout = 90000)
    public void displaysDataAndImages() throws Exception
    {
        File dir = Files.createTempDirectory("display").toFile();
        File png = new File(dir, "bild.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        String server = "/srv/bilder/" + System.nanoTime() + ".png";
        String cached = System.getProperty("java.io.tmpdir") + "/imageCache/" + server;
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                window("ctl", CONTROLS.getPath(), 1, "Controls", 0, 0),
                input("ctl", "name", "Meier"),
                "aj\tctl\t1\t1\t0\t0\t255\t0\t2\tname\tcity\t2\tSchulz\tBerlin\t2\ttc\ttc\t2\t0\t0",
                "cu\tctl\tpic\t" + server + "\t" + png.length(),
                "ct\tb2f\t" + cached + "\t0\t@" + png,
                "cu\tctl\tpic\t" + server + "\t" + png.length(),
                "cv\t" + png + "\t0",
                "cv\t" + png + "\t5",
                "cv\t" + dir + "/fehlt.png\t0",
                "wait\tctl.zu",
                "aa")) {
            s.startClient("secret");
            await(s, "send\tcv");
            clickOn(Color.GREEN); // invers: city ausserhalb der Eingabe
            StandIn.type(KeyEvent.VK_END, "x", KeyEvent.VK_ENTER);
            await(s, "end\taa");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("event\tctl.zg\tname\\x08Schulzx\t"));
            assertTrue(out, out.contains("answer\t" + cached + "\nsend\tct"));
            assertTrue(out, out.contains("answer\t\nsend\tcv"));
            assertTrue(out, out.contains("answer\t" + png + "\n"));
            assertTrue(out, out.matches("(?s).*answer\t[^\n]*scaled[^\n]*[.]jpg\n.*"));
            assertTrue(out, out.contains("answer\t\nwait"));
        }
        finally {
            new File(cached).delete();
            for (File f : dir.listFiles()) f.delete();
            dir.delete();
        }
    }
}
