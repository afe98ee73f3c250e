/*
 * Shows a modal font dialog whose three lists (installed fonts, four styles, sizes 8 to 48) fill
 * matching text fields and refresh a preview line. The constructor builds a fixed-position layout
 * and then makes the dialog visible; because the dialog is modal, the constructor returns only
 * after OK, cancel or the window close hides it. OK turns the text field contents into newFont,
 * falling back to the starting font's name, style or size for any field that holds no valid value.
 * getChosenFont() then returns that font, or null when the dialog was closed any other way.
 */
package zenderen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog that displays the font selections.
 * 
 */
@SuppressWarnings("serial")
public class PduiFontChooser extends JDialog {

    /**
     * Listed in the same order as FontStyleNames, so index i of each array describes the same
     * style.
     */
    final private static int[] FontStyle = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD + Font.ITALIC};
    /**
     * The index of each name equals its Font style value (PLAIN 0, BOLD 1, ITALIC 2, both 3), and
     * the constructor relies on this when it indexes the array with the old font's style.
     * getStyleForName() and okButton_actionPerformed() compare against these exact strings.
     */
    final private static String[] FontStyleNames = { "Plain", "Bold", "Italic","Bold & Italic"};
    private JPanel myPanel;
    private JTabbedPane fontTabbedPane;
    private JButton cancelButton;
    private JButton okButton;
    private JPanel fontChooserPanel;
    private JTextField fontChooserTextField;
    private JLabel fontLabel;
    private JScrollPane fontChooserScrollPane;
    private DefaultListModel fontChooserListData;
    private JList fontChooserList;
    private JLabel fontStyleLabel;
    private JTextField fontStyleTextField;
    private JScrollPane fontStyleScrollPane;
    private DefaultListModel fontStyleListData;
    private JList fontStyleList;
    private JLabel fontSizeLabel;
    private JTextField fontSizeTextField;
    private JScrollPane fontSizeScrollPane;
    private DefaultListModel fontSizeListData;
    private JList fontSizeList;
    /**
     * Font the dialog starts from, which also supplies the fallback values. It must not be null,
     * since the constructor reads its name, style and size.
     */
    private Font oldFont;
    /**
     * Stays null until OK is pressed.
     */
    private Font newFont;
    private JLabel previewLabel;
    private JTextField previewTextField;

    public PduiFontChooser(Font oldFont) {
        this.oldFont = oldFont;
        newFont = null;
        myPanel = new JPanel();
        fontTabbedPane = new JTabbedPane();
        fontChooserPanel = new JPanel();
        fontLabel = new JLabel();
        fontChooserTextField = new JTextField();
        fontChooserScrollPane = new JScrollPane();
        fontChooserListData = new DefaultListModel();
        fontChooserList = new JList(fontChooserListData);
        fontStyleLabel = new JLabel();
        fontStyleTextField = new JTextField();
        fontStyleScrollPane = new JScrollPane();
        fontStyleListData = new DefaultListModel();
        fontStyleList = new JList(fontStyleListData);
        fontSizeLabel = new JLabel();
        fontSizeTextField = new JTextField();
        fontSizeScrollPane = new JScrollPane();
        fontSizeListData = new DefaultListModel();
        fontSizeList = new JList(fontSizeListData);
        previewLabel = new JLabel();
        previewTextField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        // Every font of the local graphics environment goes into the list by face name, one entry
        // per font.
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        myPanel.setBackground(SystemColor.control);
        myPanel.setMinimumSize(new Dimension(100,100));
        myPanel.setPreferredSize(new Dimension(100,100));
        // With a null layout, each component is placed by the explicit bounds set below.
        myPanel.setLayout(null);
        fontTabbedPane.setBackground(SystemColor.control);
        fontTabbedPane.setBounds(new Rectangle(11, 0, 379, 264));
        fontChooserPanel.setBackground(SystemColor.control);
        fontChooserPanel.setName("");
        fontChooserPanel.setLayout(null);
        cancelButton.setBackground(SystemColor.control);
        cancelButton.setFocusPainted(false);
        cancelButton.setText("cancel");
        cancelButton.setBounds(new Rectangle(311, 269, 79, 22));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        okButton.setText("ok");
        okButton.setFocusPainted(false);
        okButton.setBackground(SystemColor.control);
        okButton.setBounds(new Rectangle(224, 269, 79, 22));
        okButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        fontChooserTextField.setFont(new Font("Dialog", Font.PLAIN, 11));
        // The field starts with the old font's logical name while the list holds face names, so
        // the two can differ until the user picks an entry.
        fontChooserTextField.setText(oldFont.getName());
        fontChooserTextField.setBounds(new Rectangle(2, 21, 140, 21));
        fontLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        fontLabel.setLabelFor(fontChooserTextField);
        fontLabel.setText("Font");
        fontLabel.setBounds(new Rectangle(2, 4, 41, 17));
        fontChooserScrollPane.setBounds(new Rectangle(2, 44, 140, 97));
        for (int i = 0;i < fonts.length; i++) {
            fontChooserListData.addElement(fonts[i].getFontName());
        }
        ListSelectionModel lsm = fontChooserList.getSelectionModel();
        lsm.addListSelectionListener(new FontListSelectionHandler());
        fontChooserList.setFont(new Font("Dialog", Font.PLAIN, 11));
        fontChooserList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontStyleLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        fontStyleLabel.setLabelFor(fontStyleTextField);
        fontStyleLabel.setText("Style");
        fontStyleLabel.setBounds(new Rectangle(148, 4, 60, 17));
        fontStyleTextField.setBounds(new Rectangle(148, 21, 113, 21));
        // The style value doubles as an index, e.g. an italic font (style 2) shows "Italic".
        fontStyleTextField.setText(FontStyleNames[oldFont.getStyle()]);
        fontStyleScrollPane.setBounds(new Rectangle(148, 44, 113, 97));
        for (int i = 0;i < FontStyleNames.length;i++)
            fontStyleListData.addElement(FontStyleNames[i]);
        lsm = fontStyleList.getSelectionModel();
        lsm.addListSelectionListener(new StyleListSelectionHandler());
        fontStyleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontSizeLabel.setBounds(new Rectangle(268, 4, 60, 17));
        fontSizeLabel.setText("Size");
        fontSizeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        fontSizeLabel.setLabelFor(fontSizeTextField);
        fontSizeTextField.setBounds(new Rectangle(268, 21, 103, 21));
        fontSizeTextField.setText(oldFont.getSize() + "");
        fontSizeScrollPane.setBounds(new Rectangle(268, 44, 103, 97));
        // Offers 41 sizes, 8 through 48; the size field itself accepts any integer.
        for (int i = 8;i <= 48; i++)
            fontSizeListData.addElement(Integer.toString(i));
        fontSizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lsm = fontSizeList.getSelectionModel();
        lsm.addListSelectionListener(new SizeListSelectionHandler());
        previewLabel.setBounds(new Rectangle(2, 153, 57, 17));
        previewLabel.setText("Preview");
        previewLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        previewLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        // This text replaces the "Preview" set just above, so the label shows the sample sentence.
        previewLabel.setText("This is a test");
        previewLabel.setBounds(new Rectangle(2, 153, 57, 17));
        // The preview starts with the old font's name as its text but keeps its default font until
        // a list selection changes it.
        previewTextField.setText(oldFont.getName());
        previewTextField.setHorizontalAlignment(JTextField.CENTER);
        previewTextField.setBounds(new Rectangle(2, 168, 369, 59));
        myPanel.add(fontTabbedPane, null);
        myPanel.add(cancelButton, null);
        myPanel.add(okButton, null);
        fontTabbedPane.add(fontChooserPanel, "Font");
        fontChooserPanel.add(fontLabel, null);
        fontChooserPanel.add(fontChooserTextField, null);
        fontChooserPanel.add(fontChooserScrollPane, null);
        fontChooserPanel.add(fontStyleLabel, null);
        fontChooserScrollPane.getViewport().add(fontChooserList, null);
        fontChooserPanel.add(fontStyleTextField, null);
        fontChooserPanel.add(fontStyleScrollPane, null);
        fontStyleScrollPane.getViewport().add(fontStyleList, null);
        fontChooserPanel.add(fontSizeLabel, null);
        fontChooserPanel.add(fontSizeTextField, null);
        fontChooserPanel.add(fontSizeScrollPane, null);
        fontChooserPanel.add(previewLabel, null);
        fontChooserPanel.add(previewTextField, null);
        fontSizeScrollPane.getViewport().add(fontSizeList, null);
        getContentPane().add(myPanel, BorderLayout.CENTER);
        // Closing the window only hides it, which leaves newFont null just as cancel does.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setResizable(false);
        setSize(new Dimension(408, 321));
        setTitle("Font");
        // Modality must be set before setVisible(true), which then blocks here until the OK or
        // cancel handler, or the close button, hides the dialog.
        setModal(true);
        setVisible(true);
    }

    // Inner Class for selection management
    private class FontListSelectionHandler implements ListSelectionListener {

        /**
         * In single selection mode the minimum selected index is the one chosen entry. The preview
         * is rebuilt from all three text fields, so picking a font keeps whatever style and size
         * the other fields hold.
         */
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // Ignores intermediate events and empty selections. A size that is not an integer
            // previews at the old size.
            if (!e.getValueIsAdjusting()) {
                if (lsm.isSelectionEmpty()) {
                    ;
                } else {
                    int minIndex = lsm.getMinSelectionIndex();
                    fontChooserTextField.setText(fontChooserListData.elementAt(minIndex).toString());
                    previewTextField.setFont(new Font(fontChooserTextField.getText(), getStyleForName(fontStyleTextField.getText()), getPreviewSize()));
                    previewTextField.setText(fontChooserTextField.getText());
                }
            }
        }
    }

    // Inner Class for selection management
    private class StyleListSelectionHandler implements ListSelectionListener {

        /**
         * Follows the same flow as the font handler: the chosen style name goes into its field and
         * the preview is rebuilt from all three fields.
         */
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (!e.getValueIsAdjusting()) {
                if (lsm.isSelectionEmpty()) {
                    ;
                } else {
                    int minIndex = lsm.getMinSelectionIndex();
                    fontStyleTextField.setText(fontStyleListData.elementAt(minIndex).toString());
                    previewTextField.setFont(new Font(fontChooserTextField.getText(), getStyleForName(fontStyleTextField.getText()), getPreviewSize()));
                    previewTextField.setText(fontChooserTextField.getText());
                }
            }
        }
    }

    // Inner Class for selection management
    private class SizeListSelectionHandler implements ListSelectionListener {

        /**
         * Follows the same flow for sizes; the preview size is parsed back from the field through
         * getPreviewSize().
         */
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (!e.getValueIsAdjusting()) {
                if (lsm.isSelectionEmpty()) {
                    ;
                } else {
                    int minIndex = lsm.getMinSelectionIndex();
                    fontSizeTextField.setText(fontSizeListData.elementAt(minIndex).toString());
                    previewTextField.setFont(new Font(fontChooserTextField.getText(), getStyleForName(fontStyleTextField.getText()), getPreviewSize()));
                    previewTextField.setText(fontChooserTextField.getText());
                }
            }
        }
    }

    /**
     * Used only for the preview: a field that is not an integer, such as "12pt", falls back to the
     * old font's size instead of throwing.
     */
    private int getPreviewSize() {
        try {
            return Integer.parseInt(fontSizeTextField.getText());
        } catch (NumberFormatException exception) {
            return oldFont.getSize();
        }
    }

    /**
     * Any text other than the four names, including a misspelling, maps to Font.PLAIN (0).
     */
    private int getStyleForName(String name) {
        int retNum = 0;
        if (name.equals("Plain"))
            retNum = Font.PLAIN;
        else if (name.equals("Bold"))
            retNum = Font.BOLD;
        else if (name.equals("Italic"))
            retNum = Font.ITALIC;
        else if (name.equals("Bold & Italic"))
            retNum = Font.BOLD + Font.ITALIC;
        return retNum;
    }

    /**
     * Each field is checked on its own. The name must equal a list entry exactly, or the old name
     * is used; the style must equal one of the four names, or the old style is used; the size only
     * has to parse as an integer. Example: name "Foo", style "Bold" and size "x" give the old
     * name, Font.BOLD and the old size.
     */
    private void okButton_actionPerformed(ActionEvent e) {
        boolean flag = false;
        int counter = 0;
        String tempFontName = fontChooserTextField.getText();
        String fontName;
        // A linear scan that stops at the first exact match. counter ends one past the match, but
        // only the flag is used afterwards.
        while ((fontChooserListData.size() > counter) && !flag) {
            if (fontChooserListData.elementAt(counter).equals(tempFontName))
                flag = true;
            counter++;
        }
        if (flag)
            fontName = tempFontName;
        else
            fontName = oldFont.getName();
        counter = 0;
        flag = false;
        String tempStyle = fontStyleTextField.getText();
        while ((fontStyleListData.size() > counter) && !flag) {
            if (fontStyleListData.elementAt(counter).equals(tempStyle))
                flag = true;
            counter++;
        }
        int fontStyle;
        if (flag)
            fontStyle = getStyleForName(tempStyle);
        else
            fontStyle = oldFont.getStyle();
        String tempSize = fontSizeTextField.getText();
        int fontSize;
        try {
            fontSize = Integer.parseInt(tempSize);
        } catch (NumberFormatException exception) {
            fontSize = oldFont.getSize();
        }
		
        // Hiding the dialog ends the modal wait in the constructor, after which the caller reads
        // this font.
        newFont = new Font(fontName, fontStyle, fontSize);
        setVisible(false);
    }

    /**
     * Hiding without setting newFont is what makes getChosenFont() return null after a cancel.
     */
    private void cancelButton_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    /**
     * Null unless OK was pressed; meant to be called after the constructor has returned.
     */
    public Font getChosenFont() {
        return newFont;
    }

}
