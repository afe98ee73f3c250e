/*
 * Runs a small window whose button opens the TWAIN dialog and shows the scanned image, scaled to
 * fit a centered label. The label text marks the scan as running, and nothing more changes if the
 * dialog returns no image.
 */
package jalnebex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class JalneBexTestApp extends JFrame implements ActionListener {
    JLabel imageField = new JLabel();
    JButton okButton = new JButton("Scannen");

    public JalneBexTestApp(String title) {
        super(title);
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        JPanel northPanel = new JPanel(new FlowLayout());
        northPanel.add(okButton);
        getContentPane().add(northPanel, BorderLayout.NORTH);
        getContentPane().add(imageField, BorderLayout.CENTER);
        okButton.addActionListener(this);
        imageField.setHorizontalAlignment(SwingConstants.CENTER);
        imageField.setVerticalAlignment(SwingConstants.CENTER);
        imageField.setBorder(BorderFactory.createEtchedBorder());
    }

    public void actionPerformed(ActionEvent e) {
        imageField.setIcon(null);
        imageField.setText("Scanvorgang im gange");
        ImageIcon myImage = JalneBexDialog.getImageIcon(this);

        if (myImage == null) return;

        // Scales by the smaller of the two ratios, so the whole image fits and keeps its aspect
        // ratio. For a 780x540 label and a 1560x2160 image, the ratios are 0.5 and 0.25, giving
        // 390x540. Smaller images are enlarged the same way.
        double scaleX = (double) imageField.getWidth() / (double) myImage.getIconWidth();
        double scaleY = (double) imageField.getHeight() / (double) myImage.getIconHeight();
        int newWidth = (int) (Math.min(scaleX, scaleY) * myImage.getIconWidth());
        int newHeight = (int) (Math.min(scaleX, scaleY) * myImage.getIconHeight());
        imageField.setText(null);
        imageField.setIcon(new ImageIcon(myImage.getImage().getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH)));
    }

    public static void main(String[] args) {
        try {
            // A look and feel that cannot be set is ignored, and the default one stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex) {
        }
        JalneBexTestApp pa = new JalneBexTestApp("PdTwain Test Applikation");
        pa.setSize(800, 600);
        pa.setVisible(true);
    }
}
