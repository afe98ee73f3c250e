/*
 * Implements a Swing form designer on PduiFrame that can also run the form it edits. createActions
 * builds each command once; menus, toolbars, control bar and popup wrap those objects, and a
 * background ActionEnabler refreshes their enabled state every 500 ms. Mouse callbacks drive
 * editing: myUnbornControl is placed on the next click, drags move or resize myActiveControl and
 * myExtendedSelection, and each finished change pushes a PduiUndoPacket through setModified. Forms
 * are saved and loaded as a versioned stream with optional extension blocks plus a .prh help file,
 * or loaded from backend bytes.
 */
package zenderen;

import welletro.Connection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import garvinia.Assertion;
import garvinia.Checker;
import garvinia.FontChooser;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;
import garvinia.JGSwingCmd;
import garvinia.ToolBarLayout;

import properties.Property;
import properties.PropertyEditor;

/**
 * Extends PduiFrame so the same window shows the form both while it is edited and while it runs;
 * ClipboardOwner is needed because copyControl registers this frame as owner when it puts a
 * control on the system clipboard, and lostOwnership has nothing to clean up.
 */
public class PduiBuilder
        extends PduiFrame
        implements ClipboardOwner
{
    
    /**
     * Context menu for design mode, built once by createPopupMenu and shown by maybeShowPopup only
     * while myDesignMode is set; it reuses the action objects of the menu bar, so its entries are
     * enabled and disabled together with them.
     */
    private JPopupMenu pm;

    /**
     * Preference key under which load and saveAs remember the last form path, used to preselect
     * the file in the open dialog.
     */
    private final static String PRPRT_LAST_FILE_PATH = "LastFilePath";
    /**
     * Preference key for the designer window bounds, stored as text by saveProperties and parsed
     * back by setDesignBounds.
     */
    private final static String PRPRT_LAST_WINDOW_BOUNDS = "LastWindowBounds";
    /**
     * One preference node shared by every builder instance in the JVM; per-form run positions are
     * kept in it under keys built from database and form file name.
     */
    private final static Preferences PREFS = Preferences.userRoot().node("/prodress/PduiBuilder");
    
    /**
     * Target of the Save action. newWorkspace sets it to newform.prf, load and saveAs() set the
     * chosen file, and a non-saving import sets it to null, in which case saveAs(File) falls back
     * to the file chooser.
     */
    private File mySaveFile;
    
    /**
     * Written as text on the first line of every saved file and shown in the standalone designer's
     * title; readers compare the version read back against thresholds such as 4, 19, 26 and 65 to
     * decide which sections exist.
     */
    public final static int FILEFORMAT_VERSION = 68;
    
    
    /**
     * Bound on myUndoStack: setModified drops the oldest packet once a push takes the size past
     * 20, so at most 20 steps can be undone.
     */
    private static final int UNDO_BUFFER_SIZE = 20;
    /**
     * Initial text of both grid fields; it only becomes the grid step once setGrid parses the
     * fields.
     */
    private static final int DEFAULT_GRID_SIZE = 20;
    /**
     * Undo packets in the order they were pushed, the newest at the end; the undo action pops from
     * the end, and setModified with false replaces the whole list.
     */
    private ArrayList myUndoStack;
    
                        
    /**
     * Title as it was before any file name was added, so later titles can be rebuilt as caption
     * plus " [name] " without stacking names.
     */
    private String myCaption;
    /**
     * True while the form is being edited; insertion asserts it, the popup menu and click
     * consumption depend on it, and controlTriggersEvent forwards control events only when it is
     * false.
     */
    private boolean myDesignMode;    
    /**
     * Designer window size remembered across preview: showPreview stores the current size, and
     * showDesignView restores it and doubles it for the main group's preferred size.
     */
    private Dimension myWorkingSize; // size of design window
    /**
     * Primary selection. It is null when nothing is selected and is never the main group, because
     * setActiveControl maps the main group to null.
     */
    private PduiControl myActiveControl;           
    /**
     * Controls added with Ctrl-click or a right-button click while offline; they move with the
     * active control, take part in alignment, and are cleared whenever setActiveControl runs while
     * a control is active.
     */
    private ArrayList<PduiControl> myExtendedSelection;
    
    /**
     * Control waiting to be dropped by the next click in design mode; while it is set the cursor
     * is a crosshair and nothing is selected.
     */
    private PduiControl myUnbornControl;
    /**
     * Point of the last press on the active control, or null after a press elsewhere; drags do
     * nothing while it is null, and controlReleased resets it.
     */
    private Point myMousePressLocation;
    private Point myMouseIntermediateLocation;
    
    /**
     * Starting shapes and parents of the extended selection, captured on the first drag event;
     * index i of each list belongs to index i of myExtendedSelection.
     */
    private ArrayList myExtendedSelectionOldShape, myExtendedSelectionOldParent;
    /**
     * Shape of the active control when dragging began. Null means no drag is under way; the first
     * drag event fills it, every later event computes the new shape from it, and controlReleased
     * clears it.
     */
    private Rectangle myControlOldShape;
    /**
     * Group that held the active control before the drag moved it into the main group; the release
     * handler puts the control back there when the drag is rejected.
     */
    private PduiGroup myControlOldParent;
    /**
     * Undo packet snapshotting the dragged control, built on the first drag event and pushed only
     * when the release handler accepts the drag.
     */
    private PduiUndoPacket myUndoDrag;
    private PduiSpaceManager mySpaceManager;
    /**
     * Holds a java.awt.Cursor constant: DEFAULT_CURSOR means a drag moves the control, any resize
     * cursor means a drag moves that edge or corner.
     */
    private int myResizeMode;
    
    /**
     * Unsaved-changes flag read by saveWork's prompt and by the Save action's enablement;
     * setModified sets or clears it.
     */
    private boolean myModified;
    /**
     * Set by the drag handlers on the first drag event and cleared on release; while set, entering
     * or leaving a resize area does not change myResizeMode.
     */
    private boolean myDragging;
    
    /**
     * Bit flags tested with &, so one call could request both: PERFORM_GROUP_CHANGES moves
     * controls into their new groups, HIGHLIGHT_GROUP_CHANGES only marks them.
     */
    private final static int PERFORM_GROUP_CHANGES = 1;
    private final static int HIGHLIGHT_GROUP_CHANGES = 2;
    /**
     * Every control this class has highlighted, so removeAllHighlights can undo them in one pass;
     * the list is created by newWorkspace, so selection code needs a workspace to have been set up
     * first.
     */
    private ArrayList myHighlightedControls;
    
    
    /**
     * Menu bar built by createMenus; actions that need the state of their own check or radio item
     * look that item up through getItem.
     */
    private PduiMenuBar myMenuBar;
    /**
     * Layout of the shared frame toolbar, kept so the helper methods can append buttons and
     * separators once createBuilderToolBar has installed it.
     */
    private ToolBarLayout myToolBarLayout;
    private JToolBar myPreviewToolBar;
    /**
     * Background thread that keeps action enablement current while the design view is shown; null
     * until the first showDesignView.
     */
    private ActionEnabler myActionEnabler;
    

    /**
     * Whether drops snap to the designer grid and grid lines are drawn; the menu item and the
     * toolbar checkbox both change it and update each other.
     */
    private boolean myIsGridEnabled;
    
    /**
     * Grid step in pixels used for snapping; commonInit sets 50 for both, and setGrid with true
     * replaces them with the numbers typed into the toolbar fields.
     */
    private int myDesignerGridWidth;     // addon 4GL-designer
    private int myDesignerGridHeight;    // addon 4GL-designer
    /**
     * Group currently installed as main group. setGrid and load cast its component to GridPanel to
     * draw the grid lines.
     */
    private PduiGroup myWorkspace;

    /**
     * Preference node named after the database, set only by the run-mode constructor.
     */
    private Preferences myPrefs;
    
    
    /**
     * Each action below is created once in createActions and shared by menu, toolbar, control bar
     * and popup menu, so enabling or renaming it changes every place at once.
     */
    private VWAbstractAction myActionShowControlBar;
    private VWAbstractAction myActionUndo;
    private VWAbstractAction myActionNewGroup;
    private VWAbstractAction myActionNewTabbedGroup;
    private VWAbstractAction myActionDestroyGroup;
    private VWAbstractAction myActionInflateGroup;
    private VWAbstractAction myActionAddTab;
    private VWAbstractAction myActionRemoveTab;
    private VWAbstractAction myActionTabForward, myActionTabBackward;
    private VWAbstractAction myActionMark, myActionNewLabel, myActionNewEditText,
            myActionNewTextBlock, myActionNewHtmlEditor,myActionNewButton, myActionNewCombo,
            myActionNewImage, myActionNewCheckBox, myActionNewTable,
            myActionNewChart, myActionNewLabeledEditHorizontal, myActionNewLabeledEditVertical, 
            myActionNew, myActionOpen, myActionImport, myActionSaveAs, myActionSave, myActionSaveProperties,
            myActionExit, myActionEdit, myActionDelete, myActionCopy, myActionPaste,
            myActionEditScreenRecords, myActionEditHotkeys, myActionEditValidator, myActionWindowProperties,
            myActionEditHelptext,
            myActionPreview, 
            myActionDesign, myActionRepaint, myActionDebug, myActionShowFieldNames,
			myActionListFonts, myActionNewWindow,
			myActionCreateScreenrecord, myActionSelectByName, myActionDeleteByName,
            myActionAlignTop, myActionAlignMiddle,
            myActionAlignBottom, myActionAlignLeft,
            myActionAlignCenter, myActionAlignRight, myActionDistributeHor,
            myActionDistributeHorMin, myActionDistributeVer, myActionDistributeVerMin,
            myActionTurnToCombo, myActionTurnToEdit, 
            myActionZoom25, myActionZoom50, myActionZoom75, myActionZoom100,
            myActionGridSetting, myActionInfo, myActionSortFields, myActionMove, myActionSameWidth,
            myActionNewProgressBar;
    
    /**
     * Set from the debug menu item; while true, setActiveControl also highlights the selected
     * control's parent group.
     */
    private boolean myDebugMode;
    /**
     * Toggled by the field-names action; showFieldNames writes field names into edit fields while
     * it is on.
     */
    private boolean myShowFieldNamesMode;
    /**
     * Highlight colours: red marks the active control, cyan its parent in debug mode, green a
     * group change a drag would cause, yellow a drag that would be rejected, orange the extended
     * selection.
     */
    private final static Color COLOR_ACTIVE_CONTROL = Color.red;
    private final static Color COLOR_DEBUG_PARENT_GROUP = Color.cyan;
    private final static Color COLOR_NEW_PARENT = Color.green;
    private final static Color COLOR_INVALID_DRAG_FORCED = Color.yellow;
    private final static Color COLOR_EXTENDED_SELECTION = Color.orange;

	
	
	// zoom
    private double myZoomFactor;
    /**
     * Toolbar zoom selector whose indices 0 to 3 stand for 25, 50, 75 and 100 percent; zoom keeps
     * it in step with the menu radio items.
     */
    private JComboBox myZoomBox;
	
	
	// controlbar
	private final int BUTTON_SIZE = 26;
	/**
	 * Vertical bar of tool toggle buttons on the west side; setControlBarVisible expands or
	 * collapses it.
	 */
	private PduiControlBar myControlBar;
	/**
	 * Desired control bar state; the standalone constructor sets it before commonInit, which
	 * builds the menus that read it.
	 */
	private boolean myIsControlBarVisible;
	/**
	 * Toolbar toggle mirroring the control bar; it is created by createBuilderToolBar, which
	 * commonInit runs before createControlBar because that method selects it.
	 */
	private VWToggleButton myControlBarButton;
	
    
    // Grid
    private JTextField myXGridField;
    private JTextField myYGridField;
    private JCheckBox myGridsCheckBox;

    // charset/encoding of the prf file
    private Charset myCharset = Charset.forName("windows-1252");


    /**
     * Builds a builder that runs a form received as bytes: it reuses the run-mode constructor with
     * a zero size so no main grid is created, loads the definition, disables all controls,
     * installs the change logger, and leaves help text, translations and change replay to a
     * background thread.
     */
    public PduiBuilder(Gui gui, byte[] formDefinition, String formName,
			PduiChangeLogger changeLogger)
    {
        // A 0x0 size skips createMainGrid, since loadFromString installs its own main group.
        this(gui, new Dimension(0, 0), formName);
        super.setIsProBuilderMode(false);
        refreshToolbar();
        // The returned file-format number is captured by the thread below so the help text from
        // the backend is parsed with the same protocol as the form.
        int fileFormat = loadFromString(formDefinition);
        allControlsSetEnabled(false);
		
		setChangeLogger(changeLogger);
        
        // Hilfetexte, Übersetzungen und Änderungsprotokoll im Hintergrund nachladen
        new Thread("Frame-i18n")
        {
            // Runs off the Swing thread, so waiting for the backend's reply in
            // readHelpFileFromBackend does not block the user interface; the help parser hands its
            // own Swing work to JGSwingCmd.
            public void run()
            {
                readHelpFileFromBackend(getFormFileName(), fileFormat);
				doI18n();

				// Without a logger there are no recorded changes to replay onto this frame.
				if (changeLogger != null)
				{
					changeLogger.applyTo(PduiBuilder.this);
				}
            }
        }.start();
    }


    // --------------------------------------------------------------------
    // PduiBuilder - neue Instanz im "run" Modus
    // --------------------------------------------------------------------
    public PduiBuilder(Gui gui, Dimension size, String formName)
    {
        // Passes a fresh main group of orientation 2 and an empty title; commonInit later reads
        // that title into myCaption.
        super(new PduiGroup(2), "", false, true // designmodus
              , gui
              , formName);
        super.setIsProBuilderMode(false);
        Checker.assertSwingThread();

        myPrefs = Preferences.userRoot().node("/prodress/" + gui.getDatabase());
        // commonInit sets myDesignMode to true, so the run-mode value has to be assigned after it.
        commonInit();
        myDesignMode = false;
        // Default design-window size used if this running form is later switched into the editor.
        myWorkingSize = new Dimension(1000, 680);
        // Both dimensions must be positive; the byte-array constructor passes 0x0 to skip this.
        if (size.width > 0 && size.height > 0)
            createMainGrid(size);
    }




    /**
     * Creates the standalone designer on the Swing thread: it restores the last designer bounds,
     * installs the menu bar, and either opens fileToLoad or starts with an empty workspace.
     */
    public PduiBuilder(String fileToLoad, Gui gui)
    {
        super(new PduiGroup(2)
              , "ProBuilder - Version " + FILEFORMAT_VERSION  // frameTitle
              , false // pflege
              , true // designmodus
              , gui);
        super.installFocusManager();
        // ProBuilder mode makes showPreview and showDesignView swap between the builder toolbar
        // and the preview toolbar.
        super.setIsProBuilderMode(true);
        Checker.assertSwingThread();

        myDesignMode = true;
        // Set before commonInit because createMenus uses it for the initial state of the
        // control-bar check item.
        myIsControlBarVisible = true;

        commonInit();
        
        // ev. vorhandene Fensterposition aus Preferences wiederherstellen

        setDesignBounds();

        // The menu bar exists only after commonInit has run createMenus.
        setJMenuBar(myMenuBar);
        // A given path is opened directly; load reports a missing or unreadable file in a dialog.
        if (fileToLoad != null)
            load(fileToLoad);
        else
        {
            // Orientation 2 with the second flag set matches the group the New action creates.
            myWorkspace = new PduiGroup(2, true);
            newWorkspace(myWorkspace);
        }
    }
    
    /**
     * Sizes the designer window to the bounds saved by saveProperties, or to the usable screen
     * area when parsing yields null, and makes that size the working size later used by
     * showDesignView.
     */
    private void setDesignBounds()
    {
        // Maximum window bounds leave out screen areas such as a task bar, so the fallback window
        // does not lie under them.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        Rectangle rect = GarviNia.parseRectangle(PREFS.get(PRPRT_LAST_WINDOW_BOUNDS, null));
		if (rect == null)
			rect = screen;

		setBounds(rect);
		
		myWorkingSize = new Dimension(rect.width, rect.height);
    }
	
	/**
	 * Restores the saved on-screen position of a running form, keeping the current width and
	 * height. For database db and form kunde.prf the keys are window.x.db.kunde.prf and
	 * window.y.db.kunde.prf, and -1 stands for no stored entry.
	 */
	private void restoreWindowPos()
	{
		Rectangle pos = getBounds();
	
		pos.x = PREFS.getInt("window.x." + getGui().getDatabase() + "." + getFormFileName(),
				-1);
		pos.y = PREFS.getInt("window.y." + getGui().getDatabase() + "." + getFormFileName(),
				-1);
			
		// Only x is tested, because saveWindowPos always writes x and y together.
		if (pos.x == -1)
			return; // keine gespeicherte Position
			
		setBounds(pos);
	}
    
	/**
	 * Stores only the position of a running form under the keys restoreWindowPos reads; the size
	 * is not kept.
	 */
	private void saveWindowPos()
	{
		Rectangle pos = getBounds();
		
		PREFS.putInt("window.x." + getGui().getDatabase() + "." + getFormFileName(), pos.x);
		PREFS.putInt("window.y." + getGui().getDatabase() + "." + getFormFileName(), pos.y);
	}
	
	

    /**
     * Shared set-up for both constructors. Actions must exist before menus, toolbars, popup and
     * control bar, which all wrap them, and createBuilderToolBar must precede createControlBar
     * because it creates the toggle button that createControlBar selects.
     */
    private void commonInit()
    {
        myUndoStack = new ArrayList();
        myExtendedSelection = new ArrayList();

        myActionEnabler = null;
        myDebugMode = false;

        myShowFieldNamesMode = false;

        myDesignMode = true;

        myResizeMode = Cursor.DEFAULT_CURSOR;
        myDragging = false;
        // Zoom starts at 100 percent, which createMenus then uses to pre-select the 100% radio
        // item.
        myZoomFactor = 1;
        
        // Read before any file name is added to the title.
        myCaption = getTitle();


        
        // Menüs und Toolbar aufbauen
        createActions();
        createMenus();
        createBuilderToolBar();
        createPreviewToolBar();
        
        createPopupMenu();
        
        // Called with null, which returns at once and leaves the clipboard untouched.
        copyControl(null);
        
        // The space manager serves free-space search, alignment, distribution and group lookup for
        // this builder.
        mySpaceManager = new PduiSpaceManager(this);
        
        // A close request then does not hide or dispose the window by itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        createControlBar();
        // The grid step stays at 50 pixels until setGrid reads the toolbar fields, whose initial
        // text is 20.
        myDesignerGridWidth = 50;
        myDesignerGridHeight = 50;
        myIsGridEnabled = false;
    }
    
    /**
     * Switches a running form into the editor on the Swing thread: sets the mode flags, applies
     * the saved designer bounds, rebuilds the shared toolbar as builder toolbar, pushes a
     * PduiInputManager and shows the design view; endRuntimeEdit reverses these steps.
     */
    public void startRuntimeEdit()
    {
        Checker.assertSwingThread();

        setIsProBuilderMode(true);
		myDesignMode = true;
        setDesignBounds();
        createBuilderToolBar(); // replaces the default toolbar
        
        // Balanced by popInputManager in endRuntimeEdit; a second start without an end would stack
        // a further manager.
        pushInputManager(new PduiInputManager(this));
        GarviNia.setFocusManager(null);
        showDesignView();
    }
    
    /**
     * Leaves the editor for the running form: pops the input manager pushed by startRuntimeEdit,
     * rebuilds the default frame toolbar and shows the preview.
     */
    public void endRuntimeEdit()
    {
        Checker.assertSwingThread();
        
        setIsProBuilderMode(false);
		myDesignMode = false;
        
        popInputManager();
        createFrameToolBar();    // re-creates the default toolbar
        refreshToolbar();
        
        showPreview();
    }
    
    /**
     *
     * This method will return true whenever the ProBuilder is in one of the
     * edit modes (form editing).  The method will return false during form execution mode.
     *
     * @return true if the ProBuilder is in editing mode.
     *
     */
    public boolean isDesignTime()
    {
        return myDesignMode;
    }
    
    

    
    
    // --------------------------------------------------------------------
    // createControlBar
	// - icons & actions must be created first
    // --------------------------------------------------------------------
    private void createControlBar()
    {
        // Buttons are 26 pixels, the same size used for toolbar buttons.
        myControlBar = new PduiControlBar(BUTTON_SIZE);

        // Button order here is the order on the bar; each entry reuses the action that the insert
        // menu also shows.
        myControlBar.addToggleButton(myActionMark);
        myControlBar.addToggleButton(myActionNewGroup);
        myControlBar.addToggleButton(myActionNewTabbedGroup);
        myControlBar.addToggleButton(myActionNewLabel);
        myControlBar.addToggleButton(myActionNewEditText);
        myControlBar.addToggleButton(myActionNewTextBlock);
        myControlBar.addToggleButton(myActionNewHtmlEditor);
        myControlBar.addToggleButton(myActionNewButton);
        myControlBar.addToggleButton(myActionNewCombo);
        myControlBar.addToggleButton(myActionNewImage);
        myControlBar.addToggleButton(myActionNewCheckBox);
        myControlBar.addToggleButton(myActionNewTable);
        myControlBar.addToggleButton(myActionNewChart);
        myControlBar.addToggleButton(myActionNewLabeledEditHorizontal);
        myControlBar.addToggleButton(myActionNewLabeledEditVertical);
        myControlBar.addToggleButton(myActionNewProgressBar);

        // Mark mode is the starting tool, and the toolbar toggle is set pressed.
        myControlBar.selectButtonByAction(myActionMark);
        myControlBarButton.setSelected(true);
    }
    
    /**
     * Re-adds the bar to the west of the content pane on each call; AWT removes a component from
     * its old place before adding it, so the bar is never doubled. Visibility is switched with
     * setExpanded, and the tool returns to mark mode.
     */
    private void setControlBarVisible(boolean isVisible)
    {
        if (myControlBar == null)
            return;

        getContentPane().add(myControlBar, BorderLayout.WEST);
        myControlBar.setExpanded(isVisible);

        myControlBarButton.setSelected(isVisible);
        myControlBar.selectButtonByAction(myActionMark);
        getContentPane().validate();
    }

    
    /**
     * The first entry is a disabled label that serves as a heading; the rest are the shared
     * actions, so ActionEnabler enables and disables them like their menu counterparts.
     */
    private void createPopupMenu()
    {
        pm = new JPopupMenu();
        
        JMenuItem label = new JMenuItem("Aktion");
        label.setEnabled(false);
        pm.add(label);
        pm.addSeparator();
        
        pm.add(myActionSameWidth);
        pm.add(myActionMove);
        pm.add(myActionSortFields);
        pm.addSeparator();
        pm.add(myActionCopy);
        pm.add(myActionPaste);
        pm.add(myActionDelete);
        pm.addSeparator();
        pm.add(myActionEdit);
        
        pm.pack();
    }

    
    
    // --------------------------------------------------------------------
    // canClose
    // --------------------------------------------------------------------
    protected boolean canClose()
    {
        // Without a server, closing depends only on the save prompt: Cancel or closing the prompt
        // keeps the window open.
        if (!isConnected())
            return saveWork(); // kein Server verbunden.
        
        // With a connection this method always answers false; for protocol 85 or later in
        // screen-record mode it sends the form's zb event with an empty parameter instead.
        if (getGui().getFrontServer().getProtocol() >= 85
                && getInputManager().isScreenRecordMode())
        {
   			getGui().sendEventDirect(getInputManager(), getFormName() + "." + "zb", "");
        }
        return false;
    }


    // --------------------------------------------------------------------
    // createActions    
    // --------------------------------------------------------------------
    
    private void createActions()
    {
        // ----------------------------------------------------------------
        myActionImport = new VWAbstractAction("&Importieren...")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // No file and no save: MaskImporter runs with a null file, and the result stays
                // unsaved and marked modified.
                importPerFile(null, false);
            }
        };
        
        // ----------------------------------------------------------------
        myActionUndo = new VWAbstractAction("&Rückgängig", "edit_undo.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Nothing to undo leaves the form as it is; ActionEnabler also disables this
                // action then.
                if (myUndoStack.isEmpty())
                    return;
                
                // The selection is dropped first so no highlight remains on a control the packet
                // replaces or removes.
                setActiveControl(null);
                // The newest packet sits at the end of the stack.
                PduiUndoPacket undo = (PduiUndoPacket)myUndoStack.get(myUndoStack.size() - 1);
                myUndoStack.remove(undo);
                undo.run();
                repaint();
            }
        };
        
        // ----------------------------------------------------------------
        myActionDestroyGroup = new VWAbstractAction("&Gruppe auflösen")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // ActionEnabler enables this only while the active control is a plain group other
                // than the main group, which the cast relies on.
                destroyGroup((PduiGroup)myActiveControl);
            }
        };
        
        // ----------------------------------------------------------------
        myActionInflateGroup = new VWAbstractAction("Gr&uppe dehnen")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Enabled under the same rule as dissolving a group.
                mySpaceManager.inflateGroup((PduiGroup)myActiveControl);
            }
        };
        
        // ----------------------------------------------------------------
        myActionAddTab = new VWAbstractAction("Karteikarte &hinzufügen")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                PduiTabbedGroup tabbedGroup = (PduiTabbedGroup)myActiveControl;
                // The snapshot covers the tabbed group and its current members and is taken before
                // the tab is added, so undo returns to the old tab set.
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(PduiBuilder.this
                        , "Karteikarte hinzugefügt", tabbedGroup, tabbedGroup.getMembers());
                PduiGroup group = new PduiGroup(5);
                
                // Names the new page after the tab count, so a container with 2 tabs gets "Gruppe
                // 3".
                group.setName("Gruppe " + (tabbedGroup.getTabCount() + 1));
                tabbedGroup.addTab(group);
                rehashMembers();
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionRemoveTab = new VWAbstractAction("Karte&ikarte entfernen")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                PduiTabbedGroup tabbedGroup = (PduiTabbedGroup)myActiveControl;
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(PduiBuilder.this
                        , "Karteikarte entfernt", tabbedGroup, tabbedGroup.getMembers());
                // Removes the selected tab; ActionEnabler enables this only while more than one
                // tab exists, so the last page cannot be removed this way.
                tabbedGroup.removeTab(tabbedGroup.getSelectedTab());
                rehashMembers();
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionTabForward = new VWAbstractAction("Karteikarte nach &links")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                PduiTabbedGroup tabbedGroup = (PduiTabbedGroup)myActiveControl;
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(PduiBuilder.this
                            , "Karteikarte nach links", tabbedGroup, tabbedGroup.getMembers());
                // Enabled only when the selected tab is not the first one.
                tabbedGroup.forwardTab(tabbedGroup.getSelectedTab());
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionTabBackward = new VWAbstractAction("Karteikarte nach &rechts")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                PduiTabbedGroup tabbedGroup = (PduiTabbedGroup)myActiveControl;
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(PduiBuilder.this
                                , "Karteikarte nach rechts", tabbedGroup, tabbedGroup.getMembers());
                // Enabled only when the selected tab is not the last one.
                tabbedGroup.backwardTab(tabbedGroup.getSelectedTab());
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionMark = new VWAbstractAction("&Markiermodus", "control_mark.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Selecting the button here keeps the control bar in step when the action comes
                // from the menu instead of the bar; dropping the unborn control returns to plain
                // selection.
                myControlBar.selectButtonByAction(myActionMark);
                changeToMarkMode();
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewGroup = new VWAbstractAction("&Gruppe", "control_group.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // The button is selected first, then the new group waits as unborn control for the
                // next click; the tool actions below follow the same pattern.
                myControlBar.selectButtonByAction(myActionNewGroup);
                createGroup(5);
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewTabbedGroup = new VWAbstractAction("&Karteikasten", "control_pane.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewTabbedGroup);
                createTabbedGroup();
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewEditText = new VWAbstractAction("&Eingabefeld", "control_text.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewEditText);
                createEditText();
            }
        };

        // ----------------------------------------------------------------
        myActionNewTextBlock = new VWAbstractAction("&Fließtext", "control_textblock.gif")
        {
            public void jgactionPerformed(ActionEvent e) 
            {
                myControlBar.selectButtonByAction(myActionNewTextBlock);
                createTextBlock();
            }
        };

        // ----------------------------------------------------------------
        myActionNewHtmlEditor = new VWAbstractAction("&HTML Editor", "control_htmleditor.png")
        {
                public void jgactionPerformed(ActionEvent e)
                {
                    myControlBar.selectButtonByAction(myActionNewHtmlEditor);
                    createHtmlEditor();
                }
        };

        // ----------------------------------------------------------------
        myActionNewLabel = new VWAbstractAction("&Statischer Text", "control_label.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewLabel);
                createLabel();
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewButton = new VWAbstractAction("S&chaltfläche", "control_button.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewButton);
                createButton();
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewCombo = new VWAbstractAction("&Auswahlfeld", "control_combobox.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewCombo);
                createMatchedEdit();
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewImage = new VWAbstractAction("&Bild", "control_image.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewImage);
                createImage();
            }
        };
        
           
        
        // ----------------------------------------------------------------
        myActionNewCheckBox = new VWAbstractAction("Kästc&hen", "control_checkbox.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewCheckBox);
                createCheckBox();
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewTable = new VWAbstractAction("&Tabelle", "control_table.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewTable);
                createTable();
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewChart = new VWAbstractAction("&Diagramm", "control_chart.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewChart);
                createChart();
            }
        };
        
        myActionNewProgressBar = new VWAbstractAction("&Fortschrittsanzeige", "control_progressbar.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewProgressBar);
                createProgressBar();
            }
        };

        // ----------------------------------------------------------------
        myActionNewLabeledEditHorizontal = new VWAbstractAction("Eingabefeld mit Bezeichnung &links", "control_labelededith.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewLabeledEditHorizontal);
                // Layout 1 puts the label to the left of the field.
                createLabeledEdit(1); // horizontal
            }
        };
        
        // ----------------------------------------------------------------
        myActionNewLabeledEditVertical = new VWAbstractAction("Eingabefeld mit Bezeichnung &oben", "control_labelededitv.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                myControlBar.selectButtonByAction(myActionNewLabeledEditVertical);
                // Layout 2 puts the label above the field.
                createLabeledEdit(2); // vertical
            }
        };
        
            
        
        // ----------------------------------------------------------------
        myActionDebug = new VWAbstractAction("&Debugmodus")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                // The check item has already toggled itself when this runs, so its state is read
                // rather than flipped.
                myDebugMode = ((JCheckBoxMenuItem)myMenuBar.getItem(myActionDebug)).isSelected();
            }
        };
        
		
        // ----------------------------------------------------------------
		myActionShowControlBar = new VWAbstractAction("&Control Bar anzeigen", "view_controlbar.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                    // Flipped here because the action also fires from the toolbar toggle button,
                    // so the menu check mark is set from the new value.
                    myIsControlBarVisible = !myIsControlBarVisible;
                    ((JCheckBoxMenuItem)myMenuBar.getItem(myActionShowControlBar)).setSelected(myIsControlBarVisible);
                    
                    setControlBarVisible(myIsControlBarVisible);
            }
        };
        
        // ----------------------------------------------------------------
        myActionShowFieldNames = new VWAbstractAction("&Feldnamen anzeigen")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // The flag is flipped and the menu check mark set from it, then field names are
                // written into or cleared from the edit fields.
                myShowFieldNamesMode = !myShowFieldNamesMode;
                ((JCheckBoxMenuItem)myMenuBar.getItem(myActionShowFieldNames)).setSelected(myShowFieldNamesMode);
                showFieldNames(myShowFieldNamesMode);
            }
        };
        
        // ----------------------------------------------------------------
		myActionListFonts = new VWAbstractAction("&Verfügbare Schriften anzeigen")
        {
            public void jgactionPerformed(ActionEvent e)
            {
				FontChooser.showDialog(PduiBuilder.this, "Font chooser", false);
            }
        };

        // ----------------------------------------------------------------
		myActionNewWindow = new VWAbstractAction("&Neues Fenster")
        {
			public void jgactionPerformed(ActionEvent e)
			{
                // A separate thread in the parent of the current thread group hands the work to
                // JGSwingCmd, which carries out the construction that asserts the Swing thread;
                // the new builder starts with an empty workspace.
                new Thread(Thread.currentThread().getThreadGroup().getParent(), "PduiBuilder")
                {
                    public void run()
                    {            
                        new JGSwingCmd() {
                            public void run()
                            {
                                new PduiBuilder(null, getGui()).showUnpacked();
                            }
                        }.go();
                    }
                    
                }.start();
			}
        };

        // ----------------------------------------------------------------
        myActionPreview = new VWAbstractAction("&Maske ausführen", "view_preview.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // The preview is built while myDesignMode is still true and the flag is cleared
                // afterwards; the design action below likewise sets it only after showDesignView.
                showPreview();
				myDesignMode = false;
            }
        };
        
        // ----------------------------------------------------------------
        myActionDesign = new VWAbstractAction("&Maske bearbeiten", "view_design.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                showDesignView();
				myDesignMode = true;
            }
        };
        
        // ----------------------------------------------------------------
        myActionRepaint = new VWAbstractAction("&Alles neu zeichnen", "view_repaint.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                Checker.assertSwingThread();
                // Re-lays out the whole main group before repainting.
                getMainGroup().reorganize();
                repaint();                
            }
        };
        
        // ----------------------------------------------------------------
        myActionEditScreenRecords = new VWAbstractAction("&Screen Records...")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // A clone taken before the edit is what the undo packet restores; the packet is
                // pushed only when edit reports a change, so a cancelled dialog leaves no undo
                // step. The hotkey and help text actions follow the same pattern.
                final PduiScreenRecordManager save
                        = (PduiScreenRecordManager)getScreenRecordManager().clone();

                {
                    PduiUndoPacket undo = new PduiUndoPacket("Screen Records geändert")
                    {
                        public void run()
                        {
                            setScreenRecordManager(save);
                        }
                    };
    
                    if (getScreenRecordManager().edit(null))
                        setModified(true, undo);
                }
            }
        };
        
        // ----------------------------------------------------------------
        myActionEditHotkeys = new VWAbstractAction("&Funktionstasten...")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                final PduiHotkeyOptions save = (PduiHotkeyOptions)getHotkeyOptions().clone();
                PduiUndoPacket undo = new PduiUndoPacket("Funktionstasten geändert")
                {
                    public void run()
                    {
                        setHotkeyOptions(save);
                    }
                };
                
                if (getHotkeyManager().edit())
                    setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionEditHelptext = new VWAbstractAction("&Hilfetexte...")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                final PduiHelpText save = (PduiHelpText)getHelpText().clone();
                PduiUndoPacket undo = new PduiUndoPacket("Hilfetext geändert")
                {
                    public void run()
                    {
                        setHelpText(save);
                    }
                };
                
                // The previous focus manager is stored and handed back after the dialog closes.
                FocusManager oldFocusManager = GarviNia.setFocusManager(null);
                boolean success = getHelpText().edit(PduiBuilder.this);
                GarviNia.setFocusManager(oldFocusManager);
                if (success)
                    setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionEditValidator = new VWAbstractAction("&Validierung...")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                if( myActiveControl != null )
                {
                    // Snapshot of the active control before the validator dialog; it is pushed
                    // only if the dialog reports a change.
                    PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this
                            , "Validierung geändert", myActiveControl);
                    if (myActiveControl.getValidator().edit(PduiBuilder.this))
                        setModified(true, undo);
                }       
            }
        };

        // ----------------------------------------------------------------
        myActionWindowProperties = new VWAbstractAction("Masken Eigenschaften")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                editWindowProperties();
            }
        };
        
        // ----------------------------------------------------------------
        myActionDelete = new VWAbstractAction("En&tfernen", "edit_delete.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                // Delete acts only on the primary selection, not on the extended selection.
                if( myActiveControl != null )
                    removeControl( myActiveControl );
            }
        };
        
        // ----------------------------------------------------------------
        myActionTurnToCombo = new VWAbstractAction("In &Auswahlfeld wandeln")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                if (myActiveControl != null && myActiveControl instanceof PduiEditText)
                    turnToComboField((PduiEditText)myActiveControl);
            }
        };
        
        // ----------------------------------------------------------------
        myActionTurnToEdit = new VWAbstractAction("In Einga&befeld wandeln")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                if (myActiveControl != null && myActiveControl instanceof PduiMatchedEdit)
                    turnToEditField((PduiMatchedEdit)myActiveControl);
            }
        };
        
        // ----------------------------------------------------------------
        myActionCopy = new VWAbstractAction("&Kopieren", "edit_copy.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                if( myActiveControl != null )
                    copyControl( myActiveControl );
            }
        };
        
        // ----------------------------------------------------------------
        myActionPaste = new VWAbstractAction("Ei&nfügen", "edit_paste.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                // The clipboard control is cloned so each paste places a distinct object; it is
                // dropped by the next click like a new control.
                PduiControl control = getControlFromClipboard();
                if( control != null )
                    setUnbornControl( (PduiControl)control.clone() );       
            }
        };
        
        // ----------------------------------------------------------------
        myActionEdit = new VWAbstractAction("&Eigenschaften...", "edit_preferences.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                if( myActiveControl != null )
                {

                    // The undo snapshot covers only the active control, also when the editor
                    // receives the extended selection.
                    Checker.assertSwingThread();
                    PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this
                            , "Objekteigenschaften geändert", myActiveControl);
                    PduiInputManager im = getInputManager();
                    // Focus handling is cleared while the property dialog is open and set back to
                    // the input manager read just before.
                    GarviNia.setFocusManager(null);
                    
                    // With an extended selection the editor receives all selected controls,
                    // otherwise only the active one.
                    if (myExtendedSelection.size() > 0)
                    {
                        if (new PduiPropertyEdtior(PduiBuilder.this, myActiveControl, myExtendedSelection).run())
                            setModified(true, undo);
                    }
                    else
                    {
                        if (new PduiPropertyEdtior(PduiBuilder.this, myActiveControl).run())
                            setModified(true, undo);
                    }
                    
                    GarviNia.setFocusManager(im);
                    repaint();
                }     
            }
        };
        // ----------------------------------------------------------------
        myActionSortFields = new VWAbstractAction("Felder neu anordnen (Horizontal)", "edit_preferences.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                if( myActiveControl != null )
                {
                    // Sorting needs at least one control besides the active one; the repaint below
                    // runs either way.
                    if (myExtendedSelection.size() > 0)
                    {
                        Checker.assertSwingThread();
                        PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this
                                , "Felder neu angeordnet", myActiveControl);
                        if (new PduiSortFields(PduiBuilder.this, myActiveControl, myExtendedSelection).run())
                            setModified(true, undo);
                    }
                }     
                repaint(); 
            }
        };
        
        myActionMove = new VWAbstractAction("Pixelweise verschieben")
        {
                public void jgactionPerformed(ActionEvent e)
                {
                    if( myActiveControl != null )
                    {
                        Checker.assertSwingThread();
                        PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this
                                , "Felder verschoben", myActiveControl);
                        
                            if (new PduiMoveDialog(PduiBuilder.this, myActiveControl, myExtendedSelection).run())
                            {
                                // Each moved control's new shape is logged as x/y/width/height
                                // with change code 3; a shape at 10,20 of 100 by 25 becomes
                                // "10/20/100/25".
                                for(PduiControl c : myExtendedSelection)
                                {
                                    getChangeLogger().recordChange(c.getControlID(),
                                            "" + c.getShape().x + "/" + c.getShape().y + "/" +
                                            c.getShape().width + "/" + c.getShape().height,
                                            3);
                                }
                            // The active control is logged last, in the same form.
                            getChangeLogger().recordChange(myActiveControl.getControlID(),
                                    "" + myActiveControl.getShape().x + "/" +
                                    myActiveControl.getShape().y + "/" +
                                    myActiveControl.getShape().width + "/" +
                                    myActiveControl.getShape().height,
                                    3);
                            
                            setModified(true, undo);
                            }
                        
                    }     
                }
            };
           
        myActionSameWidth = new VWAbstractAction("Feldbreite angleichen")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                {
                    Checker.assertSwingThread();
                    PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this
                            , "Feldbreite verändert", myActiveControl);
                    // ActionEnabler enables this only while the extended selection is not empty.
                    mySpaceManager.sameWidth(myActiveControl, myExtendedSelection);
                    setModified(true, undo);
                }
            }
        };
        
        // ----------------------------------------------------------------
        myActionSaveAs = new VWAbstractAction("S&peichern als...", "file_saveas.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                saveAs();
            }
        };
        
        myActionSave = new VWAbstractAction("&Speichern", "file_save.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // A null save file makes saveAs(File) fall back to the chooser.
                saveAs(mySaveFile);
            }
        };
        
        // ----------------------------------------------------------------
        myActionSaveProperties = new VWAbstractAction("P&roperties speichern", "file_save.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Writes properties based on the current save file's path; after a successful
                // write the workspace is flagged modified and a message is shown. ActionEnabler
                // enables this only when a save file is set.
                if (createProperties(mySaveFile.getAbsolutePath(), true))
				{
					myModified = true;
					JOptionPane.showMessageDialog(PduiBuilder.this, "Schlüsseldatei wurde erzeugt.");
				}
            }
        };
        
        // ----------------------------------------------------------------
        myActionOpen = new VWAbstractAction("Ö&ffnen...", "file_open.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // A null name makes load show the open dialog.
                load(null);
            }
        };
        
        // ----------------------------------------------------------------
        myActionNew = new VWAbstractAction("&Neu", "file_new.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // A new orientation-2 main group is built; newWorkspace first asks whether to save
                // pending changes.
                myWorkspace = new PduiGroup(2, true);
                newWorkspace(myWorkspace);
            }
        };
        
        // ----------------------------------------------------------------
        myActionExit = new VWAbstractAction("&Beenden", "file_exit.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Cancelling the save prompt aborts the exit.
                if (saveWork())
                {
                    saveProperties();

                    // When connected only editing ends and the form keeps running; offline the
                    // whole JVM ends.
                    if (isConnected())
                        endRuntimeEdit();
                    else
                        System.exit(0);
                }
            }
        };
        
        // ----------------------------------------------------------------
        myActionZoom25 = new VWAbstractAction("Zoom &25%")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                zoom(0.25);
            }
        };
        
        // ----------------------------------------------------------------
        myActionZoom50 = new VWAbstractAction("Zoom &50%")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                zoom(0.5);
            }
        };
        
        // ----------------------------------------------------------------
        myActionZoom75 = new VWAbstractAction("Zoom &75%")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                zoom(0.75);
            }
        };
        
        // ----------------------------------------------------------------
        myActionZoom100 = new VWAbstractAction("Zoom &100%")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                zoom(1);
            }
        };
        
        // ----------------------------------------------------------------
        myActionGridSetting = new VWAbstractAction("R&aster anzeigen", "grid.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // The toolbar checkbox and fields are updated by hand because this action fires
                // from the menu item.
                myIsGridEnabled = !myIsGridEnabled;

                myGridsCheckBox.setSelected(myIsGridEnabled);
                myXGridField.setEnabled(myIsGridEnabled);
                myYGridField.setEnabled(myIsGridEnabled);
                
                setGrid(myIsGridEnabled);
            }
        };
        
        // ----------------------------------------------------------------
        final PduiFrame pduiFrame = this;
        // pduiFrame holds the frame, since inside the anonymous action this would refer to the
        // action itself.
        myActionCreateScreenrecord = new VWAbstractAction("Screenrecord erzeugen...")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Same clone-and-restore undo as the screen record editor.
                final PduiScreenRecordManager save = (PduiScreenRecordManager)getScreenRecordManager().clone();

                PduiUndoPacket undo = new PduiUndoPacket("Screen Records geändert")
                {
                        public void run()
                        {
                            setScreenRecordManager(save);
                        }
                    };

                // The new record is built from the active control followed by the extended
                // selection; a null result leaves the records and the undo stack unchanged.
                PduiScreenRecord sr = getScreenRecordManager().createScreenRecord(pduiFrame, getAllSelectedControls());
                if (sr != null)
                {
                    getScreenRecordManager().edit(sr);
                    setModified(true, undo);
                }
            }
        };

        // Suchfunktion nach Namen, Id oder Text
        // ----------------------------------------------------------------
        myActionSelectByName = new VWAbstractAction("Auswählen nach Namen/ID/Text... ")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Cancelling the dialog returns null, and an empty entry is ignored.
                String name = JOptionPane.showInputDialog(PduiBuilder.this, "Zu suchender Name");
                if (name != null && name.length() > 0)
                {     
                    // Name, then ID, then exact text; the first kind that matches wins.
                    if (!setActiveControlByName(name)) // zuerst nach Feldname suchen
                    {
                        if (!setActiveControlById(name)) // dann nach Id suchen
                        {
                            if(!setActiveControlByText(name)) // zum Schluss nach Beschriftung suchen
                            {
                                JOptionPane.showMessageDialog(PduiBuilder.this, "Name nicht gefunden.");
                            }
                        }
                    }
                }
            }
        };
        
        // ----------------------------------------------------------------
        myActionDeleteByName = new VWAbstractAction("Löschen nach Namen...")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Every control with that name is removed, each with its own undo step.
                String name = JOptionPane.showInputDialog(PduiBuilder.this, "Zu löschender Name");
                if (name != null && name.length() > 0)
                    if (!deleteControlByName(name))
                        JOptionPane.showMessageDialog(PduiBuilder.this, "Name nicht gefunden.");
            } 
        };                

        // ################################################################
        //                      A L I G N M E N T
        // ################################################################
        myActionAlignTop = new VWAbstractAction("&Oben", "align_top.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Snapshot of the active control and the extended selection before the space
                // manager moves them; the other alignment and distribution actions repeat this
                // with their own code.
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                // Code 1 for this entry; middle, bottom, left, right and center pass 3, 2, 4, 5
                // and 6, and distribution passes 7 to 10.
                mySpaceManager.align(1, myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionAlignMiddle = new VWAbstractAction("&Mitte", "align_middle.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.align(3, myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionAlignBottom = new VWAbstractAction("&Unten", "align_bottom.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.align(2, myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionAlignLeft = new VWAbstractAction("&Links", "align_left.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.align(4, myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionAlignCenter = new VWAbstractAction("&Zentriert", "align_center.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.align(6, myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionAlignRight = new VWAbstractAction("&Rechts", "align_right.gif")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.align(5, myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };

        // ----------------------------------------------------------------
        myActionDistributeHor = new VWAbstractAction("&Gleicher Platz")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.distribute(7
                        , myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionDistributeHorMin = new VWAbstractAction("&Kleinster Abstand")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.distribute(8
                        , myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionDistributeVer = new VWAbstractAction("&Gleicher Platz")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.distribute(9
                        , myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionDistributeVerMin = new VWAbstractAction("&Kleinster Abstand")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                PduiUndoPacket undo = PduiUndoPacket.undoControlEx(
                        PduiBuilder.this
                        , "Objekte ausgerichtet"
                        , myActiveControl
                        , myExtendedSelection);
                
                mySpaceManager.distribute(10
                        , myActiveControl, myExtendedSelection);
                setModified(true, undo);
            }
        };
        
        // ----------------------------------------------------------------
        myActionInfo = new VWAbstractAction("Info")
        {
            public void jgactionPerformed(ActionEvent e)
            {    
                showAboutDlg();
            }
        };
    }

    /**
     * Asks about unsaved changes and returns false only for Cancel or a closed dialog. Yes saves
     * to the backend when connected or to mySaveFile otherwise, No continues without saving, and
     * with no changes it returns true without asking.
     */
    private boolean saveWork()
    {
        if (myModified)
        {
            int choice = JOptionPane.showConfirmDialog(this
                    , "Soll der geänderte Arbeitsbereich gesichert werden?", "Warnung", JOptionPane.YES_NO_CANCEL_OPTION);

            if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION)
                return false;

            if (choice == JOptionPane.YES_OPTION)
            {
				if (isConnected())
				{
					saveToBackend();
				}
				else
					saveAs(mySaveFile);
            }
        }

        return true;
    }

	/**
	 * Hands the change log to the backend as a string in the form's zy event.
	 */
	private void saveToBackend()
	{
		getChangeLogger().add(getChangeLogger());

		getGui().sendEventDirect(getInputManager(), getFormName()
			+ "." + "zy", getChangeLogger().asString());
	}
	
	/**
	 * Sends the form's zz event with an empty parameter.
	 */
	public void resetBackendChangelog()
	{
		getGui().sendEventDirect(getInputManager(), getFormName()
			+ "." + "zz", "");
	}
    

    /**
     * Builds the menu bar from the shared actions. addMenu opens a menu and
     * returnToPreviousMenuLevel closes it, so each top-level menu ends with that call and the two
     * distribution submenus close back into the alignment menu; check and radio items take their
     * initial state from the current flags.
     */
    private void createMenus()
    {
        Checker.assertSwingThread();
        myMenuBar = new PduiMenuBar();

        // Das Menu Datei wird hinzugefügt
        myMenuBar.addMenu("&Datei");
        myMenuBar.addMenuItem(myActionNew, "control N");
        myMenuBar.addMenuItem(myActionOpen, "control O");
        myMenuBar.addMenuItem(myActionImport);
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionSave, "control S");
        myMenuBar.addMenuItem(myActionSaveAs);
        myMenuBar.addMenuItem(myActionSaveProperties);
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionExit, "control Q");
        // Wichtig
        myMenuBar.returnToPreviousMenuLevel();
        
        // Das Menu Bearbeiten wird hinzugefügt
        myMenuBar.addMenu("&Bearbeiten");
        myMenuBar.addMenuItem(myActionUndo, "control Z");
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionEdit, "control E");
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionCopy, "control C");
        myMenuBar.addMenuItem(myActionPaste, "control V");
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionTurnToCombo);
        myMenuBar.addMenuItem(myActionTurnToEdit);
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionDestroyGroup);
        myMenuBar.addMenuItem(myActionDelete, "DELETE");
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionInflateGroup);
        myMenuBar.addMenuItem(myActionAddTab);
        myMenuBar.addMenuItem(myActionRemoveTab);
        myMenuBar.addMenuItem(myActionTabForward);
        myMenuBar.addMenuItem(myActionTabBackward);
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionCreateScreenrecord);
		myMenuBar.addMenuItem(myActionSelectByName);
		myMenuBar.addMenuItem(myActionDeleteByName);	    
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionEditScreenRecords);
        myMenuBar.addMenuItem(myActionEditHotkeys);
        myMenuBar.addMenuItem(myActionEditHelptext);
        myMenuBar.addMenuItem(myActionEditValidator);
        myMenuBar.addMenuItem(myActionWindowProperties);
        // Wichtig
        myMenuBar.returnToPreviousMenuLevel();
        
        myMenuBar.addMenu("&Ansicht");
		myMenuBar.addMenuItem(myActionNewWindow);
		myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionPreview, "control ENTER");
		myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionRepaint, "F5");
        myMenuBar.addSeparator();
        // Exactly one radio item starts selected; with myZoomFactor at 1 after commonInit it is
        // 100%.
        myMenuBar.addRadioButtonMenuItem(myActionZoom25, myZoomFactor == 0.25);
        myMenuBar.addRadioButtonMenuItem(myActionZoom50, myZoomFactor == 0.5);
        myMenuBar.addRadioButtonMenuItem(myActionZoom75, myZoomFactor == 0.75);
        myMenuBar.addRadioButtonMenuItem(myActionZoom100, myZoomFactor == 1);
		myMenuBar.addSeparator();
        myMenuBar.addCheckBoxMenuItem(myActionShowControlBar, myIsControlBarVisible);
        myMenuBar.addCheckBoxMenuItem(myActionGridSetting, "control R", myIsGridEnabled);
        myMenuBar.addCheckBoxMenuItem(myActionShowFieldNames, "control F", myShowFieldNamesMode);
		myMenuBar.addSeparator();
        myMenuBar.addCheckBoxMenuItem(myActionDebug, myDebugMode);
        myMenuBar.addMenuItem(myActionListFonts);
        // Wichtig
        myMenuBar.returnToPreviousMenuLevel();


        myMenuBar.addMenu("&Felder einfügen");
        myMenuBar.addMenuItem(myActionMark);
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionNewGroup);
        myMenuBar.addMenuItem(myActionNewTabbedGroup);
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionNewLabel);
        myMenuBar.addMenuItem(myActionNewEditText);
        myMenuBar.addMenuItem(myActionNewTextBlock);
        myMenuBar.addMenuItem(myActionNewHtmlEditor);
        myMenuBar.addMenuItem(myActionNewButton);
        myMenuBar.addMenuItem(myActionNewCombo);
        myMenuBar.addMenuItem(myActionNewImage);
        myMenuBar.addMenuItem(myActionNewCheckBox);
        myMenuBar.addMenuItem(myActionNewTable);
        myMenuBar.addMenuItem(myActionNewChart);
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionNewLabeledEditHorizontal);
        myMenuBar.addMenuItem(myActionNewLabeledEditVertical);
        // Wichtig
        myMenuBar.returnToPreviousMenuLevel();

        
        myMenuBar.addMenu("F&elder ausrichten");
        myMenuBar.addMenuItem(myActionAlignTop, "control UP");
        myMenuBar.addMenuItem(myActionAlignMiddle);
        myMenuBar.addMenuItem(myActionAlignBottom, "control DOWN");
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionAlignLeft, "control LEFT");
        myMenuBar.addMenuItem(myActionAlignCenter);
        myMenuBar.addMenuItem(myActionAlignRight, "control RIGHT");
        myMenuBar.addSeparator();
        // Opened inside the alignment menu, so this becomes a submenu.
        myMenuBar.addMenu("&Horizontal verteilen");
        myMenuBar.addMenuItem(myActionDistributeHor);
        myMenuBar.addMenuItem(myActionDistributeHorMin);
        // Wichtig
        myMenuBar.returnToPreviousMenuLevel();
        myMenuBar.addMenu("&Vertikal verteilen");
        myMenuBar.addMenuItem(myActionDistributeVer);
        myMenuBar.addMenuItem(myActionDistributeVerMin);
        // Wichtig
        myMenuBar.returnToPreviousMenuLevel();
        myMenuBar.addSeparator();
        myMenuBar.addMenuItem(myActionSameWidth);
        
        myMenuBar.addMenuItem(myActionSortFields);
        myMenuBar.addMenuItem(myActionMove);
        myMenuBar.returnToPreviousMenuLevel();

        myMenuBar.addMenu("&Hilfe");
        myMenuBar.addMenuItem(myActionInfo);
        myMenuBar.returnToPreviousMenuLevel();

    }

    /**
     * Toolbar shown during preview; it holds only the switch back to the design view, and
     * switchToolBar exchanges it with the builder toolbar.
     */
    private void createPreviewToolBar()
    {
        myPreviewToolBar = new JToolBar();

        myPreviewToolBar.setBorder(null);
        myPreviewToolBar.setFloatable(false);

        ToolBarLayout toolBarLayout = new ToolBarLayout(28, 5, 1,
                myPreviewToolBar);

        toolBarLayout.add(new VWButton(myActionDesign, 26));

        myPreviewToolBar.setLayout(toolBarLayout);
    }

    /**
     * Rebuilds the frame's own toolbar as builder toolbar; it is hidden and emptied first because
     * startRuntimeEdit calls this again on an existing frame. The grid controls and zoom box are
     * created anew on each call.
     */
    private void createBuilderToolBar()
    {
        JToolBar tb = super.getToolBar();
        tb.setVisible(false);
        tb.removeAll();

        // Width 0 leaves the width to the layout while the height stays at 28.
        tb.setPreferredSize(new Dimension(0, 28));
        tb.setBorder(null);
        tb.setFloatable(false);
        myToolBarLayout = new ToolBarLayout(28, 5, 1, tb);
        tb.setLayout(myToolBarLayout);

        addButtonToMyToolBar(myActionNew);
        addButtonToMyToolBar( myActionOpen );
        addButtonToMyToolBar( myActionSave  );
        myToolBarLayout.addSeparatorLine();
        
        addButtonToMyToolBar( myActionUndo );
        myToolBarLayout.addSeparatorLine();
        
        addButtonToMyToolBar(myActionEdit);
        myToolBarLayout.addSeparatorLine();
        
        addButtonToMyToolBar( myActionCopy );
        addButtonToMyToolBar( myActionPaste );
        addButtonToMyToolBar(myActionDelete);
        myToolBarLayout.addSeparatorLine();
        
        addButtonToMyToolBar(myActionAlignTop);
        addButtonToMyToolBar(myActionAlignMiddle);
        addButtonToMyToolBar(myActionAlignBottom);
        myToolBarLayout.addSeparatorLine();
        
        addButtonToMyToolBar(myActionAlignLeft);
        addButtonToMyToolBar(myActionAlignCenter);
        addButtonToMyToolBar(myActionAlignRight);
        myToolBarLayout.addSeparatorLine();
        
        addButtonToMyToolBar( myActionRepaint );
        addButtonToMyToolBar(myActionPreview);
        myToolBarLayout.addSeparatorLine();
        
        myGridsCheckBox = new JCheckBox("Raster: ", myIsGridEnabled);
        myGridsCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The menu check item is updated too, since either control can change the flag.
                myIsGridEnabled = myGridsCheckBox.isSelected();

                myXGridField.setEnabled(myIsGridEnabled);
                myYGridField.setEnabled(myIsGridEnabled);
                
                setGrid(myIsGridEnabled);
                ((JCheckBoxMenuItem)myMenuBar.getItem(myActionGridSetting)).setSelected(myIsGridEnabled); // keep menus in sync
            }
        });
        addComponentToMyToolBar(myGridsCheckBox);

        // Enter in either grid field reapplies the grid, so new numbers take effect without
        // toggling.
        KeyListener kl = new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                        setGrid(myIsGridEnabled);
                }
            };

        // Fields start at 20 while the internal step is 50 until setGrid reads them.
        myXGridField = new JTextField( Integer.toString(DEFAULT_GRID_SIZE), 3);
        myYGridField = new JTextField( Integer.toString(DEFAULT_GRID_SIZE), 3);
        myXGridField.setEnabled(myIsGridEnabled);
        myYGridField.setEnabled(myIsGridEnabled);
        myXGridField.addKeyListener(kl);
        myYGridField.addKeyListener(kl);
        
        addComponentToMyToolBar(myXGridField);
        addComponentToMyToolBar(new JLabel(" x "));
        addComponentToMyToolBar(myYGridField);
        myToolBarLayout.addSeparatorLine();

		addComponentToMyToolBar(new JLabel("Zoom: "));
        String[] cbs = { "25%", "50%", "75%", "100%" };
        myZoomBox = new JComboBox(cbs);
        // Index 3 is 100%, matching the starting zoom factor 1.
        myZoomBox.setSelectedIndex(3);
        myZoomBox.setPreferredSize(new Dimension(70, 26));
        myToolBarLayout.add(myZoomBox);

        myZoomBox.addActionListener( new VWAbstractAction(null)
        {
            public void jgactionPerformed(ActionEvent e)
            {
                // Indices map to 0.25, 0.5, 0.75 and 1; zoom then writes the same index back.
                switch( myZoomBox.getSelectedIndex() )
                {
                    case 0: zoom(0.25); break;
                    case 1: zoom(0.5); break;
                    case 2: zoom(0.75); break;
                    case 3: zoom(1); break;
                }
            }
        });
        
        myToolBarLayout.addSeparatorLine();
        
        // Created here because createControlBar, which runs later in commonInit, selects this
        // button.
        myControlBarButton = new VWToggleButton(myActionShowControlBar, 26);
        myToolBarLayout.add(myControlBarButton);
    }

    private void addComponentToMyToolBar(JComponent c)
    {
        // Keeps the component's own preferred width but forces the 26-pixel button height.
        c.setPreferredSize(new Dimension(c.getPreferredSize().width, 26));
        myToolBarLayout.add(c);
    }

    private void addButtonToMyToolBar(VWAbstractAction a)
    {
        VWButton button = new VWButton(a, 26);
        myToolBarLayout.add(button);
    }
    
    /**
     * Imports a foreign form through MaskImporter inside a JGSwingCmd. The returned name gets its
     * extension replaced by .prf, so "kunde.per" and "kunde" both become "kunde.prf". With save
     * set, the form is written there together with its .prh file; otherwise it stays unsaved.
     */
    public void importPerFile(final String name, final boolean save)
    {
        new JGSwingCmd()
        {
            public void run()
            {
                try
                {
                File importFile = null;
                if (name != null)
                    importFile = new File(name);
                String fileName = new MaskImporter(PduiBuilder.this).run(importFile);
                if (fileName != null)
                {
                    int dot = fileName.lastIndexOf('.');
                    if (dot >= 0)
                        fileName = fileName.substring(0, dot);
                    fileName += ".prf";

                    if (save)
                    {
                        setTitle(myCaption + " [" + fileName + "] ");
                        saveAs(new File(fileName)); // erzeugte *.prf und *.prh speichern
                    }
                    else
                    {
                        // No save file, so the next Save opens the chooser; the import counts as
                        // an unsaved change.
                        mySaveFile = null;
                        myModified = true;
                    }
                }
                }
                catch(UnsatisfiedLinkError ex)
                {
                    // UnsatisfiedLinkError means a native library the importer needs could not be
                    // linked, which is reported as the import function not being installed.
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(PduiBuilder.this, "Import-Funktion nicht installiert", "Fehler", JOptionPane.ERROR_MESSAGE);
                }
            }
        }.go();
    }

    /**
     * Creates a chooser with one extra filter showing directories, so folders stay navigable, and
     * files whose lower-cased name ends with extension; extension must therefore be lower case, as
     * ".prf" is.
     */
    private JFileChooser createFileChooser(final String extension, final String description)
    {
        JFileChooser fc = new JFileChooser();
        
        fc.addChoosableFileFilter(new FileFilter()
                {
                    public String getDescription() { return description; }

                    public boolean accept(File f)
                    {
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
                    }
                });
        return fc;
    }

    
    /**
     * Installs workspace as main group of a new form. Returns false if the user cancels the save
     * prompt; otherwise resets save file, hotkeys, help text, selection, highlights and title,
     * clears the undo stack and shows the design view when offline and showing is allowed.
     */
    public boolean newWorkspace(PduiGroup workspace)
    {
        if (!saveWork())
            return false;
        
        // Relative name, resolved against the working directory when saved.
        mySaveFile = new File("newform.prf");
        
        setMainGroup(workspace);
        
        setHotkeyOptions(new PduiHotkeyOptions());
        setHelpText(new PduiHelpText());
        workspace.setDesignTime(true);
        workspace.setBuilder(this);
        workspace.setShape(null);

        setActiveControl(null);

        Checker.assertSwingThread();
        // A fresh list, since controls of the previous form are no longer shown.
        myHighlightedControls = new ArrayList();
        setTitle(myCaption);

        // Batch runs from main turn showing off, so nothing appears on screen there.
        if (!isConnected() && getGui().allowsShow())
            showDesignView();
        
        // Marks the new form unmodified, which also empties the undo stack.
        setModified(false, null);
        setControlBarVisible(myIsControlBarVisible);
        if (myControlBar != null)
            myControlBar.selectButtonByAction(myActionMark);
        return true;
    }


    private void changeToMarkMode()
    {
        Checker.assertSwingThread();
        setUnbornControl(null);
    }

    /**
     * The group is not placed here; the next click hands it to insertControl.
     */
    private void createGroup(int orientation)
    {   
        // der neue Control wird beim nächsten Klick platziert
        setUnbornControl( new PduiGroup(orientation, 0, false) );
    }
    
    private void createTabbedGroup()
    {
        // A tabbed group is created with one page, named Gruppe1.
        PduiGroup firstMember = new PduiGroup(5);

        firstMember.setName("Gruppe1");
        setUnbornControl(new PduiTabbedGroup(firstMember));
    }

    /**
     * Builds a label and edit field inside a group sized from their minimum sizes with a 5-pixel
     * margin and gap. Horizontal example: label 80x20 and edit 100x22 give a group of 195x32,
     * label at 5,5 and edit at 90,5; vertical gives 110x57 with the edit at 5,30.
     */
    private void createLabeledEdit(int layout)
    {
        PduiEditText edit = new PduiEditText(5); 
        PduiStaticText label = new PduiStaticText("Beschreibung:");
        PduiGroup group = new PduiGroup(layout, 0, false);

        Checker.assertSwingThread();
        Dimension labelSize = label.getComponent().getMinimumSize();
        Dimension editSize = edit.getComponent().getMinimumSize();

        if (layout == 1)
        {
            // Rectangles built from width and height only sit at 0,0 until insertControl moves the
            // group to the click point.
            group.setShape(new Rectangle(labelSize.width + editSize.width + 5 + 10
                    , Math.max(labelSize.height, editSize.height) + 10));
            group.add(label);
            label.setShape(new Rectangle(5, 5, labelSize.width, labelSize.height));

            group.add(edit);
            edit.setShape(new Rectangle(labelSize.width + 10, 5
                    , editSize.width, editSize.height));

        }
        else
        {
            group.setShape(new Rectangle(Math.max(labelSize.width, editSize.width) + 10
                    , labelSize.height + editSize.height + 5 + 10));
            group.add(label);
            label.setShape(new Rectangle(5, 5, labelSize.width, labelSize.height));

            group.add(edit);
            edit.setShape(new Rectangle(5, labelSize.height + 10
                    , editSize.width, editSize.height));
        }
        
        setUnbornControl(group);
    }
    
    private void createEditText()
    {
        setUnbornControl(new PduiEditText(5));
    }

    private void createTextBlock()
    {
        setUnbornControl(new PduiTextBlock(""));
    }

    private void createHtmlEditor()
    {
        setUnbornControl(new PduiHtmlEditor(""));
    }
    
    private void createMatchedEdit()
    {
        // A combo field is built on a one-column table holding a single empty row, and the field
        // is not editable.
        PduiBasicTable table = new PduiBasicTable(1, new String [][] {{""}} );
        PduiMatchedEdit control = new PduiMatchedEdit(table, 5);
        control.setEditable(false);
        setUnbornControl(control);
    }

    private void createButton()
    {
        setUnbornControl(new PduiButton("Text", 0L));
    }

    private void createLabel()
    {
        setUnbornControl(new PduiStaticText("Text"));
    }

    private void createImage()
    {
        setUnbornControl(new PduiImage(""));
    }

    private void createCheckBox()
    {
        setUnbornControl(new PduiCheckBox("text"));
    }

    private void createTable()
    {
        setUnbornControl(new PduiEditTable());
    }

    private void createChart()
    {
        setUnbornControl(new PduiChart());
    }
    
    private void createProgressBar()
    {
        setUnbornControl(new PduiProgressBar(1, 100));
    }
    /**
     * Places control at a click point inside the main group.
     */
    private boolean insertControl(PduiControl control, Point place, boolean rehash)
    {
        return insertControl(control, place, rehash, getMainGroup());
    }

    // -------------------------------------------------------------------- 
    // insertControl
    // -------------------------------------------------------------------- 
    private boolean insertControl(PduiControl control, Point place, boolean rehash, PduiGroup parent)
    {
        // Runs only in design mode and never directly on a tabbed group; clicks on a tabbed group
        // pass its current page instead.
        Assertion.enforce(myDesignMode, "Need design mode for insert.");
        Assertion.enforce(!(parent instanceof PduiTabbedGroup)
                , "Cannot insert into tabbed group directly");
        control.setDesignTime(true);
        control.setBuilder(this);

        Rectangle shape = control.getShape();
        
        // A missing shape, or one narrower or lower than 4 pixels, is replaced by the minimum size
        // grown by 2 on each side, so a 60x20 minimum becomes 64x24; its location is set next
        // anyway.
        if (shape == null || shape.width < 4 || shape.height < 4)
        {
            // control has nil size, set default size
            shape = new Rectangle(control.getComponent().getMinimumSize());
            shape.grow(2, 2);
        }
        
        // place is in main-group coordinates, like all shapes handled here.
        shape.setLocation(place);
        // Groups with orientation 4 use a PduiLayout4GL, which snaps the shape relative to the
        // group's location.
        if (parent.getOrientation() == 4)
            ((PduiLayout4GL) parent.getComponent().getLayout()).snapToGrid(shape, parent.getLocation());
        
        control.setShape(shape);
 
        // A partial overlap or an identical rectangle with a visible sibling rejects the drop and
        // the caller beeps; full nesting either way is allowed.
        if (intersectsAnyControl(control, parent)) // gibt es Kollision?
            return false;
            

        parent.add(control, shape);
 
        // Groups always rehash, since they may enclose other controls.
        if (rehash || control instanceof PduiGroup)
        {
            Checker.assertSwingThread();
            control.repaint(); // to "refresh" prefered size of non-groups
            rehashMembers();
        }
 
        control.setZoomFactor(myZoomFactor);
        
        // A new group becomes active so checkForGroupChanges can pull in the controls now lying
        // inside it.
        if (control instanceof PduiGroup)
        {    
            setActiveControl(control);
            checkForGroupChanges(PERFORM_GROUP_CHANGES); // bring in released controls
        }

        // Undo removes the control from whatever group holds it at undo time, which may differ
        // from parent after regrouping.
        PduiUndoPacket undo = new PduiUndoPacket("Objekt eingefügt")
        {
            public void run()
            {
                control.getParentGroup().remove(control);
                rehashMembers();
            }
        };

        setModified( true, undo );
        return true;
    }

    /**
     * Places control at the first free spot the space manager finds instead of a click point, then
     * selects it through a simulated click.
     */
    private boolean insertControl(PduiControl control, PduiGroup group)
    {
        control.setDesignTime(true);
        control.setBuilder(this);

        Rectangle shape = control.getShape();
        
        if (shape == null || shape.width < 4 || shape.height < 4)
        {
            // control has nil size, set default size
            shape = new Rectangle(control.getComponent().getMinimumSize());
            shape.grow(2, 2);
        }

        Point place = mySpaceManager.findFreeLocation(shape.width, shape.height);

        if (place == null)
        {
            Checker.assertSwingThread();
            JOptionPane.showMessageDialog(this,
                    "Nicht genug freier Platz, um das Objekt zu plazieren", "Fehler"
                    , JOptionPane.ERROR_MESSAGE);
            return false;
        }

        shape.setLocation(place);
        control.setShape(shape);

        group.add(control, shape);
        // A synthetic event with no modifiers and click count 1 takes the plain-selection branch
        // of controlClicked when no unborn control is pending, because the control was set to
        // design time just above.
        controlClicked(control, new MouseEvent(control.getComponent()
                , 0, 0, 0, 0, 0, 1, false)); // simulate single click
        Checker.assertSwingThread();
        control.repaint();
        rehashMembers();
        control.setZoomFactor(myZoomFactor);

        
        PduiUndoPacket undo = new PduiUndoPacket("Objekt eingefügt")
        {
            public void run()
            {
                control.getParentGroup().remove(control);
                rehashMembers();
            }
        };
        
        setModified(true, undo);
        return true;       
    }
    
    
    /**
     * Switches the window to running the form: stops the enabler, hides design decoration, clears
     * the main group's preferred size so packing uses its natural size, leaves design time,
     * removes the menu bar, swaps toolbars in ProBuilder mode, restores the saved run position and
     * packs.
     */
    public void showPreview()
    {
        Checker.assertSwingThread();
        // Kept so showDesignView can return to the same designer size.
        myWorkingSize = getSize();

        if (myActionEnabler != null)
            myActionEnabler.kill();
			
        setMenuGroupVisible(false);
        getMainGroup().getComponent().setPreferredSize(null);
        getMainGroup().getComponent().setBackground(SystemColor.control);
        // Clearing the selection while still in design time removes its highlight before design
        // time ends.
        setActiveControl(null);
        getMainGroup().setDesignTime(false);

        setJMenuBar(null);
        
        if (super.isInProBuilderMode())
            switchToolBar(false);
        setControlBarVisible(false);

        restoreWindowPos();
        showPacked();
    }
    
    /**
     * Stops the enabler and waits for it, drops pending data packets for this frame and stores the
     * window preferences before the frame itself is disposed.
     */
    public void dispose()
    {
        if (myActionEnabler != null)
            myActionEnabler.kill();    

        if (getGui() != null)
            getGui().disposePendingDataPackets(this);

        saveProperties();
            
        super.dispose();
    }
    
    /**
     * In design mode the full designer bounds go under one shared key; while running, only the
     * form's position is stored under its own keys. flush writes the node at once, and a failure
     * is only printed.
     */
    private void saveProperties()
    {
        if (isDesignTime())
        {    
            PREFS.put(PRPRT_LAST_WINDOW_BOUNDS, GarviNia.rectangleToString(getBounds()));
        }
        else
        {
			saveWindowPos();
        }
		
        try {
            PREFS.flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        } // save them to disk now!
    }

    private void showAboutDlg()
    {
        JOptionPane.showMessageDialog(
                this,
                "ProBuilder, Copyright © Example Software\n\n"
                + "Frontend Version: " + Gui.VERSION + "\n"
                + "Java Runtime: " + System.getProperty("java.version"),
                "Info",
                JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * Switches to editing: replaces the ActionEnabler with a new one, since a finished thread
     * cannot be started again, restores menus and the working size, and gives the main group twice
     * that size as preferred size, e.g. 1000x680 becomes 2000x1360, leaving room beyond the
     * visible area.
     */
    public void showDesignView()
    {
        Checker.assertSwingThread();
        if (myActionEnabler != null)
            myActionEnabler.kill();
        myActionEnabler = new ActionEnabler();
        myActionEnabler.go();

        setJMenuBar(myMenuBar);
        setMenuGroupVisible(true);
        getMainGroup().setDesignTime(true);
        setSize(myWorkingSize);

        getMainGroup().getComponent().setBackground(SystemColor.window);
        Dimension mainGroupSize = new Dimension(myWorkingSize.width * 2
                , myWorkingSize.height * 2);
        getMainGroup().getComponent().setPreferredSize(mainGroupSize);
        getMainGroup().getComponent().revalidate();

        if (super.isInProBuilderMode())
            switchToolBar(true);

        // switchToolBar hides the toolbar, so it is made visible again here.
        getToolBar().setVisible(true);
        setControlBarVisible(myIsControlBarVisible);
        showUnpacked();
    }

    /**
     * Puts either the builder toolbar or the preview toolbar at the top of the content pane and
     * hides the builder toolbar in both cases; showDesignView shows it again after swapping.
     */
    private void switchToolBar(boolean isVisible)
    {
        if (isVisible)
        {
            getContentPane().remove(myPreviewToolBar);
            getContentPane().add(getToolBar(), BorderLayout.NORTH);
        }
        else
        {
            getContentPane().remove(getToolBar());
            getContentPane().add(myPreviewToolBar, BorderLayout.NORTH);
        }

        getToolBar().setVisible(false);
    }
    
    /**
     * Always runs the preview action, with a null event.
     */
    public void togglePreview()
    {
        myActionPreview.actionPerformed( null );
    }

    /**
     * Moves the primary selection to c. The old control loses its highlight and the extended
     * selection is cleared, also when c is the same control, so re-selecting after a drag drops
     * the extended selection. Outside design mode, for null or for the main group the selection
     * becomes null; otherwise c is highlighted and every enclosing tab brought to front.
     */
    private void setActiveControl(PduiControl c)
    {
        if (myActiveControl != null)
        {
            myActiveControl.highlight(false);

            // In debug mode the parent was highlighted too and is unmarked with it.
            if (myDebugMode)
                myActiveControl.getParentGroup().highlight(false);
            myHighlightedControls.remove( myActiveControl );

            clearExtendedSelection();
        }
            
        Checker.assertSwingThread();
        if (!myDesignMode || c == null || c == getMainGroup())
        {
            myActiveControl = null;
            clearExtendedSelection();
        }
        
        if (myDesignMode)
        {
            if (c != null && c != getMainGroup())
            {
                if (c.getParentGroup() != null && myDebugMode)
                    c.getParentGroup().highlight(true, COLOR_DEBUG_PARENT_GROUP);
                myActiveControl = c;

                c.highlight(true, COLOR_ACTIVE_CONTROL);
                
                myHighlightedControls.add( myActiveControl );
            }
        }

        if (myActiveControl != null)
            showControl(myActiveControl);
    }

    /**
     * Walks up from c to the main group, which has no parent; at each tabbed ancestor it brings
     * the page named like the child on that path to front, so nested tabs all open.
     */
    private void showControl(PduiControl c)
    {
        // bring the control's tab and all enclosing tabs to front
        
        if (c.getParentGroup() == null)
            return;
        
        if (c.getParentGroup() instanceof PduiTabbedGroup)
            ((PduiTabbedGroup)c.getParentGroup()).bringToFront(c.getName());
        
        showControl(c.getParentGroup());
    }

    /**
     * Uses the first control with that name and selects it through its ID, so the control chosen
     * is the first in getAllControls carrying that ID.
     */
    private boolean setActiveControlByName(String name)
    {
        ArrayList l = findControlsByName(name);

        if (!l.isEmpty())
        {
            PduiControl c = (PduiControl) l.get(0);
            setActiveControlById(c.getControlID());
            return true;
        }
        return false;
    }
    
    /**
     * Matches the control text exactly and case-sensitively; the first match is selected through
     * its ID.
     */
    private boolean setActiveControlByText(String text)
    {
        ArrayList<PduiControl> l = getAllControls();
		
		for (PduiControl c : l)
		{
			if (text.equals(c.getText()))
			{
				setActiveControlById(c.getControlID());
                return true;
			}
		}
		
		return false;
    }

    /**
     * Selects the first control with this ID and returns true at once; a JGSwingCmd then shows its
     * shape and offers to move it to its parent group's location, which the dialog calls 0,0.
     */
    private boolean setActiveControlById(String id)
    {
        ArrayList<PduiControl> l = getAllControls();
		
		for (PduiControl c : l)
		{
			if (id.equals(c.getControlID()))
			{
				setActiveControl(c);
                
                final PduiControl cf = c;
                
                new JGSwingCmd()
                {
                    public void run()
                    {
                        try
                        {
                        cf.setVisible(true);
                        Rectangle r = cf.getShape();
                        if (JOptionPane.showConfirmDialog(PduiBuilder.this,
                                "Control ist an " + r.x + ", " + r.y + ", " + r.width + ", " + r.height + ".\n" +
                                "Verschieben nach (0,0)?", "", JOptionPane.YES_NO_OPTION)
                                == JOptionPane.YES_OPTION)
                        {
                            cf.setLocation(cf.getParentGroup().getLocation());
                        }
                        }
                        catch (IllegalComponentStateException ex) // cf noch nicht auf dem Bildschirm.
                        {
                        }
                    }
                }.go();
                
                return true;
			}
		}
		
		return false;
    }
    
    
    /**
     * Removes every control with this name, each through removeControl with its own undo step, and
     * prints their names; returns whether any was found.
     */
    public boolean deleteControlByName(String name)
    {
        boolean found = false;
		
		ArrayList<PduiControl> controls = findControlsByName(name);
        
        System.out.println("=== Löschen nach Namen===");
        for (PduiControl c : controls)
        {
            found = true;
            removeControl(c);
            System.out.println(c.getName());
        }
        System.out.println("=========================");
        return found;
    }


    // --------------------------------------------------------------------
    // maybeShowPopup
    // --------------------------------------------------------------------
    private boolean maybeShowPopup(PduiControl control, MouseEvent e)
    {
        // Shows a context menu when e is a popup trigger and consumes it. A running connected form
        // gets the global popup at the event's component; in design mode the builder popup is
        // shown on the control's component. A null event never shows a menu.
        Checker.assertSwingThread();
        if (e == null)
            return false;
            
        if (e.isPopupTrigger())
        {
            if (getGui().isConnected() && !isDesignTime())
            {
                getGui().getGlobalPopup().show(control,
                        e.getComponent(), e.getX(), e.getY());
                e.consume();
                return true;
            }
            
            if (myDesignMode && pm != null)
            {
                pm.show(control.getComponent(), e.getX(), e.getY());                
                e.consume();
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a click in this order: popup trigger, placement of a pending unborn control, Ctrl
     * or right-button toggle of the extended selection while offline, selection plus edit on
     * double click, and otherwise the running form's click handling. In design mode the event is
     * consumed.
     */
    public void controlClicked(PduiControl control, MouseEvent e)
    {   
        if (myDesignMode && maybeShowPopup(control, e))
        {
            setUnbornControl(null); //Selektionsaufhebung, wenn das Kontextmenu angesprungen ist
            return;
        }

        
        
        if (myUnbornControl != null) // create a new control
        {
            PduiGroup parent = null;

            // The drop target is the visible page of a tabbed group, a clicked group itself, or
            // the group holding a clicked control, so clicking a field drops the new control
            // beside it.
            if (control instanceof PduiTabbedGroup)
                parent = ((PduiTabbedGroup) control).getCurrentGroup();
            else if (control instanceof PduiGroup)
                parent = (PduiGroup) control;
            else
                parent = control.getParentGroup();

            Assertion.enforce(parent != null, "Parent must not be null");
            // Shapes are kept in main-group coordinates, so the click point is converted from the
            // clicked component.
            Point p = SwingUtilities.convertPoint(control.getComponent()
                    , e.getPoint(), getMainGroup().getComponent());

            if (insertControl(myUnbornControl, p, true, parent))
            {
                setActiveControl(myUnbornControl);
                setUnbornControl(null);
            }
            else
            {
                // A rejected drop keeps the unborn control pending for another try.
                Toolkit.getDefaultToolkit().beep();
            }
        } 
        else if (!isConnected()
                && ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
                || (e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK))
        {
            toggleExtendedSelection(control);
        }
        else if (control.isDesignTime())
        {
            setActiveControl(control);
            if (e.getClickCount() >= 2 && myDesignMode)
            {
                // When the main group was double-clicked, setActiveControl left the field null, so
                // the control is assigned directly for the edit action and the previous value
                // restored afterwards.
                PduiControl tmp = myActiveControl;
                myActiveControl = control;
                myActionEdit.actionPerformed( null ); // Bearbeiten (wenn Doppelclick)
                setActiveControl(tmp);
            }
        }
        else
        {    
            super.controlClicked(control, e);
        }

        Checker.assertSwingThread();
        if (myDesignMode)
            e.consume();
    }

    /**
     * A press only arms a drag when it hits the already active control, so dragging needs a
     * selecting click first.
     */
    public void controlPressed(PduiControl control, Point p, MouseEvent e)
    {
        if (maybeShowPopup(control, e))
            return;

        if (control == myActiveControl)
            myMousePressLocation = p;
        else
            myMousePressLocation = null;
    }
    
    /**
     * Finishes a drag on release. Shift-release onto a group puts the control back and lets the
     * space manager make room; a drag isValidDrag rejects restores the old shape and parent;
     * otherwise group membership is updated, the undo packet pushed and the new shape logged. Then
     * the grid snap runs and the drag state is reset.
     */
    public void controlReleased(PduiControl overControl, Point p, MouseEvent e)
    {
        if (maybeShowPopup(overControl, e))
            return;

        if (myActiveControl != null && myMousePressLocation != null && myDragging)
        {
            Checker.assertSwingThread();
            
            // This branch needs Shift, the control under the pointer lying wholly inside the main
            // group's bounds, and a group found at the active control's location.
            if (e.isShiftDown() && getMainGroup().getComponent().getBounds().contains(overControl.getShape())
			    && mySpaceManager.findControlAt(myActiveControl.getLocation() , getMainGroup()) instanceof PduiGroup )
			{
                if (myControlOldParent != null)
                    myControlOldParent.add( myActiveControl );
                // Regrouping follows only a move, not a resize.
                if (myResizeMode == Cursor.DEFAULT_CURSOR)
                    checkForGroupChanges(PERFORM_GROUP_CHANGES, myActiveControl);
                mySpaceManager.makeRoomForControl(myActiveControl, myActiveControl.getCenter(), true);
                mySpaceManager.ensureVisibility();

                setModified( true, myUndoDrag );
            }
            else if (!isValidDrag(myActiveControl, false)
                    && myControlOldShape != null)
            {
                myActiveControl.setShape(myControlOldShape);
                if (myControlOldParent != null)
                    myControlOldParent.add( myActiveControl );
            }
            else
            {
                if (checkForGroupChanges(PERFORM_GROUP_CHANGES) > 0)
                {
                    Checker.assertSwingThread();
                    repaint(); // to "refresh" prefered size of non-groups
                }

                setModified( true, myUndoDrag );
                // Verschiebung oder Größenänderung einer Control aufzeichnen
                getChangeLogger().recordChange(myActiveControl.getControlID(), "" + myActiveControl.getShape().x + "/" +
                        myActiveControl.getShape().y + "/" +
                        myActiveControl.getShape().width + "/" +
                        myActiveControl.getShape().height, 3);
            }
            
            // Snapping must come before the drag state is reset, because it recomputes the shape
            // from myControlOldShape and the press point.
            if (myDragging && myResizeMode == Cursor.DEFAULT_CURSOR)
                snapControlToGrid(overControl, p, e);

            myMousePressLocation = null;
            myControlOldShape = null;
            myControlOldParent = null;

            removeAllHighlights();
            // Re-selecting refreshes the highlight and also clears the extended selection.
            setActiveControl(myActiveControl);
            myDragging = false;

            Checker.assertSwingThread();
            validate();
            repaint();
        }
    }

    
    // ------------------------------------------------------------------------
    // moveControl
    // ------------------------------------------------------------------------
    public void moveControl(PduiControl c, int x, int y)
    {
        // Sets the location, then moves c into whatever group now encloses it.
        c.setLocation(new Point(x, y));
        checkForGroupChanges(PERFORM_GROUP_CHANGES, c);
    }

    /**
     * Updates group membership for the active control. For a group it also checks every sibling in
     * its new parent lying wholly inside it and, when performing, releases members that no longer
     * intersect it to its parent. Highlights are cleared first; returns the number of changes.
     */
    private int checkForGroupChanges(int action)
    {
        Checker.assertSwingThread();
        removeAllHighlights();
        
        if (myActiveControl == null)
            return 0;

        int changesMade = 0;
        changesMade += checkForGroupChanges(action, myActiveControl);

        int progressState = 0;

        if (myActiveControl instanceof PduiGroup)
        {
            PduiGroup group = (PduiGroup) myActiveControl;
            PduiGroup newParent = mySpaceManager.findParentGroup(group
                    , getMainGroup());
            // Candidates come from the group's new parent, so a dropped group only captures
            // controls beside it.
            ArrayList children = newParent.getMembers();
            // The monitor's range counts the siblings plus the members to be checked.
            ProgressMonitor progress = new ProgressMonitor(this,
                    "Aktualisiere Gruppenzugehörigkeiten"
                    , null, 0
                    , children.size() + group.getMemberCount() );

            for (int i = 0; i < children.size(); i++)
            {
                PduiControl child = (PduiControl) children.get(i);

                if (group.getShape().contains(child.getShape()))
                {
                    // locate group changes definitive from there
                    changesMade += checkForGroupChanges(action, child);
                }

                progress.setProgress( progressState = (i + 1) );
            }


            if ((action & PERFORM_GROUP_CHANGES) > 0)
            {
                // release controls that no longer belong to us
                for (int i = 0; i < group.getMemberCount(); i++)
                {
                    PduiControl child = group.getMember(i);

                    if (!group.getShape().intersects(child.getShape()))
                    {    
                        // Releasing needs a parent group, which the main group does not have.
                        Assertion.enforce(group != getMainGroup()
                                , "main group");
                        group.getParentGroup().add(child);
                        getChangeLogger().recordChange(child.getControlID(),
                                group.getParentGroup().getControlID(), 8);
                        changesMade++;
                        // Moving the child out shortens the member list, so the same index is
                        // checked again.
                        i--;
                    }
                    progressState++;
                    progress.setProgress( progressState );
                }
            }
            
            progress.close();
        }

        return changesMade;
    }
    
    /**
     * Compares control's current parent with the innermost group the space manager finds for it.
     * When they differ and a group was found, performing moves the control there and logs its new
     * parent with code 8, and highlighting marks control and new parent in green.
     */
    private int checkForGroupChanges(int action, PduiControl control)
    {
        int changesMade = 0;
        PduiGroup newParent = mySpaceManager.findParentGroup(control
                , getMainGroup());
        PduiGroup oldParent = control.getParentGroup();
        
        if( oldParent != newParent && newParent != null)
        {
            if ((action & PERFORM_GROUP_CHANGES) > 0)
            {
                newParent.add(control, control.getShape());
				getChangeLogger().recordChange(control.getControlID(),
						newParent.getControlID(), 8);
                changesMade++;
            }
            
            if ((action & HIGHLIGHT_GROUP_CHANGES) > 0)
            {
                // The active control keeps its own colour.
                if (control != myActiveControl)
                {
                    control.highlight(true, COLOR_NEW_PARENT);
                    myHighlightedControls.add( control );
                }
                if (newParent != myActiveControl && newParent != null)
                {
                    newParent.highlight(true, COLOR_NEW_PARENT);
                    myHighlightedControls.add( newParent );
                }
            }
        }

        return changesMade;
    }

    /**
     * Removes every highlight this class set except the active control's, then starts a new list;
     * the active control stays highlighted but is no longer listed.
     */
    private void removeAllHighlights()
    {
        for (int i = 0; i < myHighlightedControls.size(); i++)
        {
            PduiControl c = (PduiControl) myHighlightedControls.get(i);
            
            if (c != myActiveControl)
                c.highlight( false );
        }
        
        myHighlightedControls = new ArrayList();
    }
    

    /**
     * Repositioniert das Control in einem Raster
     * @param overControl Pointer auf die Controls
     * @param p Position in Pixel der Maus bei MouseReleased
     * @param e MouseEvent
     */
    private void snapControlToGrid(PduiControl overControl, Point p, MouseEvent e)
    {
        // Uses myIsGridEnabled, so the release only rounds to the grid when it is on.
        adjustControlSizeLocation(overControl, p, e, myIsGridEnabled);
    }
    
    /**
     * verschiebt bzw. vergrößert das aktive Control
     * @param pos Position in Pixel der Maus bei MouseDragged
     * @param e MouseEvent
     */
    public void mouseDragged(PduiControl overControl, Point pos, MouseEvent e)
    {
        // Grid snapping is off during the drag and applied once on release.
        adjustControlSizeLocation(overControl, pos, e, false);
    }

    // ################################################################
    // !!#     M O V E    all s e l e c t e d    C O N T R O L S
    // ================================================================
    
    private void adjustAllControlLocation(Point pos, MouseEvent e, boolean isGridEnabled)
    {
        // Moves the active control and extended selection by the mouse offset since the press.
        // Example: press at 100,50, mouse at 137,62, start shape at 40,30 gives 77,42; with a
        // 20-pixel grid, rounding 3.85 and 2.1 yields 80,40. The first event also records undo
        // data and moves every dragged control into the main group.
        if (myActiveControl != null && myMousePressLocation != null)
        {
            scrollToVisible(pos);
            myDragging = true; // Bin im Dragging
            
            if (myControlOldShape == null) // first slight move, begin dragging
            {
                // A group's snapshot includes all nested members, since they move with it.
                if (myActiveControl instanceof PduiGroup)
                {
                    myUndoDrag = PduiUndoPacket.undoControlEx(PduiBuilder.this
                            , "Objekt verschoben", myActiveControl
                            , ((PduiGroup)myActiveControl).getAll(false));
                }
                else
                {
                    myUndoDrag = PduiUndoPacket.undoControl(PduiBuilder.this
                            , "Objekt verschoben", myActiveControl);
                }
                myControlOldShape = myActiveControl.getShape();
                myControlOldParent = myActiveControl.getParentGroup();
                // The dragged control goes to index 0 of the main group and the move is logged
                // with code 8; the release handler decides its final group.
                getMainGroup().add(0, myActiveControl);
                getChangeLogger().recordChange(myActiveControl.getControlID(),
                        getMainGroup().getControlID(), 8);
                myExtendedSelectionOldShape = new ArrayList();
                myExtendedSelectionOldParent = new ArrayList();

                for (int i = 0; i < myExtendedSelection.size(); i++)
                {
                    PduiControl tempControl = myExtendedSelection.get(i);
                    myExtendedSelectionOldShape.add(tempControl.getShape());
                    myExtendedSelectionOldParent.add(tempControl.getParentGroup());
                    getMainGroup().add(tempControl);
                    getChangeLogger().recordChange(tempControl.getControlID(),
                            getMainGroup().getControlID(), 8);
                }
            }
            
            
            // Each event starts from the shape at drag start, so positions never drift from
            // accumulated steps.
            Rectangle newShape = (Rectangle) myControlOldShape.clone();
            
            // pos ist in diesem Fall die Aktuelle Mauskoordinate
            Point vector = (Point) pos.clone();
            int xDeviation = vector.x - myMousePressLocation.x;
            int yDeviation = vector.y - myMousePressLocation.y;
            // nun das Target um die Differenz der beiden Punkte verschieben
            newShape.translate(xDeviation, yDeviation);
            
            if( isGridEnabled )
            {
                // Anpassen an das Raster
                int tempX = Math.round( (float) newShape.x / (float) myDesignerGridWidth );
                int tempY = Math.round( (float) newShape.y / (float) myDesignerGridHeight );
                newShape.x = tempX * myDesignerGridWidth;
                newShape.y = tempY * myDesignerGridHeight;
            }

            // einfache Grenzen prüfen, damit die Felder noch angezeigt werden können
            if (!(myActiveControl instanceof PduiGroup))
            {
                // Non-group controls keep at least their minimum size.
                Dimension minSize = myActiveControl.getComponent().getMinimumSize();
                newShape.width = Math.max( newShape.width, minSize.width );
                newShape.height = Math.max( newShape.height, minSize.height );
            }

            // The group under the new top-left corner decides whether a 4GL grid snap applies.
            PduiGroup newParent = mySpaceManager.findGroupAt(
                    new Point( newShape.x, newShape.y ), getMainGroup());

            if( newParent != null && newParent.getOrientation() == 4)
                ((PduiLayout4GL) newParent.getComponent().getLayout()).snapToGrid(newShape, newParent.getLocation());
            
            myActiveControl.setShape(newShape);
            
            // Verschiebe alle Felder der erweiterten Selektion um die Differenz des Maus-
            // Verschiebungsvektors
            for (int i = 0; i < myExtendedSelection.size(); i++)
            {
                // die zu Beginn des Verschiebens abgespeicherten alten Shapes der Selektion
                Rectangle newextendedSelectionShape = (Rectangle) ((Rectangle)myExtendedSelectionOldShape.get(i)).clone();
                // Each member moves by the same offset from its own start shape, read from the
                // list indexed like myExtendedSelection.
                newextendedSelectionShape.translate(xDeviation, yDeviation);
                
                if( isGridEnabled )
                {
                    // Anpassen an das Raster
                    int tempX = Math.round( (float) newextendedSelectionShape.x / (float) myDesignerGridWidth );
                    int tempY = Math.round( (float) newextendedSelectionShape.y / (float) myDesignerGridHeight );
                    newextendedSelectionShape.x = tempX * myDesignerGridWidth;
                    newextendedSelectionShape.y = tempY * myDesignerGridHeight;             
                }
                
                PduiControl tempExtendedSelectionControl = myExtendedSelection.get( i );
                
                if (!(tempExtendedSelectionControl instanceof PduiGroup))
                {
                    Dimension minSize = tempExtendedSelectionControl.getComponent().getMinimumSize();
                    newextendedSelectionShape.width = Math.max( newextendedSelectionShape.width, minSize.width );
                    newextendedSelectionShape.height = Math.max( newextendedSelectionShape.height, minSize.height );
                }
                
                
                PduiGroup newextendedSelectionParent = mySpaceManager.findGroupAt(
                            new Point( newextendedSelectionShape.x, newextendedSelectionShape.y )
                            , getMainGroup());
                
                if (newextendedSelectionParent != null
                        && newextendedSelectionParent.getOrientation()== 4)
                    ((PduiLayout4GL) newextendedSelectionParent.getComponent().getLayout())
                            .snapToGrid(newextendedSelectionShape
                            , newextendedSelectionParent.getLocation());
                                        
                tempExtendedSelectionControl.setShape( newextendedSelectionShape );

                // Extended Selection Felder auch herausheben
                tempExtendedSelectionControl.highlight(true, COLOR_EXTENDED_SELECTION );
            }

        }
    }
    
    

    /**
     * In move mode delegates to adjustAllControlLocation; otherwise resizes the active control
     * from its start shape. For top and left edges the opposite edge stays fixed: start 100,100
     * size 80x40 with a NW drag of +10,-5 gives width 70 at x 110 and height 45 at y 95. Sizes
     * never fall below the minimum, which is 0x0 for groups.
     */
    private void adjustControlSizeLocation(PduiControl overControl, Point pos, MouseEvent e, boolean isGridEnabled)
    {
	// !!# if not Size mode --> Move
	if (myResizeMode == Cursor.DEFAULT_CURSOR)
	{
            adjustAllControlLocation(pos, e, isGridEnabled);
	}
	else
	{
            if (myActiveControl != null && myMousePressLocation != null)
            {
                scrollToVisible(pos);
                myDragging = true; // Dragging ist gestartet

                if (myControlOldShape == null) // first slight move, begin dragging
                {
                    if (myActiveControl instanceof PduiGroup)
                    {
                        myUndoDrag = PduiUndoPacket.undoControlEx(PduiBuilder.this
                                ,"Objekt verschoben", myActiveControl
                                ,((PduiGroup)myActiveControl).getAll(false));
                    }
                    else
                    {
                        myUndoDrag = PduiUndoPacket.undoControl(PduiBuilder.this
                                , "Objekt verschoben", myActiveControl);
                    }
                    myControlOldShape = myActiveControl.getShape();
                    myControlOldParent = myActiveControl.getParentGroup();
                    // As when moving, the control is held in the main group during the resize.
                    getMainGroup().add(0, myActiveControl);
                }

                Rectangle newShape = (Rectangle) myControlOldShape.clone();
                Point vector = (Point) pos.clone();
                vector.translate(-myMousePressLocation.x, -myMousePressLocation.y);

                Dimension minSize;

                if (!(myActiveControl instanceof PduiGroup))
                {
                    minSize = myActiveControl.getComponent().getMinimumSize();
                } 
                else
                {
                    minSize = new Dimension(0, 0);
                }

                if (myResizeMode == Cursor.SE_RESIZE_CURSOR) // down right
                {
                    newShape.width = Math.max(minSize.width, newShape.width + vector.x);
                    newShape.height = Math.max(minSize.height, newShape.height + vector.y);
                } 
                else if (myResizeMode == Cursor.S_RESIZE_CURSOR) // down
                {
                    // vector.y ist negativ, wenn die Maus nach oben bewegt wird
                    newShape.height = Math.max( minSize.height, newShape.height + vector.y);
                } 
                else if (myResizeMode == Cursor.E_RESIZE_CURSOR) // right
                {
                    // vector.x ist negativ, wenn die Maus nach links bewegt wird
                    newShape.width = Math.max( minSize.width, newShape.width + vector.x );
                }
                else if (myResizeMode == Cursor.NE_RESIZE_CURSOR) // top right
                { 
                    newShape.width = Math.max( minSize.width, newShape.width + vector.x );
                    newShape.height = Math.max( minSize.height, newShape.height - vector.y );
                    // Keeps the bottom edge where it was while the top moves.
                    newShape.y = myControlOldShape.y + myControlOldShape.height - newShape.height;
                } 
                else if (myResizeMode == Cursor.N_RESIZE_CURSOR) //top
                {
                    newShape.height = Math.max( minSize.height, newShape.height - vector.y );
                    newShape.y = myControlOldShape.y + myControlOldShape.height - newShape.height;
                }
                else if (myResizeMode == Cursor.SW_RESIZE_CURSOR) // bottom left
                {
                    newShape.width = Math.max( minSize.width, newShape.width - vector.x );
                    newShape.height = Math.max( minSize.height, newShape.height + vector.y );
                    // Keeps the right edge where it was while the left moves.
                    newShape.x = myControlOldShape.x + myControlOldShape.width - newShape.width;
                } 
                else if (myResizeMode == Cursor.W_RESIZE_CURSOR) // left
                {
                    // vector.x ist positiv, wenn die Maus nach rechts bewegt wird
                    newShape.width = Math.max( minSize.width, newShape.width - vector.x );
                    newShape.x = myControlOldShape.x + myControlOldShape.width - newShape.width;
                }
                else if (myResizeMode == Cursor.NW_RESIZE_CURSOR) // top left
                {
                    // vector.x ist positiv, wenn die Maus nach rechts bewegt wird
                    // vector.y ist negativ, wenn die Maus nach oben bewegt wird
                    newShape.width = Math.max( minSize.width, newShape.width - vector.x );
                    newShape.height = Math.max( minSize.height, newShape.height - vector.y );
                    newShape.x = myControlOldShape.x + myControlOldShape.width - newShape.width;
                    newShape.y = myControlOldShape.y + myControlOldShape.height - newShape.height;
                }
                
                if( isGridEnabled )
                {
                    // Anpassen an das Raster
                    int tempX = Math.round( (float) newShape.x / (float) myDesignerGridWidth );
                    int tempY = Math.round( (float) newShape.y / (float) myDesignerGridHeight );
                    newShape.x = tempX * myDesignerGridWidth;
                    newShape.y = tempY * myDesignerGridHeight;
                }

                PduiGroup newParent = mySpaceManager.findGroupAt(new Point( newShape.x, newShape.y ), getMainGroup());

                if( newParent != null && newParent.getOrientation() == 4 )
                    ((PduiLayout4GL) newParent.getComponent().getLayout()).snapToGrid(newShape, newParent.getLocation());
                
                myActiveControl.setShape(newShape);
                
                // Rejected shapes are shown yellow; accepted ones show pending group changes in
                // green with the control itself red.
                if (!isValidDrag(myActiveControl, e.isShiftDown()))
                    myActiveControl.highlight(true, COLOR_INVALID_DRAG_FORCED);
                else
                {
                    checkForGroupChanges(HIGHLIGHT_GROUP_CHANGES);
                    myActiveControl.highlight(true, COLOR_ACTIVE_CONTROL);
                }
            }
        }
    }

    /**
     * Switches to resize mode when the pointer enters an edge zone of the active control that
     * allows that direction; direction is a Cursor constant used both as mode and as cursor.
     * Ignored during a drag so the mode cannot change mid-drag.
     */
    public void mouseEnteredResizeArea(PduiControl ofControl, int direction)
    {
        if ( !myDragging && ofControl == myActiveControl
                && ofControl.allowsResize(direction) )
        {
            myResizeMode = direction;
			Checker.assertSwingThread();

            setCursor(Cursor.getPredefinedCursor(direction));
        }
    }

    /**
     * Returns to move mode and sets the given cursor, again only outside a drag and for the active
     * control.
     */
    public void mouseLeftResizeArea(PduiControl ofControl, int cursor)
    {
        if (!myDragging && ofControl == myActiveControl)
        {
            myResizeMode = Cursor.DEFAULT_CURSOR;
			Checker.assertSwingThread();

            setCursor(Cursor.getPredefinedCursor(cursor));
        }
    }

    /**
     * Rejects dragging the main group or any control but the active one; before a drag starts
     * everything else passes, and during one the shape must lie wholly inside the main group's
     * component bounds.
     */
    private boolean isValidDrag(PduiControl c, boolean isShiftKeyDown)
    {
        if (c == getMainGroup())
            return false;

        if (c != myActiveControl)
            return false;

        if (myControlOldShape == null)
            return true;

        if (!getMainGroup().getComponent().getBounds().contains(c.getShape()))
            return false;

        return true;
    }

    /**
     * Reports whether c collides with a visible member of parent: an identical rectangle or a
     * partial overlap collides, full nesting does not. Example: 0,0,50,50 against 10,10,20,20 is
     * nested and allowed; against 40,40,20,20 it overlaps and collides.
     */
    private boolean intersectsAnyControl(PduiControl c, PduiGroup parent)
    {
        ArrayList controls = parent.getMembers();
     
        for (int i = 0; i < controls.size(); i++) // gibt es Kollision?
        {
            PduiControl otherControl = (PduiControl) controls.get(i);

            if (otherControl.isHidden())
                continue; // versteckte Controls zählen nicht
            
            Rectangle other = otherControl.getShape();
            
            if (c != otherControl)
            {
                if (other.equals(c.getShape()))
                    return true;
		if (c.getShape().intersects(other) && !c.getShape().contains(other)
                        && !other.contains(c.getShape()))
                {
                    return true;
                }
            }
        }
        return false;
    }


    // -----------
    // removeControl
    // -----------
    private void removeControl(PduiControl c)
    {        
        // Removes c from its parent group with an undo snapshot taken first; c must have a parent,
        // so the main group cannot be passed.
        PduiUndoPacket undo = PduiUndoPacket.undoControl(PduiBuilder.this
                , "Objekt entfernt", c);
        
        if( c == myActiveControl )        
            setActiveControl( null );

        c.getParentGroup().remove(c);
        rehashMembers();
        
        Checker.assertSwingThread();
        repaint();
        
        setModified(true, undo);
    }


    /**
     * Puts a clone on the system clipboard so later edits of c do not change what is pasted;
     * setContents accepts it because PduiControl is a Transferable. null does nothing.
     */
    private void copyControl(PduiControl c)
    {
        if (c == null)
            return;

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents( (PduiControl)c.clone(), this );
    }

    /**
     * Returns the control on the system clipboard, or null when none of its flavor is there or
     * reading fails. ActionEnabler calls this every cycle to enable Paste.
     */
    private PduiControl getControlFromClipboard()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        if (!clipboard.isDataFlavorAvailable(PduiControl.getDataFlavor()))
            return null;

        Transferable content = clipboard.getContents(null);
        
        if (content != null && content.isDataFlavorSupported(PduiControl.getDataFlavor()))
        {
            try
            {
                return (PduiControl)content.getTransferData(
                        PduiControl.getDataFlavor());
            }
            catch (IOException ex)
            {
                return null;
            }
            catch (UnsupportedFlavorException ex)
            {
                return null;
            }
        }
        return null;
    }
    

    
    /**
     * Reads a form definition from bytes in the order saveAs writes it and installs it with
     * newWorkspace. Returns the file-format number, or 0 if even that could not be read; a read
     * error shows a dialog and returns the number read so far.
     */
    public int loadFromString(byte[] formDefinition)
    {
        int fileFormat = 0;

        try
        {
            JGInputStream in = new JGInputStream(
                    new ByteArrayInputStream(formDefinition));

            // The leading version number sets the protocol that the stream and later sections
            // check.
            fileFormat = in.readInt();
            in.setProtocol(fileFormat);

            // Each optional block is read only when useExtension reports it and is closed again
            // with useExtension(0).
            if (in.useExtension(65))
            {
                // The charset named in this block governs all later strings.
                myCharset = Charset.forName(in.readString());
                in.setCharset(myCharset);
                in.useExtension(0);
            }

            if (in.useExtension(67))
            {
                // The stored text is read and discarded; saveAs writes a timestamp there.
                in.readString(); // reserved.
                in.useExtension(0);
            }

            // The stream starts with the main group, which restoreFromStream rebuilds with all its
            // nested controls.
            myWorkspace = (PduiGroup)PduiControl.restoreFromStream(in, this);

            newWorkspace(myWorkspace);

            // Later sections exist only from a given version on: screen records from 4, hotkeys
            // from 19, the form file name from 26.
            if (fileFormat >= 4) // screen record manager
            {
                getScreenRecordManager().read(in);
            }

            if (fileFormat >= 19)
            {
                getHotkeyOptions().read(in);
            }

            if (fileFormat >= 26)
            {
                setFormFileName(in.readString());
            }

            if (in.useExtension(60))
            {
                myRevision = in.readCVSRevision();
            }

            if (in.useExtension(64))
            {
                setFullScreenWindow(in.readBool());
            }

            in.useExtension(0);
            myWorkspace.adjustControlIDS();
        }
        catch (IOException e)
        {
            Checker.assertSwingThread();
            JOptionPane.showMessageDialog( this,
                    "Beim Lesen der Daten ist ein Fehler aufgetreten", "Fehler"
                    , JOptionPane.ERROR_MESSAGE );
        }
        
        return fileFormat;
    }
    
    /**
     * Opens a form file, or asks for one when filename is null, and reads it in the order saveAs
     * writes it, plus the sibling .prh help file. On success it remembers the file, sets the title
     * and clears the modified state; a missing or unreadable file shows a dialog and returns
     * false.
     */
    private boolean load(String filename)
    {
        Checker.assertSwingThread();
        
        
        File file;
        
        if (filename != null)
        {
            file = new File(filename);
        }
        else
        {
            JFileChooser fc = createFileChooser(".prf", "proBuilder Formulare (.prf)");
            // Preselects the last opened or saved path, or an empty one when none is stored.
            fc.setSelectedFile(new File(PREFS.get(PRPRT_LAST_FILE_PATH, "")));
            if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
                return false;
            file = fc.getSelectedFile();
        }

        boolean success = false;
        int fileFormat = 0;
        JGInputStream in = null;

        try
        {
            in = 
                    new JGInputStream(new FileInputStream(file));
            fileFormat = in.readInt();
            in.setProtocol(fileFormat);

			// Unlike loadFromString, the charset block is taken as present from version 65 on
			// rather than tested.
			if (fileFormat >= 65)
			{
				in.useExtension(65);
				myCharset = Charset.forName(in.readString());
				in.setCharset(myCharset);
				in.useExtension(0);
			}

            if (in.useExtension(67))
            {
                in.readString(); // reserved.
                in.useExtension(0);
            }
            myWorkspace = (PduiGroup)PduiControl.restoreFromStream(in, this, true);
            
            // newWorkspace returns false if the user cancels its save prompt; reading continues
            // either way, but the file is then not remembered.
            success = newWorkspace(myWorkspace);

            if (fileFormat >= 4)
            {
                getScreenRecordManager().read(in);
                // Records refer to controls, so they are linked only after the whole control tree
                // has been read.
                getScreenRecordManager().associateControls(this);
                repaint();
            }

            if (fileFormat >= 19)
            {
                getHotkeyOptions().read(in);
            }
            // Replaces the last three characters of the path, so forms/kunde.prf becomes
            // forms/kunde.prh; the help file has its own stream and leaves this one's position
            // untouched.
            String helpPath = file.getAbsolutePath().substring(0,
                    file.getAbsolutePath().length() - 3) + "prh";
            readHelpFile(new File(helpPath), fileFormat);

            if (fileFormat >= 26)
            {
                setFormFileName(in.readString());
            }

            if (in.useExtension(60))
            {
                myRevision = in.readCVSRevision();
            }
            
            if (in.useExtension(64))
            {
                setFullScreenWindow(in.readBool());
            }

            in.useExtension(0);
            in.close();

            // Gitter (Grid Lines)
            if (myIsGridEnabled)
            {
                ((GridPanel)myWorkspace.getComponent()).setGridHeight(myDesignerGridHeight);
                ((GridPanel)myWorkspace.getComponent()).setGridWidth(myDesignerGridWidth);
                ((GridPanel)myWorkspace.getComponent()).repaint();
            }

            myWorkspace.adjustControlIDS();
        }
        catch (FileNotFoundException e)
        {
            JOptionPane.showMessageDialog(this
                    , "Datei " + file.getName() + " konnte nicht gefunden werden"
                    , "Fehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(this,
                    "Beim Lesen der Daten ist ein Fehler aufgetreten", "Fehler"
                    , JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        finally
        {
            if (in != null)
                try { in.close(); } catch (IOException ex) {}
        }
        if (success)
        {                                                            
            mySaveFile = file;
            PREFS.put(PRPRT_LAST_FILE_PATH, file.getAbsolutePath());

            setTitle(myCaption + " [" + file.getName() + "] ");
            setModified(false, null);
        }
                
        return success;
    }

    /**
     * Shows a save dialog and returns the chosen file, with extension appended when the name has
     * none (kunde becomes kunde.prf), or null when the dialog is cancelled or the user answers No
     * to overwriting; only an explicit No cancels.
     */
    private File chooseSaveFile(String extension, String description
            , File proposal)
    {
        Checker.assertSwingThread();
        
        JFileChooser fc = createFileChooser(extension, description);
        fc.setSelectedFile(proposal);
        
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile();
            
            if (GarviNia.getExtension(file).equals(""))
                file = new File(file.getPath() + extension);
                
            if (file.exists() &&
                    JOptionPane.showConfirmDialog(this
                    , "Wollen Sie die bestehende Datei überschreiben?"
                    , "Warnung"
                    , JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
            {
                return null;
            }

            return file;
        }
       
        return null;
    }

    /**
     * Asks for a file with the current save file proposed, writes to it and on success makes it
     * the save file and the last used path.
     */
    private boolean saveAs()
    {
        Checker.assertSwingThread();
        File file = chooseSaveFile(".prf", "proBuilder Formulare (.prf)"
                , mySaveFile);
        
        if (file == null)
            return false;
         
        if (saveAs(file))
        {
            mySaveFile = file;
            PREFS.put(PRPRT_LAST_FILE_PATH, file.getAbsolutePath());
            return true;
        }
        
        return false;
    }


    /**
     * Checks only control IDs and returns true when duplicates were found; with repair set they
     * are blanked without asking.
     */
    private boolean checkForm(boolean repair)
    {
        boolean result = false;
        
        // Doppelte IDs ?
        if (checkControlIDs(repair))
            result = true;
        
        return result;
    }

    /**
     * Finds controls whose parent group is missing or differs from what findParentGroup derives
     * from that parent. With repair each moves to the best group searched from the main group;
     * without, the user may confirm a repair twice, after which a repairing and a checking pass
     * run, or else the misplaced controls are shown one by one until the user stops.
     */
    private boolean checkControlParents(boolean repair)
    {
        ArrayList<PduiControl> controls = getAllControls();
        boolean found = false;
        ArrayList<PduiControl> orphans = new ArrayList();
        
        for (PduiControl c : controls)
        {
            if (c != getMainGroup()
                    && (c.getParentGroup() == null
                    || (c.getParentGroup() != findParentGroup(c, c.getParentGroup()))))
            {
                found = true;
                if (repair)
                {
                    PduiGroup bestParent = findParentGroup(c, getMainGroup());
                    String name = c.getName();

                    if (name == null)
                        name = "";

                    if (bestParent != null)
                    {
                        bestParent.add(c);
                        System.out.println("Fixed orphan " + c.getControlID() + " (" + name + ")");
                    }
                    else
                    {
                        System.out.println("Could not fix orphan " + c.getControlID() + " (" + name + ")");
                    }
                }
                else
                {
                    orphans.add(c);
                }
            }
        }
        
        if (orphans.size() > 0)
        {
            if (JOptionPane.showConfirmDialog(this, "Es wurden " + orphans.size()
                    + " controls mit falscher Gruppenzugehörigkeit gefunden. Reparieren?"
                    , "Warnung", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
                && JOptionPane.showConfirmDialog(this, "Sicher?"
                , "Warnung", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                checkControlParents(true);
                checkControlParents(false);
                return found;
            }
            
            for (PduiControl orphan : orphans)
            {
                setActiveControl(orphan);
                
                if (JOptionPane.showConfirmDialog(this
                        , "Control ist " + orphan.getClass().getName()
                        + " mit Name \"" + orphan.getName() + "\" und Id \"" + orphan.getControlID() + "\"\n"
                        + " an Position (" + orphan.getBoundsOnScreen().x + "," + orphan.getBoundsOnScreen().y
                        + "," + orphan.getBoundsOnScreen().width + "," + orphan.getBoundsOnScreen().height + ")\n"
                        + "\nNächstes anzeigen?", "Hinweis", JOptionPane.YES_NO_OPTION)
                        == JOptionPane.NO_OPTION)
                {
                    return found;
                }
            }    
        }
  
        return found;
    }
    
    /**
     * Returns the innermost group under start whose shape holds c's top-left point and in which c
     * meets no colliding non-group sibling, or null. Tabbed groups search their pages, and a page
     * already under its tabbed group keeps it as parent. Only c's location is tested for
     * containment, not its whole shape.
     */
    private PduiGroup findParentGroup(PduiControl c, PduiGroup start)
    {
        Point p = c.getLocation();       
        if (!start.getShape().contains(p))
            return null;
        
        if (c == start)
            return null;

        if (start instanceof PduiTabbedGroup)
        {
            PduiTabbedGroup t = (PduiTabbedGroup)start;
            
            if (c.getParentGroup() == start)
            {     
                for (int i = 0; i < t.getGroupCount(); i++)
                {
                    if (t.getGroup(i) == c)
                        return start; // hat schon korrekten parent
                }
            }
            
            for (int i = 0; i < t.getGroupCount(); i++)
            {
                PduiGroup parent = findParentGroup(c, t.getGroup(i));
                if (parent != null)
                    return parent;
            }
            
            return null;
        }
        
        boolean collisions = false;
        
        for (int i = 0; i < start.getMemberCount(); i++)
        {
            if (start.getMember(i) != c)
            {
                if (start.getMember(i) instanceof PduiGroup)
                {
                    PduiGroup parent = findParentGroup(c, (PduiGroup)start.getMember(i));
                    if (parent != null)
                        return parent;
                }
                else if (start.getMember(i).getShape().intersects(c.getShape())
                        && !start.getMember(i).isCollisionAllowed()  
                        && !c.isCollisionAllowed() ) // controls do collide
                {
                    // Overlap with a plain sibling counts only when neither control allows
                    // collisions; the start group is then rejected, although nested groups were
                    // searched first.
                    collisions = true;
                }
            }
        }
        
        if (collisions)
            return null;
        
        return start;
    }

    /**
     * Finds duplicate control IDs, ignoring null or empty ones; the first control with an ID keeps
     * it. Example: IDs a, b, a, a give 2 duplicates, and a repair blanks the third and fourth.
     * Without duplicates adjustControlIDS runs, which in repair mode happens after the blanking;
     * with duplicates the user is asked and a repair pass follows.
     */
    private boolean checkControlIDs(boolean repair)
    {
        Hashtable hashtable = new Hashtable();
        ArrayList controls = getAllControls();
        int duplicates = 0;
        boolean found = false;

        for (int i = 0; i < controls.size(); i++)
        {
            PduiControl c = (PduiControl)controls.get(i);

            if (c.getControlID() == null || c.getControlID().equals(""))
                continue;

            if (hashtable.containsKey(c.getControlID()))
            {
                found = true;
                if (repair)
                {
                    System.out.println("Fixed duplicate ID " + c.getControlID());
                    c.setControlID("");
                }
                else
                {
                    duplicates++;
                }
            }
            else
            {
                hashtable.put(c.getControlID(), c);
            }
        }
        
        if (duplicates == 0 )
        {
            myWorkspace.adjustControlIDS();
        }
        else if (JOptionPane.showConfirmDialog(this
                , "Es wurden " + duplicates + " doppelte IDs gefunden. Reparieren?"
                , "Warnung", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            checkControlIDs(true);
        }
        
        return found;
    }

    /**
     * Charset used for strings in the form file; set by loading and by the window properties
     * editor.
     */
    public Charset getCharset()
    {
        return myCharset;
    }

    /**
     * Writes the form to f, or asks for a file when f is null. The order is version line, charset
     * and timestamp blocks, main group, screen records, hotkeys, file name, revision and
     * full-screen flag, which the loaders read back; the .prh help file is written alongside. On
     * success the title is updated and the undo stack cleared; on failure a dialog appears and
     * false is returned.
     */
    private boolean saveAs(File f)
    {
        if (f == null)
            return saveAs();
        Checker.assertSwingThread();
        // The ID check runs without repair, so duplicates only prompt the user.
        checkForm(false);
        JGOutputStream out = null;
        
        try
        {        
            out = 
                    new JGOutputStream(new FileOutputStream(f));
            
            // The version goes out as a line of text ahead of all extension blocks.
            out.write((FILEFORMAT_VERSION + System.getProperty("line.separator"))
                    .getBytes());
            out.useExtension(65);
            // Writing the name in a fixed charset lets a reader decode it before it knows the
            // form's charset.
            GarviNia.writeString(out, myCharset.toString(), Charset.forName("windows-1252")); // der Name des Encodings selbst wird immer in windows-1252 geschrieben
            // The timestamp goes into block 67, which both loaders read and discard.
            out.useExtension(67);
            GarviNia.writeString(out,
                    "<TiMeStAmP>" + System.currentTimeMillis() + "</TiMeStAmP>",
                    myCharset);
            out.useExtension(0);
            
            getMainGroup().write(out);
            getScreenRecordManager().write(out, myCharset);
            getHotkeyOptions().write(out, myCharset);

            // The help file path is the form path with its last three characters replaced by prh,
            // matching load.
            String helpPath = f.getAbsolutePath().substring(0,
                    f.getAbsolutePath().length() - 3) + "prh";
            writeHelpFile(new File(helpPath));
            GarviNia.writeString(out, f.getName(), myCharset);
            out.useExtension(60);
            out.write(myRevision.getBytes());
            out.useExtension(64);
            GarviNia.writeBool(out, isFullScreenWindow());
            out.useExtension(0);
            out.close();

            setTitle(myCaption + " [" +  f.getName() + "] ");
        }
        catch(FileNotFoundException e)
        {
            JOptionPane.showMessageDialog(this
                    , "Datei konnte nicht gefunden werden"
                    , "Fehler", JOptionPane.ERROR_MESSAGE);
            
            return false;
        }
        catch(IOException e)
        {
            JOptionPane.showMessageDialog(this
                    , "Beim Schreiben der Daten ist ein Fehler aufgetreten"
                    , "Fehler", JOptionPane.ERROR_MESSAGE);
            
            return false;
        }

        finally
        {
            if (out != null)
                try { out.close(); } catch (IOException ex) {}
        }

        setModified(false, null);
        return true;        
    }

    /**
     * Writes the form-wide help text, then an ID and assistant text for each control that has one,
     * and the terminator "end". With two such controls the file holds: form text, id1, text1, id2,
     * text2, end; readHelpFile(JGInputStream) reads exactly this.
     */
    private void writeHelpFile(File f) throws IOException
    {
        JGOutputStream out = 
                new JGOutputStream(new FileOutputStream(f));
        try
        {
        getHelpText().write(out, myCharset);
        
        ArrayList<PduiControl> controls = getAllControls();

        for (PduiControl c : controls)
        {
            if (!c.getAssistantText().isEmpty())
            {
                GarviNia.writeString(out, c.getControlID(), myCharset);
                c.getAssistantText().write(out, myCharset);
            }
        }

        GarviNia.writeString(out, "end", myCharset);
        }
        finally
        {
            out.close();
        }
    }


    /**
     * Reads a form's help file; a missing file is skipped without error. The stream gets the
     * form's protocol so version checks inside match the form.
     */
    private void readHelpFile(File f, int protocolVersion) throws IOException
    {
        JGInputStream in = null;

        try
        {
            in = new JGInputStream(new FileInputStream(f));
        }
        catch (FileNotFoundException ex) // keine Hilfedatei vorhanden
        {
            return;
        }

        in.setProtocol(protocolVersion);
        try
        {
            readHelpFile(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Reads the form-wide help text and, from protocol 57 on, ID and text pairs until "end" or an
     * empty ID. A pair whose ID matches no control is still read, keeping the stream aligned, and
     * then dropped. The rehash goes through JGSwingCmd because this method is also reached from a
     * background thread.
     */
    private void readHelpFile(JGInputStream in) throws IOException
    {
        in.setCharset(myCharset);
        
        new JGSwingCmd()
        {
            public void run()
            {
                rehashMembers();
            }
        }.go();

        getHelpText().read(in);
        boolean abort = false;

        while (in.getProtocol() >= 57 && !abort)
        {
            String id = in.readString();

            if (id.equals("end") || id.length() == 0)
            {
                abort = true; 
                continue;
            }
            
            PduiHelpText helpText = new PduiHelpText();
            helpText.read(in);

            PduiControl c = findControlById(id);
            if (c != null)
            {
                c.setAssistantText(helpText);
                c.visualizeHelpText();
            }
        }
    }

    /**
     * Liest die HelpText-Datei vom Backend und zeigt diese an
     * @param prfName Name des Formulars
     */
    private void readHelpFileFromBackend(String prfName, int protocolVersion)
    {
        // Backends below protocol 81 are not asked for help text.
        if (getGui().getFrontServer().getProtocol() < 81)
            return;
        
        // The request and reply run while holding the link's monitor, so no other code
        // synchronizing on it interleaves its traffic.
        Connection link = getGui().getBackServer().getTunnelClient().getAbortLink();

        synchronized (link)
        {
            try
            {
                // Sends the yb request and the form name; an empty reply means there is no help
                // text. Every failure is ignored, leaving the form without help text.
                link.sendString("yb");
                link.sendString(prfName);
                link.flush();

                byte[] buffer = link.readBytes().array();

                if (buffer.length > 0)
                {
                    JGInputStream in = new JGInputStream(new ByteArrayInputStream(buffer));
                    in.setProtocol(protocolVersion);
                    readHelpFile(in);
                }
            }
            catch (Exception ex) // Fehler werden ignoriert
            {
            }
        }
    }

    /**
     * Sets the modified flag. A true flag requires an undo packet and pushes it, dropping the
     * oldest when the stack grows past 20: the 21st push leaves packets 2 to 21.
     */
    public void setModified(boolean flag, PduiUndoPacket p)
    {
        myModified = flag;
        
        if (flag)
        {            
            Assertion.enforce(p != null, "Undo packet must not be null");
            myUndoStack.add(p);
            if (myUndoStack.size() > UNDO_BUFFER_SIZE)
                myUndoStack.remove(0);
        }
        else
        {
            // Die Undo Daten sind nicht mehr aktuell!!!
            // Wenn man sie bestehen ließe, dann könnte man bei uneindeutigen IDs
            // falsche Objekte erwischen
            myUndoStack = new ArrayList();
        }
    }
    
    /**
     * Returns the input font from the options when one is set, otherwise the main group's font.
     */
    public Font getDefaultFont()
    {    
        Checker.assertSwingThread();
        // check if any font has been selected in preferences
        if (Gui.getOptions().inputFont != null)
            return Gui.getOptions().inputFont;
        
        // no font in preferences? use default one ...
        return getMainGroup().getComponent().getFont();
    }

    /**
     * Applies a zoom factor to every control except the main group and keeps the menu radio items
     * and toolbar box in step. The box index is factor*4-1: 0.25 gives 0, 0.5 gives 1, 0.75 gives
     * 2 and 1 gives 3, so only these four factors map to an entry.
     */
    private void zoom(double factor)
    {
        ((JRadioButtonMenuItem)myMenuBar.getItem(myActionZoom25))
                .setSelected(factor == 0.25);
        ((JRadioButtonMenuItem)myMenuBar.getItem(myActionZoom50))
                .setSelected(factor == 0.5);
        ((JRadioButtonMenuItem)myMenuBar.getItem(myActionZoom75))
                .setSelected(factor == 0.75);
        ((JRadioButtonMenuItem)myMenuBar.getItem(myActionZoom100))
                .setSelected(factor == 1);

        myZoomBox.setSelectedIndex( (int)( factor * 4 - 1 ));

        myZoomFactor = factor;
        
        for(int i=0; i < getAllControls().size(); i++)
        {
            PduiControl control = getAllControls().get(i);
            
            if(  control != getMainGroup() )
            {
                control.setZoomFactor( factor );
            }
            Checker.assertSwingThread();
            repaint();
        }
    }

    /**
     * Enabled: reads both grid steps from the toolbar fields and passes them to the workspace's
     * GridPanel; a non-numeric field shows a message and leaves that step and any later one
     * unchanged. Disabled: sets both steps to 1 on the panel and keeps the stored steps. The panel
     * is repainted either way.
     */
    private boolean setGrid(boolean isEnabled)
    {
        if (isEnabled)
        {
            Checker.assertSwingThread();
        
        boolean success = false;
        try
        {
            myDesignerGridWidth = Integer.parseInt(myXGridField.getText());
            ((GridPanel)myWorkspace.getComponent()).setGridWidth(myDesignerGridWidth);  

            myDesignerGridHeight = Integer.parseInt(myYGridField.getText());
            ((GridPanel)myWorkspace.getComponent()).setGridHeight(myDesignerGridHeight);  

            success = true;
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog(null, "Invalid number format!");
        }
            ((GridPanel)myWorkspace.getComponent()).repaint();
        }
        else
        {
            // Grid lines durchs setzen auf 1 verbergen
            ((GridPanel)myWorkspace.getComponent()).setGridHeight(1);
            ((GridPanel)myWorkspace.getComponent()).setGridWidth(1);
            ((GridPanel)myWorkspace.getComponent()).repaint();
        }

        return true;
    }

    // Events werden nur außerhalb des Designmodus weitergereicht
    public void controlTriggersEvent(PduiControl c, String event, String param, 
            boolean sync)
    {
        // While editing, control events stay inside the designer; only a running form passes them
        // on.
        if (!myDesignMode)
            super.controlTriggersEvent(c, event, param, sync);
    }

    // --------------------------------------------------------------------
    private void destroyGroup(PduiGroup group)
    {
        // Dissolves group: its members move to the group's parent and the group is removed, with
        // an undo snapshot of group and members taken first.
        PduiUndoPacket undo = PduiUndoPacket.undoControlEx(PduiBuilder.this
                , "Gruppe aufgelöst", group, group.getMembers());
        setActiveControl(null);
        
        // The members are read before removeAll and then added to the parent one by one.
        ArrayList members = group.getMembers();
        group.removeAll();
        PduiGroup parent = group.getParentGroup();
        parent.remove(group);

        for (int i = 0; i < members.size(); i++)
            parent.add((PduiControl)members.get(i));

        Checker.assertSwingThread();
        parent.repaint();
        rehashMembers();
        
        setModified(true, undo);
    }
    
    public PduiSpaceManager getSpaceManager()
    {
        return mySpaceManager;
    }
    

    public boolean isDebugMode()
    {
        return myDebugMode;
    }
    /**
     * Sets or clears the pending control. Clearing restores the default cursor and selects mark
     * mode on the control bar; setting binds it to this builder, drops the selection and shows a
     * crosshair.
     */
    private void setUnbornControl(PduiControl c)
    {
        myUnbornControl = c;
        if (myUnbornControl == null)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            myControlBar.selectButtonByAction(myActionMark);
        }
        else
        {
            myUnbornControl.setBuilder(this);
            setActiveControl(null);
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }

    // Wird aufgerufen, wenn dieses Objekt nicht mehr im Clipboard ist.

    public void lostOwnership(Clipboard cb, Transferable content)
    {}

    
    /**
     * Adds c to the extended selection with an orange highlight, or removes it and its highlight
     * when already present.
     */
    private void toggleExtendedSelection(PduiControl c)
    {
        if (myExtendedSelection.contains(c))
        {
            myExtendedSelection.remove(c);
            c.highlight(false);
            myHighlightedControls.remove( c );
        }
        else
        {
            myExtendedSelection.add(c);
            c.highlight(true, COLOR_EXTENDED_SELECTION);
            myHighlightedControls.add( c );
        }
    }
    
    /**
     * Unhighlights every extended control and replaces the list with an empty one.
     */
    private void clearExtendedSelection()
    {
        for (int i = 0; i < myExtendedSelection.size(); i++)
        {
            PduiControl c = myExtendedSelection.get(i);            
            c.highlight(false);
            myHighlightedControls.remove( c );
        }
        myExtendedSelection = new ArrayList();    
    }
    
    /**
     * Puts newControl where oldControl was, at the same index among its siblings; a control
     * without a parent is the main group and is replaced as such.
     */
    private void replaceControl(PduiControl oldControl, PduiControl newControl)
    {
        newControl.setBuilder(this);
        
        PduiGroup parent = oldControl.getParentGroup();
        
        if (parent == null) // oldControl ist die Hauptgruppe
        {
            setMainGroup((PduiGroup)newControl);
        }
        else
        {
            int pos = parent.getPositionOf(oldControl);
            parent.remove(oldControl);
            parent.add(pos, newControl);
            rehashMembers();
            repaint();
        }
    }

    /**
     * Replaces a combo field by an edit field built from it, carrying over the assistant text.
     * Undo restores the old field from a snapshot and removes the edit field.
     */
    private void turnToEditField(PduiMatchedEdit field)
    {
        final PduiEditText edit = new PduiEditText(field);
        edit.setAssistantText(field.getAssistantText());
        edit.visualizeHelpText();
        PduiUndoPacket undo1 = PduiUndoPacket.undoControl(PduiBuilder.this, "", field);
        
        PduiUndoPacket undo = new PduiUndoPacket("In Eingabefeld gewandelt")
            {
                public void run()
                {
                    undo1.run();
                    removeControl(edit);
                    rehashMembers();
                    repaint();
                }
            };

        replaceControl(field, edit);
        setModified(true, undo);
    }
    
    /**
     * Writes each named edit or combo field's name into it as text, or sets its text to empty when
     * flag is false.
     */
    private void showFieldNames(boolean flag)
    {
        Checker.assertSwingThread();
        
        ArrayList controls = getAllNamedControls();
        
        for (int i = 0; i < controls.size(); i++)
        {
            if( controls.get( i ) instanceof PduiControl)
            {
                PduiControl control = (PduiControl)controls.get( i );
                
                if (control instanceof PduiEditText || control instanceof PduiMatchedEdit)
                 {
                    if (flag)
                        control.setText(control.getName());
                    else
                        control.setText("");
                 }    
            }
        }
    }
    
    /**
     * Counterpart of turnToEditField that replaces an edit field with a combo field built from it.
     */
    private void turnToComboField(PduiEditText field)
    {
        final PduiMatchedEdit combo = new PduiMatchedEdit(field);
        combo.setAssistantText(field.getAssistantText());
        combo.visualizeHelpText();
        PduiUndoPacket undo1 = PduiUndoPacket.undoControl(PduiBuilder.this, "", field);

        PduiUndoPacket undo = new PduiUndoPacket("In Auswahlfeld gewandelt")
        {
            public void run()
            {
                undo1.run();
                removeControl(combo);
                rehashMembers();
                repaint();                
            }
        };
        
        replaceControl(field, combo);
        setModified(true, undo);
    }
    
    /**
     * Active control first, then the extended selection; empty when nothing is selected.
     */
    private ArrayList getAllSelectedControls()
    {
        ArrayList result = new ArrayList();
        if ( myActiveControl != null)
        {
            result.add( myActiveControl );
        }
        if ( myExtendedSelection != null )
            result.addAll( myExtendedSelection );
        return result;
    }

    /**
     * Edits full-screen mode and file encoding in a property dialog. The undo packet stores both
     * values when it is created and is pushed before the dialog opens, so an undo step and the
     * modified flag exist even if nothing changes.
     */
    private void editWindowProperties()
    {
        final String FULL_SCREEN_DESCRIPTION = "Vollbildmodus";
        final String FILE_ENCODING = "Dateiencoding";
        // Only these two encodings can be chosen; the current one is preselected by its canonical
        // name, which Charset.toString returns.
        final List<String> ENCODINGS = Arrays.asList("windows-1252", "UTF-8");


        PduiUndoPacket undoPacket = new PduiUndoPacket("Maskeneigenschaften")
        {
            private boolean isFullScreenWindow = PduiBuilder.this.isFullScreenWindow();
            private Charset oldCharset = myCharset;

            public void run()
            {
                PduiBuilder.this.setFullScreenWindow(isFullScreenWindow);
                myCharset = oldCharset;
            }
        };

        setModified(true, undoPacket);
        PropertyEditor editor = new PropertyEditor(this, "Maskeneinstellungen");
        editor.addProperty(new Property(FULL_SCREEN_DESCRIPTION
                , new Object[] { isFullScreenWindow() }));
        editor.addProperty(new Property(FILE_ENCODING, ENCODINGS.indexOf(myCharset.toString())
                , ENCODINGS.toArray()));

        for (Property p : editor.edit())
        {
            if (p.getDescription().equals(FULL_SCREEN_DESCRIPTION))
            {
                setFullScreenWindow((Boolean)p.getValue());
            }
            else if (p.getDescription().equals(FILE_ENCODING))
            {
                myCharset = Charset.forName((String)p.getValue());
            }
        }
    }

    /**
     * Thread that, every 500 ms until killed, posts a JGSwingCmd task recomputing which actions
     * are enabled. Each instance runs once; showDesignView creates a new one after killing the
     * old.
     */
    private class ActionEnabler
            extends Thread
    {
        private boolean myStopped;
        
        public ActionEnabler()
        {
            super(new ThreadGroup("ActionEnablerGroup"), "ActionEnabler");
            myStopped = true;
        }
        
        /**
         * Sets the stop flag and joins until the thread has ended, retrying after interrupts; this
         * can block for about one 500 ms sleep.
         */
        public void kill()
        {
            myStopped = true;

            do
            {
                try
                {
                    join();
                }
                catch (InterruptedException ex)
                {}
            }
            while (isAlive());
        }
        
        /**
         * Starts the thread only if it is not running; the stop flag is cleared right before start
         * so run sees it, and priority is lowered afterwards.
         */
        public void go()
        {
            if (!isAlive())
            {
                myStopped = false;
                start();
                setPriority(Thread.MIN_PRIORITY);
            }
        }
        
        /**
         * Checks the stop flag once per cycle, so kill takes effect after the current sleep.
         */
        public void run()
        {
            while (!myStopped)
            {
                new JGSwingCmd()
                {
                    public void run()
                    {
                        // Hauptmenu

                        // Datei
                        myActionImport.setEnabled(!isConnected());
                        myActionNew.setEnabled(!isConnected());
                        myActionOpen.setEnabled(!isConnected());
                        myActionSaveAs.setEnabled(!isConnected());
                        myActionSave.setEnabled(!isConnected() && mySaveFile != null && myModified);
                        myActionSaveProperties.setEnabled(!isConnected() && mySaveFile != null);
                        myActionNewWindow.setEnabled(!isConnected());
                        // While connected the exit action only ends editing, and its name says so.
                        myActionExit.putValue(Action.NAME, isConnected() ? "Bearbeiten beenden" : "Beenden");

                        // Bearbeiten
                        myActionUndo.setEnabled(!myUndoStack.isEmpty());
                        // The undo entry names the step it would undo, e.g. "Rückgängig (Objekt
                        // eingefügt)".
                        if (!myUndoStack.isEmpty()) // Beschreibung der Aktion anzeigen
                        {
                            String text = "Rückgängig (" + ((PduiUndoPacket)(myUndoStack
                                    .get(myUndoStack.size() - 1))).getDescription() + ")";
                            myActionUndo.putValue(Action.NAME, text);
                        }
                        else
                        {
                            myActionUndo.putValue(Action.NAME, "Rückgängig");

                        }

                        myActionEdit.setEnabled(myActiveControl != null);
                        myActionCopy.setEnabled(myActiveControl != null);
                        // The clipboard is queried on each cycle so Paste follows content copied
                        // elsewhere.
                        myActionPaste.setEnabled(!isConnected() && getControlFromClipboard() != null);
                        myActionDelete.setEnabled(!isConnected() && myActiveControl != null);

						myActionTurnToCombo.setEnabled(!isConnected()
								&& myActiveControl != null
                                && myActiveControl instanceof PduiEditText
                                && !(myActiveControl instanceof PduiMatchedEdit));
						myActionTurnToEdit.setEnabled(!isConnected()
								&& myActiveControl != null
                                && myActiveControl instanceof PduiMatchedEdit);

                        // Only a plain group other than the main group qualifies; instanceof is
                        // false for null, so no separate null test is needed.
                        myActionDestroyGroup.setEnabled(!isConnected()
                                && myActiveControl instanceof PduiGroup
						&& !(myActiveControl instanceof PduiTabbedGroup)
						&& myActiveControl != getMainGroup());
                        myActionInflateGroup.setEnabled(myActionDestroyGroup.isEnabled());

                        myActionAddTab.setEnabled(!isConnected()
                                && myActiveControl != null
                                && myActiveControl instanceof PduiTabbedGroup);
                        myActionRemoveTab.setEnabled(!isConnected()
                                && myActiveControl != null
                                && myActiveControl instanceof PduiTabbedGroup
                                && ((PduiTabbedGroup)myActiveControl).getTabCount() > 1);

                        // Backward is enabled while the selected tab is not the last: 3 tabs with
                        // tab 2 selected give 2 < 2, so it is off.
                        myActionTabBackward.setEnabled(!isConnected()
                                && myActiveControl != null
                                && myActiveControl instanceof PduiTabbedGroup
                                && ((PduiTabbedGroup)myActiveControl).getSelectedTab()
                                    < (((PduiTabbedGroup)myActiveControl).getTabCount() - 1));

                        myActionTabForward.setEnabled(!isConnected()
                                && myActiveControl != null
                                && myActiveControl instanceof PduiTabbedGroup
                                && ((PduiTabbedGroup)myActiveControl).getSelectedTab() > 0);
                        
                        myActionMark.setEnabled(!isConnected());
                        myActionNewEditText.setEnabled(!isConnected());
                        myActionNewCombo.setEnabled(!isConnected());
                        myActionNewLabel.setEnabled(!isConnected());
						myActionNewTextBlock.setEnabled(!isConnected());
						myActionNewHtmlEditor.setEnabled(!isConnected());
                        myActionNewButton.setEnabled(!isConnected());
                        myActionNewTable.setEnabled(!isConnected());
                        myActionNewChart.setEnabled(!isConnected());
                        myActionNewImage.setEnabled(!isConnected());
                        myActionNewCheckBox.setEnabled(!isConnected());

                        myActionNewLabeledEditHorizontal.setEnabled(!isConnected());
                        myActionNewLabeledEditVertical.setEnabled(!isConnected());
                        myActionNewGroup.setEnabled(!isConnected());
                        myActionNewTabbedGroup.setEnabled(!isConnected());
                        
                        myActionCreateScreenrecord.setEnabled(!isConnected() && myActiveControl != null);

                        // Ansicht
                        myActionPreview.setEnabled(getMainGroup().getMemberCount() > 0);
                        myActionEditScreenRecords.setEnabled(!isConnected());
                        myActionEditHotkeys.setEnabled(!isConnected());
                        myActionEditValidator.setEnabled(!isConnected() && myActiveControl != null);
                        myActionGridSetting.setEnabled(!isConnected());
                        myActionDebug.setEnabled(!isConnected());

                        // Felder ausrichten
                        myActionAlignTop.setEnabled(myActiveControl != null);
                        myActionAlignMiddle.setEnabled(myActiveControl != null);
                        myActionAlignBottom.setEnabled(myActiveControl != null);
                        myActionAlignLeft.setEnabled(myActiveControl != null);
                        myActionAlignCenter.setEnabled(myActiveControl != null);
                        myActionAlignRight.setEnabled(myActiveControl != null);
                        myActionDistributeHor.setEnabled(!isConnected() && myActiveControl != null);
                        myActionDistributeHorMin.setEnabled(!isConnected() && myActiveControl != null);
                        myActionDistributeVer.setEnabled(!isConnected() && myActiveControl != null);
                        myActionDistributeVerMin.setEnabled(!isConnected() && myActiveControl != null);
                        myActionSameWidth.setEnabled(!isConnected() && myExtendedSelection.size() > 0);
                        myActionMove.setEnabled(myActiveControl != null);
                        myActionSortFields.setEnabled(!isConnected() && myExtendedSelection.size() > 0);

                        myActionSelectByName.setEnabled(true);
                    }
                }.goLater();

                try
                {
                    sleep(500);
                }
                catch (InterruptedException ex)
                {}
            }
        }
    }

    // ----------------------------------------------------------------
    // main

    public static void main(String[] args)
    {
        // Parses the options, opens a builder for each form file and runs the batch jobs or waits
        // for each window, then ends the JVM once no frame is open.
        try
        {
            String fileToOpen = null;
            PduiParameterParser pp = new PduiParameterParser(args);
            String configFile = pp.getValue("-cfg");
            // zenderen.ini in the working directory is used when no -cfg option is given.
            if (configFile == null
                && new File("zenderen.ini").exists())
            {
                configFile = "zenderen.ini";
            }
            final Gui gui;

            if (configFile != null)
                gui = new Gui(configFile);
            else
                gui = new Gui();
            
            final String importFileName = pp.getValue("-import");
            // With -import the -file option is ignored.
            if (importFileName == null)
            {
                fileToOpen = pp.getValue("-file");
            }
           
            String lnf = pp.getValue("-lookandfeel");
            // The system look and feel is used by default or for SYSTEM; any other value keeps
            // Swing's default.
            if (lnf == null || lnf.equalsIgnoreCase("SYSTEM"))
            {
                try
                {
                    UIManager.setLookAndFeel(
                            UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception e)
                {
                }
            }
            
            // -printstrings must be an integer; a non-number goes to the outer handler.
            final boolean printStrings
                    = pp.getValue("-printstrings") != null
                    && Integer.parseInt(pp.getValue("-printstrings")) != 0;
            final boolean writeLatex = pp.getValue("-writelatex") != null;
            final boolean checkIDs = pp.getValue("-checkids") != null;
            final boolean doSave = pp.getValue("-save") != null;
            final boolean doProperties = pp.getValue("-properties") != null;
            Gui.getOptions().helpModule = pp.getValue("-latextoken");
            if ("none".equals(Gui.getOptions().helpModule))
                Gui.getOptions().helpModule = "";

            // Batch runs never show windows.
            if (printStrings || writeLatex || checkIDs || doSave || doProperties)
                gui.setAllowsShow(false);
            
            Gui gui1 = gui;
            UIManager.put("CheckBox.icon", new PduiCheckBox.CheckBoxIcon(Gui.getOptions().highlightedFocus));
            
            String[] fileList = null;
            int currentFile = 0;
            final String baseDir;
            
            // A directory opens each .prf or .PRF file in it in turn; an empty directory opens
            // nothing.
            if (fileToOpen != null && new File(fileToOpen).isDirectory())
            {                
                fileList = new File(fileToOpen).list(new FilenameFilter()
                        {
                            public boolean accept(File dir, String name)
                            {
                                return (name.endsWith(".prf") || name.endsWith(".PRF"));
                            }
                        });
                
                baseDir = fileToOpen + File.separator;
                
                if (fileList.length > 0)
                    fileToOpen = baseDir + fileList[0];
            }
            else
            {
                // consistency, we need array of strings here, too
                baseDir = "";
                // A single file, or null for an empty workspace, becomes a one-entry list so the
                // loop stays the same.
                fileList = new String[] { fileToOpen };
            }

            // Each file is handled in a posted Swing task, and this thread waits for that window's
            // windowClosed before taking the next.
            for (final String filename : fileList)
            {
                System.out.println("Aktuelle Datei: " + filename);
                
                synchronized (baseDir) { // held from here to wait(), so the notify cannot come before it
                new JGSwingCmd()
                {
                    public void run()
                    {
                        PduiLatexWriter.setActive(writeLatex);
                        // A null name yields an empty workspace; otherwise the directory prefix is
                        // added.
                        PduiBuilder builder = new PduiBuilder(filename == null ? filename : baseDir + filename, gui);
                        
                        if (importFileName != null)
                        {
                            // After the import call the JVM is ended.
                            builder.importPerFile(importFileName, true);
                            System.exit(0);
                        }
                        else if (printStrings || writeLatex || checkIDs || doSave || doProperties)
                        {
                            if (printStrings)
                                builder.printStrings();
                                
                            if (doProperties)
                                builder.createProperties(baseDir + filename, false);

                            if (writeLatex)
                                new PduiLatexWriter().write(builder, pp.getValue("-writelatex"));

                            // Saves when -save is given, when -checkids found and repaired
                            // duplicates, or with -properties.
                            if (doSave || (checkIDs && builder.checkForm(true))
                                || doProperties)
                            {
                                builder.saveAs(builder.mySaveFile);
                            }
                        }
                        else
                        {
                            builder.showUnpacked();
                        }

                        builder.addWindowListener(new WindowAdapter()
                        {
                            public void windowClosed(WindowEvent e)
                            {                                    
                                synchronized (baseDir)
                                {
                                    baseDir.notifyAll(); // go on with next file
                                }
                            }
                        });
                        
                        // In batch mode the window is disposed at once; the peer comes first, as only a
                        // displayable window fires windowClosed, which moves on to the next file.
                        if (printStrings || writeLatex || checkIDs || doSave || doProperties)
                        {
                            builder.addNotify();
                            builder.dispose();
                        }
                    }
                }.goLater();
                
                try
                {
                    synchronized (baseDir)
                    {
                        baseDir.wait();
                    }
                }
                catch (InterruptedException ex)
                {
                    // simply next file
                }
                }
            }
            
            // Polls every 100 ms until all frames are closed, then ends the JVM.
            while (PduiFrame.getOpenFrameCount() > 0)
                try
                {
                    Thread.currentThread().sleep(100);
                }
                catch (InterruptedException ex)
                {
                    // then check again...
                }

            System.exit( 0 );
        }
        catch (Exception ex)
        {
            // Any exception from option parsing or set-up goes to the shared handler.
            GarviNia.handleException(ex);
        }
    }
}
