/*
 * Swing main window of a form-driven client. It builds its content pane from a main control group,
 * a function-key toolbar and a status bar, and routes key presses, clicks and field updates
 * between the controls and a backend reached through Gui. Its core state is a group of parallel
 * stacks with one entry per pushEnabledControlSet call: the enabled objects, the input mode, the
 * screen record, the wrap flag, a saved focus position and an input manager; popEnabledControlSet
 * unwinds one entry and reactivates the one below. Lookup tables built by rehashMembers (all
 * controls, a name-sorted list, charts by name, controls by ID) serve displayData, clear and the
 * other by-name calls. Hotkeys pass through PduiShortCutTable: enableObject marks keys active,
 * refreshToolbar rebuilds the twelve F-key buttons from the active keys, and keyReleased turns a
 * registered key into a "zc" event. Most entry points must run on the Swing thread, which they
 * either assert or reach by wrapping their work in JGSwingCmd.
 */
package zenderen;

import welletro.Connection;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import garvinia.BackendClassLoader;
import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGKeyListener;
import garvinia.JGSwingCmd;
import garvinia.LatexEditor;
import garvinia.TimestampPrintStream;
import garvinia.VWEventTracer;

import pduimacroplayer.PduiMacroPlayer;

/** principal Progress screen element. A frame contains a main group and
* a toolbar. It will also get all events and forward them to the input manager.
*
* The frame also manages the groups stack and associates it with an
* \ref PduiInputManager "input managers" stack. For each entry
* in the groups stack, there is an associated input manager stack entry.
*
* The frame also creates the handlers for the Toolbar, the
* status bar and the Menu group.
*
*/

public class PduiFrame extends JFrame
   implements PduiEventListener, JGKeyListener, FocusListener, WindowStateListener, ComponentListener
{
   /**
    * Unexpanded form of the revision keyword; getCVSRevision reports "N/A" while myRevision still
    * equals this text, and otherwise cuts the revision number out of the expanded keyword.
    */
   public final static String CVS_REVISION_TAG = "$Revision:$";

   /** the main group of the frame. */
   private PduiGroup myGroup;
   /** set true if scrollbars are enabled. */
   private boolean myUseScrollbars;
   /** set true if frame adds a surrounding group. */
   private boolean myFrameMainGroup;
   /** The toplevel Gui object. */
   private Gui myGui;
   /** name of the currently displayed form. */
   private String myFormName;
   /** List of all controls with name and without name. */
   private ArrayList myAllControls;
   /** List of all controls with names. */
   private ArrayList myAllNamedControls;
   /** A hash of all chart Controls */
   private HashMap myAllCharts;
   /** hashtable of all controls by ID. */
   private HashMap myAllControlIds;
   /** flag to indicate whether the help mode is on or off. */
   private boolean myHelpMode;
   /** group that holds the menu entry buttons. */
   private PduiGroup myMenuGroup;
   /** The current shortcut table. Determines, which controls
   * are enabled as hotkeys. */
   private PduiShortCutTable myShortCutTable;
   /** stack of enabled control sets. one per event transaction.*/
   private ArrayList myEnabledControlsStack;
   /** saves the control modes (input, array ...) for enabled entries. */
   private ArrayList myControlModeStack;
   /** saves whether fields are wrapped */
   private ArrayList myIsWrappedStack;
   /** saves the active screen record (if any) for enabled entries. */
   private ArrayList myScreenRecordStack;
   /** saves the focus position when controls of an enclosing
   * transaction are greyed out. */
   private ArrayList mySavedFocusPositions;
   /** saves the input managers. Since each enabled control set can
   * have an associated set of focusable controls, an input manager
   * is needed for each enabled control set.
   */
   private ArrayList myInputManagerStack;
   /**
    * Replaced together with myHotkeyManager and myShortCutTable whenever setMainGroup receives a
    * group other than the current one, or set directly by setScreenRecordManager.
    * findControlsByName asks it to resolve qualified names with an '@' index, and qualified names
    * missing from the sorted name list.
    */
   private PduiScreenRecordManager myScreenRecordManager;
   /**
    * Created anew with each different main group in setMainGroup; in this class it is only handed
    * out by getHotkeyManager.
    */
   private PduiHotkeyManager myHotkeyManager;
   /** the helptext for each control. used with F1 help mode.
   */
   private PduiHelpText myHelpText;
   /** the options for individual hotkeys: text and icon. */
   private PduiHotkeyOptions myHotkeyOptions;
   /** the handler for the status bar. */
   private PduiStatusBar myStatusBar;
   /** button bar connected to this frame. */
   private JToolBar myToolBar;
   /** This flag records, whether the frame has been disabled. */
   private boolean myIsEnabled;
   /** counts the open Frames. */
   private static int myOpenFrameCounter = 0;
   /** The scroll pane that connects the surrounding Panel with the scrollbars. */
   private JScrollPane myMainScrollPane;
   /**
    * Work packet waiting for the next released key, set by getKey. keyReleased hands it the key
    * value, runs it and sets this back to null, so only one request waits at a time and a second
    * getKey call replaces the first.
    */
   private PduiWorkPacket myGetKeyPending;

   /**
    * Form definition path, filled by insertForm for stream formats 26 and later or by
    * setFormFileName. doI18n strips ".prf" from it to name the resource bundle, and the Ctrl+F1
    * info dialog shows it.
    */
   private String myFormFileName = "";

   /** A dummy instance. It will initialize
   * Frame settings like icon images. */

   public final static PduiFrame ICON_FRAME = new PduiFrame();
   /**
    * Matched-edit boxes registered through addPendingCombobox; fillPendingComboboxes calls fill on
    * each in insertion order. Entries are not removed afterwards, so a later call fills all of
    * them again.
    */
   private ArrayList myPendingComboboxes;
   /**
    * Lock state as last stored by setLock; starts at 3. Only the value 2 changes behaviour in this
    * class: while it holds, lockNonKeyFields and enableObject keep every control that the input
    * manager does not report as a key field disabled.
    */
   private int myLockState;

   /**
    * Set through setIsProBuilderMode; while true, createFrameToolBar empties the toolbar but gives
    * it no grid layout and no preferred height.
    */
   private boolean myIsProBuilderMode;
   /** if true, mouse cursor position is displayed in frame title bar */
   private boolean myDisplayMousePosition = false;
   /**
    * Static, so one Ctrl+F1 info dialog exists across all frames. keyPressed opens a dialog only
    * while this is null, and the refresh thread disposes the dialog and nulls this once the dialog
    * has been answered or closed.
    */
   private static JDialog myInfoMessageDialog;
   /**
    * Title saved when Ctrl+Shift+F9 turns on the mouse position display, so switching the display
    * off can put the old title back. Both steps use the JFrame setTitle, so neither string goes
    * through translation.
    */
   private String myTitle;
   /**
    * Starts as a fresh PduiChangeLogger, so getChangeLogger returns null only after
    * setChangeLogger has been given null.
    */
   private PduiChangeLogger myChangeLogger = new PduiChangeLogger();
   private boolean myIsRuntimeEditingEnabled = false;

   /** The dimension of the frame at design time */
   private Dimension myDesignSize = null;
   /** The BalloonTip container for this Frame */
   private BalloonTip myBalloonTip = null;

   /** Print out revision for version tracking */
   protected String myRevision = CVS_REVISION_TAG;

   /**
    * Frame-relative mouse point stored by setCurrentMousePosition; null until that method is first
    * called. The info dialog and the no-argument showBalloonTip look up the control under it.
    */
   private Point myCurrentMousePosition;

   /// If true, window is opened in full screen mode
   private boolean myIsFullScreenWindow;
   /// Bundle for Internationalisation-Strings
   private ResourceBundle myI18nResourceBundle;
   /**
    * Installed as the frame's glass pane in the constructor. Besides painting the cursor images,
    * it is shown with a help cursor in help mode, receives key focus during getKey, and requests
    * focus when reactivateEnabledControls has no saved focus to restore.
    */
   private PduiGlassPane myGlassPane;

   /**
    * Mouse coordinates at which the cursor images were last painted. removeCursorAppendix repaints
    * the rectangles relative to these values, so manageCursorAppendix updates them only after the
    * old images have been removed.
    */
   private int prevX = 0, prevY = 0;
   /**
    * Loaded in the full constructor; popupCursorOffset places it below and to the right of the
    * mouse point.
    */
   private Image popupImage;
   /// distance between mouse tail and popup image, {x, y}
   private int[] popupCursorOffset = {15, 18};
   /**
    * Loaded in the full constructor; drawn at balloonCursorOffset, whose x part
    * manageCursorAppendix sets to 30 while the popup image is shown and to 15 otherwise.
    */
   private Image balloonImage;
   /// distance between mouse tail and balloon image, {x, y}
   private int[] balloonCursorOffset = {15, 18};
   /**
    * True while the popup image is painted; removeCursorAppendices removes the image only when
    * this is set, so the flag must match what is on screen.
    */
   private boolean myIsPopupCursorVisible = false;
   /**
    * Checked by removeCursorAppendices and manageCursorAppendix before the balloon image is
    * removed or painted.
    */
   private boolean myIsBalloonCursorVisible = false;

   /**
   * I am currently not accepting input.
   */
   public final static int MODE_UNDEFINED = -1;

   /**
   * I am an input control.
   */
   public final static int MODE_INPUT = 0;

   /**
   * I am a browsing control.
   */
   public final static int MODE_DISPLAY_ARRAY = 1;

   /**
   * I am the screen record part of an INPUT ARRAY.
   */
   public final static int MODE_INPUT_ARRAY = 2;

   /**
   * I am the prompt question.
   */
   public final static int MODE_PROMPT = 3;

   /**
    * Another value that can be pushed through pushEnabledControlSet; getActiveControlMode returns
    * it like any other, and no method here handles it specially.
    */
   public final static int MODE_CONSTRUCT = 4;

   static {
      // Static initialisers run in source order, so this runs once after ICON_FRAME has been
      // created. It registers one application-wide listener with the default toolkit for every
      // key, mouse and mouse-motion event.
      Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListenerHelper(),
            AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
   }

   /**
   * Create a new PduiFrame.
   * @param mainGroup The initial mainGroup of the frame.
   * @param title The initial title of the frame.
   * @param withScrollbars If true, viewport and scrollpane will be added to frame.
   * @param withEmptyFrame If true, group will be surrounded by an empty frame.
   * @param gui Top level Gui object.
   */
   public PduiFrame( PduiGroup mainGroup,
                     String title,
                     boolean withScrollbars,
                     boolean withEmptyFrame,
                     Gui gui,
                     String formName )
   {
      // Full constructor, to which the shorter ones delegate. It must run on the Swing thread
      // (asserted below). It seeds the input manager stack with one base manager, queues a toolbar
      // rebuild and builds the content pane through setMainGroup. Closing through the window
      // decorations goes through canClose; the open-frame counter goes up here and down when the
      // window is closed.
      if ( Gui.getOptions().inputFont != null ) {
         setFont( Gui.getOptions().inputFont );
      }
      myPendingComboboxes = new ArrayList();
      Checker.assertSwingThread();
      myOpenFrameCounter++;
      myIsEnabled = true;
      myShortCutTable = new PduiShortCutTable();
      myEnabledControlsStack = new ArrayList();
      myControlModeStack = new ArrayList();
      myIsWrappedStack = new ArrayList();
      myScreenRecordStack = new ArrayList();
      mySavedFocusPositions = new ArrayList();
      myHotkeyOptions = new PduiHotkeyOptions();
      myHelpText = new PduiHelpText();
      myHelpMode = false;
      // Stores a copy of formName; a null name throws NullPointerException here.
      myFormName = new String( formName );
      myUseScrollbars = withScrollbars;
      myFrameMainGroup = withEmptyFrame;
      myGui = gui;
      myInputManagerStack = new ArrayList();
      // The base manager belongs to no enabled control set. pushEnabledControlSet stacks further
      // managers above it, and dispose pops all of them, this one included.
      myInputManagerStack.add( new PduiInputManager( this ) );
      getContentPane().setLayout( new BorderLayout() );
      setTitle( title );
      // refreshToolbar passes its work to JGSwingCmd.goLater, unlike most methods here, which use
      // go.
      refreshToolbar();
      setMainGroup( mainGroup );
      setIconImage( PduiIcon.getProdressIcon() );
      addFocusListener( this );
      // Starts at 3, which is not the locking value 2, so fields start unlocked and the first
      // setLock(2) takes effect.
      myLockState = 3;
      myGlassPane = new PduiGlassPane();
      setGlassPane( myGlassPane );
      popupImage = PduiIcon.getIcon( "popup.png" ).getImage();
      balloonImage = PduiIcon.getIcon( "balloon.png" ).getImage();
      // Close requests do nothing by themselves; the listener below disposes the frame only when
      // canClose agrees.
      setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );

      addWindowListener(
         new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
               if ( !canClose() )
                  return;
               dispose();
            }

            public void windowClosed( WindowEvent e ) {
               --myOpenFrameCounter;
            }

            public void windowActivated( WindowEvent e ) {
            }
         }

      );

      // A disabled frame does not keep focus. It sends itself to the back when no Gui or front
      // server is known, and otherwise brings the front server's current form to the front. An
      // enabled frame restores its input manager's focused control through goLater.
      addWindowFocusListener( new WindowFocusListener() {
         public void windowGainedFocus( WindowEvent e ) {
            if ( PduiFrame.this.isEnabled() ) {
               if ( PduiFrame.this.getInputManager() != null ) {
                  final PduiFrame frame = PduiFrame.this;
                  new JGSwingCmd() {
                  public void run() { frame.getInputManager().restoreFocusedControl(); }
                  }.goLater();
               }
            }

            else
               if ( PduiFrame.this.getGui() == null || PduiFrame.this.getGui().getFrontServer() == null ) {
                  PduiFrame.this.toBack();
               } else
                  PduiFrame.this.getGui().getFrontServer().getCurrentForm().toFront();
         }

         public void windowLostFocus( WindowEvent e ) {
         }

      } );

      // The frame listens to its own state and component changes so that it can hide the balloon
      // tip and, in componentResized, enforce and scale to the design size.
      addWindowStateListener( this );
      addComponentListener( this );
      // Each frame owns one balloon tip; hideBalloonTip checks for null, so it can be called
      // before this line has run.
      myBalloonTip = new BalloonTip( this );

   }

   /**
   * Create a new PduiFrame.
   * @param mainGroup The initial mainGroup of the frame.
   * @param title The initial title of the frame.
   * @param withScrollbars If true, viewport and scrollpane will be added to frame.
   * @param withEmptyFrame If true, group will be surrounded by an empty frame.
   * @param gui Top level Gui object.
   */
   public PduiFrame( PduiGroup mainGroup,
                     String title,
                     boolean withScrollbars,
                     boolean withEmptyFrame,
                     Gui gui )
   {
      // Delegates with an empty form name.
      this( mainGroup, title, withScrollbars, withEmptyFrame, gui, "" );
   }

   /**
   * Create a new PduiFrame.
   * @param mainGroup The initial mainGroup of the frame.
   * @param title The initial title of the frame.
   * @param withScrollbars If true, viewport and scrollpane will be added to frame.
   * @param withEmptyFrame If true, group will be surrounded by an empty frame.
   */
   public PduiFrame( PduiGroup mainGroup, String title, boolean withScrollbars, boolean withEmptyFrame )
   {
      // Creates a new Gui for this frame rather than sharing an existing one.
      this( mainGroup, title, withScrollbars, withEmptyFrame, new Gui() );
   }

   /**
   * Create a new PduiFrame.
   * @param mainGroup The initial mainGroup of the frame.
   * @param title The initial title of the frame.
   */
   public PduiFrame( PduiGroup mainGroup, String title )
   {
      // Defaults to no scrollbars, with the main group placed inside a surrounding bordered group.
      this( mainGroup, title, false, true );
   }

   /**
   * Create a new PduiFrame.
   * @param mainGroup The initial mainGroup of the frame.
   */
   public PduiFrame( PduiGroup mainGroup )
   {
      // Delegates with an empty title.
      this( mainGroup, "" );
   }

   /** creates a dummy/inactive PduiFrame that only sets
   * the icon image and the default font.
   */
   private PduiFrame()
   {
      // Used only for ICON_FRAME. It sets the icon and input font through JGSwingCmd.go, leaves
      // every stack, table and the input manager stack null, and does not touch
      // myOpenFrameCounter.
      new JGSwingCmd() {
         public void run() {
            setIconImage( PduiIcon.getProdressIcon() );
            if ( Gui.getOptions().inputFont != null ) {
               setFont( Gui.getOptions().inputFont );
            }
         }
      }
      .go();
   }

   public void setChangeLogger(PduiChangeLogger logger) {
      myChangeLogger = logger;
   }

   public PduiChangeLogger getChangeLogger() {
      return myChangeLogger;
   }

   /** Determines if the form fields are editable in RUN mode.
   */
   public boolean isRuntimeEditingEnabled() {
      return myIsRuntimeEditingEnabled;
   }

   /** See isRuntimeEditingEnabled() */
   public void setRuntimeEditingEnabled( boolean flag ) {
      myIsRuntimeEditingEnabled = flag;
   }

   // ---------------------------------------------------------------
   protected void processWindowEvent( WindowEvent e )
   {
      // Runs the normal window-event handling first. On activation, if the Gui reports a modal
      // frame, that frame is raised so it stays in front of this one; other event types, and
      // frames without a Gui, stop here.
      super.processWindowEvent( e );
      if ( e.getID() != WindowEvent.WINDOW_ACTIVATED || myGui == null ) {
         return;
      }
      else
         if ( myGui.getModalFrame() != null )
            myGui.getModalFrame().toFront();
   }

   /**
    * Only entering or leaving state 2 changes the fields. A move from 3 to 2 stores 2 and disables
    * non-key fields, and a move from 2 to 1 stores 1 and re-enables them. A move from 3 to 1
    * stores nothing and only passes the values on to the status bar. With no active control set,
    * the call returns before even the status bar is updated.
    */
   public void setLock( int lockState, String lockOwner ) {

      // disabled frames should not be looked at
      if ( getActiveControlSet() == null ) { return; }

      // overlocking is not possible
      if ( (lockState == 2) && (
                  myLockState != 2 )
         ) {
         myLockState = lockState;
         lockNonKeyFields( true );
      }

      else

         if ( (lockState != 2) && (
                     myLockState == 2 )
            ) {
            // Stored before re-enabling, because enableObject refuses to enable non-key controls
            // while getLock still returns 2.
            myLockState = lockState;
            lockNonKeyFields( false );
         }

      getStatusBar().setLockState( lockState, lockOwner );
   }

   // ---------------------------------------------------------------
   private void lockNonKeyFields( boolean lock )
   {
      // Walks only the active (topmost) control set, so controls of covered sets stay as they are;
      // PduiKey entries are skipped. Each non-key field is switched through enableObject, which on
      // enable also honours the current lock.
      ArrayList controls = getActiveControlSet();
      if ( controls == null ) { return; }
      for ( int i = 0; i < controls.size(); i++ )
      {
         Object o = controls.get( i );
         if ( o instanceof PduiControl ) {
            PduiControl c = (PduiControl) o;
            if ( !getInputManager().isKeyField( c ) )
               enableObject( c, !lock );
            
         }
      }
   }

   /** returns if frame is locked
   * @return lock state
   */

   public int getLock()
   {
      return myLockState;
   }

   public void addPendingCombobox( PduiMatchedEdit box ) {
      myPendingComboboxes.add( box );
   }

   public void fillPendingComboboxes() {
      for ( int i = 0; i < myPendingComboboxes.size(); ++i ) {
         ((PduiMatchedEdit) myPendingComboboxes.get( i )).fill();
      }
   }

   /**
    * Clears focus in the outgoing manager before stacking the new one and making it the global
    * focus manager, so only the topmost manager holds focus.
    */
   protected void pushInputManager( PduiInputManager m ) {
      Checker.assertSwingThread();
      if ( !myInputManagerStack.isEmpty() )
         getInputManager().clearFocus();
      myInputManagerStack.add( m );
      GarviNia.setFocusManager( m );
   }

   /**
    * Pops every input manager before the window is disposed, so each one clears its focus and is
    * disposed and the global focus manager is reset. The loop relies on each popInputManager call
    * having removed its entry before the next emptiness check.
    */
   public void dispose() {
      while ( !myInputManagerStack.isEmpty() )
         popInputManager();
      super.dispose();
   }

   /**
    * Removes the top manager through JGSwingCmd, in this order: the entry is removed first so
    * getInputManager yields the manager below; the old manager loses focus; the manager below
    * becomes the global focus manager (null once the stack is empty); only then is the old one
    * disposed. An empty stack makes this a no-op.
    */
   protected void popInputManager() {

      new JGSwingCmd() {
         public void run() {
            PduiInputManager oldManager = getInputManager();
            if (oldManager == null) { return; }
            myInputManagerStack.remove( myInputManagerStack.size() - 1 );
            oldManager.clearFocus();
            GarviNia.setFocusManager( getInputManager() );
            oldManager.dispose();
         }
      }
      .go();
   }

   /**
    * Returns false here, so run-time behaviour applies. getActiveControlMode, doI18n,
    * controlTriggersEvent, showBalloonTip and componentResized all test it, so a subclass
    * returning true changes them all.
    */
   public boolean isDesignTime()
   {
      return false;
   }

   // forms cannot be closed by default
   protected boolean canClose()
   {
      // Checked by the window-closing listener and by the menu-shortcut+W key in keyPressed; while
      // it returns false, neither path disposes the frame.
      return false;
   }

   public void focusGained( FocusEvent e )
   {
   }

   public void focusLost( FocusEvent e )
   {
   }

   /**
    * Here it only returns 0. insertForm calls it when either the current form or the inserted form
    * has no outermost grid.
    */
   public int loadFromString( String formDefinition )
   {
      return 0;
   }

   // ---------------------------------------------------------------
   /**
   * Transforms a point from the main grid coords to screen coords.
   * This is useful if you have a main grid layout and want to
   * place a popup window into the right screen position.
   * @param gridPoint The point in main grid coordinates.
   * @return The point in screen coordinates.
   * @throws IllegalArgumentException When the current group has no surrounding grid.
   */
   public Point grid2Screen( Point gridPoint )
   throws IllegalArgumentException
   {
      // A null parent makes the two-argument version use the outermost grid's component as
      // reference.
      return grid2Screen( gridPoint, null );
   }

   // ---------------------------------------------------------------
   /**
   * Transforms a point from the main grid coords to screen coords.
   * This is useful if you have a main grid layout and want to
   * place a popup window into the right screen position.
   * @param gridPoint The point in main grid coordinates.
   * @param parent This Component determines our movement reference. If null then the
   * point is moved into the absolute screen coordinates. Otherwise it is moved
   * to the coordinate system of the specified Component.
   * @return The point in screen coordinates.
   * @throws IllegalArgumentException When the current group has no surrounding grid.
   */
   public Point grid2Screen( Point gridPoint, Component parent )
   throws IllegalArgumentException
   {
      // Only the outermost grid of the main group has the 4GL layout whose cells are mapped;
      // without one the call fails with IllegalArgumentException.
      PduiGroup target = getMainGroup().getOutermostGrid();
      if ( target == null )
         throw new IllegalArgumentException( "Cannot find surrounding grid" );
      if ( parent == null )
         parent = target.getComponent();

      // Grid x and y become virtual coordinates with whole part x or y and fraction 0, which the
      // layout maps to a pixel point in the grid component's coordinates.
      PduiLayout4GL layout = (PduiLayout4GL) ( target.getComponent().getLayout() );
      Point awtPoint = layout.map( new PduiLayout4GL.VirtualCoord( gridPoint.x, 0 ),
                                   new PduiLayout4GL.VirtualCoord( gridPoint.y, 0 ) );
      // The pixel point is taken as relative to parent and converted to screen coordinates in
      // place. With a parent other than the grid, the same pixel offsets are applied from that
      // component's origin instead.
      SwingUtilities.convertPointToScreen( awtPoint, parent );
      return awtPoint;
   }

   // --------------------------------------------------------------------------
   public boolean updateHotkey( PduiKey newKey, boolean enabled )
   {
      // a key move is performed, if the event code is identical, but
      // the key code has changed, or vice versa

      ArrayList set = getActiveControlSet();
      // Looks the key up in the active control set by equality. A key not yet in the set is
      // appended and becomes its own stored entry; otherwise the stored entry is updated. Enabling
      // copies the new key's event code onto the stored entry, disabling clears it, and
      // enableObject then marks the key active or inactive in the shortcut table. An active set
      // must exist, since getActiveControlSet returns null on an empty stack.
      int pos = set.indexOf( newKey );
      PduiKey oldKey;
      if ( pos < 0 ) {
         set.add( newKey );
         oldKey = newKey;
      }
      else
         oldKey = (PduiKey) set.get( pos );

      if ( enabled )
         oldKey.setEventCode( newKey.getEventCode() );
      else
         oldKey.clearEventCode();
      enableObject( newKey, enabled );
      return true; // false is never returned currently
   }

   // --------------------------------------------------------------------------
   public void preparePrompt( final String question,
                              final String answer,
                              final boolean charOption,
                              final ArrayList enabledKeys )
   {
      // Runs through JGSwingCmd.go. It switches the status bar to prompt mode with the question,
      // the default answer and the single-character option, adds the status bar's answer control
      // to the caller's key list, and pushes that list as a MODE_PROMPT control set. The caller's
      // list is modified. popEnabledControlSet switches the status bar back when this mode is on
      // top.
      new JGSwingCmd() {
         public void run() {
            myStatusBar.switchToPromptMode( question, answer, charOption );
            enabledKeys.add( myStatusBar.getPromptAnswerControl() );
            pushEnabledControlSet( enabledKeys, null, MODE_PROMPT );
         }
      }
      .go();
   }

   public void setFormFileName( String name ) {
      myFormFileName = name;
   }
/**
* Translates all internationalizeable controls of the form.
* The location of the *.properties file is determined by the location 
* of the form.
*/
   protected void doI18n() {
       // Runs only outside design time and with a form file name. The bundle base name is the file
       // name with every ".prf" removed, so "forms/kunde.prf" becomes "forms/kunde". The bundle is
       // loaded for the default locale through a BackendClassLoader built from the tunnel client's
       // abort link and the front server's protocol number. A missing bundle leaves all texts as
       // designed.
       String filename = getFormFileName();
       if ( filename != null && isDesignTime() == false ) {
           String basename = filename.replace( ".prf", "" );
           Connection link = getGui().getBackServer().getTunnelClient().getAbortLink();
           int protocolVersion = getGui().getFrontServer().getProtocol();
           try {
           myI18nResourceBundle = ResourceBundle.getBundle( basename,
               Locale.getDefault(),
               new BackendClassLoader( link, protocolVersion ) );
           } catch ( MissingResourceException mre ) { return; } // ohne Übersetzungen bleiben die Texte
        
       // Every control returned by getAll(true, true) is passed on; doI18n(PduiControl) ignores
       // those that are not I18nControl.
       ArrayList list4GLNamed = getMainGroup().getAll( true, true );
       Iterator it4GL = list4GLNamed.iterator();
       while ( it4GL.hasNext() ) {
           PduiControl c = (PduiControl) it4GL.next();
           doI18n( c );
           
       }
       }
   }
   
   /**
    * Translates one control. Controls that are not I18nControl and blank keys are skipped. The key
    * is looked up exactly as given, without the space-to-underscore mapping of getI18nString, and
    * the text is applied through JGSwingCmd. A missing key keeps the designed text and is reported
    * on stderr in developer mode only. It relies on doI18n() having loaded myI18nResourceBundle.
    */
   private void doI18n( PduiControl c ) {
       if (c instanceof I18nControl == false) { return; }
       final I18nControl ic = (I18nControl) c;

       String key = ic.getI18nKey();
       if (key.trim().length() == 0) { return; }

       try {
          final String newText = myI18nResourceBundle.getString( ic.getI18nKey() );
          if ( newText == null ) { return; }
   
          new JGSwingCmd() {
              public void run() {
                  ic.doI18n( newText );
              }
          }.go();
       }
       catch ( MissingResourceException mre ) {
          if (Gui.getOptions().getDeveloperMode()) {
             System.err.println( "i18n-Schlüssel nicht gefunden: \"" + key + "\"" );
          }
       }
   }

   /** get filename of form definition file.
   * @return complete filename.
   */
   public String getFormFileName() {
       return myFormFileName;
   }

   /**
    * Returns a translation or, failing that, the key itself, so the result can always be used as
    * display text. Null or blank keys, and the case where no bundle is loaded, return the key
    * unchanged. Otherwise spaces become underscores for the lookup, so "Save all" is looked up as
    * "Save_all". A missing key is reported on stderr in developer mode. refreshToolbar passes
    * toolbar help texts through it.
    */
   public String getI18nString( String key ) {
          
      if ( key == null || key.trim().length() == 0) { return key; }
   
      try {
          if ( myI18nResourceBundle == null ) {
              return key;
          }
          return myI18nResourceBundle.getString( key.replace( ' ', '_' ) );
      }
      catch ( MissingResourceException mre ) {
          if (Gui.getOptions().getDeveloperMode()) {
             System.err.println( "i18n-Schlüssel nicht gefunden: \"" + key + "\"" );
          }
          return key;
      }
  
}

   /**
   * Sets the title of the form. A trailing part starting with the last
   * opening square bracket (e.g. [123]) will not be translated.
   * It will translate the rest of the String 
   * @param title
   */
   public void setTitle( final String title) {
      // Splits the title at the last "[": the part before it goes through the options' translation
      // table and the tail is appended unchanged, so "Kunden [db1]" becomes translate("Kunden ") +
      // "[db1]". Without a "[", b becomes the title length, the whole title is translated and the
      // tail is empty; with "[" at index 0 nothing is translated. A null title throws
      // NullPointerException.
      int b = title.lastIndexOf( "[" );
      while (b > 0 && title.charAt( b) - 1 == ' ') { --b; }
      // be safe
      if (b < 0) {
         b = title.length();
      }
      final String dbName = title.substring( b);
      String s = title.substring( 0, Math.max( b, 0));
      s = myGui.getOptions().translationTable.translate( s);
      s += dbName;
      super.setTitle(s);   
   }

   /**
    * Merges the controls of a serialised form into the current main grid below a given line,
    * instead of replacing the form. The stream layout is fixed: an int format number, the group,
    * then screen records (format 4 and later), hotkey options (19 and later) and the form file
    * name (26 and later). Reading these in another order would misread the stream. It must run on
    * the Swing thread, and an IOException is only printed.
    */
   public void insertForm( String formDefinition, int formLine )
   {
      Checker.assertSwingThread();
      try {
         JGInputStream in = new JGInputStream( new ByteArrayInputStream( formDefinition.getBytes() ) );
         int fileFormat = in.readInt();
         in.setProtocol( fileFormat );
         PduiGroup group = (PduiGroup) PduiControl.restoreFromStream( in, this );
         if ( fileFormat >= 4 )
            getScreenRecordManager().read( in );
         if ( fileFormat >= 19 ) {
            getHotkeyOptions().read( in );
         }

         if ( fileFormat >= 26 )
            setFormFileName( in.readString() );

         // The current grid is emptied before the inserted form's grid is checked, so when only
         // the inserted form lacks a grid, the current controls are already removed when
         // loadFromString is called.
         PduiGroup target = getMainGroup().getOutermostGrid();
         if ( target != null )
            target.removeAll();
         PduiGroup source = group.getOutermostGrid();
         if ( source == null || target == null ) {
            System.out.println( "Need two grids in insertForm(). Replacing main group now." );
            loadFromString( formDefinition );
            return;
         }
         PduiLayout4GL layout = (PduiLayout4GL) ( source.getComponent().getLayout() );
         ArrayList newControls = new ArrayList();
         for ( int i = 0; i < source.getMemberCount(); i++ ) {
            // Each member is cloned so that the parsed group keeps its own controls, and the clone
            // is bound to this frame.
            PduiControl c = (PduiControl) source.getMember( i ).clone();
            newControls.add( c );
            c.setMainFrame( this );

            // place control below line formLine
            PduiLayout4GL.VirtualRect oldPlacement = layout.getPlacement( source.getMember( i ).getComponent() );
            // The placement is copied into a new VirtualRect so that shifting y below leaves the
            // source control's layout entry as it was.
            PduiLayout4GL.VirtualRect placement = new PduiLayout4GL.VirtualRect( new PduiLayout4GL.VirtualCoord( oldPlacement.x.intval, oldPlacement.x.fractval ),
                  new PduiLayout4GL.VirtualCoord( oldPlacement.y.intval, oldPlacement.y.fractval ),
                  c );

            // Moves the control below line formLine: with formLine 5, a control at row 2 of the
            // inserted form lands on row 8.
            placement.y.intval += formLine + 1;

            // Inserted controls start disabled and become enabled only when a later control set
            // enables them.
            c.disable();
            target.add( c, placement );
         }
         target.setDesignTime( false );
         target.setMainFrame( this );
         // The lookup tables and screen record associations are rebuilt after the grid changed;
         // until then the new controls cannot be found by name or ID.
         rehashMembers();
         getScreenRecordManager().associateControls( this );

         // Only the newly inserted buttons that have an assigned key are added to the shortcut
         // table; registerAllButtons does the same for every control of the form.
         for ( int i = 0; i < newControls.size(); i++ )
         {
            if ( newControls.get( i ) instanceof PduiButton ) {
               PduiButton button = (PduiButton) ( newControls.get( i ) );
               if ( button.getAssignedKey() != null )
                  myShortCutTable.add( button, button.getAssignedKey() );
            }
         }
         pack();
      }
      catch ( IOException e ) {
         e.printStackTrace();
      }
   }

   /**
    * Adds every button with an assigned key to the current shortcut table, reading myAllControls
    * as last built by rehashMembers.
    */
   public void registerAllButtons() {
       for ( int i = 0; i < myAllControls.size(); i++ )
       {
           if ( myAllControls.get( i ) instanceof PduiButton ) {
               PduiButton button = (PduiButton) ( myAllControls.get( i ) );
               if ( button.getAssignedKey() != null )
                  myShortCutTable.add( button, button.getAssignedKey() );
           }
       }
   }

   /**
   * Get toolbar in screens' upper part. Can return null!
   */
   public JToolBar getToolBar()
   {
      return myToolBar;
   }

   /**
   * Create a new toolbar to the top of the screen.
   */
   protected void createFrameToolBar()
   {
      // Reuses the existing toolbar after emptying it and dropping its fixed preferred size, so
      // the reference that setMainGroup placed in the content pane still points to the live
      // toolbar.
      Checker.assertSwingThread();
      if ( myToolBar == null )
         myToolBar = new JToolBar();
      else {
         myToolBar.removeAll();
         myToolBar.setPreferredSize( null );
      }
      if ( !isInProBuilderMode() ) {
         // Two rows of six cells give the twelve slots that refreshToolbar fills with f1 to f12.
         // The row height comes from a sample tool button labelled "[F0]", so a 24-pixel button
         // gives a 48-pixel toolbar.
         int numberOfLines = 2;
         int height = PduiButton.createToolButton( this, null, null, false, "[F0]", "" ).getComponent().getPreferredSize().height;
         // two lines with 6 columns each. Horizontal gap 0 Pixel, vertical gap 0 Pixel
         myToolBar.setLayout( new GridLayout( numberOfLines, 6, 0, 0 ) );
         myToolBar.setPreferredSize( new Dimension( myToolBar.getPreferredSize().width, height * numberOfLines ) );

         // A hidden button bar stays in the layout but gets a preferred size of 0 by 0.
         if ( !Gui.getOptions().showButtonBar )
            myToolBar.setPreferredSize( new Dimension( 0, 0 ) );
      }
   }

   protected PduiGroup getMainGroup()
   {
      return myGroup;
   }

   /** get number of currently open Progress screens
   */
   public static int getOpenFrameCount()
   {
      // Static and shared by all frames: frames built through the full constructor, minus those
      // whose window has been closed. ICON_FRAME is not counted.
      return myOpenFrameCounter;
   }

   /**
   * Disables or enables a group of controls. These are
   * determined by an attribute the controls have.
   * @param attribute The attribute that selects the controls.
   * @param doEnable If true, the controls are enabled. Otherwise
   * disabled.
   */
   protected void setEnabled( String attribute, boolean doEnable )
   {
      // Affects every control of the form that carries the attribute, regardless of the
      // control-set stack and of the lock state, and leaves myIsEnabled unchanged.
      // allControlsSetEnabled passes "_all".
      for ( int i = 0; i < myAllControls.size(); i++ )
      {
         PduiControl c = (PduiControl) ( myAllControls.get( i ) );
         if ( !c.hasAttribute( attribute ) )
            continue;
         if ( doEnable )
            c.enable();
         else
            c.disable();
      }
   }

   /**
    * Reports this class's own flag, not the AWT enabled state of the window. setEnabled(boolean)
    * below never calls the JFrame version, so the window itself stays enabled. windowGainedFocus
    * and controlTriggersEvent test this flag.
    */
   public boolean isEnabled()
   {
      return myIsEnabled;
   }

   public void setEnabled( boolean flag )
   {
      // A call with the current value returns here without touching the controls.
      if ( flag == isEnabled() )
         return;
      myIsEnabled = flag;

      // Every control of the form is switched, not just the active set, and enabling here skips
      // the lock check that enableObject applies.
      for ( int i = 0; i < myAllControls.size(); i++ )
      {
         if ( flag )
            ( (PduiControl) ( myAllControls.get( i ) ) ).enable();
         else
            ( (PduiControl) ( myAllControls.get( i ) ) ).disable();
      }

      // make sure foreground in Array layout is highlighted
      if ( flag && getActiveControlMode() == MODE_DISPLAY_ARRAY ) {
         // Sets the active screen record's selected index to itself, with a null second argument;
         // when no screen record is active, this step is skipped.
         PduiScreenRecord r = getActiveScreenRecord();
         if ( r != null )
            r.setSelectedIndex( r.getSelectedIndex(), null );
      }
      // Focus is cleared in both directions, so a re-enabled frame starts without a focused
      // control until the input manager sets one.
      if (getInputManager() != null) { getInputManager().clearFocus(); }
   }

   /**
    * Rebuilds the whole content pane around a group: the toolbar at the top; the group in the
    * centre inside a panel with a lowered bevel border, wrapped in a scroll pane when scrollbars
    * are on; and a new status bar at the bottom. Switching to a different group also replaces the
    * screen record manager, the hotkey manager and the shortcut table, so hotkeys registered for
    * the old group are dropped. useScrollbars is stored, while frameMainGroup is applied but not
    * stored.
    */
   protected void setMainGroup( PduiGroup group,
                                boolean useScrollbars,
                                boolean frameMainGroup
                              )
   {
      if ( group != myGroup ) {
         myScreenRecordManager = new PduiScreenRecordManager( this );
         myHotkeyManager = new PduiHotkeyManager( this );
         myShortCutTable = new PduiShortCutTable();
      }

      this.getContentPane().removeAll();
      this.getContentPane().add( myToolBar, "North" );
      myUseScrollbars = useScrollbars;
      myGroup = group;
      Checker.assertSwingThread();
      JPanel bevel = new JPanel();
      bevel.setLayout( new BoxLayout( bevel, BoxLayout.Y_AXIS ) );
      bevel.setBorder( BorderFactory.createLoweredBevelBorder() );
      if ( frameMainGroup ) {
         // When frameMainGroup is true, the main group sits inside this extra group with border
         // width 5 between the bevel and the form.
         PduiGroup space = new PduiGroup( 2 );
         space.setBorder( 5 );
         space.add( myGroup );
         bevel.add( space.getComponent() );
      }
      else
         bevel.add( myGroup.getComponent() );

      if ( !myUseScrollbars ) {
         this.getContentPane().add( bevel, "Center" );
      }
      else {
         myMainScrollPane = new JScrollPane( bevel,
                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
                                           );
         this.getContentPane().add( myMainScrollPane, "Center" );
      }

      myStatusBar = new PduiStatusBar( this );
      getContentPane().add( myStatusBar.getComponent(), "South" );
      // Rebuilt last so the lookup tables and key listeners match the new group.
      rehashMembers();
   }

   protected void setMainGroup( PduiGroup group,
                                boolean useScrollBars
                              )
   {
      setMainGroup( group, useScrollBars, myFrameMainGroup );
   }

   protected void setMainGroup( PduiGroup group )
   {
      // Keeps the current scrollbar and surrounding-frame settings.
      setMainGroup( group, myUseScrollbars, myFrameMainGroup );
   }

   /**
    * Lays out and shows the form at its natural size and records that size as myDesignSize, which
    * componentResized then treats both as a minimum and as the base for scaling. The event queue
    * is drained after pack so pending layout work finishes before the size is read, and the main
    * group is then scaled back to 1.0. Full-screen frames are shown through the default screen
    * device instead of setVisible.
    */
   public void showPacked()
   {

      if ( getMainGroup() != null )
         getMainGroup().setSeparation( -1, false );

      getScreenRecordManager().associateControls( this );
         // setUndecorated throws IllegalComponentStateException once the frame is displayable, for
         // example on a second showPacked call; the decoration then stays as it was.
         try {
            setUndecorated( myIsFullScreenWindow );
         }
         catch ( IllegalComponentStateException e ) {}
      pack();
      installFocusManager();
      GarviNia.drainEventQueue();
      myDesignSize = getSize();
      if ( getMainGroup() != null )
         getMainGroup().scale( 1.0, 1.0 );
      if ( myIsFullScreenWindow ) {
         GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
         device.setFullScreenWindow( this );
      }
      else
        super.setVisible( true );
  }

   /**
    * Shows the frame without pack and without recording a design size, so componentResized neither
    * enforces a minimum nor scales unless showPacked ran earlier. The event queue is drained
    * before and after showing.
    */
   protected void showUnpacked()
   {
      Checker.assertSwingThread();
      getScreenRecordManager().associateControls( this );
      GarviNia.drainEventQueue();
      super.setVisible( true );
      GarviNia.drainEventQueue();
   }

   /**
   * Full screen windows have no borders or titlebar
   */
   public boolean isFullScreenWindow() {
      return myIsFullScreenWindow;
   }

   /**
   * Full screen windows have no borders or titlebar
   */
   public void setFullScreenWindow( boolean fullScreen ) {
      // Takes effect at the next showPacked call, which sets the decoration and picks full-screen
      // display.
      myIsFullScreenWindow = fullScreen;
   }

   /**
    * Stores both settings and rebuilds the content pane at once when a main group exists;
    * otherwise they apply to the next setMainGroup call.
    */
   public void useScrollbars( boolean flag, boolean withEmptyFrame )
   {
      myUseScrollbars = flag;
      myFrameMainGroup = withEmptyFrame;
      if ( myGroup != null )
         setMainGroup( myGroup, flag, withEmptyFrame );
   }

   public void useScrollbars( boolean flag )
   {
      useScrollbars( flag, myFrameMainGroup );
   }

   /**
    * Without scrollbars the whole group shape counts as visible; with them, only the viewport's
    * current view rectangle, in the coordinates of the scrolled panel.
    */
   protected Rectangle getVisibleRect()
   {
      Checker.assertSwingThread();
      if ( !myUseScrollbars )
         return myGroup.getShape();
      else {
         return myMainScrollPane.getViewport().getViewRect();
      }
   }

   /**
   * Scroll viewport so that the point p becomes visible.
   * Scrolling takes place only if useScrollbars( true ) has been
   * called before.
   * @param p The point to be visible.
   */
   protected void scrollToVisible( Point p )
   {
      // Moves the view only as far as needed to show p, plus a margin of overScroll pixels. With a
      // view at (0, 0) of 400 by 300 and p = (100, 350), x stays as it is and y becomes 0 + 10 +
      // (350 − 300) = 60. A point left of or above the view sets that coordinate to p minus 10
      // instead. Points already inside the view, and frames without scrollbars, leave the view
      // unchanged.
      Checker.assertSwingThread();

      int overScroll = 10;// How many pixels do we want to see of the next line?
      if ( !myUseScrollbars )
         return;

      JScrollPane scrollPane = myMainScrollPane;

      JViewport viewport = scrollPane.getViewport();
      Point source = viewport.getViewPosition();
      Rectangle rect = viewport.getViewRect();
      if ( rect.contains( p ) )
         return;
      if ( p.x < rect.x )
         source.x = p.x-overScroll;
      else
         if ( p.x > rect.x+rect.width )
            source.x += overScroll + ( p.x - ( rect.x+rect.width ) );

      if ( p.y < rect.y )
         source.y = p.y-overScroll;
      else
         if ( p.y > rect.y+rect.height )
            source.y += overScroll + ( p.y - ( rect.y+rect.height ) );

      viewport.setViewPosition( source );
   }

   public Gui getGui()
   {
      return myGui;
   }

   /**
    * Turns a control action into a backend event. The event is dropped when the frame is disabled,
    * when an event transaction is already running, when the Gui is not connected, or at design
    * time. Otherwise the work goes to the input manager's worker queue.
    */
   public void controlTriggersEvent( PduiControl c, String event, String param, boolean sync )
   {
      if ( !isEnabled() )
         return;
      if ( getInputManager().isInEventTransaction() )
         return;
      if ( !isConnected() || isDesignTime() )
         return;

      final String event1 = event;
      final String param1 = param;
      final boolean sync1 = sync;

      getInputManager().getWorker().addPacket( new Runnable() {
         public void run()
         {
            // The manager is fetched again when the packet runs, because the stack may have
            // changed since the packet was queued; an empty stack drops the event.
            PduiInputManager im = getInputManager();
            if ( im == null )
               return;
            // Pending input is sent first, so the backend sees the current line, the last key and
            // the field before the event itself.
            im.maybeSendCurrentLine();
            im.sendLastKeyAndField( null );

            // special handling of synchronized hotkeys:
            // the fields are synced before the pending key event is sent
            if ( sync1 && event1.equals( "zc" ) ) {
               // The key event is parked, the fields are synced inside a KEYRELEASEDSYNC
               // transaction that fires after-field handling, and the parked key is sent only if
               // getPendingKeyEvent still returns it afterwards.
               im.setPendingKeyEvent( param1 );
               im.startEventTransaction( "KEYRELEASEDSYNC" );
               im.syncAndFireAfterField();
               im.endEventTransaction( "KEYRELEASEDSYNC" );
               if ( im.getPendingKeyEvent() != null )
                  im.sendPendingKeyEvent( null );
            }

            else {
               // Other events go out as "<form name>.<event>", for example "kunde.zc", with the
               // parameter unchanged.
               myGui.sendEventDirect( getInputManager(), getFormName() +"." +
                     event1, param1 );
            }
         }
      } );
   }

   public String getFormName()
   {
      return myFormName;
   }

   // ---------------------------------------------------------------
   public PduiControl findActiveControl( String name )
   {
      // Linear search of the active control set by exact name; returns the first match, or null
      // when none matches.
      ArrayList activeControls = getActiveControlSet();
      for ( int i = 0; i < activeControls.size(); i++ )
      {
         PduiControl c = (PduiControl) activeControls.get( i );
         if ( c.getName().equals( name ) )
            return c;
      }
      return null;
   }

   /**
    * Rebuilds every lookup table from the main group: all controls, the name-sorted list used by
    * findControlsByName, charts by name and controls by ID. Call it after any change to the
    * control tree, as insertForm, createMainGrid and hidePane do. It must run on the Swing thread
    * and is synchronized on the frame.
    */
   synchronized public
   void rehashMembers()
   {
      Checker.assertSwingThread();
      myAllControls = getMainGroup().getAll( true, true );
      myAllNamedControls = new ArrayList();
      myAllCharts = new HashMap();
      myAllControlIds = new HashMap();
      int pos;
      for ( int i = 0; i < myAllControls.size(); i++ )
      {
         PduiControl control = (PduiControl) ( myAllControls.get( i ) );
         control.addEventListener( this );
        // Every control gets this frame as event listener, but only controls with a Swing
        // component become key targets and enter the tables.
        if ( control.getComponent() != null ) {
           // Removing before adding keeps one key listener per control, even when rehashMembers
           // runs repeatedly.
           control.removeKeyListener( this );
           control.addKeyListener( this );
           control.setMainFrame( this );
           myAllControlIds.put( control.getControlID(), control );
           // sorted list
           if ( control.getName() != null && !control.getName().equals( "" ) ) {
              // Binary-search insertion keeps the list in PduiControl's compareTo order, which
              // findControlsByName depends on when it searches. A negative result −(p+1) is turned
              // into the insertion point p, so −3 gives position 2.
              pos = Collections.binarySearch( myAllNamedControls, control );
              if ( pos < 0 ) pos = -( pos + 1 );
              myAllNamedControls.add( pos, control );
              // Charts are stored by name; a later chart with the same name replaces the earlier
              // one in the map.
              if ( control instanceof PduiChart )
                 myAllCharts.put( control.getName(), control );
           }
        }
      }
   }

   /** repaint the frame. */
   public void repaint()
   {
      // Nothing is painted before a main group exists; after that, both the frame and the main
      // group are repainted.
      if ( getMainGroup() == null )
         return;
      Checker.assertSwingThread();
      super.repaint();
      getMainGroup().repaint();
   }

   protected ArrayList<PduiControl> getAllControls()
   {
      return myAllControls;
   }

   protected ArrayList getAllNamedControls() {
          return myAllNamedControls;
   }

   /** puts the buttons into the toolbar.
   * This function is called when the entries in the hotkey table are likely
   * to have changed.
   */
   protected void refreshToolbar()
   {
      // Rebuilds the function-key toolbar from the keys active in the shortcut table when the
      // command runs through JGSwingCmd.goLater, which is why callers change the table before
      // calling this.
      new JGSwingCmd() {
         public void run() {
            // Each active key is looked up first in this form's hotkey options and then in the
            // global options; keys with no entry in either get no button. The key's event code is
            // copied onto the KeyInfo, and the TreeSet drops entries that compare as equal.
            ArrayList keys = myShortCutTable.getEnabledKeys();
            TreeSet keyInfos = new TreeSet();
            for ( int i = 0; i < keys.size(); i++ ) {
               PduiKey key = (PduiKey) keys.get( i );
               PduiHotkeyOptions.KeyInfo keyInfo = getHotkeyOptions().findAlias( key );
               if ( keyInfo == null )
                  keyInfo = Gui.getOptions().hotKeys.findAlias( key );
               if ( keyInfo != null ) {
                  keyInfo.key.setEventCode( key.getEventCode() );
                  keyInfos.add( keyInfo );
               }
            }
            
            boolean isAvailable;
            String s;
            TreeSet allKeyInfos = new TreeSet();
            PduiKey pk;
            PduiHotkeyOptions.KeyInfo keyInfo;
            // Each slot f1 to f12 gets the KeyInfo whose key is named "f<i>", or else a disabled
            // placeholder with empty texts. Active keys with other names are dropped here, so with
            // only f3 and f8 active, the other ten slots get placeholders.
            for ( int i = 1; i <= 12; ++i ) {
               isAvailable = false;
               s = "f" + String.valueOf( i );
               keyInfo = null;
               for ( Iterator it = keyInfos.iterator(); it.hasNext(); ) {
                  keyInfo = (PduiHotkeyOptions.KeyInfo) it.next();                  
                  if ( keyInfo.key.getName().equals( s ) ) {
                     isAvailable = true;
                     break;
                  }
               }
               if ( !isAvailable ) {
                  pk = new PduiKey( s );
                  keyInfo = new PduiHotkeyOptions.KeyInfo( pk, pk, true, "", "", -1 );
                  keyInfo.isEnabled = false;
               }
               // The slot number is written into the KeyInfo itself, which may be the object held
               // by the hotkey options.
               keyInfo.position = i;
               allKeyInfos.add( keyInfo );
            }
            keyInfos = allKeyInfos;
            
            // The toolbar is rebuilt only after all entries are collected; each button gets the
            // translated help text and its enabled state from its KeyInfo.
            createFrameToolBar();
            for ( Iterator it = keyInfos.iterator(); it.hasNext(); ) {
               keyInfo = (PduiHotkeyOptions.KeyInfo) it.next();
               PduiButton button = PduiButton.createToolButton( PduiFrame.this,
                                                                keyInfo.key,
                                                                keyInfo.alias,
                                                                keyInfo.sync,
                                                                getI18nString( keyInfo.helpText ),
                                                                keyInfo.icon );
               button.getComponent().setEnabled( keyInfo.isEnabled );
               myToolBar.add( button.getComponent() );
            }
            myToolBar.revalidate();
            myToolBar.setVisible( true );
         }
      }
      .goLater();
   }

   protected void setHelpMode( boolean flag )
   {
      // Must run on the Swing thread. Help mode disables every control and shows the glass pane
      // with the help cursor; leaving help mode re-enables all controls and hides the pane. Both
      // go through setEnabled("_all", ...) and so ignore the control-set stack and the lock.
      // controlClicked ends help mode after one click.
      Checker.assertSwingThread();
      myHelpMode = flag;
      if ( myHelpMode ) {

         allControlsSetEnabled( false );
         getGlassPane().setVisible( true );
         getGlassPane().setCursor( PduiIcon.getHelpCursor() );
      }
      else {
         allControlsSetEnabled( true );
         getGlassPane().setCursor( Cursor.getDefaultCursor() );
         getGlassPane().setVisible( false );
      }
   }

   public void allControlsSetEnabled( boolean flag )
   {
      setEnabled( "_all", flag );
   }

   public boolean isConnected()
   {
      // False when the frame has no Gui; controlTriggersEvent and componentResized need a
      // connection.
      return ( myGui != null ) && ( myGui.isConnected() );
   }

   /**
    * In help mode, a click shows the control's help text if it has one, and always leaves help
    * mode. Otherwise, a click on a button bound to key f1 that has no event code turns help mode
    * on. Clicks on controls that are not buttons raise a ClassCastException in the cast, which is
    * ignored.
    */
   public void controlClicked( PduiControl control, MouseEvent e )
   {
      if ( myHelpMode ) {
         if ( control.getHelpText() != null ) {
            Checker.assertSwingThread();
            myGui.showHelpWindow( control.getHelpText() );
         }
         setHelpMode( false );
      }
      else {
         try {
            PduiKey key = ( (PduiButton) control ).getAssignedKey();
            if ( key != null && key.toString().equals( "f1" ) && !key.hasEventCode() )
               setHelpMode( true );
         }
         catch ( ClassCastException ex ) {
         }
      }
   }
   /**
   * creates the message for the info dialog
   * @return string for displaying
   */
   private String createInfoDialogMessage() {

      // Builds the text of the Ctrl+F1 info dialog: form file and revision, Java and frontend
      // versions, backend file details, a ping time, heap figures, open event transactions and the
      // ID of the control under the mouse. Several lines come from the front server, including a
      // ping, and the text is rebuilt every two seconds while the dialog is open.
      Runtime r = Runtime.getRuntime();

      // Two decimals in the default locale's format, so 3.14159 ms prints as "3.14", or as "3,14"
      // under a comma locale.
      NumberFormat nf = new DecimalFormat( "0.00" );
      StringBuffer sb = new StringBuffer();
      sb.append( "Maskenname: " +  myFormFileName + "\n" );
      sb.append( "Maskenversion: " + getCVSRevision() + "\n");
      sb.append( "Java Version: " + System.getProperty( "java.version" ) + "\n" );
      sb.append( "Frontend Version: " + Gui.VERSION + "\n" );
      sb.append( "\nBackend 4GL Datei: " + myGui.getFrontServer().get4GLFilename() + "\n" );
      sb.append( "Backend Dateiversion: " + myGui.getFrontServer().get4GLRevision() + "\n" );
      sb.append( "Backend kompiliert am: " + myGui.getFrontServer().get4GLBuildTime() + "\n" );
      sb.append( "Backend ping: " + nf.format( myGui.getFrontServer().sendPing() ) + "ms\n" );

      // The gateserver line is added only from protocol 106 on.
      if ( myGui.getFrontServer().getProtocol() >= 106 )
         sb.append( "\n" + myGui.getFrontServer().getGateserverVersion() + "\n" );

      sb.append( "\nHeapstatus:\n " );
      // Bytes are divided by 1024 twice to give megabytes: 52428800 bytes in use prints as
      // "50.00".
      sb.append ( nf.format( ( r.totalMemory() - r.freeMemory() ) / 1024. / 1024 ) + " MB Benutzt\n " );
      sb.append ( nf.format( r.totalMemory() / 1024. / 1024 ) + " MB Größe\n " );
      sb.append ( nf.format( r.maxMemory() / 1024. / 1024 ) + " MB Maximum\n" );

      // Each open transaction is appended after four spaces, without a line break of its own.
      ArrayList transactions = getInputManager().getOpenTransactions();
      sb.append ( " Transaktionen (" + transactions.size() + "):" + "\n" );
      for ( int i = 0; i < transactions.size(); i++ ) {
         sb.append ( "    " + transactions.get( i ) );
      }

      // A control line is added only when a control lies under the last stored mouse position.
      PduiControl c = myGroup.findControl( getCurrentMousePosition() );
      if ( c != null )  {
         sb.append ( " Control unter Mauszeiger: " + c.getControlID() );
      }

      return sb.toString();
   }

   // ----------------------------------------------------------------
   public void keyPressed( KeyEvent e )
   {

      // Handles frame-level key combinations. Consumed events are ignored, and F10 is always
      // consumed. Menu shortcut + W closes the frame when GarviNia.isMac() is true and canClose
      // allows it. Ctrl or Meta with an F-key opens diagnostic and tracing tools. Hotkeys meant
      // for the backend are handled in keyReleased, not here.
      if ( e.isConsumed() ) { return; }

      // Consuming F10 here, in keyTyped and in keyReleased keeps later listeners that check
      // isConsumed from acting on it.
      if ( e.getKeyCode() == KeyEvent.VK_F10 ) { e.consume(); }

      // menu shortcut key + W closes the window on Mac OS
      if (GarviNia.isMac() && e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() 
         && e.getKeyCode() == KeyEvent.VK_W && canClose() ) {
         dispose();
      }
      
      // Ctrl and Meta are treated alike, so each F-key works with either modifier; Shift may be
      // held as well.
      if ( (e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK ||
         (e.getModifiers() & KeyEvent.META_MASK) == KeyEvent.META_MASK ) {
         
         switch ( e.getKeyCode() ) {
            case KeyEvent.VK_F1: {
               // A dialog is created only when none is open; otherwise the key is just consumed.
               if ( myInfoMessageDialog == null ) {
                  JOptionPane messagePane = new JOptionPane( createInfoDialogMessage(), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION );

                  myInfoMessageDialog = messagePane.createDialog( this, "Maske" );
                  myInfoMessageDialog.setResizable( true );

                  // refreshes the message until the dialog is closed
                  new Thread() {
                     // Polls every two seconds until the option pane holds a value other than
                     // UNINITIALIZED_VALUE, which JOptionPane sets once the user answers or closes
                     // the dialog. Each round rebuilds the message through JGSwingCmd.
                     public void run() {
                        while ( messagePane.getValue() == JOptionPane.UNINITIALIZED_VALUE ) {
                           new JGSwingCmd() {
                              public void run() {
                                 messagePane.setMessage( createInfoDialogMessage() );
                                 messagePane.revalidate();
                              }
                           }
                           .go();
                           try {
                              Thread.sleep( 2000 );
                           }
                           catch ( InterruptedException ie ) {}
                        }
                        System.out.println( "Thread exited" );
                        // After the loop ends, the dialog is disposed and the static reference is
                        // cleared through JGSwingCmd, so the next Ctrl+F1 can open a new dialog.
                        new JGSwingCmd() {
                           public void run() {
                              myInfoMessageDialog.dispose();
                              myInfoMessageDialog = null;
                           }
                        }
                        .go();
                     }
                  }
                  .start();

                  // Non-modal and always on top, so the form stays usable while the dialog remains
                  // visible, and setVisible returns at once.
                  myInfoMessageDialog.setModal( false );
                  myInfoMessageDialog.setAlwaysOnTop( true );

                  myInfoMessageDialog.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
                  myInfoMessageDialog.setVisible( true );
               }
               e.consume();
               break;
            }
            case KeyEvent.VK_F2: { 
               // Ctrl+F2 ends every open event transaction of the current input manager at once.
               getInputManager().endAllEventTransactions(); 
               break;
            }
            case KeyEvent.VK_F3: { 
               // Ctrl+F3 starts recording AWT events for this frame, passing F4 as the key
               // argument; Ctrl+F5 replays the recorded events.
               VWEventTracer.startTracingAWTEvents( this, KeyEvent.VK_F4 );
               break;
            }            
            case KeyEvent.VK_F5: { 
               VWEventTracer.runRecordedEvents( this );
               break;
            }
            case KeyEvent.VK_F6: {
               // Ctrl+F6 sends a "ye" event for the form only when the front server's protocol is
               // 104 or later.
               if( this.getGui().getFrontServer().getProtocol() >= 104) {
                  myGui.sendEventDirect( getInputManager(), getFormName() + "." + "ye", "" );
               }
               e.consume();
               break;
            }
            case KeyEvent.VK_F9: {
               // if shift is pressed, show mouse position
               if ( ( e.getModifiers() & KeyEvent.SHIFT_MASK ) == KeyEvent.SHIFT_MASK ) {
                  // Ctrl+Shift+F9 toggles the mouse position display. Turning it on saves the
                  // current title into myTitle and shows a fixed text; turning it off restores
                  // myTitle.
                  myDisplayMousePosition = !myDisplayMousePosition;
                  if ( !myDisplayMousePosition ) {
                     super.setTitle( myTitle );
                  }
                  else {
                     myDisplayMousePosition = true;
                     myTitle = super.getTitle();
                     super.setTitle( "Eingeschaltet" );
                  }
               }
               else {
                  // Plain Ctrl+F9 lets the user pick a macro file and plays it on a new thread.
                  // Exceptions thrown while the player is created are shown in an error dialog;
                  // anything thrown during playback happens on that new thread.
                  JFileChooser fileChooser = new JFileChooser();
                  fileChooser.setDialogTitle( "Makrodatei öffnen..." );
                  int returnVal = fileChooser.showOpenDialog( this );
                  if ( returnVal == JFileChooser.APPROVE_OPTION ) {
                     try {
                        new Thread( new PduiMacroPlayer( this, fileChooser.getSelectedFile().getAbsolutePath() ) ).start();
                     }
                     catch ( Exception ex ) {
                        JOptionPane.showMessageDialog( this, ex.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE );
                     }
                  }
               }
               break;
            }
            default:
               break;
         }
      }
   }

   /**
    * A key syncs only if its KeyInfo says so. It is looked up first in this form's hotkey options
    * and then in the global options; a key unknown to both does not sync.
    */
   public boolean isKeySyncing( PduiKey key ) {
      boolean sync = false;
      PduiHotkeyOptions.KeyInfo keyInfo = getHotkeyOptions().findAlias( key );
      if ( keyInfo != null )
         sync = keyInfo.sync;
      else {
         keyInfo = myGui.getOptions().hotKeys.findAlias( key );
         if ( keyInfo != null )
            sync = keyInfo.sync;
      }
      return sync;
   }

   // ----------------------------------------------------------------
   public void keyReleased( KeyEvent e )
   {
      // Sends hotkeys to the backend and must run on the Swing thread. Consumed events, and any
      // key with Alt held, are dropped first. A waiting getKey request then takes the key. After
      // that, unless the input manager treats it as a delete-record or insert-record key, the
      // shortcut table decides what happens.
      Checker.assertSwingThread();

      if ( e.isConsumed() ) { return; }

      if ( ( e.getModifiers() & KeyEvent.ALT_MASK ) == KeyEvent.ALT_MASK ) {
         e.consume();
         return;
      }

      if ( myGetKeyPending != null ) {
         // a pending getKey() request receives this key
         int code = FglKeyVal.getKeyVal( e );
         // The key value is handed over, the packet runs, and the glass pane is hidden and stops
         // listening, so each getKey request receives exactly one key.
         myGetKeyPending.setArgument( new Integer( code ) );
         myGetKeyPending.run();
         myGetKeyPending = null;
         getGlassPane().setVisible( false );
         getGlassPane().removeKeyListener( this );
         e.consume();
         return;
      }

      if ( !( getInputManager().isDeleteRecordKey( e, 402 ) ) &&
             ( !getInputManager().isInsertRecordKey( e, 402 ) ) ) {
         Integer eventCode;
         // The table is searched by key code and Ctrl state only; other modifiers do not change
         // the result.
         eventCode = myShortCutTable.getEventCode( e.getKeyCode(),
                                                   e.isControlDown() );

         // A key with an event code goes to the backend as a "zc" event carrying that code, after
         // the last key has been recorded in the input manager. The first registered entry is
         // passed along when it is a control, so the list must not be empty.
         if ( eventCode != null ) {
            PduiKey key = new PduiKey( e.getKeyCode(), e.isControlDown() );
            boolean sync = isKeySyncing(key);
            ArrayList controls = myShortCutTable.getRegisteredControls( e.getKeyCode(),
                                 e.isControlDown() );
            e.consume();
            getInputManager().setLastKey( key.getFglCode() );
            if ( controls.get( 0 ) instanceof PduiControl )
               controlTriggersEvent( (PduiControl) ( controls.get( 0 ) ), "zc", eventCode.toString(), sync );
            else
               controlTriggersEvent( null, "zc", eventCode.toString(), sync );
         }

         else {
            // allow for clicking more than one button
            ArrayList controls = myShortCutTable.getRegisteredControls( e.getKeyCode(), e.isControlDown() );
            // A key without an event code clicks every control registered for it, skipping null
            // entries, so several buttons can share one key.
            for ( int i = 0; i < controls.size(); i++ ) {
               PduiControl c = (PduiControl) controls.get( i );
               if ( c != null )
                  c.click();
            }
            if ( e.getKeyCode() == KeyEvent.VK_F10 ) { e.consume(); }
         }
      }
   }

   // ----------------------------------------------------------------
   public void keyTyped( KeyEvent e )
   {
      if ( e.getKeyCode() == KeyEvent.VK_F10 ) { e.consume(); }
   }

   /**
    * Shorthand with no start field, no wrapping and a fresh input manager.
    */
   public void pushEnabledControlSet( ArrayList set, PduiScreenRecord forScreenRecord, int mode )
   {
      pushEnabledControlSet( set, forScreenRecord, mode, "", false, new PduiInputManager( this ) );
   }

   /**
    * Makes a new set of controls and keys the active one and greys out the set below. Four
    * parallel lists (sets, modes, screen records, wrap flags) and the input manager stack each
    * grow by one entry, and one focus position is saved; popEnabledControlSet and
    * reactivateEnabledControls undo this. The whole push runs through JGSwingCmd.go.
    */
   public void pushEnabledControlSet( final ArrayList set,
                                      final PduiScreenRecord forScreenRecord,
                                      final int mode,
                                      final String startField,
                                      final boolean isWrapped,
                                      final PduiInputManager newInputManager ) {
      new JGSwingCmd() {
         public void run() {
            // The focus of the still-current manager is saved before anything changes;
            // reactivateEnabledControls restores it when this set is popped.
            mySavedFocusPositions.add( getInputManager().getFocusedControl() );
            // Only the set directly below is disabled; deeper sets were disabled when they were
            // covered.
            if ( !myEnabledControlsStack.isEmpty() ) {
               ArrayList lastSet = (ArrayList) myEnabledControlsStack.get( myEnabledControlsStack.size() - 1 );
               enableObjects( lastSet, false, null );
            }

            // In screen record mode, controls other than buttons are only bound to the screen
            // record and not enabled here; buttons, keys and any other entries are enabled as
            // usual.
            if ( !newInputManager.isScreenRecordMode() )
               enableObjects( set, true, forScreenRecord );
            else {
               ArrayList nonControls = new ArrayList();
               for ( int i = 0; i < set.size(); i++ ) {
                  if ( set.get( i ) instanceof PduiControl && ( !( set.get( i ) instanceof PduiButton ) ) )
                     ( (PduiControl) ( set.get( i ) ) ).setActiveScreenRecord( forScreenRecord );
                  else
                     nonControls.add( set.get( i ) );
               }
               enableObjects( nonControls, true, forScreenRecord );
            }

            // A copy is stored, so later changes to the caller's list leave the stack unchanged;
            // the focus cycle below is built from the caller's list.
            myEnabledControlsStack.add( set.clone() );
            myControlModeStack.add( new Integer( mode ) );
            myScreenRecordStack.add( forScreenRecord );
            myIsWrappedStack.add( new Boolean( isWrapped ) );

            // The new manager becomes current only after the sets are switched. It then gets the
            // wrap flag and a focus cycle over the set, starting at startField.
            pushInputManager( newInputManager );
            getInputManager().setIsWrapped( isWrapped );
            getInputManager().createFocusCycle( set, startField );
            // The toolbar is refreshed after enableObjects has updated the shortcut table, and an
            // active lock is applied to the new set as well.
            refreshToolbar();
            if ( myLockState == 2 ) {
               lockNonKeyFields( true );
            }
         }
      }
      .go();
   }

   /**
    * Switches each distinct entry once and binds each control to forRecord; callers pass null when
    * disabling. Duplicates are found through equals and hashCode, and because each entry is stored
    * as its own value, contains behaves like containsKey here.
    */
   private void enableObjects( ArrayList set, boolean flag, PduiScreenRecord forRecord )
   {
      Hashtable visited = new Hashtable();
      for ( int i = 0; i < set.size(); i++ )
      {
         Object o = set.get( i );
         if ( !visited.contains( o ) ) {
            visited.put( o, o );
            enableObject( o, flag );
            if ( o instanceof PduiControl ) {
               ( (PduiControl) o ).setActiveScreenRecord( forRecord );
            }
         }
      }
   }

   /**
    * Ends the current control set. The prompt status line is switched back if needed, the top set
    * is disabled or unbound from its screen record, and all four lists and the input manager stack
    * shrink by one. The manager below then ends its event transaction while a mode is still
    * active, and reactivateEnabledControls restores the set below. On an empty stack only the last
    * two steps run.
    */
   public void popEnabledControlSet()
   {

      if (getActiveControlMode() == MODE_PROMPT) {
          myStatusBar.switchToStatusMode();
       }
      
      if ( !myEnabledControlsStack.isEmpty() ) {
         ArrayList lastSet = (ArrayList) myEnabledControlsStack.get( myEnabledControlsStack.size() - 1 );

         // getInputManager still returns the manager of the set being removed, so its screen
         // record mode decides how the set is undone, as in pushEnabledControlSet.
         if ( !getInputManager().isScreenRecordMode() )
            enableObjects( lastSet, false, null );
         else {
            ArrayList nonControls = new ArrayList();
            for ( int i = 0; i < lastSet.size(); i++ ) {
               if ( lastSet.get( i ) instanceof PduiControl && ( !( lastSet.get( i ) instanceof PduiButton ) ) )
                  ( (PduiControl) ( lastSet.get( i ) ) ).setActiveScreenRecord( null );
               else
                  nonControls.add( lastSet.get( i ) );
            }
            enableObjects( nonControls, false, null );
         }
         myEnabledControlsStack.remove( lastSet );
         myControlModeStack.remove( myControlModeStack.size() - 1 );
         myScreenRecordStack.remove( myScreenRecordStack.size() - 1 );
         myIsWrappedStack.remove( myIsWrappedStack.size() - 1 );
         popInputManager();

      }
      // After the pop, the manager below ends its open event transaction, unless no control set
      // remains.
      if (getActiveControlMode() != PduiFrame.MODE_UNDEFINED && getInputManager() != null) {
         getInputManager().endEventTransaction( "" );
      }
      reactivateEnabledControls();
   }

   /**
    * Makes the current top input manager the global focus manager; showPacked calls it after pack.
    */
   public void installFocusManager()
   {
      GarviNia.setFocusManager( getInputManager() );
   }

   /**
    * Re-enables the top set together with its screen record, refreshes the toolbar, restores the
    * wrap flag and then restores the focus saved when the set above was pushed. That saved focus
    * is used only if its control is enabled. When no set remains or nothing was saved, the glass
    * pane requests focus through goLater instead.
    */
   public void reactivateEnabledControls()
   {
      if ( !myEnabledControlsStack.isEmpty() ) {
         PduiScreenRecord forRecord = getActiveScreenRecord();
         ArrayList lastSet = (ArrayList) myEnabledControlsStack.get( myEnabledControlsStack.size() - 1 );
         enableObjects( lastSet, true, forRecord );
      }
      // refreshToolbar reads the active keys from the shortcut table, which enableObjects has just
      // updated.
      refreshToolbar();// Need to do this AFTER enableObject() !
      if ( !myIsWrappedStack.isEmpty() ) {
         boolean isWrapped = ( (Boolean) myIsWrappedStack.get( myIsWrappedStack.size() - 1 ) ).booleanValue();
         getInputManager().setIsWrapped( isWrapped );
      }

      if ( !myEnabledControlsStack.isEmpty() && mySavedFocusPositions.size() > 0 ) {
         int last = mySavedFocusPositions.size() - 1;
         PduiFocusPos pos = (PduiFocusPos) mySavedFocusPositions.get( last );
         mySavedFocusPositions.remove( last );

         // restore the saved focus if its control is enabled
         if ( pos.getControl() != null && pos.getControl().isEnabled() ) {
            getInputManager().setFocusTo( pos.getControl(),
                                          pos.getLine(),
                                          false,
                                          false,
                                          0,
                                          false
                                        );
         }
      }

      else {
         new JGSwingCmd() {
            public void run() { getGlassPane().requestFocus(); }
         }
         .goLater();
      }
   }

   /** Get the active control set from the top of the control
   stack.
   * @return the active control set. can return null!
   */
   public ArrayList getActiveControlSet()
   {
      if ( myEnabledControlsStack.isEmpty() )
         return null;
      return (ArrayList) ( myEnabledControlsStack.get( myEnabledControlsStack.size() - 1 ) );
   }

   /** enables or disables an object. */
   public void enableObject( Object o, boolean enable )
   {
      // A control is enabled unless the frame is in lock state 2 and the control is not a key
      // field; disabling always applies. A key is resolved to its KeyInfo, first through this
      // form's hotkey options (findAlias) and then through the global options (find). The alias
      // receives the key's event code and is the entry switched in the shortcut table; keys
      // without a KeyInfo are switched as they are. Other objects are ignored.
      if ( o instanceof PduiControl ) {
         PduiControl c = (PduiControl) o;
         if ( enable )
         {
            if (getLock() != 2 || getInputManager().isKeyField( c )) {
               c.enable();
            }
            
         }
         else
            c.disable();
      }

      else

         if ( o instanceof PduiKey ) {
            PduiKey key = (PduiKey) o;
            PduiHotkeyOptions.KeyInfo keyInfo = getHotkeyOptions().findAlias( key );
            if ( keyInfo == null )
               keyInfo = myGui.getOptions().hotKeys.find( key );
            if ( keyInfo != null ) {
               keyInfo.alias.setEventCode( key.getEventCode() );
               myShortCutTable.setKeyActive( keyInfo.alias, enable );
            }
            else
               myShortCutTable.setKeyActive( key, enable );
         }
   }

   public PduiShortCutTable getShortcutTable()
   {
      return myShortCutTable;
   }

   // ---------------------------------------------------------------
   public int getActiveControlMode()
   {
      // Returns MODE_UNDEFINED on an empty stack and at design time.
      if ( myControlModeStack.isEmpty() || isDesignTime() )
         return MODE_UNDEFINED;
      return ( (Integer) ( myControlModeStack.get( myControlModeStack.size() - 1 ) ) ).intValue();
   }

   // ---------------------------------------------------------------
   public PduiScreenRecord getActiveScreenRecord()
   {
      if ( myScreenRecordStack.isEmpty() )
         return null;
      return (PduiScreenRecord) ( myScreenRecordStack.get( myScreenRecordStack.size() - 1 ) );
   }

   // ---------------------------------------------------------------
   public void resetEnabledControls()
   {
      // Resets every control of the top set; keys in the set fail the cast and are skipped. On an
      // empty stack nothing happens.
      if ( !myEnabledControlsStack.isEmpty() ) {
         ArrayList lastSet = (ArrayList) myEnabledControlsStack.get( myEnabledControlsStack.size() - 1 );
         for ( int i = 0; i < lastSet.size(); i++ )
            try {
               PduiControl c = (PduiControl) lastSet.get( i );
               c.reset();
            }
            catch ( ClassCastException e ) {
            }
      }
   }

   // ---------------------------------------------------------------
   public PduiInputManager getInputManager()
   {
      // may happen during tear down
      if ( myInputManagerStack.isEmpty() ) { return null; }
      return (PduiInputManager) myInputManagerStack.get( myInputManagerStack.size() - 1 );
   }

   // ---------------------------------------------------------------
   public PduiScreenRecordManager getScreenRecordManager()
   {
      return myScreenRecordManager;
   }

   public void setScreenRecordManager( PduiScreenRecordManager mngr ) {
      myScreenRecordManager = mngr;
      // A visible frame binds the new manager's screen records to its controls at once; otherwise
      // showPacked or showUnpacked does so.
      if ( isVisible() ) mngr.associateControls( this );
   }

   // ---------------------------------------------------------------
   public PduiHotkeyManager getHotkeyManager() {
      return myHotkeyManager;
      }
   // ---------------------------------------------------------------
   public PduiHelpText getHelpText()
   {
      return myHelpText;
   }

   // ---------------------------------------------------------------
   public void setHelpText( PduiHelpText h ) {
      myHelpText = h;
   }

   // ---------------------------------------------------------------
   public PduiHotkeyOptions getHotkeyOptions() {
      return myHotkeyOptions;
   }
   // ---------------------------------------------------------------
   public void setHotkeyOptions( PduiHotkeyOptions o ) {
      myHotkeyOptions = o;
   }

   // ---------------------------------------------------------------
   public void clear()
   {
      // Resets the edit fields, matched edits and check boxes of the whole form, leaving other
      // controls as they are, then empties the input manager's content cache.
      for ( int i = 0; i < myAllControls.size(); i++ )
      {
         PduiControl control = (PduiControl) ( myAllControls.get( i ) );
         if ( ( control instanceof PduiEditText ) ||
               ( control instanceof PduiMatchedEdit ) ||
               ( control instanceof PduiCheckBox )
            )
            control.reset();
      }
      getInputManager().clearContentCache();
   }

   // ---------------------------------------------------------------
   public void displayData( ArrayList fieldNames,
                            ArrayList values,
                            ArrayList fieldTypes,
                            DisplayAttributes attributes,
                            boolean syncFields
                          )
   {
      // Only indices present in all three lists are shown, so extra names are skipped. The same
      // attributes apply to every field.
      for ( int i = 0; i < fieldNames.size(); i++ )
      {
         if ( i < fieldNames.size() && i < values.size() && i < fieldTypes.size() ) {
            displayData( (String) ( fieldNames.get( i ) ),
                         (String) values.get( i ),
                         (String) fieldTypes.get( i ),
                         attributes,
                         syncFields
                       );
         }
      }
   }

   // ---------------------------------------------------------------
   public void displayData( ArrayList fieldNames,
                            ArrayList values,
                            ArrayList fieldTypes,
                            ArrayList attributes,
                            boolean syncFields
                          )
   {
      // Like the version above, but each field gets the attributes found at the same index in the
      // list.
      for ( int i = 0; i < fieldNames.size(); i++ )
      {
         if ( i < fieldNames.size() && i < values.size() && i < fieldTypes.size() ) {
            displayData( (String) ( fieldNames.get( i ) ),
                         (String) values.get( i ),
                         (String) fieldTypes.get( i ),
                         (DisplayAttributes) attributes.get( i ),
                         syncFields
                       );
         }
      }
   }

   // ---------------------------------------------------------------
   public void clear( ArrayList fieldNames )
   {
      for ( int i = 0; i < fieldNames.size(); i++ )
         clear( (String) ( fieldNames.get( i ) ) );
   }

   // ---------------------------------------------------------------
   public void clear( String fieldName )
   {
      // A name with '@' clears one line of the matching edit, matched-edit and check-box controls,
      // so "scr.f1@3" clears line index 2. Without '@', every line's cache entry is set to null
      // and the control is reset. Controls of other types are reset, whatever the index.
      ArrayList controls = findControlsByName( fieldName );
      PduiControl control;
      int index = -1;
      if ( fieldName.indexOf( '@' ) >= 0 )
         index = getIndexFromFieldname( fieldName ) - 1;

      for ( int i = 0; i < controls.size(); i++ )
      {
         control = (PduiControl) ( controls.get( i ) );
         if ( ( control instanceof PduiEditText ) ||
               ( control instanceof PduiMatchedEdit ) ||
               ( control instanceof PduiCheckBox )
            ) {
            PduiMultiLineControl c = (PduiMultiLineControl) control;
            if ( index >= 0 )
               c.setText( "", index );
            else {
               for ( int l = 0; l < c.getLineCount(); l++ )
                  getInputManager().updateContentCache( new PduiFocusPos( control, l ), null );
               control.reset();
            }
         }
         else
            control.reset();
      }
   }

   // ---------------------------------------------------------------
    public PduiControl findControlById( String id ) {
        // Looks in the map built by rehashMembers; an unknown ID gives null.
        return (PduiControl) myAllControlIds.get( id );
    }

   // ---------------------------------------------------------------
   /**
   * Finds the chart, clears the data and recreates empty chart.
   * @param name charts name//id
   * @return true, if chart was cleared, false otherwise
   */
   public boolean clearChart( String name )
   {
      // Only the part before the first dot names the chart, so "c1.x@2" clears chart "c1". Returns
      // false when no chart has that name.
      int dot = name.indexOf( '.' );
      if ( dot >= 0 )
         name = name.substring( 0, dot );

      PduiChart chart = (PduiChart) myAllCharts.get( name );
      if ( chart == null )
         return false;

      chart.clear();
      return true;
   }

   /**
   * Fetches the chart found in the charts Hashmap
   *
   * @param name charts name//id
   * @return PduiChart
   */
   public PduiChart getChart( String name ) {

      // Uses the full name without cutting at a dot, unlike clearChart and updateChart; returns
      // null when no chart has that name.
      PduiChart chart = (PduiChart) myAllCharts.get( name );

      return chart;
   }

   // ---------------------------------------------------------------
   public boolean updateChart( String name,
                               final PduiChart.ChartType type,
                               final String xlabel,
                               final String ylabel,
                               final String zlabel,
                               final String title,
                               final boolean needResult
                             )
   {
      // Cuts the name at the first dot, like clearChart. The type, axis labels and title are
      // applied and the chart is rebuilt through JGSwingCmd.go, which returns the jgresult set
      // inside run: here, the result of recreateChart.
      int dot = name.indexOf( '.' );
      if ( dot >= 0 )
         name = name.substring( 0, dot );

      final PduiChart chart = (PduiChart) myAllCharts.get( name );
      if ( chart == null )
         return false;
      Boolean result = (Boolean) new JGSwingCmd() {
         public void run() {
            chart.setType( type );
            chart.setAxisLabels( xlabel, ylabel, zlabel );
            chart.setTitle( title );
            jgresult = new Boolean( chart.recreateChart( needResult ) );
         }
      }
      .go();
      return result.booleanValue();
   }

   // ---------------------------------------------------------------
   public boolean printChart( String name, boolean needResult )
   {
      // Cuts the name at the first dot and returns false for an unknown chart, otherwise whatever
      // chart.print returns.
      int dot = name.indexOf( '.' );
      if ( dot >= 0 )
         name = name.substring( 0, dot );

      PduiChart chart = (PduiChart) myAllCharts.get( name );
      if ( chart == null )
         return false;

      return chart.print( needResult );
   }
   
   /**
    * Routes a value to a chart when the name has the form chart.<part>@<row>, with both a dot and
    * an '@'. The row after '@' is 1-based and passed on 0-based, and the first character after the
    * dot picks the field number. Returns false, so displayData handles the name itself, when
    * either mark is missing or no chart has that name. Non-numeric parts throw
    * NumberFormatException, which is not caught here.
    */
   private boolean setChartData( String fieldName, String value ) {
      int dot = fieldName.indexOf( '.' );
      int at = fieldName.indexOf( '@' );
      if ( dot >= 0 && at >= 0 ) {
         String chartName = fieldName.substring( 0, dot );
         PduiChart chart = (PduiChart) myAllCharts.get( chartName );
         if ( chart == null )
            return false;
         
         int field = 0;
         switch ( fieldName.charAt( dot + 1 ) ) {
            case 'f':
               // f<n> maps to field 4 + n − 1, so "c1.f2@5" sets field 5, row 4.
               field = 4 + Integer.parseInt( 
                     fieldName.substring( dot + 2, at ) ) - 1;
               break;
            case 'x':
               field = 1;
               break;
            case 'y':
               field = 2;
               break;
            case 'z':
               field = 3;
               break;
            case 'r':
               field = 400;
               break;
            case 'm':
               field = 401;
               break;
            case 'e':
               field = 402;
               break;
            case 's':
               field = 403;
               break;
            case 'P':
               field = 405;
               break;
            case 'p':
               field = 404;
               break;               
            case 'c': // changes in various color legends field names                    
               switch ( fieldName.charAt( dot + 2 ) ) {
                  case 'p':
                     // A 'c' followed by p, t or l adds n − 1 to 300, 200 or 100 respectively, so
                     // "c1.cl3@1" sets field 102, row 0.
                     field = 300 +
                     Integer.parseInt( fieldName.substring( dot + 3, at ) ) - 1;
                     chart.setData( field, Integer.parseInt( 
                        fieldName.substring( at + 1 ) ) - 1, value );
                     return true;
                  case 't':
                     field = 200 +
                     Integer.parseInt( fieldName.substring( dot + 3, at ) ) - 1;
                     chart.setData( field, Integer.parseInt( 
                        fieldName.substring( at + 1 ) ) - 1, value );
                     return true;
                  case 'l':
                     field = 100 +
                     Integer.parseInt( fieldName.substring( dot + 3, at ) ) - 1;
                     chart.setData( field, Integer.parseInt( 
                        fieldName.substring( at + 1 ) ) - 1, value );
                     return true;
                  // A 'c' followed by any other character keeps field 0.
                  default:
                     chart.setData( field, Integer.parseInt( 
                        fieldName.substring( at + 1 ) ) - 1, value );
                     return true;                           
               }                     
            // Any other letter after the dot also writes field 0.
            default:
               field = 0;
               break;
         }
         chart.setData( field, Integer.parseInt( 
            fieldName.substring( at + 1 ) ) - 1, value );
         return true;
      }
      return false;
   }

   // ---------------------------------------------------------------
   public void displayData( String fieldName,
                            String value,
                            String type,
                            DisplayAttributes attributes,
                            boolean syncFields
                          )
   {
      // Chart fields are handled first and stop here. Each control matching the name then gets the
      // type, text and attributes, is synced when asked, has its content cache entry updated and,
      // if it holds focus, refreshes its focus state.
      if ( setChartData( fieldName, value ) ) { return; }
      
      PduiControl control;
      ArrayList controls = findControlsByName( fieldName );
      for ( int i = 0; i < controls.size(); i++ )
      {
         control = (PduiControl) ( controls.get( i ) );
         int line = 0;
         if ( control != null ) {
            if ( ( control instanceof PduiMultiLineControl ) && ( value.indexOf( '\n' ) < 0 ) ) {
               line = getIndexFromFieldname( fieldName )-1;
               if ( ( (PduiMultiLineControl) control ).getLineCount() == 1 )
                  line = 0;
               control.setDbType( type, line );
               control.setText( value, line );
               ( (PduiMultiLineControl) control ).setAttributes( attributes, line );
            }
            else {
               control.setDbType( type );
               control.setText( value );
               control.setAttributes( attributes );
            }

            if ( syncFields ) getInputManager().syncField( control, line, null );
            getInputManager().updateContentCache( new PduiFocusPos( control, line ), value );
            if ( control.hasFocus() )
               control.focusGained( false );
         }
      }
   }

   // ---------------------------------------------------------------
   private ArrayList findUnqualifiedControlsByName( String name )
   {
      // Drops everything from '@' on and asks each named control whether it matches. Each control
      // appears at most once, and the result is never null but may be empty.
      ArrayList result = new ArrayList();
      int at = name.indexOf( "@" );
      if ( at >= 0 ) name = name.substring( 0, at );
      PduiControl c;
      for ( int i = 0; i < myAllNamedControls.size(); i++ ) {
         c = (PduiControl) myAllNamedControls.get( i );
         if ( c.matchesName( name ) ) {
            if ( !result.contains( c ) )
               result.add( c );
         }
      }
      return result;
   }

   // ---------------------------------------------------------------
   /**
   * extracts the index number from a fieldname.
   * if there is no index, the default, 1, is returned.
   * @param name the name, for example, acus.name@3
   * @return the index 3 in the example.
   */
   public static int getIndexFromFieldname( String name )
   {
      // A non-numeric index after the last '@' throws NumberFormatException, and so does a
      // trailing '@' with nothing after it.
      int at = name.lastIndexOf( "@" );
      if ( at < 0 ) return 1;
      return Integer.parseInt( name.substring( at + 1, name.length() ) );
   }

   // ---------------------------------------------------------------
   /**
   * extracts the record name from a fieldname.
   * if the field is unqualified, an empty string is
   * returned
   * @param name the name, for example, tstee.f1
   * @return the record, tstee in the example.
   */
   public static String getRecordFromFieldname( String name )
   {
      // Uses the first dot, so "a.b.c" gives "a".
      int dot = name.indexOf( "." );
      if ( dot < 0 ) return "";
      return name.substring( 0, dot );
   }

   // ---------------------------------------------------------------
   private PduiControl findFirstVisibleControl( ArrayList controlSet )
   {
      // Picks the non-hidden control with the smallest depth; on equal depth the earlier one wins.
      // Entries that are not controls are skipped, and null is returned when nothing qualifies.
      PduiControl result = null, c;
      int bestDepth = 0, depth;

      for ( int i = 0; i < controlSet.size(); i++ ) {
         if ( controlSet.get( i ) instanceof PduiControl ) {
            c = (PduiControl) controlSet.get( i );
            depth = c.getDepth();
            if ( ( !c.isHidden() ) && ( result == null || depth < bestDepth ) ) {
               result = c;
               bestDepth = depth;
            }
         }
      }
      return result;
   }

   // ---------------------------------------------------------------
   /**
   * adjacent equal elements in a control set are merged to one element.
   * It is not permissible to sort the controls because only
   * neighboring elements are compared.
   * @param set set of controls
   */
   public void consolidateControlSet( ArrayList set )
   {
      String name = "";
      PduiControl c1, c2;

      int i = 0;
      // Only neighbours are compared. After a removal, i stays put so the new neighbour is
      // compared as well: [a1, a2 hidden, b] loses a2 and then compares a1 with b.
      while ( i < set.size() - 1 ) {
         if ( set.get( i ) instanceof PduiControl &&  
              set.get( i+1 ) instanceof PduiControl ) {
            c1 = (PduiControl) set.get( i );
            c2 = (PduiControl) set.get( i + 1 );
            // Of two distinct controls with the same name, a hidden one is dropped first (the
            // second before the first), then a non-editable edit field. If neither rule applies,
            // both stay and a warning is printed.
            if ( c1 != c2 && c1.getName().equals( c2.getName() ) ) {
               if ( c2.isHidden() )
                  set.remove( i + 1 );
               else
                  if ( c1.isHidden() )
                     set.remove( i );
                  else
                     if ( c2 instanceof PduiEditText && !( (PduiEditText) c2 ).isDesignedEditable() )
                        set.remove( i + 1 );
                     else
                        if ( c1 instanceof PduiEditText && !( (PduiEditText) c1 ).isDesignedEditable() )
                           set.remove( i );
                        else {
                           System.out.println( "Warning: Control \"" + c1.getName() +  
                              "\" found more than once." + " Input might not work." );
                           i++;
                        }
            }

            else
               i++;
         }

         else
            i++;
      }
   }

   public void printStrings()
   {
      // Switches off timestamps on the print stream, then prints the strings of all controls and
      // of the hotkey options.
      TimestampPrintStream.setWriteTimeStamp( false );
      getMainGroup().printStrings();
      myHotkeyOptions.printStrings();
   }

   // ---------------------------------------------------------------
   public boolean createProperties( String prfpath, boolean warnIfExists )
   {
      // Writes the main group's translatable texts as key=value lines next to the form file. When
      // warnIfExists is set, the user is asked before an existing file is overwritten, and
      // declining returns false. Returns true after all entries are written, and false on an
      // IOException, which is printed.
      TimestampPrintStream.setWriteTimeStamp( false );
      HashMap<String, String> properties = getMainGroup().createProperties();
      // The ending ".prf" (also ".PRF") is replaced, and the properties file is written next to the form.
      File f = new File( prfpath.replaceAll( "(?i)\\.prf$", ".properties" ) );
      if ( warnIfExists && f.exists() &&
            JOptionPane.showConfirmDialog( this, "Wollen Sie die bestehende Datei überschreiben?", "Warnung", JOptionPane.YES_NO_OPTION )
               == JOptionPane.NO_OPTION ) {
         return false;
      }

      try ( FileOutputStream out = new FileOutputStream( f ) ) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
           // Lines are written in HashMap iteration order, using the default charset.
           out.write( ( entry.getKey() + "=" + entry.getValue() + "\n" ).getBytes() );
        }
        return true;
      }
      catch ( IOException ex ) {
         ex.printStackTrace();
      }
      
      return false;
   }

   // ---------------------------------------------------------------
   public ArrayList findControlsByName( String name )
   {
      // Dispatches on the form of the name. Without a dot, it is matched against all named
      // controls. With a dot and an '@', the screen record manager resolves it, falling back to
      // the unqualified search. With a dot only, the sorted name list is searched. The result is a
      // new list, possibly empty.
      if ( name.indexOf( "." ) < 0 ) {

         return findUnqualifiedControlsByName( name );
      }

      else
         if ( name.indexOf( "@" ) >= 0 ) {
            ArrayList result = new ArrayList();
            ArrayList tmp = myScreenRecordManager.findControlsByName( name, false );
            if ( tmp == null )
               tmp = findUnqualifiedControlsByName( name );
            if ( tmp == null )
               System.out.println( "Control not found: " + name + "." );
            else
               result.addAll( tmp );
            return result;
         }
         else {
            ArrayList result = new ArrayList();
            // Binary search with a probe control that holds only the name; this relies on
            // rehashMembers keeping myAllNamedControls sorted by the same compareTo.
            int pos = Collections.binarySearch( myAllNamedControls, new PduiControl( name ) );
            if ( pos < 0 ) {

               // A qualified name missing from the list is tried as a screen record field; with no
               // hit, a message is printed and an empty list is returned.
               ArrayList cs = myScreenRecordManager.findControlsByName( name, true );
               if (cs == null) {
               System.out.println( "Control not found (2): \""  + name + "\"");
                
               }
               else
                  result.addAll( cs);
               return result;
            }

            // The search may land anywhere inside a run of equal names, so the run is collected
            // forwards from pos and then backwards: in [a, b, b, b, c], a hit at index 2 adds
            // indices 2 and 3, then 1.
            for ( int i = pos; i < myAllNamedControls.size() && ( (PduiControl) myAllNamedControls.get( i ) ).getName().equals( name ); i++ ) {
               result.add( myAllNamedControls.get( i ) );
            }
            for ( int i = pos - 1; i >= 0 && ( (PduiControl) myAllNamedControls.get( i ) ).getName().equals( name ); i-- ) {
               result.add( myAllNamedControls.get( i ) );
            }
            return result;
         }
   }

   // ---------------------------------------------------------------
   /**
   * if there is no menu group yet, a menu group is created.
   * otherwise the menu group is just cleared.
   */
   public void createMenuGroup()
   {
      // Reuses the menu group by emptying it and clearing its selected radio button, or else
      // creates a radio-button group bound to this frame and inserts it as the first member of the
      // main group.
      if ( myMenuGroup != null ) {
         myMenuGroup.removeAll();
         myMenuGroup.setActiveRadioButton( null );
      }
      else {
         myMenuGroup = new PduiGroup( 1, 0, false );
         myMenuGroup.useRadioButtons( true );
         myMenuGroup.setMainFrame( this );
         getMainGroup().add( 0, myMenuGroup );
         myMenuGroup.setDesignTime( false );
      }
   }

   // ---------------------------------------------------------------
   /**
   * determines whether the menu group is part of the main group. Note
   * that this is not a property of the static form.
   * @param flag if true, the group is removed from the main group,
   * else added to it.
   */
   public void setMenuGroupVisible( boolean flag )
   {
      // true removes the menu group from the main group when it is a member; false puts it back as
      // the first member when it is not. Other combinations, and a missing menu group, change
      // nothing.
      if ( myMenuGroup == null )
         return;
      if ( flag && getMainGroup().hasMember( myMenuGroup ) )
         getMainGroup().remove( myMenuGroup );
      else
         if ( !flag && !getMainGroup().hasMember( myMenuGroup ) )
            getMainGroup().add( 0, myMenuGroup );
   }

   // ---------------------------------------------------------------
   /**
   * create a menu entry button.
   * @param name name of the button
   * @param hint tooltip hint.
   * @param helpText helptext to be shown
   * @return the generated button.
   */
   public PduiControl createMenuEntry( String name, String hint, String helpText )
   {
      // Creates the menu group on first use, then appends a focusable run-time button named after
      // the entry. An empty hint sets no tooltip; the help text is set as given.
      if ( myMenuGroup == null )
         createMenuGroup();
      PduiButton button = new PduiButton( name, 0L, true );
      button.setName( name );
      button.setMainFrame( this );
      if ( !hint.equals( "" ) )
         button.setHint( hint );
      button.setHelpText( helpText );
      myMenuGroup.add( button );
      button.setDesignTime( false );
      button.setFocusable( true );
      return button;
   }

   public PduiStatusBar getStatusBar()
   {
      return myStatusBar;
   }

   // ---------------------------------------------------------------
   public void getKey( PduiWorkPacket sendResult )
   {
      // Asks for the next key. Through JGSwingCmd.go, the glass pane is shown, takes focus and
      // sends its key events to this frame, and the packet waits in myGetKeyPending until
      // keyReleased delivers a key value.
      final PduiWorkPacket p = sendResult;

      new JGSwingCmd() {
         public void run() {
            getGlassPane().setVisible( true );
            getGlassPane().requestFocus();
            getGlassPane().addKeyListener( PduiFrame.this );
            myGetKeyPending = p;
         }
      }
      .go();
   }

   /**
   * creates the main grid using the minimal size given and adds it
   * to the main group.
   * @param size the minimal size.
   */

   protected void createMainGrid( Dimension size )
   {
      // The cast on the next line requires the new group's layout to be a PduiLayout4GL. Its
      // minimum size is set, the grid is appended to the main group and the tables are rebuilt.
      PduiGroup grid = new PduiGroup( 4 );
      grid.setMainFrame( this );

      ( (PduiLayout4GL) grid.getComponent().getLayout() ).setMinimumSize( size );
      getMainGroup().add( grid );
      rehashMembers();
   }

   public void displayAt( String text, int x, int y, DisplayAttributes attributes )
   {
      // Text is written into the outermost grid at position x, y; without a grid, only a message
      // is printed.
      PduiGroup grid = getMainGroup().getOutermostGrid();
      if ( grid == null )
         System.out.println( "No grid found for DISPLAY AT" );
      else
         grid.displayAt( text, x, y, attributes );
   }

   /**
    * Finds the first tabbed group with the given name in myAllControls and brings the named pane
    * to the front; an unknown name does nothing. movePane, enablePane, colorPane and hidePane
    * search the same way.
    */
   public void activatePane( String tabbedName, String paneName )
   {
      PduiTabbedGroup tabbed = null;
      for ( int i = 0; i < myAllControls.size() && tabbed == null; i++ ) {
         PduiControl c = (PduiControl) myAllControls.get( i );
         if ( c instanceof PduiTabbedGroup && c.getName().equals( tabbedName ) )
            tabbed = (PduiTabbedGroup) c;
      }

      if ( tabbed != null )
         tabbed.bringToFront( paneName );
   }
   
   /**
    * Moves the named pane to tab position pos within the first tabbed group of that name.
    */
   public void movePane( String tabbedName, String paneName, int pos )
   {
      PduiTabbedGroup tabbed = null;
      for ( int i = 0; i < myAllControls.size() && tabbed == null; i++ ) {
         PduiControl c = (PduiControl) myAllControls.get( i );
         if ( c instanceof PduiTabbedGroup && c.getName().equals( tabbedName ) )
            tabbed = (PduiTabbedGroup) c;
      }

      if ( tabbed != null )
         tabbed.moveTab( paneName, pos );
   }

   /**
    * Applies setVisible(show) to every control matching the name, following the rules of
    * findControlsByName.
    */
   public void showControl( String controlName, boolean show )
   {
      ArrayList controls = findControlsByName( controlName );
      for ( int i = 0; i < controls.size(); i++ ) {
         PduiControl c = (PduiControl) controls.get( i );
         c.setVisible( show );
      }
   }

   public void moveControl( final String controlName, final String anchorName )
   {
      new JGSwingCmd() {
         public void run() {
            // Runs through JGSwingCmd.go. The anchor name must match exactly one control; no match
            // or several matches only print a message, and nothing is moved.
            ArrayList anchors = findControlsByName( anchorName );
            if ( anchors.size() <= 0 ) {
               System.out.println( "Anchor \"" + anchorName + "\" not found." );
               return;
            }
            if ( anchors.size() > 1 ) {
               System.out.println( "Too many anchors found for \"" + anchorName + "\"" );
               return;
            }

            PduiControl anchor = (PduiControl) anchors.get( 0 );
            PduiGroup targetGroup = anchor.getParentGroup();
            ArrayList controls = findControlsByName( controlName );
            for ( int i = 0; i < controls.size(); i++ ) {
               PduiControl c = (PduiControl) controls.get( i );
               // Every matched control is moved into the anchor's group at the anchor's location (set
               // first: a 4GL grid places a member by its shape when adding it), so they end up stacked.
               c.setLocation( anchor.getLocation() );
               targetGroup.add( 0, c );
            }
         }
      }
      .go();
   }

   /**
    * Sets the background of every matching control through JGSwingCmd, passing null as the second
    * argument to setControlColor.
    */
   public void controlSetBg( final String name, final Color bg )
   {
      new JGSwingCmd() {
         public void run() {
            ArrayList controls = findControlsByName( name );

            for ( int i = 0; i < controls.size(); i++ ) {
               PduiControl c = (PduiControl) controls.get( i );
               c.setControlColor( bg, null );
            }
         }
      }
      .go();
   }

   /**
    * Sets the foreground directly on each matching control's Swing component, through JGSwingCmd.
    */
   public void controlSetFg( final String name, final Color fg ) {
      new JGSwingCmd() {
         public void run() {
            ArrayList controls = findControlsByName( name );
            for ( int i = 0; i < controls.size(); i++ ) {
                 PduiControl c = (PduiControl) controls.get( i );
                 c.getComponent().setForeground( fg );
            }
         }
      }       
      .go();
   }

   /**
    * Enables or disables one pane of the first tabbed group with that name.
    */
   public void enablePane( String tabbedName, String paneName, boolean enable )
   {
      PduiTabbedGroup tabbed = null;
      for ( int i = 0; i < myAllControls.size() && tabbed == null; i++ ) {
         PduiControl c = (PduiControl) myAllControls.get( i );
         if ( c instanceof PduiTabbedGroup && c.getName().equals( tabbedName ) )
            tabbed = (PduiTabbedGroup) c;
      }

      if ( tabbed != null )
         tabbed.setEnabled( paneName, enable );
   }

   public void colorPane( String tabbedName, String paneName, Color color )
   {
      PduiTabbedGroup tabbed = null;
      for ( int i = 0; i < myAllControls.size() && tabbed == null; i++ ) {
         PduiControl c = (PduiControl) myAllControls.get( i );
         if ( c instanceof PduiTabbedGroup && c.getName().equals( tabbedName ) )
            tabbed = (PduiTabbedGroup) c;
      }

      if ( tabbed != null ) {
         // Black is passed on as null; every other colour is passed as given.
         if ( color.equals( Color.black ) ) color = null;
         tabbed.setPaneColor( paneName, color );
      }
   }

   /**
    * Unknown tabbed group or pane names do nothing.
    */
   public void hidePane( String tabbedName, String paneName )
   {
      PduiTabbedGroup tabbed = null;
      for ( int i = 0; i < myAllControls.size() && tabbed == null; i++ ) {
         PduiControl c = (PduiControl) myAllControls.get( i );
         if ( c instanceof PduiTabbedGroup && c.getName().equals( tabbedName ) )
            tabbed = (PduiTabbedGroup) c;
      }

      if ( tabbed != null ) {
         int n = tabbed.findTabIndex( paneName );
         if ( n < 0 ) return; // not found
         PduiGroup g = tabbed.getGroup( n );
         tabbed.removeTab( paneName );
         g.setVisible( false ); // now hidden, not just offscreen
         // The pane's group stays in the main group, so its controls are still returned by getAll
         // and, after rehashMembers, can be found by name and ID.
         getMainGroup().add( g );
         rehashMembers();
      }
   }

   /** flags whether this frame is embedded into the designer. */
   public boolean isInProBuilderMode() {
      return myIsProBuilderMode;
   }

   /** flags whether this frame is embedded into the designer. */
   public void setIsProBuilderMode( boolean b ) {
      myIsProBuilderMode = b;
   }

   /**
   * if true, the frametitle shows the mouse cursor position,
   * toggled in the keyPressed() callback.
   * @return boolean state
   */
   public boolean isShowingMousePosition() {
       return myDisplayMousePosition;
   }

   /**
   * Searches the control at the given point instead of the PduiGroup that holds the Frame
   * @param point the point in relative Frame structure
   * @return the control (or null)
   */
   public PduiControl findControl(Point point) {
       // Delegates to the main group with a frame-relative point, the same kind of point held in
       // myCurrentMousePosition.
       return myGroup.findControl( point );
   }

   /**
    * Uses the last stored mouse position.
    */
   protected void showBalloonTip() {
       showBalloonTip(myCurrentMousePosition);
   }

   /**
   * Shows the BalloonTip (helptext) at the mouse position
   */
   protected void showBalloonTip(Point mousePos) {
       // Shows help for the control under mousePos, except at design time or while a tip is
       // already visible. The text is the assistant text of the nearest control or ancestor group
       // that has any, plus whatever the backend returns. The backend is asked with a "yf" event
       // carrying the original control's name and a data packet ID, and the packet's fill runnable
       // shows the tip.
       if ( isDesignTime() == false && myBalloonTip.isVisible() == false ) {
           PduiControl control = myGroup.findControl( mousePos );
           PduiControl controlOrg = control;
           if ( controlOrg == null ) { return; }
           // Climbs parent groups until one has assistant text; if none has any, the local part of
           // the text is empty.
           while ( control != null && control.getAssistantText().getTextCount() == 0 ) {
               // examine parent controls
               control = control.getParentGroup();
           }
           String helpText;
           if ( control != null ) {
               // The configured help module selects which assistant text is used.
               helpText = control.getAssistantText().getText( Gui.getOptions().helpModule );
           }
           else {
               helpText = "";
           }

           // Get information about the control from the 4GL server
           PduiDataPacket packet = getGui().createDataPacket( "provisioninfo", this );
           final String helpText1 = helpText;
           final PduiDataPacket packet1 = packet;
           Runnable showBalloonTip = new Runnable(){
               public void run() {
                   LatexEditor le = new LatexEditor();

                   // Local help text and backend text are joined and run through LatexEditor to
                   // get the HTML for the tip; empty content shows a fixed fallback message.
                   le.setContent( helpText1 + packet1.getContent() );
                   if ( le.getContent().isEmpty() == true ) { le.setContent( "Keine Hilfe verfügbar." ); }

                   myBalloonTip.setText( le.getHTMLContent() );

                   // The mouse point is frame-relative; adding the frame's own x and y gives
                   // screen coordinates, so mouse (40, 80) in a frame at (100, 200) places the tip
                   // at (140, 280).
                   Point balloonPointer = mousePos.getLocation();
                   balloonPointer.translate( getX(), getY() );
                   myBalloonTip.setLocation( balloonPointer );
                   myBalloonTip.show();
               }
           };
           packet.setFillRunnable( showBalloonTip );
           // The request names the control originally under the mouse, not the ancestor whose help
           // text was used.
           getGui().sendEventDirect( getInputManager(), getFormName() + "." + "yf" , controlOrg.getName(), -1, packet.getID() );
       }
   }
/**
* request helptext from backend server
* @param c control which is target of helptext request
* @return helptext as string. empty on error or no text.
*/
   private String getProvisionInfo( PduiControl c )
   {
       // Synchronous variant: sends "yf" with the control's name and reads the reply string from
       // the front server's direct link. A null or unnamed control, or a protocol below 105, gives
       // an empty string, and so does an IOException.
       if ( c == null || c.getName() == null || c.getName().isEmpty() == true ||
           getGui().getFrontServer().getProtocol() < 105 )
         return "";

     getGui().sendEventDirect( getInputManager(), getFormName() + "." + "yf",
            c.getName() );

      try {
         return getGui().getFrontServer().getDirectLink().readString();
      }
      catch ( IOException e ) {}
      return "";
   }
   /** hides the BalloonTip */
   void hideBalloonTip() {
       if ( myBalloonTip != null && myBalloonTip.isVisible() == true  ) {
           myBalloonTip.hide();
       }
   }

   /**
   * hides the BalloonTip when the window state changes.
   */
   public void windowStateChanged( WindowEvent e ) {
       hideBalloonTip();
   }

   /**
    * Static guard shared by all frames: while any frame is inside componentResized, a resize event
    * that re-enters componentResized, for example during setSize below, returns at once.
    */
   private static boolean componentResizingActive = false;

   /**
    * Keeps the form at least at its design size and scales the main group to the new size, but
    * only after showPacked has set myDesignSize, while connected and outside design time. With a
    * design size of 800 by 600, a resize to 1000 by 600 scales by 1.25 and 1.0. A resize to 700 by
    * 650 is set back to 800 by 650 instead, and scaling waits for the next resize event.
    */
   public void componentResized( ComponentEvent e ) {
      if ( componentResizingActive ) {
         return;
      }
      else {
         componentResizingActive = true;
      }
      hideBalloonTip();
      if ( myDesignSize != null && isConnected() && !isDesignTime() ) {
         // Never resize below design size!
         Dimension newSize = getSize();
         if ( newSize.width < myDesignSize.width || newSize.height < myDesignSize.height ) {
            newSize.width = Math.max( newSize.width, myDesignSize.width );
            newSize.height = Math.max( newSize.height, myDesignSize.height );
            setSize( newSize );
         }
         else if ( getMainGroup() != null ) {
            getMainGroup().scale( newSize.getWidth() / myDesignSize.getWidth(), newSize.getHeight() / myDesignSize.getHeight() );
         }
         getMainGroup().getComponent().validate();
      }
      componentResizingActive = false;
   }

   public void componentMoved( ComponentEvent e ) {
       hideBalloonTip();
   }

   public void componentShown( ComponentEvent e ) {
       hideBalloonTip();
   }

   public void componentHidden( ComponentEvent e ) {
       hideBalloonTip();
   }

   /**
    * Draws small images next to the mouse pointer when the smartMouseCursor option is set. The old
    * images are first removed at their previous position. The popup image is then drawn when any
    * key in the active set has menu text and an event code. For y below 62, no images are drawn
    * and both flags are cleared.
    */
   void manageCursorAppendix( int x, int y ) {

      if ( !Gui.getOptions().smartMouseCursor ) {
         return;
      }

      removeCursorAppendices();

      if ( y < 62 ) {
         myIsPopupCursorVisible = false;
         myIsBalloonCursorVisible = false;
         return;
      }

      myIsPopupCursorVisible = false;

      ArrayList activeControls = getActiveControlSet();

      if ( activeControls != null ) {
         for ( int i = 0; i < activeControls.size(); i++ ) {
            if ( activeControls.get( i ) instanceof PduiKey ) {
               PduiKey key = (PduiKey) activeControls.get( i );
               if ( !key.getMenuText().equals( "" ) && key.hasEventCode() ) {
                  myIsPopupCursorVisible = true;
                  break;
               }
            }
         }
      }

      // While the popup image is shown, the balloon image sits 30 instead of 15 pixels right of
      // the pointer: pointer (200, 100) puts the popup at (215, 118) and the balloon at (230,
      // 118).
      balloonCursorOffset[0] = myIsPopupCursorVisible ? 30 : 15;

      if ( myIsPopupCursorVisible ) {
         paintCursorImage( popupImage, x + popupCursorOffset[0], y + popupCursorOffset[1] );
      }
      if ( myIsBalloonCursorVisible ) {
         paintCursorImage( balloonImage, x + balloonCursorOffset[0], y + balloonCursorOffset[1] );
      }
      // Stored last, so the next call removes the images from where they were just drawn.
      prevX = x;
      prevY = y;
   }
   /**
   * repaints the area under a cursor image at its previous position
   * @param cursorOffset offset of the image from the mouse position
   * @param cursorImage the image to remove
   */
   private void removeCursorAppendix( int[] cursorOffset, Image cursorImage ) {
      // Clips a fresh Graphics to the rectangle the image occupied at prevX and prevY plus the
      // offset, and lets update repaint only that area. getGraphics returns null while the frame
      // is not displayable, and nothing happens then.
      Graphics clip = getGraphics();
      if ( clip != null ) {
         // Sets a clipping area on the graphic and paints the underlying components for this area.
         // Only the rectangle the image covered at the previous mouse position is repainted.
         clip.setClip( prevX + cursorOffset[0],
            prevY + cursorOffset[1],
            cursorImage.getWidth( this ),
            cursorImage.getHeight( this ) );
         update( clip );
         clip.dispose();
      }
   }

   private void paintCursorImage( Image image, int x, int y ) {
      // Draws through the glass pane onto the frame's Graphics at the given frame coordinates,
      // then disposes the Graphics.
      Graphics g = getGraphics();
      myGlassPane.paintComponentAt( g, image, x, y );
      if ( g != null ) g.dispose();
   }
   /**
   * removes the visible popup and balloon images
   */
   void removeCursorAppendices() {
      if ( myIsPopupCursorVisible ) {
         removeCursorAppendix( popupCursorOffset, popupImage );
      }
      if ( myIsBalloonCursorVisible ) {
         removeCursorAppendix( balloonCursorOffset, balloonImage );
      }
   }

   /**
    * With the flag set and y above 62, removal and redraw are queued on the event queue together,
    * in that order; otherwise the image is removed at once.
    */
   private void showCursorAppendix( final int x,
                                    final int y,
                                    final int[] cursorOffset,
                                    final Image cursorImage,
                                    boolean showCursorAppendix ) {

      if ( showCursorAppendix && y > 62 ) {
         EventQueue.invokeLater( new Runnable() {
            public void run() {
               removeCursorAppendix( cursorOffset, cursorImage );
               paintCursorImage( cursorImage, x + cursorOffset[0], y + cursorOffset[1] );
            }
         } );
      }

      else {
         removeCursorAppendix( cursorOffset, cursorImage );
      }
   }

   void setCurrentMousePosition( Point point ) {
      myCurrentMousePosition = point;
   }

   public Point getCurrentMousePosition() {
      return myCurrentMousePosition;
   }

   /** Returns the CVS version of the current 4GL screenfile */
   public String getCVSRevision() {
      // Returns "N/A" while myRevision is still the unexpanded keyword. Otherwise it takes the
      // text from index 11, just after "$Revision: ", up to the character before the last '$', so
      // "$Revision: 1.42 $" gives "1.42".
      if ( CVS_REVISION_TAG.equals( myRevision ) ) {
         return "N/A";
      }
      // $Revision:   0.0  $
      return myRevision.substring( 11, myRevision.lastIndexOf( '$' ) - 1 );
   }

}
