package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** Mit dem Anmeldedialog holt der Updater die Dateiliste von updaterURL und laedt die Dateien. */
public class ClientUpdaterTest
{
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void updaterDownloadsListedFiles() throws Exception
    {
        final List<String> requests = new CopyOnWriteArrayList<String>();
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = (path.equals("/updater.txt") ? base + "/dl/app.plist\n" + base + "/dl/updatertest.ini\n" : "neu").getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
        });
        http.start();
        File target = myTmp.newFolder("tmp");
        File ini = myTmp.newFile("zenderen.ini");
        Files.write(ini.toPath(), ("[Servers]\n\"s\" \"127.0.0.1:1\"\n[Databases]\n\"db\"\n[Login]\ncommand \"Hello\" \"hello\"\n[Gui]\n"
            + "updaterURL \"" + base + "/updater.txt\"\ntempdir \"" + target + "/\"\n").getBytes(StandardCharsets.ISO_8859_1));
        File plist = new File(target, "app.plist");
        File jarIni = new File("updatertest.ini"); // .ini in den Ordner des Jars, ohne projava-Jar im Klassenpfad "."
        try (StandIn s = new StandIn("secret", "aa")) {
            s.startClient(ini, null);
            while (!plist.exists()) Thread.sleep(100);
            assertEquals("neu", new String(Files.readAllBytes(plist.toPath()), StandardCharsets.ISO_8859_1));
            assertTrue(requests.toString(), requests.contains("/updater.txt") && requests.contains("/dl/app.plist"));
            while (!jarIni.exists()) Thread.sleep(100);
        }
        finally {
            jarIni.delete();
            http.stop(0);
        }
    }
}
