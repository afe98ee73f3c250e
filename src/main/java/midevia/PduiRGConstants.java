package midevia;

import java.awt.Cursor;

/**
 * Konstanten des Report Generators: Datentypen der Anhänge, Seitentypen und die Cursor der
 * Tabellenbearbeitung.
 */
public class PduiRGConstants
{
	/**
	 * Datentyp, den ein Mail- oder Faxdienst für seine Anhänge erwartet.
	 */
	public enum DataType { NONE, PDF, TIFF }

	/**
	 * Seitentypen in der Reihenfolge der Auswahlliste: 0 Folgeseite, 3 erste Seite, 4 letzte
	 * Seite, 5 jede n-te Seite, 100 Seitenliste, 200 Etiketten.
	 */
	public static final int[] PAGETYPES = { 0, 3, 4, 5, 100, 200 };

	/**
	 * Die Cursor werden einmal erzeugt, damit der Builder sie an der Identität erkennt.
	 */
	private static final Cursor SPLITH_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);
	private static final Cursor SPLITV_CURSOR = new Cursor(Cursor.N_RESIZE_CURSOR);
	private static final Cursor CELLMOV_CURSOR = new Cursor(Cursor.HAND_CURSOR);

	public static String nameForPagetype(int type)
	{
		switch (type)
		{
			case 0: return "Folgeseite";
			case 3: return "Erste Seite";
			case 4: return "Letzte Seite";
			case 5: return "Jede n-te Seite";
			case 100: return "Seitenliste";
			case 200: return "Etiketten";
			default: return "Seitentyp " + type;
		}
	}

	/** Senkrechte Trennlinie einer Tabelle verschieben */
	public static Cursor splithCursor()
	{
		return SPLITH_CURSOR;
	}

	/** Waagerechte Trennlinie einer Tabelle verschieben */
	public static Cursor splitvCursor()
	{
		return SPLITV_CURSOR;
	}

	/** Zelle innerhalb einer Tabelle verschieben */
	public static Cursor cellmovCursor()
	{
		return CELLMOV_CURSOR;
	}
}
