package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Der Setup-Dialog, wie ihn Gui.setupConfigFile öffnet, schreibt die ini über ZenderenSetupFile. */
public class SetupTest
{
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    /** Alle Komponenten des Typs in Einfügereihenfolge. */
    private static <T> List<T> find(Container c, Class<T> type, List<T> found)
    {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) find((Container) child, type, found);
        }
        return found;
    }

    /** Klickt den Knopf (oder Radioknopf) mit dieser Beschriftung. */
    private static void click(Setup dlg, String text)
    {
        for (AbstractButton b : find(dlg.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>()))
            if (text.equals(b.getText())) b.doClick();
    }

    @Test(timeout = 60000)
    public void okWritesServerDatabasesAndEnglishHotkeys() throws Exception
    {
        File ini = myTmp.newFile("zenderen.ini");
        Files.write(ini.toPath(), Arrays.asList("[Servers]", "\"Alt\",\"127.0.0.1 4715\"", "", "[Databases]", "demo", "",
            "[Hotkeys]", "f1,f1,1,nosync,\"Hilfe\",\"HELP\""));
        Setup dlg = new Setup(ini);
        List<JTextComponent> fields = find(dlg.getContentPane(), JTextComponent.class, new ArrayList<JTextComponent>());
        fields.get(0).setText("backend.local");
        fields.get(1).setText("4711");
        fields.get(2).setText("prod\ntest");
        click(dlg, Messages.getString("Setup.englisch"));
        click(dlg, "OK");
        assertEquals(Setup.OK_OPTION, dlg.getResult());
        assertEquals(Arrays.asList("[Servers]", "\"Server\",\"backend.local 4711\"", "", "[Databases]", "prod", "test", "",
            "[Hotkeys]", "f1,f1,1,nosync,\"Help\",\"HELP\""), Files.readAllLines(ini.toPath()).subList(0, 9));
    }

    /** Eine Serverzeile ohne Komma und Port: die anderen Abschnitte bleiben beim Schreiben erhalten. */
    @Test(timeout = 60000)
    public void malformedServerLineKeepsOtherSections() throws Exception
    {
        File ini = myTmp.newFile("zenderen.ini");
        Files.write(ini.toPath(), Arrays.asList("[Servers]", "\"Alt\"", "", "[Databases]", "demo", "", "[Login]", "user=demo"));
        Setup dlg = new Setup(ini);
        List<JTextComponent> fields = find(dlg.getContentPane(), JTextComponent.class, new ArrayList<JTextComponent>());
        fields.get(0).setText("backend.local");
        fields.get(1).setText("4711");
        click(dlg, "OK");
        assertEquals(Arrays.asList("[Servers]", "\"Server\",\"backend.local 4711\"", "", "[Databases]", "demo", "",
            "[Login]", "user=demo", ""), Files.readAllLines(ini.toPath()));
    }

    /** Die Zeilen des Gui-Abschnitts folgen den Vorgaben und gelten damit; doSetup wird 0. */
    @Test(timeout = 60000)
    public void guiLinesAreWrittenAfterTheDefaults() throws Exception
    {
        File ini = myTmp.newFile("zenderen.ini");
        Files.write(ini.toPath(), Arrays.asList("[Servers]", "\"Alt\",\"127.0.0.1 4715\"", "", "[Gui]", "cellWidth=9", "doSetup=1"));
        click(new Setup(ini), "OK");
        List<String> lines = Files.readAllLines(ini.toPath());
        assertEquals(Arrays.asList("cellWidth=9", "doSetup=0", ""), lines.subList(lines.size() - 3, lines.size()));
    }

    @Test(timeout = 60000)
    public void missingIniIsReportedAndNotCreated() throws Exception
    {
        File ini = new File(myTmp.getRoot(), "fehlt.ini");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            click(new Setup(ini), "OK");
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("L\u00f6schen Fehlgeschlagen"));
        assertFalse(ini.exists());
    }
}
