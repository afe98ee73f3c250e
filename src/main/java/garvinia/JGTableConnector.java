/*
 * Supplies column names and rows as lists, and applies row deletes, adds and updates.
 */
package garvinia;

import java.util.ArrayList;

public interface JGTableConnector {
        ArrayList getColumnNames();
        ArrayList fetchRows();

        boolean deleteRow(ArrayList row);
        boolean addRow(ArrayList row);
        boolean updateRow(ArrayList oldRow, ArrayList newRow);
                

}
