/*
 * A clickable form control wraps a Swing JButton, or a JToggleButton when built as a radio button,
 * and carries a numeric user code, an optional assigned key, an icon name and style overrides.
 * write and read stream these fields in one fixed order, and read then rebuilds the Swing
 * component from what it read. A click first notifies the registered PduiActionListeners and then
 * hands the click to the input manager as an insert-record, delete-record, key-event or named
 * event. Design-time editing goes through getProperties and changedProperty, matched by label.
 * Displayed text is translated and fitted to the shape by shrinking the font or cutting it off
 * with "...".
 */
package zenderen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;
import garvinia.JGSwingCmd;

public class PduiButton extends PduiControl implements ActionListener, Cloneable, I18nControl {
	/**
	 * The concrete Swing button: a JToggleButton for radio buttons, otherwise a JButton that is
	 * not default-capable; it is replaced by a fresh component in clone and read.
	 */
	private AbstractButton myButton;
	/**
	 * Handed to every action listener as the action code when the button is clicked.
	 */
	private long myUserData;
	/**
	 * Raw list holding PduiActionListener objects; each instance, clones included, gets its own
	 * empty list.
	 */
	private ArrayList myActionListeners;
	/**
	 * Captured right after the component is created, before any style is applied, so
	 * setDefaultBorder can put the look-and-feel border back.
	 */
	private Border mydefaultborder;
	private boolean myisradiobutton;
	/**
	 * Null means no key; a non-null key adds its short name to the label and selects the branch
	 * actionPerformed takes.
	 */
	private PduiKey myassignedkey;
	/**
	 * Passed as the synchronizing flag to fireEvent; every constructor starts it as true.
	 */
	private boolean mySynchronizes;
	/**
	 * Untranslated source text; the component shows the result of translateString, so the two can
	 * differ.
	 */
	private String myText;
	private String myIcon="";
	/**
	 * Only used by reset to clear the group's active radio button.
	 */
	private PduiGroup myRadioManager;
	
	/**
	 * super.clone copies field references, so the button and listener list would be shared with
	 * the original; they are replaced here and the clone registers itself as listener on its own
	 * component.
	 */
	public Object clone(){
		Checker.assertSwingThread();
		
		PduiButton p;
		p=(PduiButton)super.clone();
		if(myisradiobutton)
			p.myButton=new JToggleButton(myButton.getText());
		else{ p.myButton=new JButton(myText); ((JButton)p.myButton).setDefaultCapable(false); }
		// The global input font is applied first so that a copied font override further down takes
		// precedence.
		if(Gui.getOptions().inputFont!=null) p.myButton.setFont(Gui.getOptions().inputFont);
		
		p.myText=new String(myText);
		// Reloads the icon onto the new component and keeps the same icon name.
		p.setIcon(myIcon);
		p.myButton.addActionListener(p);
		p.myButton.addMouseMotionListener(p);
		p.myButton.addMouseListener(p);
		p.mydefaultborder=p.myButton.getBorder();
		
		p.myActionListeners=new ArrayList();
		
		// Only styles marked as changed are copied, so an unchanged clone keeps its own
		// look-and-feel defaults and its flags stay in step with what write emits.
		if(isControlBackgroundChanged()){
			p.myButton.setBackground(myButton.getBackground());
			p.setControlBackgroundChanged(true);
		}
		if(isControlForegroundChanged()){
			p.myButton.setForeground(myButton.getForeground());
			p.setControlForegroundChanged(true);
		}
		if(isControlFontChanged()){
			p.myButton.setFont(myButton.getFont());
			p.setControlFontChanged(true);
		}
		
		p.myButton.setFocusable(false);
		
		return p;
	}

	/*
	* long Userdata
	* bool Radiobutton
	* String Text
	* int background RGB (0: default)
	* int foreground RGB (0: default)
	* String font "FontName,FontStyle,FontSize" or "default"
	* bool mySynchronizes
	* [bool has key] PduiKey
	* String icon (extension 52)
	*/
	public void write(OutputStream o)throws IOException{
		// The superclass fields come first; read must consume every field below in exactly this
		// order.
		super.write(o);
		GarviNia.println(o, myUserData);
		GarviNia.writeBool(o, myisradiobutton);
		GarviNia.writeString(o,myText,this.getBuilder().getCharset());

		// 0 marks an unchanged colour, and read treats 0 as "default". getRGB includes the alpha
		// byte, so opaque black is written as 0xFF000000 (-16777216), not 0.
		if(isControlBackgroundChanged())  GarviNia.writeInt(o, myButton.getBackground().getRGB());
		else GarviNia.writeInt(o, 0);
		if(isControlForegroundChanged())  GarviNia.writeInt(o, myButton.getForeground().getRGB());
		else GarviNia.writeInt(o,0);
		// Written as "name,style,size", for example "Lucida Sans,0,12"; the font name may contain
		// spaces, which read has to rejoin.
		if (isControlFontChanged())  GarviNia.println(o,myButton.getFont().getFontName()+","+myButton.getFont().getStyle()+","+myButton.getFont().getSize());
		else GarviNia.println(o,"default");

		GarviNia.writeBool(o, mySynchronizes);

		GarviNia.writeBool(o, myassignedkey!=null);
		if(myassignedkey!=null) myassignedkey.write(o);

		// The icon string is written under extension 52 and the extension is switched back to 0
		// right after; this switching happens only for a JGOutputStream.
		if(o instanceof JGOutputStream) ((JGOutputStream)o).useExtension(52);
		GarviNia.writeString(o,myIcon,this.getBuilder().getCharset());
		if(o instanceof JGOutputStream) ((JGOutputStream)o).useExtension(0);
	}
	/**
	 * Mirrors write field by field; the Swing component can only be built after the radio flag is
	 * known.
	 */
	protected void read(JGInputStream s)throws IOException{
		super.read(s);
		Checker.assertSwingThread();
		
		myUserData=s.readLong();
		myisradiobutton=s.readBool();
		myText=s.readString();
		
		Color backcol=null, forecol=null;
		Font normalfont = null;
		// Colour and font fields exist only in protocol 34 or later; they are held in locals until
		// the component exists.
		if(s.getProtocol() >= 34 ) {
			int tempint = s.readInt();
			if(tempint != 0) {
				backcol = new Color(tempint);
			}
			tempint = s.readInt();
			if(tempint != 0) {
				forecol = new Color(tempint);
			}
			// readToken splits on whitespace, so a font name with spaces arrives in pieces. For
			// "Lucida Sans,0,12" the first token "Lucida" has no comma and no "null", so tempflag
			// is -1 and the loop appends "Sans,0,12". The token "null" gives tempflag 0, the loop
			// is skipped and no font is built.
			String tempproperty = s.readToken();
			if (!tempproperty.equals("default")) { // font has been set
				int temp1 = tempproperty.indexOf(',');
				int temp2 = tempproperty.indexOf("null"); // font could be null
				int tempflag = temp1 > temp2 ? temp1 : temp2;
				while (tempflag < 0) {
					tempproperty += " " + s.readToken(); //Font Name has WhiteSpaces
					tempflag = tempproperty.indexOf(',');
				}
				if (!tempproperty.equals("null")) {
					// nextToken(",") switches the tokenizer's delimiter to comma for every later
					// call too, so the final nextToken() also splits on commas: "Lucida Sans,0,12"
					// gives name "Lucida Sans", style 0, size 12.
					StringTokenizer token = new StringTokenizer(tempproperty);
					String name = token.nextToken(",");
					int style = Integer.parseInt(token.nextToken(","));
					int size = Integer.parseInt(token.nextToken());
					normalfont = new Font(name, style, size);
				}
			}
		}
		if(myisradiobutton)	myButton=new JToggleButton();
		else{ myButton=new JButton(); ((JButton)myButton).setDefaultCapable(false); }
		if(Gui.getOptions().inputFont!=null) myButton.setFont(Gui.getOptions().inputFont);
		myButton.addMouseListener(this);
		myButton.addMouseMotionListener(this);
		myButton.addActionListener(this);
		// Border captured before colours or font are applied, as in the constructor.
		mydefaultborder=myButton.getBorder();
		myActionListeners=new ArrayList();

		// Re-applies the shape read by super.read so design-time size hints reach the new
		// component; translateString below also depends on this width.
		setShape(getShape());
		mySynchronizes=s.readBool();
		myButton.setText(translateString(myText));
		boolean b=s.readBool();
		if(b){
			PduiKey k=new PduiKey();
			k.read(s);
			// setAssignedKey relabels the button with the translated text plus the key's short
			// name, after the plain text set just above.
			setAssignedKey(k);
		}
		// Applying the read styles also sets the changed flags, so a later write emits them again.
		if(s.getProtocol() >= 34 ) {
			if(backcol!=null) {
				myButton.setBackground(backcol);
				setControlBackgroundChanged(true);
			}
			if(forecol!=null) {
				myButton.setForeground(forecol);
				setControlForegroundChanged(true);
			}
			if(normalfont!=null) {
				myButton.setFont(normalfont);
				setControlFontChanged(true);
			}

		}
		myButton.setFocusable(false);
		// The icon name is present only from protocol 52 on, read under the same extension
		// switching that write uses.
		if(s.getProtocol()>= 52 ){
			s.useExtension(52);
			setIcon(s.readString());
			s.useExtension(0);
		}

	}

	/**
	 * isradiobutton chooses the component type for the object's whole life; only clone and read
	 * build a new component.
	 */
	public PduiButton(String start,long adata,boolean isradiobutton) {
		Checker.assertSwingThread();
		
		if(isradiobutton)	myButton=new JToggleButton();
		else{ myButton=new JButton(); ((JButton)myButton).setDefaultCapable(false); }
		if(Gui.getOptions().inputFont!=null) myButton.setFont(Gui.getOptions().inputFont);
		mySynchronizes=true;
		myText=new String(start);
		myisradiobutton=isradiobutton;
		myButton.addActionListener(this);
		myButton.addMouseMotionListener(this);
		myButton.addMouseListener(this);
		mydefaultborder=myButton.getBorder();

		myUserData=adata;
		myButton.setText(translateString(myText));
		myActionListeners=new ArrayList();
		// Marks the control with the "_isButton" attribute; nothing else in this class reads it.
		addAttribute("_isButton");

		myButton.setFocusable(false);
	}
	public PduiButton(String text,long userdata){
		this(text,userdata,false);
	}
	public PduiButton(String text){
		this(text,0,false);
	}
	/**
	 * Leaves myButton null until read builds it; setAssignedKey and setSizeHints return early in
	 * that state.
	 */
	PduiButton(){
		mySynchronizes=true;
	}
	/**
	 * If there is text but no valid i18n key, a key is first derived from the text. The map then
	 * holds that key mapped to the untranslated text, and stays empty when the key is empty.
	 */
	public HashMap<String, String> createProperties() {
		HashMap<String, String> result = new HashMap<String, String>();
		if (myText.length() > 0 && !isValidi18nKey(getI18nKey()))
			setI18nKey(createI18nKeyFrom(myText));
		if (getI18nKey().length() > 0)
			result.put(getI18nKey(), myText);
		return result;
	}
	public void setFocusable(boolean b){
		myButton.setFocusable(b);
	}
	/**
	 * Accepts focus only for a line offset of zero or less.
	 */
	public boolean canReceiveFocus(int offsetLine){
		return offsetLine<=0;
	}
	public boolean allowsResize(int mode) {
		return true;
	}
	/**
	 * After super.setShape, a null rectangle leaves the component alone; preferred and maximum
	 * sizes are pinned to the shape only at design time.
	 */
	public void setShape(Rectangle rect){
		super.setShape(rect);
		if(rect==null) return;
		Dimension d=new Dimension(rect.width, rect.height);
		if(isDesignTime()){
			myButton.setPreferredSize(d);
			myButton.setMaximumSize(d);
		}
	}
	public void setRadioManager(PduiGroup group){
		myRadioManager=group;
	}
	public void addActionListener(PduiActionListener action) {
		Checker.assertSwingThread();
		myActionListeners.add(action);
	}
	/**
	 * The click is ignored while the input manager is inside an event transaction or the control
	 * is disabled. Otherwise every listener runs in registration order, and then at most one of
	 * the four branches below handles the key or name.
	 */
	public void actionPerformed(ActionEvent ae) {
		Checker.assertSwingThread();

		if ((getInputManager() != null && getInputManager().isInEventTransaction())||(!isEnabled())) return;

		for (int i = 0; i < myActionListeners.size(); i++) {
			PduiActionListener actionlist = (PduiActionListener) myActionListeners
					.get(i);
			actionlist.actionOccured(this, myUserData);
		}

		// Insert-record key: the active screen record is captured now, before the deferred command
		// runs. The command syncs the focused field over its selected line range (line to line+1)
		// and inserts only when syncAndFireAfterField returns false.
		if(getInputManager()!=null&&getInputManager().isInsertRecordKey(myassignedkey)){
			final PduiScreenRecord record = getInputManager()
					.getActiveScreenRecord();
			(
					new JGSwingCmd(){
						public void run(){
							PduiControl c=getInputManager().getFocusedControl()==null?null:getInputManager().getFocusedControl().getControl();
							if(c!=null){
								int line=c.getSelectedLine();
								if(!getInputManager().syncAndFireAfterField(c,line,line+1,false,null)){
									getInputManager().insertRecord(false, record);
								}
							}
						}
					}
					).goOutside();
		}else if(!(getInputManager() == null||
				getInputManager().getFocusedControl() == null||
				getInputManager().getFocusedControl().getControl() == null||
				!getInputManager().isDeleteRecordKey(myassignedkey))) {

			JGSwingCmd cmd=new JGSwingCmd() {
				public void run(){
					getInputManager().deleteRecord();
				}
			};
			cmd.goOutside();
		} else if (myassignedkey != null && myassignedkey.hasEventCode()) {
			getInputManager().setLastKey(myassignedkey.getFglCode());
			fireEvent("zc", String.valueOf(myassignedkey.getEventCode()), isSynchronizing());
		} else if (!getName().equals("")) {
			fireEvent("za", getName(), isSynchronizing());
		}

	}
	public JComponent getComponent() {
		return myButton;
	}
	protected boolean allowsCustomBorder() {
		return false;
	}
	/**
	 * Restores the border captured at creation, then recomputes the minimum size, which depends on
	 * the insets the border gives.
	 */
	protected void setDefaultBorder() {
		Checker.assertSwingThread();
		if(myButton!=null && mydefaultborder!=null)
			myButton.setBorder(mydefaultborder);
		setSizeHints();
	}
	public String getText() {
		return myText;
	}
	/**
	 * The property labels added here are the exact strings changedProperty matches on; renaming
	 * one on only one side silently disables that property.
	 */
	public ArrayList getProperties() {
		Checker.assertSwingThread();
		ArrayList list = super.getProperties();
		list.add(new PduiProperty("Zugeordnete Zahl:", new PduiEditText(String
				.valueOf(myUserData))));
		list.add(new PduiProperty("Text:", new PduiEditText(myText)));
		list.add(new PduiProperty("Icon:",new PduiEditText(myIcon)));

		// Starts at 5, the length of "keine", which occupies row 0 as the "no key" entry ahead of
		// every key in PduiKey.allPossibleKeys.
		int longestkey = 5;
		String[][] data = new String[PduiKey.allPossibleKeys.length + 1][];
		data[0] = new String[] {"keine" };
		for (int i = 0; i < PduiKey.allPossibleKeys.length; i++) {
			data[i + 1] = new String[] { PduiKey.allPossibleKeys[i] };
			longestkey = Math.max(longestkey,
					PduiKey.allPossibleKeys[i].length());
		}
		PduiBasicTable table = new PduiBasicTable(1, data);
		PduiMatchedEdit c = new PduiMatchedEdit(table, longestkey);
		c.setFreeEditable(false);
		if (myassignedkey == null)
			c.setText("keine");
		else
			c.setText(myassignedkey.toString());
		list.add(new PduiProperty("Zugeordnete Taste:", c));
		
		
		// Each colour chooser stores the picked colour in its own background, and changedProperty
		// reads it back from there, for the foreground chooser too.
		final PduiButton bgcolorchooser = new PduiButton("Change Background");
		bgcolorchooser.setBackgroundColor(getBackgroundColor());
		final PduiProperty bgcolorproperty = new PduiProperty("Background Color:",	bgcolorchooser, false);
		bgcolorchooser.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl pduiControl, long actionCode) {
				// A cancelled dialog returns null, so neither the chooser nor the property's
				// changed flag is touched.
				Color bgColor = JColorChooser.showDialog(
                        PduiButton.this.getComponent(),
                        "Choose Background Color",
                        myButton.getBackground());
                	if (bgColor != null){
                		bgcolorchooser.setBackgroundColor(bgColor);
        				bgcolorproperty.setPropertyChanged(true); 
            		}
			}
		});
		list.add(bgcolorproperty);
		
		
		
		final PduiButton fgcolorchooser = new PduiButton("Change Foreground");
		fgcolorchooser.setBackgroundColor(getForegroundColor());
		final PduiProperty fgcolorproperty = new PduiProperty("Foreground Color:",	fgcolorchooser, false);
		fgcolorchooser.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl pduiControl, long actionCode) {
				Color fgColor = JColorChooser.showDialog(
                        PduiButton.this.getComponent(),
                        "Choose Foreground Color",
                        myButton.getForeground());
                	if (fgColor != null){
                		fgcolorchooser.setBackgroundColor(fgColor);
        				fgcolorproperty.setPropertyChanged(true); 
            		}
			}
		});
		list.add(fgcolorproperty);

		// Pressing the button only flags the property; the actual reset happens in changedProperty
		// through restoreDeafultColor.
		final PduiButton systemColorRestore = new PduiButton("System Color");
		final PduiProperty systemColorRestoreProperty = new PduiProperty("Restore Default Colors:",	systemColorRestore, false);
		systemColorRestore.addActionListener(new PduiActionListener() {
			public void actionOccured(PduiControl pduiControl, long actionCode) {
				systemColorRestoreProperty.setPropertyChanged(true);
			}
		});
		list.add(systemColorRestoreProperty);


		final PduiButton fontChanger= new PduiButton("Change Font");
		fontChanger.setFont(getFont());
		final PduiProperty fontChangerProerty = new PduiProperty("Change Font:", fontChanger, false);
		fontChanger.addActionListener( new PduiActionListener() {
			public void actionOccured(PduiControl pduiControl,long actionCode) {
				// The chooser starts from the button's current font; a null result, for example
				// after a cancel, leaves everything unchanged.
				PduiFontChooser fontChooser = new PduiFontChooser(myButton.getFont());
				Font fnt = fontChooser.getChosenFont();
				if(fnt!= null) {
					fontChanger.setFont(fnt);
					fontChangerProerty.setPropertyChanged(true);
				}
			}
		});
		list.add(fontChangerProerty);


		// Yes/no choice for synchronizing; width 4 fits "Nein", the longer entry.
		table = new PduiBasicTable(1, new String[][] { { "Ja" }, { "Nein" } });
		c = new PduiMatchedEdit(table, 4);
		c.setFreeEditable(false);
		if (mySynchronizes)
			c.setText("Ja");
		else
			c.setText("Nein");
		list.add(new PduiProperty("Felder abgleichen:", c));
		return list;
	}
	/**
	 * Dispatches on the property label. The style properties clear their changed flag once
	 * applied, so the same change is not applied again.
	 */
	public void changedProperty(PduiProperty p) {
		super.changedProperty(p);
		Checker.assertSwingThread();
		if (p.getName().equals("Foreground Color:")) {
			Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
			setForegroundColor(tempColor);
			p.setPropertyChanged(false);
		}
		else if (p.getName().equals("Background Color:")) {
			Color tempColor = ((PduiButton)p.getEditControl()).getBackgroundColor();
			setBackgroundColor(tempColor);
			p.setPropertyChanged(false);
		}
		else if (p.getName().equals("Change Font:")){
			Font tempFont = ((PduiButton)p.getEditControl()).getFont();
			setFont(tempFont);
			p.setPropertyChanged(false);
		}
		else if (p.getName().equals("Restore Default Colors:")) {
			restoreDeafultColor();
			p.setPropertyChanged(false);
		}

		else if (p.getName().equals("Zugeordnete Zahl:")){
			// hier sollte maan falls gewollt prüfen ob eingabe numerisch ist_
			myUserData=Long.parseLong(((PduiEditText)p.getEditControl()).getText());
		}else if (p.getName().equals("Text:")){
			// Both the stored source text and the displayed label are replaced.
			myText=((PduiEditText)p.getEditControl()).getText();
			setText(myText);
		}else if (p.getName().equals("Zugeordnete Taste:")){
			String str=((PduiMatchedEdit)p.getEditControl()).getText();
			// "keine" is the sentinel for no key and removes the key; any other entry is parsed
			// into a PduiKey.
			if(!str.equals("keine"))
				setAssignedKey(new PduiKey(str));
			else
				setAssignedKey(null);
		} else if (p.getName().equals("Felder abgleichen:")){
			// Only the exact text "Ja" turns synchronizing on.
			mySynchronizes=((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja");
		}else if(p.getName().equals("Icon:")){
			setIcon(p.getEditControl().getText());
		}
	}
	/**
	 * Changes only the Swing component; no changed flag is set in this method.
	 */
	public void setBackgroundColor(Color color){
		myButton.setBackground(color);
	}
	public Color getBackgroundColor(){
		return myButton.getBackground();
	}
	public void setForegroundColor(Color color){
		myButton.setForeground(color);
	}
	public Color getForegroundColor(){
		return myButton.getForeground();
	}
	/**
	 * Marking the font as changed makes write serialize it instead of "default".
	 */
	public void setFont(Font font){
		super.setFont(font);
		setControlFontChanged(true);
	}
	public Font getFont(){
		return myButton.getFont();
	}
	/**
	 * Takes the look-and-feel default colours from a throwaway JButton and clears both flags, so
	 * write emits 0 for them.
	 */
	public void restoreDeafultColor(){
		myButton.setForeground(new JButton().getForeground());
		setControlForegroundChanged(false);
		myButton.setBackground(new JButton().getBackground());
		setControlBackgroundChanged(false);
	}
	/**
	 * Runs through JGSwingCmd.go. It first computes size hints from the label still shown, widens
	 * the shape to that minimum width if it is narrower, and only then sets the new translated
	 * text.
	 */
	public void setText(final String text, int offset) {
		(new JGSwingCmd() {
			public void run() {
				setSizeHints();
				Rectangle shape = getShape();
				Dimension dim = myButton.getMinimumSize();
				if (shape.width < dim.getWidth()) {
					shape.width = (int) dim.getWidth();
					setShape(shape);
				}

				myButton.setText(translateString(text));
			}
		}).go();
	}

	/**
	 * Tries a file system path first, then a classpath resource relative to this class; if neither
	 * exists, the icon is cleared. myIcon keeps the name either way, so it is still written out.
	 */
	public void setIcon(String filename){
		myIcon=filename;
		if(new File(filename).exists()){
			myButton.setIcon(new ImageIcon(filename));
		}else{
			URL url=getClass().getResource(filename);
			if(url!=null)
				myButton.setIcon(new ImageIcon(url));
			else myButton.setIcon(null);
		}
	}

	/**
	 * The main frame's i18n table is tried first, and the global translation table only if the
	 * frame returns the text unchanged. The width limit is the larger of the shape width minus 5
	 * and the untranslated text width, so a label never has to fit tighter than its source text.
	 */
	private String translateString(String text){
		FontMetrics fm=myButton.getFontMetrics(myButton.getFont());
		String translation=text;
		if(getMainFrame()!=null)
			translation=getMainFrame().getI18nString(text);
		if(translation.equals(text))
			translation=Gui.getOptions().translationTable.translate(text);
		int maxWidth=(int)Math.max(getShape().getWidth()-5,fm.stringWidth(text)); // XXX +5-10 is a border some number i did not find out to build it
		int newWidth=fm.stringWidth (translation);
		// Example: limit 95, translation 190 pixels wide, so scale is 0.5; a 12-point font becomes
		// floor(6.0) = 6, raised to minFontSize if needed. The full translation goes into the
		// tooltip whenever it is too long.
		boolean tooLong=newWidth>maxWidth;
		if(!tooLong) return translation;
		if(tooLong) myButton.setToolTipText(translation);
		double scale=(double)maxWidth/newWidth;
		double newSize= Math.floor(myButton.getFont().getSize2D()*scale); //make font smaller
		newSize=Math.max(newSize, Gui.getOptions().minFontSize); // dont make it smaller then minimun
		Font result=myButton.getFont().deriveFont((float)newSize);
		myButton.setFont(result);
		newWidth=myButton.getFontMetrics(result).stringWidth(translation);
		tooLong=newWidth>maxWidth;
		if(!tooLong) return translation;
		
		// cut off characters until the text plus "..." fits
		int tailWidth=myButton.getFontMetrics(result).stringWidth("...");
		// Removes one character at a time until the text plus "..." fits; if nothing fits, the
		// result is just "...".
		while(newWidth>maxWidth && translation.length()>0){
			translation=translation.substring(0,translation.length()-1);
			newWidth=myButton.getFontMetrics(result).stringWidth(translation)+tailWidth;
		}
		return translation+"...";
	}
	/**
	 * Sets the minimum size to the insets plus the pixel width and height of the current label,
	 * with margins zeroed; it is skipped while the component does not exist yet.
	 */
	private void setSizeHints() {
		if (myButton == null)
			return;
		new JGSwingCmd() {
			public void run() {
				myButton.setMargin(new Insets(0, 0, 0, 0));
				Insets insets = myButton.getInsets();
				FontMetrics fm = myButton.getFontMetrics(myButton.getFont());
				int newwidth = insets.left + insets.right
						+ fm.stringWidth(myButton.getText());
				int newheight = insets.top + insets.bottom + fm.getHeight();
				Rectangle shape = getShape();
				shape.width = newwidth;
				shape.height = newheight;
				// A label with no width or height leaves the previous minimum size in place.
				if (shape.width > 0 && shape.height > 0) {
					myButton.setMinimumSize(new Dimension(shape.width,shape.height));
				}
			}
		}.go();
	}
	public int getTypeIdentifier() {
		return 4;
	}
	public String getDescription(){
		return "Schaltfläche";
	}
	public PduiKey getAssignedKey() {
		return myassignedkey;
	}
	/**
	 * The label becomes the translated text plus a space and the key's short name, for example
	 * "Save" and "F2" give "Save F2". A key with an empty short name leaves the label as it was.
	 */
	public void setAssignedKey(PduiKey key) {
		if(myButton==null) return;

		String keyname = "";
		myassignedkey = key;

		if (myassignedkey != null) {
			keyname = key.getShortName();
			if(!keyname.equals(""))
				setText(translateString(myText) + " " + keyname);
		} else {
			setText( translateString(myText) );
		}
	}
	public void setDesignTime(boolean b) {
		super.setDesignTime(b);
		Checker.assertSwingThread();
		// Relabels the button after the design-time switch by running setAssignedKey with the
		// current key.
		setAssignedKey(myassignedkey);

	}
	public void setMainFrame(PduiFrame mainFrame) {
		super.setMainFrame(mainFrame);
		Checker.assertSwingThread();
		// translateString consults the main frame, so the label is rebuilt once a frame is
		// attached.
		setAssignedKey(myassignedkey);
	}
	public void click() {
		super.click();
		Checker.assertSwingThread();
		// doClick goes through actionPerformed, so the same guards and dispatch apply as for a
		// mouse click.
		myButton.doClick();
	}
	public void reset(){
		if(myRadioManager!=null)myRadioManager.setActiveRadioButton(null);
	}
	public boolean isSynchronizing(){
		return mySynchronizes;
	}
	public void setSynchronizing(boolean value){
		mySynchronizes=value;
	}
	/**
	 * The Swing enabled state is updated later through goLater, reading isEnabled when the command
	 * runs rather than when it is queued.
	 */
	public void disable(){
		super.disable();
		(new JGSwingCmd(){
			public void run(){
				myButton.setEnabled(isEnabled());
			}
		}).goLater();
	}
	public void enable(){
		super.enable();
		(new JGSwingCmd(){
			public void run(){
				myButton.setEnabled(isEnabled());
			}
		}).goLater();
	}
	/**
	 * helptext is both the label and the translated tooltip, and keyalias is assigned only when
	 * helptext is non-empty. keyevent's event code is copied into keyalias, so keyalias must be
	 * non-null whenever keyevent is. The icon is scaled to the preferred size minus insets,
	 * measured after the toolbar font is set; iconname must be non-null.
	 */
	public static PduiButton createToolButton(PduiFrame form, PduiKey keyevent,PduiKey keyalias, boolean synchronizes, String helptext, String iconname) {

		PduiButton result = new PduiButton(helptext);
		result.setMainFrame(form);
		result.addEventListener(form);
		if (helptext != null && !helptext.equals(""))
			result.setAssignedKey(keyalias);
		result.setSynchronizing(synchronizes);
		JComponent c = result.getComponent();
		form.getGui();
		c.setToolTipText(Gui.getOptions().translationTable.translate(helptext));
		if (keyevent != null)
			keyalias.setEventCode(keyevent.getEventCode());

		c = result.getComponent();
		form.getGui();
		c.setFont(Gui.getOptions().toolBarFont);
		if(iconname.length() > 0) {
			int height = c.getPreferredSize().height;
			int width = c.getPreferredSize().width;
			Insets insets = c.getInsets();
			height = height - (insets.top + insets.bottom);
			width -= (insets.left + insets.right);
			PduiIcon.setButtonIcon( form.getGui(),(AbstractButton) c, iconname, height, width);
		}
		return result;
	}

	/**
	 * Applies i18n text through the one-argument setText.
	 */
	public void doI18n(String text) {
		setText(text);
	}
}
