package mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import midevia.MailResult;
import zenderen.Gui;

public class SMTPMailerTest
{
  @Rule
  public TemporaryFolder myFolder = new TemporaryFolder();
  private GreenMail myServer;

  /** GreenMail als SMTP-Server auf einem freien Port, die Ini zeigt dorthin. */
  @Before
  public void setUp() throws Exception
  {
    int port;
    try (ServerSocket socket = new ServerSocket(0))
    {
      port = socket.getLocalPort();
    }
    myServer = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    myServer.start();
    File ini = myFolder.newFile("mail.ini");
    Files.write(ini.toPath(), ("[Gui]\nemailHost \"127.0.0.1:" + port + "\"\nemailFromAddress \"client@mail.example\"\n").getBytes("UTF-8"));
    new Gui(ini.getPath());
  }

  @After
  public void tearDown()
  {
    myServer.stop();
  }

  /** Automail: ohne Tobit-Ordner und Signaturserver ist SMTP der nicht interaktive Mailer. */
  @Test(timeout = 30000)
  public void sendsMailWithAttachment() throws Exception
  {
    File attachment = myFolder.newFile("bericht.txt");
    Files.write(attachment.toPath(), "Umsatz 42".getBytes("UTF-8"));
    MailResult result = MailerFactory.getMailer(false).sendMail("kunde@mail.example", "Bericht", "Anbei der Bericht, Lösch mich", attachment.getPath());
    assertEquals(0, result.getResultCode());
    MimeMessage[] received = myServer.getReceivedMessages();
    assertEquals(1, received.length);
    assertEquals("client@mail.example", received[0].getFrom()[0].toString());
    assertEquals("Bericht", received[0].getSubject());
    MimeMultipart parts = (MimeMultipart) received[0].getContent();
    assertEquals("Anbei der Bericht, Lösch mich", parts.getBodyPart(0).getContent());
    assertEquals("bericht.txt", parts.getBodyPart(1).getFileName());
    assertEquals("Umsatz 42", parts.getBodyPart(1).getContent());
  }

  @Test(timeout = 30000)
  public void rejectsBadRecipientAndMissingAttachment() throws Exception
  {
    Mailer mailer = MailerFactory.getSMTPMailer();
    assertEquals(1, mailer.sendMail("<kunde@mail.example", "Bericht", "").getResultCode());
    String missing = new File(myFolder.getRoot(), "fehlt.pdf").getPath();
    MailResult result = mailer.sendMail("kunde@mail.example", "Bericht", "", missing);
    assertEquals(3, result.getResultCode());
    assertTrue(result.getMessage().contains(missing));
    assertEquals(0, myServer.getReceivedMessages().length);
  }
}
