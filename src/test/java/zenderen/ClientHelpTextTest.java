package zenderen;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Eine Maske (ab Format 26 mit Dateinamen) holt ihren Hilfetext (yb) und ihre Uebersetzungen (yd) beim Backend. */
public class ClientHelpTextTest
{
    @Test(timeout = 60000)
    public void formFetchesHelpTextAndPropertiesByItsFileName() throws Exception
    {
        File form = new File("stubs/backend/f2.prf").getAbsoluteFile();
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "yb\t1\\n4 Main\\n5 Hilfe\\n0\\n3 end\\n",
                "yd\tgruss=Hallo\\n",
                "ae\tf2\t@" + form + "\t0\t\t1\tDemo\t0\t0\t40\t10\t0")) {
            s.startClient("secret");
            // die Anfragen laufen in einem eigenen Thread der Maske; kein aa, das ihnen zuvorkaeme
            s.waitFor("abort\tf2_");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("abort\tyb\nabort\tf2.prf\nabort\tyd\nabort\tf2.properties\n"));
        }
    }
}
