package torredex;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ZenderenAddTranslation {
  
  private int noSuchElement = 0;
  boolean[] notFoundInTranslation = new boolean[7];
  
  public ZenderenAddTranslation(ZenderenFrame frame, Vector content) {
    
    //Daten für die Label-Tabelle holen
    int r = 0; //Zeilennummer
    DefaultTableModel model = (DefaultTableModel)frame.jTable4.getModel();
    //true, wenn label-Keyword gefunden wurde
    boolean anyLabelFound = false;
    //das ganze Vector durchsuchen
    for (int i = 0; i < content.size(); i++) {
      //wenn Schlüssel "label" gefunden wurde
      if (content.elementAt(i).equals("label")){
        //Label wurde gefunden
        anyLabelFound = true;
        //Nummer des Labels wird ausgefüllt
        i = i+1;
        frame.jTable4.setValueAt(content.elementAt(i).toString(), r, 0);
        //Text des Labels holen
        i = i+1;
        frame.jTable4.setValueAt(content.elementAt(i).toString(), r, 1);
        //eine weitere Zeile
        r = r + 1;
        //ein weitere Zeile anfügen für weitere Einträge
        model.setNumRows(r+1);
      }
      //Suchbereich zu Ende, aber kein label gefunden
      if (i == content.size() - 1 && anyLabelFound == false) {
        System.out.println("keine Label-Anweisungen im Teil [Translation] gefunden");
      }
    }
    
    if (noSuchElement > 0) {
      System.out.println(String.valueOf(noSuchElement) + " Element(e) im Teil [Translation] nicht gefunden");
    }
    
  }
}
