package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 4GL-Eingabe gegen den Stand-in: INPUT, PROMPT, INPUT ARRAY, DISPLAY ARRAY, Combobox und ein
 * leeres Pflichtfeld. Geprueft wird, welche Ereignisse (ohne zw) und Antworten beim Stand-in ankommen.
 */
public class InputTest
{
    private static final String T = "\t";

    /** Maske f1 (stubs/backend/f1.prf): Felder name und city. */
    private static final String F1 = "ae\tf1\t@" + StandIn.FORM + "\t0\t\t1\tDemo\t0\t0\t40\t10\t0";

    /** Maske f2: Screen-Array sa_pos[3] (menge, artikel) und die Combobox typ, Format 24. */
    private static File theForm2;

    @BeforeClass
    public static void writeForm2() throws Exception
    {
        theForm2 = File.createTempFile("form", ".prf");
        String edit = "0 0 1 0 0 0.0 0.5\n%d\n%d %d 1 0 0 0 0 0 \n%s0\n";
        Files.write(theForm2.toPath(), ("24\n1 0  0 0 1 0 0 0.0 0.5\n2 5 0 0\n3\n"
            + "3 5 menge " + String.format(edit, 3, 6, 6, "0 0 0 \n")
            + "3 7 artikel " + String.format(edit, 3, 10, 10, "0 0 0 \n")
            + "5 3 typ " + String.format(edit, 1, 4, 4, "0 \n") + "1\n1 4 Wert\n0\n0 0\n"
            + "0\n1\n6 sa_pos 3 2 5 menge 7 artikel\n0\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Maske f3: stubs/backend/controls.prf, das Feld name merkt sich seinen Inhalt. */
    private static File theForm3;

    @BeforeClass
    public static void writeForm3() throws Exception
    {
        String prf = new String(Files.readAllBytes(new File("stubs/backend/controls.prf").toPath()), StandardCharsets.ISO_8859_1);
        int i = prf.indexOf("@_e_x_t_@\n47\n0\n0\n") + 17;
        theForm3 = File.createTempFile("form", ".prf");
        Files.write(theForm3.toPath(), (prf.substring(0, i) + "1" + prf.substring(i + 1)).getBytes(StandardCharsets.ISO_8859_1));
    }

    @AfterClass
    public static void deleteForm2()
    {
        theForm2.delete();
        theForm3.delete();
    }

    private static String f2()
    {
        return "ae\tf2\t@" + theForm2 + "\t0\t\t1\tArray\t0\t0\t40\t12\t0";
    }

    /** Die Ereignisse als "code parameter" je Zeile, ohne zw. */
    private static String events(StandIn s)
    {
        StringBuilder b = new StringBuilder();
        Matcher m = Pattern.compile("(?m)^event\tf\\d\\.(\\w\\w)\t([^\t]*)\t").matcher(s.myOut);
        while (m.find())
            if (!m.group(1).equals("zw")) b.append(m.group(1)).append(' ').append(m.group(2)).append('\n');
        return b.toString();
    }

    /** Taste mit Shift oder Strg. */
    private static void chord(int modifier, int key) throws Exception
    {
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        robot.delay(500);
        robot.keyPress(modifier);
        robot.keyPress(key);
        robot.keyRelease(key);
        robot.keyRelease(modifier);
    }

    /** Doppelklick auf die Bildschirmstelle. */
    private static void doubleClick(int x, int y) throws Exception
    {
        Robot robot = new Robot();
        robot.delay(500);
        robot.mouseMove(x, y);
        for (int i = 0; i < 2; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
    }

    private static String am(String form)
    {
        return "am\t" + form + "\t\t";
    }

    /**
     * Zuerst ein Menue (ah) mit Hotkey F5, vom Backend mit br und ak beendet. Dann
     * INPUT mit Wrap: BEFORE/AFTER FIELD, Shift-Tab zurueck und ueber den Anfang, Hotkey F5 mit
     * an/as, Enter am letzten Feld springt zum ersten, Escape als Hotkey. Danach ein Feld mit
     * gemerktem Inhalt: zw beim ai, cp fuellt es (zv), df fragt mit zw, br gibt die Tasten frei.
     */
    @Test(timeout = 90000)
    public void inputWithFieldEventsHotKeysAndWrap() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", F1,
                "ah\tf1\t1\t1\tsuchen\tSuchen\tHilfe\tf5\t105", "wait\tf1.zc", "br\tf1", "ak\tf1",
                "ai\tf1\t0\t0\t2\tname\ttc\t\tcity\ttc\tRom\t2\tf5\t105\tSuchen\tescape\t97\tAbbruch\t1\tname\t11"
                    + "\t2\tname\t12\tcity\t1013\t0\t\t\t0\t1\t0\t\t0\t0",
                "wait\tf1.zd", am("f1"),
                "wait\tf1.ze", "an\tf1\t1", am("f1"),
                "wait\tf1.zd", am("f1"),
                "wait\tf1.ze", am("f1"),
                "wait\tf1.zc", "an\tf1\t0", "as\tf1", am("f1"),
                "wait\tf1.ze", am("f1"),
                "wait\tf1.zd", am("f1"),
                "wait\tf1.zc", "ak\tf1",
                "ae\tf3\t@" + theForm3 + "\t0\t\t1\tAlle\t0\t0\t0\t0\t0",
                "ai\tf3\t0\t0\t1\tname\ttc\t\t0\t0\t0\t0\t\t\t0\t0\t0\t\t0\t0",
                "cp\tf3\t0\tname\tMeier", "wait\tf3.zv", "df\tSAVE\tkunde\t1\t0", "br\tf3",
                "wait\tf3.zu", "ak\tf3", "aa")) {
            s.startClient("secret");
            s.waitFor("send\tah");
            StandIn.waitForFocus("Demo");
            StandIn.type(KeyEvent.VK_F5);
            s.waitFor("event\tf1.zw");
            StandIn.type("Hans", KeyEvent.VK_TAB);
            chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
            chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
            s.waitFor("wait\tf1.zc");
            StandIn.type(KeyEvent.VK_F5);
            s.waitFor("answer\t3004");
            StandIn.type("Berlin", KeyEvent.VK_ENTER);
            s.waitFor("wait\tf1.zc");
            StandIn.type(KeyEvent.VK_ESCAPE);
            s.waitFor("event\tf3.zw\tname\\x08kunde");
            StandIn.waitForFocus("Alle");
            StandIn.type(KeyEvent.VK_TAB);
            assertEquals(0, s.clientExitCode());
            assertEquals("zs 3004/suchen\nzc 105\nzd 11\nzg name\\x08Hans\nze 12\nzd 11\nze 12\nzs 3004/city\nzc 105\n"
                + "zg city\\x08Berlin\nze 1013\nzd 11\nzs 0/name\nzc 97\nzv name\\x08Meier\nzu \n", events(s));
            String out = s.myOut.toString();
            assertTrue(out, out.contains("event\tf3.zw\tname\\x08\\x08LOAD\\x080\\x080\t"));
            assertTrue(out, out.contains("event\tf3.zw\tname\\x08kunde\\x08SAVE\\x081\\x080\t"));
            assertTrue(out, out.contains("send\tan\tf1\t1\nanswer\tname\n"));
            assertTrue(out, out.contains("send\tan\tf1\t0\nanswer\tcity\n"));
        }
    }

    /** PROMPT: die Antwort kommt als zg ohne Feldnamen, Enter beendet mit zf. */
    @Test(timeout = 90000)
    public void promptSendsAnswerAndEnd() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", F1,
                "be\tf1\t\tWirklich?\t0\t1\tinterrupt\t94",
                "wait\tf1.zf", "as\tf1", "ak\tf1", "aa")) {
            s.startClient("secret");
            s.waitFor("send\tbe");
            StandIn.waitForFocus(Messages.getString("PduiStatusBar.Eingabe"));
            StandIn.type("ja", KeyEvent.VK_ENTER);
            assertEquals(0, s.clientExitCode());
            assertEquals("zg \\x08ja\nzf \n", events(s));
            assertTrue(s.myOut.toString(), s.myOut.toString().contains("send\tas\tf1\nanswer\t13\n"));
        }
    }

    /** PROMPT FOR CHAR (be ... 1): schon das eine Zeichen beendet die Eingabe mit zg und zf. */
    @Test(timeout = 90000)
    public void promptForCharEndsWithOneKey() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", F1, "be\tf1\t\tWeiter?\t1\t0", "wait\tf1.zf", "ak\tf1", "aa")) {
            s.startClient("secret");
            s.waitFor("send\tbe");
            StandIn.waitForFocus(Messages.getString("PduiStatusBar.Eingabe"));
            StandIn.type("j");
            assertEquals(0, s.clientExitCode());
            assertEquals("zg \\x08j\nzf \n", events(s));
        }
    }

    /**
     * INPUT ARRAY mit zwei Zeilen: F1 fuegt vor der ersten eine Zeile ein (zm, BEFORE FIELD), nach
     * ihrem Verlassen AFTER FIELD, AFTER INSERT und AFTER ROW; F2 loescht die folgende Zeile (zl, zn),
     * Enter nach der letzten Zeile belegt die freie Zeile (zm). F1 bei der Hoechstzahl (3 Zeilen) piept
     * nur und schickt nichts. Das Backend loescht die erste Zeile
     * (bn, 0-basiert), der Fokus bleibt in seiner Zeile. Dann fuegt es eine Zeile ein (bi, 1-basiert),
     * loescht die zweite und leert das Array (bl): eine Zeile, der Fokus in der ersten.
     */
    @Test(timeout = 90000)
    public void inputArrayInsertsAndDeletesRows() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", f2(),
                "ai\tf2\t2\t2\t4\tsa_pos.menge@1\ttc\t1\tsa_pos.artikel@1\ttc\tApfel\tsa_pos.menge@2\ttc\t2"
                    + "\tsa_pos.artikel@2\ttc\tBirne\t0\t1\tmenge\t11\t2\tartikel\t1001\t_E4GL_ROW_\t12"
                    + "\t0\tf1\tf2\t3\t0\t0\t\t0\t0",
                "wait\tf2.zd", am("f2"), "wait\tf2.ze", am("f2"), "wait\tf2.zm", am("f2"),
                "wait\tf2.zd", am("f2"), "wait\tf2.ze", am("f2"), "wait\tf2.zo", am("f2"),
                "wait\tf2.ze", am("f2"), "wait\tf2.zd", am("f2"), "wait\tf2.zl", am("f2"),
                "wait\tf2.zn", am("f2"), "wait\tf2.zd", am("f2"), "wait\tf2.ze", am("f2"),
                "wait\tf2.zm", am("f2"), "wait\tf2.zd", "bn\tf2\tsa_pos\t0", am("f2"), "wait\tf2.zo", am("f2"), "wait\tf2.ze", am("f2"),
                "wait\tf2.zm", am("f2"), "wait\tf2.zd", "bi\tf2\tsa_pos\t1", "bn\tf2\tsa_pos\t1", "bl\tf2\tsa_pos",
                am("f2"), "wait\tf2.ze", am("f2"), "wait\tf2.zm", "aa")) {
            s.startClient("secret");
            s.waitFor("event\tf2.zw");
            StandIn.waitForFocus("Array");
            StandIn.type(KeyEvent.VK_F1, "7", KeyEvent.VK_TAB, "Kiwi", KeyEvent.VK_F1, KeyEvent.VK_TAB);
            s.waitFor("event\tf2.zi\t1/1/3");
            StandIn.type(KeyEvent.VK_F2);
            s.waitFor("event\tf2.zn");
            StandIn.type(KeyEvent.VK_ENTER, KeyEvent.VK_ENTER);
            s.waitFor("send\tbn");
            StandIn.type(KeyEvent.VK_TAB, KeyEvent.VK_TAB);
            s.waitFor("send\tbl");
            StandIn.type(KeyEvent.VK_TAB, KeyEvent.VK_TAB);
            assertEquals(0, s.clientExitCode());
            assertEquals("zi 0/0/2\nzd 11\nze 12\nzi 0/0/3\nzm 0/0/3\nzd 11\nzg menge@1\\x087\nzg artikel@1\\x08Kiwi\n"
                + "ze 1001\nzo 0/0/3\nze 12\nzi 1/1/3\nzd 11\nzl 1/1/3\nzn 1/1/2\nzi 1/1/2\nzd 11\n"
                + "ze 12\nzi 2/2/3\nzm 2/2/3\nzd 11\nzi 1/1/2\nzo 1/1/2\nze 12\nzi 2/2/3\nzm 2/2/3\nzd 11\n"
                + "zi 0/0/1\nze 12\nzi 1/1/2\nzm 1/1/2\n", events(s));
        }
    }

    /**
     * DISPLAY ARRAY mit 5 Zeilen auf 3 Bildschirmzeilen: Pfeiltasten scrollen, ba und cs setzen die
     * Zeile vom Backend aus, bp scrollt um eine Zeile zurueck, ein Doppelklick auf die zweite
     * Bildschirmzeile schickt deren Zeile und den Doppelklick-Key; die Zeile eines ba vor dem am bleibt
     * die aktuelle (Pfeil hoch geht von ihr aus), Enter beendet (zf).
     */
    @Test(timeout = 90000)
    public void displayArrayScrollsAndEnds() throws Exception
    {
        StringBuilder fields = new StringBuilder();
        for (int i = 1; i <= 5; i++)
            fields.append("\tsa_pos.menge@" + i + "\ttc\t" + i + "\tsa_pos.artikel@" + i + "\ttc\tArt" + i);
        try (StandIn s = new StandIn("secret", "bc\t110", f2(),
                "ai\tf2\t1\t5\t10" + fields + "\t0\t0\t0\t156\t\t\t0\t0\t0\t\t1\t0",
                "wait\tf2.zi", "wait\tf2.zi", "wait\tf2.zi", "wait\tf2.zi", "wait\tf2.zi", "wait\tf2.zi",
                "ba\tf2\t0\t0", "wait\tf2.zi", "cs\tf2\tsa_pos\t2\t4", "wait\tf2.zi",
                "bp\tf2\tsa_pos\t1", "wait\tf2.zc", "as\tf2", "ba\tf2\t2\t4", am("f2"),
                "wait\tf2.zf", "ak\tf2", "aa")) {
            s.startClient("secret");
            s.waitFor("event\tf2.zw");
            StandIn.waitForFocus("Array");
            StandIn.type(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_UP);
            s.waitFor("send\tba");
            StandIn.type(KeyEvent.VK_DOWN);
            s.waitFor("send\tcs");
            StandIn.type(KeyEvent.VK_UP);
            s.waitFor("send\tbp");
            doubleClick(20, 83);
            s.waitFor("answer\t4001");
            StandIn.type(KeyEvent.VK_UP, KeyEvent.VK_ENTER);
            assertEquals(0, s.clientExitCode());
            assertEquals("zi 0/0/5\nzi 1/1/5\nzi 2/2/5\nzi 3/2/5\nzi 4/2/5\nzi 3/1/5\nzi 1/1/5\nzi 3/1/5\n"
                + "zi 2/1/5\nzs 4001/artikel\nzc 156\nzi 3/1/5\nzf \n", events(s));
        }
    }

    /**
     * Combobox: verzoegert gefuellt (bs, der Client fragt mit zr, das Backend fuellt mit ar), mit
     * Strg-Rechts geoeffnet und gewaehlt; nach cr und dq nimmt sie einen freien Wert.
     */
    @Test(timeout = 90000)
    public void comboboxFilledOnRequestAndChosen() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", f2(),
                "ai\tf2\t0\t0\t1\ttyp\ttc\t\t0\t0\t1\ttyp\t1005\t0\t\t\t0\t0\t0\t\t0\t0",
                "bs\tf2\tfill_typ\ttyp",
                "wait\tf2.zr", "ar\tf2\t1\t2\ttyp\t0\t0\t0\t3\t2\tA\tAlpha\tB\tBeta\tC\tGamma", am("f2"),
                "wait\tf2.ze", am("f2"), "wait\tf2.zu", "ak\tf2",
                "cr\tf2\ttyp", "dq\tf2\ttyp\t1",
                "ai\tf2\t0\t0\t1\ttyp\ttc\t\t0\t0\t0\t0\t\t\t0\t0\t0\t\t0\t0",
                "wait\tf2.zu", "ak\tf2", "aa")) {
            s.startClient("secret");
            s.waitFor("send\tam\tf2");
            StandIn.waitForFocus("Array");
            chord(KeyEvent.VK_CONTROL, KeyEvent.VK_RIGHT);
            chord(KeyEvent.VK_CONTROL, KeyEvent.VK_DOWN);
            chord(KeyEvent.VK_CONTROL, KeyEvent.VK_DOWN);
            chord(KeyEvent.VK_CONTROL, KeyEvent.VK_ENTER);
            s.waitFor("wait\tf2.zu");
            StandIn.type(KeyEvent.VK_ENTER);
            s.waitFor("send\tai\tf2\t0\t0\t1\ttyp\ttc\t\t0\t0\t0");
            StandIn.type("X", KeyEvent.VK_ENTER);
            assertEquals(0, s.clientExitCode());
            assertEquals("zr fill_typ/typ\nzg typ\\x08C\nze 1005\nzu \nzg typ\\x08X\nzu \n", events(s));
        }
    }

    /** CONSTRUCT (Modus 4): Suchbedingungen gehen wie Inhalte hinaus, Enter am Ende schickt zu. */
    @Test(timeout = 90000)
    public void constructSendsConditions() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", F1,
                "ai\tf1\t4\t0\t2\tname\ttc\t\tcity\ttc\t\t0\t0\t1\tcity\t1013\t0\t\t\t0\t0\t0\t\t0\t0",
                "wait\tf1.ze", am("f1"), "wait\tf1.zu", "ak\tf1", "aa")) {
            s.startClient("secret");
            s.waitFor("event\tf1.zw");
            StandIn.waitForFocus("Demo");
            StandIn.type("=Hans", KeyEvent.VK_TAB, "1..5", KeyEvent.VK_ENTER);
            assertEquals(0, s.clientExitCode());
            assertEquals("zg name\\x08=Hans\nzg city\\x081..5\nze 1013\nzu \n", events(s));
        }
    }

    /** CONSTRUCT mit Oder-Bedingung: "1|2" geht als Inhalt hinaus, Enter schickt zu. */
    @Test(timeout = 90000)
    public void constructSendsAlternatives() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", F1,
                "ai\tf1\t4\t0\t1\tname\ttc\t\t0\t0\t0\t0\t\t\t0\t0\t0\t\t0\t0",
                "wait\tf1.zu", "ak\tf1", "aa")) {
            s.startClient("secret");
            s.waitFor("event\tf1.zw");
            StandIn.waitForFocus("Demo");
            StandIn.type("1");
            chord(KeyEvent.VK_SHIFT, KeyEvent.VK_BACK_SLASH);
            StandIn.type("2", KeyEvent.VK_ENTER);
            assertEquals(0, s.clientExitCode());
            assertEquals("zg name\\x081|2\nzu \n", events(s));
        }
    }

    /**
     * Abbruch: waehrend das Backend an einem Hotkey arbeitet, fragt ein Klick auf die laufende
     * Fortschrittsanzeige nach (ab Gateserver-Protokoll 5, "da"); Enter bestaetigt, ya geht auf dem
     * Abbruch-Link hinaus.
     */
    @Test(timeout = 90000)
    public void abortFromProgressBarSendsYa() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", "da\t6", F1,
                "ai\tf1\t0\t0\t1\tname\ttc\t\t1\tf5\t105\tSuchen\t0\t0\t0\t\t\t0\t0\t0\t\t0\t0",
                "wait\tf1.zc")) {
            s.startClient("secret");
            s.waitFor("event\tf1.zw");
            StandIn.waitForFocus("Demo");
            StandIn.type(KeyEvent.VK_F5);
            s.waitFor("event\tf1.zc");
            StandIn.click(370, 97, 0);
            StandIn.waitForFocus("Abbruch");
            StandIn.type(KeyEvent.VK_ENTER);
            s.waitFor("abort\tya");
        }
    }

    /**
     * Ein leeres Pflichtfeld (dp) laesst sich nicht verlassen; ohne Wrap bleibt Shift-Tab im ersten
     * Feld, Tab nach dem letzten beendet die Eingabe (zu). ao leert die Felder, city geht leer hinaus.
     */
    @Test(timeout = 90000)
    public void requiredFieldLeftEmptyKeepsFocus() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", F1, "dp\tf1\tname\t1",
                "ai\tf1\t0\t0\t2\tname\ttc\t\tcity\ttc\tRom\t0\t0\t1\tname\t12\t0\t\t\t0\t0\t0\t\t0\t0",
                "wait\tf1.ze", "ao\tf1", am("f1"), "wait\tf1.zu", "an\tf1\t0", "ak\tf1", "aa")) {
            s.startClient("secret");
            s.waitFor("event\tf1.zw");
            StandIn.waitForFocus("Demo");
            StandIn.type(KeyEvent.VK_ENTER, "Hans");
            chord(KeyEvent.VK_SHIFT, KeyEvent.VK_TAB);
            StandIn.type(KeyEvent.VK_TAB);
            s.waitFor("wait\tf1.zu");
            StandIn.type(KeyEvent.VK_TAB);
            assertEquals(0, s.clientExitCode());
            assertEquals("zg name\\x08Hans\nze 12\nzg city\\x08\nzu \n", events(s));
            assertTrue(s.myOut.toString(), s.myOut.toString().contains("send\tan\tf1\t0\nanswer\tcity\n"));
        }
    }
}
