package zenderen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;
import garvinia.JGSwingCmd;

/**
 * A text field which does not allow the user to change it.
 */
public class PduiStaticText extends PduiControl implements Cloneable, I18nControl{
	/**
	 * The internal <code>JLabel</code> which does the actual text display.
	 */
	private JLabel myLabel;


	/**
	 * The text displayed.
	 */
	private String myLabelText;

	/**
	 * Is true of the text should be displayed
	 * as a placeholder, i.e. with the background
	 * color showing at runtime.
	 */
	private boolean myIsPlaceholder;

	/**
	 * True if the Text should be bold.
	 */
	private boolean myIsBold;

	/**
	 * The font the label had before setText reduced it, or null.
	 */
	private Font myUnshrunkFont;

	/**
	 * The reduced font setText put on the label, or null.
	 */
	private Font myShrunkFont;

	public Object clone () {
		Checker.assertSwingThread();
		PduiStaticText result=(PduiStaticText)super.clone();
		// a new object
		result.myLabel = new JLabel(new String(myLabelText));

		if(Gui.getOptions().inputFont!=null)
		{
		  result.myLabel.setFont(Gui.getOptions().inputFont);
		}

		// add event listeners
		result.myLabel.addMouseMotionListener(result);
		result.myLabel.addMouseListener(result);
		//copy the properties of the previous strobject
		result.myLabel.setHorizontalAlignment(myLabel.getHorizontalAlignment());


		//copy the properties of the source's states
	        result.myIsBold=myIsBold;

		if(isControlBackgroundChanged()){
		  result.setControlColor(myLabel.getBackground(),null);
		}else{
		  // Colours the source never changed are reset to the system defaults and flagged
		  // unchanged, so write() stores 0 for them.
		  result.setControlColor(SystemColor.control,null);
		  result.setControlBackgroundChanged(false);
		}
		if(isControlForegroundChanged()){
		  result.setControlColor(null,myLabel.getForeground());
		}else{
		  result.setControlColor(null,SystemColor.controlText);
		  result.setControlForegroundChanged(false);
		}
		if(isControlFontChanged()){
		  result.setFont(myLabel.getFont());
		  result.setControlFontChanged(true);
		}

		return result;
	}

	/**
	 * Writes this <code>PduiStaticText</code> to the
	 * <code>OutputStream</code> given as a parameter.
	 * @param out The <code>OutputStream</code> to which this control
	 * should be written.
	 */
	public void write(OutputStream out) throws IOException
	{
		super.write(out);
		GarviNia.writeString(out,myLabelText,getBuilder().getCharset());
		GarviNia.writeBool(out,myIsPlaceholder);
		GarviNia.writeBool(out,myIsBold);
		// Unchanged colours are written as 0 so that read() leaves the system defaults in place.
		if(isControlBackgroundChanged()){
		  GarviNia.writeInt(out,myLabel.getBackground().getRGB());
		}else{
		  GarviNia.writeInt(out,0);
		}
		if(isControlForegroundChanged()){
		  GarviNia.writeInt(out,myLabel.getForeground().getRGB());
		}else{
		  GarviNia.writeInt(out,0);
		}
		if(isControlFontChanged())
		{
		  GarviNia.println(out,myLabel.getFont().getFontName()+","+myLabel.getFont().getStyle()+","+myLabel.getFont().getSize());
		}
		else
		{
		  GarviNia.println(out,"default");
		}

		// The alignment is tagged with extension 45 and the extension is reset to 0 afterwards.
		// Plain OutputStreams get the value without a tag.
		if (out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(45);

		GarviNia.println(out,myLabel.getHorizontalAlignment());

		if (out instanceof JGOutputStream) ((JGOutputStream)out).useExtension(0);

        }


	/**
	 * Reads the PduiStaticText from the InputStream
	 */
	protected void read(JGInputStream in) throws IOException
	{
		super.read(in);
		Checker.assertSwingThread();
		String text=in.readString();
		myLabel = new JLabel();
		if(Gui.getOptions().inputFont!=null)
		{
		  myLabel.setFont(Gui.getOptions().inputFont);
		}


		// Fields are gated by the protocol that introduced them: placeholder from 5, bold from 15.
		// The read order must match the write order in write().
		if(in.getProtocol()>=5){
		  myIsPlaceholder=in.readBool();
		}
		if(in.getProtocol()>=15){
		  myIsBold=in.readBool();
		}


		Color  bgColor=null;
		Color  fgColor=null;
		Font   ctrlFont=null;
		int tempInt;
		// Protocol 34 added both colours and the font line. Older streams keep the label's
		// defaults and leave the changed flags untouched.
		if(in.getProtocol()>=34){
		  tempInt=in.readInt();
		  // A stored 0 means the colour was never changed. An opaque colour never produces 0
		  // because getRGB carries alpha 0xFF in the top byte.
		  if(tempInt!=0){
		    bgColor=new Color(tempInt);
		  }
		  tempInt=in.readInt();
		  if(tempInt!=0){
		    fgColor=new Color(tempInt);
		  }


            // The font line was written by println and is read back one whitespace token at a
            // time, so a name containing spaces arrives in pieces. Tokens are rejoined with single
            // spaces until a comma appears, e.g. "Lucida" then "Sans,0,12" gives "Lucida
            // Sans,0,12". A line reading "null" stops at once and gives a null font.
            String tempProperty = in.readToken();
            if (!tempProperty.equals("default"))
            {
              int temp1 = tempProperty.indexOf(',');
              int temp2 = tempProperty.indexOf("null");
              int tempFlag=temp1>temp2?temp1:temp2;
              while (tempFlag < 0)
              {
                tempProperty = tempProperty + " " + in.readToken();
                tempFlag=tempProperty.indexOf(',');
              }
              if (!tempProperty.equals("null"))
              {
                //Font description is not null
                StringTokenizer token = new StringTokenizer(tempProperty);
                String    name  = token.nextToken(",");
                int       style = Integer.parseInt(token.nextToken(","));
                int       size  = Integer.parseInt(token.nextToken());
                ctrlFont = new Font(name, style, size);
              }
              setFont(ctrlFont);
              setControlFontChanged(true);
            }

		  if(bgColor!=null)
		  {
		    setControlColor(bgColor,null);
		  }
		  if(fgColor!=null)
		  {
		    setControlColor(null,fgColor);
		  }
		}

	  myLabel.addMouseListener(this);
	  myLabel.addMouseMotionListener(this);
	  setBold(myIsBold);
		setText(text);
		setShape(getShape());

		// Alignment is read only from protocol 45 on, inside the same extension that write uses.
		// Resetting to 0 keeps later controls from reading under it.
		if (in.getProtocol() >= 45)
		{
		  in.useExtension(45);
		  myLabel.setHorizontalAlignment( in.readInt() );
		  in.useExtension(0);
		}
	}

	/**
	 * Constructs some PduiStaticText with a display text.
	 * All the actual work is done by a JLabel thats gets
	 * seized from the user.
	 * @param text The display text of this PduiStaticText.
	 */
	public PduiStaticText (String text)
	{
		super();
		Checker.assertSwingThread();
		myIsPlaceholder=false;
		myLabel = new JLabel();
		if(Gui.getOptions().inputFont!=null)
		{
		  myLabel.setFont(Gui.getOptions().inputFont);
		}
		myLabel.addMouseListener(this);
		myLabel.addMouseMotionListener(this);
		addAttribute("_isStaticText");
		myIsBold=false;

		setText(text);

		// fit the bounds to the font size
		myLabel.setMinimumSize(myLabel.getMinimumSize());
		java.awt.Rectangle shape=this.getShape();
		// The initial bounds are the label's minimum size plus 2 by 1 pixels, at least 10 each.
		// For example, 46x15 becomes 48x16.
		shape.width=Math.max(10,(myLabel.getMinimumSize().width+2));
		shape.height=Math.max(10,(myLabel.getMinimumSize().height+1));
		this.setShape(shape);
		setControlColor(SystemColor.control,SystemColor.controlText);
		setControlBackgroundChanged(false);
		setControlForegroundChanged(false);

	}

	/**
	 * Constructs some PduiStaticText.
	 */
	PduiStaticText ()
	{
		super();
		myIsPlaceholder=false;
	}

	/**
	* Inherit documentation from the class.
	*/
	public HashMap<String,String> createProperties()
	{
		HashMap<String,String> result=new HashMap<String,String>();
		// A non-empty text without a valid key gets a key derived from the text. An empty key
		// yields an empty map.
		if(myLabelText.length()>0&&!isValidi18nKey(getI18nKey())){
		  setI18nKey(createI18nKeyFrom(myLabelText));
		}
		if(getI18nKey().length()>0){
		  result.put(getI18nKey(),myLabelText);
		}
		return result;
	}



	/**
	 * Sets the Label text of this PduiStaticText.
	 * In order to resize the component correctly one has to
	 * consider the font layout settings of the current LaF
	 * by resizing the underlying JLabel.
	 * @param text The Label text of this PduiStatic Text.
	 */
	public void setText(final String text)
	{
		Checker.assertSwingThread();
		if (myShrunkFont != null && myLabel.getFont() == myShrunkFont)
		{
			myLabel.setFont(myUnshrunkFont);
		}
		myShrunkFont = null;
		myLabel.setText(Gui.getOptions().translationTable.translate(text));
		myLabelText=text;

		if (isDesignTime())
		{
			Rectangle shape = getShape();
			shape.width = Math.max(myLabel.getMinimumSize().width + 2, shape.width);
			if (shape.width < 10) shape.width = 10;
			setShape(shape);
		}

		FontMetrics fm = myLabel.getFontMetrics(myLabel.getFont());
		String translation = Gui.getOptions().translationTable.translate(text);
		int maxWidth = (int)getShape().getWidth() - getInsets().left - getInsets().right;
		int newWidth = fm.stringWidth(translation);
		int origWidth = fm.stringWidth(text);
		// Shrinking happens only when the translation exceeds the space inside the insets and is
		// also wider than the untranslated text.
		boolean toLong = newWidth > maxWidth && newWidth > origWidth;
		if (!toLong)
		{
			myLabel.setText(translation);
			return;
		}

		// Example: maxWidth 80, translated width 120, 12 point font gives scale 0.67 and
		// floor(8.0) = 8 points. The result is then raised to minFontSize if smaller.
		double scale = (double)maxWidth / (double)newWidth;
		double newSize = Math.floor(myLabel.getFont().getSize2D() * scale);
		newSize = Math.max(newSize, Gui.getOptions().minFontSize);
		myUnshrunkFont = myLabel.getFont();
		Font result = myLabel.getFont().deriveFont((float)newSize);
		myLabel.setFont(result);
		myShrunkFont = result;
		newWidth = myLabel.getFontMetrics(result).stringWidth(translation);
		toLong = newWidth > maxWidth && newWidth > origWidth;
		if (!toLong)
		{
			myLabel.setText(translation);
			return;
		}

		int tailWidth = myLabel.getFontMetrics(result).stringWidth("");
		if (toLong)
		{
			myLabel.setToolTipText(translation);
		}
		while (newWidth > maxWidth && newWidth > origWidth && translation.length() > 0)
		{
			translation = translation.substring(0, translation.length() - 1);
			newWidth = myLabel.getFontMetrics(result).stringWidth(translation) + tailWidth;
		}
		myLabel.setText(translation + "");
	}

	/**
	 * Returns the internal <code>JLabel</code>.
	 * @return The <code>JLabel</code> this
	 * PduiStaticText uses internally.
	 */
	public JComponent getComponent()
	{
		return myLabel;
	}


	/**
	 * Returns whether this control allows to be
	 * resized.
	 * PduiStaticTexts only allow resizing in directions 10 and 11.
	 * @return true if resizing is allowed for this type of control.
	 */
	public boolean allowsResize(int direction)
	{
		// Only directions 10 and 11 are accepted, all others are refused.
		if ((direction == 11) || (direction == 10))
		  return true;
		return false;
	}



	/**
	 * Sets the shape of this Control ot these bounds.
	 */
	public void setShape(Rectangle shape)
	{
		// A null shape is ignored.
		if (shape == null) return;
		super.setShape(shape);
		Dimension newSize = new Dimension(shape.width, shape.height);

		// resize the label, too!
		myLabel.setSize(newSize);
		// The label's size and preferred size follow the control bounds so layouts use them.
		myLabel.setPreferredSize(newSize);
	}




	/**
	* Set a default border around the control.
	* This is used when the control is on the dropground.
	*/
	protected void setDefaultBorder()
	{
		if(isDesignTime()){
		  highlight(true,Color.black);
		}
		else
		{
		  super.setDefaultBorder();
		}
	}

	/**
	* Inherit documentation from the class.
	* Adds the text, placeholder, color, font, bold and
	* alignment properties to this control.
	*/
	public ArrayList getProperties()
	{
		ArrayList list=super.getProperties();

		list.add(new PduiProperty("Text:",new PduiEditText(myLabelText),true,true));
		PduiBasicTable table=new PduiBasicTable(1,new String[][] {{"Ja"},{"Nein"}});
		PduiMatchedEdit control=new PduiMatchedEdit(table,4);
		control.setFreeEditable(false);
		if(myIsPlaceholder){
		  control.setText("Ja");
		}else{
		  control.setText("Nein");
		}
		list.add(new PduiProperty("Platzhalter:",control));

		/**************************************************************************/
		PduiButton             bgColorChooser         =new PduiButton("Change Background");
		bgColorChooser.setBackgroundColor                    (getBackgroundColor());
		final PduiProperty     bgColorChooserProperty =new PduiProperty("Background Color:",bgColorChooser,false);
		bgColorChooser.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl c, long d)
				{
					Color bgColor=JColorChooser.showDialog(getComponent(),"Choose Background Color",getBackgroundColor());
					if(bgColor!=null)
					{
						bgColorChooser.setBackgroundColor(bgColor);
						bgColorChooserProperty.setPropertyChanged(true);
					}/*if*/
				}
			}
		);//bgColorChooser.addActionListener(...)
		list.add(bgColorChooserProperty);



		/**************************************************************************/
		PduiButton             fgColorChooser         =new PduiButton("Change Foreground");
		fgColorChooser.setBackgroundColor                    (getForegroundColor());
		final PduiProperty     fgColorChooserProperty =new PduiProperty("Foreground Color:",fgColorChooser,false);
		fgColorChooser.addActionListener(
			new PduiActionListener()
			{
				public void actionOccured(PduiControl c, long d)
				{
					Color fgColor=JColorChooser.showDialog(getComponent(),"Choose Foreground Color",getForegroundColor());
					if(fgColor!=null)
					{
						fgColorChooser.setBackgroundColor(fgColor);
						fgColorChooserProperty.setPropertyChanged(true);
					}/*if*/
				}
			}
		);/*fgColorChooser.addActionListener(...)*/
		list.add(fgColorChooserProperty);

        /**************************************************************************/
        PduiButton             systemColorRestore         =new PduiButton("System Color");
        final PduiProperty     systemColorRestoreProperty =new PduiProperty("Restore Default Colors:",systemColorRestore,false);
        systemColorRestore.addActionListener(
        		new PduiActionListener()
        		{
        			public void actionOccured(PduiControl c, long d)
        			{
        				systemColorRestoreProperty.setPropertyChanged(true);
        			}
        		}
        );/*systemColorRestore.addActionListener(...)*/
        list.add(systemColorRestoreProperty);


        /**************************************************************************/
        final PduiButton               fontChanger                       =new PduiButton("Change Font");
        fontChanger.                       setFont                       (getFont());
        final PduiProperty             fontChangerProperty               =new PduiProperty("Change Font:",fontChanger,false);
        fontChanger.addActionListener(
        	new PduiActionListener()
		{
			public void actionOccured(PduiControl c, long d)
			{
			        PduiFontChooser fontChooser=new PduiFontChooser(getFont());
			        Font fnt=fontChooser.getChosenFont();

				if(fnt!=null)
				{
					fontChanger.setFont(fnt);
					fontChangerProperty.setPropertyChanged(true);
				}/*if*/
			}
		}
        );/*fontChanger.addActionListener(...)*/
        list.add(fontChangerProperty);


		/**************************************************************************/
		table=new PduiBasicTable(1,new String[][] {{"Ja"},{"Nein"}});
		control=new PduiMatchedEdit(table,4);
		control.setFreeEditable(false);
		if(myIsBold){
		  control.setText("Ja");
		}else{
		  control.setText("Nein");
		}
		list.add(new PduiProperty("Fett:",control));


		/**************************************************************************/
		table=new PduiBasicTable(1,new String[][] {{"Linksbündig"},{"Zentriert"},{"Rechtsbündig"}});
		control=new PduiMatchedEdit(table,6);
		control.setFreeEditable(false);
		if(myLabel.getHorizontalAlignment() == JLabel.RIGHT){
		  control.setText("Rechtsbündig");
		}else{
		  if(myLabel.getHorizontalAlignment()==JLabel.CENTER){
		    control.setText("Zentriert");
		  }else{
		    control.setText("Linksbündig");
                  }
		}
		list.add(new PduiProperty("Text Ausrichtung:",control));

		return list;
	}

	/**
	* Reaction to changing the particular property.
	* Changes the particular Properties of the current
	* <code>PduiStaticText</code>.
	*/
	public void changedProperty(PduiProperty p)
	{
		super.changedProperty(p);
		if(p.getName().equals("Background Color:")){
		  // Both colour properties carry the chosen colour in the chooser button's background, set
		  // by the listeners in getProperties.
		  Color tempColor=((PduiButton)p.getEditControl()).getBackgroundColor();
		  setBackgroundColor(tempColor);
		  p.setPropertyChanged(false);
		}else{
		  if(p.getName().equals("Foreground Color:")){
		    Color tempColor=((PduiButton)p.getEditControl()).getBackgroundColor();
		    setForegroundColor(tempColor);
		    p.setPropertyChanged(false);
                  }else{
		    if(p.getName().equals("Restore Default Colors:")){
		      restoreDeafultColor();
		      p.setPropertyChanged(false);
		    }else{
		      if(p.getName().equals("Change Font:")){
		        Rectangle shape=getShape();
			Font tempFont=((PduiButton)p.getEditControl()).getFont();
			setFont(tempFont);
			// Clearing the minimum size lets the JLabel recompute it from the new font. Height
			// follows the font, but width only ever grows.
			myLabel.setMinimumSize(null);
                        shape.height			  =Math.max(10,(myLabel.getMinimumSize().height+1));
                        shape.width			  =Math.max(myLabel.getMinimumSize().width,shape.width);
                        setShape(shape);
                        p.setPropertyChanged(false);
	              }else{
			if(p.getName().equals("Text:")){
			  // Only a real change is applied, and it is logged with code 7 only while the main
			  // frame is connected.
			  if(!getText().equals(((PduiEditText)p.getEditControl()).getText()))
			  {
			    setText(((PduiEditText)p.getEditControl()).getText());
			    if(getMainFrame().isConnected())  // record the change while connected
			    {
			      getMainFrame().getChangeLogger().recordChange(getControlID(),getText(),7);
			    }
			  }
			}else{
                	  if(p.getName().equals("Platzhalter:")){
			    myIsPlaceholder=((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja");
			  }else{
			    if(p.getName().equals("Fett:")){
			      setBold(((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja"));
			  }else{
				if(p.getName().equals("Text Ausrichtung:")){
		                      String choice=((PduiMatchedEdit)p.getEditControl()).getText();
		                      if(choice.equals("Linksbündig")){
		                        myLabel.setHorizontalAlignment(JLabel.LEFT);
		                      }
		                      if(choice.equals("Rechtsbündig")){
		                        myLabel.setHorizontalAlignment(JLabel.RIGHT);
		                      }
		                      if(choice.equals("Zentriert")){
		                        myLabel.setHorizontalAlignment(JLabel.CENTER);
                                      }
				}
			    }
                          }
                        }
                      }
                    }
	          }
                }
	}

	public void    setBackgroundColor(Color color){
		setControlColor(color   ,null);
	}
	public Color   getBackgroundColor()           {
		return myLabel.getBackground();
	}
	public void    setForegroundColor(Color color){
		setControlColor(null    ,color);
	}
	public Color   getForegroundColor()           {
		return myLabel.getForeground();
	}
	public void    setFont(Font font)
	{
	  super.setFont(font);
	  setControlFontChanged(true);
	}
	public Font    getFont            ()          {
		return myLabel.getFont();
	}
	public void    restoreDeafultColor()          {
		setControlColor(SystemColor.control,SystemColor.controlText);
		setControlBackgroundChanged(false);
		setControlForegroundChanged(false);
        }


	public void setBold(final boolean bold)
	{
		// The style change is queued on the Swing thread, so myIsBold and the font update after
		// this method returns.
		new JGSwingCmd()
		{
			public void run()
			{
				myIsBold = bold;
				int style=myLabel.getFont().getStyle();
				if(bold){
				  style=style|Font.BOLD;
				}else{
				  style=style&~Font.BOLD;
				}
				myLabel.setFont(myLabel.getFont().deriveFont(style));
			}
		}.goLater();
	}


	/**
	 * Get the type identifier of this multiControl.
	 * @return As constant which describes the type
	 * of the control.
	 */
	public int getTypeIdentifier()
	{
		return 2;
	}


	/**
	 * Provides a short description of the type of this
	 * control.
	 * @return A short Description of the type of this
	 * Ditto.
	 */
	public String getDescription()
	{
		return "Text";
	}


	/**
	* Hack: Make place-holders invisible on runtime.
	*/
	public void setDesignTime(boolean state)
	{
		super.setDesignTime(state);
		Checker.assertSwingThread();
		// Placeholders stay visible while designing. At runtime their text is painted in the
		// control background colour.
		if (myIsPlaceholder && !isDesignTime())
		  myLabel.setForeground(SystemColor.control);
	}


	/**
	* Inherit documentation from the class PduiControl.
	* Provides the Text of this <code>StaticText</code>
	* control if there is a Label otherwise it returns <code>null</code>.
	* @return The Label Text of this Static Text.
	*/
	public String getText()
	{
		// myLabel is null only for the no-argument constructor until read() creates it.
		if(myLabel==null){
		  return null;
		}else{
		  return myLabelText;
		}
	}



	/**
	* Sets the colors of this IOControl according to a
	* given set of Display Attributes.
	* Here we set the background and foreground colors to the
	* corresponding values.
	* @param attributes   A DisplayAttributes object
	* which describes the attributes to be used.
	*/
	public void setAttributes(DisplayAttributes attributes)
	{
		PduiOptions options = getOptions();
		Color background = myLabel.getBackground();
		Color foreground = myLabel.getForeground();

		if (attributes.isReverse())
		{
			if (options != null && options.reverseBackground != null)
				background = options.reverseBackground;
			else
				background = new Color(255 - background.getRed(), 255 - background.getGreen(), 255 - background.getBlue());

			if (options != null && options.reverseForeground != null)
				foreground = options.reverseForeground;
			else
				foreground = new Color(255 - foreground.getRed(), 255 - foreground.getGreen(), 255 - foreground.getBlue());
		}

		myLabel.setBackground(background);
		myLabel.setForeground(foreground);
	}

	public PduiProperty getControlProperty(String name)
	{
		PduiProperty retVal=null;

      // Each lookup rebuilds the full property list, including new editor controls. The first
      // property with a matching name is returned, or null.
      ArrayList list = this.getProperties();
      for (int i = 0; i < list.size(); i++)
      {
      	PduiProperty p = (PduiProperty) this.getProperties().get(i);
         String temp = p.getName();
         if (temp.equals(name))
         {
            retVal=p;
            break;
         }//if
      }//for

		return retVal;
	}


    public void doI18n(String data){
      setText(data);
    }

}/*class PduiStaticText*/
