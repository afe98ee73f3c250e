package zenderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Collections;

import org.junit.Test;

/** Eine gedrückte Taste ist gleich der Taste ihres Namens, wie ihn Maske und Hotkey-Tabelle nennen. */
public class PduiKeyTest
{
    @Test
    public void pressedKeyEqualsItsNamedKey()
    {
        assertEquals(new PduiKey("control_a"), new PduiKey(KeyEvent.VK_A, true));
        assertEquals(new PduiKey("control_entf"), new PduiKey(KeyEvent.VK_DELETE, true));
        assertEquals(new PduiKey("return"), new PduiKey(KeyEvent.VK_ENTER, false));
        assertEquals("f13", new PduiKey(KeyEvent.VK_F13, false).getName());
        assertEquals("f30", new PduiKey(new PduiKey("f30").getVirtualKey(), false).getName());
        assertTrue(Collections.singleton(new PduiKey("f1")).contains(new PduiKey(KeyEvent.VK_F1, false)));
    }
}
