package zenderen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import garvinia.GarviNia;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;

/** Der Maskendesigner: Formular speichern und wieder laden, die Batch-Schlüssel und der Import einer .per-Datei. */
public class PduiBuilderTest
{
    private static final Charset CP1252 = Charset.forName("windows-1252");

    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    /** Legt im Designer ein Formular an (Text, Eingabefeld mit Hilfetexten, Schaltfläche), speichert es und gibt die IDs zurück. */
    private String[] makeForm(final File f) throws Exception
    {
        final Gui gui = new Gui();
        gui.setAllowsShow(false);
        return (String[]) new JGSwingCmd()
        {
            public Object runWithReturn()
            {
                PduiBuilder b = new PduiBuilder(null, gui);
                PduiEditText edit = new PduiEditText(10);
                edit.setName("kunde");
                edit.setRequired(true);
                edit.getAssistantText().add("", "Allgemeine Hilfe", false);
                edit.getAssistantText().add("kasse", "Hilfe Kasse", false);
                PduiControl[] controls = { new PduiStaticText("Straße"), edit, new PduiButton("Suchen", 0L) };
                for (int i = 0; i < controls.length; i++)
                {
                    controls[i].setBuilder(b);
                    controls[i].setDesignTime(true);
                    controls[i].setShape(new Rectangle(10, 10 + 40 * i, 120, 24));
                    b.getMainGroup().add(controls[i]);
                }
                b.rehashMembers();
                b.repaint();
                save(b, f);
                b.dispose();
                return new String[] { edit.getControlID(), controls[2].getControlID() };
            }
        }.go();
    }

    static void save(PduiBuilder b, File f)
    {
        try
        {
            Method saveAs = PduiBuilder.class.getDeclaredMethod("saveAs", File.class);
            saveAs.setAccessible(true);
            assertTrue((Boolean) saveAs.invoke(b, f));
        }
        catch (ReflectiveOperationException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    private static String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()), CP1252);
    }

    /** Der Speicherzeitpunkt ist der einzige Unterschied zweier Speicherungen desselben Formulars. */
    private static String withoutTimestamp(File f) throws Exception
    {
        return read(f).replaceAll("<TiMeStAmP>\\d+</TiMeStAmP>", "");
    }

    /** Startet den Designer wie auf der Kommandozeile und gibt seine Ausgabe zurück. */
    private String runBuilder(String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djava.util.prefs.userRoot=" + myTmp.getRoot(),
                "-cp", System.getProperty("java.class.path"), "zenderen.PduiBuilder"));
        cmd.addAll(Arrays.asList(args));
        File out = new File(myTmp.getRoot(), "out.txt");
        Process p = new ProcessBuilder(cmd).directory(myTmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(60, TimeUnit.SECONDS))
        {
            p.destroyForcibly();
            throw new AssertionError("PduiBuilder " + cmd.subList(6, cmd.size()) + " hängt: " + read(out));
        }
        String text = new String(Files.readAllBytes(out.toPath()));
        assertEquals(text, 0, p.exitValue());
        return text;
    }

    @Test(timeout = 60000)
    public void savedFormReadsBackUnchanged() throws Exception
    {
        final File a = new File(myTmp.newFolder("a"), "form.prf");
        final File b = new File(myTmp.newFolder("b"), "form.prf");
        final File c = new File(myTmp.newFolder("c"), "form.prf");
        makeForm(a);
        final Gui gui = new Gui();
        gui.setAllowsShow(false);
        final byte[] data = Files.readAllBytes(a.toPath());
        new JGSwingCmd()
        {
            public void run()
            {
                PduiBuilder loaded = new PduiBuilder(a.getPath(), gui);
                save(loaded, b);
                loaded.dispose();
                PduiBuilder fromString = new PduiBuilder(null, gui);
                fromString.loadFromString(data);
                fromString.repaint();
                save(fromString, c);
                fromString.dispose();
            }
        }.go();
        assertEquals(withoutTimestamp(a), withoutTimestamp(b));
        assertEquals(withoutTimestamp(a), withoutTimestamp(c));
        assertArrayEquals(Files.readAllBytes(new File(a.getParent(), "form.prh").toPath()),
                Files.readAllBytes(new File(b.getParent(), "form.prh").toPath()));
    }

    @Test(timeout = 120000)
    public void printStringsGoesThroughEveryFormOfAFolder() throws Exception
    {
        File dir = myTmp.newFolder("forms");
        makeForm(new File(dir, "eins.prf"));
        makeForm(new File(dir, "zwei.PRF"));
        Files.copy(new File("stubs/backend/controls.prf").toPath(), new File(dir, "controls.prf").toPath());
        String out = runBuilder("-file", dir.getPath(), "-printstrings", "1");
        assertTrue(out, out.contains("Aktuelle Datei: eins.prf") && out.contains("Aktuelle Datei: zwei.PRF"));
        assertEquals(out, 2, out.split("\"Straße\"", -1).length - 1);
        assertTrue(out, out.contains("\"Suchen\"") && out.contains("\"Ein Textblock\"") && out.contains("\"30 %\""));
    }

    @Test(timeout = 60000)
    public void writeLatexTakesTheHelpTextOfTheToken() throws Exception
    {
        makeForm(new File(myTmp.getRoot(), "form.prf"));
        runBuilder("-file", "form.prf", "-writelatex", "hilfe.tex", "-latextoken", "kasse");
        String tex = read(new File(myTmp.getRoot(), "hilfe.tex"));
        assertTrue(tex, tex.contains("\\includegraphics[scale=0.4]{hilfe_1.jpg}"));
        assertTrue(tex, tex.contains("\\item[1.1]\nHilfe Kasse\n\\end{description}"));
        assertTrue(new File(myTmp.getRoot(), "hilfe_1.jpg").length() > 0);
    }

    @Test(timeout = 60000)
    public void saveRewritesTheForm() throws Exception
    {
        File f = new File(myTmp.getRoot(), "form.prf");
        makeForm(f);
        String before = withoutTimestamp(f);
        f.setLastModified(0);
        runBuilder("-file", "form.prf", "-save", "x");
        assertTrue(f.lastModified() > 0);
        assertEquals(before, withoutTimestamp(f));
    }

    @Test(timeout = 60000)
    public void checkIdsRepairsDuplicateIds() throws Exception
    {
        File f = new File(myTmp.getRoot(), "form.prf");
        String[] ids = makeForm(f);
        // Die Schaltfläche bekommt die ID des Eingabefelds.
        String form = read(f).replace(ids[1].length() + " " + ids[1], ids[0].length() + " " + ids[0]);
        Files.write(f.toPath(), form.getBytes(CP1252));
        String out = runBuilder("-file", "form.prf", "-checkids", "x");
        assertTrue(out, out.contains("Fixed duplicate ID " + ids[0]));
        form = read(f);
        assertEquals(form, form.indexOf(" " + ids[0]), form.lastIndexOf(" " + ids[0]));
    }

    @Test(timeout = 60000)
    public void propertiesAreWrittenBesideTheForm() throws Exception
    {
        makeForm(new File(myTmp.newFolder("forms"), "form.prf"));
        runBuilder("-file", "forms", "-properties", "x");
        String properties = new String(Files.readAllBytes(new File(myTmp.getRoot(), "forms/form.properties").toPath()));
        assertTrue(properties, properties.contains("Strasse=Straße\n"));
        assertTrue(properties, properties.contains("Suchen=Suchen\n"));
    }

    /** Im Eigenschaften-Dialog (der Input-Manager ist dort nicht Fokusmanager) setzt ein Klick den Cursor in ein Textfeld. */
    @Test(timeout = 60000)
    public void clickOpensThePropertyField() throws Exception
    {
        assertTrue((Boolean) new JGSwingCmd()
        {
            public Object runWithReturn()
            {
                javax.swing.FocusManager old = GarviNia.setFocusManager(null);
                PduiEditText edit = new PduiEditText("name");
                edit.setDesignTime(false);
                JGScrollableArea area = (JGScrollableArea) edit.getComponent();
                edit.mousePressed(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
                GarviNia.setFocusManager(old);
                return area.isEditingCell();
            }
        }.go());
    }

    /** Braucht die Bibliothek aus stubs/prfimport (build.sh) im java.library.path. */
    @Test(timeout = 60000)
    public void importReadsTheScreenOfA4glForm() throws Exception
    {
        System.loadLibrary("prfimportdll");
        Files.write(new File(myTmp.getRoot(), "kunde.per").toPath(), ("DATABASE formonly\nSCREEN\n{\n"
                + " Straße [f001      ] [f002]\n [f003 ]\n [f003 ]\n}\nEND\nATTRIBUTES\n"
                + "f001 = formonly.strasse, REQUIRED, UPSHIFT;\nf002 = formonly.typ, WIDGET=\"COMBO\", INCLUDE=(\"A\" TO \"C\");\n"
                + "f003 = pos.menge, NOENTRY;\nEND\nINSTRUCTIONS\nSCREEN RECORD sa_pos[2] (pos.*)\nEND\n"
                + "KEYS\nF5 = \"Suchen\"\nEND\n").getBytes(CP1252));
        runBuilder("-import", "kunde.per");
        final File f = new File(myTmp.getRoot(), "kunde.prf");
        final Gui gui = new Gui();
        gui.setAllowsShow(false);
        String form = (String) new JGSwingCmd()
        {
            public Object runWithReturn()
            {
                PduiBuilder b = new PduiBuilder(f.getPath(), gui);
                PduiEditText strasse = (PduiEditText) b.findControlsByName("strasse").get(0);
                PduiScreenRecord record = b.getScreenRecordManager().getMember(0);
                String result = strasse.isRequired() + " " + strasse.isUpshift() + " " + strasse.isDownshift()
                        + " " + b.findControlsByName("typ").get(0).getClass().getSimpleName()
                        + " " + ((PduiControl) b.findControlsByName("menge").get(0)).getLineCount()
                        + " " + record.getName() + " " + b.getHotkeyOptions().getSize();
                b.dispose();
                return result;
            }
        }.go();
        assertEquals("true true false PduiMatchedEdit 2 sa_pos 1", form);
        assertTrue(read(f), read(f).contains("6 Straße"));
    }
}
