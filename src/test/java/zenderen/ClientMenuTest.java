package zenderen;

import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ad: das Menue aus dem Menue-Strom; die gewaehlte Eintragsnummer geht als "menu" ans Backend. */
public class ClientMenuTest
{
    /** Datei (Oeffnen 11, Ende 12), Hilfe (Info 21 mit einem Kontextmenue-Eintrag, ab Protokoll 102) */
    private static final String MENU = "2 10 5 Datei 0 1 2 11 7 Oeffnen 0 0 12 4 Ende 0 0 20 5 Hilfe 0 1 1 21 4 Info 1 5 Start 0";

    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void treeMenuSendsChosenEntry() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", "ad\t" + MENU, "wait\tmenu", "aa")) {
            s.startClient("secret");
            s.waitFor("send\tad");
            // ein Klick in die leere Flaeche gibt dem Baum den Fokus (Fenster oben links)
            StandIn.waitForFocus(new PduiOptions().menuTitle);
            Robot robot = new Robot();
            robot.mouseMove(200, 300);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            StandIn.type(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
            s.waitFor("end\taa");
            assertTrue(s.myOut.toString(), s.myOut.toString().contains("event\tmenu\t11\t-1\t\n"));
        }
    }

    @Test(timeout = 60000)
    public void menuBarWithoutTreeMenuSendsChosenEntry() throws Exception
    {
        File ini = myTmp.newFile("zenderen.ini");
        Files.write(ini.toPath(), "[Gui]\nuseTreeMenu 0\n".getBytes("ISO-8859-1"));
        try (StandIn s = new StandIn("secret", "bc\t110", "ad\t" + MENU, "wait\tmenu", "aa")) {
            s.startClient(ini, "secret");
            s.waitFor("send\tad");
            StandIn.waitForFocus(null);
            StandIn.type(KeyEvent.VK_F10, KeyEvent.VK_RIGHT, "i");
            s.waitFor("end\taa");
            assertTrue(s.myOut.toString(), s.myOut.toString().contains("event\tmenu\t21\t-1\t\n"));
        }
    }
}
