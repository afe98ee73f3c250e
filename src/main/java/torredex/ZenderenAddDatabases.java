/*
 * Writes each entry of content into column 0 of the frame's second table.
 */
package torredex;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ZenderenAddDatabases {

  public ZenderenAddDatabases(ZenderenFrame pduijavaframe,Vector content) {
    DefaultTableModel model=(DefaultTableModel)pduijavaframe.jTable2.getModel();
    if(content.size()==0)
      System.out.println("keine Datenbankeintr\u00e4ge vorhanden!");

    for(int i=0;i<content.size();i++) {
      pduijavaframe.jTable2.setValueAt(content.elementAt(i),i,0);
      // After row i is filled, the model grows to i+2 rows, so row i+1 exists before it is
      // written. Three entries leave four rows.
      model.setNumRows(i+2);
    }
  }
}
