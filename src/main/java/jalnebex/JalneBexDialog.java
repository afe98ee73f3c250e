/*
 * Shows a modal dialog where the user picks a TWAIN source and a JPEG quality, then passes both to
 * the native JalneBex calls, which acquire an image into a file. The static getImageIcon and
 * getPicPath methods build the dialog. Because it is modal and made visible during construction,
 * the constructor blocks until the dialog is disposed, so the path set by acquireFromTwain is
 * ready when they read it. OK and Enter lead to acquireFromTwain, while Cancel, Escape and the
 * window close button dispose the dialog directly.
 */
package jalnebex;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JalneBexDialog extends JDialog implements KeyListener, ActionListener {
    /**
     * Path of the acquired image file; it stays null after cancelling, closing, or when the
     * library is missing.
     */
    private String picPath = null;
    JComboBox jComboBoxTwainSource = new JComboBox();
    JLabel jLabelSelect = new JLabel();
    JButton jButtonOk = new JButton();
    JButton jButtonCancle = new JButton();
    JTextField jTextFieldImageQuality = new JTextField();
    JLabel jLabelQuality = new JLabel();
    JLabel jLabelQualityInfo = new JLabel();
    JLabel jLabel1 = new JLabel();

    private JalneBexDialog(Dialog parent) {
        super(parent, "Bild von TWAIN Quelle holen...", true);
        jbInit();
    }

    private JalneBexDialog(Frame parent) {
        super(parent, "Bild von TWAIN Quelle holen...", true);
        jbInit();
    }


    /**
     * Must stay the last step of each constructor: the final setVisible call blocks until the
     * modal dialog closes, so setup placed after it would run too late.
     */
    private void jbInit() {
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(null);
        jComboBoxTwainSource.setBounds(new Rectangle(95, 41, 236, 21));
        jComboBoxTwainSource.addKeyListener(this);
        jButtonOk.setBounds(new Rectangle(56, 111, 89, 25));
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(this);
        jButtonCancle.setBounds(new Rectangle(211, 111, 89, 25));
        jButtonCancle.setText("Abbrechen");
        jButtonCancle.addActionListener(this);
        jLabelQualityInfo.setText("0 (Schlecht) - 100 (Sehr Gut)");
        jLabelQualityInfo.setBounds(new Rectangle(174, 72, 145, 15));
        jLabel1.setText("Scannen mit 24 Bit Farbtiefe erforderlich.");
        jLabel1.setBounds(new Rectangle(15, 15, 199, 15));
        setResizable(false);
        jLabelQuality.setText("JPEG Bildqualität:");
        jLabelQuality.setBounds(new Rectangle(10, 72, 82, 15));
        jTextFieldImageQuality.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldImageQuality.setBounds(new Rectangle(95, 69, 57, 21));
        jTextFieldImageQuality.addKeyListener(this);
        getContentPane().add(jLabelQualityInfo);
        getContentPane().add(jComboBoxTwainSource, null);
        getContentPane().add(jLabel1);
        getContentPane().add(jLabelSelect);
        getContentPane().add(jLabelQuality);
        getContentPane().add(jTextFieldImageQuality);
        getContentPane().add(jButtonCancle);
        getContentPane().add(jButtonOk);
        jLabelSelect.setText("TwainQuelle:");
        jLabelSelect.setBounds(new Rectangle(15, 44, 63, 15));
        // Without the native library no sources can be listed, so a placeholder entry is shown and
        // OK is disabled; Enter in the fields still reaches acquireFromTwain, which then returns
        // at once.
        if (JalneBex.isInstalled()) {
            jTextFieldImageQuality.setText(JalneBex.getImageQuality() + "");

            ArrayList twainSources = JalneBex.getTwainSources();
            for (int i = 0; i < twainSources.size(); i++) {
                jComboBoxTwainSource.addItem(twainSources.get(i));

            }
            // Preselects the library's default source; a name that is not among the items leaves
            // the selection unchanged.
            jComboBoxTwainSource.setSelectedItem(JalneBex.getDefaultSource());
        }
        else {
            jComboBoxTwainSource.addItem("JalneBex nicht installiert");
            jButtonOk.setEnabled(false);
        }


        setSize(360, 170);
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * Loads the picture into an icon and then removes its file. ImageIcon(String) preloads the
     * image, so the icon stays usable after deletion. A file that cannot be deleted now is
     * scheduled for removal at JVM exit.
     */
    private ImageIcon getImageIcon() {
        if (picPath == null) return null;
        ImageIcon ii = new ImageIcon(picPath);
        File tempFile = new File(picPath);
        if (tempFile.exists() && !tempFile.delete()) {
            tempFile.deleteOnExit();
        }
        return ii;
    }

    private String getPicPath() {
        return picPath;
    }


    private void acquireFromTwain() {
        if (!JalneBex.isInstalled()) {
            return;
        }
        String sourceName = (String) jComboBoxTwainSource.getSelectedItem();
        try {
            // The quality is parsed before scanning; non-numeric text shows an error and returns
            // with the dialog still open, so the user can correct it.
            JalneBex.setImageQuality(Integer.parseInt(jTextFieldImageQuality.getText().trim()));
        }
        catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Die JPEG Bildqualität muss eine ganze Zahl sein.", "Ungültige Eingabe", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The dialog title is passed as the application name, and the returned path is kept for
        // the static callers.
        picPath = JalneBex.getImageFrom(getTitle(), sourceName);
        // Disposing here ends the modal wait in the constructor, which is why the error message
        // below is parented to the owner rather than to this closed dialog.
        dispose();
        if (JalneBex.getErrorCode() == 1) {
            JOptionPane.showMessageDialog(getOwner(), "Die Farbtiefe beim Scannen muss 24 Bit betragen, da JPEG Bilder nur 24 Bit Farbtiefe unterstützen", "Fehler beim erstellen des JPEG Bildes:", JOptionPane.ERROR_MESSAGE);
        }
    }
//#####################
//# ActionListener
//#####################

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonCancle) {
            dispose();
        }
        else if (e.getSource() == jButtonOk) {
            acquireFromTwain();
        }
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Enter typed in the combo box or the quality field starts the acquisition, the same as
     * pressing OK.
     */
    public void keyTyped(KeyEvent e) {
        if (e.getKeyChar() == '\n') {
            acquireFromTwain();
        }
    }

//#####################
//# Statische Methoden
//#####################

    public static ImageIcon getImageIcon(Dialog parent) {
        return new JalneBexDialog(parent).getImageIcon();
    }

    public static ImageIcon getImageIcon(Frame parent) {
        return new JalneBexDialog(parent).getImageIcon();
    }

    public static String getPicPath(Dialog parent) {
        return new JalneBexDialog(parent).getPicPath();
    }

    public static String getPicPath(Frame parent) {
        return new JalneBexDialog(parent).getPicPath();
    }
}
