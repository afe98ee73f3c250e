package zenderen;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Einen mehrzeiligen Screen Record drucken: dd benennt die Spalten, de gibt Layout und Daten, der
 * Eintrag "Inhalte drucken" des Popups öffnet die Vorschau des Report Generators, daraus das PDF.
 */
public class ScreenRecordPrintTest
{
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void popupPrintsTheRecordWithColumnNamesLayoutAndData() throws Exception
    {
        // Screen-Array sa_pos[3] (menge, artikel), Format 24
        File form = myTmp.newFile("pos.prf");
        String edit = "0 0 1 0 0 0.0 0.5\n3\n%d %d 1 0 0 0 0 0 \n0 0 0 \n0\n";
        Files.write(form.toPath(), ("24\n1 0  0 0 1 0 0 0.0 0.5\n2 5 0 0\n2\n3 5 menge " + String.format(edit, 6, 6)
            + "3 7 artikel " + String.format(edit, 10, 10) + "0\n1\n6 sa_pos 3 2 5 menge 7 artikel\n0\n").getBytes(StandardCharsets.ISO_8859_1));
        // Layout: Fußzeile an der Adresse "lager"; die Tabelle füllt die Seite
        File rgd = myTmp.newFile("pos.rgd");
        Files.write(rgd.toPath(), ("RGDF0100UTF-8\n<areadocument>\n<pagewidth>\n595.0\n<pageheight>\n842.0\n<areapage>\n<D>\n595\n<E>\n842\n"
            + "<reportid>\n1\n<areatext>\n<B>\n56\n<C>\n780\n<D>\n300\n<E>\n20\n<F>\nlager\n<text>\nLager\n<end>\n<end>\n<end>\n").getBytes(StandardCharsets.UTF_8));
        File ini = myTmp.newFile("t.ini");
        Files.write(ini.toPath(), "[Gui]\nupdaterURL \"\"\npdfFontDir \"/usr/share/fonts/truetype/liberation\"\n".getBytes(StandardCharsets.UTF_8));
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 4; i++) rows.append("\tsa_pos.menge@" + i + "\ttc\t" + i * 10 + "\tsa_pos.artikel@" + i + "\ttc\tArt" + i);
        File pdf = new File(myTmp.getRoot(), "pos.pdf");
        try (StandIn s = new StandIn("secret", "bc\t110",
                "ae\tf2\t@" + form + "\t0\t\t1\tArray\t0\t0\t40\t12\t0",
                "dd\tf2\tmenge\tMenge",
                "dd\tf2\tartikel\tArtikel",
                "de\tf2\tsa_pos\t" + rgd + "\tlager=Lager Nord",
                "ai\tf2\t1\t4\t8" + rows + "\t0\t0\t0\t0\t\t\t0\t0\t0\t\t1\t0",
                "wait\tf2.zf")) { // der Stand-in wartet, bis der Test ihn beendet
            s.startClient(ini, "secret");
            s.waitFor("event\tf2.zw");
            StandIn.waitForFocus("Array");
            // Rechtsklick in eine Zeile, "Inhalte drucken"; in der Vorschau mit Pfeiltasten zu "PDF"
            Robot robot = new Robot();
            robot.mouseMove(20, 82);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            StandIn.click(80, 254, 0);
            StandIn.waitForFocus("Report Generator - pos.rgd");
            Object[] toPdf = new Object[13];
            Arrays.fill(toPdf, KeyEvent.VK_RIGHT);
            toPdf[12] = KeyEvent.VK_SPACE;
            StandIn.type(toPdf);
            StandIn.waitForFocus("Save");
            StandIn.type(pdf.getPath(), KeyEvent.VK_ENTER);
            while (pdf.length() == 0) Thread.sleep(100);
            Thread.sleep(500);
            assertArrayEquals(new String[] { "Lager Nord\nMenge Artikel\n10 Art1\n20 Art2\n30 Art3\n40 Art4" }, StreamTest.pdfPages(pdf));
        }
    }
}
