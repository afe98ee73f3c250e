package pelmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mail.PelmezaMailer;
import signer.Signer;
import zenderen.Gui;

public class SignTest
{
  @Rule
  public TemporaryFolder myFolder = new TemporaryFolder();
  private File myInput;
  private File myOutput;
  private File myFile;

  private static int freePort() throws Exception
  {
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  /** Ini fuer Server und Client; der Server laeuft als Daemon weiter (er kennt kein Ende). */
  @Before
  public void setUp() throws Exception
  {
    int port = freePort();
    myInput = myFolder.newFolder("in");
    myOutput = myFolder.newFolder("out");
    File ini = myFolder.newFile("pelmeza.ini");
    Files.write(ini.toPath(), ("[Gui]\npelmeZaServer \"127.0.0.1:" + port + "\"\npelmeZaServerPort " + port + "\npelmeZaTimeout 1500\n"
        + "pelmeZaInputFolder \"" + myInput + "\"\npelmeZaOutputFolder \"" + myOutput + "\"\n").getBytes("UTF-8"));
    new Gui(ini.getPath());
    Server server = new Server(Gui.getOptions().pelmeZaServerPort, Gui.getOptions().pelmeZaServerThreads);
    server.setDaemon(true);
    server.start();
    myFile = myFolder.newFile("rechnung.pdf");
    Files.write(myFile.toPath(), "%PDF-1.4".getBytes("UTF-8"));
  }

  @Test(timeout = 30000)
  public void signsFileThroughServer() throws Exception
  {
    Thread signer = new Thread(() -> {
      try
      {
        Signer.watch(myInput, myOutput);
      } catch (Exception e)
      {
        // beendet
      }
    });
    signer.start();
    try
    {
      File destination = myFolder.newFolder("signiert");
      SignPacket result = Client.sign(myFile, destination);
      assertEquals(0, result.getResultCode());
      assertEquals("rechnung.pdf", result.getFilename());
      String signed = new String(Files.readAllBytes(new File(destination, "rechnung.pdf").toPath()), "UTF-8");
      assertTrue(signed.startsWith("%PDF-1.4\nsigniert SHA-256 "));
      assertEquals(0, myOutput.list().length);
    } finally
    {
      signer.interrupt();
      signer.join();
    }
  }

  /** Ohne Signaturprodukt: -11; ohne erreichbaren Server: -667 vom Mailer. */
  @Test(timeout = 30000)
  public void reportsMissingSignerAndServer() throws Exception
  {
    SignPacket result = Client.sign(myFile, myFolder.getRoot());
    assertEquals(-11, result.getResultCode());
    assertEquals(0, myInput.list().length);

    Gui.getOptions().pelmeZaServer = "127.0.0.1:" + freePort();
    PelmezaMailer mailer = new PelmezaMailer(false);
    mailer.setSigningEnabled(true);
    assertEquals(-667, mailer.sendMail("kunde@mail.example", "Rechnung", "", myFile.getPath()).getResultCode());
  }
}
