/*
 * Builds a section of a settings editor from an XML description of options, adding one row of
 * Swing controls per option to the given panel. Each row is prefilled from the user's ini values
 * or the XML default. Each row's controls, followed by its XML line, are stored as a Vector in
 * controlset. The shared action and key listeners scan controlset to find the row an event came
 * from, then mark the owning ZenderenFrame dirty. Colour rows keep RGB text fields, a swatch
 * button, a system colour combo and a colour chooser window in sync through updateColorControlset.
 * Rows are placed with GridBagConstraints in columns of 25, with the third column taking every row
 * past 50.
 */
package torredex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One instance builds the rows for a single section, and the created controls stay reachable
 * through controlset, which getCurrentControlset exposes.
 */
public class ZenderenAddGui {

	/**
	 * GraphicsEnvironment to retrieve all available fontnames.
	 * 
	 */
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	/**
	 * String[] with all available fontnames.
	 */
	String[] allFonts = ge.getAvailableFontFamilyNames();
	/**
	 * Vector containing the current interface controls.
	 */
	Vector controlset = new Vector();

	/**
	 * Add interface components with the given arguments.
	 * @param panel the current JPanel
	 * @param frame the current application frame
	 * @param iniContent all ini lines from user,default ini
	 * @param section the current section while building menu
	 * @param showDeveloperOptions decide if options marked as for developers only should be shown
	 */
	public ZenderenAddGui (JPanel panel, ZenderenFrame frame, Vector iniContent, String section, boolean showDeveloperOptions) {

		final JPanel innerPanel = panel;
		final ZenderenFrame myFrame = frame;

		//get parsed XML content
		XMLEditor xmledit = new XMLEditor(false);
		// Each XML entry is a String[] read by index: 0 is the option key, 1 its section, 2 the
		// default value, 3 the type, 4 the label text and 7 the developer-only flag.
		Vector xmlContent = xmledit.getXMLContent();

		// Listener for the colorSubset
		final ActionListener listener = new ActionListener() {
			// Scans every row for the Vector holding the event source. Font combos carry the
			// "dirtyOnly" command and only mark the frame dirty. The colour swatch button opens
			// the chooser. The only other source given this listener, the system colour combo,
			// repaints the swatch before marking the frame dirty.
			public void actionPerformed (ActionEvent e) {
				Vector currentControls = getCurrentControlset();
				for (int i = 0; i < currentControls.size(); i++) {
					Vector subset = (Vector) currentControls.elementAt(i);
					for ( int j = 0 ; j < subset.size() ; j++ ) {
						if (e.getSource().equals(subset.elementAt(j))){
							if (e.getActionCommand().equals("dirtyOnly"))
								myFrame.setDirty(true);
							else {
								if (subset.elementAt(j) instanceof JButton) 
									showColorChooser(subset);
								else updateColorControlset(subset);
								myFrame.setDirty(true);
							}
						}
					}
				}
			};
		};
		
		//Listener for the KeyEvents
		final KeyListener keyListener = new java.awt.event.KeyListener () {
			public void keyPressed (KeyEvent e) {
			};
			// Only the colour RGB fields and the font size field get this listener. Only colour
			// rows have more than four entries with a combo at index 4. So typing an RGB value
			// switches that row back to manual mode (index 0) and repaints the swatch. Any key
			// release on a listened field marks the frame dirty.
			public void keyReleased (KeyEvent e) {
				Vector currentControls = getCurrentControlset();
				for (int i = 0; i < currentControls.size(); i++) {
					Vector subset = (Vector) currentControls.elementAt(i);
					for ( int j = 0 ; j < subset.size() ; j++ ) {
						if (e.getSource().equals(subset.elementAt(j))){
							if (subset.size() > 4 && subset.elementAt(4) instanceof JComboBox) {
								((JComboBox)subset.elementAt(4)).setSelectedIndex(0);
								updateColorControlset(subset);
							}
							myFrame.setDirty(true);
						}
					}
				}
			};
			public void keyTyped (KeyEvent e) {
			};
		};
		
		//go through the xmlContent
		for (int i = 0; i < xmlContent.size(); i++) {
			String[] line = (String[]) xmlContent.elementAt(i);
			//eventually overriding values from users ini
			String[] iniValue = findInIniContent(iniContent,line[0],line[3]);
			//build new components for each line with matching section name
			if (line[1].equals(section)){
				// An entry whose flag at index 7 is anything but "false" is skipped unless
				// showDeveloperOptions is set. Rows are added in XML order, which fixes their grid
				// positions.
				if (!showDeveloperOptions) {
					if (line[7].equals("false")) {
						addToPanel(innerPanel,listener,keyListener,controlset,line,iniValue);
					}
				} else {
					addToPanel(innerPanel,listener,keyListener,controlset,line,iniValue);
				}
			}
		}

	}

	/**
	 * Are there matching ini lines for the current xml content.
	 *
	 */
	private String[] findInIniContent(Vector iniContent, String find, String type){
		// iniContent is a flat list in which each key is followed by its value elements. Colour
		// and font types expect three values and every other type one. For example, a key followed
		// by "0", "128", "255" yields {"0","128","255"}.
		String[] iniValue = null;
		if (type.indexOf("Color")!=-1){
			iniValue = new String[3];
		} else if (type.indexOf("Font")!= -1) {
			iniValue = new String[3];
		} else {
			iniValue = new String[1];
		}

		// Every match overwrites the earlier ones, so the last occurrence of a key wins. If the
		// key is absent, the array comes back with a null first element, which addToPanel tests
		// for.
		for (int i = 0; i < iniContent.size(); i++) {
			if (iniContent.elementAt(i).equals(find)) {				
				if (iniValue.length == 1) {
					iniValue[0] = String.valueOf(iniContent.elementAt(i+1));	
				}	else if (iniValue.length == 3) {
					//get old types
					if (iniContent.elementAt(i+1).equals("control") || iniContent.elementAt(i+1).equals("window")){
						// A colour stored as a system colour name has a single value, so the
						// result shrinks to one element. For example, a key followed by "window"
						// yields {"window"}, which addToPanel's colour branch treats as a name.
						iniValue = new String[1];
						iniValue[0] = String.valueOf(iniContent.elementAt(i+1));
					} else {
						//usual case (only three values)
						iniValue[0] = String.valueOf(iniContent.elementAt(i+1));
						iniValue[1] = String.valueOf(iniContent.elementAt(i+2));
						iniValue[2] = String.valueOf(iniContent.elementAt(i+3));						
					}
				} 

			}
		}
		return iniValue;
	}

	/**
	 * Add interface-elements (e.g. colorchooser and so on) according to the given residual xml-line
	 * @param panel the current JPanel
	 * @param listener the current listener
	 * @param keyListener the current keylistener
	 * @param controlset the current controlset
	 * @param xmlValue the current xml line
	 * @param iniValue the ini line to be included if exists
	 */
	private void addToPanel(JPanel panel, ActionListener listener, KeyListener keyListener, Vector controlset, String [] xmlValue, String [] iniValue) {
		// Fresh constraints are made for each row, so no placement leaks from a previous row.
		GridBagConstraints cons = new GridBagConstraints();
		Vector controls = new Vector();
		int flipAt = 25; //enter number of elements at which another column should be started.

		if (xmlValue[3].indexOf("Color")!=-1) {

			JLabel label = new JLabel(xmlValue[4]);
			label.setPreferredSize(new Dimension(110,20));
			label.setToolTipText(xmlValue[4]);


			JTextField redValue = new JTextField();
			redValue.setPreferredSize(new Dimension(30,20));
			redValue.addKeyListener(keyListener);

			JTextField greenValue = new JTextField();
			greenValue.setPreferredSize(new Dimension(30,20));
			greenValue.addKeyListener(keyListener);

			JTextField blueValue = new JTextField();
			blueValue.setPreferredSize(new Dimension(30,20));
			blueValue.addKeyListener(keyListener);

			JButton colorChooserButton = new JButton();
			colorChooserButton.setPreferredSize(new Dimension(20,20));
			colorChooserButton.addActionListener(listener);

			// The order of these items defines the indexes updateColorControlset checks: 0 is
			// manual RGB, 1 the system window colour and 2 the system control colour.
			Vector data = new Vector();
			data.add("ohne");
			data.add("window");
			data.add("control");
			JComboBox systemColors = new JComboBox(data);
			systemColors.setPreferredSize(new Dimension(70,20));

			JPanel innerPanel = new JPanel();
			innerPanel.setPreferredSize(new Dimension(320,30));
			innerPanel.setMinimumSize(new Dimension(320,30));

			// Colour row layout: 0 to 2 are the red, green and blue fields, 3 the swatch button, 4
			// the system colour combo and 5 the XML line. The listeners, updateColorControlset and
			// showColorChooser address them by these indexes.
			controls.add(redValue);
			controls.add(greenValue);
			controls.add(blueValue);
			controls.add(colorChooserButton);
			controls.add(systemColors);
			controls.add(xmlValue);
			controlset.add(controls);

			// Position comes from the row count after adding, and controlset counts rows of every
			// type. Rows 1 to 25 go to gridx 1 at gridy 1 to 25, rows 26 to 50 to gridx 2, and all
			// later rows to gridx 3. For example, the 26th row gets gridx 2, gridy 1, and the 51st
			// gets gridx 3, gridy 1.
			int xOffset = 0;
			if (controlset.size() > flipAt) {
				xOffset = 1;
			}
			if (controlset.size() > 2*flipAt) {
				xOffset = 2;
			}
			int yOffset = controlset.size();
			if (controlset.size() > flipAt) {
				yOffset = controlset.size()-flipAt;
			}
			if (controlset.size() > 2*flipAt) {
				yOffset = controlset.size()-2*flipAt;
			}
			cons.gridx = 1 + xOffset;
			cons.gridy = yOffset;
			cons.insets = new java.awt.Insets(0,5,0,5);
			cons.anchor = GridBagConstraints.WEST;

			innerPanel.add(label);
			innerPanel.add(redValue);
			innerPanel.add(greenValue);
			innerPanel.add(blueValue);
			innerPanel.add(colorChooserButton);
			innerPanel.add(systemColors);
			panel.add(innerPanel,cons);

			//get old types
			if (iniValue != null && iniValue[0] != null) {
				// Only the first ini value is tested as a number. If it parses, all three values
				// go into the fields. Otherwise it is taken as a system colour name, and an
				// unknown name leaves the fields empty.
				try {
					Integer.parseInt(iniValue[0]);
					redValue.setText(iniValue[0]);
					greenValue.setText(iniValue[1]);
					blueValue.setText(iniValue[2]);
				} catch (NumberFormatException nfe) {
					if (iniValue[0].equals("window")) {
						redValue.setText(String.valueOf(SystemColor.window.getRed()));
						greenValue.setText(String.valueOf(SystemColor.window.getGreen()));
						blueValue.setText(String.valueOf(SystemColor.window.getBlue()));
						systemColors.setSelectedIndex(1);	
					} else if (iniValue[0].equals("control")) {
						redValue.setText(String.valueOf(SystemColor.control.getRed()));
						greenValue.setText(String.valueOf(SystemColor.control.getGreen()));
						blueValue.setText(String.valueOf(SystemColor.control.getBlue()));
						systemColors.setSelectedIndex(2);
					}
				}
			} else if (xmlValue[2].equals("window")) {
				redValue.setText(String.valueOf(SystemColor.window.getRed()));
				greenValue.setText(String.valueOf(SystemColor.window.getGreen()));
				blueValue.setText(String.valueOf(SystemColor.window.getBlue()));
				systemColors.setSelectedIndex(1);
			} else if (xmlValue[2].equals("control")) {
				redValue.setText(String.valueOf(SystemColor.control.getRed()));
				greenValue.setText(String.valueOf(SystemColor.control.getGreen()));
				blueValue.setText(String.valueOf(SystemColor.control.getBlue()));
				systemColors.setSelectedIndex(2);
			} else {
				// For example, "255,128,0" fills 255, 128 and 0. With fewer tokens, the remaining
				// fields stay empty, and getColorValue later reads empty as 255.
				StringTokenizer st = new StringTokenizer(xmlValue[2],",");
				try {
					redValue.setText(st.nextToken());
					greenValue.setText(st.nextToken());
					blueValue.setText(st.nextToken());
				} catch (NoSuchElementException nsee) {}
			}

			// Paints the swatch and enables or disables the RGB inputs according to the combo
			// selected above.
			updateColorControlset(controls);
			// Attaching the listener after the initial setSelectedIndex calls keeps the prefilling
			// from reaching it and marking the frame dirty.
			systemColors.addActionListener(listener);

		} else if (xmlValue[3].indexOf("Font")!=-1) {

			JLabel label = new JLabel(xmlValue[4]);
			label.setPreferredSize(new Dimension(110,20));
			label.setToolTipText(xmlValue[4]);

			Vector fontNameData = new Vector();
			for (int i=0 ; i < allFonts.length; i++) {
				fontNameData.add(allFonts[i]);
			}
			JComboBox fontName = new JComboBox(fontNameData);
			fontName.setPreferredSize(new Dimension(90,20));
			// "dirtyOnly" makes the shared listener mark the frame dirty without any colour
			// handling.
			fontName.setActionCommand("dirtyOnly");


			Vector fontStyleData = new Vector();
			fontStyleData.add("plain");
			fontStyleData.add("bold");
			fontStyleData.add("italic");
			JComboBox fontStyle = new JComboBox(fontStyleData);
			fontStyle.setPreferredSize(new Dimension(90,20));
			fontStyle.setActionCommand("dirtyOnly");


			JTextField fontSize = new JTextField();
			fontSize.setPreferredSize(new Dimension(50,20));
			fontSize.setActionCommand("dirtyOnly");
			fontSize.addKeyListener(keyListener);

			JPanel innerPanel = new JPanel();
			innerPanel.setPreferredSize(new Dimension(360,30));
			innerPanel.setMinimumSize(new Dimension(360,30));

			// Font row layout: 0 is the name combo, 1 the style combo, 2 the size field and 3 the
			// XML line. With only four entries, the key listener's colour handling never applies.
			controls.add(fontName);
			controls.add(fontStyle);
			controls.add(fontSize);
			controls.add(xmlValue);
			controlset.add(controls);

			int xOffset = 0;
			if (controlset.size() > flipAt) {
				xOffset = 1;
			}
			if (controlset.size() > 2*flipAt) {
				xOffset = 2;
			}
			int yOffset = controlset.size();
			if (controlset.size() > flipAt) {
				yOffset = controlset.size()-flipAt;
			}
			if (controlset.size() > 2*flipAt) {
				yOffset = controlset.size()-2*flipAt;
			}
			cons.gridx = 1 + xOffset;
			cons.gridy = yOffset;
			cons.insets = new java.awt.Insets(0,5,0,5);
			cons.anchor = GridBagConstraints.WEST;

			innerPanel.add(label);
			innerPanel.add(fontName);
			innerPanel.add(fontStyle);
			innerPanel.add(fontSize);
			panel.add(innerPanel,cons);

			if (iniValue != null && iniValue[0] != null) {

				// Stored font values are quoted, so the first and last characters are cut off; for
				// example, "\"Arial\"" becomes Arial.
				iniValue[0] = iniValue[0].substring(1,iniValue[0].length()-1);
				iniValue[1] = iniValue[1].substring(1,iniValue[1].length()-1);
				iniValue[2] = iniValue[2].substring(1,iniValue[2].length()-1);

				boolean fontFound = false;
				// The name match ignores case. A name not installed on this system is appended to
				// the combo and selected, so the stored value is kept.
				for (int i=0 ; i < allFonts.length; i++) {
					if (allFonts[i].equalsIgnoreCase(iniValue[0])) {
						fontName.setSelectedIndex(i);
						fontFound = true;
					} 
				}
				if (!fontFound) {
					fontName.addItem(iniValue[0]);
					fontName.setSelectedItem(iniValue[0]);
				}

				if (iniValue[1] != null) {
					// Indexes follow the order of fontStyleData: plain 0, bold 1, italic 2. Any
					// other value keeps the first item.
					if (iniValue[1].equals("plain")) {
						fontStyle.setSelectedIndex(0);
					} else 	if (iniValue[1].equals("italic")) {
						fontStyle.setSelectedIndex(2);
					} else 	if (iniValue[1].equals("bold")) {
						fontStyle.setSelectedIndex(1);
					}									
				}
				if (iniValue[2] != null ){
					try {
						// A non-numeric size falls back to 12. Parsing and reformatting normalises
						// a value such as "014" to 14.
						int size = Integer.parseInt(iniValue[2]);
						fontSize.setText(String.valueOf(size));
					} catch (NumberFormatException nfe) {
						fontSize.setText("12");
					}
				}

			} else if (xmlValue[2] != null)	{
				// The XML default holds three quoted, comma-separated tokens for name, style and
				// size. Each token is unquoted the same way as the ini values.
				StringTokenizer st = new StringTokenizer(xmlValue[2],",");
				String name = st.nextToken();
				String style = st.nextToken();
				String sizeString = st.nextToken();
				name = name.substring(1,name.length()-1);
				style = style.substring(1,style.length()-1);
				sizeString = sizeString.substring(1,sizeString.length()-1);
				boolean fontFound = false;
				try {
					for (int i=0 ; i < allFonts.length; i++) {
						if (allFonts[i].equalsIgnoreCase(name)) {
							fontName.setSelectedIndex(i);
							fontFound = true;
						} 
					}
					if (!fontFound) {
						fontName.addItem(name);
						fontName.setSelectedItem(name);
					}

					if (style.equals("plain")) {
						fontStyle.setSelectedIndex(0);
					} else 	if (style.equals("italic")) {
						fontStyle.setSelectedIndex(2);
					} else 	if (style.equals("bold")) {
						fontStyle.setSelectedIndex(1);
					}									
					// A bad size only resets the size field to 12; the name and style already
					// chosen stay.
					int size = Integer.parseInt(sizeString);
					fontSize.setText(String.valueOf(size));
				} catch (NoSuchElementException nsee) {
					fontSize.setText("12");
				} catch (NumberFormatException nfe) {
					fontSize.setText("12");
				}
			}
			// As with the colour combo, listeners are attached after prefilling. Edits to the size
			// field reach the frame only through the key listener.
			fontName.addActionListener(listener);
			fontStyle.addActionListener(listener);

		} else if (xmlValue[3].equals("boolean")) {

			JLabel label = new JLabel(xmlValue[4]);
			label.setPreferredSize(new Dimension(110,20));
			label.setToolTipText(xmlValue[4]);

			JCheckBox check = new JCheckBox();
			check.setPreferredSize(new Dimension(20,20));

			JPanel innerPanel = new JPanel();
			innerPanel.setPreferredSize(new Dimension(140,30));
			innerPanel.setMinimumSize(new Dimension(140,30));

			// Boolean row layout: 0 is the check box and 1 the XML line.
			controls.add(check);
			controls.add(xmlValue);
			controlset.add(controls);

			int xOffset = 0;
			if (controlset.size() > flipAt) {
				xOffset = 1;
			}
			if (controlset.size() > 2*flipAt) {
				xOffset = 2;
			}
			int yOffset = controlset.size();
			if (controlset.size() > flipAt) {
				yOffset = controlset.size()-flipAt;
			}
			if (controlset.size() > 2*flipAt) {
				yOffset = controlset.size()-2*flipAt;
			}
			cons.gridx = 1 + xOffset;
			cons.gridy = yOffset;
			cons.insets = new java.awt.Insets(0,5,0,5);
			cons.anchor = GridBagConstraints.WEST;

			innerPanel.add(label);
			innerPanel.add(check);
			panel.add(innerPanel,cons);

			if (iniValue != null && iniValue[0] != null) {
				// Only the exact string "1" checks the box; any other value leaves it cleared.
				if (iniValue[0].equals("1")) {
					check.setSelected(true);
				}	
			} else if (xmlValue[2] != null && xmlValue[2].equals("1")) {
				check.setSelected(true);
			}

		} else {

			JLabel label = new JLabel(xmlValue[4]);
			label.setPreferredSize(new Dimension(110,20));
			label.setToolTipText(xmlValue[4]);

			JTextField text = new JTextField();
			text.setPreferredSize(new Dimension(200,20));

			JPanel innerPanel = new JPanel();
			innerPanel.setPreferredSize(new Dimension(320,30));
			innerPanel.setMinimumSize(new Dimension(320,30));

			// Text row layout: 0 is the field and 1 the XML line.
			controls.add(text);
			controls.add(xmlValue);
			controlset.add(controls);

			int xOffset = 0;
			if (controlset.size() > flipAt) {
				xOffset = 1;
			}
			if (controlset.size() > 2*flipAt) {
				xOffset = 2;
			}
			int yOffset = controlset.size();
			if (controlset.size() > flipAt) {
				yOffset = controlset.size()-flipAt;
			}
			if (controlset.size() > 2*flipAt) {
				yOffset = controlset.size()-2*flipAt;
			}
			cons.gridx = 1 + xOffset;
			cons.gridy = yOffset;
			cons.insets = new java.awt.Insets(0,5,0,5);
			cons.anchor = GridBagConstraints.WEST;

			innerPanel.add(label);
			innerPanel.add(text);
			panel.add(innerPanel,cons);

			if (iniValue != null && iniValue[0] != null) {
				String textValue = "";
				// A value starting with a double quote loses its first and last characters, so
				// "\"abc\"" becomes abc. Unquoted values are used as they are, and an empty value
				// leaves the field empty.
				if (iniValue[0].length() >= 1) {
					if (iniValue[0].charAt(0) == '"') {
						textValue = iniValue[0].substring(1,iniValue[0].length()-1);
					} else {
						textValue = iniValue[0];
					}
				}
				text.setText(textValue);
			} else if (xmlValue[2] != null)	{
				String textValue = "";
				if (xmlValue[2].length() >= 1) {
					if (xmlValue[2].charAt(0) == '"') {
						textValue = xmlValue[2].substring(1,xmlValue[2].length()-1);
					} else {
						textValue = xmlValue[2];
					}
				}
				text.setText(textValue);
			}	
		}
	}

	/**
	 * Returns the current controlset containing colours etc. 
	 */
	protected Vector getCurrentControlset() {
		// Returns the live Vector that the listeners search, so changes made through it affect
		// their row lookup.
		return controlset;
	}

	/** 
	 * Decide which value should be taken from the color-part of the controlset.
	 */		
	private void updateColorControlset(Vector controls) {
		// Starts from the typed RGB values, each clamped to 0 to 255, and lets the combo at index
		// 4 override them.
		int red = getColorValue(controls.elementAt(0));
		int green = getColorValue(controls.elementAt(1));
		int blue = getColorValue(controls.elementAt(2));

		// Only colour rows have a combo at index 4, so other row types just fall through to the
		// swatch check.
		if (controls.elementAt(4) instanceof JComboBox) { 
			// In system colour mode, the fields and button are disabled and the fields are
			// overwritten with the system colour's components, so they show the colour actually
			// used.
			if (((JComboBox) controls.elementAt(4)).getSelectedIndex() == 1) {
				red = SystemColor.window.getRed();
				green = SystemColor.window.getGreen();
				blue = SystemColor.window.getBlue();
				if (controls.elementAt(0) instanceof JTextField || 
						controls.elementAt(1) instanceof JTextField || 
						controls.elementAt(2) instanceof JTextField) {						
					for ( int i = 0 ; i < 3 ; i++ ) {
						((JTextField) controls.elementAt(i)).setEnabled(false);
					}
					((JButton) controls.elementAt(3)).setEnabled(false);
					((JTextField) controls.elementAt(0)).setText(String.valueOf(red));
					((JTextField) controls.elementAt(1)).setText(String.valueOf(green));
					((JTextField) controls.elementAt(2)).setText(String.valueOf(blue));
				}
			} else if (((JComboBox) controls.elementAt(4)).getSelectedIndex() == 2) {
				red = SystemColor.control.getRed();
				green = SystemColor.control.getGreen();
				blue = SystemColor.control.getBlue();
				if (controls.elementAt(0) instanceof JTextField || 
						controls.elementAt(1) instanceof JTextField || 
						controls.elementAt(2) instanceof JTextField) {						
					for ( int i = 0 ; i < 3 ; i++ ) {
						((JTextField) controls.elementAt(i)).setEnabled(false);
					}
					((JButton) controls.elementAt(3)).setEnabled(false);
					((JTextField) controls.elementAt(0)).setText(String.valueOf(red));
					((JTextField) controls.elementAt(1)).setText(String.valueOf(green));
					((JTextField) controls.elementAt(2)).setText(String.valueOf(blue));
				}
			} else 	if (controls.elementAt(0) instanceof JTextField || controls.elementAt(1) instanceof JTextField || controls.elementAt(2) instanceof JTextField) {
				for ( int i = 0 ; i < 3 ; i++ ) {
					((JTextField) controls.elementAt(i)).setEnabled(true);
				}
				((JButton) controls.elementAt(3)).setEnabled(true);
			}
			
		}
		// Color requires components from 0 to 255, which the clamping in getColorValue and the
		// SystemColor values keep.
		if (controls.elementAt(3) instanceof JButton) {
			((JButton) controls.elementAt(3)).setBackground(new Color(
					red,
					green,
					blue));		
		}

	}

	private int getColorValue(Object field) {
		// A non-text element or unparsable text yields 255, and the result is clamped. For
		// example, "300" gives 255, "-4" gives 0, and "" or "abc" gives 255.
		int value = 255;
		if (field instanceof JTextField) {
			String content = ((JTextField) field).getText();
			try {
				value = Integer.parseInt(content);
			} catch (NumberFormatException nfe) { value = 255;}
		} 
		
		if (value > 255 ) value = 255;
		else 	if (value < 0) value = 0;
		
		return value;
	}
	
	/**
	 * Opens a new window containing a colorchooser and returns the value with its subset.
	 */
	private void showColorChooser(Vector subset) {
		
		final Vector mySubset = subset;
		final JFrame colorframe = new JFrame();
		colorframe.setTitle( "Color Chooser" );
		colorframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The null layout places the chooser and confirm button at fixed bounds inside the 445 by
		// 420 window.
		colorframe.getContentPane().setLayout(null);
		colorframe.setBounds(new Rectangle(215, 0, 445, 420));
		final JColorChooser colorChooser = new JColorChooser();
		colorChooser.setBounds(new Rectangle(3, 3, 429, 347));
		final JButton confirmButton = new JButton();
		confirmButton.setBounds(new Rectangle(5, 355, 150, 30));
		confirmButton.setText("Übernehmen");
		confirmButton.addActionListener(new ActionListener() { 

			// Copies the chosen colour into the row's RGB fields, repaints the swatch and closes
			// the window. Closing the window any other way leaves the row unchanged.
			public void actionPerformed(ActionEvent e) {
				String newRed = String.valueOf(colorChooser.getColor().getRed());
				String newGreen = String.valueOf(colorChooser.getColor().getGreen());
				String newBlue = String.valueOf(colorChooser.getColor().getBlue());
				((JTextField) mySubset.elementAt(0)).setText(newRed);
				((JTextField) mySubset.elementAt(1)).setText(newGreen);
				((JTextField) mySubset.elementAt(2)).setText(newBlue);
				
				updateColorControlset(mySubset);
				colorframe.dispose();
			}
		});

		colorframe.getContentPane().add(colorChooser, null);
		colorframe.getContentPane().add(confirmButton, null);
		colorframe.setVisible(true);
		// Seeds the chooser from the fields. Parsing stops at the first bad field, leaving it and
		// later ones at 0, and the values are then clamped. For example, "300", "x", "10" gives
		// 255, 0, 0.
		int redint = 0;
		int greenint = 0;
		int blueint = 0;
		try {
			redint = Integer.parseInt(((JTextField) mySubset.elementAt(0)).getText());
			greenint = Integer.parseInt(((JTextField) mySubset.elementAt(1)).getText());
			blueint = Integer.parseInt(((JTextField) mySubset.elementAt(2)).getText());
		} catch (Exception e) {}
		colorChooser.setColor(Math.max(0, Math.min(255, redint)),Math.max(0, Math.min(255, greenint)),Math.max(0, Math.min(255, blueint)));
	}

}
