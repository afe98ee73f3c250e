package torredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zenderen.Gui;

/** Der ini-Editor speichert getippte Werte so, dass der Client sie liest. Er liest ./options.xml, darum läuft er im Kindprozess. */
public class ZenderenApplicationTest
{
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    /** Das Textfeld der Option im Gui-Reiter. */
    private static JTextField field(String name)
    {
        Vector set = ZenderenApplication.app.getAddGui().getCurrentControlset();
        for (Object controls : set)
            if (((String[]) ((Vector) controls).lastElement())[0].equals(name)) return (JTextField) ((Vector) controls).elementAt(0);
        throw new AssertionError(name);
    }

    /**
     * Im Kindprozess: Editor wie aus der Kommandozeile öffnen, Werte eintragen, Datei > Speichern;
     * dann nach einer Änderung das Fenster schließen und die Rückfrage abbrechen: der Editor bleibt offen.
     */
    public static void main(final String[] args) throws Exception
    {
        ZenderenApplication.main(new String[] {args[0], "true"});
        final ZenderenFrame[] editor = new ZenderenFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                for (Frame f : Frame.getFrames()) {
                    if (!(f instanceof ZenderenFrame)) continue;
                    ZenderenFrame frame = editor[0] = (ZenderenFrame) f;
                    frame.jTable1.setValueAt("localhost", 0, 1);
                    frame.jTable1.setValueAt("4800", 0, 2);
                    field("cellWidth").setText("9");
                    field("pdfFontDir").setText("/tmp");
                    frame.jTextField8.setText("Neue Anmeldung");
                    frame.jMenuFileSave.doClick();
                }
            }
        });
        new Thread() {
            public void run()
            {
                while (true) {
                    for (Window w : Window.getWindows())
                        if (w instanceof Dialog && w.isShowing()) { Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); return; }
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                }
            }
        }.start();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                editor[0].dirty = true;
                editor[0].dispatchEvent(new WindowEvent(editor[0], WindowEvent.WINDOW_CLOSING));
            }
        });
        System.exit(editor[0].isVisible() ? 0 : 2);
    }

    @Test(timeout = 90000)
    public void savedIniGivesTheTypedValuesToTheClient() throws Exception
    {
        File xml = new File(myTmp.getRoot(), "options.xml");
        Files.copy(Paths.get("options.xml"), xml.toPath());
        File ini = myTmp.newFile("zenderen.ini");
        Files.write(ini.toPath(), Arrays.asList("[Servers]", "\"Test\",\"127.0.0.1 4715\"", "", "[Databases]", "demo", "",
            "[Gui]", "cellWidth=8", "", "[Login]", "caption=\"Anmeldung\"", "command=\"Start\",\"menu\""));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            ZenderenApplicationTest.class.getName(), ini.getPath()).directory(myTmp.getRoot()).inheritIO().start();
        try {
            assertTrue(p.waitFor(80, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            p.destroyForcibly();
        }
        List<String> lines = Files.readAllLines(ini.toPath());
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList("\"Test\",\"localhost 4800\"", "caption=\"Neue Anmeldung\"")));
        new Gui(ini.getPath());
        assertEquals(9, Gui.getOptions().cellWidth);
        assertEquals("/tmp", Gui.getOptions().getpdfFontDir());
        // beim Start hat der Editor options.xml mit den übrigen Optionen von PduiOptions abgeglichen
        assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("<name>tobitFaxFolder</name>"));
    }
}
