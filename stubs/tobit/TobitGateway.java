/*
 * Stand-in for the Tobit fax/mail server, a commercial gateway that watches a shared folder for
 * the control files written by fax.TobitFaxService and mail.TobitMailer. There is none here: this
 * program watches the given folders and answers as the code reads the gateway's answers.
 *  - pdfN.fax (@@NUMMERNLISTE, @@RENDERFILE, @@AUTODEL): an empty file pdfN when the file to render
 *    exists and every number holds only digits, blanks and + - / ( ); otherwise pdfN.ERR. With
 *    @@AUTODEL the control file and the rendered file are deleted.
 *  - pdmN.mail (@@NUMMERNLISTE, @@ATTACH): pdmN.$$$ with four lines: sent flag, error code, "-",
 *    description. First "0 0 - in Bearbeitung", a second later "1 0 - versendet", or code 1 when
 *    an address has no '@'. The control file is deleted.
 * Usage: java tobit.TobitGateway FOLDER [FOLDER ...] (runs until killed); a test runs
 * TobitGateway.watch(folders) in a thread and interrupts it.
 */
package tobit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TobitGateway
{
    private static final Charset IBM850 = Charset.forName("IBM850");

    public static void main(String[] args) throws Exception
    {
        File[] folders = new File[args.length];
        for (int i = 0; i < args.length; i++)
            folders[i] = new File(args[i]);
        watch(folders);
    }

    /** Beobachtet die Ordner, bis der Thread unterbrochen wird. */
    public static void watch(File... folders) throws IOException, InterruptedException
    {
        System.out.println("TobitGateway: beobachte " + java.util.Arrays.toString(folders));
        while (!Thread.currentThread().isInterrupted())
        {
            for (File folder : folders)
            {
                File[] files = folder.listFiles();
                for (File file : files == null ? new File[0] : files)
                {
                    // nur fertig geschriebene Steuerdateien
                    if (file.length() == 0 || System.currentTimeMillis() - file.lastModified() < 300)
                        continue;
                    if (file.getName().endsWith(".fax"))
                        answerFax(file);
                    else if (file.getName().endsWith(".mail"))
                        answerMail(file);
                }
            }
            Thread.sleep(200);
        }
    }

    private static void answerFax(File control) throws IOException
    {
        List<String> numbers = values(control, "@@NUMMERNLISTE ");
        List<String> render = values(control, "@@RENDERFILE ");
        String base = base(control);
        boolean ok = !numbers.isEmpty() && render.size() == 1 && new File(render.get(0)).isFile();
        for (String number : numbers)
            ok &= number.matches("[0-9 +\\-/()]+");
        System.out.println("TobitGateway: " + control.getName() + " " + numbers + " -> " + (ok ? "gefaxt" : "Fehler"));
        write(new File(control.getParentFile(), ok ? base : base + ".ERR"), ok ? "" : "Fax nicht zustellbar: " + numbers);
        if (!values(control, "@@AUTODEL").isEmpty())
        {
            for (String file : render)
                new File(file).delete();
            control.delete();
        }
    }

    private static void answerMail(File control) throws IOException, InterruptedException
    {
        List<String> addresses = values(control, "@@NUMMERNLISTE ");
        File result = new File(control.getParentFile(), base(control) + ".$$$");
        String answer = "1\n0\n-\nversendet an " + addresses;
        for (String address : addresses)
        {
            if (!address.contains("@"))
                answer = "1\n1\n-\nUng\u00fcltige Empf\u00e4ngeradresse: " + address;
        }
        System.out.println("TobitGateway: " + control.getName() + " " + addresses + " -> " + answer.replace('\n', ' '));
        control.delete();
        write(result, "0\n0\n-\nin Bearbeitung");
        Thread.sleep(1000);
        write(result, answer);
    }

    /** Die Werte aller Zeilen, die mit dem Befehl beginnen. */
    private static List<String> values(File control, String command) throws IOException
    {
        List<String> result = new ArrayList<String>();
        for (String line : Files.readAllLines(control.toPath(), IBM850))
        {
            if (line.startsWith(command))
                result.add(line.substring(command.length()).trim());
        }
        return result;
    }

    private static String base(File file)
    {
        return file.getName().substring(0, file.getName().lastIndexOf('.'));
    }

    /** Schreibt erst unter anderem Namen und benennt dann um, damit der Leser nie halbe Dateien sieht. */
    private static void write(File file, String text) throws IOException
    {
        File temp = new File(file.getParentFile(), "~" + file.getName());
        Files.write(temp.toPath(), (text + "\n").getBytes(IBM850));
        Files.move(temp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }
}
