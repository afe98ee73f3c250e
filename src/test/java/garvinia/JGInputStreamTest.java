package garvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.junit.Test;

public class JGInputStreamTest
{
    /** Was JGOutputStream mit den Schreibern von GarviNia schreibt, liest JGInputStream so zurueck. */
    @Test
    public void readsBackMainPartAndExtensions() throws Exception
    {
        Charset cp1252 = Charset.forName("windows-1252");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JGOutputStream out = new JGOutputStream(bytes);
        GarviNia.println(out, 21);
        GarviNia.writeString(out, "Gr\u00f6\u00dfe\n2", cp1252);
        out.useExtension(47);
        GarviNia.writeBool(out, true);
        out.useExtension(0);
        GarviNia.println(out, 7L);
        out.close();

        JGInputStream in = new JGInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.setCharset(cp1252);
        assertEquals(21, in.readInt());
        assertFalse(in.useExtension(65));   // fehlt: der Hauptteil bleibt in Gebrauch
        assertEquals("Gr\u00f6\u00dfe\n2", in.readString());
        assertTrue(in.useExtension(47));
        assertTrue(in.readBool());
        in.useExtension(0);
        assertEquals(7L, in.readLong());
    }
}
