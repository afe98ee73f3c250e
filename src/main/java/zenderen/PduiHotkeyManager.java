/*
 * Lets the user edit the frame's function-key table (PduiHotkeyOptions) in a modal dialog. The
 * JList shows the frame's options object directly, so Übernehmen, Löschen and the move buttons
 * change that live object at once. To allow undoing, edit first stores a clone, and cancelling or
 * closing the window puts that clone back into the frame. Selecting a list row copies its fields
 * into the editing row of combo boxes and text fields, and checkButtons keeps the move and delete
 * buttons in step with the selection. edit returns true only when the dialog was closed with Ok.
 */
package zenderen;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import garvinia.Checker;

public class PduiHotkeyManager extends JDialog implements ListSelectionListener
{
   private PduiFrame          myParent ;
   private PduiHotkeyOptions  mySavedState ;
   private boolean            myIsModified ;
    
   JComboBox           myKeysBox    = new JComboBox() ;
   JComboBox           myAliasesBox = new JComboBox() ;
   JTextField          myHelpText   = new JTextField() ;
   JComboBox           myIcon       = new JComboBox() ;
   JList               myList ;
   JButton             myOkButton = new JButton() ;
   JButton             myCancelButton = new JButton() ;
   JButton             myAcceptButton = new JButton() ;
   JButton             myUpButton = new JButton() ;
   JButton             myDownButton = new JButton() ;
   JPanel              jPanel1 = new JPanel() ;
   JPanel              jPanel2 = new JPanel() ;
   JPanel              jPanel3 = new JPanel() ;
   GridBagLayout       gridBagLayout3 = new GridBagLayout() ;
   JLabel              jLabel1 = new JLabel() ;
   JLabel              jLabel2 = new JLabel() ;
   JLabel              jLabel3 = new JLabel() ;
   JLabel              jLabel4 = new JLabel() ;
   JScrollPane         jScrollPane1 = new JScrollPane() ;
   JButton             myDeleteButton = new JButton() ;
   GridBagLayout       gridBagLayout2 = new GridBagLayout() ;
   JComboBox           mySyncBox = new JComboBox() ;
   JLabel              jLabel5 = new JLabel() ;
   JLabel              jLabel6 = new JLabel() ;
   JTextField          myPosBox = new JTextField() ;
   GridBagLayout       gridBagLayout1 = new GridBagLayout() ;
   GridBagLayout       gridBagLayout4 = new GridBagLayout() ;
      

   /**
    * Runs after the field initialisers have created every component. The combo boxes are filled
    * before jbInit places them, and the dialog registers as list listener so that selection
    * changes reach valueChanged.
    */
   public PduiHotkeyManager(PduiFrame parent)
   {                                         
      super (parent,"Funktionstasten...",true) ;
      // Closing through the window frame does nothing by itself; processWindowEvent routes it to
      // the Cancel handler, so the saved state is restored.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE) ;
      myParent = parent ;
      myList = new JList(parent.getHotkeyOptions()) ;
      myList.addListSelectionListener(this) ;
      fillFKeySelect(myKeysBox) ;
      fillFKeySelect(myAliasesBox) ;
      fillIconSelect() ;
      fillSyncSelect() ;
      jbInit() ;
   }
   
   private void fillIconSelect()
   {
      // Only an empty entry is offered, so Übernehmen always stores an empty icon name.
      myIcon.addItem("") ;
      myIcon.setSelectedIndex(0) ;
   }
   
   private void fillSyncSelect()
   {
      // These texts are compared literally in the Übernehmen handler and produced again in
      // valueChanged, so all three places must stay in step.
      mySyncBox.addItem("ja") ;
      mySyncBox.addItem("nein") ;
      mySyncBox.setSelectedIndex(0) ;
   }
   
   public void processWindowEvent(WindowEvent e)
   {
      super.processWindowEvent(e) ;
      
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         // Passing null works because the handler never reads its event.
         myCancelButton_actionPerformed(null) ;
      }
   }

   /**
    * The order f2 to f12 must match the table in selectKey, which maps VK_F2 to index 0 and VK_F12
    * to index 10.
    */
   private void fillFKeySelect(JComboBox cb) 
   {
      cb.removeAllItems() ;
      cb.addItem("f2") ;
      cb.addItem("f3") ;
      cb.addItem("f4") ;
      cb.addItem("f5") ;
      cb.addItem("f6") ;
      cb.addItem("f7") ;
      cb.addItem("f8") ;
      cb.addItem("f9") ;
      cb.addItem("f10") ;
      cb.addItem("f11") ;
      cb.addItem("f12") ;
   }
   
   public boolean edit()
   {
      // soll aufgrund der Befehle etc. im Swingthread laufen
      Checker.assertSwingThread() ;
      // The model is set again on each call because cancelling an earlier run replaced the frame's
      // options object with the saved clone.
      myList.setModel(myParent.getHotkeyOptions()) ;
      pack() ;
      // The snapshot is taken just before the modal show, so it holds the options as they were
      // when the dialog opened.
      saveState() ;
      // show blocks until the Ok or Cancel handler calls hide, and both of them set myIsModified
      // before control returns here.
      show() ;
      return myIsModified ;
   }
   
   private void saveState()
   {
      // ArrayList.clone is shallow: the snapshot gets its own list, but its KeyInfo entries are
      // the same objects that the live list holds.
      mySavedState = (PduiHotkeyOptions)myParent.getHotkeyOptions().clone() ;
   }

   private void restoreState()
   {
      // The clone becomes both the frame's options and the list's model, so neither of them uses
      // the discarded object any longer.
      myParent.setHotkeyOptions(mySavedState) ;
      myList.setModel(mySavedState) ;
   }


   private void jbInit() 
   {                          
    // Content pane grid: row 0 holds the editing row jPanel1 across two columns, row 1 holds the
    // button column jPanel3 beside the scrolled list, and row 2 holds Ok and Abbruch in jPanel2.
    this.getContentPane().setLayout(gridBagLayout4);
    myOkButton.setText("Ok");
    myOkButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myOkButton_actionPerformed(e);
      }
    });
    myCancelButton.setText("Abbruch");
    myCancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myCancelButton_actionPerformed(e);
      }
    });
    myAcceptButton.setText("Übernehmen");
    myAcceptButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myAcceptButton_actionPerformed(e);
      }
    });
    // Up, Down and Löschen start disabled because no row is selected yet; checkButtons enables
    // them later.
    myUpButton.setEnabled(false);
    myUpButton.setText("Nach Oben");
    myUpButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myUpButton_actionPerformed(e);
      }
    });
    myDownButton.setEnabled(false);
    myDownButton.setText("Nach Unten");
    myDownButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myDownButton_actionPerformed(e);
      }
    });
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setLayout(gridBagLayout1);
    jPanel2.setLayout(gridBagLayout3);
    jPanel3.setLayout(gridBagLayout2);
    jLabel1.setText("Taste");
    jLabel2.setText("Alias");
    jLabel3.setText("Hilfe");
    jLabel4.setText("Icon");
    jScrollPane1.setBorder(BorderFactory.createLoweredBevelBorder());
    myDeleteButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        myDeleteButton_actionPerformed(e);
      }
    });
    myDeleteButton.setEnabled(false);
    myDeleteButton.setText("Löschen...");
    jLabel5.setText("Sync");
    jLabel6.setText("Position");
    this.setTitle("Funktionstasten...");
    this.getContentPane().add(jPanel3, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(9, 0, 0, 0), 3, 0));
    // Button column order by gridy is Übernehmen 0, Löschen 1, Nach Oben 2 and Nach Unten 3.
    jPanel3.add(myUpButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(22, 7, 0, 8), 13, 0));
    jPanel3.add(myDownButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 7, 37, 8), 11, 0));
    jPanel3.add(myAcceptButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 7, 0, 8), 3, 0));
    jPanel3.add(myDeleteButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(19, 7, 0, 8), 19, 0));
    this.getContentPane().add(jPanel1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 0, 0, 12), 0, 0));
    // In the editing row, labels sit in grid row 0 and inputs in grid row 1, with columns 0 to 5
    // for Taste, Alias, Hilfe, Icon, Sync and Position. The negative ipadx values shrink the boxes
    // below their preferred width.
    jPanel1.add(myKeysBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 6, 0), -33, 0));
    jPanel1.add(myAliasesBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), -37, 0));
    jPanel1.add(myHelpText, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 152, 0));
    jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 5, 0, 51), 10, 0));
    jPanel1.add(jLabel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 47), 14, 0));
    jPanel1.add(jLabel3, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 115), 16, 0));
    jPanel1.add(jLabel4, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 45), 18, 0));
    jPanel1.add(jLabel5, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 34), 20, 0));
    jPanel1.add(jLabel6, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 11, 0));
    jPanel1.add(myIcon, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), -39, 0));
    jPanel1.add(mySyncBox, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), -45, 0));
    jPanel1.add(myPosBox, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 18), -25, 0));
    this.getContentPane().add(jPanel2, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 85, 4, 191), 10, 2));
    jPanel2.add(myOkButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(23, 0, 0, 0), 48, -1));
    jPanel2.add(myCancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(23, 78, 0, 1), 38, -1));
    this.getContentPane().add(jScrollPane1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(16, 7, 13, 36), 148, 50));
    // The list sits in the scroll pane's viewport, so long hotkey tables scroll instead of growing
    // the dialog.
    jScrollPane1.getViewport().add(myList, null);
   }

   private void myCancelButton_actionPerformed(ActionEvent e) 
   {
      // soll aufgrund der Befehle etc. im Swingthread laufen
      Checker.assertSwingThread() ;
      // Restoring before hiding means the frame already holds the snapshot when show returns in
      // edit.
      restoreState() ;
      myIsModified = false ; 
      hide() ;
   }

   private void myAcceptButton_actionPerformed(ActionEvent e) 
   {
      // soll aufgrund der Befehle etc. im Swingthread laufen
      Checker.assertSwingThread() ;
      
      // The key comes from the combo box. If that key already exists, its entry is overwritten in
      // place; otherwise a new entry is appended.
      PduiKey key    = new PduiKey((String)myKeysBox.getSelectedItem()) ;
      PduiKey alias  = new PduiKey((String)myAliasesBox.getSelectedItem())  ;
      String helpText = myHelpText.getText() ;
      String icon     = (String)myIcon.getSelectedItem() ;
      boolean sync    = mySyncBox.getSelectedItem().equals("ja") ;
      // A Position text that is not a number is ignored, and the entry gets position 0.
      int pos         = 0 ;
      try { pos = Integer.parseInt(myPosBox.getText()) ;
      } catch (NumberFormatException ex) {}
      PduiHotkeyOptions hotkeys = myParent.getHotkeyOptions() ;
      int idx = hotkeys.findIdx(key) ;
      if (idx < 0)
      {
         // The size before add is the index the new entry will get; for example, with 3 entries
         // the new one lands at index 3.
         idx = hotkeys.getSize() ;
         hotkeys.add(key,alias,sync,helpText,icon,pos) ;
      }
      else
      {
         // change stores a fresh KeyInfo, so the entry's isEnabled flag becomes true again.
         hotkeys.change(idx,key,alias,sync,helpText,icon,pos) ;
      }
      // A change of selection fires valueChanged, which reloads the input fields from the stored
      // entry.
      myList.setSelectedIndex(idx) ;
      checkButtons() ;
   }


   /**
    * This is also called directly with a null event after a delete; the event is never read.
    */
   public void valueChanged(ListSelectionEvent e)
   {
      // soll aufgrund der Befehle etc. im Swingthread laufen
      Checker.assertSwingThread() ;
      
      checkButtons() ;
      int idx = myList.getSelectedIndex() ;
      // The bounds check covers an empty selection (-1) and an index left over after the model
      // shrank.
      if (idx >= 0 && idx < myList.getModel().getSize())
      {
         PduiHotkeyOptions.KeyInfo keyInfo ;
         keyInfo = (PduiHotkeyOptions.KeyInfo)myList.getModel().getElementAt(idx) ;
         // A key outside f2 to f12 clears the combo box selection (see selectKey).
         selectKey(myKeysBox,keyInfo.key) ;
         selectKey(myAliasesBox,keyInfo.alias) ;
         myHelpText.setText(keyInfo.helpText) ;
         myIcon.setSelectedItem(keyInfo.icon) ;
         mySyncBox.setSelectedItem(keyInfo.sync ? "ja" : "nein") ;
         myPosBox.setText(Integer.toString(keyInfo.position)) ;
      }
   }

   private void checkButtons()
   {
       int idx = myList.getSelectedIndex() ; 
       // For example, with 3 rows and row 2 selected, Up and Löschen are enabled and Down is not;
       // with no selection (-1), all three are disabled.
       myUpButton.setEnabled(idx > 0) ;
       myDownButton.setEnabled(idx >= 0 && idx < myList.getModel().getSize()-1) ;
       myDeleteButton.setEnabled(idx >= 0 && idx < myList.getModel().getSize()) ;
   }

   /**
    * Maps the key's virtual key code to its place in the list built by fillFKeySelect. Any other
    * code leaves idx at -1, and setSelectedIndex(-1) on a combo box clears its selection.
    */
   private void selectKey(JComboBox cb, PduiKey key)
   {
     int vkey = key.getVirtualKey() ;
     int idx = -1 ;
     switch (vkey)
     {
        case KeyEvent.VK_F2:  idx = 0 ; break ;
        case KeyEvent.VK_F3:  idx = 1 ; break ;
        case KeyEvent.VK_F4:  idx = 2 ; break ;
        case KeyEvent.VK_F5:  idx = 3 ; break ;
        case KeyEvent.VK_F6:  idx = 4 ; break ;
        case KeyEvent.VK_F7:  idx = 5 ; break ;
        case KeyEvent.VK_F8:  idx = 6 ; break ;
        case KeyEvent.VK_F9:  idx = 7 ; break ;
        case KeyEvent.VK_F10: idx = 8 ; break ;                                        
        case KeyEvent.VK_F11: idx = 9 ; break ;                                     
        case KeyEvent.VK_F12: idx = 10 ; break ;
     }
     cb.setSelectedIndex(idx) ;
   }

   void myDeleteButton_actionPerformed(ActionEvent e) 
   {
      // soll aufgrund der Befehle etc. im Swingthread laufen
      Checker.assertSwingThread() ;
      
      int idx = myList.getSelectedIndex() ;
      // Confirmation is asked only when a row is selected, and the list changes only on Yes.
      if (idx >= 0 && JOptionPane.showConfirmDialog(this,"Soll der Eintrag wirklich gelöscht werden?","Eintrag löschen",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      {
         // remove renumbers the position of every remaining entry to its new index.
         myParent.getHotkeyOptions().remove(idx) ;
         // Caps the selection at the last index of the shortened list; for example, when the last
         // of 3 rows is removed, the selection goes from 2 to 1.
         myList.setSelectedIndex(Math.min(myList.getSelectedIndex(),myList.getModel().getSize()-1)) ;
         checkButtons() ;
         // Refreshes the input fields from whatever row is now selected.
         valueChanged(null) ;
      }
      
   }


   void myOkButton_actionPerformed(ActionEvent e) 
   {
      // soll aufgrund der Befehle etc. im Swingthread laufen
      Checker.assertSwingThread() ;
      // The live options already hold every accepted change, so Ok only sets the result flag and
      // closes.
      myIsModified = true ;
      hide() ;
   }
   
   
   void myUpButton_actionPerformed(ActionEvent e) 
   {
      
      // soll aufgrund der Befehle etc. im Swingthread laufen
      Checker.assertSwingThread() ;
      
      int idx = myList.getSelectedIndex() ;
      // moveUp swaps the row with the one above and the selection follows it. It needs idx > 0,
      // which is the condition under which checkButtons enables this button.
      myParent.getHotkeyOptions().moveUp(idx) ;
      myList.setSelectedIndex(idx-1) ;
      checkButtons() ;
   
   }
   
   void myDownButton_actionPerformed(ActionEvent e) 
   {
      
      // soll aufgrund der Befehle etc. im Swingthread laufen
      Checker.assertSwingThread() ;
      
      int idx = myList.getSelectedIndex() ;
      // Moving down is done by moving the next row up; for example, with idx 1, rows 2 and 1 swap
      // and the selection goes to 2.
      myParent.getHotkeyOptions().moveUp(idx+1) ;
      myList.setSelectedIndex(idx+1) ;
      checkButtons() ;
   
    
   }

}
