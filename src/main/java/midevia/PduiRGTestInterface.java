package midevia;

import javax.swing.JFrame;

/**
 * Startet den Report Generator im Entwurfsmodus. Das Schriftverzeichnis (mit der fontlist) kommt
 * aus der Systemeigenschaft pdfFontDir, ohne sie aus fonts/fontlist im Klassenpfad.
 */
public class PduiRGTestInterface
{
	public PduiRGTestInterface()
	{
		new PduiRGBuilder(System.getProperty("pdfFontDir"), true, JFrame.DISPOSE_ON_CLOSE).setVisible(true);
	}

	public static void main(String[] args)
	{
		new PduiRGTestInterface();
	}
}
