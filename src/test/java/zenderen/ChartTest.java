package zenderen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import garvinia.JGSwingCmd;

/**
 * Diagramme gegen den Stand-in: cz zeichnet Balken, Torte und die Report-Ansicht, ein Doppelklick
 * auf einen Balken meldet die Zeile (zi), dc druckt das Diagramm; Report und Druck gehen als PDF per Mail.
 */
public class ChartTest
{
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    /** Formular mit nur einem Diagramm "chart", gespeichert mit dem Writer des Designers. */
    private File chartForm() throws Exception
    {
        final File f = myTmp.newFile("chart.prf");
        final Gui gui = new Gui();
        gui.setAllowsShow(false);
        new JGSwingCmd()
        {
            public void run()
            {
                PduiBuilder b = new PduiBuilder(null, gui);
                PduiChart chart = new PduiChart();
                chart.setName("chart");
                chart.setBuilder(b);
                chart.setDesignTime(true);
                chart.setShape(new Rectangle(10, 10, 400, 250));
                b.getMainGroup().add(chart);
                b.rehashMembers();
                PduiBuilderTest.save(b, f);
                b.dispose();
            }
        }.go();
        return f;
    }

    /** aj: Felder und Werte abwechselnd, alle mit Typ tc und Attribut 0. */
    private static String display(String form, String... pairs)
    {
        int n = pairs.length / 2;
        StringBuilder names = new StringBuilder(), values = new StringBuilder(), types = new StringBuilder(), attrs = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
        {
            names.append('\t').append(pairs[i]);
            values.append('\t').append(pairs[i + 1]);
            types.append("\ttc");
            attrs.append("\t0");
        }
        return "aj\t" + form + "\t1\t0\t0\t0\t0\t0\t" + n + names + "\t" + n + values + "\t" + n + types + "\t" + n + attrs;
    }

    @Test(timeout = 60000)
    public void chartsAnswerReportAndPrintGoOutAsPdfAndAClickSendsTheRow() throws Exception
    {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        File ini = myTmp.newFile("t.ini");
        Files.write(ini.toPath(), ("[Gui]\nupdaterURL \"\"\npdfFontDir \"/usr/share/fonts/truetype/liberation\"\n"
            + "emailHost \"127.0.0.1:" + port + "\"\nemailFromAddress \"client@mail.example\"\n").getBytes(StandardCharsets.UTF_8));
        // Layout mit dem Diagramm des Formulars; die Tabelle kommt dazu und füllt die Seite
        File rgd = myTmp.newFile("chart.rgd");
        Files.write(rgd.toPath(), ("RGDF0100UTF-8\n<areadocument>\n<pagewidth>\n595.0\n<pageheight>\n842.0\n<areapage>\n<D>\n595\n<E>\n842\n"
            + "<reportid>\n1\n<areachart>\n<B>\n56\n<C>\n300\n<D>\n480\n<E>\n300\n<F>\nchart\n<end>\n<end>\n<end>\n").getBytes(StandardCharsets.UTF_8));
        String data = display("ctl", "chart.cl1@1", "Umsatz", "chart.ct1@1", "DECIMAL", "chart.cp1@1", "2",
            "chart.cl2@1", "Monat", "chart.cl3@1", "Gruppe", "chart.x@1", "Jan", "chart.y@1", "10",
            "chart.x@2", "Feb", "chart.y@2", "20,5", "chart.x@3", "Mrz", "chart.y@3", "15",
            "chart.e@1", "chef@mail.example", "chart.s@1", "Umsatz", "chart.r@1", rgd.getPath());
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "ae\tctl\t@" + chartForm() + "\t0\t\t1\tDiagramm\t0\t0\t60\t20\t0",
                data,
                "cz\tctl\tchart\t2\tMonat\tUmsatz\t\tBalken\t1",
                "ai\tctl\t0\t0\t0\t1\tdoubleclick\t156\t\t0\t0\t0\t\t\t0\t0\t0\t\t0\t0",
                "wait\tctl.zc",
                "ak\tctl",
                "cz\tctl\tchart\t1\tMonat\tUmsatz\t\tTorte\t1",
                "cz\tctl\tchart\t5\tMonat\tUmsatz\t\tReport\t1",
                "dc\tctl\tchart\t1",
                display("ctl", "chart.e@1", "<chef"),
                "dc\tctl\tchart\t1",
                "ci\t3",
                "aa")) {
            s.startClient(ini, "secret");
            s.waitFor("send\tai");
            StandIn.waitForFocus("Diagramm");
            // Doppelklick auf den mittleren Balken (Feb, Zeile 1 von 3)
            Robot robot = new Robot();
            robot.delay(1000);
            robot.mouseMove(360, 250);
            for (int i = 0; i < 2; i++) {
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            }
            assertEquals(3, s.clientExitCode());
            // ohne die Fragen des Clients nach Hilfetexten und Ressourcen (abort link)
            String out = s.myOut.toString().replaceAll("(?m)^abort\t.*\n", "");
            assertTrue(out, out.contains("Balken\t1\nanswer\t1\n"));
            assertTrue(out, out.contains("event\tctl.zi\t1/0/3\t"));
            assertTrue(out, out.contains("Torte\t1\nanswer\t1\n"));
            assertTrue(out, out.contains("Report\t1\nanswer\t1\n"));
            assertTrue(out, out.contains("send\tdc\tctl\tchart\t1\nanswer\t1\n"));
            assertTrue(out, out.contains("<chef\t1\ttc\t1\t0\nsend\tdc\tctl\tchart\t1\nanswer\t0\n"));
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(2, mails.length);
            assertEquals("Umsatz", mails[0].getSubject());
            // das Diagramm (zuletzt die Torte), dann die Tabelle: Report-Ansicht mit den Spalten y, x, z, Druck mit x, z, y
            assertArrayEquals(new String[] { "Torte\nMrz\nJan\nFeb\nUmsatz Monat Gruppe\n10.00 Jan\n20.50 Feb\n15.00 Mrz" }, pdf(mails[0]));
            assertArrayEquals(new String[] { "Torte\nMrz\nJan\nFeb\nUmsatz Monat Gruppe\nJan 10\nFeb 20.5\nMrz 15" }, pdf(mails[1]));
        } finally {
            smtp.stop();
        }
    }

    private String[] pdf(MimeMessage mail) throws Exception
    {
        File f = File.createTempFile("chart", ".pdf", myTmp.getRoot());
        ((MimeBodyPart) ((MimeMultipart) mail.getContent()).getBodyPart(1)).saveFile(f);
        return StreamTest.pdfPages(f);
    }
}
