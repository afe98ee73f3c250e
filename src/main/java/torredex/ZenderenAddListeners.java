/*
 * Keeps the editor's dirty flag, colour previews and field locks in step with user input, and adds
 * table behaviour for the Enter and Delete keys. One instance is registered as the key listener
 * and item listener on many components of a ZenderenFrame. Every key press and every item change
 * sets frame.dirty. Key releases re-read the RGB text fields and repaint four preview buttons.
 * Item changes lock or unlock colour and name fields to match two combo boxes and a checkbox. On
 * four tables, Enter at the last row can append a row, and Delete clears cells.
 */
package torredex;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.table.DefaultTableModel;

/**
 * A single listener object serves all the registered components. Only keyPressed tells them apart,
 * by comparing e.getSource() with the four tables; the other handlers act the same whatever the
 * source.
 */
public class ZenderenAddListeners implements ItemListener, KeyListener {
  
  private ZenderenFrame frame;
  boolean dirty;
  /**
   * These hold the RGB parts last parsed by updateFields. They are rewritten on every call and
   * only read inside it, so they keep no state between events.
   */
  private int index, highlightedModeR, highlightedModeG, highlightedModeB, 
  highlightedFocusR, highlightedFocusG, highlightedFocusB,
  disabledBackgroundR, disabledBackgroundG, disabledBackgroundB,
  secondLineHighlightR, secondLineHighlightG, secondLineHighlightB;
  private String[] rgb = new String[3];
  /**
   * Holds the column-0 text that suggestCommand read from jTable3, which is used to build the
   * ".exe" suggestion.
   */
  private String activeCell;
  
  public ZenderenAddListeners(ZenderenFrame frame) {
    //Listener hinzufügen
    addListeners(frame);
    this.frame = frame;
  }
  
  /**
   * Each component is registered with this same instance: text fields and tables as key listeners,
   * combo boxes and checkboxes as item listeners. Calling this a second time adds duplicates, and
   * each event would then be handled twice.
   */
  public void addListeners(ZenderenFrame frame) {
    //Tastenlistener löst Änderungsmerker aus
    //Servertabelle
    frame.jTextField1.addKeyListener(this);
    frame.jTextField2.addKeyListener(this);
    frame.jTextField3.addKeyListener(this);
    frame.jTextField4.addKeyListener(this);
    frame.jTextField5.addKeyListener(this);
    frame.jTextField6.addKeyListener(this);
    //Auswahlboxlistener löst Änderungsmerker aus
    //Servertabelle
    frame.jComboBox4.addItemListener(this);
    //Darstellungsreiter
    frame.jTextField15.addKeyListener(this);
    frame.jTextField16.addKeyListener(this);
    frame.jTextField17.addKeyListener(this);
    frame.jComboBox5.addItemListener(this);
    //Anmeldeoptionen
    frame.jTextField18.addKeyListener(this);
    frame.jTextField19.addKeyListener(this);
    frame.jTextField20.addKeyListener(this);
    frame.jCheckBox7.addItemListener(this);
    frame.jTextField7.addKeyListener(this);
    frame.jTextField9.addKeyListener(this);
    frame.jTextField10.addKeyListener(this);
    frame.jTextField11.addKeyListener(this);
    frame.jTextField12.addKeyListener(this);
    frame.jTextField13.addKeyListener(this);
    frame.jTextField14.addKeyListener(this);
    frame.jTable1.addKeyListener(this);
    //Kommandotabelle
    frame.jTable2.addKeyListener(this);
    //Aktionstabelle
    frame.jTable3.addKeyListener(this);
    //Tabellenoptionen
    frame.jComboBox1.addItemListener(this);
    frame.jComboBox2.addItemListener(this);
    frame.jComboBox3.addItemListener(this);
    frame.jCheckBox1.addItemListener(this);
    frame.jCheckBox2.addItemListener(this);
    frame.jCheckBox3.addItemListener(this);
    frame.jCheckBox4.addItemListener(this);
    frame.jCheckBox5.addItemListener(this);
    frame.jCheckBox6.addItemListener(this);
    //Programm-Optionen
    frame.jCheckBox8.addItemListener(this);
    frame.jCheckBox9.addItemListener(this);
    frame.jCheckBox10.addItemListener(this);
    frame.jCheckBox11.addItemListener(this);
    frame.jCheckBox12.addItemListener(this);
    frame.jCheckBox13.addItemListener(this);
    //Überschrift
    frame.jTextField8.addKeyListener(this);
    frame.jTextField21.addKeyListener(this);
    //Repgen
    frame.jCheckBox14.addItemListener(this);
    //Label-Tabelle
    frame.jTable4.addKeyListener(this);  
    frame.jTextField23.addKeyListener(this);
  }
  
  /**
   * The dirty flag is set for every key press on any registered component, including arrow and
   * navigation keys, before the table checks run.
   */
  public void keyPressed(KeyEvent e) {
    //Merker für Änderungen
    frame.dirty = true;
    
    //Tabelle der Servereinträge
    if (e.getSource() == frame.jTable1) {
      //Verhalten bei Enter
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        //Ausführen bei Betrifft in letzter Zeile, sonst Normalverhalten
        int r = frame.jTable1.getSelectedRow();
        // Key listeners run before the table's own Enter binding, which then moves the selection
        // one row down. With 3 rows and r = 2 in column 0, the selection jumps to (1,1) and the
        // binding lands it on (2,1). Enter on the last row therefore moves across to the next
        // column instead of adding a row.
        if (r == frame.jTable1.getRowCount()-1) {
          // The cast only succeeds if jTable1 uses a DefaultTableModel; any other model throws
          // ClassCastException here.
          DefaultTableModel model1 = (DefaultTableModel)frame.jTable1.getModel();
          //neuen Eintrag nicht für IP-Spalte bilden
          if (frame.jTable1.getSelectedColumn() == 0) {
            frame.jTable1.changeSelection(r-1, 1, false, false);
          } else if (frame.jTable1.getSelectedColumn() == 1) {
            frame.jTable1.changeSelection(r-1, 2, false, false);
          } else {
            // From column 2 onward, one empty row is appended. The selection is set to (r,0), and
            // the default Enter step then moves it into the new row at column 0.
            model1.setNumRows(model1.getRowCount()+1);
            //Folgezeile auswählen und editierbar machen
            frame.jTable1.changeSelection(r, 0, false, false);
          }
        }
      }
      //Verhalten bei Delete
      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        //gelöschter Eintrag
        frame.jTable1.setValueAt(null, frame.jTable1.getSelectedRow(), frame.jTable1.getSelectedColumn());
        //bei Löschen des Objekts werden alle wichtigen Spalteneinträge gelöscht
        if (frame.jTable1.getSelectedColumn() == 0) {
          //Löschen der Spalteneinträge dieser Zeile
          frame.jTable1.setValueAt(null,frame.jTable1.getSelectedRow(), frame.jTable1.getSelectedColumn()+1);
          // Clearing column 0 also clears the two columns to its right, so a row never keeps
          // values without its first entry. Delete in columns 1 or 2 clears only that cell.
          frame.jTable1.setValueAt(null,frame.jTable1.getSelectedRow(), frame.jTable1.getSelectedColumn()+2);
        }
      }
    }
    
    //Tabelle der Kommandos
    if (e.getSource() == frame.jTable2) {
      //Verhalten bei Enter
      if (e.getKeyCode() == KeyEvent.VK_ENTER && (frame.jTable2.getRowCount() - 1) == frame.jTable2.getSelectedRow()){
        DefaultTableModel model2 = (DefaultTableModel)frame.jTable2.getModel();
        model2.setNumRows(model2.getRowCount()+1);
      }
      //Verhalten bei Delete
      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        frame.jTable2.setValueAt(null,frame.jTable2.getSelectedRow(), frame.jTable2.getSelectedColumn());
      }
    }
    
    //Tabelle der Aktionsgruppen
    if (e.getSource() == frame.jTable3) {
      //Verhalten bei Enter
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        // Both branches call suggestCommand; the only difference is that a row is appended when
        // the selection is on the last row.
        if ((frame.jTable3.getRowCount() - 1) == frame.jTable3.getSelectedRow()) {
          DefaultTableModel model3 = (DefaultTableModel)frame.jTable3.getModel();
          model3.setNumRows(model3.getRowCount()+1);
          //Vorschlag für Dateinamen/Kommando
          suggestCommand(frame);
        } else {
          suggestCommand(frame);
        }
      }
      //Verhalten bei Delete
      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        //gelöschter Eintrag
        frame.jTable3.setValueAt(null, frame.jTable3.getSelectedRow(), frame.jTable3.getSelectedColumn());
        //bei Löschen des Datenbankobjekts wird die Nachbarspalte der Datenbankobjekte gelöscht
        if (frame.jTable3.getSelectedColumn() == 0) {
          //Löschen der anderen Spalteneinträge dieser Zeile
          frame.jTable3.setValueAt(null,frame.jTable3.getSelectedRow(), frame.jTable3.getSelectedColumn()+1);
        }
      }
    }
    
    //Tabelle der Labels
    if (e.getSource() == frame.jTable4) {
      //Verhalten bei Enter
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        int r = frame.jTable4.getSelectedRow();
        // This works like jTable1 but for two columns. Column 0 moves the selection across to
        // column 1, and column 1 appends a row and returns to column 0 of it.
        if (r == frame.jTable4.getRowCount()-1) {
          DefaultTableModel model4 = (DefaultTableModel)frame.jTable4.getModel();
          //neuen Eintrag nicht für Nummern-Spalte bilden
          if(frame.jTable4.getSelectedColumn() == 0) {
            frame.jTable4.changeSelection(r-1, 1, false, false);
          } else {
            model4.setNumRows(model4.getRowCount()+1);
            //Folgezeile auswählen und editierbar machen
            frame.jTable4.changeSelection(r, 0, false, false);
          }
        }
      }
      //Verhalten bei Delete
      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        //gelöschter Eintrag
        frame.jTable4.setValueAt(null, frame.jTable4.getSelectedRow(), frame.jTable4.getSelectedColumn());
        //bei Löschen der Nummer wird der Inhalt der Nachbarspalte der Nummern gelöscht
        if (frame.jTable4.getSelectedColumn() == 0) {
          //Löschen der anderen Spalteneinträge dieser Zeile
          frame.jTable4.setValueAt(null,frame.jTable4.getSelectedRow(), frame.jTable4.getSelectedColumn()+1);     
        }
      }
    }
  }
  
  /**
   * Refreshing on release rather than on press means the typed character is already in the field's
   * text. This runs for every registered component, tables included.
   */
  public void keyReleased(KeyEvent e) {
    updateFields(frame);
  }
  
  public void keyTyped(KeyEvent e) {
  }

  /**
   * A combo box fires this twice per change, once for the deselected item and once for the
   * selected one. activateFields only reads the current state, so running it twice gives the same
   * result.
   */
  public void itemStateChanged(ItemEvent e) {
    //Änderungsmerker setzen
    frame.dirty = true;
    //Update der Servertabellen-Felder (nmod/nfoc)
    activateFields(frame);
  }
  
  /**
   * Empty or non-numeric text counts as 0. A value outside 0–255 makes the Color constructor throw
   * IllegalArgumentException, and the button turns white. Example: texts "255", "" and "300" give
   * R=255, G=0, B=300, so the preview becomes white.
   */
  public void updateFields(ZenderenFrame frame) {
    //Update für Buttons auf Servertabelle (farben)
    //mod
    try {
      highlightedModeR = Integer.parseInt(frame.jTextField1.getText());
    }
    catch (NumberFormatException ex) {
      highlightedModeR = 0;
    }
    
    try {
      highlightedModeG = Integer.parseInt(frame.jTextField2.getText());
    }
    catch (NumberFormatException ex) {
      highlightedModeG = 0;
    }
    
    try {
      highlightedModeB = Integer.parseInt(frame.jTextField3.getText());
    }
    catch (NumberFormatException ex) {
      highlightedModeB = 0;
    }
    
    try {
      frame.jButton7.setBackground(new Color(highlightedModeR, highlightedModeG, highlightedModeB));
    }
    catch (IllegalArgumentException iaex) {
      frame.jButton7.setBackground(Color.white);
    }
    //foc
    try {
      // The same steps follow for the second colour, from jTextField4–6 onto jButton8. These
      // fields are locked and filled with system values by activateFields when jComboBox4 is not
      // at index 0.
      highlightedFocusR = Integer.parseInt(frame.jTextField4.getText());
    }
    catch (NumberFormatException ex) {
      highlightedFocusR = 0;
    }
    
    try {
      highlightedFocusG = Integer.parseInt(frame.jTextField5.getText());
    }
    catch (NumberFormatException ex) {
      highlightedFocusG = 0;
    }
    
    try {
      highlightedFocusB = Integer.parseInt(frame.jTextField6.getText());
    }
    catch (NumberFormatException ex) {
      highlightedFocusB = 0;
    }
    
    try {
      frame.jButton8.setBackground(new Color(highlightedFocusR, highlightedFocusG, highlightedFocusB));
    }
    catch (IllegalArgumentException iaex) {
      frame.jButton8.setBackground(Color.white);
    }
    
    //Update für Buttons auf Darstellungsreiter (farben)
    //disabled background color
    try {
      // The third colour goes from jTextField15–17 onto jButton9. Its lock depends on jComboBox5.
      disabledBackgroundR = Integer.parseInt(frame.jTextField15.getText());
    }
    catch (NumberFormatException ex) {
      disabledBackgroundR = 0;
    }
    
    try {
      disabledBackgroundG = Integer.parseInt(frame.jTextField16.getText());
    }
    catch (NumberFormatException ex) {
      disabledBackgroundG = 0;
    }
    
    try {
      disabledBackgroundB = Integer.parseInt(frame.jTextField17.getText());
    }
    catch (NumberFormatException ex) {
      disabledBackgroundB = 0;
    }
    
    try {
      frame.jButton9.setBackground(new Color(disabledBackgroundR, disabledBackgroundG, disabledBackgroundB));
    }
    catch (IllegalArgumentException iaex) {
      frame.jButton9.setBackground(Color.white);
    }
    
    //Update für Buttons auf Anmeldereiter (farben)
    //Anmeldung
    //second line highlight color
    try {
      // The fourth colour goes from jTextField18–20 onto jButton10. activateFields never locks
      // these fields.
      secondLineHighlightR = Integer.parseInt(frame.jTextField18.getText());
    }
    catch (NumberFormatException ex) {
      secondLineHighlightR = 0;
    }
    
    try {
      secondLineHighlightG = Integer.parseInt(frame.jTextField19.getText());
    }
    catch (NumberFormatException ex) {
      secondLineHighlightG = 0;
    }
    
    try {
      secondLineHighlightB = Integer.parseInt(frame.jTextField20.getText());
    }
    catch (NumberFormatException ex) {
      secondLineHighlightB = 0;
    }
    
    try {
      frame.jButton10.setBackground(new Color(secondLineHighlightR, secondLineHighlightG, secondLineHighlightB));
    }
    catch (IllegalArgumentException iaex) {
      frame.jButton10.setBackground(Color.white);
    }
  }
  
  //Update der Servertabellen-Felder (nmod/nfoc)
  //Hintergrundfarbe wird an Systemfarbe angepasst, wenn (nmod/nfoc) deaktiviert wird
  public void activateFields(ZenderenFrame frame) {
    // Index 0 unlocks the three fields. Index 1 fills them with the components of
    // SystemColor.control, and index 2 with those of SystemColor.window. No selection (-1) matches
    // none of the branches and leaves the fields as they are. The index field is reused for
    // jComboBox5 below.
    index = frame.jComboBox4.getSelectedIndex();
    if (index == 0) {
      frame.jTextField4.setEditable(true);
      frame.jTextField4.setBackground(Color.white);
      frame.jTextField5.setEditable(true);
      frame.jTextField5.setBackground(Color.white);
      frame.jTextField6.setEditable(true);
      frame.jTextField6.setBackground(Color.white);
      frame.jButton8.setEnabled(true);
    }
    if (index == 1) { //nmod
      frame.jTextField4.setEditable(false);
      frame.jTextField4.setBackground(SystemColor.control);
      // The locked fields get the system colour's numbers as text. A later key release therefore
      // parses them and repaints jButton8 with the same colour that was set directly here.
      frame.jTextField4.setText(String.valueOf(SystemColor.control.getRed()));
      frame.jTextField5.setEditable(false);
      frame.jTextField5.setBackground(SystemColor.control);
      frame.jTextField5.setText(String.valueOf(SystemColor.control.getGreen()));
      frame.jTextField6.setEditable(false);
      frame.jTextField6.setBackground(SystemColor.control);
      frame.jTextField6.setText(String.valueOf(SystemColor.control.getBlue()));
      frame.jButton8.setBackground(SystemColor.control);
      frame.jButton8.setEnabled(false);
    }
    if (index == 2) { //nfoc
      frame.jTextField4.setEditable(false);
      frame.jTextField4.setBackground(SystemColor.control);
      // The text shows the window colour's components, but the field background stays the control
      // colour like the other locked fields; only jButton8 shows the window colour.
      frame.jTextField4.setText(String.valueOf(SystemColor.window.getRed()));
      frame.jTextField5.setEditable(false);
      frame.jTextField5.setBackground(SystemColor.control);
      frame.jTextField5.setText(String.valueOf(SystemColor.window.getGreen()));
      frame.jTextField6.setEditable(false);
      frame.jTextField6.setBackground(SystemColor.control);
      frame.jTextField6.setText(String.valueOf(SystemColor.window.getBlue()));
      frame.jButton8.setBackground(SystemColor.window);
      frame.jButton8.setEnabled(false);
    }
    //disabled background color
    index = frame.jComboBox5.getSelectedIndex();
    // This block mirrors the one above for jComboBox5, using jTextField15–17 and jButton9.
    if (index == 0) {
      frame.jTextField15.setEditable(true);
      frame.jTextField15.setBackground(Color.white);
      frame.jTextField16.setEditable(true);
      frame.jTextField16.setBackground(Color.white);
      frame.jTextField17.setEditable(true);
      frame.jTextField17.setBackground(Color.white);
      frame.jButton9.setEnabled(true);
    }
    if (index == 1) { //cbut
      frame.jTextField15.setEditable(false);
      frame.jTextField15.setBackground(SystemColor.control);
      frame.jTextField15.setText(String.valueOf(SystemColor.control.getRed()));
      frame.jTextField16.setEditable(false);
      frame.jTextField16.setBackground(SystemColor.control);
      frame.jTextField16.setText(String.valueOf(SystemColor.control.getGreen()));
      frame.jTextField17.setEditable(false);
      frame.jTextField17.setBackground(SystemColor.control);
      frame.jTextField17.setText(String.valueOf(SystemColor.control.getBlue()));
      frame.jButton9.setBackground(SystemColor.control);
      frame.jButton9.setEnabled(false);
    }
    if (index == 2) { //cuio
      frame.jTextField15.setEditable(false);
      frame.jTextField15.setBackground(SystemColor.control);
      frame.jTextField15.setText(String.valueOf(SystemColor.window.getRed()));
      frame.jTextField16.setEditable(false);
      frame.jTextField16.setBackground(SystemColor.control);
      frame.jTextField16.setText(String.valueOf(SystemColor.window.getGreen()));
      frame.jTextField17.setEditable(false);
      frame.jTextField17.setBackground(SystemColor.control);
      frame.jTextField17.setText(String.valueOf(SystemColor.window.getBlue()));
      frame.jButton9.setBackground(SystemColor.window);
      frame.jButton9.setEnabled(false);
    }
    //ohne Auswahl frei editierbar, sonst fest "midevia"
    if (frame.jCheckBox7.isSelected() == false) {
      if (!frame.jTextField10.isEditable()) {
        frame.jTextField10.setText("");
      }
      frame.jTextField10.setEditable(true);
      frame.jTextField10.setBackground(Color.white);
      frame.jButton2.setEnabled(true);
    } else {
      // While jCheckBox7 is checked, the name is fixed and jButton2 is disabled, so the value
      // cannot be changed until the box is cleared.
      frame.jTextField10.setEditable(false);
      frame.jTextField10.setBackground(SystemColor.control);
      frame.jTextField10.setText("midevia");
      frame.jButton2.setEnabled(false);
    }
  }
  
  //Vorbereitung des Dateinamens, wenn ohne Kommando und nur mit angefügtem Parameter
  //Bsp.: Internet Explorer 6
  //Dateiname "iexplore" -> Name des Prozesses
  //Dateiname "iexplore.exe" -> Standardname
  public void suggestCommand(ZenderenFrame frame) {
    // This only acts when column 0 is selected. stopCellEditing commits the editor's text so that
    // getValueAt sees what was just typed. Example: "iexplore" in row 2 writes "iexplore.exe" into
    // column 1 of row 2, replacing what was there. If no cell is being edited, getCellEditor
    // returns null and the NullPointerException is caught, so no suggestion is made.
    if (frame.jTable3.getSelectedColumn() == 0) {
      int r = frame.jTable3.getSelectedRow();
      //Daten für die Editierzelle übernehmen
      try {
        frame.jTable3.getCellEditor().stopCellEditing();
        activeCell = frame.jTable3.getValueAt(r, 0).toString();
        frame.jTable3.setValueAt(activeCell + ".exe", r , 1);
      } catch (NullPointerException npe) {
        //Ausnahme nötig, weil sonst bei Escape Eintragsabbruch Nullexseption
      }
    }
  }
}
