package garvinia;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Ascii2AnsiTest
{
	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	@Test
	public void replacesDosUmlautsInPlace() throws Exception
	{
		// "Grüße Mädchen öl ÄÖÜ" in Codepage 437; 0xff hat keine Entsprechung und bleibt
		File file = myFolder.newFile("dos.txt");
		Files.write(file.toPath(), new byte[] { 'G', 'r', (byte) 0x81, (byte) 0xe1, 'e', ' ', 'M', (byte) 0x84, 'd', ' ',
				(byte) 0x94, 'l', ' ', (byte) 0x8e, (byte) 0x99, (byte) 0x9a, ' ', (byte) 0xff, '\n' });

		new Ascii2Ansi(file).run();

		assertArrayEquals(new byte[] { 'G', 'r', (byte) 0xfc, (byte) 0xdf, 'e', ' ', 'M', (byte) 0xe4, 'd', ' ',
				(byte) 0xf6, 'l', ' ', (byte) 0xc4, (byte) 0xd6, (byte) 0xdc, ' ', (byte) 0xff, '\n' }, Files.readAllBytes(file.toPath()));
		assertArrayEquals(new String[] { "dos.txt" }, myFolder.getRoot().list());
	}
}
