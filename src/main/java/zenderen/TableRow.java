package zenderen;

import java.util.ArrayList;

/**
 * Encapsulates a table row with its columns.
 * Also keeps an unsorted row index used for
 * adapting the table selection when the 
 * user selects a different column sort order.
 */

class TableRow {
    /**
     * Cell values in column order. TableComparator reads the entry at its column index.
     */
    ArrayList columns = new ArrayList();
    int unsortedRowIndex = -1; // weil null einen gueltigen Index darstellt

    public TableRow() {
    }
}
