package zenderen;

import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/** di, dm, dj, ci, da, cj, co, do, bx, ein unbekanntes Kommando, ap (Fork mit Exit-Code) und by; bv, bw und bk. */
public class ClientSessionCommandsTest
{
    @Test(timeout = 60000)
    public void sessionCommandsAnswerAndForkReportsItsExitCode() throws Exception
    {
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "di", "dm", "dj\tUTF-8", "ci\t3", "da\t6", "cj", "co\t/nicht/da.wav", "do\thttp://127.0.0.1:9/",
                "ac\tunbekannt",
                "bx\tDemotext",
                "fork\tkind\t5",
                "ap\tkind\t1\targ1",
                "by")) {
            s.startClient("secret");
            s.waitFor("send\tac");
            StandIn.waitForFocus("Info");
            StandIn.type(KeyEvent.VK_ENTER);
            s.waitFor("send\tbx");
            StandIn.waitForFocus(" ");
            StandIn.type(KeyEvent.VK_ENTER);
            s.waitFor("end\t");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("send\tdi\nanswer\t" + Locale.getDefault() + "\nsend\tdm\nanswer\t" + Locale.getDefault().getLanguage() + "\n"));
            assertTrue(out, out.contains("send\tci\t3\nanswer\tok\n"));
            assertTrue(out, out.contains("login\tdemo\tdb\tkind\targ1\naccepted\tfork\tkind\n"));
            assertTrue(out, out.contains("answer\t5\nsend\tby\nanswer\tok\n"));
        }
    }

    /**
     * bv setzt die Combobox typ der laufenden Eingabe, deren Liste noch aussteht: der Client fragt mit zr
     * und einem Arbeitspaket, das erst bk ausfuehrt; es beendet die Sperre, so dass Enter die Eingabe beendet.
     * bw oeffnet und schliesst die Vorschau der Liste.
     */
    @Test(timeout = 60000)
    public void demoFieldFetchesComboboxAndRegisteredWorkPacketEndsLock() throws Exception
    {
        File form = File.createTempFile("form", ".prf");
        String edit = "0 0 1 0 0 0.0 0.5\n%d\n%d %d 1 0 0 0 0 0 \n%s0\n";
        Files.write(form.toPath(), ("24\n1 0  0 0 1 0 0 0.0 0.5\n2 5 0 0\n3\n"
            + "3 5 menge " + String.format(edit, 3, 6, 6, "0 0 0 \n")
            + "3 7 artikel " + String.format(edit, 3, 10, 10, "0 0 0 \n")
            + "5 3 typ " + String.format(edit, 1, 4, 4, "0 \n") + "1\n1 4 Wert\n0\n0 0\n"
            + "0\n1\n6 sa_pos 3 2 5 menge 7 artikel\n0\n").getBytes(StandardCharsets.ISO_8859_1));
        try (StandIn s = new StandIn("secret", "bc\t110",
                "ae\tf2\t@" + form + "\t0\t\t1\tArray\t0\t0\t40\t12\t0",
                "bs\tf2\tfill_typ\ttyp",
                "ai\tf2\t0\t0\t1\ttyp\ttc\t\t0\t0\t1\ttyp\t1005\t0\t\t\t0\t0\t0\t\t0\t0",
                "bv\tf2\ttyp\t0\tB",
                "wait\tf2.zr", "ar\tf2\t1\t2\ttyp\t0\t0\t0\t3\t2\tA\tAlpha\tB\tBeta\tC\tGamma",
                "bk\t1", "bw\t1\tf2\ttyp\t100\t100\t20", "bw\t0\tf2\ttyp\t0\t0\t0", "am\tf2\t\t",
                "wait\tf2.zu", "ak\tf2", "aa")) {
            s.startClient("secret");
            s.waitFor("send\tam\tf2");
            StandIn.waitForFocus("Array");
            StandIn.type(KeyEvent.VK_ENTER);
            s.waitFor("end\t");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("event\tf2.zr\tfill_typ/typ\t1\t\n"));
            assertTrue(out, out.contains("event\tf2.zu\t"));
        } finally {
            form.delete();
        }
    }
}
