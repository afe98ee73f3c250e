/*
 * Shows a PduiHelpTextEditor for the given help object in a modal dialog and reports whether the
 * user confirmed. run lays out the editor above an Ok/Abbruch button row, sizes the window and
 * blocks until a button hides it. doOk copies the edited text back into the original object with
 * assign, while doAbort leaves that object untouched.
 */
package zenderen;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PduiHelpTextEditorDlg extends JDialog
{
   private PduiHelpText    myHelp;      // Variable für den Hilfetext
   private boolean         myAborted;   // Wurde der Dialog abgebrochen?
   private PduiHelpTextEditor   myEditor;
    
   public PduiHelpTextEditorDlg(PduiHelpText help,JFrame parent)
   {
      // The true flag makes the dialog modal, which is what lets run block inside setVisible.
      super (parent,"Hilfetexte",true) ;
      myEditor = new PduiHelpTextEditor(help) ;
      myHelp   = help ;
   }
   
   private void doOk() 
   {
      myAborted = false ;
      myHelp.assign(myEditor.getHelpText()) ;
      setVisible(false) ;
   }
   
   private void doAbort()
   {
      myAborted = true ;
      setVisible(false) ;
   }   

   /**
    * Returns true only after Ok.
    */
   public boolean run()
   {
      JButton okButton = new JButton("Ok") ;
      okButton.addActionListener(new ActionListener()
         { public void actionPerformed(ActionEvent e) { doOk() ; }} ) ;
      JButton abortButton = new JButton("Abbruch") ;      
      abortButton.addActionListener(new ActionListener()
         { public void actionPerformed(ActionEvent e) { doAbort() ; }} ) ;
      JPanel buttonPane = new JPanel() ;
      // Clearing first lets run be called more than once without stacking a second editor and
      // button row.
      getContentPane().removeAll() ;
      getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.PAGE_AXIS)) ;
      getContentPane().add(myEditor) ;
      getContentPane().add(buttonPane) ;
      buttonPane.setLayout(new BoxLayout(buttonPane,BoxLayout.LINE_AXIS)) ;
      buttonPane.add(okButton) ;
      buttonPane.add(abortButton) ;
      
      Rectangle maxSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds() ;
      // This is two thirds of the usable screen, using integer division, so bounds of 1920 by 1040
      // give 1280 by 693.
      setSize(maxSize.width*2/3,maxSize.height*2/3) ;      
      
      setLocationRelativeTo(getParent()) ;
      
      // Treated as aborted unless doOk is reached during this call.
      myAborted = true ;
      setVisible(true) ;
      
      return !myAborted ;
   }
    
}
