package torredex;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ZenderenAddServers {
  
  /**
   * content holds pairs: a server name, then a space-separated string of address parts and a
   * comment. An odd size makes the last elementAt throw.
   */
  public ZenderenAddServers(ZenderenFrame frame, Vector content) {
    int r = 0; //Zeilennummer
    int c = 0; //Spaltennummer
    DefaultTableModel model = (DefaultTableModel)frame.jTable1.getModel();
    if (content.size() == 0) {
      //keine Servereinträge gefunden
      System.out.println("keine Servereinträge vorhanden!");
    }
      for (int i = 0; i < content.size(); i++) {
        //Servername wird ausgefüllt
        frame.jTable1.setValueAt(content.elementAt(i).toString(), r, c);
        //IP eines Servers holen
        i = i + 1;  
        //Tokenizer für die IP-Blöcke
        StringTokenizer tokenizer = new StringTokenizer(content.elementAt(i).toString(), " ");
        c = c + 1;
        // IP wird nur dann angewendet, wenn sie 4 Blöcke a 1 Byte hat
        if (tokenizer.countTokens() == 5) {
          frame.jTable1.setValueAt(tokenizer.nextToken() + "." + tokenizer.nextToken() + "." + tokenizer.nextToken() + "." + tokenizer.nextToken(), r, c);
        } else if (tokenizer.countTokens() == 2) { //vereinfachte Schreibweise für NT-Server
          frame.jTable1.setValueAt(tokenizer.nextToken(), r, c);
        } else {
          System.out.println("Falsche Tokenanzahl in einer Zeile im Abschnitt [Servers]!");
          while (tokenizer.hasMoreTokens()) {
            tokenizer.nextToken();
          }
        }
        //Kommentar wird beschrieben
        c = c + 1;
        // The comment is the next unread token. After an unmatched count, or with no tokens,
        // no comment is written.
        if (tokenizer.hasMoreTokens()) {
          frame.jTable1.setValueAt(tokenizer.nextToken(), r, c);
        }
        //auf 0 setzen, damit nächste Zeile stimmt
        c = 0;
        //eine weitere Zeile
        r = r + 1;
        //ein weitere Zeile anfügen für weitere Einträge
        model.setNumRows(r+1);
      }
  }
  
  private int getPortFromString(String s) {
    return 0;
  }
}
