/*
 * A Swing panel for editing an image caption: its text, font, size and colour, a 3x3 position grid
 * and a quarter-turn rotation. The value constructor fills the controls from stored settings, and
 * the getters turn the controls back into the values PduiRGImage keeps, so alignment bits pass
 * through a grid index and back. Font, size and colour changes refresh a preview text area through
 * setFontPreview. Controls are placed with absolute bounds in jbInit, which both constructors call
 * first.
 */
package midevia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

public class PduiRGImageDescriptionProperties extends JPanel
{
	/**
	 * Filled only by the value constructor, which also loads the names into the font box.
	 */
	private String[] fontNames;
	
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JLabel jLabel3 = new JLabel();
	private JLabel jLabel4 = new JLabel();
	private JLabel jLabel5 = new JLabel();
	private JTextArea fontPreviewLabel = new JTextArea();
	private JPanel colorPreviewPanel = new JPanel();
	private JPanel positionPanel = new JPanel();
	
	private JTextField descriptionTextField = new JTextField();
	private JComboBox fontNameComboBox = new JComboBox();
	private JComboBox fontSizeComboBox = new JComboBox();
	private JComboBox rotationComboBox = new JComboBox(PduiRGText.ROTATION_NAME);
	private JButton colorButton = new JButton();
	
	/**
	 * Grid cells in row order, where index = column + 3 * row, so 0 is top left, 4 the centre and
	 * 8 bottom right.
	 */
	private JRadioButton[] positionButtons = new JRadioButton[9];
	
	private GridLayout gridLayout1 = new GridLayout();
	
	public PduiRGImageDescriptionProperties() {
		try {
			jbInit();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * jbInit must run first because it creates the position buttons and the size entries that this
	 * constructor selects.
	 */
	public PduiRGImageDescriptionProperties(String text, String fontname, int style, float size, int color, int alignment, int orientation) {
		try {
			jbInit();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		descriptionTextField.setText(text);
		// The stored font is selected only when its name appears exactly in the mapper's list.
		fontNames = PduiRGFontMapper.getInstance().getFontNames();
		for(int i=0;i<fontNames.length;i++)
		{
			fontNameComboBox.addItem(fontNames[i]);
			if((fontNames[i]).equals(fontname))
				fontNameComboBox.setSelectedIndex(i);
		}
		// The size is truncated to an int to match the list entries; for example, 12.5 selects
		// "12".
		fontSizeComboBox.setSelectedItem(""+(int)size); //$NON-NLS-1$
		colorPreviewPanel.setBackground(new Color(color));
		// The orientation is used directly as the index into the rotation names.
		rotationComboBox.setSelectedIndex(orientation);
		// Bits map to the grid: 1 is the top row, 4 the bottom row, 8 the left column and 2 the
		// right column, and no bits give the middle. Example: alignment 3 (top and right) gives h
		// 2 and v 0 and selects button 2, while 0 selects button 4.
		int h = 1;
		int v = 1;
		if((alignment&1) != 0)
		{
			v = 0;
		}
		if((alignment&4) != 0)
		{
			v = 2;
		}
		if((alignment&8) != 0)
		{
			h = 0;
		}
		if((alignment&2) != 0)
		{
			h = 2;
		}
		positionButtons[h+v*3].setSelected(true);
		setFontPreview();
	}
	
	public String getDescriptionText()
	{
		return descriptionTextField.getText();
	}
	
	public String getFontName()
	{
		return (String)fontNameComboBox.getSelectedItem();
	}
	
	public int getFontStyle()
	{
		// The style is always plain, since the panel offers no style choice, so editProperties
		// replaces any stored style on OK.
		return Font.PLAIN;
	}
	
	public float getFontSize()
	{
		try {
			// A size that doesn't parse falls back to 10.
			return Float.parseFloat((String)fontSizeComboBox.getSelectedItem());
		} catch (NumberFormatException e)
		{
			return 10.f;
		}
	}
	
	public int getColor()
	{
		return colorPreviewPanel.getBackground().getRGB();
	}
	
	public int getAlignment()
	{
		// Reverses the constructor mapping. Example: button 6 gives column 0 and row 2, so the
		// result is 8|4 = 12. With no button selected the loop ends at 9, which reads as column 0
		// and yields 8.
		int i = 0;
		while((i<positionButtons.length) && (!positionButtons[i].isSelected()))
			i++;
		int h = i%3;
		int v = i/3;
		int result = 0;
		if(h==0)
		{
			result |= 8;
		}
		if(h==2)
		{
			result |= 2;
		}
		if(v==0)
		{
			result |= 1;
		}
		if(v==2)
		{
			result |= 4;
		}
		return result;
	}
	
	public int getOrientation()
	{
		return rotationComboBox.getSelectedIndex();
	}
	
	private void setFontPreview()
	{
		// Takes the font and size from the boxes and colours the sample with the preview panel's
		// background. A size that won't parse is shown as 10, and the box is reset to "10".
		String fontname = (String)fontNameComboBox.getSelectedItem();
		int size = 10;
		try
		{
			size = Integer.parseInt((String)fontSizeComboBox.getSelectedItem());
		}catch(NumberFormatException ne)
		{
			fontSizeComboBox.setSelectedItem("10"); //$NON-NLS-1$
		}
		Font f = PduiRGFontMapper.getInstance().getFontByName(fontname, Font.PLAIN, size);
		fontPreviewLabel.setFont(f);
		fontPreviewLabel.setForeground(colorPreviewPanel.getBackground());
	}
	
	private void jbInit() throws Exception {
		// Absolute layout: every control gets fixed bounds inside a 430x380 panel, and that size
		// is also the preferred size the dialog's pack uses.
		Dimension dim = new Dimension(430, 380);
		setSize(new Dimension(430, 380));
		setMinimumSize(dim);
		setPreferredSize(dim);
		setLayout(null);
		// One listener serves both the font box and the size box to refresh the preview.
		ActionListener al = new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
                setFontPreview();
            }
        };
		
		ButtonGroup buttonGroup = new ButtonGroup();
		descriptionTextField.setBounds(new Rectangle(76, 29, 333, 20));
		jLabel1.setText("Text:"); //$NON-NLS-1$
		jLabel1.setBounds(new Rectangle(16, 32, 28, 14));
		fontPreviewLabel.setEditable(false);
		fontPreviewLabel.setText("123456 abcdef ABCDEF !\"§$%&"); //$NON-NLS-1$
		fontPreviewLabel.setBounds(new Rectangle(29, 258, 373, 101));
		fontPreviewLabel.setBackground(Color.white);
		fontPreviewLabel.setBorder(BorderFactory.createEtchedBorder());
		fontNameComboBox.setBounds(new Rectangle(76, 70, 145, 20));
		fontNameComboBox.addActionListener(al);
		jLabel2.setText("Schriftart:"); //$NON-NLS-1$
		jLabel2.setBounds(new Rectangle(16, 72, 52, 16));
		jLabel3.setText("Größe:"); //$NON-NLS-1$
		jLabel3.setBounds(new Rectangle(250, 73, 34, 14));
		fontSizeComboBox.setBounds(new Rectangle(313, 70, 70, 20));
		fontSizeComboBox.setEditable(true);
		fontSizeComboBox.addActionListener(al);
		Component editor = fontSizeComboBox.getEditor().getEditorComponent();
		if(editor instanceof JTextField)
		{
			// only digits may be typed into the size field
			((JTextField)editor).setDocument(new PlainDocument() {
				// Pasted text is checked as a whole: any piece that Integer.parseInt rejects is
				// dropped silently, with no message.
				public void insertString(int offs, String str, AttributeSet attrs)
				{
					try
					{
						Integer.parseInt(str);
						super.insertString(offs, str, attrs);
					} catch (Exception ex)
					{
						
					}
				}
			});
		}
		else
		{
			System.err.println("PduiRGImageDescriptionProperties(190) Warning: ComboBoxEditor is no instance of JTextField"); //$NON-NLS-1$
		}
		// Offers the even sizes from 6 to 28.
		for(int size=6;size<29;size+=2)
		{
			fontSizeComboBox.addItem(""+size); //$NON-NLS-1$
		}
		colorButton.setBounds(new Rectangle(76, 103, 110, 28));
		

		colorButton.setText("Farbe"); //$NON-NLS-1$
		colorPreviewPanel.setBorder(BorderFactory.createEtchedBorder());
		colorPreviewPanel.setBounds(new Rectangle(250, 103, 64, 28));
		
		positionPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		positionPanel.setBounds(new Rectangle(76, 159, 132, 79));
		positionPanel.setLayout(gridLayout1);
		gridLayout1.setColumns(3);
		gridLayout1.setRows(3);
		jLabel4.setText("Position:"); //$NON-NLS-1$
		jLabel4.setBounds(new Rectangle(16, 162, 43, 14));
		jLabel5.setText("Rotation:"); //$NON-NLS-1$
		jLabel5.setBounds(new Rectangle(252, 162, 48, 14));
		rotationComboBox.setBounds(new Rectangle(313, 159, 70, 20));
		add(descriptionTextField);
		add(fontPreviewLabel);
		add(fontNameComboBox);
		add(fontSizeComboBox);
		add(colorButton);
		add(positionPanel);
		add(jLabel1);
		add(jLabel2);
		add(jLabel4);
		add(jLabel3);
		add(colorPreviewPanel);
		add(jLabel5);
		add(rotationComboBox);
		
		// One ButtonGroup makes the nine cells mutually exclusive, and GridLayout fills them row
		// by row, matching the index = column + 3 * row used elsewhere.
		for(int i=0;i<positionButtons.length;i++) 
		{
			JRadioButton radioButton = new JRadioButton();
			radioButton.setHorizontalAlignment(SwingConstants.CENTER);
			buttonGroup.add(radioButton);
			positionPanel.add(radioButton);
			positionButtons[i] = radioButton;
		}
		
		colorButton.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e)
                {
                    
                    // A cancelled chooser returns null and the colour stays; a new colour also
                    // recolours the preview text.
                    Color c = JColorChooser.showDialog(PduiRGImageDescriptionProperties.this,
                            "Schriftfarbe auswählen", colorPreviewPanel.getBackground()); //$NON-NLS-1$
                    if(c == null)
                        return;
                    
                    colorPreviewPanel.setBackground(c);
                    setFontPreview();
               }
        });
	}
}
