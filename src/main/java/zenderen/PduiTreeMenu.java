/*
 * Builds an undecorated, collapsible launcher window. It shows a program menu tree decoded from a
 * token stream, a reorderable favorites list below a movable divider, and buttons to expand the
 * window, toggle the favorites and exit. The constructor decodes the menu first, filling a
 * MenuMapper that links each leaf node to its command and its context-menu entries. The favorites
 * loader, the list renderer, the sorter and the drag-and-drop handlers all resolve commands back
 * to tree nodes through that mapper. Starting an entry by double-click, Enter, popup entry or
 * autostart sends a "menu" event through the Gui, and favorites, divider and window position live
 * in user Preferences.
 */
package zenderen;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGStringTokenizer;
import garvinia.JGSwingCmd;

public class PduiTreeMenu extends JFrame implements ActionListener
{
  // Konstante Großen
  private static final int FRAME_WIDTH          = 400;
  /**
   * The expanded height; the scroll panes are laid out against this fixed height rather than the
   * frame's live size.
   */
  private static final int FRAME_MAX_HEIGHT     = 700;
  /**
   * Collapsed height outside an applet; it also serves as the first y position of the company
   * window before the frame is placed.
   */
  public static final int FRAME_MIN_HEIGHT      =  24;
  public static final int FRAME_MIN_HEIGHT_APPLET  =  48;
  /**
   * Width of the left image pane and of the touch handle; subtracting it from FRAME_WIDTH leaves
   * the 324 pixels the scroll panes share.
   */
  private static final int IMG_WIDTH            =  76;
  private static final int ICONPANE_WIDTH       =  32;
  /**
   * Height of both the header strip and the divider strip, which is why the divider range
   * subtracts it twice.
   */
  private static final int DIVIDER_HEIGHT       =  24;
  private static final int DEFAULT_DIVIDER_POSITION = FRAME_WIDTH;
  /**
   * Each scroll pane must stay taller than this, so with the frame constants the accepted divider
   * positions run from 109 to 543.
   */
  private static final int MIN_SCROLLPANE_HEIGHT = 108;

  // Farben
  private static final Color PRODATA_COLOR      = new Color( 248, 252, 253 );
  private static final Color BORDER_SELECTION_COLOR = Color.darkGray;
  /**
   * The alpha of 128 lets the painted background show through selected rows in both the tree and
   * the favorites list.
   */
  private static final Color ITEM_SELECTION_COLOR = new Color( 248, 252, 253, 128);
  private static final Border DFLT_BORDER = new SoftBevelBorder( BevelBorder.RAISED );
  private static final Border ETCHED_BORDER = new EtchedBorder( EtchedBorder.LOWERED );
  /**
   * Both icons are shared by the tree renderer and the favorites renderer, so tree nodes and
   * favorites look alike.
   */
  private static final ImageIcon ITEM_ICON      = PduiIcon.getIcon( "treenode.png" );
  private static final ImageIcon FOLDER_ICON    = PduiIcon.getIcon( "treefolder.png" );
  private static final Insets BUTTON_INSETS     = new Insets( 0, 0, 0, 0 );
  private static final Font BUTTON_FONT         = new Font( "Arial", Font.PLAIN, 10 );
  private static final Color BUTTON_COLOR       = new Color(223, 212, 202);
  private static final Color BUTTON_ROLLOVER_COLOR = new Color( 243, 243, 231 );




  // Upate / Drag and Drop Konstante
  private static final int DS_NONE  = 0;
  /**
   * myDragSource holds one of these from the moment a drag starts, so the drop handler on the
   * other component can tell an insertion, a reorder and a removal apart.
   */
  private static final int DS_TREE  = 1;
  private static final int DS_LIST  = 2;
  /**
   * A drag within this many pixels of the top or bottom of the visible favorites area scrolls the
   * list, by AUTOSCROLL_STEP pixels per pixel of depth into the band.
   */
  private static final int AUTOSCROLL_BORDER = 25;
  private static final float AUTOSCROLL_STEP = 1.0f;

  // Optionen
  private static final String BACKGROUND_IMAGE = "menu_background.jpg";

  // Benutzerprofil zum speichern der Favoriten
  private final Preferences prefs;


  /**
   * Konductor
   * @param gui Die aufrufende GUI
   */
  public PduiTreeMenu( Gui gui, byte[] streamedMenu )
  {
    // One preferences node per database, so each database keeps its own favorites, divider
    // position and window position.
    prefs = Preferences.userRoot().node( "/prodress/" + gui.getDatabase() );

    // The mapper has to exist before initMainTree fills it and before initFavesList checks stored
    // commands against it.
    myMenuMapper       = new MenuMapper();
    myGui              = gui;

    setUndecorated( true );
    myDividerPos       = DEFAULT_DIVIDER_POSITION;
    // The model is created here because initFavesList attaches a listener to it and loads the
    // stored favorites into it.
    myFaves            = new DefaultListModel<>();
    myIsRunningAsApplet = Gui.isApplet();
    myItemFont         = new Font( "Arial", Font.PLAIN, Gui.getOptions().treeMenuFontSize );
    myIsFavesModified  = false;
    myDragSource       = DS_NONE;

    // Example: menu title "M", company name " C " and database "D" with menuShowDatabasename on
    // give the title "M - C / D"; a blank company name counts as none, leaving "M - D".
    String title = Gui.getOptions().menuTitle;
    String tmp = Gui.getOptions().companyName;
    if( tmp != null ) tmp = tmp.trim();
    if( tmp != null && tmp.equals( "" )) tmp = null;
    if( Gui.getOptions().menuShowDatabasename ) {
      if( tmp != null ) tmp += " / " + myGui.getDatabase();
      else tmp = myGui.getDatabase();
    }
    // Final copy so the anonymous listeners below can use the composed company text.
    final String companyName = tmp;
    if( companyName != null ) title += " - " + companyName;
    setTitle( title );
    // Closing through the window system is routed to closeApp, which asks for confirmation and may
    // cancel the close.
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    addWindowListener( new WindowAdapter()
    {
      @Override
      public void windowClosing( WindowEvent e )
      {
        closeApp();
      }
    } );

    // Haupt Komponenten
    initMainTree( streamedMenu );
    // The tree and mapper must be filled before this call, because loading drops any stored
    // command the mapper does not know; the icon pane follows because it listens to the list's
    // selection.
    final boolean isFavesPaneOn = initFavesList();
    initIconPane();

    setIconImage( PduiIcon.getProdressIcon() );
    myExpandWindowButton = createRollOverJButton( null, null );
    myFavesButton        = createRollOverJToggleButton( Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.favorites") ) ); //$NON-NLS-1$
    myExitProgramButton  = createRollOverJButton( Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.exit") ), null ); //$NON-NLS-1$
    // The stored favorites visibility is applied only now, since the toggle button did not exist
    // while initFavesList read it.
    myFavesButton.setSelected( isFavesPaneOn );

    // In an applet the favorites button is left out, so the grid has two columns instead of three.
    JPanel buttonPane = new JPanel( new GridLayout( 1, myIsRunningAsApplet ? 2 : 3, 0, 0 ));
    buttonPane.add( myExpandWindowButton );
    if( !myIsRunningAsApplet ) buttonPane.add( myFavesButton );
    buttonPane.add( myExitProgramButton );
    myExpandWindowButton.setActionCommand( "expand" );
    myExpandWindowButton.addActionListener( this );
    myFavesButton.setActionCommand( "faves" );
    myFavesButton.addActionListener( this );
    myExitProgramButton .setActionCommand( "exit" );
    myExitProgramButton .addActionListener( this );

    // The touch pane is the handle for moving the undecorated window and for toggling it with a
    // double-click.
    final Image touchImage = PduiIcon.getIcon( "touch_img.gif" ).getImage();
    JPanel touchPane = new JPanel( null )
    {
      @Override
      public void paint( Graphics g )
      {
        ImageIcon ii = new ImageIcon( touchImage );
        // Centers the image; for example a 76 by 24 pane and a 16 by 16 image put the image at 30,
        // 4.
        int pX = ( getWidth() - ii.getIconWidth() ) / 2;
        int pY = ( getHeight() - ii.getIconHeight() ) / 2;
        g.drawImage( touchImage, pX, pY, this );
      }
    };
    touchPane.setPreferredSize( new Dimension( IMG_WIDTH, DIVIDER_HEIGHT ) );
    touchPane.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ));


    // The company strip is a separate window owned by the frame and kept under its bottom edge; it
    // only gets content and listeners when a company name exists.
    myCompanyWindow = new JWindow( this );
    if( companyName != null )
    {
      JLabel lbl = new JLabel( companyName, SwingConstants.CENTER);
      lbl.setBorder( DFLT_BORDER );
      lbl.setFont( BUTTON_FONT );
      myCompanyWindow.getContentPane().setLayout( new BorderLayout());
      myCompanyWindow.getContentPane().add( lbl, BorderLayout.CENTER);
      int h = myIsRunningAsApplet ? FRAME_MIN_HEIGHT_APPLET : FRAME_MIN_HEIGHT;
      myCompanyWindow.setBounds( getX(), h, FRAME_WIDTH, lbl.getPreferredSize().height );
      // Watches every mouse and motion event in the application: a pointer inside the frame shows
      // the strip, and a mouse exit outside the frame hides it only while collapsed, so an
      // expanded menu keeps it visible.
      final AWTEventListener companyListener = new AWTEventListener()
      {
        public void eventDispatched( AWTEvent event )
        {
          if( !( event.getSource() instanceof Component )) return;
          final Component source = ( Component )event.getSource();
          if( !source.isShowing()) return;

          // The cast holds because the listener is registered only with the mouse and mouse-motion
          // masks.
          MouseEvent me = ( MouseEvent )event;
          Point mouseLocation = me.getPoint();
          Point componentLocation = source.getLocationOnScreen();
          // The event point is relative to its source component; adding the source's screen
          // location gives screen coordinates comparable with the frame's bounds.
          mouseLocation.translate( componentLocation.x, componentLocation.y );
          if( getBounds().contains( mouseLocation )) {
            if( myCompanyWindow.isVisible()) return;
            myCompanyWindow.setLocation( getX(), getY() + getHeight());
            myCompanyWindow.setVisible( true );
          } else if( me.getID() == MouseEvent.MOUSE_EXITED && !myIsExpanded )
          {
            myCompanyWindow.setVisible( false );
          }
        }
      };
      Toolkit.getDefaultToolkit().addAWTEventListener( companyListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );
      addWindowListener( new WindowAdapter()
      {
        @Override
        public void windowClosed( WindowEvent e )
        {
          // The application-wide listener is removed when the frame closes, otherwise the toolkit
          // would keep calling it.
          Toolkit.getDefaultToolkit().removeAWTEventListener( companyListener );
          myCompanyWindow.setVisible( false );
        }
      } );


      // Keeps the strip attached below the frame whenever it moves or changes height, including
      // every step of the expand and collapse animation.
      this.addComponentListener( new ComponentAdapter()
      {
        @Override
        public void componentResized( ComponentEvent e )
        {
          componentMoved( e );
        }

        @Override
        public void componentMoved( ComponentEvent e )
        {
          myCompanyWindow.setLocation( getX(), getY() + getHeight());
        }
      });
    }
    touchPane.addMouseListener( new MouseAdapter()
    {
      @Override
      public void mouseClicked( MouseEvent e )
      {
        if( e.getClickCount() == 2 ) setExpanded( !myIsExpanded );
      }

      @Override
      public void mousePressed( MouseEvent e )
      {
        // Stores where inside the handle the press happened, so dragging keeps that same point
        // under the cursor.
        myTouchPointX = e.getX();
        myTouchPointY = e.getY();
      }

      @Override
      public void mouseReleased( MouseEvent e )
      {
        // After a move the window is pushed back onto the visible screen area if it was dropped
        // partly outside.
        placeWindowOnVisibleScreenArea();
      }

    } );
    touchPane.addMouseMotionListener( new MouseMotionAdapter()
    {
      @Override
      public void mouseDragged( MouseEvent e )
      {
        // Example: pressed at 10, 5 inside the handle with the cursor now at screen 500, 300 puts
        // the window at 490, 295.
        setLocation( e.getLocationOnScreen().x - myTouchPointX,
                     e.getLocationOnScreen().y - myTouchPointY );
        // While a collapsed window is moved the strip is hidden; the global listener shows it
        // again once the pointer is over the frame.
        if( !myIsExpanded ) myCompanyWindow.setVisible( false );
      }

    } );

    JPanel headPane = new JPanel( new BorderLayout( 0, 0) );
    headPane.setBorder( DFLT_BORDER );
    headPane.add( touchPane, BorderLayout.WEST );
    headPane.add( buttonPane, BorderLayout.CENTER );
    // Only the 24-pixel height matters here; the width comes from the frame's BorderLayout.
    headPane.setPreferredSize( new Dimension( 0, DIVIDER_HEIGHT ));

    JPanel imagePane;
    if( Gui.getOptions().menuShowLogo )
    {
      final String altLogoPath = Gui.getOptions().menuLogoImagePath;
      Image img;
      // A missing or empty logo path falls back to the bundled background image; otherwise the
      // image is loaded from that path.
      if( altLogoPath == null || altLogoPath.equals( "" ))
      {
        img = PduiIcon.getIcon( BACKGROUND_IMAGE ).getImage();
      } else
      {
        img = Toolkit.getDefaultToolkit().createImage( altLogoPath );
        // Waiting on the MediaTracker blocks until the image has loaded or failed, so it is
        // complete before the first paint; an interruption simply continues.
        MediaTracker mt = new MediaTracker( this );
        mt.addImage( img, 0 );
        try
        {
          mt.waitForID( 0 );
        } catch( InterruptedException e ) { /* ignore */ }
      }
      // The same image is also painted behind the scroll panes, so the logo pane and the list area
      // show one continuous picture.
      myBackgroundImage = img;
      imagePane = new JPanel( null )
      {
        @Override
        public void paint( Graphics g )
        {
          // super.paint is skipped, so the image is drawn unscaled from the top-left corner with
          // no background fill, and only the border is added.
          g.drawImage( myBackgroundImage, 0, 0, this );
          super.paintBorder( g );
        }
      };
    } else
    {
      imagePane = new JPanel( null )
      {
        @Override
        public void paint( Graphics g )
        {
          super.paint( g );
          // Only every second row is painted, so half the height is used as the step count; for a
          // height of 10 the rows 1, 3, 5, 7 and 9 get fractions 0.2 to 1.0, ending on the darker
          // color.
          ColorGradiator cg = new ColorGradiator( PRODATA_COLOR, PRODATA_COLOR.darker(), getHeight() / 2 );
          for( int i = 1; i < getHeight(); i += 2 )
          {
            g.setColor( cg.next());
            g.drawLine( 0, i, getWidth(), i );
          }
          super.paintBorder( g );
        }
      };
      // The unpainted rows between the gradient lines show this darker background.
      imagePane.setBackground( PRODATA_COLOR.darker());
    }
    Dimension imSize = new Dimension( IMG_WIDTH, 387 );
    imagePane.setPreferredSize( imSize );
    imagePane.setBorder( DFLT_BORDER );

    // Both scroll panes are placed with absolute bounds by revalidateScrollPanesPane rather than
    // by a layout manager.
    myMainScrollPane  = new JScrollPane( myMenuTree );
    myMainScrollPane.setBorder( DFLT_BORDER );
    myFavesScrollPane = new JScrollPane( myFavesList );
    myFavesScrollPane.setBorder( DFLT_BORDER );
    String text = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.add") ); //$NON-NLS-1$
    JButton addFavButton = createRollOverJButton( text, PduiIcon.getIcon( "fav_down.png") ); //$NON-NLS-1$
    addFavButton.setActionCommand( "add_to_faves" ); //$NON-NLS-1$
    addFavButton.addActionListener( this );
    text = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.remove") ); //$NON-NLS-1$
    JButton delFavButton = createRollOverJButton( text, PduiIcon.getIcon( "fav_up.png") ); //$NON-NLS-1$
    delFavButton.setActionCommand( "remove_from_faves" ); //$NON-NLS-1$
    delFavButton.addActionListener( this );
    JPanel dividerMovePane = new JPanel( null )
    {
      @Override
      public void paint( Graphics g )
      {
        super.paint( g );
        g.setColor( Color.black );
        // Draws a checkered grip from 6 pixels in to 5 pixels short of each edge, one white pair
        // and one black dot every 2 pixels.
        for( int i = 6; i < getWidth() - 5; i += 2 )
          for( int j = 6; j < getHeight() - 5; j += 2 )
          {
            g.setColor( Color.white );
            g.drawLine( i, j, i, j + 1 );
            g.setColor( Color.black );
            g.drawLine( i + 1, j + 1, i + 1, j + 1 );
          }
      }
    };

    dividerMovePane.addMouseMotionListener( new MouseMotionAdapter()
    {
      @Override
      public void mouseDragged( MouseEvent e )
      {
        // The grip moves with the divider after each relayout, so each event is measured from the
        // new position: pressed at y 10 with the divider at 400, a drag to y 15 gives 405, and the
        // cursor is again at y 10 inside the grip.
        int newDP = myDividerPos + e.getY() - myDividerTouchPoint;
        // Positions outside the valid range are ignored, so the divider stops at its limits
        // instead of squeezing a pane.
        if( isValidDividerPosition( newDP ))
        {
          myDividerPos = newDP;
          revalidateScrollPanesPane();
        }
      }
    } );
    dividerMovePane.addMouseListener( new MouseAdapter()
    {
      @Override
      public void mousePressed( MouseEvent e )
      {
        myDividerTouchPoint = e.getY();
      }
    } );
    dividerMovePane.setCursor( Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR ) );

    // The divider strip splits into three equal cells: add, remove and the drag grip.
    myDividerPane = new JPanel( new GridLayout( 1, 3, 0, 0 ) );
    myDividerPane.setBorder( DFLT_BORDER );
    myDividerPane.add( addFavButton );
    myDividerPane.add( delFavButton );
    myDividerPane.add( dividerMovePane );
    // Null layout: every child is positioned by revalidateScrollPanesPane.
    JPanel scrollPanesPane = new JPanel( null )
    {
      @Override
      public void paint( Graphics g )
      {
        if( g instanceof Graphics2D )
        {
          Graphics2D g2 = ( Graphics2D )g;
          // Text antialiasing is set on the Graphics before super.paint hands it to the children,
          // so the tree and list text are smoothed.
          g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        }
        super.paint( g );
      }

      @Override
      public void paintComponent( Graphics g )
      {
        g.setColor( getBackground() );
        g.fillRect( 0, 0, getWidth(), getHeight() );
        // The image pane lies to the left, so this offset is negative; with the image pane at
        // screen x 100 and this panel at 176 the image starts 76 pixels left and continues the
        // logo picture, then the configured translucent color tints it.
        int xPos = imagePane.getLocationOnScreen().x - getLocationOnScreen().x;
        g.drawImage( myBackgroundImage, xPos, 0, this );
        g.setColor( Gui.getOptions().menuTransparentBackground );
        g.fillRect( 0, 0, getWidth(), getHeight() );
      }
    };
    // All layers between this panel and the tree or list are made non-opaque so the background
    // painted above shows through.
    myMenuTree.setOpaque( false );
    myMainScrollPane.setOpaque( false );
    myMainScrollPane.getViewport().setOpaque( false );
    myFavesScrollPane.setOpaque( false );
    myFavesScrollPane.getViewport().setOpaque( false );
    myFavesList.setOpaque( false );

    scrollPanesPane.add( myMainScrollPane );
    scrollPanesPane.add( myDividerPane );
    scrollPanesPane.add( myFavesScrollPane );
    scrollPanesPane.add( myIconPane );

    getContentPane().add( headPane, BorderLayout.NORTH );
    getContentPane().add( scrollPanesPane, BorderLayout.CENTER );
    getContentPane().add( imagePane, BorderLayout.WEST );
    // Drag and drop is wired only now, since both the tree and the list must already exist.
    initAddFaveDNDOp();
    initRemoveFaveDNDOp();
    // The first layout uses the divider position loaded from preferences, or the default, together
    // with the toggle state.
    revalidateScrollPanesPane();
    // The frame is expanded, then shown, then moved to the stored position, which defaults to 0,
    // 0.
    setExpanded( true );
    setVisible( true );
    setLocation( prefs.getInt( "menu.x", 0 ), prefs.getInt( "menu.y", 0 ) );

    // At startup the strip is shown only when a company name exists and the window is expanded.
    myCompanyWindow.setVisible( companyName != null && myIsExpanded );
    if( Gui.getOptions().autostartFavorites )
    {
      // Each favorite is started in list order as its own command queued for later on the Swing
      // thread; fi is a final copy of the index for the inner class.
      for( int i = 0; i < myFaves.getSize(); i++ )
      {
        final int fi = i;
        new JGSwingCmd()
        {
          @Override
          public void run()
          {
            startChosenProgram( (( String )myFaves.get( fi )));
          }
        }.goLater( true );
      }
    }
  }

  
  /**
   * Stellt die Drag und Drop Möglichkeit für Programmstartbuttons bereiter
   */
  private void initAddFaveDNDOp()
  {
    // The drag source listener does nothing; all visible feedback comes from the drop target on
    // the list.
    DragSourceListener dsl = new DragSourceListener()
    {
      public void dragDropEnd( DragSourceDropEvent dsde ) {}

      public void dragEnter( DragSourceDragEvent dsde ) {}

      public void dragExit( DragSourceEvent dse ) {}

      public void dragOver( DragSourceDragEvent dsde ) {}

      public void dropActionChanged( DragSourceDragEvent dsde ) {}
    };

    final DragSource ds = new DragSource();
    ds.createDefaultDragGestureRecognizer( myMenuTree,
                                           DnDConstants.ACTION_COPY_OR_MOVE,
                                           new DragGestureListener()
                                           {
                                             public void dragGestureRecognized( DragGestureEvent e )
                                             {
                                               // Only leaf nodes have commands in the mapper, so
                                               // dragging a folder, or with nothing selected,
                                               // starts no drag.
                                               String cmd = myMenuMapper.getCommandByItem( myMenuTree.getLastSelectedPathComponent() );
                                               if( cmd == null ) return;
                                               StringSelection ss = new StringSelection( cmd );
                                               // Recorded before the drag starts so the list's drop
                                               // handler treats the drop as a new favorite rather
                                               // than a reorder.
                                               myDragSource = DS_TREE;
                                               ds.startDrag( e, null, ss, dsl );
                                             }
                                           } );


    // The list is the drop target both for new favorites from the tree and for reordering its own
    // entries; the insertion marker follows dragOver.
    new DropTarget( myFavesList,
                                            DnDConstants.ACTION_COPY_OR_MOVE,
                                            new DropTargetListener()
                                            {
                                              public void dragEnter( DropTargetDragEvent dtde )
                                              {
                                                // A drag arriving from the tree clears the list
                                                // selection first.
                                                if( myDragSource == DS_TREE ) myFavesList.clearSelection();
                                              }

                                              // Passing null hides the insertion marker.
                                              public void dragExit( DropTargetEvent dte ) { myFavesList.dragOver( null ); }

                                              public void dragOver( DropTargetDragEvent dtde )
                                              {
                                                myFavesList.dragOver( dtde.getLocation() );
                                              }

                                              public void drop( DropTargetDropEvent dtde )
                                              {
                                                // The marker is hidden first; the insert index kept
                                                // from the last dragOver decides where the entry
                                                // goes.
                                                myFavesList.dragOver( null );
                                                // Tree drops insert the selected tree node's command
                                                // at that index; list drops move the selected
                                                // favorite there.
                                                if( myDragSource == DS_TREE ) addItemToFaves( myFavesList.getInsertIndex() );
                                                else changeFavePosition( myFavesList.getInsertIndex() );
                                              }

                                              public void dropActionChanged( DropTargetDragEvent dtde )
                                              {
                                              }
                                            } );

  }

  /**
   * Stellt die Drag und Drop Möglichkeit für Programmstartbuttons bereiter
   */
  public void initRemoveFaveDNDOp()
  {
    // As in initAddFaveDNDOp, the source listener is empty and the drop target does the work.
    DragSourceListener dsl = new DragSourceListener()
    {

      public void dragDropEnd( DragSourceDropEvent dsde )
      {
      }

      public void dragEnter( DragSourceDragEvent dsde )
      {
      }

      public void dragExit( DragSourceEvent dse )
      {
      }

      public void dragOver( DragSourceDragEvent dsde )
      {
      }

      public void dropActionChanged( DragSourceDragEvent dsde )
      {
      }
    };


    final DragSource ds = new DragSource();
    ds.createDefaultDragGestureRecognizer( myFavesList,
                                           DnDConstants.ACTION_COPY_OR_MOVE,
                                           new DragGestureListener()
                                           {
                                             public void dragGestureRecognized( DragGestureEvent e )
                                             {
                                               // The drag carries the selected favorite's command;
                                               // with no selection no drag starts.
                                               String cmd = ( String )myFavesList.getSelectedValue();
                                               if( cmd == null ) return;
                                               StringSelection ss = new StringSelection( cmd );
                                               // Marks the drag as coming from the list, which the
                                               // tree's drop handler requires before it removes
                                               // anything.
                                               myDragSource = DS_LIST;
                                               ds.startDrag( e, null, ss, dsl );
                                             }
                                           } );

    // A disabled JList ignores mouse selection, so while the mouse is dragged the selected entry
    // that the drop handlers read stays the one being dragged; a plain move enables the list
    // again.
    myFavesList.addMouseMotionListener( new MouseMotionListener()
    {
      public void mouseMoved( MouseEvent e )
      {
        myFavesList.setEnabled( true );
      }

      public void mouseDragged( MouseEvent e )
      {
        myFavesList.setEnabled( false );
      }
    } );


    // Dropping a favorite anywhere on the tree removes it from the list; drags started in the tree
    // and dropped on it do nothing.
    new DropTarget( myMenuTree,
                                            DnDConstants.ACTION_COPY_OR_MOVE,
                                            new DropTargetListener()
                                            {
                                              public void dragEnter( DropTargetDragEvent dtde ) {}

                                              public void dragExit( DropTargetEvent dte ) {}

                                              public void dragOver( DropTargetDragEvent dtde ) {}

                                              public void drop( DropTargetDropEvent dtde )
                                              {
                                                if( myDragSource == DS_LIST ) removeItemFromFaves();
                                              }

                                              public void dropActionChanged( DropTargetDragEvent dtde ) {}
                                            } );
  }

  /**
   * Initalisiert die IconPane mit den vier Buttons Rauf, Runter,
   * Aufsteigend sortieren und Absteigend sortieren
   */
  private void initIconPane()
  {
    // Null layout: the four 24-pixel buttons sit at fixed positions, with a small gap between the
    // move pair and the sort pair.
    myIconPane = new JPanel( null );
    myIconPane.setBorder( DFLT_BORDER );
    String text = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.move_up") ); //$NON-NLS-1$
    final JButton upButton = createGraphicRollOverButton( text, "fav_up.png" ); //$NON-NLS-1$
    text = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.move_down") ); //$NON-NLS-1$
    final JButton downButton = createGraphicRollOverButton( text, "fav_down.png" ); //$NON-NLS-1$
    text = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.sort_ascending") ); //$NON-NLS-1$
    final JButton azButton = createGraphicRollOverButton( text, "fav_az.png" ); //$NON-NLS-1$
    text = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.sort_descending") ); //$NON-NLS-1$
    final JButton zaButton = createGraphicRollOverButton( text, "fav_za.png" ); //$NON-NLS-1$

    myFavesList.addListSelectionListener( new ListSelectionListener()
    {
      public void valueChanged( ListSelectionEvent e )
      {
        // Up is enabled only below the first row and down only above the last; with no selection i
        // is -1, so up is off and the down handler returns on the null selection.
        int i = myFavesList.getSelectedIndex();
        upButton.setEnabled( i > 0 );
        downButton.setEnabled( i < ( myFaves.size() - 1 ));
      }
    } );

    upButton  .setLocation(  4,  4 );
    downButton.setLocation(  4, 28 );
    azButton  .setLocation(  4, 57 );
    zaButton  .setLocation(  4, 81 );
    upButton  .setActionCommand( "move_up_fave" );
    upButton  .addActionListener( this );
    downButton.setActionCommand( "move_down_fave" );
    downButton.addActionListener( this );
    azButton  .setActionCommand( "sort_faves_az" );
    azButton  .addActionListener( this );
    zaButton  .setActionCommand( "sort_faves_za" );
    zaButton  .addActionListener( this );
    myIconPane.add( upButton );
    myIconPane.add( downButton );
    myIconPane.add( azButton );
    myIconPane.add( zaButton );
  }

  /**
   * Verschiebt die ausgewählte Favoritenbezeichnung in der Liste um eine Stelle nach Oben
   */

  private void moveUpFave()
  {
    // The row is found again by value; addItemToFaves refuses commands already present, so the
    // value matches the selected row.
    Object cmd = myFavesList.getSelectedValue();
    if( cmd == null ) return;
    int index = myFaves.indexOf( cmd );
    if( index > 0 )
    {
      // Swaps with the predecessor; each setElementAt fires contentsChanged, which the model
      // listener turns into the modified flag.
      myFaves.setElementAt( myFaves.elementAt( index - 1 ), index );
      myFaves.setElementAt( cmd, index - 1 );
      myFavesList.setModel( myFaves );
      // The selection follows the moved entry so repeated clicks keep moving it.
      myFavesList.setSelectedIndex( index - 1 );
    }
  }

  /**
   * Verschiebt die ausgewählte Favoritenbezeichnung in der Liste um eine Stelle nach Unten
   */
  private void moveDownFave()
  {
    Object cmd = myFavesList.getSelectedValue();
    if( cmd == null ) return;
    int index = myFaves.indexOf( cmd );
    // The last entry cannot move down, so nothing changes.
    if( index < myFaves.size() - 1 )
    {
      myFaves.setElementAt( myFaves.elementAt( index + 1 ), index );
      myFaves.setElementAt( cmd, index + 1 );
      myFavesList.setModel( myFaves );
      myFavesList.setSelectedIndex( index + 1 );
    }
  }

  /**
   * Sortiert die Favoritenliste aufsteigend bzw. absteigend
   * @param incr Aufsteigend sortieren ?
   */
  private void sortFavorites( boolean incr )
  {
    // An empty list is left alone; the selection is remembered by value to restore it after
    // sorting.
    if( myFaves.size() == 0 ) return;
    Object selected = myFavesList.getSelectedValue();
    // Bubblesort
    Collator col = Collator.getInstance();
    // Bubble sort: each pass walks from the end down to j swapping neighbours, so after pass j the
    // first j entries are final; entries are compared by their tree node texts, not by command.
    for( int j = 1; j < myFaves.size(); j++ )
      for( int i = myFaves.size() - 1; i >= j; i-- )
      {
        // Each command is mapped back to its tree node, whose user object is the displayed text.
        String s1 = ( String )(((DefaultMutableTreeNode)myMenuMapper.getItemByCommand(( String )myFaves.elementAt( i   )) ).getUserObject());
        String s2 = ( String )(((DefaultMutableTreeNode)myMenuMapper.getItemByCommand(( String )myFaves.elementAt( i-1 )) ).getUserObject());
        boolean isDifferent = col.compare( s1, s2 ) > 0;
        // The Collator compares using the default locale's rules. Swap rule: ascending swaps when
        // the later entry does not compare greater, descending swaps when it does; ascending with
        // "B" then "A" compares "A" to "B" as negative, false XOR true swaps, giving "A", "B".
        if( isDifferent ^ incr )
        {
          Object tmp = myFaves.elementAt( i );
          myFaves.setElementAt( myFaves.elementAt( i - 1 ), i );
          myFaves.setElementAt( tmp, i - 1 );
        }
      }
    myFavesList.setModel( myFaves );
    // The previous selection is restored by value and scrolled into view.
    if( selected != null ) myFavesList.setSelectedValue( selected, true );
  }

  /**
   * Gibt <code>true</code> zurück, wenn die Scrollpanes VOR der Position
   * ein sinnvolles Ergebnis ergeben würden.
   *
   * @param divPos Die abzuprüfende Position
   * @return Ist die Position gültig?
   */
  private boolean isValidDividerPosition( int divPos )
  {
    // Example: 108 is rejected, 109 and 543 are accepted, 544 is rejected; 0, the value used when
    // nothing was stored, is always rejected.
    if( divPos > MIN_SCROLLPANE_HEIGHT &&
        divPos < FRAME_MAX_HEIGHT - MIN_SCROLLPANE_HEIGHT - 2 * DIVIDER_HEIGHT ) return true;
    return false;
  }

  /**
   * Fügt einen Starteintrag aus dem TreeMenu den Favoriten hinzu
   */
  private void addItemToFaves()
  {
    // With no list selection the new favorite goes to the end, otherwise it is inserted before the
    // selected row.
    int i = myFavesList.getSelectedIndex();
    if( i == -1 ) i = myFaves.size();
    addItemToFaves( i );
  }

  private void addItemToFaves( int index )
  {
    // Uses the tree selection, not the dragged data; a folder or no selection gives a null command
    // and nothing happens, as does a command already in the list.
    DefaultMutableTreeNode dmtn = ( DefaultMutableTreeNode )myMenuTree.getLastSelectedPathComponent();
    String s = myMenuMapper.getCommandByItem( dmtn );
    if( s != null && myFaves.indexOf( s ) < 0 )
    {
      myFaves.insertElementAt( s, index );
      myFavesList.setModel( myFaves );
      myFavesList.setSelectedValue( s, true );
      // insertElementAt fires intervalAdded, which the model listener ignores, so the flag is set
      // here.
      myIsFavesModified = true;
    }
  }

  /**
   * Entfern einen Starteintrag aus den Favoriten
   */
  private void removeItemFromFaves()
  {
    // removeElement drops the first entry equal to the selected value.
    String s = ( String )myFavesList.getSelectedValue();
    int index = myFavesList.getSelectedIndex();
    if( index != -1 )
    {
      myFaves.removeElement( s );
      myFavesList.setModel( myFaves );
      // The selection stays at the same index so the next entry becomes selected; removing the
      // last of a, b, c moves it to b, and an emptied list ends at -1 with no selection.
      if( index > myFaves.size() - 1 ) index--;
      if( index >= 0 ) myFavesList.setSelectedIndex( index );
      myIsFavesModified = true;
    }
  }

  private void changeFavePosition( int destIndex )
  {
    String s = ( String )myFavesList.getSelectedValue();
    int index = myFavesList.getSelectedIndex();
    if( index != -1 )
    {
      myFaves.removeElement( s );
      // Removing first shifts later rows up by one: for a, b, c, d with b at 1 dragged to 3, b is
      // removed and reinserted at 2, giving a, c, b, d.
      int i = index < destIndex ? destIndex - 1 : destIndex;
      myFaves.insertElementAt( s, i );
      myFavesList.setModel( myFaves );
      myFavesList.setSelectedIndex( i );
      myIsFavesModified = true;
    }
  }

  /**
   * Setzt die Größen und Positionen der Scrollpanes neu an den durch
   * <code>myDividerPos</code> gegebenen Punkten.
   */
  private void revalidateScrollPanesPane()
  {
    // Example with the divider at 400 and favorites shown: the tree gets 0 to 400, the divider
    // strip 400 to 424, and the list and icon pane 424 to 676 at widths 292 and 32.
    int w = FRAME_WIDTH - IMG_WIDTH;
    int i = myDividerPos + DIVIDER_HEIGHT;
    int j = FRAME_MAX_HEIGHT - DIVIDER_HEIGHT;
    // With favorites off the divider strip, list and icon pane get zero height and the tree uses
    // the whole 676 pixels.
    boolean b = myFavesButton.isSelected();
    myMainScrollPane .setBounds(        0,                   0, w, b ? myDividerPos   : j );
    myDividerPane    .setBounds(        0,         myDividerPos, w, b ? DIVIDER_HEIGHT   : 0 );
    myFavesScrollPane.setBounds(        0,                   i, w - ICONPANE_WIDTH, b ? j - i   : 0 );
    myIconPane       .setBounds( w - ICONPANE_WIDTH,             i, ICONPANE_WIDTH, b ? j - i   : 0 );
    myFavesScrollPane.revalidate();
    myMainScrollPane .revalidate();
    myIconPane       .revalidate();
  }

  /**
   * Erzeugt ein Popupmenü und zeigt es an. Wird <code>menu</code> auf <code>null</code> gesetzt,
   * passiert effektiv nix.
   * @param menu Eine Liste mit Strings, die die Menüeinträge enthalten
   * @param cmd Der String mit den festchosenen Parametern, die an das Programm übergeben werden.
   * @param parent Der Container, bezogen auf den die Position angegeben ist
   * @param pos Die Position in diesem Container
   */
  private void showPopup( LinkedList<String> menu, final String cmd, Component parent, Point pos )
  {
    // No popup appears for null or empty entry lists; folders have no mapper entry and so never
    // get one.
    if( menu == null || menu.isEmpty()) return;
    JPopupMenu popup = new JPopupMenu();
    for( final String s : menu )
    {
      popup.add( new AbstractAction( s ){
        public void actionPerformed( ActionEvent e )
        {
          // Each entry sends its own text directly followed by the item's command as a "menu"
          // event.
          myGui.sendEventDirect( null, "menu", s + cmd );
        }
      });
    }
    popup.show( parent, pos.x, pos.y );
  }

  private void initMainTree( byte[] streamedMenu )
  {
    // The root carries the menu title; the decoded entries are added beneath it.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode( Gui.getOptions().menuTitle );
    myMenuTree = createJTree( root );
    myMenuTree.setFont( myItemFont );

    myMenuTree.addMouseListener( new MouseAdapter()
    {
      @Override
      public void mouseReleased( MouseEvent e )
      {
        // The popup is checked on both press and release because platforms signal the popup
        // trigger on different ones; double-clicks are handled only on press.
        TreePath currentPath = myMenuTree.getPathForLocation( e.getPoint().x, e.getPoint().y );
        if( e.isPopupTrigger() && currentPath != null )
        {
          showPopup( myMenuMapper.getMenuByItem( currentPath.getLastPathComponent()),
                     myMenuMapper.getCommandByItem( currentPath.getLastPathComponent()),
                     e.getComponent(), e.getPoint() );
        }
      }

      @Override
      public void mousePressed( MouseEvent e )
      {
        TreePath currentPath = myMenuTree.getPathForLocation( e.getPoint().x, e.getPoint().y );
        if( e.isPopupTrigger() && currentPath != null )
        {
          showPopup( myMenuMapper.getMenuByItem( currentPath.getLastPathComponent()),
                     myMenuMapper.getCommandByItem( currentPath.getLastPathComponent()),
                     e.getComponent(), e.getPoint() );
        } else if( e.getClickCount() == 2 && currentPath != null )
        {
          // A folder has no command, so startChosenProgram receives null and sends nothing.
          String cmd = myMenuMapper.getCommandByItem( currentPath.getLastPathComponent() );
          startChosenProgram( cmd );
        }
      }
    } );

    myMenuTree.addKeyListener( new KeyAdapter()
    {
      @Override
      public void keyPressed( KeyEvent e )
      {
        if( e.getKeyCode() == KeyEvent.VK_ENTER)
        {
          Object selectedObject = myMenuTree.getLastSelectedPathComponent();
          if( selectedObject instanceof TreeNode )
          {
            // Enter on a folder toggles its expansion; the start call after it finds no command
            // for a folder and only acts for leaves.
            if( !( ( TreeNode )selectedObject ).isLeaf() )
            {
              if( myMenuTree.isCollapsed( myMenuTree.getSelectionPath() ) )
              {
                myMenuTree.expandPath( myMenuTree.getSelectionPath() );
              } else
              {
                myMenuTree.collapsePath(myMenuTree.getSelectionPath());
              }
            }
          }
          startChosenProgram();
        }
      }
    } );
    // Das Menü setzen
    JGStringTokenizer stream = new JGStringTokenizer( streamedMenu );
    // The stream starts with a count of top-level entries, each read recursively by readMenuItem;
    // an empty stream leaves only the root.
    if( stream.hasMoreTokens())
    {
      int entries = Integer.parseInt( stream.nextToken());
      for( int i = 0; i < entries; i++ )
      {
        DefaultMutableTreeNode item = readMenuItem( stream );
        root.add( item );
      }
      // Expands the root row so the top-level entries are visible at start.
      myMenuTree.expandRow( 0 );
    }
  }

  /**
   * Starts the program whose command is assigned to the entry in the tree menu
   * which is currently selected.
   * <br />
   * This method is called when the user presses Enter in the tree menu.
   *
   */
  private void startChosenProgram()
  {
    // No selection or a folder yields a null command, which the overload ignores.
    String cmd = myMenuMapper.getCommandByItem( myMenuTree.getLastSelectedPathComponent());
    startChosenProgram( cmd );
  }

  private void startChosenProgram( String cmd )
  {
    // Nothing is sent for a null command.
    if( cmd != null ) myGui.sendEventDirect( null, "menu", cmd );
    if( cmd != null &&
        myIsExpanded &&
        Gui.getOptions().menuAutoClose )
    {
      // With auto-close on, the window first moves to the top of the usable screen area and then
      // collapses.
      setLocation( getX(), GarviNia.findMaximumWindowBounds( getBounds()).y );
      setExpanded( false );
    }
  }

  /**
   * Initalisiert die Favoritenliste am unteren Ende des TreeMenus
   * @return Sind die Favoriten sichtbar?  wird direkt an den Button weitergegeben
   */
  private boolean initFavesList()
  {
    // The list displays the shared myFaves model, which is set on it after loading.
    myFavesList = new DNDList();
    myFavesList.setBackground( PRODATA_COLOR );
    myFavesList.addMouseListener( new MouseAdapter()
    {
      @Override
      public void mouseReleased( MouseEvent e )
      {
        // A popup first selects the row under the pointer, so the popup's entries belong to that
        // favorite.
        if( e.isPopupTrigger() )
        {
          int index = myFavesList.locationToIndex(  e.getPoint() );
          myFavesList.setSelectedIndex( index );
          String cmd = ( String )myFavesList.getSelectedValue();
          showPopup( myMenuMapper.getMenuByItem( myMenuMapper.getItemByCommand( cmd )),
                     cmd,
                     e.getComponent(), e.getPoint() );
        }
      }

      @Override
      public void mousePressed( MouseEvent e )
      {
        if( e.isPopupTrigger() )
        {
          int index = myFavesList.locationToIndex(  e.getPoint() );
          myFavesList.setSelectedIndex( index );
          String cmd = ( String )myFavesList.getSelectedValue();
          showPopup( myMenuMapper.getMenuByItem( myMenuMapper.getItemByCommand( cmd )),
                     cmd,
                     e.getComponent(), e.getPoint() );
        } else
        if( e.getClickCount() == 2 )
        {
          // A double-click starts the selected favorite through the same path as the tree.
          String cmd = ( String )myFavesList.getSelectedValue();
          startChosenProgram( cmd );
        }
      }
    } );
    // Only contentsChanged marks the list as modified: setElementAt from moving and sorting fires
    // it, while addElement during loading fires intervalAdded and leaves the flag false; inserts
    // and removals set the flag themselves.
    myFaves.addListDataListener( new ListDataListener()
    {
      public void contentsChanged( ListDataEvent e )
      {
        myIsFavesModified = true;
      }

      public void intervalAdded( ListDataEvent e ) {}
      public void intervalRemoved( ListDataEvent e ) {}
    } );
    boolean isFavesPaneOn = false;
    // In an applet no favorites are loaded, so the list stays empty and the divider stays at its
    // default.
    if( !myIsRunningAsApplet )
    {
      InputStream is = null;
      DataInputStream dis = null;
      int dividerPos = 0;
      try
      {
          // Wenn die Preferences noch keinen Eintrag hat, muß noch der
          // Dateiinhalt konvertiert werden, otherwise: bestehende Daten nutzen
          byte[] favoritesData = prefs.getByteArray( "favorites", new byte[0] );
          // Data layout: a boolean for favorites visibility, an int divider position, an int count
          // and one long per command. Empty preferences with an existing legacy file read that
          // file instead; its data reaches the preferences only through the save in closeApp.
          File favoritesFile = new File( Gui.getOptions().favoritesFile );
          if( favoritesData.length == 0 && favoritesFile.exists())
          {
            System.out.println( "Konvertiere Favoritenliste: " + favoritesFile.getAbsolutePath());
            is = new FileInputStream( favoritesFile );
          } else
          {
            is = new ByteArrayInputStream( favoritesData );
          }
          dis = new DataInputStream( is );
          // With empty data readBoolean throws at once and the catch keeps the defaults: favorites
          // hidden and a divider of 0, which the range check then rejects.
          isFavesPaneOn     = dis.readBoolean();
          dividerPos        = dis.readInt();
          int countFaves    = dis.readInt();
          for( int i = 0; i < countFaves; i++ )
          {
            // Commands are stored as longs and turned back into decimal strings to match the
            // mapper, so 42 becomes "42".
            String cmd = Long.toString( dis.readLong() );
            // Favorites whose command is no longer in the current menu are skipped.
            if( myMenuMapper.getItemByCommand( cmd ) != null )
            {                                         // Verhindern, das "tote" Favoriten eingelesen werden.
              myFaves.addElement( cmd ); // Programmstarteintrag übernehmen
            }
          }
      } catch( Exception e )
      {// Favoritenliste nicht gefunden. Stört nicht weiter.
      } finally
      {
        // Both streams are closed separately; any failure while closing is ignored.
        if( dis != null ) try { dis.close(); } catch( Exception ex ) { }
        if( is  != null ) try { is .close(); } catch( Exception ex ) { }
      }
      myFavesList.setModel( myFaves );
      if( isValidDividerPosition( dividerPos ) )
      {
        myDividerPos = dividerPos;
      }
    }
    myFavesList.setCellRenderer( new ListCellRenderer()
    {
      public Component getListCellRendererComponent( final JList list,
                                                     Object value,
                                                     int indext,
                                                     final boolean isSelected,
                                                     boolean cellHasFocus )
      {
        // Each cell is a fresh label showing the tree node's text with the item icon.
        DefaultMutableTreeNode dmtn = ( DefaultMutableTreeNode )myMenuMapper.getItemByCommand( value.toString());
        if( dmtn == null ) return null;
        JLabel label = new JLabel( ( String )dmtn.getUserObject(), ITEM_ICON, SwingConstants.LEFT )
        {
          @Override
          public void paint( Graphics g )
          {
            // Selected rows get the translucent fill and a dark one-pixel border, drawn before the
            // text so the text stays on top.
            if( isSelected )
            {
              g.setColor( ITEM_SELECTION_COLOR );
              g.fillRect( 0, 0, getWidth(), getHeight() );
              g.setColor( BORDER_SELECTION_COLOR );
              g.drawRect( 0, 0, getWidth() - 1, getHeight() - 1 );
            }
            super.paint( g );
          }
        };
        label.setOpaque( false );
        label.setFont( myItemFont );
        return label;
      }
    } );
    return isFavesPaneOn;
  }

  /**
   * Liest einen Menüeintrag und gibt den entsprechenden Konten zurück. Ist
   * der Eintrag ein Feld (Untermenü), wird diese Liste auch rekursiv eingelesen.
   * @param stream Der TokenStream, der den aktuellen Menüzustand enthält.
   *
   * @see #readSubMenu( java.lang.String, garvinia.JGStringTokenizer )
   */
  private DefaultMutableTreeNode readMenuItem ( JGStringTokenizer stream )
  {
    // Entry layout: a command token, a display string that gets translated, then for protocol 102
    // or higher a count and that many context-menu strings, then a submenu flag.
    String userData = stream.nextToken();
    String text     = stream.readString();
    text = Gui.getOptions().translationTable.translate( text );
    LinkedList<String> contextMenu = new LinkedList<String>();
    if( myGui.getFrontServer().getProtocol() >= 102 )
    {
      int n = Integer.parseInt( stream.nextToken());
      while( n-- > 0 )
      {
        contextMenu.add( stream.readString());
      }
    }
    int hasSubmenu  = Integer.parseInt( stream.nextToken());
    // Only leaves are registered in the mapper, so only they have a command and context menu; a
    // nonzero flag reads a folder whose context-menu strings are read but not kept.
    if( hasSubmenu == 0 )
    {
      DefaultMutableTreeNode result = new DefaultMutableTreeNode( text );
      myMenuMapper.addMenuItem( result, userData, contextMenu );
      return result;
    }
    else
      return readSubMenu( text, stream );
  }

  /**
   * Liest eine Liste mit Untermenüeinträgen und gibt einen
   * DefaultMutableTreeNode mit diesen ein (rekursives) Untermenü darstellend
   * zurück.
   *
   * @param menuText Der Name, der das Untermenü erhält mit dem später ein
   *          DefaultMutableTreeNode initialisiert wird und auf dessen Grundlage
   *          das Untermenü später an das MenuItem übergeben wird.
   *
   * @param stream Der TokenStream, der den aktuellen Menüzustand enthält.
   *
   * @see #readMenuItem( garvinia.JGStringTokenizer )
   */
  private DefaultMutableTreeNode readSubMenu( String menuText, JGStringTokenizer stream )
  {
    DefaultMutableTreeNode result = new DefaultMutableTreeNode( menuText );
    // A submenu is a count followed by that many entries, each of which may itself be a submenu,
    // so nesting goes as deep as the stream does.
    int entries = Integer.parseInt( stream.nextToken() );
    for( int i = 0; i < entries; i++ )
    {
      result.add( readMenuItem( stream ) );
    }
    return result;
  }

  /**
   * Gibt diesen Frame zurück
   */
  public JFrame getMainFrame()
  {
    return this;
  }


  public Window getWindow() {
    return this;
  }

  /**
   * Verschiebt das Fenster sofern notwendig so, dass es nicht über den sichtbaren
   * Rand hinausragt.
   */
  private void placeWindowOnVisibleScreenArea()
  {
    setBounds( GarviNia.validateWindowBounds( getBounds()) );
  }

  /**
   * Wird verwendet um das Fenster zu Verkleinern / Vergrößern.
   */
  public void setExpanded( boolean isExpanded )
  {
    Checker.assertSwingThread();
    // The strip is hidden during the animation and afterwards restored to its earlier visibility
    // at the new bottom edge.
    boolean isCompanyWindowVisible = myCompanyWindow.isVisible();
    myCompanyWindow.setVisible( false );
    if( isExpanded )
    {
      try
      {
        // Grows 40 pixels per step with 10 ms pauses, then sets the exact height: starting at 24
        // the steps are 24, 64 and so on up to 664, and the final call sets 700.
        for( int i = getSize().height; i < FRAME_MAX_HEIGHT; i += 40 )
        {
          setSize( FRAME_WIDTH, i );
          Thread.sleep( 10 );
        }
      } catch( Exception e ){}
      setSize( FRAME_WIDTH, FRAME_MAX_HEIGHT );
      // The grown window may reach below the screen, so it is pushed back onto the visible area.
      placeWindowOnVisibleScreenArea();
      myExpandWindowButton.setText( Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.hide")) );
      // The favorites toggle only works while the window is expanded.
      myFavesButton.setEnabled( true );
      toFront();
    } else
    {
      int minHeight = Gui.isApplet() ? FRAME_MIN_HEIGHT_APPLET : FRAME_MIN_HEIGHT;
      try
      {
        // Shrinks in 40-pixel steps: from 700 to 24 the steps run 700, 660 and so on down to 60,
        // and the final call sets 24.
        for( int i = getSize().height; i > minHeight; i -= 40 )
        {
          setSize( ( int )getBounds().getWidth(), i );
          Thread.sleep( 10 );
        }
      } catch( Exception e ){}
      setSize( FRAME_WIDTH, minHeight );
      myExpandWindowButton.setText( Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.button.show")));
      myFavesButton.setEnabled( false );
    }
    myCompanyWindow.setLocation( getX(), getY() + getHeight());
    myCompanyWindow.setVisible( isCompanyWindowVisible );
    // The flag changes only at the end, so code running during the animation still sees the old
    // state.
    myIsExpanded = isExpanded;
  }

  /**
   * Beendet das Programm
   */
  private void closeApp()
  {
    // With unsaved changes outside an applet: Yes saves and exits, No exits without saving, Cancel
    // or closing the dialog aborts; otherwise a plain Yes or No decides whether to exit.
    boolean save = false;
    if( myIsFavesModified && !myIsRunningAsApplet )
    {
      String text1 = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.question.save_favorites")); //$NON-NLS-1$
      String text2 = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.question.save_title")); //$NON-NLS-1$
      int answer = JOptionPane.showConfirmDialog( myExitProgramButton, text1, text2, JOptionPane.YES_NO_CANCEL_OPTION );
      save = answer == JOptionPane.YES_OPTION;
      if( answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION ) return;
    } else
    {
      String text1 = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.question.exit_really")); //$NON-NLS-1$
      String text2 = Gui.getOptions().translationTable.translate( Messages.getString( "PduiTreeMenu.question.exit_program")); //$NON-NLS-1$
      if( JOptionPane.showConfirmDialog( myExitProgramButton,
                                         text1,
                                         text2,
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE )!= JOptionPane.YES_OPTION ) return;
    }
    if( save )
    {
      ByteArrayOutputStream bos = null;
      DataOutputStream dos = null;
      try
      {
        // Writes the same layout initFavesList reads back: visibility, divider position, count,
        // then each command as a long.
        bos = new ByteArrayOutputStream();
        dos = new DataOutputStream( bos );
        dos.writeBoolean( myFavesButton.isSelected() );
        dos.writeInt( myDividerPos );
        dos.writeInt( myFaves.size() );
        for( int i = 0; i < myFaves.size(); i++ )
        {
          // Each command must parse as a long; a failure lands in the catch, prints an error and
          // stores nothing.
          dos.writeLong( Long.parseLong(( String )myFaves.elementAt( i )));
        }
        // The stream is closed before toByteArray so everything written is in the buffer.
        dos.close();
        bos.close();
        prefs.putByteArray( "favorites", bos.toByteArray());
      } catch( Exception e )
      {
        System.err.println( "Fehler (" + e.getMessage() + ") beim speichern der Favoriten in: " + prefs.toString());
      } finally
      {
        if( dos   != null ) try { dos  .close(); } catch( Exception ex ) {}
        if( bos != null ) try { bos.close(); } catch( Exception ex ) {}
      }
    }
    // The window position is always stored, whether or not the favorites were saved.
    prefs.putInt( "menu.x", getX() );
    prefs.putInt( "menu.y", getY() );
    // An applet only disposes the frame via a Swing command; otherwise the Gui quits and the JVM
    // exits.
    if( myIsRunningAsApplet )
    {
      new JGSwingCmd()
      {
        @Override
        public void run()
        {
          dispose();
        }
      }.go();
    } else
    {
      myGui.quit();
      System.exit( 0 );
    }
  }

  /**
   * Shared rollover listener for all buttons; disabled buttons keep their color because the
   * enabled check comes first.
   */
  private MouseListener myMouseListener = new MouseAdapter()
  {
    @Override
    public void mouseEntered( MouseEvent e )
    {
      Component c = e.getComponent();
      if( c.isEnabled() ) e.getComponent().setBackground( BUTTON_ROLLOVER_COLOR );
    }
    @Override
    public void mouseExited( MouseEvent e )
    {
      Component c = e.getComponent();
      if( c.isEnabled() ) c.setBackground( BUTTON_COLOR );
    }
  };

  /**
   * Erzeugt einen Button mit myMouseListener ausgestattet.
   * @param s Der anzuzeigende Text
   * @return Der ausgestattete Button zurück. Er wird mit den Eigenschaften:
   * <code>ROLLOVER_ENABLED</code> und <code>REQUEST_FOCUS_ENABLED</code>
   * initialisiert. Der <code>myMouseListener</code> wird ebenfalls
   * hinzugefügt.
   */
  private JButton createRollOverJButton( String s, Icon icon )
  {
    JButton button = new JButton( s, icon );
    // Turned off so clicking a button does not pull focus away from the tree or list.
    button.setRequestFocusEnabled( false );
    button.setRolloverEnabled( true );
    button.setMargin( BUTTON_INSETS );
    button.setFont( BUTTON_FONT );
    button.addMouseListener( myMouseListener );
    button.setBackground( BUTTON_COLOR );
    return button;
  }

  /**
   * Erzeugt einen graphischen Button mit myMouseListener ausgestattet.
   *
   * @param s Der Tooltip-Text
   * @param imgFile Das anzuzeigende Icon
   * @return Der ausgestattete Button zurück. Er wird mit den Eigenschaften:
   * <code>ROLLOVER_ENABLED</code> und <code>REQUEST_FOCUS_ENABLED</code>
   * initialisiert. Der <code>myMouseListener</code> wird ebenfalls
   * hinzugefügt.
   */
  private JButton createGraphicRollOverButton( String s, String imgFile )
  {
    JButton button = new JButton();
    button.setRequestFocusEnabled( false );
    button.setRolloverEnabled( true );
    button.setMargin( BUTTON_INSETS );
    button.setToolTipText( s );
    button.setIcon( PduiIcon.getIcon( imgFile ));
    // Needs an explicit size because the icon pane has no layout manager.
    button.setSize( 24, 24 );
    button.addMouseListener( myMouseListener );
    button.setBackground( BUTTON_COLOR );
    return button;
  }

  /**
   * Erzeugt einen Toggle-Button mit myMouseListener ausgestattet.
   * @param s Der anzuzeigende Text
   * @return Der ausgestattete Button zurück. Er wird mit den Eigenschaften:
   * <code>ROLLOVER_ENABLED</code> und <code>REQUEST_FOCUS_ENABLED</code>
   * initialisiert. Der <code>myMouseListener</code> wird ebenfalls
   * hinzugefügt.
   */
  private JToggleButton createRollOverJToggleButton( String s )
  {
    JToggleButton button = new JToggleButton( s );
    button.setRequestFocusEnabled( false );
    button.setRolloverEnabled( true );
    button.setMargin( BUTTON_INSETS );
    button.setFont( BUTTON_FONT );
    button.addMouseListener( myMouseListener );
    button.setBackground( BUTTON_COLOR );
    return button;
  }

  /**
   * Erzeugt einen JTree mit den vorgesehenen Eigenschaften
   * @param root Der initiale TreeNode
   * @return Der vollständig konfigurierte JTree
   */
  private JTree createJTree( TreeNode root )
  {
    JTree tree = new JTree( root );
    // Uses the same translucent color as the scroll-pane background; the renderer's non-selection
    // background has alpha 0, so unselected rows show the background image.
    tree.setBackground( Gui.getOptions().menuTransparentBackground );
    DefaultTreeSelectionModel dtsm = new DefaultTreeSelectionModel();
    dtsm.setSelectionMode( DefaultTreeSelectionModel.SINGLE_TREE_SELECTION );
    tree.setSelectionModel( dtsm );
    DefaultTreeCellRenderer cr = new DefaultTreeCellRenderer();
    cr.setIcon( ITEM_ICON );
    cr.setDisabledIcon( ITEM_ICON );
    cr.setLeafIcon( ITEM_ICON );
    cr.setOpenIcon( FOLDER_ICON );
    cr.setClosedIcon( FOLDER_ICON );
    cr.setBackgroundSelectionColor( ITEM_SELECTION_COLOR );
    cr.setBackgroundNonSelectionColor( new Color( 0, 0, 0, 0 ));
    cr.setBorderSelectionColor( BORDER_SELECTION_COLOR );
    cr.setTextSelectionColor( Color.black );
    tree.setCellRenderer( cr );
    return tree;
  }

////////////////////////////////////////////////////////////////////////////////
// inner classes
////////////////////////////////////////////////////////////////////////////////

  /**
   * List, die im Drag and Drop Betrieb Feedback auf unterschiedlichen Ebenen
   * gibt.
   */
  private class DNDList extends JList implements Autoscroll
  {
    /**
     * Drag-over state: whether a drag is over the list, the y of the insertion marker and the
     * index a drop would insert at.
     */
    private boolean myIsDragOver = false;
    private int myY;
    private int myInsertIndex;

    @Override
    public void paint( Graphics g )
    {
      super.paint( g );
      // The marker is drawn only while a drag is over a non-empty list, as a dotted line from x 20
      // just below myY.
      if( myIsDragOver && getModel().getSize() > 0 )
      {
        int y = myY + 1;
        for( int i = 20; i < getWidth() - 4; i+= 2 )
        {
          g.drawLine(   i,   y,   i,   y );
          g.drawLine( i+1, y+1, i+1, y+1 );
        }
      }
    }

    public void dragOver( Point point )
    {
      // A null point ends the drag feedback; otherwise the insertion point is worked out from the
      // cells' preferred heights.
      myIsDragOver = point != null;
      if( myIsDragOver )
      {
        int h = 0;
        int heightOfNextItem = 0;
        ListModel lm = getModel();
        ListCellRenderer lcr = getCellRenderer();
        if( lm.getSize() > 0 )
        {
          // i starts at -1 so the first pass tests item 0; h sums the heights of items 0 through i
          // and heightOfNextItem is the height of item i + 1.
          for( int i = -1; i < lm.getSize() - 1 ; i++ )
          {
            if( i >= 0 )
              h += lcr.getListCellRendererComponent( this, lm.getElementAt( i ), i, getSelectedIndex() == i , false).getPreferredSize().height;
            heightOfNextItem = lcr.getListCellRendererComponent( this, lm.getElementAt( i + 1 ), i + 1, getSelectedIndex() == i + 1 , false).getPreferredSize().height;
            if( h <= point.y && h + heightOfNextItem > point.y )
            {
              // Upper half inserts before the item, lower half after it: three 20-pixel rows with
              // y 45 find row 2 spanning 40 to 60, and 45 is below its midpoint 50, so the marker
              // goes to 40 and the index is 2.
              if( (( int )( h + heightOfNextItem / 2.0f )) > point.y)
              {
                myY = h;
                myInsertIndex = i + 1;
                repaint();
                return;
              } else {
                myY = h + heightOfNextItem;
                myInsertIndex = i + 2;
                repaint();
                return;
              }
            }
          }
        } else
        {
          // An empty list always inserts at 0.
          myY = 0;
          myInsertIndex = 0;
        }
      }
      // A point below all rows matches no item, so the insert index keeps its last value.
      repaint();
    }

    public int getInsertIndex()
    {
      return myInsertIndex;
    }

    // AUTISCROLL /////////////////////////////////////////////////////////////

    public Insets getAutoscrollInsets()
    {
      // The insets place a 25-pixel band inside the top and bottom of the visible part of the
      // list, in list coordinates.
      Rectangle vr = myFavesScrollPane.getViewport().getViewRect();
      return new Insets( vr.y + AUTOSCROLL_BORDER,
                         0,
                         getHeight() - ( vr.y + vr.height ) + AUTOSCROLL_BORDER,
                         0 );
    }

    public void autoscroll( Point cursorLocn )
    {
      JViewport vp = myFavesScrollPane.getViewport();
      // y is the cursor's distance from the viewport's top; 10 pixels from the top scrolls up 15,
      // and the same depth into the bottom band scrolls down 15.
      int y = cursorLocn.y - vp.getViewPosition().y;
      JScrollBar vsb = myFavesScrollPane.getVerticalScrollBar();
      if( y <= AUTOSCROLL_BORDER )
      {
        vsb.setValue( vsb.getValue() - ( int )( AUTOSCROLL_STEP * ( AUTOSCROLL_BORDER - y ) ) );
      } else if( y >= vp.getViewRect().height - AUTOSCROLL_BORDER )
      {
        vsb.setValue( vsb.getValue() + ( int )( AUTOSCROLL_STEP * ( y - vp.getViewRect().height + AUTOSCROLL_BORDER ) ));
      }
    }
  }

  public void actionPerformed( ActionEvent e )
  {
    String ac = e.getActionCommand();
    // Dispatches the button action commands; "faves" only relayouts, since
    // revalidateScrollPanesPane reads the toggle state itself.
    if( ac.equals( "expand" ))
      setExpanded( !myIsExpanded );
    else if( ac.equals( "faves" ))
      revalidateScrollPanesPane();
    else if( ac.equals( "exit" ))
      closeApp();
    else if( ac.equals( "add_to_faves" ))
      addItemToFaves();
    else if( ac.equals( "remove_from_faves" ))
      removeItemFromFaves();
    else if( ac.equals( "move_up_fave" ))
      moveUpFave();
    else if( ac.equals( "move_down_fave" ))
      moveDownFave();
    else if( ac.equals( "sort_faves_az" ))
      sortFavorites( true );
    else if( ac.equals( "sort_faves_za" ))
      sortFavorites( false );
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Felder
  ////////////////////////////////////////////////////////////////////////////////

  private MenuMapper myMenuMapper;

  /**
   * Receives every "menu" event and provides the database name and front server.
   */
  private Gui myGui;

  /*
  * Der Baum mit den Programannahmen.
  */
  private JTree myMenuTree;

  /**
   * Die Liste mit den Favoriten, also Startern aus dem Menüzweig
   */
  private DNDList myFavesList;

  /**
   * Der Button, mit dem das Menüfenster ein- und ausgeklappt wird.
   */
  private JButton myExpandWindowButton;

  /**
   * Dieser Button beendetet diese App
   */
  private JButton myExitProgramButton;

  /**
   * Dieser Button blendet die Favoritenliste ein und aus
   */
  private JToggleButton myFavesButton;

  /**
   * Ist das Fenster ausgeklappt?
   */
  private boolean myIsExpanded;

  /**
   * Die Y-Position, an der der Anwender den Teiler in mousePressed angefasst hat.
   */
  private int myDividerTouchPoint;


  /**
   * Die Position des Teilers zwischen Menübaum und Favoritenliste.
   */
  private int myDividerPos;


  /**
   * Der Punkt, an dem der Anwender das Fenster angefasst hat, um es zu verschieben.
   */
  private int myTouchPointX, myTouchPointY;

  /**
   * Holds the menu tree; its bounds come from revalidateScrollPanesPane.
   */
  private JScrollPane myMainScrollPane;
  private JScrollPane myFavesScrollPane;
  private JPanel      myDividerPane;
  /**
   * Shared between the list, the loader, the sorter and closeApp, which saves it.
   */
  private DefaultListModel myFaves;
  /**
   * Stored once at construction; decides whether favorites are loaded, shown and saved.
   */
  private boolean myIsRunningAsApplet;
  private JPanel myIconPane;
  /**
   * Font for both tree and favorites, sized from the options.
   */
  private Font myItemFont;
  /**
   * Wurde die Favoritenliste geändert?
   */
  private boolean myIsFavesModified;
  /**
   * Die Quelle des Drag and Drop: DS_NONE, DS_TREE oder DS_LIST.
   */
  private int myDragSource;

  /**
   * Strip under the frame showing the company name; only filled when a name exists.
   */
  private JWindow myCompanyWindow;
  /**
   * Set only when the logo is shown, and painted in both the logo pane and behind the scroll
   * panes.
   */
  private Image myBackgroundImage;

  /**
   * Diese Klasse ist verantwortlich für das Bereitstellen der Verbindungen
   * zwischen Menüeinträgen, Programm-Annahmebefehlen und Popup-Menüs.
   *
   */
  private class MenuMapper
  {
    /**
     * Three parallel lists: the same index in each holds a node, its command and its context-menu
     * entries.
     */
    private ArrayList<Object> item = new ArrayList<Object>();
    private ArrayList<String> command = new ArrayList<String>();
    private ArrayList<LinkedList<String>> contextMenu = new ArrayList<LinkedList<String>>();

    public void addMenuItem( Object itm, String cmd, LinkedList<String> menu )
    {
      item.add( itm );
      command.add( cmd );
      contextMenu.add( menu );
    }

    public String getCommandByItem( Object itm )
    {
      // indexOf uses equals, which DefaultMutableTreeNode does not override, so a node is matched
      // by identity.
      int i = item.indexOf( itm );
      return i >= 0 ? command.get( i ) : null;
    }

    public LinkedList<String> getMenuByItem( Object itm )
    {
      int i = item.indexOf( itm );
      return i >= 0 ? contextMenu.get( i ) : null;
    }

    public Object getItemByCommand( String cmd )
    {
      // If several nodes share a command, the first one added wins.
      int i = command.indexOf( cmd );
      return i >= 0 ? item.get( i ) : null;
    }
  }

  private class ColorGradiator
  {
    /**
     * Steps through colors from one to another: each next() moves one step further and stops at
     * the target.
     */
    private Color initColor;
    private int steps;
    private int currentStep;
    private int r, g, b;

    public ColorGradiator( Color from, Color to, int steps )
    {
      initColor = from;
      this.steps = steps;
      currentStep = 0;
      // The differences can be negative, as when moving toward a darker color.
      r = to.getRed()   - initColor.getRed();
      g = to.getGreen() - initColor.getGreen();
      b = to.getBlue()  - initColor.getBlue();
    }
    public Color next ()
    {
      // The step is clamped at steps, so later calls keep returning the target; the first call
      // already returns one step along, not the start color.
      if( currentStep < steps ) currentStep++;
      double cs = ( double )currentStep / steps;
      return new Color(
          ( int )( initColor.getRed() + cs * r),
          ( int )( initColor.getGreen() + cs * g),
          ( int )( initColor.getBlue() + cs * b));
    }



  }
}
