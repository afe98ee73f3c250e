/*
 * Feeds the stream's text data and a form design, held as bytes, to the report generator. Callers
 * set options with setOption, then execute writes the design to a temporary .rgd file and merges
 * it with the stream file in a builder window. The option fields decide whether that window is
 * shown, printed, mailed or saved as PDF. Several options write myNoPreview, so the last one set
 * wins.
 */
package zenderen;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import garvinia.JGSwingCmd;

import midevia.PduiRGBuilder;
import midevia.PduiRGDataImport;
import midevia.PduiRGFileDataImport;

/**
 * Stream for loading RGDesign using the repgen.
 * The form design and filename for processing with the repgen
 * are carried by this stream.
 */
public class PduiRepgenStream extends PduiStream
{
  public static final String MATCHCODE_FORM = "MATCHCODE_FORM";
  private byte[] myForm;
  /**
   * True iconifies the builder window instead of showing it, and disposes of it after all
   * follow-up actions have run.
   */
  boolean myNoPreview = false;
  boolean mySendWithOutlook = false;
  String myPdfFilename;
  String myEmailRecepient = null;
  /**
   * Default name: execute passes the name to the document's email data only when it differs from
   * this exact string.
   */
  String myAttachementName = "attach.pdf";
  String myEmailSubject = null;
  String myEmailText;
  boolean myIsSendEmail;
  String myPrinter = null;
  boolean mySendAutoMailsDirect = false;
  boolean myPrintDirect = false;

  public PduiRepgenStream(byte[] form, Gui gui) throws IOException
  {
    super(".rgm", gui);
    super.print("Dokument\n");

    myForm = form;
  }

  /**
   * Sets Streamoption
   * @param option Nameof option
   * @param value Value for the option. Semantic depends on the option.
   */
  public void setOption(String option, String value)
  {
    option = option.toUpperCase();
    try{
        if(option.equals("PREVIEW"))
        {
          // Inverted: a value of 0 gives myNoPreview true, and any other integer, for example 1,
          // gives false.
          myNoPreview = ! (Integer.parseInt(value) != 0);
        }
        else if (option.equals("DIRECTPRINT"))
        {
          // A nonzero value both suppresses the preview and triggers a direct print at the end of
          // execute.
          myNoPreview = (Integer.parseInt(value) != 0);
          myPrintDirect = myNoPreview;
        }
        else if(option.equals("SENDWITHOUTLOOK"))
        {
          mySendWithOutlook = (Integer.parseInt(value) != 0);
          myNoPreview = mySendWithOutlook;
        }
        else if (option.equals("SENDMAIL"))
        {
          myIsSendEmail = (Integer.parseInt(value) != 0);
        }
        else if(option.matches("EMAILREC[EI]PIENT"))
        {
          myEmailRecepient = value;
        }
        else if (option.equals("EMAILTEXT"))
        {
          myEmailText = value;
        }
        else if(option.matches("ATTACHE?MENTNAME"))
        {
          myAttachementName = value;
        }
        else if(option.equals("EMAILSUBJECT"))
        {
          myEmailSubject = value;
        }
        else if(option.equals("USEPRINTER"))
        {
          // An empty value maps to null, so execute leaves the builder's default printer
          // unchanged.
          myPrinter = value.equals("") ? null : value;
        }
        else if (option.equals("AUTOMAILDIRECTMAIL"))
        {
          mySendAutoMailsDirect = (Integer.parseInt(value) != 0);
          myNoPreview = mySendAutoMailsDirect;
        }
        else if (option.equals("CREATEPDF"))
        {
          myPdfFilename = value;
        }
        else
          System.err.println("Unknown stream option: \"" + option + "\"");
    }
    catch (Exception ex)
    {
      // Non-integer values for the numeric options arrive here as a NumberFormatException and
      // leave the fields as they were.
      System.err.println("Ung\u00fcltiger Wert \"" + value + "\" für Streamoption \"" + option + "\"");
      ex.printStackTrace();
    }
  }

  /**
   * Writes the form design to a temporary file and runs the repgen
   * on it with the stream data.
   */
  public void execute()
  {
    super.execute();
    PduiRGDataImport dataImport = new PduiRGFileDataImport(getFileName());
    File f = null;
    FileOutputStream fos = null;
    try
    {
      // The design bytes go to a fresh temp file because loadDesignAndMerge takes a path, not the
      // bytes.
      f = File.createTempFile("pdui",".rgd");
      fos = new FileOutputStream(f);
      fos.write(myForm);
    }
    catch (final IOException ex)
    {
      new JGSwingCmd()
          {
            public void run()
            {
              JOptionPane.showMessageDialog(null,ex.getMessage(),"Fehler in PduiRepgenStream.execute",JOptionPane.ERROR_MESSAGE);
            }
            }.go();
      // When the temp file was created but writing failed, it is marked for deletion at exit and
      // execute returns without merging.
      if (f != null)
        f.deleteOnExit();
      return;
    }
    finally
    {
      if (fos != null)
        try {fos.close();} catch (Exception e) {}
    }
    final File ff = f;
    new JGSwingCmd()
    {
      public void run()
      {
        try
        {
          //create repgen builder
          PduiRGBuilder repgen = new PduiRGBuilder(getGui().getOptions().getpdfFontDir(),true,JFrame.DO_NOTHING_ON_CLOSE);
          // Registers the window with Gui's event loop list and removes it again whether the
          // window is closed or only closing.
          WindowAdapter adapter = new WindowAdapter()
          {
            public void windowClosed(WindowEvent e)
            {
              Gui.removeEventLoop(this);
            }

            public void windowClosing(WindowEvent e)
            {
              Gui.removeEventLoop(this);
            }
          };
          Gui.addEventLoop(adapter);
          repgen.addWindowListener(adapter);
          // The window is shown or iconified only when getEmailFromMerge returns false; otherwise
          // its visibility is left alone.
          if (!repgen.getEmailFromMerge(dataImport,false))
          {
            if (myNoPreview)
              repgen.setState(JFrame.ICONIFIED);
            else
              repgen.show();
          }
          repgen.loadDesignAndMerge(ff.getAbsolutePath(), dataImport);
          repgen.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
          if (myPrinter != null)
            repgen.setDefaultPrinter(myPrinter, false);
          if (myPdfFilename != null)
            repgen.createPDF(myPdfFilename,null);
          if (mySendWithOutlook)
            repgen.sendEmail(myEmailRecepient, myAttachementName, myEmailSubject);
          if (myIsSendEmail)
            repgen.sendEmail(myEmailRecepient,myAttachementName,myEmailSubject,myEmailText,false);
          if (!"attach.pdf".equals(myAttachementName))
            repgen.getRGDocument().setEmailData("EP",myAttachementName);
          if (mySendAutoMailsDirect)
            repgen.sendAutoMails(false);
          if (myPrintDirect)
            repgen.print(true);
          // Without a preview, the window is disposed once printing and mailing are done.
          if (myNoPreview)
            repgen.dispose();
          repgen.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
        catch (Exception ex)
        {
          // Any failure in the merge or the follow-up actions is only printed; the caller gets no
          // indication of it.
          ex.printStackTrace();
        }
      }
    }.go();
    f.delete();
  }
}
