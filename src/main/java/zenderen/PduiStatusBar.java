package zenderen;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

import garvinia.JGSwingCmd;

/**
 * A status bar for the global Gui. Displays messages from 4GL and shows current
 * lock status.
 */



public class PduiStatusBar {
    /** status message from 4GL */
    public static final int FIELD_4GL_MESSAGE = 0;
    
    /** status message from a prompt control */
    public static final int FIELD_INPUT_CHECK = 1;
    
    /** transaction progress bar (active form transaction) */
    public static final int FIELD_PROGRESS = 2; 
    
    /** how many status fields are here, including the progress bar */
    private static final int FIELD_COUNT = 3;
    
    /** Our UI components */
    private JPanel myGroup;
    private JComponent[] myMessageFields;
    private PduiStaticText myPromptQuestion;
    private PduiEditText myPromptAnswer;
    private JLabel myLockDisplay;
    private JProgressBar myProgressBar;
    
    /** Lock status icons */
    private static ImageIcon myLockOther;
    private static ImageIcon myLockNone;
    private static ImageIcon myLockSelf;
    private static ImageIcon myTransactionIcon;
    
    /** Pointer to main frame */
    PduiFrame myParent;
    
    /** prompt dialog */
    private JDialog myPromptDlg;
    
    /** floating group */
    private PduiGroup myPromptGroup;
    
    /**
     * Creates a status bar for the current global Gui.
     * 
     * @param parent main frame for this status bar
     */
    public PduiStatusBar(PduiFrame parent) {
        myParent = parent;
        // The prompt dialog stays above other windows and ignores the window close button, so it
        // only goes away when switchToStatusMode() hides it.
        myPromptDlg = new JDialog( parent, Messages.getString("PduiStatusBar.Eingabe") ); //$NON-NLS-1$
        myPromptDlg.setAlwaysOnTop(true);
        myPromptDlg.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
        PduiGroup g = new PduiGroup(2, 10);
        myPromptGroup = new PduiGroup(1, 0, false);
        g.add(new PduiStaticText(" "));//$NON-NLS-1$
        g.add(myPromptGroup);
        g.add(new PduiStaticText(" "));		 //$NON-NLS-1$
        myPromptDlg.add( g.getComponent());
        // main group
        new JGSwingCmd() {
            public void run() {
                // load lock icons
                if (myLockOther == null || myLockNone == null || myLockSelf == null) {
                    myLockOther = loadLockIcon("ballred.png"); //$NON-NLS-1$
                    myLockNone = loadLockIcon("ballgreen.png"); //$NON-NLS-1$
                    myLockSelf = loadLockIcon("ballyellow.png"); //$NON-NLS-1$
                    myTransactionIcon = loadLockIcon("ballorange.gif"); //$NON-NLS-1$
                }
                
                myGroup = new JPanel();
                myGroup.setLayout(new BoxLayout(myGroup, BoxLayout.X_AXIS));  
                
                // Rows is 1, so GridLayout ignores the column count and gives each of the
                // FIELD_COUNT fields an equal share of one row.
                JPanel innerGroup = new JPanel(new GridLayout(1,4));
                myGroup.add( innerGroup );
                
                myMessageFields = new JComponent[FIELD_COUNT];

                // make the widgets
                for (int i = 0; i < FIELD_COUNT; ++i) {
                    if (i == FIELD_PROGRESS) {
                        myProgressBar = new JProgressBar();
                        myProgressBar.addMouseListener( new MouseAdapter() {
                            public void mouseClicked( MouseEvent e ) {
                                // A click asks about aborting only while a transaction shows
                                // progress: a positive value or the indeterminate animation.
                                // Clicks on an idle bar are ignored.
                                if ( myProgressBar.getValue() > 0 || myProgressBar.isIndeterminate() )
                                    abortButtonPressed();
                            }	
                        });
                        myMessageFields[i] = myProgressBar;
                    } else {
                        JLabel label = new JLabel();
                        label.setBorder( new EtchedBorder( EtchedBorder.LOWERED) );
                        myMessageFields[i] = label;
                    }
                    innerGroup.add( myMessageFields[i] );
                }
                myPromptQuestion = new PduiStaticText(""); //$NON-NLS-1$
                // lock display
                myGroup.add( myLockDisplay = new JLabel(" ") );
                // A state of 3 is neither own lock nor another user's lock, so the bar starts with
                // the no-lock icon and no tooltip.
                setLockState(3, ""); //$NON-NLS-1$
                // This must run after the progress bar exists, because switchToStatusMode() turns
                // on the transaction indicator.
                switchToStatusMode();
            }
        }.go();
    }
    
    /**
          * Activate/deactivate the transaction indicator progress bar.
          * 
          * @param flag true-> make indicator active (neutral), false -> inactive
          */
    
         public void setTransactionActive(boolean flag) {
             if (flag) {
                 // A positive value keeps its numeric display. The neutral animation replaces it
                 // only when nothing is counted yet and the frame is connected.
                 if (myProgressBar.getValue() == 0 && myParent.isConnected()) {
                     myProgressBar.setIndeterminate(true);
                 }
                 // The abort offer in the tooltip depends on the same protocol check as
                 // abortButtonPressed(). Below level 5, a click on the bar does nothing.
                 if (myParent.getGui().getGateserverProtocol() >= 5) {
                     myProgressBar.setToolTipText(Messages.getString("PduiStatusBar.DatenbankzugriffLaeuftAbbrechen")); //$NON-NLS-1$
                 } else {
                     myProgressBar.setToolTipText(Messages.getString("PduiStatusBar.DatenbankzugriffLaeuft")); //$NON-NLS-1$
                 }
             } else {
                 myProgressBar.setToolTipText(null);
                 myProgressBar.setIndeterminate(false);
             }
         }
    
    /**
          * handle the abort button click
          */
    
         private void abortButtonPressed() {
             if (myParent.getGui().getGateserverProtocol() >= 5) {
                 if (JOptionPane.showConfirmDialog( myParent, 
                         Messages.getString("PduiStatusBar.OperationAbbrechen"), //$NON-NLS-1$
                         Messages.getString("PduiStatusBar.Abbruch"), //$NON-NLS-1$
                         JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                     myParent.getGui().sendAbortCommand();
             }
         }
       

    /**
     * Load a lock icon with the correct size.
     * 
     * @param iconName icon file name
     * @return image icon if any
     */
    private ImageIcon loadLockIcon(final String iconName) {
        ImageIcon result = (ImageIcon) new JGSwingCmd() {
            public void run() {
                ImageIcon icon = PduiIcon.getIcon(iconName);
                // The height is at least 15 pixels, and the width keeps the aspect ratio. For
                // example, a 32x16 icon with cellHeight 20 becomes 40x20, and with cellHeight 10
                // it becomes 30x15.
                int height = Math.max(Gui.getOptions().cellHeight, 15);
                int width = (int) (icon.getIconWidth() * ((double) height / icon.getIconHeight()));
                Image scaledImage = icon.getImage().getScaledInstance(width, height,
                Image.SCALE_DEFAULT);
                
                jgresult = new ImageIcon(scaledImage);
            }
        }.go();
        return result;
    }
    
    /**
     * Set current lock state. Update display and also show lock owner in tooltip.
     * 
     * @param lockState 1 for own lock, 2 for lock by another user, anything else for no lock
     * @param lockOwner current lock owner, empty string if no lock exists
     */
    public synchronized void setLockState(final int lockState, final String lockOwner) {
        new JGSwingCmd() {
            public void run() {
                ImageIcon icon = null;
                if (lockState == 1) {
                    icon = myLockSelf;
                } else if (lockState == 2) {
                    icon = myLockOther;
                } else {
                    icon = myLockNone;
                }
                myLockDisplay.setIcon(icon);
                if (lockOwner.length() > 0) {
                    myLockDisplay.setToolTipText(Messages.getString("PduiStatusBar.GesperrtDurch") + lockOwner);
                } else {
                    myLockDisplay.setToolTipText(null);
                }
            }
        }.go();
    }
    
    /**
     * Returns the main group of my status bar picture (the top level group
     * container for the colored lines).
     * 
     * @return group container for status bar text fields
     */
    public JComponent getComponent() {
        return myGroup;
    }
    
    /**
     * Show an input dialog for [question] <a3 ...> <type> <string>.
     * 
     * @param question question text
     * @param answer default input field
     * @param charOption true if we want to look for a character, false if
     *            default text input may be done
     */
    public void switchToPromptMode(final String question, final String answer, final boolean charOption) {
        new JGSwingCmd() {
            public void run() {
                // clear and set contents of the prompt dialog
                myPromptGroup.removeAll();
                myPromptQuestion = new PduiStaticText(question);
                myPromptGroup.add(myPromptQuestion);
                // A character prompt uses a one-character field that moves on by itself once
                // filled. Text prompts get an 80-wide field filled with the default answer.
                if (charOption) {
                    myPromptAnswer = new PduiEditText(1,1);

                    myPromptAnswer.setAutonext(true);
                } else {
                    myPromptAnswer = new PduiEditText(80);
                    myPromptAnswer.setText(answer);
                }
                myPromptAnswer.setMainFrame(myParent);
                // The main frame receives the answer field's events and keys, so the answer is
                // handled there and not in this class.
                myPromptAnswer.addEventListener(myParent);
                myPromptAnswer.addKeyListener(myParent);
                myPromptGroup.add(myPromptAnswer);
                // The dialog is packed first so its size is known before it is positioned.
                myPromptDlg.pack();
                myPromptDlg.setLocationRelativeTo(null);
                EventLoop.centerDialogOnScreenWithMouse( myPromptDlg );
                myPromptDlg.setVisible(true);
            }
        }.go();
    }
    
    /**
     * Returns to normal status mode: hides the prompt dialog.
     */
    public void switchToStatusMode() { 
        new JGSwingCmd() {
            public void run() {  
                myPromptDlg.setVisible(false);
                 // reactivate the transaction indicator
                setTransactionActive(true);
            }
        }.go();
    }
    
    /**
     * Returns the current prompt edit control.
     * 
     * @return current prompt edit control or null
     */
    public PduiEditText getPromptAnswerControl() {
        // This is null until the first prompt has been shown.
        return myPromptAnswer;
    }
    
    /**
     * update a field of the status bar.
     * 
     * @param s new status bar message
     * @param field which field to update
     */
    public void setText(final String s, int field) {
        
        // Field numbers from FIELD_COUNT upward are ignored.
        if (field >= FIELD_COUNT) {
            return;
        }   

        // This update is queued with goLater(), unlike the other updates in this class.
        new JGSwingCmd() {
            public void run() {        
                if (field == FIELD_PROGRESS) {
                    // For the progress field, s must be a decimal integer. Otherwise parseInt
                    // throws inside the queued command. The percentage is painted only for values
                    // above zero, and an explicit value always ends the neutral animation.
                    int n = Integer.parseInt(s);
                    myProgressBar.setStringPainted(n > 0);
                    myProgressBar.setValue(n);
                    myProgressBar.setIndeterminate(false);
                } else {
                    // the 4GL message and input check fields are displayed swapped
                    int i = (field == FIELD_4GL_MESSAGE) ? FIELD_INPUT_CHECK
                                                         : (field == FIELD_INPUT_CHECK) ? FIELD_4GL_MESSAGE : field;
                    JLabel textField  = (JLabel)myMessageFields[i];
                    // An empty message becomes a space so the label keeps a line's height.
                    textField.setText(s.length() == 0 ? " " : s); //$NON-NLS-1$
                }
            }
        }.goLater(); 


    }  

}
