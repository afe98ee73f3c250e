/*
 * Builds one context menu for the application's windows, with help, settings, form editing,
 * clipboard, screen-record print and copy, a window-switch submenu and image acquisition. The
 * constructor creates every action once. Several actions only call a Runnable field, and show()
 * rebuilds those fields for the clicked control, so each action works on the control from the
 * latest show() call. show() must run on the Swing thread. It resets which actions are enabled,
 * swaps in the control's own submenu and the frame's key items, refills the window list and keeps
 * the popup inside the window bounds before display.
 */
package zenderen;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import garvinia.Checker;
import garvinia.JGAbstractAction;
import garvinia.GarviNia;
import garvinia.LatexEditor;
import garvinia.TranslationTable;

import torredex.ZenderenApplication;

/**
 * The fixed items are added once in the constructor; the control's context menu, frame key items
 * and task list are replaced on each show call.
 */
public class PduiGlobalPopup extends JPopupMenu {
    private JGAbstractAction myActionCopy;
    private JGAbstractAction myActionCut;
    private JGAbstractAction myActionPaste;
    private JGAbstractAction myActionHelp;
	private JGAbstractAction myActionControlHelp;

    private JGAbstractAction myEditIni;
    private JGAbstractAction myActionUserEdit;
    private JGAbstractAction myActionResetForm;

    private JGAbstractAction myActionPrint;
    /**
     * Set by show only for a multi-line control with an active screen record and more than one
     * line, and null otherwise, so the print action then does nothing.
     */
    private Runnable myPrintRunnable;

    private JGAbstractAction myActionCopyContents;
    /**
     * Built in show together with the print runnable; the copy-contents action does nothing while
     * this is null.
     */
    private Runnable myCopyContentsRunnable;
    
    private JGAbstractAction myActionAcquire;
    private Runnable myAcquireRunnable;
    /**
     * Kept as a field so show can add or remove this same item, depending on whether the clicked
     * control supports acquisition.
     */
    private JMenuItem myAcquireMenuItem; 

	private Runnable myHelpRunnable;
    private Runnable myEditIniRunnable;
    private JMenu myTaskSwitchMenu;
    /**
     * The submenu taken from the last shown control; show removes it first, so entries from an
     * earlier control never stay in the menu.
     */
    private JMenuItem myControlContextMenu=null;
    /**
     * Raw list of the JMenuItems added for the frame's key controls, kept so clearFrameKeys
     * removes exactly these items and none of the fixed ones.
     */
    private ArrayList myFrameKeys;
    /**
     * Assigned in show; the user-edit and reset actions use it, so they depend on show having run
     * first.
     */
    private PduiBuilder myMainFrame;
    /**
     * Mouse position of the control's main frame, taken in show and used as the anchor for the
     * field-info balloon tip.
     */
    private Point myMouseClickPos=new Point(0,0);
    
    /**
     * These flags default to true and are read only when the settings runnable runs, where they
     * are copied onto the settings editor.
     */
    private boolean showServersTab = true;
    private boolean showDatabasesTab = true;
    private boolean showLoginTab = true;
    private boolean showTranslationTab = true;


    
    /**
     * Labels are translated once, here, through the translation table from the GUI options, so
     * later changes to that table do not relabel the items.
     */
    public PduiGlobalPopup() {
        TranslationTable translationTable = Gui.getOptions().translationTable;
        
        myFrameKeys = new ArrayList();
        
        myActionUserEdit = new JGAbstractAction
            (translationTable.translate(Messages.getString("PduiGlobalPopup.MaskeBearbeiten"))) { //$NON-NLS-1$
            public void jgactionPerformed(ActionEvent e) {
                myMainFrame.startRuntimeEdit();
            }
        };

        myActionResetForm = new JGAbstractAction
            (translationTable.translate(Messages.getString("PduiGlobalPopup.MaskeZuruecksetzen"))) { //$NON-NLS-1$
            public void jgactionPerformed(ActionEvent e) {
                // The change log is reset only on Yes; No or closing the dialog leaves it as it
                // is.
                if (JOptionPane.showConfirmDialog
                    (myMainFrame, Messages.getString("PduiGlobalPopup.MaskeZuruecksetzenConfirm"), //$NON-NLS-1$
                     Messages.getString("PduiGlobalPopup.Warnung"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
                    myMainFrame.resetBackendChangelog();
                }
            }
        };
        
        myActionCopy = new JGAbstractAction
                ( translationTable.translate(Messages.getString("PduiGlobalPopup.Kopieren")) ) { //$NON-NLS-1$
            public void jgactionPerformed(ActionEvent e) 
            {
                // A temporary text area holding only the selected text is fully selected and
                // copied, which puts the selection on the clipboard without changing the focused
                // component's own selection.
                JTextComponent tc = GarviNia.getFocusedComponent();
                if (tc!=null) { 
                    JTextArea tmp=new JTextArea(tc.getSelectedText());
                    tmp.selectAll(); tmp.copy();
                }
            } 
        };
        
        myActionCut = new JGAbstractAction
                ( translationTable.translate(Messages.getString("PduiGlobalPopup.Ausschneiden")) ) { //$NON-NLS-1$
            public void jgactionPerformed(ActionEvent e) 
            {
                JTextComponent tc = GarviNia.getFocusedComponent();
                if (tc!=null)
                {
                    JTextArea tmp=new JTextArea(tc.getSelectedText());
                    tmp.selectAll(); tmp.copy();
                    // Cut rebuilds the whole text without the selected range; for example "abcdef"
                    // with selection 2 to 4 becomes "abef", and setText then replaces the entire
                    // content.
                    StringBuffer sb = new StringBuffer(tc.getText());
                    sb.replace(tc.getSelectionStart(), tc.getSelectionEnd(), "");
                    tc.setText(sb.toString());
                }
            }
        };
        
        myActionPaste = new JGAbstractAction
                ( translationTable.translate(Messages.getString("PduiGlobalPopup.Einfuegen")) ) { //$NON-NLS-1$
            public void jgactionPerformed(ActionEvent e) 
            { 
                JTextComponent tc = GarviNia.getFocusedComponent();
                // Delegates to the component's own paste, which inserts the clipboard text at the
                // caret or over the current selection.
                if (tc!=null) tc.paste(); 
            }
        };
        
        myHelpRunnable=null;
        
        myActionHelp = new JGAbstractAction
            (translationTable.translate(Messages.getString("PduiGlobalPopup.Hilfe"))) //$NON-NLS-1$
        {
            	public void jgactionPerformed(ActionEvent e)
            	{
            		// Does nothing until show has assigned a help runnable for the clicked
            		// control.
            		if (myHelpRunnable!=null)
            		{
						myHelpRunnable.run();
            		}
        		}
            
        };

		myActionControlHelp = new JGAbstractAction
		(translationTable.translate(Messages.getString("PduiGlobalPopup.Feldinfo"))) //$NON-NLS-1$
		{
			public void jgactionPerformed(ActionEvent e)
			{
                // Looks up the active frame among the open programs and shows its balloon tip at
                // the mouse position taken in the last show call.
                JFrame frame=getActiveFrame();
                ((PduiFrame)frame).showBalloonTip(myMouseClickPos);
            }
		};
    
        myEditIniRunnable = null;
        
        myEditIni = new JGAbstractAction
        (translationTable.translate(Messages.getString("PduiGlobalPopup.Einstellungen"))) //$NON-NLS-1$
        {
            public void jgactionPerformed(ActionEvent e) 
            {
                if (myEditIniRunnable!=null) {
                    myEditIniRunnable.run();
                }
            }
        };

        myPrintRunnable = null;
        
        myActionPrint = new JGAbstractAction
        (translationTable.translate(Messages.getString("PduiGlobalPopup.InhalteDrucken"))) //$NON-NLS-1$
        {
            public void jgactionPerformed(ActionEvent e) 
            {
                if (myPrintRunnable!=null) {
		            myPrintRunnable.run();
                }
            }
        };
        
        myCopyContentsRunnable = null;
        
        myActionCopyContents = new JGAbstractAction
        (translationTable.translate(Messages.getString("PduiGlobalPopup.InhalteKopieren"))) //$NON-NLS-1$
        {
            public void jgactionPerformed(ActionEvent e) 
            {
                if (myCopyContentsRunnable!=null) {
		            myCopyContentsRunnable.run();
                }
            }
        };

        myAcquireRunnable = null;
        
        myActionAcquire = new JGAbstractAction
        (translationTable.translate(Messages.getString("PduiGlobalPopup.BildVonTwain"))) { //$NON-NLS-1$
            public void jgactionPerformed(ActionEvent e) 
            {
                if (myAcquireRunnable!=null) {
                    myAcquireRunnable.run();
                }
            }
        };
        
        // This action stays enabled; its availability is controlled by show adding or removing its
        // menu item.
        myActionAcquire.setEnabled(true);
        
        // Fixed order: help items, then settings and form items, then clipboard and record items,
        // then the window-switch submenu and the acquire item; show appends the control's context
        // menu and the key items after these.
        add(new JMenuItem(myActionHelp));
		add(new JMenuItem(myActionControlHelp));
		addSeparator();
		
        add(new JMenuItem(myEditIni));
        add(new JMenuItem(myActionUserEdit));
        add(new JMenuItem(myActionResetForm));
        
        addSeparator();
        
        add( new JMenuItem(myActionCopy)     );
		add( new JMenuItem(myActionCut) );
		add( new JMenuItem(myActionPaste)    );
		add( new JMenuItem(myActionPrint)    );
		add( new JMenuItem(myActionCopyContents) );

        addSeparator();

        // Filled again from the list of open programs on every show call by fillTaskSwitchMenu.
        add( myTaskSwitchMenu = new JMenu(translationTable.translate(Messages.getString("PduiGlobalPopup.WechselnZu"))) ); //$NON-NLS-1$
        
    	addSeparator();
    	
    	myAcquireMenuItem = new JMenuItem(myActionAcquire);
		add( myAcquireMenuItem );
    	
        
    	/* 
    	 * das Popup nimmt selbst keinen Focus an
    	 */
    	
    	setFocusable(false);
    }

	
	/**
	 * The help text for the configured help module is read when the runnable is created, that is
	 * in show, so the window shows the text as of the right-click. Each run opens a new 500 by 400
	 * window at (0,30) with the prodress icon.
	 */
	private Runnable createHelpRunnable(final PduiControl c)
	{
		final String content = c.getMainFrame().getHelpText().getText(Gui.getOptions().helpModule); 
		final Image icon = PduiIcon.getIcon("prodress.gif").getImage(); //$NON-NLS-1$

		Runnable result = new Runnable()
		{
			public void run()
			{
				JFrame helpFrame = new JFrame(Messages.getString("PduiGlobalPopup.Hilfe")); //$NON-NLS-1$
				LatexEditor le = new LatexEditor(false);
				le.setContent(content);
				helpFrame.add(le);
				helpFrame.setLocation(0,30);
				helpFrame.setSize(500,400);
				helpFrame.setIconImage(icon);
				helpFrame.setVisible(true);
			}
		};
		
		return result;
	}
	
    /**
     * Each run creates a fresh application instance, applies the current tab flags and
     * developer-options off, then starts it through main with the configuration file name and
     * "false" as arguments.
     */
    private Runnable createEditIniRunnable() {
        Runnable result = new Runnable() {
            public void run() {
                torredex.ZenderenApplication iniEditor = 
                    new torredex.ZenderenApplication();
                String[] args=new String[2];
                args[0]=Gui.getConfigFilename();
                args[1]="false";
                iniEditor.setShowDeveloperOptions(false);
                iniEditor.setShowServersTab(showServersTab);
                iniEditor.setShowDatabasesTab(showDatabasesTab);
                iniEditor.setShowLoginTab(showLoginTab);
                iniEditor.setShowTranslationTab(showTranslationTab);
                torredex.ZenderenApplication.main(args);
            }
        };
        return result;
    }
    
    /**
     * Binds acquisition to the image control chosen in show; the runnable is replaced or cleared
     * on the next show.
     */
    private Runnable createAcquireRunnable(final PduiImage pi) 
    {
        Runnable result = new Runnable() {
            public void run() {
                pi.acquireFromTwain();
            }
        };
        return result;
    }
    
    /**
     * The active screen record is fetched when the action runs, not when the menu is shown.
     */
    private Runnable createPrintRunnable(final PduiMultiLineControl control) {
        Runnable result = new Runnable() {
            public void run() {
                control.getActiveScreenRecord().printScreenRecord();
            }
        };
        return result;
    }
    
    /**
     * Puts the active record's toString as plain text on the system clipboard; the null owner
     * means no callback when another program takes over the clipboard.
     */
    private Runnable createCopyContentsRunnable(final PduiMultiLineControl control) {
        Runnable result = new Runnable() {
            public void run() {
                String contents = control.getActiveScreenRecord().toString();
			    Transferable transferable = new StringSelection(contents);			    			    
			    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);			    
            }
        };
        return result;
    }
    
    /**
     * Restores the frame from minimized to NORMAL before bringing it to front, and also expands it
     * when it is a tree menu frame.
     */
    private Action createTaskSwitchAction(final JFrame frame) {
        return new JGAbstractAction(frame.getTitle()) {
            public void jgactionPerformed(ActionEvent e) {
                Checker.assertSwingThread();
                frame.setState(Frame.NORMAL);
                frame.toFront();
                if (frame instanceof PduiTreeMenu) {
                    ((PduiTreeMenu)frame).setExpanded(true);
                }
            } 
        };
    }
    
    /**
     * Stores the key's code as the last key in the control's input manager before firing the "zc"
     * event with the key's event code.
     */
    private Action createKeyAction(final PduiKey key, final PduiControl c) {
        return new JGAbstractAction(key.getMenuText()) {
            public void jgactionPerformed(ActionEvent e) {
                Checker.assertSwingThread();
                c.getInputManager().setLastKey(key.getFglCode());
                c.fireEvent("zc", String.valueOf(key.getEventCode()),false); //$NON-NLS-1$
            } 
        };
    }
    
    /**
     * Cleared and rebuilt on every show, so closed windows disappear and titles are current; one
     * item per open program, in the order Gui returns them.
     */
    private void fillTaskSwitchMenu() {
        myTaskSwitchMenu.removeAll();
        ArrayList programs = Gui.getOpenPrograms();
        for (int i=0; i<programs.size(); i++) {
            JFrame frame = (JFrame)programs.get(i);
            Action action = createTaskSwitchAction(frame);
            myTaskSwitchMenu.add(new JMenuItem(action));             
        }
    }
    
    /**
     * Removes only the items this popup added for frame keys, then starts a new empty list for the
     * next fill.
     */
    private void clearFrameKeys() {
        Checker.assertSwingThread();
        for (int i=0; i<myFrameKeys.size(); i++) {
            remove((JMenuItem)myFrameKeys.get(i));
        }
        myFrameKeys=new ArrayList();
    }
    
    /**
     * Adds nothing when the control has no main frame or no active control set. Only PduiKey
     * controls with non-empty menu text and an event code get an item, appended at the end of the
     * popup.
     */
    private void fillFrameKeys(PduiControl c) {
        PduiFrame frame=c.getMainFrame();
        if (frame==null) return;
        Checker.assertSwingThread();
        ArrayList activeControls = frame.getActiveControlSet();
        if (activeControls==null) return;
        for (int i=0; i<activeControls.size(); i++) {
            if (activeControls.get(i) instanceof PduiKey) {
                PduiKey key = (PduiKey)activeControls.get(i);
                if (!key.getMenuText().equals("") && key.hasEventCode()) {
                    JMenuItem item = new JMenuItem(createKeyAction(key, c));
                    myFrameKeys.add(item);
                    add(item);
                }
            }
        }
    }
	
    public void show(PduiControl control, Component invoker, int x, int y) {
        Checker.assertSwingThread();
        
        // The previous control's context menu is removed before anything else, so only the current
        // control's submenu is present.
        if (myControlContextMenu!=null) remove(myControlContextMenu);
        myMouseClickPos=control.getMainFrame().getCurrentMousePosition();

        myHelpRunnable = createHelpRunnable(control);
        myEditIniRunnable = createEditIniRunnable();
        getActiveFrame();
        
        // Both help items follow whether a help runnable was built for this control.
        myActionControlHelp.setEnabled(myHelpRunnable!=null);
        myActionHelp.setEnabled       (myHelpRunnable!=null);
        
        // Clipboard and record actions start disabled and are enabled below only when the focused
        // text or the control supports them.
        myActionCopy.setEnabled  (false);
        myActionPaste.setEnabled (false);
        myActionCut.setEnabled   (false);
        myActionPrint.setEnabled (false);
        myActionCopyContents.setEnabled(false);
        
        // Cleared here so a print runnable from an earlier control is not reused when the current
        // one does not qualify.
        myPrintRunnable = null;
		
        myMainFrame = (PduiBuilder)control.getMainFrame();
        // User edit needs runtime editing enabled; reset additionally needs a non-empty change
        // log.
        myActionUserEdit.setEnabled(myMainFrame.isRuntimeEditingEnabled());
        myActionResetForm.setEnabled(myMainFrame.isRuntimeEditingEnabled() 
                                     && !myMainFrame.getChangeLogger().isEmpty());

        /* Drucken und Kopieren von Screenrecords */
        if (control instanceof PduiMultiLineControl) {
            PduiMultiLineControl c = (PduiMultiLineControl)control;
            // Needs an active screen record and more than one line; a control with one line gets
            // neither print nor copy contents.
            if (c.getActiveScreenRecord()!=null && c.getLineCount()>1) {
                myPrintRunnable = createPrintRunnable(c);
                myActionPrint.setEnabled(true);
                myCopyContentsRunnable = createCopyContentsRunnable(c);
                myActionCopyContents.setEnabled(true);
            }
        }
        
        /* Twain-Akquirieren */
        if (control instanceof PduiImage && ((PduiImage)control).isTwainEnabled()) {
            // Adds the acquire item for images with TWAIN enabled; for all other controls the item
            // is removed and the runnable cleared.
            myAcquireRunnable = createAcquireRunnable((PduiImage)control);
            add(myAcquireMenuItem);
        } else {
            myAcquireRunnable = null;
            remove(myAcquireMenuItem);
        }
        
        JTextComponent tc = GarviNia.getFocusedComponent();
        if (tc!=null) {
            // Copy and cut need a non-null selection; paste needs non-null clipboard contents,
            // requested with the text component as requestor.
            if (tc.getSelectedText()!=null) {
                myActionCopy.setEnabled(true);
                myActionCut.setEnabled(true);
            }
            if (Toolkit.getDefaultToolkit().getSystemClipboard().getContents(tc)!=null) {
                myActionPaste.setEnabled(true);
            }
        }
        
        myControlContextMenu=control.getContextMenu();
        if (myControlContextMenu!=null) add(myControlContextMenu);
        // The window list is rebuilt, then old key items are removed before the new ones are
        // added, so items never pile up across show calls.
        fillTaskSwitchMenu();
        clearFrameKeys();
        fillFrameKeys(control);
        
        // The requested position is clamped before super.show, which takes coordinates relative to
        // the invoker.
        Point validatedLocation = validatePopupLocation(invoker, x, y);
        x = validatedLocation.x;
        y = validatedLocation.y;
        
        super.show(invoker, x, y);
    }
    
    // Prüft die Position des Popups gegen die maximalen Fenstergrenzen
    // und liefert die korrigierte Position relativ zum Invoker.
    private Point validatePopupLocation(Component invoker, int x, int y) 
    {
        // Example: invoker at screen (100,200) and x=50,y=30 give an absolute popup origin of
        // (150,230); if validation moves it to (140,230), the result is (40,30).
        Rectangle windowBounds = 
            GarviNia.findMaximumWindowBounds(invoker);
        
        Point invokerLocation = invoker.getLocationOnScreen();
        
        // Popupbounds werden als absolute Werte berechnet
        Rectangle popupBounds = new Rectangle
            (x, y, getWidth(), getHeight());
        popupBounds.translate(invokerLocation.x, invokerLocation.y);
            
        popupBounds = 
            GarviNia.validateWindowBounds(popupBounds, windowBounds);
        
        // Converted back to invoker-relative coordinates, the form the caller and super.show
        // expect.
        popupBounds.translate(-invokerLocation.x, -invokerLocation.y);
        return popupBounds.getLocation(); 
    }
    
	/**
	 * Returns the first open program frame that is active, or null when none of them is active.
	 */
	private JFrame getActiveFrame()
    {
        ArrayList programs = Gui.getOpenPrograms();
        for (int i=0; i<programs.size(); i++) 
        {
            JFrame frame = (JFrame)programs.get(i);           
            if (frame.isActive()) return frame;
        }
        return null;
    }

   /**
    * The tab setters take effect on the next run of the settings action, because that runnable
    * reads the fields at run time.
    */
   public void setShowServersTab(boolean value){
    	showServersTab = value;
    }

    public void setShowDatabasesTab(boolean value){
    	showDatabasesTab = value;
    }

    public void setShowLoginTab(boolean value){
    	showLoginTab = value;
    }

    public void setShowTranslationTab(boolean value){
    	showTranslationTab = value;
    }
    
}
