package zenderen;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

/**
 * Einfache Implementierung eines String Comparators für Tabellenelemente, mit
 * Umsetzung von Daten und Zahlenformaten in evtl. Standard (en) bei Dezimal.
 */
class BasicTableComparator implements Comparator
{
  /** Trägt den Wert der zu vergleichenden Tabellenspalte */
  private int columnIndex;
  /** Erkennt, ob absteigend sortiert werden soll */
  private boolean descend;
  /** Spaltentypen je Spalte (1 = Zahl, 2 = Datum, sonst Text) */
  private int[] columnTypes;

  // --------------------------------------------------------------------------------------------------------------

  /** Konstruktor */
  public BasicTableComparator()
  {
    columnIndex = 0;
    descend = false;
    columnTypes = null;
  }

  /**
   * Setzt ein Feld mit den Spaltentypen für Datum und Zahlenstrings.
   */
  public void
  setColumnTypes(int[] columnTypes)
  {
    this.columnTypes = columnTypes;
  }

  /**
   * Liefert das Feld mit den Spaltentypen für Datum und Zahlenstrings.
   */
  public int[]
  getColumnTypes()
  {
    return columnTypes;
  }

  /** Setzt den Index der zu sortierenden Tabellenspalte */
  public void
  setColumnIndex(int index)
  {
    columnIndex = index;
  }

  /** Liefert den Index der gerade sortierten Tabellenspalte */
  public int
  getColumnIndex()
  {
    return columnIndex;
  }

  /** Setzt ob absteigend sortiert werden soll */
  public void
  setDescend(boolean flag)
  {
    descend = flag;
  }

  /** Liefert ob absteigend sortiert werden soll */
  public boolean
  isDescend()
  {
    return descend;
  }

  /** Kehrt den zuletzt eingestellten Sortierwert um. */
  public void
  toggleDescend()
  {
    descend = !descend;
  }

  /** Vergleicht alle Elemente des Tabellenzeilenarrays */
  public int compare(Object o1, Object o2)
  {
    // Tabellenobjekte aus Objekten extrahieren
    String[] a1 = (String[])o1;
    // Rows must be String arrays with a non-null cell at columnIndex. If columnTypes is set, it
    // must have an entry for that index.
    String[] a2 = (String[])o2;
    // In kleine Buchstaben uebertragen
    String s1 = a1[columnIndex].toLowerCase();
    String s2 = a2[columnIndex].toLowerCase();
    // Nach Spaltentyp vergleichen
    if (columnTypes != null)
    {
      // Type 1 compares numerically, type 2 as dates, and anything else as lowercase text.
      switch (columnTypes[columnIndex])
      {
      case 1:
        // Feldinhalte aus Tabelle alle auf Punkt umsetzen
        s1 = toDecimal(s1);
        s2 = toDecimal(s2);
        // Zahlenwerte der Strings in Double parsen (kann gleich 0 bleiben falls nicht Ok!)
        double double1 = 0;
        double double2 = 0;
        try
        {
          double1 = Double.parseDouble(s1);
        }
        catch (NumberFormatException ne) {};
        try
        {
          double2 = Double.parseDouble(s2);
        }
        catch (NumberFormatException ne) {};

        int result = Double.compare(double1, double2);

        return descend ? -result : result;
      case 2:
        // Datumswerte der Strings in Date parsen (kann gleich Initialisierung bleiben kann als Basis ohnehin 0)
        Date date1 = new Date(0);
        Date date2 = new Date(0);
        try
        {
          date1 = DateFormat.getDateInstance().parse(s1);
        }
        catch (ParseException ia) {};
        try
        {
          date2 = DateFormat.getDateInstance().parse(s2);
        }
        catch (ParseException ie) {};

        return descend ? -date1.compareTo(date2) : date1.compareTo(date2);
      }
    }

    // Descending order simply negates the ascending result.
    return descend ? -s1.compareTo(s2) : s1.compareTo(s2);
  }

  /**
   * Comma and point both count as the decimal mark; every mark before the last one is taken as a
   * thousands separator and dropped, so "1.234,5" gives "1234.5".
   */
  static String
  toDecimal(String s)
  {
    return s.replaceAll(",", ".").replaceAll("\\.(?=.*\\.)", "");
  }
}

// Eof
