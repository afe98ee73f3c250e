/*
 * Writes the output through PduiStream into a file ending in ".prn", then prints it from a
 * JGSwingCmd run: for the printer name "midevia" a report window opens and loads the file, and any
 * other name is run as an external command with the file name appended.
 */
package zenderen;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

import garvinia.JGSwingCmd;

import midevia.PduiRGBuilder;

/**
 * Der Output (Datenstream) wird druckfertig in eine Datei geschrieben, und anschließend mittels des Programmes <code>printPrg</code> ausgedruckt
 * 
 *
 */
public class PduiPrintStream extends PduiStream
{
	/**
	 * Set by the constructor, replaced by the "printprg" option, and compared with "midevia"
	 * ignoring case.
	 */
	String myPrinter;
	
	public PduiPrintStream (String printer, Gui gui) throws IOException
	{
		super (".prn", gui);
		this.myPrinter = printer;
	}
	
	@Override
	public void setOption (String option, String value)
	{
		if (option.equals("printprg")) 
		{
			this.myPrinter = value;
		}
	}
	
	@Override
	public void execute ()
	{
		super.execute();

		new JGSwingCmd ()
		{
			public void run ()
			{
				try 
				{
					if (myPrinter.equalsIgnoreCase("midevia"))
					{
						PduiRGBuilder repgen = new midevia.PduiRGBuilder (getGui().getOptions().getpdfFontDir(), true, PduiRGBuilder.DISPOSE_ON_CLOSE);	// Diese sind für die Layouts gedacht
						WindowAdapter adapter = new WindowAdapter() {
							public void windowClosing(WindowEvent e){
								Gui.removeEventLoop (this);	// Das Prodress-Fenster wird nun wieder freigegeben
							};
							public void windowClosed(WindowEvent e){
								Gui.removeEventLoop (this);	// Das Prodress-Fenster wird nun wieder freigegeben
							};
						
						};
						// The adapter stays registered while the report window is open; closing
						// and closed both pass the same adapter to removeEventLoop.
						Gui.addEventLoop(adapter);
						repgen.addWindowListener (adapter);
						repgen.setVisible (true);
						repgen.loadProprt (getFileName());
					}
					else
					{
						// For example, printer "lp" and file a.prn give: lp "a.prn".
						String cmd = myPrinter + " " + "\"" + getFileName() + "\"";

						Runtime.getRuntime().exec(cmd);
					}
				} 
				catch (Exception ex) 
				{
					// Errors are printed and shown in a dialog, and are not thrown from execute.
					System.out.println ("Fehler: " + ex.getMessage());
					ex.printStackTrace();
					JOptionPane.showMessageDialog (null, ex.getMessage(), "Fehler in PduiPrintStream.execute", JOptionPane.ERROR_MESSAGE);
				}
			}
		}.go();
	};
}
