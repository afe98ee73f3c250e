package tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InsertLibTest
{
	private static final String MAKEFILE = "app: main.o\n\tcc -o app main.o \\\n     -L../../PDUI/pduiback -lpduiback \\\n     -lm\n";

	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	private File write(String path, String text) throws Exception
	{
		File file = new File(myFolder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void linksProlibpamAfterPduibackInEveryMakefileOnce() throws Exception
	{
		File app = write("app/makefile", MAKEFILE);
		File upper = write("lib/sub/MAKEFILE", MAKEFILE);
		File old = write("old/Makefile", "x: \\\n     -L../../PAM/prolibpam -lprolibpam \\\n     -L../../PDUI/pduiback -lpduiback \\\n");
		File prolib = write("prolibpam/makefile", MAKEFILE);
		File other = write("app/makefile.bak", MAKEFILE);
		String edited = "app: main.o\n\tcc -o app main.o \\\n     -L../../PDUI/pduiback -lpduiback \\\n     -L../../PAM/prolibpam -lprolibpam \\\n     -lm\n";

		InsertLib.search(myFolder.getRoot());
		InsertLib.search(myFolder.getRoot());

		assertEquals(edited, read(app));
		assertEquals(edited, read(upper));
		assertEquals("x: \\\n     -L../../PDUI/pduiback -lpduiback \\\n     -L../../PAM/prolibpam -lprolibpam \\\n", read(old));
		assertEquals(MAKEFILE, read(prolib));
		assertEquals(MAKEFILE, read(other));
	}
}
