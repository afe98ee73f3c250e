/*
 * Swing editor window for settings that ZenderenApplication reads and writes, laid out with fixed
 * pixel positions on a tabbed pane. The constructor stores the application and the close mode,
 * then jbInit builds, positions and nests every component and wires buttons, menu items and key
 * listeners to the handler methods below. The four color buttons share one JColorChooser, whose
 * apply handlers copy the chosen red, green and blue into text fields; the path buttons fill text
 * fields from a JFileChooser. These handlers set the dirty flag, which the save action clears.
 * When the window is closed or the exit item is chosen, the flag decides whether the user is asked
 * before the window is hidden or the JVM ends.
 */
package torredex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Beschreibung: Diese Klasse ermöglicht es die Zenderen.ini zu bearbeiten.
 */
public class ZenderenFrame extends JFrame {

    /**
     * Used as the Gui tab, which is always shown; this class gives it a GridBagLayout but adds no
     * components to it itself.
     */
    GridBagLayout myAutoGuiLayout    = new GridBagLayout();
    JPanel        myAutoGuiPanel     = new JPanel(myAutoGuiLayout);
    /**
     * Same arrangement for the Repgen tab, which is also always shown.
     */
    GridBagLayout myAutoRepgenLayout = new GridBagLayout();
    JPanel        myAutoRepgenPanel  = new JPanel(myAutoRepgenLayout);

    /**
     * When true, closing or exiting ends the JVM with System.exit(0). When false, the window is
     * only hidden after an information message, so the application that opened the editor keeps
     * running.
     */
    boolean exitOnClose;
    JMenuBar   jMenuBar1     = new JMenuBar();
    JMenu      jMenuFile     = new JMenu();
    JMenuItem  jMenuFileSave = new JMenuItem();
    JMenuItem  jMenuFileExit = new JMenuItem();

    /**
     * image1 is the folder icon on every path button, and image2 becomes the window icon; jbInit
     * loads both from resources beside this class.
     */
    ImageIcon image1;

    ImageIcon image2;
    JTabbedPane       jTabbedPane1     = new JTabbedPane();
    JPanel            jPane1           = new JPanel();
    JPanel            jPane2           = new JPanel();
    JPanel            jPane4           = new JPanel();
    JPanel            jPane5           = new JPanel();
    JPanel            jPane6           = new JPanel();
    JPanel            jPane7           = new JPanel();
    /**
     * Each DefaultTableModel here is created with its column headers and a row count of 1, so
     * every table starts with one empty row. jTable1 holds servers as name, IP and port in columns
     * 0, 1 and 2.
     */
    Object[]          columnNames1     = { "Servername", "IP", "Port" };
    DefaultTableModel dtm1             = new DefaultTableModel( columnNames1,
    		                                                    1 );
    JTable            jTable1          = new JTable( dtm1 );
    /**
     * Single-column model for the database list on the Datenbanken tab.
     */
    Object[]          columnNames2     = { "Datenbank..." };
    DefaultTableModel dtm2             = new DefaultTableModel( columnNames2,
    		                                                    1 );
    JTable            jTable2          = new JTable( dtm2 );
    /**
     * Two-column model for the Commands table on the login page, shown through jScrollPane1.
     */
    Object[]          columnNames3     = { "command", "filename" };
    DefaultTableModel dtm3             = new DefaultTableModel( columnNames3,
    		                                                    1 );
    JTable            jTable3          = new JTable( dtm3 );
    /**
     * Two-column replacement list for the Translation tab. combobox1index, declared next, supplies
     * the three choices of jComboBox1 for the combobox text mode.
     */
    Object[]          columnNames4     = { "zu ersetzen", "durch" };
    DefaultTableModel dtm4             = new DefaultTableModel( columnNames4,
    		                                                    1 );
    String[]          combobox1index   = { "Schlüssel", "Text",
    		                               "Schlüssel & Text" };
    JTable            jTable4          = new JTable( dtm4 );

    /**
     * Field initializers run from top to bottom, so ge must exist before allFonts reads the
     * installed font family names, and allFonts must exist before jComboBox2 uses it as its list
     * of choices.
     */
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    String[]            allFonts      = ge.getAvailableFontFamilyNames();
    /**
     * Style choices for jComboBox3, which sits between the font family box and the size field
     * jTextField9.
     */
    String[]            combobox3index = { "normal", "fett", "kursiv" };

    JLabel jLabel16        = new JLabel();

    JTextField jTextField10 = new JTextField();

    JLabel jLabel17 = new JLabel();

    JTextField jTextField11 = new JTextField();

    JLabel jLabel18 = new JLabel();

    JTextField jTextField12 = new JTextField();

    JLabel jLabel20 = new JLabel();

    JTextField jTextField13 = new JTextField();

    JLabel jLabel22 = new JLabel();

    JTextField jTextField14 = new JTextField();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    /**
     * One option array shared by jComboBox4 in the active field row and jComboBox5 in the inactive
     * fields row.
     */
    String[]      combobox4and5index = { "ohne", "control", "window" };
    /**
     * jButton2 to jButton6 each open a file chooser for one path field on jPane4: jButton2 fills
     * jTextField10, jButton3 fills jTextField11, jButton4 fills jTextField12, jButton5 fills
     * jTextField13 and jButton6 fills jTextField14.
     */
    JButton jButton2           = new JButton();
    JButton jButton3           = new JButton();
    JButton jButton4           = new JButton();
    JButton jButton5           = new JButton();
    JButton jButton6           = new JButton();
    JCheckBox jCheckBox7       = new JCheckBox();

    /**
     * jButton7 to jButton10 each open the shared color chooser for one color row. All four use the
     * bounds (170, 25, 20, 20), but each is added to a different sub-panel, so they do not cover
     * each other.
     */
    JButton jButton10         = new JButton();
    JLabel  jLabel15          = new JLabel();
    JLabel  jLabel14          = new JLabel();
    JLabel  jLabel13          = new JLabel();
    JLabel  jLabel12          = new JLabel();
    JLabel  jLabel11          = new JLabel();
    JLabel  jLabel10          = new JLabel();
    JComboBox jComboBox5        = new JComboBox( combobox4and5index );
    JComboBox jComboBox4        = new JComboBox( combobox4and5index );
    JComboBox jComboBox3        = new JComboBox( combobox3index );
    JCheckBox jCheckBox6        = new JCheckBox();
    JComboBox jComboBox2        = new JComboBox( allFonts );
    JCheckBox jCheckBox5        = new JCheckBox();
    JComboBox jComboBox1        = new JComboBox( combobox1index );
    JCheckBox jCheckBox4        = new JCheckBox();
    JCheckBox jCheckBox3        = new JCheckBox();
    JCheckBox jCheckBox2        = new JCheckBox();
    JCheckBox jCheckBox1        = new JCheckBox();
    JButton jButton9          = new JButton();
    JButton jButton8          = new JButton();
    JButton jButton7          = new JButton();
    JButton jButton1          = new JButton();
    /**
     * Colors are held as text in triples: jTextField1 to 3 for the active row, 4 to 6 for the
     * active field, 15 to 17 for inactive fields and 18 to 20 for the second row color. Each
     * triple is laid out at x 5, 60 and 115 for red, green and blue.
     */
    JTextField jTextField9    = new JTextField();
    JTextField jTextField7    = new JTextField();
    JTextField jTextField6    = new JTextField();
    JTextField jTextField5    = new JTextField();
    JTextField jTextField4    = new JTextField();
    JTextField jTextField3    = new JTextField();
    JPanel     jPanel9        = new JPanel();
    JPanel     jPanel8        = new JPanel();
    JTextField jTextField2    = new JTextField();
    JLabel     jLabel9        = new JLabel();
    JLabel     jLabel8        = new JLabel();
    JTextField jTextField1    = new JTextField();
    JTextField jTextField20   = new JTextField();
    JPanel     jPanel7        = new JPanel();
    JLabel     jLabel7        = new JLabel();
    JPanel     jPanel6        = new JPanel();
    JPanel     jPane3         = new JPanel();
    JPanel     jPanel5        = new JPanel();
    JLabel     jLabel6        = new JLabel();
    JPanel     jPanel4        = new JPanel();
    JLabel     jLabel5        = new JLabel();
    JLabel     jLabel4        = new JLabel();
    JPanel     jPanel3        = new JPanel();
    JPanel     jPanel2        = new JPanel();
    JPanel     jPanel1        = new JPanel();
    JLabel     jLabel26       = new JLabel();
    JLabel     jLabel25       = new JLabel();
    JPanel     jPanel15       = new JPanel();
    JTextField jTextField19   = new JTextField();
    JPanel     jPanel14       = new JPanel();
    JTextField jTextField18   = new JTextField();
    JPanel     jPanel13       = new JPanel();
    JTextField jTextField17   = new JTextField();
    JPanel     jPanel12       = new JPanel();
    JTextField jTextField16   = new JTextField();
    JPanel     jPanel11       = new JPanel();
    JTextField jTextField15   = new JTextField();
    JPanel     jPanel10       = new JPanel();
    JLabel     jLabel19       = new JLabel();
    JPanel     jPanel16       = new JPanel();
    JCheckBox  jCheckBox8     = new JCheckBox();
    JCheckBox  jCheckBox9     = new JCheckBox();
    JCheckBox  jCheckBox10    = new JCheckBox();
    JCheckBox  jCheckBox11    = new JCheckBox();
    JCheckBox  jCheckBox12    = new JCheckBox();
    JCheckBox  jCheckBox13    = new JCheckBox();
    JTextField jTextField8    = new JTextField();
    JLabel     jLabel21       = new JLabel();
    JLabel     jLabel23       = new JLabel();
    /**
     * The scroll panes get their tables here. jbInit later adds the same tables to the viewports
     * again, which sets the same view.
     */
    JScrollPane jScrollPane1  = new JScrollPane( jTable3 );
    JScrollPane jScrollPane2  = new JScrollPane( jTable4 );
    /**
     * One chooser instance that every color window reuses. All four apply handlers read its
     * current color, so the window opened last decides which color gets applied.
     */
    JColorChooser jColorChooser1 = new JColorChooser();

    JLabel jLabel27 = new JLabel();

    JTextField jTextField21 = new JTextField();

    JCheckBox jCheckBox14 = new JCheckBox();

    JLabel jLabel28 = new JLabel();

    JLabel jLabel29 = new JLabel();

    JTextField jTextField22 = new JTextField();

    JButton jButton15 = new JButton();
    /**
     * Hold the RGB values that were parsed when a chooser window was last opened; they are only
     * passed on to setColor.
     */
    private int rMode;
    private int gMode;
    private int bMode;
    /**
     * Within this class it is set true by the color apply handlers, by the file choosers, by key
     * presses in the mail fields and by setDirty, and it is cleared by the save menu item. Closing
     * the window and the exit item both read it.
     */
    boolean dirty;

    /**
     * Start directory of the most recent file chooser; each path handler sets it again before
     * using it.
     */
    private String dir;
    /**
     * Passed to ZenderenApplication.writeFile and hidden by the exit paths. This class never
     * assigns it, so it must be set before saving or before leaving through the menu or
     * okToAbandon.
     */
    ZenderenFrame           frame;
    /**
     * Passed unchanged to writeFile on each save; this class neither fills nor reads these arrays.
     */
    boolean[]       notFoundInGui;
    boolean[]       notFoundInLogin;
    boolean[]       notFoundInRepgen;
    boolean[]       notFoundInTranslation;
    int             cellWidth;
    int             cellHeight;
    JPanel          jPanel17       = new JPanel();
    JLabel          jLabel30       = new JLabel();
    JTextField      jTextField23   = new JTextField();
    JScrollPane     jScrollPane3   = new JScrollPane();
    JScrollPane     jScrollPane4   = new JScrollPane();
    TitledBorder    titledBorder3;
    Border border1;
    /**
     * Mail settings page. jPanel18 groups the user name, sender address and server fields, and
     * each of them has a key listener that marks the editor dirty.
     */
    JPanel jPanelMail        = new JPanel();
    JLabel jLabel1           = new JLabel();
    JLabel jLabel2           = new JLabel();
    JLabel jLabel3           = new JLabel();
    JLabel jLabel24          = new JLabel();
    JPanel jPanel18          = new JPanel();
    JTextField jTextFieldMailUser    = new JTextField();

    JTextField jTextFieldMailAddress = new JTextField();
    JTextField jTextFieldMailServer  = new JTextField();
    Border border2;

    Border border3;
    /**
     * Assigned first in the constructor, because jbInit asks it which optional tabs to show.
     */
    ZenderenApplication myApp;

    /**
     * Creates a new ZenderenFrame object.
     *
     * @param  exit  beim Schließen die Anwendung beenden
     * @param  app   die zugehörige Anwendung
     */
    public ZenderenFrame( boolean    exit,
    		              ZenderenApplication app )
    {
        // Hier (im Konstruktor) wird die Schnittstelle zur Klasse ZenderenApplication
        // hergestellt.
        myApp       = app;
        exitOnClose = exit;
        // With this setting the title-bar close button does nothing by itself; processWindowEvent
        // decides whether to save, exit or hide.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        try
        {
            // Any exception thrown while the interface is built is only printed. This includes a
            // NullPointerException when the application is null and jbInit asks it about tabs. The
            // constructor still returns, possibly with a partly built window.
            jbInit();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Component initialization.
     *
     * @exception  Exception  Wenn was nicht klappt
     */
    private void jbInit() throws Exception
    {
        // Both icons are resolved relative to this class's package on the classpath.
        image1      = new ImageIcon( ZenderenFrame.class.getResource( "openFile.gif" ) );
        image2      = new ImageIcon( ZenderenFrame.class.getResource( "prodress.gif" ) );
        titledBorder1 = new TitledBorder( "" );
        titledBorder2 = new TitledBorder( "" );
        titledBorder3 = new TitledBorder( "" );
        border1       = BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder( Color.white,
        		                                                                                  new Color( 134,
        		                                                                                             134,
        		                                                                                             134 ) ),
                                                            BorderFactory.createEmptyBorder( 0,
                                                            		                         1,
                                                            		                         0,
                                                            		                         0 ) );
        border2 = BorderFactory.createBevelBorder( 0,
        		                                   Color.white,
        		                                   Color.white,
        		                                   new Color( 103,
        		                                              101,
        		                                              98 ),
        		                                   new Color( 148,
        		                                              145,
        		                                              140 ) );
        border3 = BorderFactory.createEtchedBorder( Color.white,
        		                                    new Color( 148,
        		                                               145,
        		                                               140 ) );
        this.setTitle( "zenderen.ini Editor" );

        this.setIconImage( image2.getImage() );
        // With no layout manager, every component below is placed only by its setBounds rectangle;
        // the window is made non-resizable below so these fixed positions keep fitting.
        this.getContentPane().setLayout( null );
        this.setJMenuBar( jMenuBar1 );
        // 1200 by 900 leaves room for the menu bar and the window decorations around the 1193 by
        // 850 tabbed pane set below.
        this.setSize( new Dimension( 1200, 900 ) );

        this.setResizable( false );

        // The frame becomes visible here, while the rest of jbInit is still creating and adding
        // components.
        this.setVisible( true );

        jMenuFile.setText( "Datei" );
        jMenuFileSave.setText( "Speichern" );
        // Menu items call the public handler methods, so the same save and exit logic can also be
        // called directly.
        jMenuFileSave.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jMenuFileSave_actionPerformed( e );
                }
            } );
        jMenuFileExit.setText( "Beenden" );
        jMenuFileExit.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jMenuFileExit_actionPerformed( e );
                }
            } );
        jTabbedPane1.setBounds( new Rectangle( 0, 0, 1193, 850 ) );
        // Each tab page also places its children with absolute rectangles.
        jPane1.setLayout( null );
        jPane2.setLayout( null );
        jPane4.setLayout( null );
        jPane5.setLayout( null );
        jPane6.setLayout( null );
        jPane7.setLayout( null );
        // Column index 2 is Port. Its small preferred width leaves most of the table width to the
        // name and IP columns.
        jTable1.getColumnModel().getColumn( 2 ).setPreferredWidth( 10 );
        jTable1.setBackground( Color.lightGray );
        jTable1.setAutoscrolls( true );
        jTable1.setBorder( BorderFactory.createEtchedBorder() );
        jTable1.setOpaque( true );
        // When a column border is dragged, only the columns to its right give up or take the
        // width.
        jTable1.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );
        // With both cell selection and column selection enabled, single cells can be selected.
        jTable1.setCellSelectionEnabled( true );
        jTable1.setColumnSelectionAllowed( true );
        jTable1.setGridColor( Color.black );
        jTable1.setSelectionForeground( Color.white );
        jTable2.setBackground( Color.lightGray );

        jTable2.setBorder( BorderFactory.createEtchedBorder() );
        jTable2.setCellSelectionEnabled( true );
        jTable2.setGridColor( Color.black );
        jLabel16.setToolTipText( "" );
        jLabel16.setText( "Druckprogramm" );
        // Path rows on jPane4 put their labels at x 25 and their fields at x 160, 75 pixels apart
        // from y 25 down to y 400, each with a folder button just right of the field.
        jLabel16.setBounds( new Rectangle( 25, 25, 121, 20 ) );

        jTextField10.setBounds( new Rectangle( 160, 25, 300, 20 ) );
        jLabel17.setText( "Logdatei" );
        jLabel17.setBounds( new Rectangle( 25, 100, 94, 20 ) );

        jTextField11.setBounds( new Rectangle( 160, 100, 300, 20 ) );
        jLabel18.setText( "HTML Browser" );
        jLabel18.setBounds( new Rectangle( 25, 175, 99, 20 ) );

        jTextField12.setBounds( new Rectangle( 160, 175, 550, 20 ) );
        jLabel20.setText( "PDF Schriftarten" );
        jLabel20.setBounds( new Rectangle( 25, 250, 107, 20 ) );

        jTextField13.setBounds( new Rectangle( 160, 250, 550, 20 ) );
        jLabel22.setText( "Hilfedatenbank" );
        jLabel22.setBounds( new Rectangle( 25, 325, 120, 20 ) );

        jTextField14.setBounds( new Rectangle( 160, 325, 550, 20 ) );
        // A 300-wide field starting at x 160 ends at 460, so its button sits at 468 after an 8
        // pixel gap. The 550-wide fields end at 710, so their buttons move to x 717.
        jButton2.setBounds( new Rectangle( 468, 22, 30, 25 ) );
        jButton2.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton2_actionPerformed( e );
                }
            } );
        jButton2.setIcon( image1 );
        jButton3.setBounds( new Rectangle( 468, 97, 30, 25 ) );
        jButton3.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton3_actionPerformed( e );
                }
            } );
        jButton3.setIcon( image1 );
        jButton4.setBounds( new Rectangle( 717, 171, 30, 25 ) );
        jButton4.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton4_actionPerformed( e );
                }
            } );
        jButton4.setIcon( image1 );
        jButton5.setBounds( new Rectangle( 717, 247, 30, 25 ) );
        jButton5.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton5_actionPerformed( e );
                }
            } );
        jButton5.setIcon( image1 );
        jButton6.setBounds( new Rectangle( 717, 321, 30, 25 ) );
        jButton6.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton6_actionPerformed( e );
                }
            } );
        jButton6.setIcon( image1 );
        jCheckBox7.setText( "internes Druckprogramm nutzen" );
        // Check box placed to the right of the print program path.
        jCheckBox7.setBounds( new Rectangle( 530,
        		                             24,
        		                             240,
        		                             23 ) );
        // jButton10 is added to jPanel15 further down, so these coordinates are relative to that
        // panel, not to the tab.
        jButton10.setBounds( new Rectangle( 170,
        		                            25,
        		                            20,
        		                            20 ) );
        jButton10.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton10_actionPerformed( e );
                }
            } );
        // This rectangle is replaced by a second setBounds further down; the later one, (467, 397,
        // 29, 25), is the one that applies.
        jButton15.setBounds( new Rectangle( 468, 395, 30, 25 ) );
        jButton15.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton15_actionPerformed( e );
                }
            } );
        jButton15.setIcon( image1 );
        jLabel15.setFont( new java.awt.Font( "Dialog",
        		                             Font.BOLD,
        		                             12 ) );
        jLabel15.setText( "Einstellungen" );
        jLabel15.setBounds( new Rectangle( 384, 194, 159, 18 ) );
        jLabel14.setText( "Gr\u00f6\u00dfe" );
        jLabel14.setBounds( new Rectangle( 202, 5, 39, 20 ) );
        jLabel13.setText( "Typ" );
        jLabel13.setBounds( new Rectangle( 116, 5, 43, 20 ) );
        jLabel12.setText( "Schriftart" );
        jLabel12.setBounds( new Rectangle( 10, 5, 62, 20 ) );
        jLabel11.setText( "profileto" );
        jLabel11.setBounds( new Rectangle( 10, 81, 57, 22 ) );
        jLabel10.setFont( new java.awt.Font( "Dialog",
        		                             Font.BOLD,
        		                             12 ) );
        jLabel10.setText( "Debugging" );
        jLabel10.setBounds( new Rectangle( 384, 311, 77, 20 ) );
        // jComboBox5 and jComboBox4 share one rectangle but go into different panels, jPanel14 and
        // jPanel3, to the right of each color triple.
        jComboBox5.setBounds( new Rectangle( 197, 24, 90, 21 ) );
        jComboBox4.setBounds( new Rectangle( 197, 24, 90, 21 ) );
        jComboBox3.setBounds( new Rectangle( 116, 26, 78, 21 ) );
        jCheckBox6.setText( "debugtransactions" );
        // LEADING: the label text is drawn before the check box rather
        // than after it.
        jCheckBox6.setHorizontalTextPosition( SwingConstants.LEADING );
        jCheckBox6.setBounds( new Rectangle( 10, 45, 160, 25 ) );
        jComboBox2.setBounds( new Rectangle( 10, 26, 94, 21 ) );
        jCheckBox5.setText( "sendnullevents" );
        // As with jCheckBox6, the label is drawn before the box on every check box of the settings
        // page.
        jCheckBox5.setHorizontalTextPosition( SwingConstants.LEADING );
        jCheckBox5.setBounds( new Rectangle( 10, 10, 160, 25 ) );
        jComboBox1.setBounds( new Rectangle( 106, 7, 177, 20 ) );
        jCheckBox4.setText( "Anmeldefenster erneut aufrufen" );
        jCheckBox4.setHorizontalTextPosition( SwingConstants.LEADING );
        jCheckBox4.setBounds( new Rectangle( 11, 8, 239, 18 ) );
        jCheckBox3.setText( "Baumansicht starten" );
        jCheckBox3.setHorizontalTextPosition( SwingConstants.LEADING );
        jCheckBox3.setBounds( new Rectangle( 11, 8, 169, 18 ) );
        jCheckBox2.setText( "Textgr\u00f6\u00dfe automatisch anpassen" );
        jCheckBox2.setHorizontalTextPosition( SwingConstants.LEADING );
        jCheckBox2.setBounds( new Rectangle( 11, 8, 223, 18 ) );
        jCheckBox1.setText( "Comboboxen bei Aufruf laden" );
        jCheckBox1.setHorizontalTextPosition( SwingConstants.LEADING );
        jCheckBox1.setBounds( new Rectangle( 5, 7, 201, 20 ) );
        jButton9.setBounds( new Rectangle( 170, 25, 20, 20 ) );
        jButton9.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton9_actionPerformed( e );
                }
            } );
        jButton8.setBounds( new Rectangle( 170, 25, 20, 20 ) );
        jButton8.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton8_actionPerformed( e );
                }
            } );
        jButton7.setBounds( new Rectangle( 170, 25, 20, 20 ) );
        jButton7.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton7_actionPerformed( e );
                }
            } );
        // jButton1 goes into jPanel8 next to jTextField7, the profileto path that it fills.
        jButton1.setBounds( new Rectangle( 246, 80, 30, 25 ) );
        jButton1.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton1_actionPerformed( e );
                }
            } );
        jButton1.setIcon( image1 );
        // jTextField9 holds the font size and sits after the font family and style boxes in
        // jPanel9.
        jTextField9.setBounds( new Rectangle( 202, 26, 54, 21 ) );
        jTextField7.setBounds( new Rectangle( 72, 82, 167, 20 ) );
        jTextField6.setBounds( new Rectangle( 115, 22, 50, 25 ) );
        jTextField5.setBounds( new Rectangle( 60, 22, 50, 25 ) );
        jTextField4.setBounds( new Rectangle( 5, 22, 50, 25 ) );
        jTextField3.setBounds( new Rectangle( 115, 22, 50, 25 ) );
        jPanel9.setBorder( BorderFactory.createEtchedBorder() );
        jPanel9.setBounds( new Rectangle( 5, 5, 273, 55 ) );
        jPanel9.setLayout( null );
        jPanel8.setBorder( BorderFactory.createEtchedBorder() );
        jPanel8.setBounds( new Rectangle( 382, 332, 283, 149 ) );
        jPanel8.setLayout( null );
        jTextField2.setBounds( new Rectangle( 60, 22, 50, 25 ) );
        jLabel9.setFont( new java.awt.Font( "Dialog",
        		                            Font.BOLD,
        		                            12 ) );
        jLabel9.setText( "Feldeinstellungen" );
        jLabel9.setBounds( new Rectangle( 384, 5, 143, 18 ) );
        jLabel8.setText( "Combobox Text" );
        jLabel8.setBounds( new Rectangle( 5, 7, 113, 20 ) );
        jTextField1.setBounds( new Rectangle( 5, 22, 50, 25 ) );
        jTextField20.setBounds( new Rectangle( 115, 22, 50, 25 ) );
        jPanel7.setBorder( BorderFactory.createEtchedBorder() );
        jPanel7.setBounds( new Rectangle( 382, 28, 283, 143 ) );
        jPanel7.setLayout( null );
        jLabel7.setFont( new java.awt.Font( "Dialog",
        		                            Font.BOLD,
        		                            12 ) );
        jLabel7.setText( "Comboboxeinstellungen" );
        jLabel7.setBounds( new Rectangle( 13, 305, 159, 17 ) );
        jPanel6.setBorder( BorderFactory.createEtchedBorder() );
        jPanel6.setBounds( new Rectangle( 5, 42, 295, 34 ) );
        jPanel6.setLayout( null );
        jPane3.setLayout( null );
        jPanel5.setBorder( BorderFactory.createEtchedBorder() );
        jPanel5.setBounds( new Rectangle( 5, 5, 295, 34 ) );
        jPanel5.setLayout( null );
        jLabel6.setText( "aktives Feld" );
        jLabel6.setBounds( new Rectangle( 5, 5, 150, 15 ) );
        jPanel4.setBorder( BorderFactory.createEtchedBorder() );
        jPanel4.setBounds( new Rectangle( 9, 327, 305, 81 ) );
        jPanel4.setLayout( null );
        jLabel5.setText( "aktive Zeile" );
        jLabel5.setBounds( new Rectangle( 5, 5, 150, 15 ) );
        jLabel4.setFont( new java.awt.Font( "Dialog",
        		                            Font.BOLD,
        		                            12 ) );
        jLabel4.setText( "Farbeinstellungen" );
        jLabel4.setBounds( new Rectangle( 13, 8, 118, 17 ) );
        jPanel3.setBorder( BorderFactory.createEtchedBorder() );
        jPanel3.setBounds( new Rectangle( 5, 63, 295, 55 ) );
        jPanel3.setLayout( null );
        jPanel2.setBorder( BorderFactory.createEtchedBorder() );
        jPanel2.setBounds( new Rectangle( 5, 5, 295, 55 ) );
        jPanel2.setLayout( null );
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        // jPanel1 stacks four 295 by 55 color rows at y 5, 63, 121 and 179, 58 pixels apart. The
        // last one ends at 179 + 55 = 234, inside the panel height of 239.
        jPanel1.setBounds(new Rectangle(9, 28, 305, 239));
        jPanel1.setLayout( null );
        jLabel26.setText( "Zweitzeilenfarbe" );
        jLabel26.setBounds( new Rectangle( 5, 5, 150, 15 ) );
        jLabel25.setText( "inaktive Felder" );
        jLabel25.setBounds( new Rectangle( 5, 5, 150, 15 ) );
        jPanel15.setBorder( BorderFactory.createEtchedBorder() );
        jPanel15.setBounds( new Rectangle( 5, 179, 295, 55 ) );
        jPanel15.setLayout( null );
        jTextField19.setBounds( new Rectangle( 60, 22, 50, 25 ) );
        jPanel14.setBorder( BorderFactory.createEtchedBorder() );
        jPanel14.setBounds( new Rectangle( 5, 121, 295, 55 ) );
        jPanel14.setLayout( null );
        jTextField18.setBounds( new Rectangle( 5, 22, 50, 25 ) );
        jPanel13.setBorder( BorderFactory.createEtchedBorder() );
        jPanel13.setBounds( new Rectangle( 5, 63, 273, 36 ) );
        jPanel13.setLayout( null );
        jTextField17.setBounds( new Rectangle( 115, 22, 50, 25 ) );
        jPanel12.setBorder( BorderFactory.createEtchedBorder() );
        jPanel12.setBounds( new Rectangle( 5, 44, 273, 36 ) );
        jPanel12.setLayout( null );
        jTextField16.setBounds( new Rectangle( 60, 22, 50, 25 ) );
        jPanel11.setBorder( BorderFactory.createEtchedBorder() );
        jPanel11.setBounds( new Rectangle( 5, 5, 273, 36 ) );
        jPanel11.setLayout( null );
        jTextField15.setBounds( new Rectangle( 5, 22, 50, 25 ) );
        jPanel10.setBorder( BorderFactory.createEtchedBorder() );
        jPanel10.setBounds( new Rectangle( 382, 214, 283, 85 ) );
        jPanel10.setLayout( null );
        jLabel19.setFont( new java.awt.Font( "Dialog",
        		                             Font.BOLD,
        		                             12 ) );
        jLabel19.setText( "Einstellungen" );
        jLabel19.setBounds( new Rectangle( 13, 8, 100, 17 ) );
        jPanel16.setBorder( BorderFactory.createEtchedBorder() );
        jPanel16.setBounds( new Rectangle( 9, 28, 275, 275 ) );
        jPanel16.setLayout( null );
        jCheckBox8.setText( "Datenbankauswahl" );
        // The login check boxes are stacked 35 pixels apart from y 5 to y 180. The window title
        // label and field follow at y 220 and 240, inside the 275 high panel.
        jCheckBox8.setBounds( new Rectangle( 10, 5, 225, 30 ) );
        jCheckBox9.setText( "Commandauswahl" );
        jCheckBox9.setBounds( new Rectangle( 10, 40, 225, 30 ) );
        jCheckBox10.setText( "Serverauswahl" );
        jCheckBox10.setBounds( new Rectangle( 10, 75, 225, 30 ) );
        jCheckBox11.setText( "send username" );
        jCheckBox11.setBounds( new Rectangle( 10, 110, 225, 30 ) );
        jCheckBox12.setText( "lokale IPs" );
        jCheckBox12.setBounds( new Rectangle( 10, 145, 225, 30 ) );
        jCheckBox13.setText( "allow demo" );
        jCheckBox13.setBounds( new Rectangle( 10, 180, 225, 30 ) );
        jTextField8.setBounds( new Rectangle( 10, 240, 250, 20 ) );
        jLabel21.setText( "Fenstertitel" );
        jLabel21.setBounds( new Rectangle( 10, 220, 100, 20 ) );
        jLabel23.setFont( new java.awt.Font( "Dialog",
        		                             Font.BOLD,
        		                             12 ) );
        jLabel23.setText( "Commands" );
        jLabel23.setBounds( new Rectangle( 350, 8, 107, 17 ) );
        jScrollPane1.setAutoscrolls( false );
        jScrollPane1.setBorder( null );
        // The Commands table sits to the right of the login settings panel, under its bold heading
        // at x 350.
        jScrollPane1.setBounds( new Rectangle( 348, 28, 300, 480 ) );
        jLabel27.setText( "socket Timeout Secs" );
        jLabel27.setBounds( new Rectangle( 10, 118, 120, 20 ) );
        jTextField21.setBounds( new Rectangle( 135, 118, 30, 20 ) );
        jCheckBox14.setText( "use Offline Image" );
        jCheckBox14.setBounds( new Rectangle( 24, 19, 128, 22 ) );
        jScrollPane2.setBorder( null );
        // The replacement table fills most of the Translation page below its bold label.
        jScrollPane2.setBounds( new Rectangle( 10, 28, 300, 477 ) );
        jLabel28.setFont( new java.awt.Font( "Dialog",
        		                             Font.BOLD,
        		                             12 ) );
        jLabel28.setText( "Label" );
        jLabel28.setBounds( new Rectangle( 18, 6, 68, 16 ) );
        jLabel29.setText( "Favoriten" );
        jLabel29.setBounds( new Rectangle( 25, 400, 120, 20 ) );
        jTextField22.setBounds( new Rectangle( 160, 400, 300, 20 ) );
        // Second rectangle for jButton15; this one replaces the earlier bounds.
        jButton15.setBounds( new Rectangle( 467, 397, 29, 25 ) );
        jPanel17.setBorder( BorderFactory.createEtchedBorder() );
        jPanel17.setBounds( new Rectangle( 5, 102, 273, 36 ) );
        jPanel17.setLayout( null );
        jLabel30.setText( "Schriftgr\u00f6\u00dfe Baumansicht" );
        jLabel30.setBounds( new Rectangle( 10, 10, 164, 17 ) );
        // Field for the tree view font size, next to its label inside jPanel17.
        jTextField23.setBounds( new Rectangle( 167, 7, 52, 22 ) );
        // Empty borders remove the default scroll pane frame around the server and database
        // tables.
        jScrollPane3.setBorder( BorderFactory.createEmptyBorder() );
        jScrollPane3.setBounds( new Rectangle( 44, 27, 324, 474 ) );
        jScrollPane4.setBorder( BorderFactory.createEmptyBorder() );
        jScrollPane4.setBounds( new Rectangle( 46, 28, 152, 430 ) );
        jPanelMail.setLayout( null );
        jLabel1.setText( "Mailserver:" );
        jLabel1.setBounds( new Rectangle( 59, 89, 53, 15 ) );
        jLabel2.setText( "Benutzername:" );
        jLabel2.setBounds( new Rectangle( 39, 23, 73, 15 ) );
        jLabel3.setText( "Absenderadresse:" );
        jLabel3.setBounds( new Rectangle( 20, 56, 92, 15 ) );
        jLabel24.setFont( new java.awt.Font( "Dialog",
				                             Font.BOLD,
				                             12 ) );
        jLabel24.setText( "eMail Einstellungen..." );
        jLabel24.setBounds( new Rectangle( 45, 21, 120, 15 ) );
        jPanel18.setBorder( border3 );
        // A value of 0 leaves debug graphics switched off for this panel.
        jPanel18.setDebugGraphicsOptions( 0 );
        jPanel18.setBounds( new Rectangle( 39, 43, 375, 128 ) );
        jPanel18.setLayout( null );

        jTextFieldMailUser.setText( "" );
        jTextFieldMailUser.setBounds( new Rectangle( 117, 20, 167, 21 ) );
        // keyPressed ignores which key it was, so any key press in these fields, even an arrow
        // key, marks the editor dirty.
        jTextFieldMailUser.addKeyListener( new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyPressed( KeyEvent e )
                {
                    jTextFieldMailUser_keyPressed( e );
                }
            } );
        jTextFieldMailAddress.setText( "" );
        jTextFieldMailAddress.setBounds( new Rectangle( 117, 53, 241, 21 ) );
        jTextFieldMailAddress.addKeyListener( new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyPressed( KeyEvent e )
                {
                    jTextFieldMailAddress_keyPressed( e );
                }
            } );
        jTextFieldMailServer.setText( "" );
        jTextFieldMailServer.setBounds( new Rectangle( 117, 86, 167, 21 ) );
        jTextFieldMailServer.addKeyListener( new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyPressed( KeyEvent e )
                {
                    jTextFieldMailServer_keyPressed( e );
                }
            } );
        // Tables 3 and 4 get the same look and selection behavior as jTable1.
        jTable3.setBackground( Color.lightGray );
        jTable3.setAutoscrolls( true );
        jTable3.setBorder( BorderFactory.createEtchedBorder() );
        jTable3.setOpaque( true );
        jTable3.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );
        jTable3.setCellSelectionEnabled( true );
        jTable3.setColumnSelectionAllowed( true );
        jTable3.setGridColor( Color.black );

        jTable4.setBackground( Color.lightGray );
        jTable4.setAutoscrolls( true );
        jTable4.setBorder( BorderFactory.createEtchedBorder() );
        jTable4.setOpaque( true );
        jTable4.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );
        jTable4.setCellSelectionEnabled( true );
        jTable4.setColumnSelectionAllowed( true );
        jTable4.setGridColor( Color.black );

        // The only menu is File, with save first and exit second.
        jMenuBar1.add( jMenuFile );
        jMenuFile.add( jMenuFileSave );
        jMenuFile.add( jMenuFileExit );
        this.getContentPane().add( jTabbedPane1, null );

        // Die Reiter werden je nach Einstellung der Anwendung eingeblendet
        if ( myApp.getShowServersTab() )
        {
        	jTabbedPane1.addTab( "Server",
        			             jPane1 );
        }
        // The page contents are attached whether or not the tab is shown, so only the tab itself
        // is missing when the application hides it.
        jPane1.add( jScrollPane3, null );
        jScrollPane3.getViewport().add( jTable1, null );

        if ( myApp.getShowDatabasesTab() )
        {
        	jTabbedPane1.addTab( "Datenbanken",
        			             jPane2 );
        }
        jPane2.add( jScrollPane4, null );
        jScrollPane4.getViewport().add( jTable2, null );
        
        // Gui and Repgen are always added, so the tab order is Server, Datenbanken, Gui, Login,
        // Repgen, Translation, with hidden tabs skipped. For example, with only Login hidden,
        // Repgen moves to index 3.
        jTabbedPane1.addTab( "Gui",
                myAutoGuiPanel );
        
        if ( myApp.getShowLoginTab() )
        {
        	jTabbedPane1.addTab( "Login",
        			             jPane5 );
        }
        
        jTabbedPane1.addTab( "Repgen",
                             myAutoRepgenPanel );
        
        if ( myApp.getShowTranslationTab() )
        {
        	jTabbedPane1.addTab( "Translation",
        			             jPane7 );
        }
        // jPane6 holds only the offline image check box.
        jPane6.add( jCheckBox14, null );

        jPane7.add( jScrollPane2, null );
        jScrollPane2.getViewport().add( jTable4, null );
        jPane7.add( jLabel28, null );

        // Mail page: the bold heading sits above the etched panel that holds the three labeled
        // fields.
        jPanelMail.add(jLabel24, null);
        jPanelMail.add(jPanel18, null);
        jPanel18.add(jLabel2, null);
        jPanel18.add(jLabel1, null);
        jPanel18.add(jLabel3, null);
        jPanel18.add( jTextFieldMailServer, null );
        jPanel18.add(jTextFieldMailAddress, null);
        jPanel18.add(jTextFieldMailUser, null);

        // Login page: the settings panel with check boxes and window title on the left, and the
        // Commands table in its scroll pane on the right.
        jPane5.add( jLabel19, null );
        jPane5.add( jPanel16, null );
        jPanel16.add( jCheckBox8, null );
        jPanel16.add( jCheckBox9, null );
        jPanel16.add( jCheckBox10, null );
        jPanel16.add( jCheckBox11, null );
        jPanel16.add( jCheckBox12, null );
        jPanel16.add( jTextField8, null );
        jPanel16.add( jLabel21, null );
        jPanel16.add( jCheckBox13, null );
        jPane5.add( jLabel23, null );
        jPane5.add( jScrollPane1, null );
        jScrollPane1.getViewport().add( jTable3, null );

        // Path page: labels, text fields and folder buttons for the print program, log file, HTML
        // browser, PDF fonts, help database and favorites.
        jPane4.add( jLabel16, null );
        jPane4.add( jLabel17, null );
        jPane4.add( jTextField11, null );
        jPane4.add( jLabel18, null );
        jPane4.add( jTextField12, null );
        jPane4.add( jLabel20, null );
        jPane4.add( jTextField13, null );
        jPane4.add( jLabel22, null );
        jPane4.add( jTextField14, null );
        jPane4.add( jTextField10, null );
        jPane4.add( jButton2, null );
        jPane4.add( jButton3, null );
        jPane4.add( jButton4, null );
        jPane4.add( jButton5, null );
        jPane4.add( jButton6, null );
        jPane4.add( jCheckBox7, null );
        jPane4.add( jLabel29, null );
        jPane4.add( jTextField22, null );
        jPane4.add( jButton15, null );

        // Settings page: color rows in jPanel1, font settings in jPanel7, combobox settings in
        // jPanel4, debugging options in jPanel8 and start behavior in jPanel10, each under a bold
        // heading.
        jPane3.add( jLabel4, null );
        jPane3.add(jPanel1, null);
        jPanel1.add(jPanel2, null);
        jPanel2.add( jTextField3, null );
        jPanel2.add( jTextField2, null );
        jPanel2.add( jTextField1, null );
        jPanel2.add( jLabel5, null );
        jPanel2.add( jButton7, null );
        jPanel1.add( jPanel3, null );
        jPanel3.add( jTextField6, null );
        jPanel3.add( jTextField5, null );
        jPanel3.add( jTextField4, null );
        jPanel3.add( jLabel6, null );
        jPanel3.add( jButton8, null );
        jPanel3.add( jComboBox4, null );
        jPanel1.add(jPanel14, null);
        jPanel14.add(jLabel25, null);
        jPanel14.add(jTextField15, null);
        jPanel14.add(jTextField16, null);
        jPanel14.add(jTextField17, null);
        jPanel14.add(jButton9, null);
        jPanel14.add(jComboBox5, null);
        jPanel1.add(jPanel15, null);
        jPanel15.add(jLabel26, null);
        jPanel15.add(jTextField18, null);
        jPanel15.add(jTextField19, null);
        jPanel15.add(jTextField20, null);
        jPanel15.add(jButton10, null);
        jPane3.add( jLabel9, null );
        jPane3.add( jPanel7, null );
        jPanel7.add( jPanel9, null );
        jPanel9.add( jLabel12, null );
        jPanel9.add( jComboBox2, null );
        jPanel9.add( jComboBox3, null );
        jPanel9.add( jTextField9, null );
        jPanel9.add( jLabel13, null );
        jPanel9.add( jLabel14, null );
        jPanel7.add(jPanel13, null);
        jPanel13.add( jCheckBox2, null );
        jPanel7.add(jPanel17, null);
        jPanel17.add(jLabel30, null);
        jPanel17.add(jTextField23, null);
        jPane3.add( jPanel4, null );
        jPanel4.add(jPanel5, null);
        jPanel5.add( jLabel8, null );
        jPanel5.add( jComboBox1, null );
        jPanel4.add(jPanel6, null);
        jPanel6.add(jCheckBox1, null);
        jPane3.add( jLabel7, null );
        jPane3.add( jPanel8, null );
        jPanel8.add( jCheckBox5, null );
        jPanel8.add( jCheckBox6, null );
        jPanel8.add( jTextField7, null );
        jPanel8.add( jLabel11, null );
        jPanel8.add( jButton1, null );
        jPanel8.add( jLabel27, null );
        jPanel8.add( jTextField21, null );
        jPane3.add( jLabel10, null );
        jPane3.add( jPanel10, null );
        jPanel10.add(jPanel11, null);
        jPanel11.add( jCheckBox3, null );
        jPanel10.add(jPanel12, null);
        jPanel12.add( jCheckBox4, null );
        jPane3.add( jLabel15, null );
    }

    /**
     * Möglichkeit das Fenster über den X-Button zu schließen überschreiben
     *
     * @param  e  das Fensterereignis
     */
    @Override
    protected void processWindowEvent( WindowEvent e )
    {
        // The superclass runs first, so registered window listeners handle the event before the
        // unsaved-changes check below. The default close operation does nothing, so the window
        // stays open unless the code below closes it.
        super.processWindowEvent( e );

        // Only the closing request is handled here; all other window events are left to the
        // superclass.
        if ( e.getID() == WindowEvent.WINDOW_CLOSING )
        {
            // okToAbandon makes the decision here. If the user cancels, the window stays open,
            // because the default close operation does nothing.
            if ( dirty )
            {
                okToAbandon();
            }
            else
            {
                if ( exitOnClose )
                {
                    // Nothing is dirty, so the JVM ends without a save.
                    System.exit( 0 );
                }
                else
                {
                    // Without exitOnClose the editor is running inside the main application, which
                    // reads its settings again on the next start. That is why the message points
                    // to a restart.
                    JOptionPane.showMessageDialog( null,
                                                   "Die \u00c4nderungen werden beim n\u00E4chsten Start von Prodress@net sichtbar.",
                                                   "Prodress@net",
                                                   JOptionPane.INFORMATION_MESSAGE );
                    // The window is hidden, not disposed, so it keeps its components and field
                    // values.
                    setVisible( false );
                }
            }
        }
    }

    /**
     * Passes the frame field and the four arrays to the application's static writer, then clears
     * dirty. If writeFile throws, the assignment below is skipped and the flag stays set.
     */
    public void jMenuFileSave_actionPerformed( ActionEvent e )
    {
        ZenderenApplication.writeFile( frame,
                                       notFoundInGui,
                                       notFoundInLogin,
                                       notFoundInRepgen,
                                       notFoundInTranslation );
        dirty = false;
    }

    public void jMenuFileExit_actionPerformed( ActionEvent e )
    {
        // Unsaved changes go through the same save, discard or cancel dialog as the close button.
        if ( dirty )
        {
            okToAbandon();
        }
        else
        {
            // This mirrors the window-close path: the frame is hidden explicitly below.
            if ( exitOnClose )
            {
                System.exit( 0 );
            }
            else
            {
                JOptionPane.showMessageDialog( null,
                                               "Die \u00c4nderungen werden beim n\u00E4chsten Start von Prodress@net sichtbar.",
                                               "Prodress@net",
                                               JOptionPane.INFORMATION_MESSAGE );
                // Hides the frame field rather than this, so that field must already be set.
                frame.setVisible( false ); // Frame schließen!
            }
        }
    }

    // Farbauswahl für die aktive Zeile
    void jButton7_actionPerformed( ActionEvent e )
    {
        // Each click builds a new window. The shared jColorChooser1 is moved into it, because a
        // Swing component has only one parent, so a chooser window opened earlier loses the
        // chooser.
        JFrame colorframe = new JFrame();
        colorframe.setTitle( "Color Chooser" );
        colorframe.getContentPane().setLayout( null );
        // The 445 by 420 window holds the 429 by 347 chooser at the top and the apply button below
        // it at y 355.
        colorframe.setBounds( new Rectangle( 215, 0, 445, 420 ) );
        jColorChooser1.setBounds( new Rectangle( 3, 3, 429, 347 ) );

        // A new apply button is made for each window; this one calls jButton14_actionPerformed,
        // which writes into jTextField1 to 3 and tints jButton7.
        JButton jButton14 = new JButton();
        jButton14.setBounds( new Rectangle( 5, 355, 150, 30 ) );
        jButton14.setText( "\u00dcbernehmen" );
        jButton14.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton14_actionPerformed( e );
                }
            } );
        colorframe.getContentPane().add( jColorChooser1, null );
        colorframe.getContentPane().add( jButton14, null );
        // The window is shown before the current values are read. If a field is empty or not a
        // number, parseInt throws NumberFormatException with the window already open, and the
        // chooser keeps its earlier color.
        colorframe.setVisible( true );

        rMode   = Integer.parseInt( jTextField1.getText() );
        gMode   = Integer.parseInt( jTextField2.getText() );
        bMode   = Integer.parseInt( jTextField3.getText() );
        // Each value must lie in 0 to 255. For example, fields "0", "128" and "255" start the
        // chooser at red 0, green 128 and blue 255, while a value of 300 makes setColor throw
        // IllegalArgumentException.
        jColorChooser1.setColor( rMode,
        		                 gMode,
        		                 bMode );
    }

    // Farbauswahl für das aktive Feld
    void jButton8_actionPerformed( ActionEvent e )
    {
        // Same steps for the active field row: it reads jTextField4 to 6 and uses jButton11, whose
        // handler writes them back.
        JFrame colorframe = new JFrame();
        colorframe.setTitle( "Color Chooser" );
        colorframe.getContentPane().setLayout( null );
        colorframe.setBounds( new Rectangle( 215, 0, 445, 420 ) );
        jColorChooser1.setBounds( new Rectangle( 3, 3, 429, 347 ) );

        JButton jButton11 = new JButton();
        jButton11.setBounds( new Rectangle( 5, 355, 150, 30 ) );
        jButton11.setText( "\u00dcbernehmen" );
        jButton11.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton11_actionPerformed( e );
                }
            } );
        colorframe.getContentPane().add( jColorChooser1, null );
        colorframe.getContentPane().add( jButton11, null );
        colorframe.setVisible( true );

        rMode   = Integer.parseInt( jTextField4.getText() );
        gMode   = Integer.parseInt( jTextField5.getText() );
        bMode   = Integer.parseInt( jTextField6.getText() );
        jColorChooser1.setColor( rMode,
        		                 gMode,
        		                 bMode );
    }

    // Farbauswahl für inaktive Felder
    void jButton9_actionPerformed( ActionEvent e )
    {
        // Same steps for inactive fields: it reads jTextField15 to 17 and uses jButton12.
        JFrame colorframe = new JFrame();
        colorframe.setTitle( "Color Chooser" );
        colorframe.getContentPane().setLayout( null );
        colorframe.setBounds( new Rectangle( 215, 0, 445, 420 ) );
        jColorChooser1.setBounds( new Rectangle( 3, 3, 429, 347 ) );

        JButton jButton12 = new JButton();
        jButton12.setBounds( new Rectangle( 5, 355, 150, 30 ) );
        jButton12.setText( "\u00dcbernehmen" );
        jButton12.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton12_actionPerformed( e );
                }
            });
        
        colorframe.getContentPane().add(jColorChooser1, null);
        colorframe.getContentPane().add(jButton12, null);
        colorframe.setVisible(true);

        rMode = Integer.parseInt( jTextField15.getText() );
        gMode = Integer.parseInt( jTextField16.getText() );
        bMode = Integer.parseInt( jTextField17.getText() );
        
        jColorChooser1.setColor( rMode,
        		                 gMode,
        		                 bMode );
    }

    // Farbauswahl für die Zweitzeilenfarbe
    void jButton10_actionPerformed( ActionEvent e )
    {
        // Same steps for the second row color: it reads jTextField18 to 20 and uses jButton13.
        JFrame colorframe = new JFrame();
        colorframe.setTitle( "Color Chooser" );
        colorframe.getContentPane().setLayout( null );
        colorframe.setBounds( new Rectangle( 215, 0, 445, 420 ) );
        jColorChooser1.setBounds( new Rectangle( 3, 3, 429, 347 ) );

        JButton jButton13 = new JButton();
        jButton13.setBounds( new Rectangle( 5, 355, 150, 30 ) );
        jButton13.setText( "\u00dcbernehmen" );
        jButton13.addActionListener( new java.awt.event.ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    jButton13_actionPerformed( e );
                }
            });
        
        colorframe.getContentPane().add(jColorChooser1, null);
        colorframe.getContentPane().add(jButton13, null);
        colorframe.setVisible(true);

        rMode = Integer.parseInt( jTextField18.getText() );
        gMode = Integer.parseInt( jTextField19.getText() );
        bMode = Integer.parseInt( jTextField20.getText() );
        
        jColorChooser1.setColor( rMode,
        		                 gMode,
        		                 bMode );
    }

    /**
     * Copies the chooser's current color into jTextField1 to 3 as decimal text, so a color of (0,
     * 128, 255) becomes "0", "128" and "255". It then paints jButton7 in that color as a swatch.
     * The chooser window stays open, so the color can be applied again.
     */
    void jButton14_actionPerformed( ActionEvent e )
    {
        dirty = true;
        jTextField1.setText( String.valueOf( jColorChooser1.getColor()
                                             .getRed() ) );
        jTextField2.setText( String.valueOf( jColorChooser1.getColor()
                                             .getGreen() ) );
        jTextField3.setText( String.valueOf( jColorChooser1.getColor()
                                             .getBlue() ) );
        jButton7.setBackground( new Color( jColorChooser1.getColor()
                                            .getRed(),
                                            jColorChooser1.getColor()
                                            .getGreen(),
                                            jColorChooser1.getColor()
                                            .getBlue() ) );
    }

    /**
     * Same copy for the active field: jTextField4 to 6 get the values and jButton8 shows the
     * swatch.
     */
    void jButton11_actionPerformed( ActionEvent e )
    {
        dirty = true;
        jTextField4.setText( String.valueOf( jColorChooser1.getColor()
                                             .getRed() ) );
        jTextField5.setText( String.valueOf( jColorChooser1.getColor()
                                             .getGreen() ) );
        jTextField6.setText( String.valueOf( jColorChooser1.getColor()
                                             .getBlue() ) );
        jButton8.setBackground( new Color( jColorChooser1.getColor()
                                            .getRed(),
                                            jColorChooser1.getColor()
                                            .getGreen(),
                                            jColorChooser1.getColor()
                                            .getBlue() ) );
    }

    /**
     * Same copy for inactive fields: jTextField15 to 17 get the values and jButton9 shows the
     * swatch.
     */
    void jButton12_actionPerformed( ActionEvent e )
    {
        dirty = true;
        jTextField15.setText( String.valueOf( jColorChooser1.getColor()
                                              .getRed() ) );
        jTextField16.setText( String.valueOf( jColorChooser1.getColor()
                                              .getGreen() ) );
        jTextField17.setText( String.valueOf( jColorChooser1.getColor()
                                              .getBlue() ) );
        jButton9.setBackground( new Color( jColorChooser1.getColor()
                                            .getRed(),
                                            jColorChooser1.getColor()
                                            .getGreen(),
                                            jColorChooser1.getColor()
                                            .getBlue() ) );
    }

    /**
     * Same copy for the second row color: jTextField18 to 20 get the values and jButton10 shows
     * the swatch.
     */
    void jButton13_actionPerformed( ActionEvent e )
    {
        dirty = true;
        jTextField18.setText( String.valueOf( jColorChooser1.getColor()
                                              .getRed() ) );
        jTextField19.setText( String.valueOf( jColorChooser1.getColor()
                                              .getGreen() ) );
        jTextField20.setText( String.valueOf( jColorChooser1.getColor()
                                              .getBlue() ) );
        jButton10.setBackground( new Color( jColorChooser1.getColor()
                                             .getRed(),
                                             jColorChooser1.getColor()
                                             .getGreen(),
                                             jColorChooser1.getColor()
                                             .getBlue() ) );
    }

    /**
     * The profileto chooser always starts at C:\. Cancelling leaves both the field and the dirty
     * flag unchanged.
     */
    void jButton1_actionPerformed( ActionEvent e )
    {
        dir = "C:\\";

        JFileChooser jFileChooser1 = new JFileChooser( dir );
        int     returnVal = jFileChooser1.showOpenDialog( this );

        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            jTextField7.setText( jFileChooser1.getSelectedFile().toString() );
            dirty = true;
        }
    }

    /**
     * Starts at the current text of the print program field, or at C:\ when it is empty. Only an
     * approved choice changes the field and marks the editor dirty.
     */
    void jButton2_actionPerformed( ActionEvent e )
    {
        if ( jTextField10.getText()
                .equals( "" ) )
        {
            dir = "C:\\";
        }
        else
        {
            dir = jTextField10.getText();
        }

        JFileChooser jFileChooser1 = new JFileChooser( dir );
        int     returnVal = jFileChooser1.showOpenDialog( this );

        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            jTextField10.setText( jFileChooser1.getSelectedFile().toString() );
            dirty = true;
        }
    }

    /**
     * The log file chooser always starts at C:\, whatever the field holds.
     */
    void jButton3_actionPerformed( ActionEvent e )
    {
        dir = "C:\\";

        JFileChooser jFileChooser1 = new JFileChooser( dir );
        int     returnVal = jFileChooser1.showOpenDialog( this );

        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            jTextField11.setText( jFileChooser1.getSelectedFile().toString() );
            dirty = true;
        }
    }

    /**
     * The browser chooser starts at the current field text when there is one, as for the print
     * program.
     */
    void jButton4_actionPerformed( ActionEvent e )
    {
        if ( jTextField12.getText()
                .equals( "" ) )
        {
            dir = "C:\\";
        }
        else
        {
            dir = jTextField12.getText();
        }

        JFileChooser jFileChooser1 = new JFileChooser( dir );
        int     returnVal = jFileChooser1.showOpenDialog( this );

        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            jTextField12.setText( jFileChooser1.getSelectedFile().toString() );
            dirty = true;
        }
    }

    /**
     * Only directories can be chosen for the PDF font location, starting at the current field text
     * or at C:\.
     */
    void jButton5_actionPerformed( ActionEvent e )
    {
        if ( jTextField13.getText()
                .equals( "" ) )
        {
            dir = "C:\\";
        }
        else
        {
            dir = jTextField13.getText();
        }

        JFileChooser jFileChooser1 = new JFileChooser( dir );
        jFileChooser1.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

        int returnVal = jFileChooser1.showOpenDialog( this );

        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            jTextField13.setText( jFileChooser1.getSelectedFile().toString() );
            dirty = true;
        }
    }

    /**
     * Only directories can be chosen for the help database, using the same start-directory rule.
     */
    void jButton6_actionPerformed( ActionEvent e )
    {
        if ( jTextField14.getText()
                .equals( "" ) )
        {
            dir = "C:\\";
        }
        else
        {
            dir = jTextField14.getText();
        }

        JFileChooser jFileChooser1 = new JFileChooser( dir );
        jFileChooser1.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

        int returnVal = jFileChooser1.showOpenDialog( this );

        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            jTextField14.setText( jFileChooser1.getSelectedFile().toString() );
            dirty = true;
        }
    }

    /**
     * The favorites chooser always starts at C:\ and fills jTextField22 when the choice is
     * approved.
     */
    void jButton15_actionPerformed(ActionEvent e)
    {
        dir = "C:\\";

        JFileChooser jFileChooser15 = new JFileChooser(dir);
        int     returnVal = jFileChooser15.showOpenDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
           jTextField22.setText(jFileChooser15.getSelectedFile().toString());
           dirty = true;
        }
    }

    /**
     * Fragt nach, ob die Änderungen gespeichert werden sollen, und schließt
     * danach das Fenster bzw. beendet die Anwendung.
     */
    public void okToAbandon()
    {
        // Yes saves, then exits or hides with the information message. No skips saving and exits
        // or hides without a message. Cancel, or closing the dialog, returns with the window open
        // and dirty unchanged.
        int value = JOptionPane.showConfirmDialog( ZenderenFrame.this,
                                                   "\u00c4nderungen speichern?",
                                                   "\u00c4nderunge speichern?",
                                                   JOptionPane.YES_NO_CANCEL_OPTION );

        switch ( value )
        {
            case JOptionPane.YES_OPTION :
                ZenderenApplication.writeFile( frame,
                                               notFoundInGui,
                                               notFoundInLogin,
                                               notFoundInRepgen,
                                               notFoundInTranslation );

                // With exitOnClose the JVM ends right after the save, so the shared ending below
                // is not reached.
                if ( exitOnClose )
                {
                    System.exit( 0 );
                }
                else
                {
                    JOptionPane.showMessageDialog( null,
                            "Die \u00c4nderungen werden beim n\u00E4chsten Start von Prodress@net sichtbar.",
                            "Prodress@net",
                            JOptionPane.INFORMATION_MESSAGE );
                    frame.setVisible( false ); // Frame schließen!
                }

                break;

            case JOptionPane.NO_OPTION :
                break;

            // CANCEL_OPTION and CLOSED_OPTION both end up here and return.
            default :
                return;
        }

        // Shared ending for No, and also for Yes when exitOnClose is false; hiding a frame that is
        // already hidden changes nothing.
        if ( exitOnClose )
        {
            System.exit( 0 );
        }
        else
        {
            frame.setVisible( false ); // Frame schließen!
        }
    }

    /**
     * Any key press in the mail user field marks the editor dirty.
     */
    void jTextFieldMailUser_keyPressed( KeyEvent e )
    {
        dirty = true;
    }


    /**
     * Any key press in the sender address field marks the editor dirty.
     */
    void jTextFieldMailAddress_keyPressed(KeyEvent e)
    {
       dirty = true;
    }

     /**
      * Any key press in the mail server field marks the editor dirty.
      */
     void jTextFieldMailServer_keyPressed(KeyEvent e)
    {
       dirty = true;
    }

    /**
     * Protected, so subclasses and classes in this package can set or clear the flag directly.
     */
    protected void setDirty( boolean value )
    {
        dirty = value;
    }
}
