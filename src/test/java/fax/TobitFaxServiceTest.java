package fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import midevia.MailResult;
import tobit.TobitGateway;
import zenderen.Gui;

public class TobitFaxServiceTest
{
  @Rule
  public TemporaryFolder myFolder = new TemporaryFolder();
  private File myFaxFolder;
  private String myDialogMessage;

  @Before
  public void setUp() throws Exception
  {
    myFaxFolder = myFolder.newFolder("fax");
    File ini = myFolder.newFile("fax.ini");
    Files.write(ini.toPath(), ("[Gui]\ntobitFaxFolder \"" + myFaxFolder + "\"\ntobitTimeout 3000\ntobitFaxOwner \"Demo\"\n").getBytes("UTF-8"));
    new Gui(ini.getPath());
  }

  private File pdf(String faxNumber) throws Exception
  {
    File file = myFolder.newFile();
    Files.write(file.toPath(), ("%PDF-1.4\n%<faxnummer>" + faxNumber + "</faxnummer>\n").getBytes("UTF-8"));
    File result = new File(file.getPath() + ".pdf");
    file.renameTo(result);
    return result;
  }

  private static Thread gateway(File folder)
  {
    Thread result = new Thread(() -> {
      try
      {
        TobitGateway.watch(folder);
      } catch (Exception e)
      {
        // beendet
      }
    });
    result.start();
    return result;
  }

  @Test(timeout = 30000)
  public void faxesThroughGateway() throws Exception
  {
    Thread gateway = gateway(myFaxFolder);
    try
    {
      FaxService service = FaxServiceFactory.getFaxService(false);
      assertTrue(service instanceof TobitFaxService);
      assertEquals(0, service.sendFax("0711 123456", "Rechnung 7", pdf("0711 123456").getPath()).getResultCode());
      assertEquals(-6, service.sendFax("unbekannt", "Rechnung 8", pdf("unbekannt").getPath()).getResultCode());
    } finally
    {
      gateway.interrupt();
      gateway.join();
    }
  }

  /** Abweichende Nummer im PDF: Meldung und -3, ohne Auftrag; ohne Gateway: Zeitüberschreitung. */
  @Test(timeout = 30000)
  public void rejectsNumberMismatchAndTimesOut() throws Exception
  {
    Timer closer = new Timer(100, e -> {
      for (Window window : Window.getWindows())
      {
        if (window instanceof JDialog && window.isShowing())
        {
          myDialogMessage = "" + ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage();
          window.dispose();
        }
      }
    });
    closer.start();
    FaxService service = FaxServiceFactory.getTobitFaxService();
    MailResult result = service.sendFax("0711 123456", "Rechnung 7", pdf("0711 999").getPath());
    closer.stop();
    assertEquals(-3, result.getResultCode());
    assertTrue(myDialogMessage.contains("0711 123456"));
    assertEquals(0, myFaxFolder.list((dir, name) -> name.endsWith(".fax")).length);

    assertEquals(-5, service.sendFax("0711 123456", "Rechnung 7", pdf("0711 123456").getPath()).getResultCode());
  }

  /** Im Debug-Ordner bleiben Auftrag und PDF liegen; TobitValidator (Standardpaket) vergleicht die Nummern. */
  @Test(timeout = 30000)
  public void validatorMatchesControlFileWithPdf() throws Exception
  {
    Gui.getOptions().tobitDebugFolder = myFaxFolder.getPath();
    assertEquals(0, FaxServiceFactory.getTobitFaxService().sendFax("0711 123456", "Rechnung 7", pdf("0711 123456").getPath()).getResultCode());
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      Class.forName("TobitValidator").getMethod("main", String[].class).invoke(null, (Object) new String[] { myFaxFolder.getPath() });
    } finally
    {
      System.setOut(out);
    }
    assertTrue(printed.toString().matches("pdf\\d+\\.pdf: 0711 123456:0711 123456\\s*"));
  }
}
