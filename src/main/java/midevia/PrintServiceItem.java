package midevia;

import javax.print.PrintService;

/**
 * Eintrag der Druckerauswahl; angezeigt wird der Name des Druckers.
 */
public class PrintServiceItem
{
	private PrintService myPrintService;

	public PrintServiceItem(PrintService printService)
	{
		myPrintService = printService;
	}

	public PrintService getPrintService()
	{
		return myPrintService;
	}

	public String toString()
	{
		return myPrintService.getName();
	}
}
