package zenderen;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Used to order table rows.
 * <p>
 * A Comparator defines the order of two objects. Here two
 * <code>TableRow</code> objects are compared, using the textual content
 * of the selected column in both rows.
 * <p>
 * The Comparator can use the <code>columnTypes</code> int array to determine
 * the type of data contained in this column and compare accordingly. 
 * Types: 0= alpha (textual comparison)
 *        1= datum
 *        2= numeric (all numbers)
 *        3= integer
 */

class TableComparator implements Comparator {

    private int columnIndex = -1;
    private boolean descend = false;
    private int[] columnTypes = null;

    // Konstruktor --------------------------------------------------------------

    public TableComparator() {
    }

    // Methoden -----------------------------------------------------------------
    public void setColumnTypes( int[] columnTypes ) {
        this.columnTypes = columnTypes;
    }

    public void setColumnIndex( int index ) {
        columnIndex = index;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setDescend( boolean flag ) {
        descend = flag;
    }

    public boolean isDescend() {
        return descend;
    }

    public void toggleDescend() {
        descend = !descend;
    }

    /**
     * Dieser Standardreihenfolgevergleich sortiert alphabetisch nach Spaltenindex.
     */
    public int compare( Object o1, Object o2 ) {
        ArrayList a1 = ((TableRow)o1).columns;
        ArrayList a2 = ((TableRow)o2).columns;
        Object v1 = (a1.size() <= columnIndex || a1.get(columnIndex)==null)?"":a1.get(columnIndex);
        Object v2 = (a2.size() <= columnIndex || a2.get(columnIndex)==null)?"":a2.get(columnIndex);
        // Lower-casing makes text comparison case-insensitive. A row with fewer columns compares
        // as "".
        String s1 = (a1.size() > columnIndex ? ("" + a1.get(columnIndex)).toLowerCase() : "");
        String s2 = (a2.size() > columnIndex ? ("" + a2.get(columnIndex)).toLowerCase() : "");

        // Wenn Spaltentypen gesetzt sind, die Vergleiche so durchfuehren
        if (columnTypes != null) {
            // columnTypes needs an entry for every column index that is sorted.
            switch( columnTypes[columnIndex] ) {
                case 1: // datum
                    // A date that fails to parse counts as the epoch, so it sorts before valid
                    // dates in ascending order.
                    Date date1 = new Date(0);
                    Date date2 = new Date(0);
                    try {
                        // The parser uses the default locale's date format.
                        date1 = DateFormat.getDateInstance().parse(s1);
                    } catch (ParseException ia) {} // defaultwert uebernehmen
                    try {
                        date2 = DateFormat.getDateInstance().parse(s2);
                    } catch (ParseException ie) {} // defaultwert uebernehmen
                    return (descend ? -date1.compareTo(date2) : date1.compareTo(date2));
                // Integer and numeric columns are both compared as double.
                case 3: // integer
                case 2: // numeric
                    // A decimal comma is accepted: "3,5" becomes "3.5" and parses to 3.5.
                    s1 = s1.replaceAll(",", ".");
                    s2 = s2.replaceAll(",", ".");
                    // An unparseable value counts as 0.
                    double double1 = 0;
                    double double2 = 0;
                    try {
                        double1 = Double.parseDouble(s1);
                    } catch (NumberFormatException ne) {} // defaultwert uebernehmen
                    try {
                        double2 = Double.parseDouble(s2);
                    } catch (NumberFormatException ne) {} // defaultwert uebernehmen
                    int result = Double.compare(double1, double2);
                    return (descend ? -result : result);

                default:
                    break;
            }
        }

        // Fallback: Strings lexikalisch vergleichen
        return (descend ? -s1.compareTo(s2) : s1.compareTo(s2));
    }

    /**
     * Two comparators are equal when they share the column and the direction. columnTypes is not
     * compared.
     */
    public boolean equals( Object obj ) {
        if (obj instanceof TableComparator) {
            TableComparator c = (TableComparator)obj;
            return (c.columnIndex == columnIndex) && (c.descend == descend);
        }

        return false;
    }
}
