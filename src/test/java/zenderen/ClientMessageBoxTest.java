package zenderen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ab: die Antwort ist die gewaehlte Option (ab Protokoll 0x1f) bzw. ihr Code (alte Form). */
public class ClientMessageBoxTest
{
    @Test(timeout = 60000)
    public void hotKeysAndDefaultsAnswerTheChosenOption() throws Exception
    {
        try (StandIn s = new StandIn("secret",
                "bc\t110",
                "ab\tSpeichern?\tFrage 1\tNein\tJa\tNein\tAbbruch",
                "ab\tOhne Vorgabe\tFrage 2\tX\tJa\tNein",
                "bc\t30",
                "ab\tAlt\tFrage 3\t3",
                "aa")) {
            s.startClient("secret");
            // Vorgabe "Nein" steht vorn; die Taste j waehlt trotzdem "Ja"
            s.waitFor("send\tab\tSpeichern?");
            StandIn.waitForFocus("Frage 1");
            StandIn.type("j");
            // eine Vorgabe ausserhalb der Optionen ersetzt keine Option
            s.waitFor("send\tab\tOhne Vorgabe");
            StandIn.waitForFocus("Frage 2");
            StandIn.type("j");
            // alte Form: Ja/Nein (3) mit der Vorgabe Ok, die es hier nicht gibt; die Leertaste drueckt die erste Option
            s.waitFor("send\tab\tAlt");
            StandIn.waitForFocus("Frage 3");
            StandIn.type(" ");
            s.waitFor("end\taa");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("send\tab\tSpeichern?\tFrage 1\tNein\tJa\tNein\tAbbruch\nanswer\tJa\n"));
            assertTrue(out, out.contains("send\tab\tOhne Vorgabe\tFrage 2\tX\tJa\tNein\nanswer\tJa\n"));
            assertTrue(out, out.contains("send\tab\tAlt\tFrage 3\t3\nanswer\t1\n"));
        }
    }
}
