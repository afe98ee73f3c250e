package zenderen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Die Streams des Backends (au, av, bz, aw, dk, cd) gegen den Stand-in: Druckdatei, HTML, Datei und
 * Report mit PDF, E-Mail und Automail.
 */
public class StreamTest
{
    /** Eine Seite mit einem Textfeld an der Adresse "kunde". */
    static final String LAYOUT = "RGDF0100UTF-8\n<areadocument>\n<pagewidth>\n595.0\n<pageheight>\n842.0\n<areapage>\n"
        + "<D>\n595\n<E>\n842\n<reportid>\n1\n<areatext>\n<B>\n56\n<C>\n56\n<D>\n300\n<E>\n40\n<F>\nkunde\n<text>\nKunde\n<end>\n<end>\n<end>\n";

    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    /** ini mit Schriftverzeichnis, Druck- und Anzeigeprogramm (Skripte, die ihre Datei nach name.out kopieren) und Mailserver. */
    private File ini(int smtpPort) throws Exception
    {
        String ini = "[Gui]\nupdaterURL \"\"\npdfFontDir \"/usr/share/fonts/truetype/liberation\"\n"
            + "printPrg \"" + script("print") + "\"\nhtmlViewer \"" + script("view") + "\"\n"
            + "emailHost \"127.0.0.1:" + smtpPort + "\"\nemailFromAddress \"client@mail.example\"\n";
        File f = myTmp.newFile("t.ini");
        Files.write(f.toPath(), ini.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String script(String name) throws Exception
    {
        // Der Client setzt den Dateinamen für das Druckprogramm in Anführungszeichen.
        File f = myTmp.newFile(name + ".sh");
        Files.write(f.toPath(), ("#!/bin/sh\ncp \"$(echo \"$1\" | tr -d '\"')\" " + out(name) + "\n").getBytes(StandardCharsets.UTF_8));
        f.setExecutable(true);
        return f.getPath();
    }

    private File out(String name)
    {
        return new File(myTmp.getRoot(), name + ".out");
    }

    /** Skriptfeld: Zeilenumbrüche und Backslashes wie der Stand-in sie erwartet. */
    static String esc(String s)
    {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t").replace("\u001b", "\\x1b");
    }

    static String[] pdfPages(File pdf) throws Exception
    {
        PdfReader reader = new PdfReader(pdf.getPath());
        String[] result = new String[reader.getNumberOfPages()];
        for (int i = 0; i < result.length; i++) result[i] = new PdfTextExtractor(reader).getTextFromPage(i + 1);
        return result;
    }

    private static String waitForFile(File f) throws Exception
    {
        while (!f.exists() || f.length() == 0) Thread.sleep(100);
        Thread.sleep(200);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** Report: Layout und Datensätze (.rgm) werden zum PDF gemischt, als Mail verschickt, der erste Satz als Automail. */
    @Test(timeout = 90000)
    public void reportStreamWritesPdfAndSendsMailAndAutomail() throws Exception
    {
        int port = freePort();
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        File pdf = new File(myTmp.getRoot(), "report.pdf");
        String data = "kunde=Meier AG\nautomailaddress=meier@mail.example\nautomailsubject=Ihre Rechnung\n"
            + "dataset\nkunde=Schulz\\nKG \\\\ Co\n";
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "au\t4\t" + esc(LAYOUT),
                "av\t1\t" + esc(data),
                "bz\t1\tCREATEPDF\t" + pdf,
                "bz\t1\tSENDMAIL\t1",
                "bz\t1\tEMAILRECIPIENT\tchef@mail.example",
                "bz\t1\tEMAILSUBJECT\tAlle Rechnungen",
                "bz\t1\tAUTOMAILDIRECTMAIL\t1",
                "aw\t1",
                "ci\t3",
                "aa")) {
            s.startClient(ini(port), "secret");
            assertEquals(3, s.clientExitCode());
            assertArrayEquals(new String[] { "Meier AG", "Schulz\nKG \\ Co" }, pdfPages(pdf));
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(2, mails.length);
            assertEquals("chef@mail.example", mails[0].getAllRecipients()[0].toString());
            assertEquals("Alle Rechnungen", mails[0].getSubject());
            assertEquals("meier@mail.example", mails[1].getAllRecipients()[0].toString());
            assertEquals("Ihre Rechnung", mails[1].getSubject());
            File attachment = new File(myTmp.getRoot(), "automail.pdf");
            ((javax.mail.internet.MimeBodyPart) ((MimeMultipart) mails[1].getContent()).getBodyPart(1)).saveFile(attachment);
            assertArrayEquals(new String[] { "Meier AG" }, pdfPages(attachment));
        } finally {
            smtp.stop();
        }
    }

    /** Druckdatei: mit "midevia" zeigt der Report Generator sie an und schreibt das PDF (ESC P), sonst bekommt das Druckprogramm sie. */
    @Test(timeout = 90000)
    public void printStreamRendersProprtOrCallsPrintProgram() throws Exception
    {
        File pdf = new File(myTmp.getRoot(), "druck.pdf");
        String prn = "Rechnung \u001bFNr. 42\u001bf\n\u001bR@10@10@100@50@1@Zweite Zeile\n\u001bP@" + pdf + "@auto@\n";
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "au\t1\t",
                "av\t1\t" + esc(prn),
                "bz\t1\tprintprg\tmidevia",
                "aw\t1",
                "au\t1\t",
                "av\t2\tDruckzeile\\n",
                "aw\t2",
                "ci\t3",
                "aa")) {
            s.startClient(ini(freePort()), "secret");
            assertEquals(3, s.clientExitCode());
            assertArrayEquals(new String[] { "Rechnung Nr. 42\nZweite Zeile" }, pdfPages(pdf));
            assertEquals("Druckzeile\n", waitForFile(out("print")));
        }
    }

    /** Datei und HTML: dk liefert den Inhalt bis hierher, aw schließt die Datei bzw. zeigt sie im Anzeigeprogramm. */
    @Test(timeout = 90000)
    public void diskAndHtmlStreamsWriteTheirFiles() throws Exception
    {
        File disk = new File(myTmp.getRoot(), "liste.txt");
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "au\t3\t" + disk,
                "av\t1\tZeile 1\\n",
                "av\t1\tZeile 2\\n",
                "dk\t1",
                "aw\t1",
                "au\t2\t",
                "av\t2\t<html><body>Hallo</body></html>\\n",
                "aw\t2",
                "ci\t3",
                "aa")) {
            s.startClient(ini(freePort()), "secret");
            assertEquals(3, s.clientExitCode());
            assertTrue(s.myOut.toString(), s.myOut.toString().contains("send\tdk\t1\nanswer\tZeile 1\\nZeile 2\\n\n"));
            assertEquals("Zeile 1\nZeile 2\n", new String(Files.readAllBytes(disk.toPath()), StandardCharsets.ISO_8859_1));
            assertEquals("<html><body>Hallo</body></html>\n", waitForFile(out("view")));
        }
    }

    /** cd nennt die Drucker dieses Rechners; ein unbekannter Streamtyp bekommt kein Handle (-1). */
    @Test(timeout = 60000)
    public void listsPrintersAndRefusesUnknownStreamType() throws Exception
    {
        try (StandIn s = new StandIn("secret", "bc\t110", "cd", "au\t9\t", "ci\t3", "aa")) {
            s.startClient("secret");
            assertEquals(3, s.clientExitCode());
            StringBuilder expected = new StringBuilder("send\tcd\n");
            PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, null);
            expected.append("answer\t").append(printers.length).append('\n');
            for (PrintService p : printers) expected.append("answer\t").append(p.getName()).append('\n');
            String out = s.myOut.toString();
            assertTrue(out, out.contains(expected + "send\tau\t9\t\nanswer\t-1\n"));
        }
    }
}
