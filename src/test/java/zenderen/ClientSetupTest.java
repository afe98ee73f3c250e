package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ClientSetup schreibt Server, Port und Datenbank in die ini; OK beendet die JVM, darum läuft der Dialog im Kindprozess. */
public class ClientSetupTest
{
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    /** Im Kindprozess: der Dialog wie in ClientSetup.main, Werte eintragen, OK drücken. */
    public static void main(String[] args)
    {
        ClientSetup dlg = new ClientSetup(args[0]);
        dlg.serverNameField.setText("backend.local");
        dlg.serverPortField.setText("4711");
        dlg.databaseNameField.setText("prod");
        dlg.okButton.doClick();
    }

    @Test(timeout = 60000)
    public void okWritesServerPortAndDatabase() throws Exception
    {
        File ini = myTmp.newFile("client.ini");
        Files.write(ini.toPath(), Arrays.asList("[Servers]", "\"Alt\",\"127.0.0.1 4715\"", "", "[Databases]", "demo"));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            ClientSetupTest.class.getName(), ini.getPath()).inheritIO().start();
        try {
            assertTrue(p.waitFor(50, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            p.destroyForcibly();
        }
        assertEquals(Arrays.asList("[Servers]", "\"Server\",\"backend.local 4711\"", "", "[Databases]", "prod", ""),
            Files.readAllLines(ini.toPath()));
    }
}
