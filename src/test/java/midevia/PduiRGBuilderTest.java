package midevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import cyvafen.OpenFile;
import zenderen.Gui;

/** Report Generator ohne Backend: Stapel-PDF, .rgp Datei über cyvafen.OpenFile und der Entwurf am Bildschirm. */
public class PduiRGBuilderTest
{
    private static final String FONTS = "/usr/share/fonts/truetype/liberation";

    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    private static String[] pdfPages(File pdf) throws Exception
    {
        PdfReader reader = new PdfReader(pdf.getPath());
        String[] result = new String[reader.getNumberOfPages()];
        for (int i = 0; i < result.length; i++) result[i] = new PdfTextExtractor(reader).getTextFromPage(i + 1);
        return result;
    }

    private File write(String name, String content) throws Exception
    {
        File f = new File(myTmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /** Stapelbetrieb: eine Seite je Datensatz; ein fehlendes Layout ergibt leere Seiten statt eines Abbruchs. */
    @Test(timeout = 60000)
    public void batchConstructorWritesOnePagePerRecord() throws Exception
    {
        Gui.getOptions().setPdfFontDir(FONTS);
        File rgd = write("a.rgd", "RGDF0100UTF-8\n<areadocument>\n<areapage>\n<D>\n595\n<E>\n842\n<reportid>\n1\n<areatext>\n"
            + "<B>\n56\n<C>\n56\n<D>\n300\n<E>\n20\n<F>\nkunde\n<text>\nKunde\n<end>\n<end>\n<end>\n");
        File rgm = write("a.rgm", "Dokument\nkunde=Meier AG\ndataset\nkunde=Schulz KG\n");
        File pdf = new File(myTmp.getRoot(), "a.pdf");
        new PduiRGBuilder(rgd.getPath(), new PduiRGFileDataImport(rgm.getPath()), pdf.getPath());
        assertArrayEquals(new String[] { "Meier AG", "Schulz KG" }, pdfPages(pdf));
        new PduiRGBuilder(new File(myTmp.getRoot(), "fehlt.rgd").getPath(), new PduiRGFileDataImport(rgm.getPath()), pdf.getPath());
        assertArrayEquals(new String[] { "", "" }, pdfPages(pdf));
    }

    /** Entwurf als PDF: jede PDF Seite zeigt ihre eigene Entwurfsseite, nicht die aktuelle. */
    @Test(timeout = 60000)
    public void designPdfShowsEachDesignPage() throws Exception
    {
        final File rgd = write("c.rgd", "RGDF0100UTF-8\n<areadocument>\n<areapage>\n<D>\n595\n<E>\n842\n<areatext>\n<B>\n56\n<C>\n56\n"
            + "<D>\n300\n<E>\n20\n<text>\nSeite 1\n<end>\n<end>\n<areapage>\n<D>\n595\n<E>\n842\n<areatext>\n<B>\n56\n<C>\n56\n"
            + "<D>\n300\n<E>\n20\n<text>\nSeite 2\n<end>\n<end>\n<end>\n");
        final File pdf = new File(myTmp.getRoot(), "c.pdf");
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            PduiRGBuilder b = new PduiRGBuilder(FONTS, false, PduiRGBuilder.DISPOSE_ON_CLOSE);
            b.getRGDocument().loadDocument(rgd.getPath());
            b.createPDF(pdf.getPath(), null);
            b.dispose();
        } });
        assertArrayEquals(new String[] { "Seite 1", "Seite 2" }, pdfPages(pdf));
    }

    /** Verkettete Textflächen: passt der Text in die erste, bleibt die Folgefläche leer; keine Zeile doppelt. */
    @Test(timeout = 60000)
    public void chainedTextAreaAddsNoLineTwice() throws Exception
    {
        Gui.getOptions().setPdfFontDir(FONTS);
        File rgd = write("d.rgd", "RGDF0100UTF-8\n<areadocument>\n<areapage>\n<D>\n595\n<E>\n842\n<reportid>\n1\n<areatext>\n"
            + "<A>\n11\n<B>\n56\n<C>\n56\n<D>\n150\n<E>\n200\n<F>\nt1\n<end>\n<areatext>\n<A>\n12\n<B>\n56\n<C>\n400\n"
            + "<D>\n150\n<E>\n200\n<previoustextflowarea>\n11\n<text>\nx\n<end>\n<end>\n<end>\n");
        File rgm = write("d.rgm", "Dokument\nt1=eins zwei drei vier fuenf sechs sieben acht neun zehn elf zwoelf\n");
        File pdf = new File(myTmp.getRoot(), "d.pdf");
        new PduiRGBuilder(rgd.getPath(), new PduiRGFileDataImport(rgm.getPath()), pdf.getPath());
        assertArrayEquals(new String[] { "eins zwei drei vier fuenf sechs\nsieben acht neun zehn elf\nzwoelf" }, pdfPages(pdf));
    }

    /** cyvafen.OpenFile zeigt eine .rgp (ProPrt Druckdatei) an; ESC P schreibt sie als PDF und schließt das Fenster. */
    @Test(timeout = 60000)
    public void openFileShowsRgpFile() throws Exception
    {
        Gui.getOptions().setPdfFontDir(FONTS);
        File pdf = new File(myTmp.getRoot(), "b.pdf");
        File rgp = write("b.rgp", "Erste Zeile\n\u001bFFett\u001bf normal\n\u001bP@" + pdf + "@auto@\n");
        OpenFile packet = new OpenFile();
        packet.setArgument(rgp.getPath());
        packet.execute();
        while (pdf.length() == 0) Thread.sleep(100);
        Thread.sleep(500);
        assertArrayEquals(new String[] { "Erste Zeile\nFett normal" }, pdfPages(pdf));
    }

    /** Entwurf: Text, Tabelle und Barcode mit der Maus platzieren, speichern, wieder öffnen, Vorschau als PDF. */
    @Test(timeout = 60000)
    public void designerPlacesSavesOpensAndPreviews() throws Exception
    {
        System.setProperty("pdfFontDir", FONTS);
        PduiRGTestInterface.main(new String[0]);
        PduiRGBuilder builder = null;
        while (builder == null || !builder.isShowing())
        {
            Thread.sleep(200);
            for (Frame f : Frame.getFrames()) if (f instanceof PduiRGBuilder && f.isShowing()) builder = (PduiRGBuilder) f;
        }
        Robot robot = new Robot();
        robot.setAutoDelay(40);
        robot.delay(500);
        Component area = find(builder, PduiRGDrawingArea.class, null);
        String[] tools = { "Text Rahmen", "Tabelle Rahmen", "Barcode Rahmen" };
        for (int i = 0; i < tools.length; i++)
        {
            click(robot, find(builder, AbstractButton.class, tools[i]), 10, 10);
            Point p = area.getLocationOnScreen();
            robot.mouseMove(p.x + 50, p.y + 50 + 150 * i);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            for (int x = 80; x <= 250; x += 30) robot.mouseMove(p.x + x, p.y + 100 + 150 * i);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        File rgd = new File(myTmp.getRoot(), "entwurf.rgd");
        chooseFile(robot, find(builder, AbstractButton.class, "save"), rgd);
        while (rgd.length() == 0) Thread.sleep(100);
        String saved = new String(Files.readAllBytes(rgd.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<areatext>") && saved.contains("<areatable>") && saved.contains("<areabarcode>"));
        click(robot, find(builder, AbstractButton.class, "new"), 10, 10);
        chooseFile(robot, find(builder, AbstractButton.class, "open"), rgd);
        click(robot, find(builder, AbstractButton.class, "mode"), 10, 10);
        robot.waitForIdle();
        assertTrue(builder.isInPreviewMode());
        final PduiRGBuilder b = builder;
        final File pdf = new File(myTmp.getRoot(), "entwurf.pdf");
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.createPDF(pdf.getPath(), null); b.dispose(); } });
        assertArrayEquals(new String[] { "Text\n0 000000 000000" }, pdfPages(pdf));
        // Code 128 hat keine Standardgrößen: frei skalierbar
        assertEquals(0, new PduiRGBarcodeProperties("1", true, 5, true, 2, 20, 10, 0, 8f).getBarcodeDimension());
    }

    /** Eine Etikettenseite behält beim Speichern und Laden die Zahl ihrer Etiketten. */
    @Test
    public void labelPageKeepsItsLabelCount() throws Exception
    {
        PduiRGPage page = new PduiRGPage(1, 0, 0);
        page.addLabelToPage();
        StringWriter saved = new StringWriter();
        page.write(new PrintWriter(saved));
        BufferedReader r = new BufferedReader(new StringReader(saved.toString()));
        r.readLine();
        PduiRGPage loaded = new PduiRGPage(1, 0, 0);
        loaded.read(r);
        assertEquals(2, loaded.getActiveLabelID());
    }

    /** Die Schriftgrößenauswahl nimmt jede Größe an und meldet eine Auswahl einmal, mit ihrem Kommando. */
    @Test(timeout = 30000)
    public void pointsizeChooserTakesAnySizeAndReportsOnce() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            PduiRGPointsizeChooser chooser = new PduiRGPointsizeChooser(13);
            assertEquals(13, chooser.getPointSize());
            final List<String> commands = new ArrayList<String>();
            chooser.setActionListener(e -> commands.add(e.getActionCommand()));
            chooser.setBasicActionCommand("size");
            chooser.setPointSize(14);
            ((JComboBox) chooser.getComponent(0)).setSelectedItem("16");
            assertEquals(Arrays.asList("size"), commands);
        } });
    }

    /** Sucht eine Komponente der Klasse, bei Schaltflächen nach Tooltip oder Kommando. */
    private static Component find(Container c, Class<?> type, String name)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child) && (name == null || name.equals(((AbstractButton) child).getToolTipText())
                || name.equals(((AbstractButton) child).getActionCommand()))) return child;
            if (child instanceof Container)
            {
                Component found = find((Container) child, type, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Robot robot, Component c, int x, int y)
    {
        Point p = c.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    /** Klickt die Schaltfläche und tippt im Dateidialog, sobald er den Fokus hat, den Namen, dann Enter. */
    private static void chooseFile(Robot robot, Component button, File f) throws InterruptedException
    {
        click(robot, button, 10, 10);
        while (!(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() instanceof Dialog)) Thread.sleep(100);
        for (char ch : f.getPath().toCharArray())
        {
            int code = KeyEvent.getExtendedKeyCodeForChar(ch);
            if (Character.isUpperCase(ch)) robot.keyPress(KeyEvent.VK_SHIFT);
            robot.keyPress(code);
            robot.keyRelease(code);
            if (Character.isUpperCase(ch)) robot.keyRelease(KeyEvent.VK_SHIFT);
        }
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        robot.delay(500);
        robot.waitForIdle();
    }
}
