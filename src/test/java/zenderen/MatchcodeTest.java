package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import garvinia.GarviNia;
import midevia.PduiRGBuilder;

/** Matchcode-Suche (bt, aj, dg) gegen den Stand-in; die Liste als Datei und als PDF. */
public class MatchcodeTest
{
    private static final String FORM = "ae\tf1\t@" + StandIn.FORM + "\t0\t\t1\tKunden\t0\t0\t40\t10\t0";
    /** Suchfeld NAME, Spalten KDNR und NAME, Mehrfachauswahl */
    private static final String OPEN = "bt\tfm\t1\t2\tNAME\t20\t0\tKDNR\t6\tNAME\t20\t1";
    /** Eingabe im Suchfeld; F7 sucht mit dem Ereigniscode 7 */
    private static final String SEARCH = "ai\tfm\t0\t0\t1\tNAME\ttc\t\t3\tf7\t7\tSuchen\taccept\t93\tOK\tinterrupt\t94\tAbbruch"
        + "\t0\t0\t0\t\t\t0\t0\t0\tNAME\t0\t0";
    /** Drei Treffer, als neue Zeilen eingefügt */
    private static final String ROWS = "aj\tfm\t1\t0\t0\t0\t0\t3\ttargetArray\t1\ttargetArray\t2\ttargetArray\t3"
        + "\t6\tKDNR@1\tNAME@1\tKDNR@2\tNAME@2\tKDNR@3\tNAME@3\t6\t12\tMeier\t5\tMaier\t7\tMayer\t6\tti\ttc\tti\ttc\tti\ttc\t6\t0\t0\t0\t0\t0\t0";
    /** Auswahl in der Liste mit so vielen Zeilen; Enter beendet sie */
    private static String pick(int rows)
    {
        return "ai\tfm\t1\t" + rows + "\t1\ttargetArray@1\ttc\t\t2\taccept\t93\tOK\tinterrupt\t94\tAbbruch\t0\t0\t0\t\t\t0\t0\t0\t\t0\t0";
    }

    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    /** Sortiert nach KDNR (5 Maier, 7 Mayer, 12 Meier) werden Mayer und Meier gewählt: dg meldet ihre Zeilen wie gesendet. */
    @Test(timeout = 90000)
    public void pickedRowsOfTheSortedListGoBackInTheOrderSent() throws Exception
    {
        forgetColumns();
        try (StandIn s = new StandIn("secret", "bc\t110", FORM, OPEN, SEARCH, "wait\tfm.zc", ROWS, pick(3), "wait\tfm.zf", "dg\tfm", "aa")) {
            s.startClient("secret");
            s.waitFor("event\tfm.zw");
            StandIn.waitForFocus("Matchcode-Suche");
            StandIn.type("Mei", KeyEvent.VK_F7);
            s.waitFor("send\tai\tfm\t1");
            StandIn.click(90, 74, 0);
            StandIn.click(300, 107, 0);
            StandIn.click(300, 123, KeyEvent.VK_CONTROL);
            StandIn.type(KeyEvent.VK_ENTER);
            s.clientExitCode();
            String out = s.myOut.toString();
            assertTrue(out, out.contains("event\tfm.zg\tNAME\\x08Mei\t"));
            assertTrue(out, out.contains("event\tfm.zc\t7\t"));
            assertTrue(out, out.contains("send\tdg\tfm\nanswer\t2\nanswer\t2\nanswer\t0\n"));
        }
        finally {
            forgetColumns();
        }
    }

    /** Die zweite Suche findet nichts: "bl" leert die Liste, dg meldet keine Zeile. */
    @Test(timeout = 90000)
    public void searchWithoutHitsEmptiesTheListAndPicksNothing() throws Exception
    {
        forgetColumns();
        try (StandIn s = new StandIn("secret", "bc\t110", FORM, OPEN, SEARCH, "wait\tfm.zc", ROWS, SEARCH, "wait\tfm.zc",
                "bl\tfm\ttargetArray", pick(0), "wait\tfm.zf", "dg\tfm", "aa")) {
            s.startClient("secret");
            s.waitFor("event\tfm.zw");
            StandIn.waitForFocus("Matchcode-Suche");
            StandIn.type("Mei", KeyEvent.VK_F7);
            s.waitFor("send\taj");
            StandIn.type("x", KeyEvent.VK_F7);
            s.waitFor("send\tai\tfm\t1");
            StandIn.type(KeyEvent.VK_ENTER);
            s.clientExitCode();
            String out = s.myOut.toString();
            assertTrue(out, out.contains("event\tfm.zg\tNAME\\x08x\t"));
            assertTrue(out, out.contains("send\tdg\tfm\nanswer\t0\n"));
        }
        finally {
            forgetColumns();
        }
    }

    /** Export über den Dateidialog: mit Spalten- und Zeilentrenner oder in festen Spaltenbreiten. */
    @Test(timeout = 30000)
    public void listIsSavedWithSeparatorsOrInFixedWidth() throws Exception
    {
        PduiMatchcodeTable table = list(new String[] { "NR", "KUNDE" }, Arrays.asList("12\tMeier", "5\tMaier"));
        SwingUtilities.invokeAndWait(() -> table.setFieldSizes(new int[] { 4, 7 }));
        assertEquals("12;Meier;\n5;Maier;\n", save(table, 1, 2));
        assertEquals("12  Meier  \r\n5   Maier  \r\n", save(table, 4, 1));
    }

    /** So viele Zeilen, wie die erste Seite fasst (die erste mit Bild, die zweite rot); die Summe steht auf der zweiten. */
    @Test(timeout = 60000)
    public void listIsPrintedAsPdfWithColourImageAndSum() throws Exception
    {
        // Wie viele Zeilen eine Seite fasst, hängt vom Papier des Standarddruckers ab
        String page = new PdfTextExtractor(pdf(60)).getTextFromPage(1);
        int n = page.split("\n").length - 1;
        PdfReader reader = pdf(n);
        assertEquals(2, reader.getNumberOfPages());
        String first = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(first, first.startsWith("NR KUNDE BILD\n1 Kunde1\n2 Kunde2\n") && first.endsWith("\n" + n + " Kunde" + n));
        assertEquals("NR KUNDE BILD\n" + n * (n + 1) / 2, new PdfTextExtractor(reader).getTextFromPage(2));
        String content = new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1);
        assertTrue(content.contains("1 0 0 rg") && content.contains(" Do"));
    }

    /** Die Liste mit n Zeilen als PDF aus dem Report-Generator. */
    private PdfReader pdf(int n) throws Exception
    {
        File image = new File(myTmp.getRoot(), "bild.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        List<String> rows = new ArrayList<String>();
        for (int i = 1; i <= n; i++)
            rows.add(i + "\t" + (i == 2 ? "<c>FF0000</c>" : "") + "Kunde" + i + "\t" + (i == 1 ? "<img>" + image + "</img>" : ""));
        PduiMatchcodeTable table = list(new String[] { "NR", "KUNDE", "BILD" }, rows);
        File pdf = new File(myTmp.getRoot(), "liste" + n + ".pdf");
        SwingUtilities.invokeAndWait(() -> {
            table.openReportGenerator();
            for (Frame f : Frame.getFrames()) {
                if (f instanceof PduiRGBuilder && f.isDisplayable()) {
                    ((PduiRGBuilder) f).createPDF(pdf.getPath(), null);
                    f.dispose();
                }
            }
        });
        return new PdfReader(pdf.getPath());
    }

    /** Füllt eine Liste wie PduiMatchcodeFrame.displayData: "Spalte@Zeile", die erste Spalte ti, die übrigen tc. */
    private static PduiMatchcodeTable list(String[] columns, List<String> rows) throws Exception
    {
        Gui.getOptions().setPdfFontDir("/usr/share/fonts/truetype/liberation");
        PduiMatchcodeTable[] table = new PduiMatchcodeTable[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new PduiMatchcodeTable(new JFrame(), columns);
            for (int r = 0; r < rows.size(); r++) {
                String[] cells = rows.get(r).split("\t", -1);
                for (int c = 0; c < cells.length; c++) {
                    table[0].setDbType(columns[c] + "@" + (r + 1), c == 0 ? "ti" : "tc");
                    table[0].setData(columns[c] + "@" + (r + 1), cells[c]);
                }
            }
        });
        return table[0];
    }

    /** Speichert über den Dialog mit der Wahl der Spalten- und Zeilentrenner (Listenplätze) und liest die Datei. */
    private String save(PduiMatchcodeTable table, int column, int line) throws Exception
    {
        File file = new File(myTmp.getRoot(), "liste" + column + ".txt");
        FutureTask<Void> saving = new FutureTask<Void>(() -> table.openSaveDialog(table), null);
        SwingUtilities.invokeLater(saving);
        List<PduiMatchcodeSaveDialog> dialogs = new ArrayList<PduiMatchcodeSaveDialog>();
        while (dialogs.isEmpty()) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w.isShowing()) all(w, PduiMatchcodeSaveDialog.class, dialogs);
        }
        PduiMatchcodeSaveDialog dialog = dialogs.get(0);
        SwingUtilities.invokeAndWait(() -> {
            List<JComboBox> boxes = all(dialog.getAccessory(), JComboBox.class, new ArrayList<JComboBox>());
            boxes.get(0).setSelectedIndex(column);
            boxes.get(1).setSelectedIndex(line);
            dialog.setSelectedFile(file);
            dialog.approveSelection();
        });
        saving.get();
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static <T> List<T> all(Component c, Class<T> type, List<T> result)
    {
        if (type.isInstance(c)) result.add(type.cast(c));
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) all(child, type, result);
        return result;
    }

    /** Vergisst gespeicherte Spaltenbreiten der Liste KDNR, NAME (PduiMatchcodeTable), damit Kopf und Zeilen an ihrem Platz sind. */
    private static void forgetColumns() throws Exception
    {
        Preferences prefs = Preferences.userRoot().node("/prodress/PduiMatchcodeTable");
        prefs.remove(GarviNia.getMD5Hash("KDNR:NAME:"));
        prefs.flush();
    }

    /** Die Vorschlagsliste am Bildschirmrand: Zeilen ungleicher Länge, bei jedem Zeigen am selben Platz. */
    @Test(timeout = 30000)
    public void suggestionListWithUnevenLinesStaysInPlace() throws Exception
    {
        final JFrame frame = new JFrame();
        final JTextField field = new JTextField(5);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            frame.add(field);
            frame.pack();
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            frame.setLocation(screen.x + screen.width - frame.getWidth(), screen.y + screen.height - frame.getHeight());
            frame.setVisible(true);
        } });
        while (!field.isShowing()) Thread.sleep(100);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            PduiToolTip tip = PduiToolTip.getSharedInstance();
            tip.setParent(field);
            tip.setTextLines(new ArrayList<String[]>(Arrays.<String[]>asList(new String[] { "1", "Meier AG" })));
            tip.show();
            tip.setTextLines(new ArrayList<String[]>(Arrays.asList(new String[] { "1" }, new String[] { "2", "Meier AG" }, new String[] { "3" })));
            tip.show();
            Point shown = tip.pane.getLocationOnScreen();
            tip.setParent(field);
            tip.show();
            assertEquals(tip.pane.getLocationOnScreen(), shown);
            tip.kill();
            frame.dispose();
        } });
    }
}
