package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.bzip2.CBZip2OutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ax, ch und ct in beide Richtungen, mit bzip2 ab Protokoll 100 und ohne Flag darunter. */
public class ClientFileTransferTest
{
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void filesGoBothWaysAndFileQuestionsAreAnswered() throws Exception
    {
        String dir = myTmp.getRoot().getPath();
        File in = myTmp.newFile("in.txt");
        Files.write(in.toPath(), "Inhalt".getBytes(StandardCharsets.ISO_8859_1));
        File empty = myTmp.newFile("empty.txt");
        File bz2 = myTmp.newFile("b.bz2");
        try (OutputStream os = new FileOutputStream(bz2)) {
            os.write("BZ".getBytes(StandardCharsets.ISO_8859_1));
            try (OutputStream bz = new CBZip2OutputStream(os)) { bz.write("gepackt".getBytes(StandardCharsets.ISO_8859_1)); }
        }
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "ax\t" + in, "ax\t" + dir + "/fehlt",
                "ch\t0",
                "ct\tb2f\t" + dir + "/out/a.txt\t0\tHallo",
                "ct\tb2f\t" + dir + "/out/b.txt\t1\t@" + bz2,
                "ct\tf2b\t" + in + "\t0",
                "ct\tf2b\t" + in + "\t1",
                "ct\tf2b\t" + empty + "\t0",
                "bc\t90",
                "ct\tb2f\t" + dir + "/out/c.txt\tAlt",
                "ax\t" + dir + "/out/c.txt",
                "aa")) {
            s.startClient("secret");
            s.waitFor("send\tch");
            StandIn.waitForFocus("Open");
            StandIn.type(in.getPath(), KeyEvent.VK_ENTER);
            s.waitFor("end\taa");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("send\tax\t" + in + "\nanswer\t1\nsend\tax\t" + dir + "/fehlt\nanswer\t0\n"));
            assertTrue(out, out.contains("send\tch\t0\nanswer\t" + in + "\n"));
            assertTrue(out, out.contains("send\tct\tf2b\t" + in + "\t0\nanswer\tInhalt\n"));
            assertTrue(out, out.contains("send\tct\tf2b\t" + in + "\t1\nanswer\tBZh"));
            assertTrue(out, out.contains("send\tct\tf2b\t" + empty + "\t0\nanswer\t\n"));
            assertTrue(out, out.contains("send\tax\t" + dir + "/out/c.txt\nanswer\t1\n"));
            assertEquals("Hallo", read(dir + "/out/a.txt"));
            assertEquals("gepackt", read(dir + "/out/b.txt"));
            assertEquals("Alt", read(dir + "/out/c.txt"));
        }
    }

    private static String read(String file) throws Exception
    {
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1);
    }
}
