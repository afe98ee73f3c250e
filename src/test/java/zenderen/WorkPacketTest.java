package zenderen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Work packets, die der Stand-in mit "az" auf dem Client startet (EventLoop.runWorkpacket). */
public class WorkPacketTest
{
    @Rule
    public TemporaryFolder myDir = new TemporaryFolder();

    /** Startet je Klasse/Argument-Paar ein "az" (wartend) und gibt die Antworten darauf zurück. */
    private static List<String> az(String... classAndArgument) throws Exception
    {
        List<String> script = new ArrayList<String>(Arrays.asList("bc\t110"));
        for (int i = 0; i < classAndArgument.length; i += 2)
            script.add("az\t" + classAndArgument[i] + "\t" + classAndArgument[i + 1] + "\t1");
        script.add("aa");
        try (StandIn s = new StandIn("secret", script.toArray(new String[0]))) {
            s.startClient("secret");
            s.waitFor("end\t");
            String out = s.myOut.toString();
            assertTrue(out, out.contains("end\taa"));
            List<String> answers = new ArrayList<String>();
            for (String line : out.split("\n"))
                if (line.startsWith("answer\t")) answers.add(line.substring(7));
            return answers.subList(1, answers.size() - 1);
        }
    }

    private File file(String name, String content) throws Exception
    {
        File f = new File(myDir.getRoot(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test(timeout = 60000)
    public void copyFileCopiesAndAFaultyArgumentLeavesTheSessionRunning() throws Exception
    {
        File src = file("a.txt", "Inhalt");
        File dst = new File(myDir.getRoot(), "b.txt");
        assertEquals(Arrays.asList("1", "0", "", ""), az(
            "cyvafen.CopyFile", src + ";" + dst,
            "cyvafen.CopyFile", new File(myDir.getRoot(), "fehlt") + ";" + dst,
            "cyvafen.CopyFile", src.getPath(),
            "cyvafen.CopyFile", src + ";" + dst + ";" + dst));
        assertEquals("Inhalt", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
    }

    @Test(timeout = 60000)
    public void listDirectoryNamesTheFilesOnly() throws Exception
    {
        file("a.txt", "a");
        file("b.txt", "b");
        myDir.newFolder("sub");
        List<String> answers = az("cyvafen.ListDirectory", myDir.getRoot().getPath(),
            "cyvafen.ListDirectory", new File(myDir.getRoot(), "fehlt").getPath());
        String[] names = answers.get(0).split(";");
        Arrays.sort(names);
        assertArrayEquals(new String[] { "a.txt", "b.txt" }, names);
        assertEquals("", answers.get(1));
    }

    @Test(timeout = 60000)
    public void deleteFileDeletesAndAnswersOneForAMissingFile() throws Exception
    {
        File f = file("a.txt", "a");
        File dir = myDir.newFolder("voll");
        new File(dir, "x").createNewFile();
        assertEquals(Arrays.asList("1", "1", "0"),
            az("cyvafen.DeleteFile", f.getPath(), "cyvafen.DeleteFile", f.getPath(), "cyvafen.DeleteFile", dir.getPath()));
        assertFalse(f.exists());
        assertTrue(dir.exists());
    }

    @Test(timeout = 60000)
    public void createTempFileTakesTheSuffix() throws Exception
    {
        List<String> answers = az("cyvafen.CreateTempFile", ".hello", "cyvafen.CreateTempFile", "");
        File tmp = new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile();
        for (int i = 0; i < 2; i++) {
            File f = new File(answers.get(i));
            assertEquals(tmp, f.getParentFile());
            assertTrue(f.getName(), f.getName().startsWith("tmp") && f.getName().endsWith(i == 0 ? ".hello" : ".tmp"));
            assertFalse("beim Ende des Clients gelöscht", f.exists());
        }
    }

    @Test(timeout = 60000)
    public void preferencesStoreAndReadBack() throws Exception
    {
        String key = "workPacketTest" + System.nanoTime();
        try {
            assertEquals(Arrays.asList("Wert 1", "Wert 1", ""),
                az("cyvafen.Preferences", key + "=Wert 1", "cyvafen.Preferences", key, "cyvafen.Preferences", key + "x"));
        } finally {
            java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("/prodress/Preferences");
            prefs.sync();
            prefs.remove(key);
            prefs.flush();
        }
    }

    @Test(timeout = 60000)
    public void runSystemAndRunPrgAnswerTheExitCode() throws Exception
    {
        String cmd = "sh " + file("exit3.sh", "exit 3\n");
        assertEquals(Arrays.asList("3", "", "3"), az("cyvafen.RunSystem", cmd,
            "cyvafen.RunSystem", new File(myDir.getRoot(), "fehlt").getPath(),
            "zenderen.PduiRunPrg", cmd));
    }

    @Test(timeout = 60000)
    public void generateClientImageCacheFilenameMapsTheUrlIntoTheCache() throws Exception
    {
        String expected = new File(System.getProperty("java.io.tmpdir"), "imageCache/http/host.example8080/img/a.png").getPath();
        assertEquals(Arrays.asList(expected),
            az("cyvafen.GenerateClientImageCacheFilename", "http://host.example:8080/img/a.png"));
    }

    @Test(timeout = 60000)
    public void picScannerRecordsThePicturesWithAndWithoutThumbnails() throws Exception
    {
        File base = myDir.getRoot();
        File theme = new File(base, "12/5/k/p/t");
        theme.mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", new File(theme, "1234-567.jpg"));
        ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB), "png", new File(theme, "1234-568-12.png"));
        file("12/5/k/p/t/1-2.txt", "kein Bild");
        new File(base, "13/5/k/p/t").mkdirs();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(base, "13/5/k/p/t/7-8.png"));
        List<String> answers = az("belvania.PicScanner", base + ":12:5:0:240:thumbs",
            "belvania.PicScanner", base + ":::1:120:thumbs");
        List<String> plain = Arrays.asList(answers.get(0).split(";"));
        assertEquals(2, plain.size());
        assertTrue(plain.toString(), plain.contains("12,5,1234,567,\"/12/5/k/p/t/1234-567.jpg\",800,600)"));
        assertTrue(plain.toString(), plain.contains("12,5,1234,568,\"/12/5/k/p/t/1234-568.jpg\",300,600)"));
        List<String> thumbs = Arrays.asList(answers.get(1).split(";"));
        assertEquals(3, thumbs.size());
        assertTrue(thumbs.toString(), thumbs.contains("13,5,7,8,\"/thumbs/13/5/k/p/t/7-8.jpg\",120,60)"));
        assertTrue(thumbs.toString(), thumbs.contains("12,5,1234,567,\"/thumbs/12/5/k/p/t/1234-567.jpg\",120,90)"));
        assertTrue(thumbs.toString(), thumbs.contains("12,5,1234,568,\"/thumbs/12/5/k/p/t/1234-568.jpg\",60,120)"));
        BufferedImage thumb = ImageIO.read(new File(base, "thumbs/12/5/k/p/t/1234-568.jpg"));
        assertEquals(60, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
    }
}
