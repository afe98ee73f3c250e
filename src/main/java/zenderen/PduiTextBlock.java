/*
 * Provides a multi-line text control that holds either a plain text block with a character- and
 * column-limited document or an HTML editor, placed in a scroll pane that serves as its Swing
 * component. The constructor, clone and read build the editor, attach this control as its mouse,
 * mouse-motion and key listener, and wrap it in the scroll pane. write and read persist the
 * settings in one fixed field order, with newer fields gated by protocol numbers. getProperties
 * builds the designer's property sheet and changedProperty applies each edited entry back by its
 * display name. Colors are recomputed from focus, enabled and editable state inside JGSwingCmd
 * commands whenever that state changes.
 */
package zenderen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGHtmlEditor;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;
import garvinia.JGSwingCmd;
import garvinia.JGTextBlock;

public class PduiTextBlock extends PduiControl implements Cloneable {
	
	/**
	 * Document for the plain editor that enforces myMaxSize and myMaxColumns of the enclosing
	 * block. As an inner class it reads those fields on every edit, so a new limit applies from
	 * the next insert or remove, and text already present is not trimmed.
	 */
	class MyDocument extends PlainDocument {
		
		/**
		 * (non-Javadoc)
		 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
		 */
		public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
			// Example: limit 10, current length 8, inserting "abcd" gives n = 2, so only "ab" goes
			// in and the rest is dropped.
			if ((myMaxSize > 0) && (getLength() + str.length() > myMaxSize)) {
				// only insert as many characters as still fit
				int n = (myMaxSize - getLength());
				// If the limit was lowered below the current length, n is negative; clamping to 0
				// makes substring(0, 0) insert nothing instead of throwing.
				n = Math.max(0 ,n);
				
				super.insertString(offs, str.substring(0, n), attr);
			} else {
				super.insertString(offs, str, attr);
			}
			
			// Runs over the whole document after each insert, because pasted text can hold many
			// over-long lines.
			if (myMaxColumns > 0) {
				reformat();
			}
		}

		/**
		 * (non-Javadoc)
		 * @see javax.swing.text.PlainDocument#remove(int, int)
		 */
		public void remove(int offs, int len) throws BadLocationException {
			// Deleting a newline can join two lines into one longer than the column limit, so
			// remove also reformats.
			super.remove(offs, len);
			if (myMaxColumns > 0) {
				reformat();
			}
		}
		
		// Inserts line breaks wherever a line exceeds the max. columns
		private void reformat() throws BadLocationException {
			// Zero or a negative value means no column limit.
			if (myMaxColumns <= 0) {
				return;
			}
			
			int col = 0;
			
			// getLength() is read on every pass, so newlines inserted during the loop extend it.
			// Example with limit 3 and "abcd": col reaches 4 at 'd', a newline goes in before it
			// giving "abc\nd", and the next pass sees 'd' again with col 1. Breaks fall at
			// characters, not word boundaries.
			for (int i=0; i < getLength(); i++) {
				if (getText(i,1).charAt(0) == '\n') {
					col = 0;
				} else {
					col++;
				}
				
				if (col > myMaxColumns) {
					// Calls the PlainDocument version directly, so this class's size check and a
					// nested reformat do not run for the inserted newline.
					super.insertString(i, "\n", new SimpleAttributeSet());
					col = 0;
				}
			}
		}
	}
	
	/**
	 * Either a JGTextBlock using MyDocument or a JGHtmlEditor, depending on myAllowHtml when the
	 * constructor, clone or read built it.
	 */
	private JTextComponent myTextArea;
	private JScrollPane myScrollPane;
	
	private boolean myIsLineWrapping;
	private boolean myIsWordWrapping;
	/**
	 * The editability chosen in the designer. It is persisted separately from the text area's own
	 * editable state.
	 */
	private boolean myDesignedEditable;
	
	/**
	 * User-chosen colors and font. The color methods show them only when the control is enabled
	 * and not focused.
	 */
	private Color myControlBackground;
	private Color myControlForeground;
	
	private Font myControlFont;
	
	/**
	 * Zero or less means no limit for both fields, matching the checks in MyDocument.
	 */
	private int myMaxSize;
	private int myMaxColumns;
	
	/**
	 * Changing this flag through the property sheet only records it. The editor kind is rebuilt
	 * from it the next time clone or read runs.
	 */
	private boolean myAllowHtml = false;
	
	/**
	 * (non-Javadoc)
	 * @see zenderen.PduiControl#clone()
	 */
	public Object clone() {
		Checker.assertSwingThread();
		// The superclass clone leaves the copy referring to this control's text area and scroll
		// pane, so new ones are built below.
		PduiTextBlock block = (PduiTextBlock)super.clone();
		block.myDesignedEditable=this.myDesignedEditable;
		block.myAllowHtml = this.myAllowHtml;
		if (myAllowHtml){
			block.myTextArea = new JGHtmlEditor(getText());
		} else {
			block.myTextArea = new JGTextBlock();
			// block.new binds the document to the copy, so its limits read the copy's fields
			// rather than this control's.
			block.myTextArea.setDocument(block.new MyDocument());
			block.myTextArea.setText(getText());
		}
		block.myTextArea.addMouseMotionListener(block);
		block.myTextArea.addMouseListener(block);
		block.myTextArea.addKeyListener(block);
		block.myControlBackground = myControlBackground;
		block.myControlForeground = myControlForeground;
		block.myControlFont = myControlFont;
		block.myMaxSize= myMaxSize;
		block.myMaxColumns = myMaxColumns;
		
		
		// The copy needs its own scroll pane around its own text area, because getComponent
		// returns the scroll pane.
		block.myScrollPane = new JScrollPane( block.myTextArea);
		block.setBorderStyle(getBorderStyle());
		block.setLineWrapping(isLineWrapping());
		block.setWordWrapping(isWordWrapping());
		
		block.setFont(myControlFont);
		
		block.setColors();
		
		if (isControlBackgroundChanged()){
			setControlBackgroundChanged(true);
		} else {
			setControlBackgroundChanged(false);
		}
		if (isControlForegroundChanged()){
			setControlForegroundChanged(true);
		} else {
			setControlForegroundChanged(false);
		}
		if (!isControlFontChanged()){
			setControlFontChanged(false);
		}
		
		
		return block;
		
	}
	
	/**
	 * (non-Javadoc)
	 * @see zenderen.PduiControl#write(java.io.OutputStream)
	 */
	public void write(OutputStream out) throws IOException {
		
		Checker.assertSwingThread();
		
		super.write(out);

		// Field order must match read exactly: text, HTML flag, line wrap, word wrap, editable,
		// background, foreground, font line, max size, max columns.
		GarviNia.writeString(out, getText(), getBuilder().getCharset());
		// Fields added later are written under the same numbers that read checks against the
		// stream protocol before reading them, and the extension is reset to 0 after each one.
		if (out instanceof JGOutputStream){
			((JGOutputStream)out).useExtension(68);
		}
		GarviNia.writeBool(out, myAllowHtml);
		if (out instanceof JGOutputStream){
			((JGOutputStream)out).useExtension(0);
		}
		
		
		GarviNia.writeBool(out, myIsLineWrapping);
		
		GarviNia.writeBool(out, isWordWrapping());

		GarviNia.writeBool(out, myDesignedEditable);
		
		if (isControlBackgroundChanged()) {
			// 0 marks an unchanged color, and read then falls back to the system colors.
			GarviNia.writeInt(out, myControlBackground.getRGB());
		} else {
			GarviNia.writeInt(out, 0);
		}
		
		if (isControlForegroundChanged()){
			GarviNia.writeInt(out, myControlForeground.getRGB());
		} else {
			GarviNia.writeInt(out, 0);
		}
		
		if (isControlFontChanged() && (myControlFont != null)){
			// Written as "name,style,size", for example "Dialog,1,12"; "default" means the input
			// font from the options is used.
			GarviNia.println(out, myControlFont.getFontName() + "," +  myControlFont.getStyle() +"," +myControlFont.getSize() );
		} else {
			GarviNia.println(out, "default");
		}
		
		if (out instanceof JGOutputStream){
			((JGOutputStream)out).useExtension(53);
		}
		GarviNia.writeInt(out, myMaxSize);
		
		if (out instanceof JGOutputStream){
			((JGOutputStream)out).useExtension(55);
		}
		GarviNia.writeInt(out, myMaxColumns);
		if (out instanceof JGOutputStream){
			((JGOutputStream)out).useExtension(0);
		}
	}
	
	 
	/**
	 * (non-Javadoc)
	 * @see zenderen.PduiControl#read(garvinia.JGInputStream)
	 */
	protected void read(JGInputStream in) throws IOException {
		
		Checker.assertSwingThread();
		
		super.read(in);
		
		Checker.assertSwingThread();
		
		String content = in.readString();
		
		// Streams older than protocol 68 carry no HTML flag, so myAllowHtml keeps its current
		// value.
		if (in.getProtocol() >= 68){
			in.useExtension(68);
			myAllowHtml = in.readBool();
			in.useExtension(0);
		}
		// The editor can only be created here, after the flag that selects its kind has been read.
		if (myAllowHtml){
			myTextArea = new JGHtmlEditor(content);
		} else {
			myTextArea = new JGTextBlock();
			myTextArea.setDocument(new MyDocument());
			myTextArea.setText(content);
		}

		
		myTextArea.addMouseListener(this);
		myTextArea.addMouseMotionListener(this);
		myTextArea.addKeyListener(this);
		
		myScrollPane  = new JScrollPane(myTextArea);
		
		setBorderStyle(getBorderStyle());
		
		if (in.getProtocol() >= 28) {
			setLineWrapping(in.readBool());
		}
		
		if (in.getProtocol() >= 29) {
			setWordWrapping(in.readBool());
		}

		// Before protocol 30 no editable flag was stored, and such controls load as editable.
		if (in.getProtocol() >= 30) {
			setDesignedEditable(in.readBool());
		} else {
			setDesignedEditable(true);
		}

		// This is changed with protocol 34
		if (in.getProtocol() >= 34){
			
			myControlBackground = null;
			myControlForeground = null;
			myControlFont = null;
			
			int tempInt = in.readInt();
			if (tempInt != 0) {
				myControlBackground = new Color(tempInt);
			}
			
			tempInt = in.readInt();
			if (tempInt != 0) {
				myControlForeground = new Color(tempInt);
			}

			// A font name containing spaces arrives as several tokens. The loop appends tokens,
			// joined by a space, until a comma appears. Example: "Times", "New", "Roman,0,12"
			// becomes "Times New Roman,0,12".
			String tempProperty = in.readToken();
			if (!tempProperty.equals("default")) {

				int temp1 = tempProperty.indexOf(',');
				int temp2 = tempProperty.indexOf("null");

				// correct position of temp1 and temp2 if -1
				int tempFlag = ((temp1 > temp2) ? temp1 : temp2);

				while (tempFlag < 0) {
					tempProperty += " " + in.readToken();
					tempFlag = tempProperty.indexOf(',');
				}
				// if tempProperty equals null font is not set
				if (!tempProperty.equals("null")) {
					StringTokenizer token = new StringTokenizer(tempProperty);
					String name = token.nextToken(",");
					// The stored style is OR-ed with the input font's style. Example: stored 0
					// (plain) with a bold input font gives style 1 (bold).
					int style = Integer.parseInt(token.nextToken(","))
							| getOptions().inputFont.getStyle();
					int size = Integer.parseInt(token.nextToken());
					myControlFont = new Font(name, style, size);
				}
				setFont(myControlFont);
			}
		} 
		// Missing colors get the system window and text colors, and the changed flags are cleared
		// so write stores 0 for them again.
		if (myControlBackground == null) {
			myControlBackground = SystemColor.window;
			setControlBackgroundChanged(false);
		} else {
			setControlBackgroundChanged(true);
		}
		if (myControlForeground == null) {
			myControlForeground = SystemColor.textText;
			setControlForegroundChanged(false);
		} else {
			setControlForegroundChanged(true);
		}
		if (myControlFont == null) {
			myControlFont = getOptions().inputFont;
			setControlFontChanged(false);
		}

		if (in.getProtocol() >= 53) {
			in.useExtension(53);
			myMaxSize = in.readInt();
			in.useExtension(0);
		}
		
		if (in.getProtocol() >= 55) {
			in.useExtension(55);
			myMaxColumns = in.readInt();
			in.useExtension(0);
		}
		
		// Both setters only assign the fields. MyDocument reads them on the next edit.
		setMaxSize(myMaxSize);
		setMaxColumns(myMaxColumns);
		
		setFont(myControlFont);
		
		// Re-applying the shape syncs the new scroll pane's preferred size with the control size.
		setShape(getShape());
		setColors();
	}

	/**
	 * Builds a plain, non-HTML editor with wrapping on, editable, no character limit and the
	 * options' input font, then sets the initial text last, once the document is in place.
	 */
	public PduiTextBlock(String text){
		Checker.assertSwingThread();
		myAllowHtml = false;
		myTextArea = new JGTextBlock();
		myTextArea.setDocument(new MyDocument());
		myTextArea.addMouseMotionListener(this);
		myTextArea.addMouseListener(this);
		myTextArea.addKeyListener(this);
		myScrollPane  = new JScrollPane(myTextArea);

		addAttribute("_isTextBlock");
		
		setBorderStyle(2);
		setLineWrapping(true);
		setWordWrapping(true);
		setDesignedEditable(true);
		myTextArea.setFont(getOptions().inputFont);
		setControlFontChanged(false);
		
		setMaxSize(0);
		
		// The initial size is taken from the scroll pane's minimum size.
		setSize(myScrollPane.getMinimumSize());
		myControlFont = getOptions().inputFont;
		myControlBackground = SystemColor.window;
		myControlForeground = SystemColor.textText;
	  
		setText(text);
	
	}
	
	/**
	 * Leaves myTextArea and myScrollPane null. read builds them, and most methods here dereference
	 * them.
	 */
	PduiTextBlock(){
		
	}
	
	/**
	 * Key listeners go to the inner text area, because it receives the key events, not the scroll
	 * pane.
	 */
	public void addKeyListener(KeyListener l){
		Checker.assertSwingThread();
		myTextArea.addKeyListener(l);
	}
	
	public void removeKeyListener(KeyListener l){
		Checker.assertSwingThread();
		myTextArea.removeKeyListener(l);
	}
	
	/**
	 * Stores the design choice and applies it; setEditable also recolors, since a non-editable
	 * block may be drawn like a disabled one.
	 */
	public void setDesignedEditable(boolean flag) {
		myDesignedEditable = flag;
		setEditable(flag);
	}
	
	public boolean isDesignedEditable() {
		return myDesignedEditable;
	}
	
	/**
	 * The flag is stored even for the HTML editor, which gets no wrap setting, so isLineWrapping
	 * and write still report it.
	 */
	public void setLineWrapping(boolean flag) {
		// First we need to store the flag
		myIsLineWrapping = flag;
		// Second we must trigger the swing thread
		if (myTextArea instanceof JGTextBlock){
			// The anonymous command cannot capture the non-final parameter, hence the final copy.
			final boolean flag2 = flag;
			new JGSwingCmd() {
				public void run() {
					((JGTextBlock)myTextArea).setLineWrap(flag2);
				}
			}.go();
		}
	}
	
	public boolean isLineWrapping() {
		return myIsLineWrapping;
	}

	public void setWordWrapping(boolean flag) {
		// First we need to store the flag
		myIsWordWrapping = flag;
		// Second we must trigger the swing thread
		if (myTextArea instanceof JGTextBlock){
			final boolean flag2 = flag;
			new JGSwingCmd() {
				public void run() {
					((JGTextBlock)myTextArea).setWrapStyleWord(flag2);
				}
			}.go();
		}
	}
	
	public boolean isWordWrapping() {
		return myIsWordWrapping;
	}
	
	
	/**
	 * (non-Javadoc)
	 * @see zenderen.PduiControl#getProperties()
	 */
	public ArrayList<PduiProperty> getProperties() {
		Checker.assertSwingThread();
		
		ArrayList<PduiProperty> list = super.getProperties();
		
		// The limits are edited as text and parsed back in changedProperty.
		list.add(new PduiProperty("Max. Zeichen:",new PduiEditText(String.valueOf(myMaxSize)),true,true));
		list.add(new PduiProperty("Max. Spalten:",new PduiEditText(String.valueOf(myMaxColumns)),true,true));

		// Choosing a color only paints this button and marks the property changed. changedProperty
		// later reads the button's background and applies it to the control.
		final PduiButton bgColorChooser = new PduiButton("Change Background");
		bgColorChooser.setBackgroundColor(getBackgroundColor());
		
		final PduiProperty bgColorChooserProperty =
		new PduiProperty("Background Color:",bgColorChooser,false);

		bgColorChooser.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl control, long data) {
					Color bgColor = JColorChooser.showDialog(
		                     PduiTextBlock.this.getComponent(),
		                     "Choose Background Color",
		                     PduiTextBlock.this.getBackgroundColor());

					if (bgColor != null) {
						bgColorChooser.setBackgroundColor(bgColor);
						
		                bgColorChooserProperty.setPropertyChanged(true);
					}
		
				}
		});
	
		list.add(bgColorChooserProperty);
		
		final PduiButton fgColorChooser = new PduiButton("Change Foreground");
		fgColorChooser.setBackgroundColor(getForegroundColor());
		
		final PduiProperty fgColorChooserProperty =
		    new PduiProperty("Foreground Color:",fgColorChooser,false);
		
		fgColorChooser.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl control, long data) {
					Color fgColor = JColorChooser.showDialog(
		                     PduiTextBlock.this.getComponent(),
		                     "Choose Foreground Color",
		                     PduiTextBlock.this.getForegroundColor());

					if (fgColor != null) {
							fgColorChooserProperty.setPropertyChanged(true);
							fgColorChooser.setBackgroundColor(fgColor);
					}
		        }
		});
			
		list.add(fgColorChooserProperty);
		
		// This button carries no value. Marking the property changed is enough for changedProperty
		// to restore the defaults.
		final PduiButton systemColorRestore = new PduiButton("System Color");
		final PduiProperty systemColorRestoreProperty =
		    new PduiProperty("Restore Default Colors:",systemColorRestore,false);
		
		systemColorRestore.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl control, long data) {
					systemColorRestoreProperty.setPropertyChanged(true);
				}
		});
			
		list.add(systemColorRestoreProperty);
		
		final PduiButton fontChanger = new PduiButton("Change Font");
		
		fontChanger.setFont(getFont());
		
		final PduiProperty fontChangerProperty =
		    new PduiProperty("Change Font:",fontChanger,false);
			
		// The chosen font is kept as the button's font until changedProperty applies it. No change
		// is recorded when getChosenFont returns null.
		fontChanger.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl control, long data) {
					PduiFontChooser fontChooser = new PduiFontChooser(PduiTextBlock.this.getFont());
		
					Font fnt = fontChooser.getChosenFont();
		
					if (fnt != null) {
		                fontChangerProperty.setPropertyChanged(true);
		                fontChanger.setFont(fnt);
		            }
				}
		});
		
		
				list.add(fontChangerProperty);
				
					
					
					// Each yes/no choice uses a two-row table and is not freely editable, so
					// changedProperty compares only against "Ja".
					PduiBasicTable table = new PduiBasicTable(1, new String[][]{{"Ja"},{"Nein"}});
					
					PduiMatchedEdit control = new PduiMatchedEdit(table,4);
					control.setFreeEditable(false);
					if (myIsLineWrapping){
						control.setText("Ja");
					} else {
						control.setText("Nein");
					}
					list.add(new PduiProperty("Automatischer Zeilenumbruch:",control));
					
					table = new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
					
					control = new PduiMatchedEdit(table,4);
					control.setFreeEditable(false);
					if (myIsWordWrapping) {
						control.setText("Ja");
					} else {
						control.setText("Nein");
					}
					list.add(new PduiProperty("Zeilenumbruch and Wortgrenzen:",control));
					
					table = new PduiBasicTable(1,new String[][]{{"Ja"},{"Nein"}});
					
					control = new PduiMatchedEdit(table,4);
					control.setFreeEditable(false);
					control.setText(isDesignedEditable() ? "Ja" : "Nein");		
					list.add(new PduiProperty("Editierbar:",control));
					
					table = new PduiBasicTable(1, new String[][]{{"Ja"},{"Nein"}});
					
					control = new PduiMatchedEdit(table, 4);
					control.setFreeEditable(false);
					control.setText(myAllowHtml ? "Ja" : "Nein");
					list.add(new PduiProperty("HTML-Editor aktivieren:", control));
		
		return list;
	
	}
	
	 /**
	  *
	  * @see zenderen.PduiControl#changedProperty
	  */
	 public void changedProperty(PduiProperty p) {
		 
		 super.changedProperty(p);
		 
		 Checker.assertSwingThread();
		 // Entries are matched by display name, so these strings must equal the ones used in
		 // getProperties character for character.
		 if (p.getName().equals("Background Color:")) {
			 Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
			 setBackgroundColor(tempColor);
			 p.setPropertyChanged(false);
		 }else if (p.getName().equals("Foreground Color:")) {
			 Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
			 setForegroundColor(tempColor);
			 p.setPropertyChanged(false);
		 }else if (p.getName().equals("Restore Default Colors:")) {
			 restoreDeafultColor();
			 p.setPropertyChanged(false);
		 }else if (p.getName().equals("Change Font:")) {
			 Font tempFont = ((PduiButton)p.getEditControl()).getFont();
			 setFont(tempFont);
			 p.setPropertyChanged(false);
		 }else if (p.getName().equals("Automatischer Zeilenumbruch:")) {
			 // Any text other than "Ja" turns the setting off.
			 setLineWrapping(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja") ? true : false);
		} else if (p.getName().equals("Zeilenumbruch and Wortgrenzen:")) {
			setWordWrapping(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja") ? true : false);
		} else if (p.getName().equals("Editierbar:")) {
			boolean editable = ((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja") ? true : false;
			
			setDesignedEditable(editable);
		
		} else if (p.getName().equals("Max. Zeichen:")) {
			// Text that does not parse, such as "abc", leaves 0, which means no limit.
			int maxSize=0;
			try{
				maxSize = Integer.parseInt(((PduiEditText)p.getEditControl()).getText());
			}catch (Exception ex){
				// maxSize bleibt 0
			}
			// The change is applied, and reported to the change logger while connected, only when
			// the value actually differs.
			if (getMaxSize() != maxSize){
				// neuer Wert
				setMaxSize(maxSize);
				if (getMainFrame().isConnected()){
					getMainFrame().getChangeLogger().recordChange(getControlID(), Integer.toString(maxSize), 6);
				}
				
			  
			}
		}else if (p.getName().equals("Max. Spalten:")) {
			int maxColumns=0;
			try{
				maxColumns = Integer.parseInt(((PduiEditText)p.getEditControl()).getText());
		
			}catch(Exception ex ){
				// maxColumns bleibt 0
				
			}
			if (getMaxColumns() != maxColumns){
				// neuer Wert
				setMaxColumns(maxColumns);
				
				if (getMainFrame().isConnected()){
					getMainFrame().getChangeLogger().recordChange(getControlID(), Integer.toString(maxColumns) ,4);
				}
			}
		}else if (p.getName().equals("HTML-Editor aktivieren:")){
			// Only the flag changes here; the current editor stays until clone or read rebuilds
			// it.
			myAllowHtml = ((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja") ? true:false;
		}
		
	}  
	 
	 /**
	  * Get the max. characters allowed for this editor.
	  * @return The max. characters allowed for this editor. 0 means no limit.
	  */
	 public int getMaxSize(){
		 return myMaxSize;
	 }
	 
	 /**
	  * Sets the max. characters allowed for this editor.
	  * @param n The max. characters allowed for this editor. 0 means no limit.
	  */
	 public void setMaxSize(int n){
		 // Existing text longer than n is kept; only later inserts are cut.
		 myMaxSize = n;
	 }
	 
	 /**
	  * Get the max. columns allowed for this editor.
	  * @return The max. columns allowed for this editor. 0 means no limit.
	  */
	 public int getMaxColumns(){
		 return myMaxColumns;
	 }

	 /**
	  * Sets the max. columns allowed for this editor.
	  * @param n The max. columns allowed for this editor. 0 means no limit.
	  */
	 public void setMaxColumns(int n){
		 // Existing lines are not rewrapped until the next insert or remove triggers reformat.
		 myMaxColumns = n;
	 }
	 
	 public void setBackgroundColor(Color color ) {
		 myControlBackground = color;
		 // setBackground ignores its argument and recomputes the color from state, so a focused or
		 // disabled control does not show the new color yet.
		 setBackground(-1);
		 setControlBackgroundChanged(true);
	 }
	 
	 /**
	  * Returns the color currently shown, which may be the focus or disabled color rather than
	  * myControlBackground.
	  */
	 public Color getBackgroundColor(){
		 return myTextArea.getBackground();
	 }
	 
	 public void setForegroundColor(Color color) {
		 myControlForeground = color;
		 setForeground(-1);
		 setControlForegroundChanged(true);
	 }
	 
	 public Color getForegroundColor() {
		 return  myTextArea.getForeground();
	 }
	 
	 public void setFont(final Font font) {
		 // Does nothing before read has built the text area. The field and the changed flag are
		 // assigned inside the command, so getFont returns the previous font until the command has
		 // run.
		 if (myTextArea != null) {
			 new JGSwingCmd() {
				 public void run() {
					 myControlFont = font;
			         setControlFontChanged(true);
			         myTextArea.setFont(font);
				 }
			 }.goLater();
		 }
	 }
	 
	 public Font getFont() {
		 return myControlFont;
	 }
	 
	 
	 /**
	  * Restores the default colors of this control
	  */
	 public void restoreDeafultColor(){
			
			myControlForeground = SystemColor.textText;
				
			setForeground(-1);
				
			setControlForegroundChanged(false);
				
			myControlBackground = SystemColor.window;
			setBackground(-1);
				
			setControlBackgroundChanged(false);
			
			
	 }
	 
	 /**
	  * (non-Javadoc)
	  * @see zenderen.PduiControl#setDesignTime(boolean)
	  */
	 public void setDesignTime(boolean state) {
		 super.setDesignTime(state);
		 Checker.assertSwingThread();
		 // In design mode the text area is disabled, so it takes no text input.
		 myTextArea.setEnabled(!state);
	 }
	 
	 /**
	  * (non-Javadoc)
	  * @see zenderen.PduiControl#setShape(java.awt.Rectangle)
	  */
	 public void setShape(Rectangle newShape) {
		 super.setShape(newShape);
		 
		 Checker.assertSwingThread();
		 myScrollPane.setPreferredSize(getSize());
		
	 }

	 /**
	  * 
	  * @see zenderen.PduiControl#disable()
	  */

	 public void disable() {
		 super.disable();

		 // The superclass may leave the control enabled, so the caret is hidden and colors are
		 // switched only when it ends up disabled.
		 if (!isEnabled()) {
			 new JGSwingCmd() {
				 public void run() {
					 myTextArea.getCaret().setVisible(false);
					 myTextArea.setEnabled(false);
					 setColors();
				 }
			 }.goLater();
		 }
	 }
	 
	 /**
	  * @see zenderen.PduiControl#enable()
	  */

	 public void enable() {
		 super.enable();

		 if (isEnabled()) {
			 new JGSwingCmd() {
				 public void run() {
					 myTextArea.setEnabled(true);
					 setColors();
				 }
			 }.goLater();
		 }
	 }

	 public void setColors() {
		 setForeground(-1);
		 setBackground(-1);
	 }

	 /**
	  * When disabled and no disabled color is configured, the current foreground is left
	  * unchanged.
	  */
	 private void setForeground(int line) {

		 final PduiOptions options = getOptions();

		 new JGSwingCmd() {
			 public void run() {
				 if (!isEnabled()) {
					 if (options != null 
							 && options.disabledForeground != null) {
						 myTextArea.setForeground(options.disabledForeground);
					 }
				 } else {
			 
					 myTextArea.setForeground(myControlForeground);
				 }
			 }
		 }.goLater();
	 }

	 private void setBackground(int line) {
		 final PduiOptions options = getOptions();
		 new JGSwingCmd() {
			 public void run() {
				 // Priority: the focus highlight first, then the disabled color when the control
				 // is not enabled or when a non-editable block should look disabled outside active
				 // control mode 1, otherwise the chosen color.
				 if (hasFocus()) {
					 myTextArea.setBackground(options.highlightedFocus);
		        } else if (!isEnabled() || (! isDesignedEditable() && ineditableLooksLikeDisabled() && getMainFrame()!=null && getMainFrame().getActiveControlMode()!=1  )) {
					 myTextArea.setBackground(options.disabledBackground);
				} else {
					myTextArea.setBackground(myControlBackground);
		        }
			}
		}.goLater();
	 }

	 /**
	  * @see zenderen.PduiControl#setEditable(boolean)
	  */
	 public void setEditable(boolean flag) {
		 Checker.assertSwingThread();
		 myTextArea.setEditable(flag);
		 setColors();
	 }

	 /**
	  * @see zenderen.PduiControl#isEnabled()
	  */
	 public boolean isEnabled() {
		 // A locked control counts as disabled whatever the superclass says.
		 if (isLocked()) {
			 return false;
		 }

		 return super.isEnabled();
	 }

	 /**
	  * A locked control never takes focus and an enabled one always does. Otherwise the superclass
	  * decides.
	  */
	 public boolean canReceiveFocus(int direction) {
		 if (isLocked()) {
			 return false;
		 }

		 if (isEnabled()) {
			 return true;
		 }

		 return super.canReceiveFocus(direction);
	 }

	 public void mousePressed(MouseEvent e) {
		 // Events already consumed are skipped, and this handler consumes the ones it handles, so
		 // a press is processed only once.
		 if (e.isConsumed()) {
			 return;
		 }

		 super.mousePressed(e);

		 PduiInputManager inputManager = getMainFrame().getInputManager();

		 // Focus moves through the input manager only at run time and only when the control is
		 // enabled.
		 if (! isDesignTime() && isEnabled()) {
			 inputManager.setFocusTo(this,0,true,true,4001,false,null);
		 }

		 e.consume();
	 }

	 //////////////////////////////////////////////////////////
	 // Additional methods for the use with this control
	 //////////////////////////////////////////////////////////

	 public void focusGained(boolean again) {
		 super.focusGained(again);
		 new JGSwingCmd () {
			 public void run() {
				 // Swing focus moves to the text area only when it is editable. A read-only block
				 // keeps the control focus without a caret.
				 if (hasFocus() && isEnabled() && myTextArea.isEditable()) {
					 myTextArea.requestFocus();
					 setColors();	
				 }
			 }
		 }.goLater();
	 }

	 public void focusLost() {
		 super.focusLost();
		 new JGSwingCmd() {
			 public void run() {
				 // The caret is hidden explicitly, and setColors drops the focus highlight.
				 myTextArea.getCaret().setVisible(false);
				 setColors();
			 }
		 }.goLater();
	 }

// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
//    Custumizing coding for PduiControl 
// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	 /** 
	  * @see zenderen.PduiControl#getComponent()
	  */
	 public JComponent getComponent() {
		 // The scroll pane, not the text area, is placed in the form, so the text scrolls inside
		 // the control's bounds.
		 return myScrollPane;
	 }

	 /**
	  * @see zenderen.PduiControl#allowsCustomBorder()
	  */
	 protected boolean allowsCustomBorder() {
		 return true;
	 }

	 /**
	  * @see zenderen.PduiControl#getContent()
	  */
	 public String getContent() {
		 return getText();
	 }

	 /**
	  * @see zenderen.PduiControl#getText()
	  */
	 public String getText() {
		 // The text is read inside a JGSwingCmd, and go() returns the value produced by
		 // runWithReturn.
		 return (String)(new JGSwingCmd() {
			 public Object runWithReturn() {
				 return myTextArea.getText();				
			 }
		 }.go());
	 }

	 /**
	  * @see zenderen.PduiControl#setText(String, int)
	  */

	 public void setText(String text, int line) {
		 setText(text);
	 }

	 /**
	  * @see zenderen.PduiControl#setText(String)
	  */
	 public void setText(final String text) {
		 new JGSwingCmd() {
			 public void run() {
				 // Trailing characters are trimmed by GarviNia.trimRight. The new text passes
				 // through MyDocument, so the character and column limits apply to it as well.
				 myTextArea.setText(GarviNia.trimRight(text));
				 setColors();
			 }
		 }.go();

		 // Queued after the text is set so that the view starts at the top-left of the new
		 // content.
		 new JGSwingCmd() {
			 public void run() {
				 //Scrollbars setzen
				 myScrollPane.getHorizontalScrollBar().setValue(0);
				 myScrollPane.getVerticalScrollBar().setValue(0);
			 }
		 }.goLater(true);
	 }

	 /**
	  * @see zenderen.PduiControl#getTypeIdentifier()
	  */

	 public int getTypeIdentifier() {
		 return 10;
	 }

	 /**
	  * @see zenderen.PduiControl#getDescription()
	  */
	 public String getDescription() {
		 return "Fließtext";
	 }

	 /**
	  * @see zenderen.PduiControl#reset()
	  */ 
	 public void reset() {
		 // Resetting empties the text but keeps the colors, font and limits.
		 setText("");
	 }

	 /**
	  * @see zenderen.PduiControl#allowsResize(int)
	  */

	 public boolean allowsResize(int direction) {
		 //Can resize in every direction
		 
		 return true;
	 }

	 // +++++++++++++++++++++++++++++++++++++++
	 // PDUI SERVER Support (HTML)
	 // +++++++++++++++++++++++++++++++++++++++
	 
	 /**
	  * (non-Javadoc)
	  * @see zenderen.PduiControl#getContextMenu()
	  */
	 public JMenuItem getContextMenu() {
		 // Only the HTML editor supplies a context menu. The plain block returns null.
		 if (myTextArea instanceof JGHtmlEditor) {
			return ((JGHtmlEditor) myTextArea).getContextMenu();
		} else {
			return null;
		}
	}

}
