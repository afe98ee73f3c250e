package mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import midevia.MailResult;
import tobit.TobitGateway;
import zenderen.Gui;

public class TobitMailerTest
{
  @Rule
  public TemporaryFolder myFolder = new TemporaryFolder();
  private Thread myGateway;

  /** Ini mit Tobit-Mailordner; der Stand-in des Gateways beobachtet ihn. */
  @Before
  public void setUp() throws Exception
  {
    File folder = myFolder.newFolder("tobit");
    File spaced = myFolder.newFolder("tobit mail");
    File ini = myFolder.newFile("tobit.ini");
    Files.write(ini.toPath(), ("[Gui]\ntobitMailFolder \"" + folder + "\"\ntobitTimeout 5000\nemailFromAddress \"client@mail.example\"\n").getBytes("UTF-8"));
    new Gui(ini.getPath());
    myGateway = new Thread(() -> {
      try
      {
        TobitGateway.watch(folder, spaced);
      } catch (Exception e)
      {
        // beendet
      }
    });
    myGateway.start();
  }

  @After
  public void tearDown() throws Exception
  {
    myGateway.interrupt();
    myGateway.join();
  }

  /** Erst die Zwischenmeldung "in Bearbeitung", dann das Ergebnis des Gateways. */
  @Test(timeout = 30000)
  public void sendsMailThroughGateway() throws Exception
  {
    File attachment = myFolder.newFile("rechnung 7.pdf");
    Files.write(attachment.toPath(), "%PDF-1.4".getBytes("UTF-8"));
    Mailer mailer = MailerFactory.getMailer(false);
    assertTrue(mailer instanceof TobitMailer);
    MailResult result = mailer.sendMail("kunde@mail.example", "Rechnung", "Anbei", attachment.getPath());
    assertEquals(0, result.getResultCode());
    assertEquals("versendet an [kunde@mail.example]", result.getMessage());
    assertEquals(0, new File(myFolder.getRoot(), "tobit").list((dir, name) -> name.endsWith(".pdf")).length);

    result = mailer.sendMail("kunde", "Rechnung", "Anbei", attachment.getPath());
    assertEquals(1, result.getResultCode());
    assertTrue(result.getMessage().contains("kunde"));
  }

  /** Ein Mailordner mit Leerzeichen im Pfad: nur der Name des Anhangs bekommt Bindestriche, die Kopie liegt im Mailordner. */
  @Test(timeout = 30000)
  public void sendsFromFolderWithSpace() throws Exception
  {
    File attachment = myFolder.newFile("rechnung 8.pdf");
    Files.write(attachment.toPath(), "%PDF-1.4".getBytes("UTF-8"));
    Mailer mailer = new TobitMailer(new File(myFolder.getRoot(), "tobit mail").getPath(), "client@mail.example");
    MailResult result = mailer.sendMail("kunde@mail.example", "Rechnung", "Anbei", attachment.getPath());
    assertEquals(0, result.getResultCode());
    assertEquals("versendet an [kunde@mail.example]", result.getMessage());
    assertFalse(new File(myFolder.getRoot(), "tobit-mail").exists());
  }
}
