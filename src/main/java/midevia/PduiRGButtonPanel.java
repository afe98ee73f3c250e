/*
 * Builds an OK button and a cancel button on a panel for a dialog, hides the dialog when either is
 * pressed, and remembers whether OK closed it. Only an OK press is passed on to the supplied
 * listener, so callers either react in that listener or check isButtonOK once the dialog is
 * closed.
 */
package midevia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;


public class PduiRGButtonPanel implements ActionListener 
  {
  private JPanel myPanel;
  private boolean myIsLastButtonOK;
  private ActionListener myActionListener;
  private JDialog myDialog;
  private JButton myOkButton;
  private JButton myQuitButton;    

  
  public PduiRGButtonPanel(ActionListener theActionListener, JDialog theDialog, String okButtonText)
    {
    myPanel = new JPanel(new XYLayout(200,40));
    myActionListener = theActionListener;
    myDialog = theDialog;
    myOkButton = new JButton(okButtonText);
    myOkButton.setActionCommand("OK");
    myOkButton.addActionListener(this);
    myOkButton.requestFocus();
    
    myQuitButton = new JButton("Abbruch");
    myQuitButton.setActionCommand("quit");
    myQuitButton.addActionListener(this);
    myPanel.add("10,10",myOkButton);
    
    // The cancel button sits 10 units right of the OK button; e.g. an OK width of 60 puts it at x
    // = 80.
    int qx = 20+(int)myOkButton.getPreferredSize().getWidth();
    myPanel.add(qx+",10",myQuitButton);
    myIsLastButtonOK = false;
    }


  public PduiRGButtonPanel(ActionListener theActionListener, JDialog theDialog)
    {
    this(theActionListener,theDialog,"OK");
    }

  public void actionPerformed(ActionEvent e) 
    {
    buttonPressed(e);
    }

  public void buttonPressed(ActionEvent e)
    {
    // Hiding comes first for both buttons, so the listener runs with the dialog already closed.
    myDialog.setVisible(false);
    if (e.getActionCommand().equals("OK")) 
      {
      myIsLastButtonOK = true;
      if (myActionListener != null)
        myActionListener.actionPerformed(e);   
      }
    else
      {
      myIsLastButtonOK = false;
      }
    }

  public boolean isButtonOK()
    {
    return myIsLastButtonOK;
    }


  public JPanel getPanel()
    {
    return myPanel;
    }

  }
