package torredex;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Reads the [Login] entries from a flat vector of key and value strings into the frame.
 * notFoundInLogin records for each setting whether its default was used: indices 0..5 for the
 * switches, 6 for the caption.
 */
public class ZenderenAddLogin {
   
  boolean[] onOff;
  String caption;
  private int noSuchElement = 0;
  boolean[] notFoundInLogin;
  
  public ZenderenAddLogin(ZenderenFrame frame, Vector content) {
    // onOff[0] holds the switch value and onOff[1] whether the key was found. getSwitches rewrites
    // both on every call, so each result must be read before the next call.
    onOff = new boolean[2];
    notFoundInLogin = new boolean[7];
    //Daten für Schalteranweisungen holen
    getSwitches("askDatabases", content);
    //ob der Anweisungsschlüssel überhaupt gefunden wurde, wird in onOff[1] gespeichert
    if (onOff[1] == false) {
      //Defaultbelegung auf false
      onOff[0] = false;
      notFoundInLogin[0] = true;
    }
    frame.jCheckBox8.setSelected(onOff[0]);
    //Daten für Schalteranweisungen holen
    getSwitches("askCommands", content);
    //ob der Anweisungsschlüssel überhaupt gefunden wurde, wird in onOff[1] gespeichert
    if (onOff[1] == false) {
      //Defaultbelegung auf false
      onOff[0] = false;
      notFoundInLogin[1] = true;
    }
    frame.jCheckBox9.setSelected(onOff[0]);
    //Daten für Schalteranweisungen holen
    getSwitches("askServers", content);
    //ob der Anweisungsschlüssel überhaupt gefunden wurde, wird in onOff[1] gespeichert
    if (onOff[1] == false) {
      //Defaultbelegung auf false
      onOff[0] = false;
      notFoundInLogin[2] = true;
    }
    frame.jCheckBox10.setSelected(onOff[0]);
    //Daten für Schalteranweisungen holen
    getSwitches("sendUserName", content);
    //ob der Anweisungsschlüssel überhaupt gefunden wurde, wird in onOff[1] gespeichert
    if (onOff[1] == false) {
      //Defaultbelegung auf false
      onOff[0] = false;
      notFoundInLogin[3] = true;
    }
    frame.jCheckBox11.setSelected(onOff[0]);
    //Daten für Schalteranweisungen holen
    getSwitches("askLocalIps", content);
    //ob der Anweisungsschlüssel überhaupt gefunden wurde, wird in onOff[1] gespeichert
    if (onOff[1] == false) {
      //Defaultbelegung auf false
      onOff[0] = false;
      notFoundInLogin[4] = true;
    }
    frame.jCheckBox12.setSelected(onOff[0]);
    //Daten für Schalteranweisungen holen
    getSwitches("allowDemo", content);
    //ob der Anweisungsschlüssel überhaupt gefunden wurde, wird in onOff[1] gespeichert
    if (onOff[1] == false) {
      //Defaultbelegung auf false
      onOff[0] = false;
      notFoundInLogin[5] = true;
    }
    frame.jCheckBox13.setSelected(onOff[0]);
    //Überschrift holen
    getCaption("caption", content);
    //ob der Anweisungsschlüssel überhaupt gefunden wurde, wird in caption gespeichert
    if (caption.equals("noelementfound")) {
      //Defaultbelegung
      caption = "Prodress - Anmeldung";
      notFoundInLogin[6] = true;
    }
    //Title anschreiben
    frame.jTextField8.setText(caption);
    
    //Daten für die Kommandotabelle holen
    int r = 0; //Zeilennummer
    DefaultTableModel model = (DefaultTableModel)frame.jTable3.getModel();
    //true, wenn command-Keyword gefunden wurde
    boolean anyCommandFound = false;
    //das ganze Vector durchsuchen
    for (int i = 0; i < content.size(); i++) {
      //wenn Schlüssel "command" gefunden wurde
      if (content.elementAt(i).equals("command")){
        //Kommando wurde gefunden
        anyCommandFound = true;
        i = i+1;
        //Befehlszeile
        frame.jTable3.setValueAt(content.elementAt(i).toString(), r, 0);
        i = i+1;
        //Trace
        frame.jTable3.setValueAt(content.elementAt(i).toString(), r, 1);
        //eine weitere Zeile
        r = r + 1;
        //ein weitere Zeile anfügen für weitere Einträge
        model.setNumRows(r+1);
      }
      //Suchbereich zu Ende, aber kein command gefunden
      if (i == content.size() - 1 && anyCommandFound == false) {
        System.out.println("keine Commands im Teil [Login] gefunden");
      }
    }
    if (noSuchElement > 0) {
      System.out.println(String.valueOf(noSuchElement) + " Element(e) im Teil [Login] nicht gefunden");
    }
  }  
  
  //Checkbox-Daten übernehmen
  public boolean[] getSwitches(String key, Vector content) {
    //automatische Belegung mit false
    boolean elementFound = false;
    //Daten gefunden
    onOff[1] = true;
    //das ganze Vector durchsuchen
    int i=0;
    for (i = 0; i < content.size(); i++) {
      //wenn Schlüssel gefunden wurde
      if (content.elementAt(i).equals(key)) {
        //true, damit weitere Operation vorgenommen werden kann
        elementFound = true;
        break;
      }
      //Suchbereich zu Ende, aber Schlüssel nicht gefunden
      if (i == content.size() - 1) {
        //Anzahl der nicht gefundenen Elemente
        noSuchElement++;
        //Daten nicht gefunden
        onOff[1] = false;
        break;
      }
    }
    //bei Schlüssel gefunden
    if (elementFound == true) {
      //nach Schlüssel wird gelesen: 1 = true, 0 = false
      if (content.elementAt(i+1).toString().equals("0")) {
        onOff[0] = false;
      } else {
        onOff[0] = true;
      }
      return onOff;
    } else { //Schlüssel nicht gefunden
      if (content.isEmpty()) {
        noSuchElement++;
        onOff[1] = false;
      }
      //nur erster Wert wird auf Standardwert gesetzt (false)
      onOff[0] = false;
      return onOff;
    }
  }  
  
  //Title holen
  public String getCaption(String key, Vector content) {
    //automatische Belegung mit false
    boolean elementFound = false;
    //das ganze Vector durchsuchen
    int i=0;
    for (i = 0; i < content.size(); i++) {
      //wenn Schlüssel gefunden wurde
      if (content.elementAt(i).equals(key)) {
        //true, damit weitere Operation vorgenommen werden kann
        elementFound = true;
        break;
      }
      //Suchbereich zu Ende, aber Schlüssel nicht gefunden
      if (i == content.size() - 1) {
        //Anzahl der nicht gefundenen Elemente
        noSuchElement++;
        break;
      }
    }
    //bei Schlüssel gefunden
    if (elementFound == true) {
      //nach Schlüssel wird gelesen
      caption = content.elementAt(i+1).toString();
      return caption;
    } else { //Schlüssel nicht gefunden
      if (content.isEmpty()) {
        noSuchElement++;
      }
      //Markierung für fehlenden Schlüssel
      caption = "noelementfound";
      return caption;
    }
  }
 
}
