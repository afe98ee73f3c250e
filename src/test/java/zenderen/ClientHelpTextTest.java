package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.Test;

/**
 * Eine Maske (ab Format 26 mit Dateinamen) holt ihren Hilfetext (yb) und ihre Uebersetzungen (yd) beim Backend;
 * "Hilfe" im Kontextmenue (PduiGlobalPopup) zeigt den Hilfetext, aus dessen Fenster er in die Zwischenablage kopiert wird.
 */
public class ClientHelpTextTest
{
    @Test(timeout = 60000)
    public void formFetchesHelpTextAndPropertiesByItsFileName() throws Exception
    {
        File form = new File("stubs/backend/f2.prf").getAbsoluteFile();
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "yb\t1\\n4 Main\\n12 Hilfe zu f2\\n0\\n3 end\\n",
                "yd\tgruss=Hallo\\n",
                "ae\tf2\t@" + form + "\t0\t\t1\tDemo\t0\t0\t40\t10\t0",
                "ai\tf2\t0\t0\t2\tname\ttc\t\tcity\ttc\t\t0\t0\t0\t0\t\t\t0\t0\t0\t\t0\t0")) {
            s.startClient("secret");
            // die Anfragen laufen in einem eigenen Thread der Maske; kein aa, das ihnen zuvorkaeme
            s.waitFor("abort\tf2_");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("abort\tyb\nabort\tf2.prf\nabort\tyd\nabort\tf2.properties\n"));
            s.waitFor("event\tf2.zw");
            StandIn.waitForFocus("Demo");
            // Rechtsklick ins Feld name (Maske oben links), "Hilfe"; im Hilfefenster alles kopieren
            Robot robot = new Robot();
            robot.setAutoDelay(30);
            robot.delay(1000);
            robot.mouseMove(84, 55);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            StandIn.click(107, 67, 0);
            StandIn.waitForFocus(Messages.getString("PduiGlobalPopup.Hilfe"));
            StandIn.click(100, 100, 0);
            robot.delay(500);
            robot.keyPress(KeyEvent.VK_CONTROL);
            StandIn.type("a", "c");
            robot.keyRelease(KeyEvent.VK_CONTROL);
            robot.delay(500);
            assertEquals("Hilfe zu f2", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString().trim());
        }
    }
}
