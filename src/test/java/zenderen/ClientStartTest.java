package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Der Client meldet sich beim Stand-in an, zeigt eine Maske, nimmt Eingaben und endet. */
public class ClientStartTest
{
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    /** Schrift mit Zahl als Größe; Liste in der letzten Zeile ohne Zeilenende. */
    @Test(timeout = 30000)
    public void iniFontSizeAndListOptionsAreRead() throws Exception
    {
        File ini = myTmp.newFile("zenderen.ini");
        Files.write(ini.toPath(), "[Gui]\ninputFont=arial bold 14\npicpath=bilder fotos".getBytes(StandardCharsets.ISO_8859_1));
        new Gui(ini.getPath());
        assertEquals(14, Gui.getOptions().inputFont.getSize());
        assertEquals(Arrays.asList("bilder", "fotos"), Gui.getOptions().picpath);
    }

    @Test(timeout = 90000)
    public void logsInShowsFormTakesInputAndQuits() throws Exception
    {
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "ae\tf1\t@" + StandIn.FORM + "\t0\t\t1\tDemo\t0\t0\t40\t10\t0",
                "ai\tf1\t0\t0\t2\tname\ttc\tMeier\tcity\ttc\t\t0\t0\t0\t0\t\t\t0\t0\t0\tname\t0\t0",
                "wait\tf1.zu",
                "ab\tHallo\tGruss\tOK\tOK\tAbbruch",
                "ci\t3",
                "aa")) {
            s.startClient("secret");
            s.waitFor("event\tf1.zw");
            StandIn.waitForFocus("Demo");
            StandIn.type(KeyEvent.VK_END, "Hans", KeyEvent.VK_TAB, "Berlin", KeyEvent.VK_ENTER);
            s.waitFor("send\tab");
            StandIn.waitForFocus("Gruss");
            StandIn.type(KeyEvent.VK_ENTER);
            assertEquals(3, s.clientExitCode());
            String out = s.myOut.toString();
            assertTrue(out, out.contains("login\tdemo\tdb\thello\n"));
            assertTrue(out, out.contains("event\tf1.zg\tname\\x08MeierHans\t"));
            assertTrue(out, out.contains("event\tf1.zg\tcity\\x08Berlin\t"));
            assertTrue(out, out.contains("answer\tOK\n"));
            assertTrue(out, out.contains("end\taa"));
        }
        Process version = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "zenderen.Gui", "-version").start();
        assertTrue(version.waitFor(30, TimeUnit.SECONDS));
    }

    @Test(timeout = 60000)
    public void wrongPasswordIsRefusedWithoutWindow() throws Exception
    {
        try (StandIn s = new StandIn("secret", "aa")) {
            s.startClient("wrong");
            s.waitFor("refused\t");
            StandIn.waitForFocus(Messages.getString("TunnelClient.FehlerAuthorisierung"));
            StandIn.type(KeyEvent.VK_ENTER);
            assertEquals(1, s.clientExitCode());
            assertFalse(s.myOut.toString().contains("send\t"));
        }
    }
}
