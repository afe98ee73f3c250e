package torredex;

import java.util.Vector;

public class ZenderenAddRepgen {
  
  private String key;
  private boolean[] onOff;
  private int noSuchElement = 0;
  private boolean elementFound;
  boolean[] notFoundInRepgen;
  
  /**
   * Unlike [Login], a missing useOfflineImage defaults to true. onOff[1] reports whether the key
   * was found.
   */
  public ZenderenAddRepgen(ZenderenFrame frame, Vector content) {
    //Daten für "Repgen" holen
    onOff = new boolean[2];
    notFoundInRepgen = new boolean[1];
    for (int i=0; i < notFoundInRepgen.length; i++) {
      notFoundInRepgen[i] = false;
    }
    
    //Daten für Schalteranweisungen holen
    getSwitches("useOfflineImage", content);
    //ob der Anweisungsschlüssel überhaupt gefunden wurde, wird in onOff[1] gespeichert
    if (onOff[1] == false) {
      //Defaultbelegung
      onOff[0] = true;
      notFoundInRepgen[0] = true;
    }
    frame.jCheckBox14.setSelected(onOff[0]);
    
    //Anzahl der nicht gefundenen Elemente anzeigen
    if (noSuchElement > 0) {
      System.out.println(String.valueOf(noSuchElement) + " Element(e) im Teil [Repgen] nicht gefunden");
    }
    
  }
  
  //Switches-Daten übernehmen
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
        //Anzahl der Fehler erhöhen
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
      //nur erster Wert wird auf Standardwert gesetzt
      onOff[0] = true;
      return onOff;
    }
  }  
}
