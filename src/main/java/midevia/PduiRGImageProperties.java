package midevia;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/** <p/><p/> Die Dialogelemente, um ein <tt>PduiRGImage</tt> zu
 *  editieren.
 *
 *  <p/>
 *
 *  @see PduiRGImage
 */
public class PduiRGImageProperties
        implements  ActionListener {

    /** Der Dateiname */
    private String              myFilename;

    /** Schalter: proportional skalieren? */
    private boolean             myIsProportionalScaling;

    /** Position des Bildes in der Img-Area */
    private int                 myImagePosition;

    /** Das Panel */
    private JPanel              myPanel;

    /** Der Textfeld zur Eingabe des Filenamens */
    private JTextField          myFilenameField;

    /** Schalter: proportional skalieren? */
    private JCheckBox           myIsProportionalScalingField;

    /** Das Feld zur Selektion der Position */
    private JComboBox myImagePositionField;
    private JComboBox myResolutionComboBox;
    private JComboBox myRotationField;
    private JCheckBox myHasEmbeddedImage;

    /** Das Array für die vordefinierten Auflösungswerte */
    private final String [] defaultResolutionValues = {"0", "150", "200", "250", "300", "350", "400", "450", "500", "550", "600",};
    /**
     * The index in this list is the image position value: the constructor selects entry
     * imagePosition, and getImagePosition returns the selected index.
     */
    private final String [] myPositionNames = {"Zentriert", "Links oben", "Rechts oben", "Links unten", "Rechts unten"};




    /** Konstruktor.
     *
     */
    public PduiRGImageProperties(String filename, boolean isProportionalScaling, int imagePosition, int resolution, int rotation, boolean embedded) {
        // Zuerst die Einstellungen übernehmen...
        myFilename = new String(filename);
        myIsProportionalScaling = isProportionalScaling;
        myImagePosition = imagePosition;

        // Ein neues Panel bauen
        myPanel = new JPanel();
        myPanel.setLayout(new XYLayout(404,245));

        // Das Filenamenfeld
        myFilenameField = new JTextField(myFilename);

        // Die Abfrage ob Proportional Skaliert werden soll
        myIsProportionalScalingField = new JCheckBox("proportional skalieren");
        myIsProportionalScalingField.setSelected(myIsProportionalScaling);

        // Das Feld zur Ausrichtung des Bildes innerhalb des ImageAreas
        myImagePositionField = new JComboBox(myPositionNames);
        // imagePosition must be 0 to 4 (or -1 for no selection); any other value makes JComboBox
        // throw IllegalArgumentException.
        myImagePositionField.setSelectedIndex(myImagePosition);

        // Der Dialog zum Browsen
        JButton filenameButton = new JButton("...");
        // This button is the only component registered with this listener, so every
        // actionPerformed call opens the file chooser.
        filenameButton.addActionListener(this);

        // Alles zusammenfügen...
        myFilenameField.setPreferredSize(new Dimension(250, (int) myFilenameField.getPreferredSize().getHeight()));
        myImagePositionField.setPreferredSize(new Dimension(104, (int) myImagePositionField.getPreferredSize().getHeight()));
        filenameButton.setPreferredSize(new Dimension(44, (int) filenameButton.getPreferredSize().getHeight()));


        myResolutionComboBox = new JComboBox(defaultResolutionValues);
        // Erst editierbar machen, damit auch Werte außerhalb der Liste übernommen werden
        myResolutionComboBox.setEditable(true);
        // Because the box is editable, a value missing from the list, such as 175, still appears
        // as typed text; "0" stands for maximum resolution.
        myResolutionComboBox.setSelectedItem("" + resolution);
        // This copies the position box's size, so it must run after that size is set above.
        myResolutionComboBox.setPreferredSize(myImagePositionField.getPreferredSize());


        myPanel.add("20,20", new JLabel("Bilddatei"));
        myPanel.add("80,20", myFilenameField);
        myPanel.add("340,18", filenameButton);

        myPanel.add("20,56", myIsProportionalScalingField);

        myPanel.add("200,60", new JLabel("Ausrichtung"));
        myPanel.add("280,60", myImagePositionField);


        myPanel.add("20,100", new JLabel("Auflösung in dpi bei Druckerausgabe (0=max):"));
        myPanel.add("280,96", myResolutionComboBox);

        myRotationField = new JComboBox(PduiRGArea.ROTATION_NAME);
        // rotation is an index into PduiRGArea.ROTATION_NAME, and getRotation returns the same
        // kind of index.
        myRotationField.setSelectedIndex(rotation);
        myRotationField.setPreferredSize(myImagePositionField.getPreferredSize());
        myPanel.add("20,140", new JLabel("Drehwinkel:"));
        myPanel.add("280,136", myRotationField);

        myHasEmbeddedImage = new JCheckBox("Bild in RGD eibetten", embedded);
        myPanel.add("20,180", myHasEmbeddedImage);

    } // Konstruktor



    /** Wird aufgerufen, wenn der _..._-Button gedrückt wurde.
     *
     */
    public void actionPerformed(ActionEvent e) {
        selectFilename(e);
    } // actionPerformed



    /** Datei mit JFileChooser auswählen.
     *
     */
    public void selectFilename(ActionEvent e) {
        // The chooser opens at the last chosen path or the initial name, not at text typed into
        // the field; for a file path, JFileChooser uses its parent directory.
        JFileChooser fc = new JFileChooser(myFilename);



        // Der allgemeine Filefilter...
        final String [] extension = {"jpg", "png", "gif", "bmp"};
        // This array runs parallel to extension: same length and order, read with the same index.
        final String [] description = {"JPEG-Dateien", "Portable Network Graphics", "Compuserve GIF", "Windows Bitmap"};


        FileFilter ff = new FileFilter() {

            // Directories are accepted so the user can still navigate into them.
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }
                // The match ignores case, so "Photo.JPG" passes, but "photo.jpeg" does not.
                String s = file.getName().toLowerCase();
                for (int i=0; i<extension.length; i++) {
                    if (s.endsWith("."+extension[i])) return true;
                }
                return false;
            }

            public String getDescription() {
                return "JPG, GIF, PNG, BMP - Bilddateien";
            }
        };
        // The combined filter is added before the per-type filters, so it is listed first.
        fc.addChoosableFileFilter(ff);


        // Die spezifischen Filefilter
        for (int i=0; i<extension.length; i++) {
            // The anonymous filter needs a final copy of the loop index.
            final int j = i;
            // und nun bauen wir uns einen Filter
            fc.addChoosableFileFilter(new FileFilter() {

                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        return true;
                    }
                    String s = file.getName().toLowerCase();
                    if (s.endsWith("."+extension[j])) return true;
                    return false;
                }

                public String getDescription() {
                    return extension[j].toUpperCase()+" - "+description[j];
                }
            });
        }

        // Den allgemeinen Filefilter auswählen
        fc.setFileFilter(ff);

        // Den Dialog anzeigen
        int result = fc.showOpenDialog(null);

        // Auswerten ...
        if (result == JFileChooser.APPROVE_OPTION && fc.getSelectedFile()!=null)  {
            // The absolute path also becomes the start directory for the next chooser.
            myFilename = fc.getSelectedFile().getAbsolutePath();
            myFilenameField.setText(myFilename);
        }

    } // selectFilename



    //**************************************************************************
    //
    // Methoden
    //
    //**************************************************************************

    /** Gibt das <tt>myPanel</tt> Objekt zurück, das immer diesen
     *  Dialog enthält.
     *
     *  @return Das <tt>JPanel</tt> mit den Dialogfeldern.
     */
    public JPanel getPanel() {
        return myPanel;
    } // getPanel



    /** Gibt den eingegebenen Dateinamen zurück.
     *
     */
    public String getFilename() {
        // This reads the text field, so typed edits count even though myFilename is not updated by
        // typing.
        return myFilenameField.getText();
    } // getFilename



    /** Gibt an, in welcher Position das Bild gezeigt werden soll, wenn es
     *  innerhalb des <tt>ImageAreas</tt> kleiner ist als diese.
     *
     */
    public int getImagePosition() {
        return myImagePositionField.getSelectedIndex();
    } // getImagePosition



    /** Gibt an, ob die Bildgröße proportional zum Originalbild skaliert
     *  werden soll.
     *
     */
    public boolean getIsProportionalScaling() {
        return myIsProportionalScalingField.isSelected();
    } // getIsProportionalScaling


    public int getRotation() {
        return myRotationField.getSelectedIndex();
    } // getRotation


    public int getResolution() {
        try {
            // The editable box yields the raw text, with no trimming: "300" gives 300, while "
            // 300" or "300 dpi" falls back to 150.
            return Integer.parseInt(myResolutionComboBox.getSelectedItem().toString());
        } catch (NumberFormatException nfe) {
            return 150;
        }
        
    }


    public boolean isEmbeddingImage() {
        return myHasEmbeddedImage.isSelected();
    }

} // Klasse PduiRGImageProperties
