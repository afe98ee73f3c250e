package zenderen;

import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Locale;

import org.junit.Test;

/** di, dm, dj, ci, da, cj, co, do, bx, ein unbekanntes Kommando, ap (Fork mit Exit-Code) und by. */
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
            StandIn.type(KeyEvent.VK_ENTER);
            s.waitFor("send\tbx");
            StandIn.type(KeyEvent.VK_ENTER);
            s.waitFor("end\t");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("send\tdi\nanswer\t" + Locale.getDefault() + "\nsend\tdm\nanswer\t" + Locale.getDefault().getLanguage() + "\n"));
            assertTrue(out, out.contains("send\tci\t3\nanswer\tok\n"));
            assertTrue(out, out.contains("login\tdemo\tdb\tkind\targ1\naccepted\tfork\tkind\n"));
            assertTrue(out, out.contains("answer\t5\nsend\tby\nanswer\tok\n"));
        }
    }
}
