package zenderen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

import garvinia.Checker;
import garvinia.JGCheckBoxArea;
import garvinia.JGCheckBoxEditor;
import garvinia.JGCheckBoxRenderer;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGKeyListener;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;
import garvinia.JGTextAreaCell;

public class PduiCheckBox extends PduiMultiLineControl
                                 implements Cloneable,
                                            JGKeyListener,
                                            I18nControl {

   // additional fields
   //---------------------------------------------
   /** the corresponding swing object */
   private JGCheckBoxArea myCheckBox;
   /** the text caption */
   private String myText;

   /** frame width that's not usable */
   private int myUnusableWidth;
   // methods
   //---------------------------------------------

   // cloning
   //-------------------------------------------------------
   /**
    * Clones this control.
    */
   public Object clone() {
      Checker.assertSwingThread();
      PduiCheckBox result = (PduiCheckBox) super.clone();
      // super.clone() would leave both objects sharing one area, so the clone gets its own area
      // with listeners bound to the clone. Custom colours and font are copied only when their
      // changed flags are set.
      result.myCheckBox = new JGCheckBoxArea(result);
      if (Gui.getOptions().inputFont != null) result.myCheckBox.setFont(Gui.getOptions().inputFont);
      result.myCheckBox.setRows(myCheckBox.getRowCount());
      result.myCheckBox.setBorder(null);
      result.myCheckBox.addMouseListener(result);
      result.myCheckBox.addMouseMotionListener(result);
      result.myCheckBox.addKeyListener(result);
      result.myUnusableWidth = result.myCheckBox.getMinimumSize().width;
      result.myText = new String(myText);
      result.setLabel(result.myText);
      result.setSizeHints();
      if(this.isControlBackgroundChanged())
         result.setControlColor(this.myCheckBox.getBackground(), null);
      if(this.isControlForegroundChanged())
         result.setControlColor(null, this.myCheckBox.getForeground());
      if(this.isControlFontChanged()){
         result.setFont(this.myCheckBox.getFont());
         // Raised here as well as after setFont(), because setFont() itself leaves the flag alone.
         result.setControlFontChanged(true);
      }
      return result;
   }


   // seriliazing
   //-------------------------------------------------------
   /** writes itself to the stream in binary format */
   public void write(OutputStream out) throws IOException {
      super.write(out);
      // text
      GarviNia.writeString(out, myText, getBuilder().getCharset());
      // Layout after the text: background ARGB, foreground ARGB, then one line of
      // "name,style,size" or "default". An int of 0 means no custom colour. getRGB() of an opaque
      // colour carries alpha 0xFF, so a real colour is never written as 0.
      if(this.isControlBackgroundChanged()){
         GarviNia.writeInt(out, this.myCheckBox.getBackground().getRGB());
      } else{
         GarviNia.writeInt(out, 0);
      }
      if(this.isControlForegroundChanged()){
         GarviNia.writeInt(out, this.myCheckBox.getForeground().getRGB());
      } else{
         GarviNia.writeInt(out, 0);
      }
      if(this.isControlFontChanged()){
            GarviNia.println(out,  this.myCheckBox.getFont().getFontName()
               + "," + this.myCheckBox.getFont().getStyle() + "," + this.myCheckBox.getFont().getSize());
      } else{
         GarviNia.println(out, "default");
      }
   } // write


   /**
    * reads itself from the stream (protocoll 22)
    */
   protected void read(JGInputStream in) throws IOException {
      // check protocol and read format
      super.read(in, 22);

      Checker.assertSwingThread();
      // text
      myText = in.readString();

      Color bgColor = null;
      Color fgColor = null;
      Font  ctrlFont = null;
      // Older streams end after the text, so colours and font are read only from protocol 34 on. A
      // value of 0 or "default" leaves the matching field null.
      if(in.getProtocol() >= 34){
         int tempInt = in.readInt();
         if(tempInt != 0) bgColor = new Color(tempInt);
         tempInt = in.readInt();
         if(tempInt != 0) fgColor = new Color(tempInt);
         String tempProperty = in.readToken();
         if(!tempProperty.equals("default")) {
            int temp1 = tempProperty.indexOf(',');
            int temp2 = tempProperty.indexOf("null");
            // A font name containing spaces arrives split over several tokens, so further tokens
            // are appended with a single space until a comma shows up. For example "Dialog"
            // followed by "Input,1,12" becomes "Dialog Input,1,12". A lone "null" token skips the
            // loop.
            int tempFlag = (temp1 > temp2 ? temp1 : temp2);
            while(tempFlag < 0){
               tempProperty += " " + in.readToken();
               tempFlag = tempProperty.indexOf(',');
            }
            if(!tempProperty.equals("null")){
               StringTokenizer token = new StringTokenizer(tempProperty);
               // nextToken(",") makes the comma the delimiter for the rest of this tokenizer, so
               // the plain nextToken() below also splits on commas. "Dialog,1,12" yields name
               // "Dialog", style 1 and size 12.
               String name = token.nextToken(",");
               int style = Integer.parseInt(token.nextToken(","));
               int size = Integer.parseInt(token.nextToken());
               ctrlFont = new Font(name, style, size);
            }
         }
      }
      myCheckBox = new JGCheckBoxArea(this);
      if (Gui.getOptions().inputFont != null)
         myCheckBox.setFont((ctrlFont != null) ? ctrlFont : Gui.getOptions().inputFont);
      myCheckBox.setBorder(null);

      // Measured after the font is set and before any label exists.
      myUnusableWidth = myCheckBox.getMinimumSize().width;

      setLabel(myText);

      // listeners
      myCheckBox.addMouseListener(this);
      myCheckBox.addMouseMotionListener(this);
      myCheckBox.addKeyListener(this);

      setLines(getLineCount());
      setShape(getShape());
      // Custom colours and font are applied after the size hints have been set. The font-changed
      // flag is raised again so a later write() keeps the font.
      if(in.getProtocol() >= 34 && bgColor != null) setControlColor(bgColor, null);
      if(in.getProtocol() >= 34 && fgColor != null) setControlColor(null, fgColor);
      if(in.getProtocol() >= 34 && ctrlFont != null){
         setFont(ctrlFont);
         setControlFontChanged(true);
      }

   }


   public PduiCheckBox(String text) {
      Checker.assertSwingThread();
      myText = text;
      // The area must exist before setLabel(), which measures the text with the area's font.
      myCheckBox = new JGCheckBoxArea(this);
      if (Gui.getOptions().inputFont != null) myCheckBox.setFont(Gui.getOptions().inputFont);
      myCheckBox.setBorder(null);

      myUnusableWidth = myCheckBox.getMinimumSize().width;

      setLabel(myText);

      // listeners
      myCheckBox.addMouseListener(this);
      myCheckBox.addMouseMotionListener(this);
      myCheckBox.addKeyListener(this);

      setSizeHints();
   }

   /**
    * Leaves the area and text null. read() fills them in.
    */
   public PduiCheckBox() {
   } // constructor

   /**
    * Returns the scrollable area if there is one.
    */
   public JGScrollableArea getScrollableArea() {
      return (JGScrollableArea) myCheckBox;
   }

   /**
    * Returns the swing component to display this control
    */
   public JComponent getComponent() {
      return myCheckBox;
   }

   /**
    * Save properties for localization
    * @return map of i18n key to text
    */
   public HashMap<String,String> createProperties() {
      HashMap<String,String> result = new HashMap<String,String>();
      // A missing or invalid key is generated from the text. With empty text and no key the map
      // stays empty.
      if(this.myText.length() > 0 && !this.isValidi18nKey(this.getI18nKey()))
         this.setI18nKey(this.createI18nKeyFrom(this.myText));
      if(this.getI18nKey().length() > 0)
         result.put(this.getI18nKey(), this.myText);
      return result;
   }

   /**
    * Returns the height of the cell in pixel.
    * @return new height
    */
   public int getCellHeight() {
      // A single-line control uses its own height. A multi-line control inside a screen record
      // takes the record's cell height and pushes it into the area so the rows line up.
      int cellHeight = getCellHeightWithoutScreenRecord();
      if(getLineCount() == 1){
         return cellHeight;
      }
      // search frame
      PduiFrame pduiFrame = super.getMainFrame();
      if(pduiFrame != null){
         // search screen record
         PduiScreenRecord screenRecord = pduiFrame.getScreenRecordManager().getRecord(this);
         if(screenRecord != null){
            // fetch screen record cell height
            cellHeight = screenRecord.getCellHeight();
            myCheckBox.setCellHeight(cellHeight);
         } // if
      } // if
      return cellHeight;
   } // getCellHeight


   /**
    * Returns the height of the cell in pixel.
    * @return new height
    */
   public int getCellHeightWithoutScreenRecord() {
      int cellHeight = 0;
      // With rows present, the area's minimum cell height is used instead of the font metrics.
      if(myCheckBox != null && myCheckBox.getRowCount() > 0){
      	Object result = new JGSwingCmd(){
            public void run(){
               jgresult = new Integer(myCheckBox.getMinCellHeight());
            }
         }.go();
         cellHeight = ((Integer)result).intValue();
      } else{
      	Object o = new JGSwingCmd(){
            public void run(){
               jgresult = myCheckBox.getFontMetrics(myCheckBox.getFont());
            }
         }.go();
         FontMetrics fm = (FontMetrics)o;
         // A font with height 15 and descent 3 gives 18. The configured cellHeight below is a
         // floor, so a setting of 20 would give 20.
         cellHeight = fm.getHeight() + fm.getDescent();
      }
      cellHeight = Math.max(cellHeight, getOptions().cellHeight);
      return cellHeight;
   } // getCellHeightWithoutScreenRecord


   /**
    * Sets the total number of lines represented by this control.
    */
   public void setLines(int l) {
      super.setLines(l);
      // The area height depends on the line count, so the size hints are recomputed.
      setSizeHints();
   } // setLines

   /**
    * Reads keyboard input. Handles space, cursor and page keys.
    */
   public void keyPressed(KeyEvent e) {
      // While an event transaction runs, or while the control is disabled, keys are swallowed so
      // they never reach the area.
      if(getInputManager().isInEventTransaction() || !isEnabled()){
         e.consume();
         return;
      }
      if(e.getKeyCode() == KeyEvent.VK_SPACE && !isLocked()){
         // Keyboard toggles pass false, which skips the content-cache update that mouse toggles
         // perform.
         toggle(getSelectedLine(), false);
         e.consume();
      } else if(e.getKeyCode() == KeyEvent.VK_LEFT
                && e.getModifiers() == 0){
         // fetch control to the left
         PduiControl next = getInputManager().findControlLeft(this);
         int line = 0;
         // The selected line is carried over only when the target control is in the same screen
         // record. Otherwise focus lands on line 0.
         if(getActiveScreenRecord() != null
               && getActiveScreenRecord() == next.getActiveScreenRecord()){
            line = getSelectedLine();
         }
         getInputManager().setFocusTo(next, line, true, true,
                                    2000, false);
     } else if(e.getKeyCode() == KeyEvent.VK_RIGHT
               && e.getModifiers() == 0){
         // go to next control
         myCheckBox.getLine(myCheckBox.getSelectedLine());
         PduiControl next = getInputManager().findControlRight(this);
         int line = 0;
         if(getActiveScreenRecord() != null
               && getActiveScreenRecord() == next.getActiveScreenRecord()){
            line = getSelectedLine();
         }
         getInputManager().setFocusTo(next, line, true, true, 2000, false);

      } else if(e.getKeyCode() == KeyEvent.VK_DOWN){
         // A screen record with distinct lines moves its own row. A single-line control jumps to
         // the control below. Otherwise focus moves down one line. On the last line, the
         // after-field is fired in mode 2 outside screen-record mode.
         if(this.getActiveScreenRecord() != null
               && this.getActiveScreenRecord().hasDistinctLines()){
            // move cursor to next record screen row
            this.getActiveScreenRecord().focusNextRow();
         }
         else if(myCheckBox.getLineCount() <= 1){
            PduiControl next = getInputManager().findControlBelow(this);
            getInputManager().setFocusTo(next, 0, true, true, 2001, false);
         }
         else if((myCheckBox.getSelectedLine() >= 0)
                 && (myCheckBox.getSelectedLine() < myCheckBox.getLineCount()-1)){
            // stay in input field, but move to next line
            getInputManager().setFocusTo(this, myCheckBox.getSelectedLine()+1, true, true,
                                         2001, false);
         }
         else if (getMainFrame().getActiveControlMode() == 2
                  && !getInputManager().isScreenRecordMode()
                  && myCheckBox.getSelectedLine() == myCheckBox.getLineCount()-1) {
            // call after field
            new JGSwingCmd() { public void run() {
                  getInputManager().syncAndFireAfterField(PduiCheckBox.this);
            }}.goOutside();
         }
         // Up and down are always consumed, even when nothing moves. Page keys are not consumed
         // here.
         e.consume();
      }
      else if(e.getKeyCode() == KeyEvent.VK_UP){
         if(this.getActiveScreenRecord() != null
            && this.getActiveScreenRecord().hasDistinctLines()){
            // move cursor to previous record screen row
            this.getActiveScreenRecord().focusPreviousRow();
         }
         else if(myCheckBox.getLineCount() <= 1){
            PduiControl next = getInputManager().findControlAbove(this);
            getInputManager().setFocusTo(next, 0, true, true, 2000, false);
         } else if((myCheckBox.getSelectedLine() > 0)){
            // stay in input field, but move to previous line
            getInputManager().setFocusTo(this, myCheckBox.getSelectedLine()-1, true, true,
                                         2000, false);
         }
         e.consume();
      } else if((e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) 
      	|| (e.getKeyCode() == KeyEvent.VK_PAGE_UP)){
         // handle page up and page down
		getInputManager().handlePageUpDown(e);
      }
   } // keyPressed


   /** returns the editable properties of this control */
   public ArrayList getProperties() {
      Checker.assertSwingThread();
      ArrayList list = super.getProperties();
      list.add(new PduiProperty("Text:", new PduiEditText(myText)));
      PduiButton colorChooser;
      colorChooser = new PduiButton("Hintergrundfarbe ändern");
      colorChooser.addActionListener(new PduiActionListener() {
         public void actionOccured(PduiControl c, long d) {
            Color bgColor = JColorChooser.showDialog(PduiCheckBox.this.getComponent(), 
            											"Hintergrundfarbe wählen", 
            											PduiCheckBox.this.myCheckBox.getBackground());
            if(bgColor != null){
               PduiCheckBox.this.setControlColor(bgColor, null);
            }
         }
      });
      list.add(new PduiProperty("Hintergrundfarbe:", colorChooser, true, true));
      colorChooser = new PduiButton("Change Foreground");
      colorChooser.addActionListener(new PduiActionListener() {
         public void actionOccured(PduiControl c, long d) {
            Color fgColor = JColorChooser.showDialog(PduiCheckBox.this.getComponent(), 
            											"Choose Foreground Color", 
            											PduiCheckBox.this.myCheckBox.getForeground());
            if(fgColor != null){
               PduiCheckBox.this.setControlColor(null, fgColor);
            }
         }
      });
      list.add(new PduiProperty("Foreground Color:", colorChooser));
      colorChooser = new PduiButton("System Color");
      colorChooser.addActionListener(new PduiActionListener() {
         public void actionOccured(PduiControl c, long d) {
            // A fresh area built with a null owner supplies the default background and foreground.
            PduiCheckBox.this.setControlColor(new JGCheckBoxArea(null).getBackground(), 
            											         new JGCheckBoxArea(null).getForeground());
            // The flags are cleared after the default colours are applied. write() then stores 0
            // for both, and read() treats 0 as no custom colour.
            PduiCheckBox.this.setControlBackgroundChanged(false);
            PduiCheckBox.this.setControlForegroundChanged(false);
         }
      });
      list.add(new PduiProperty("Restore Default Colors:", colorChooser));
      
      colorChooser = new PduiButton("Change Font");
      colorChooser.addActionListener(new PduiActionListener() {
         public void actionOccured(PduiControl c, long d) {
            PduiFontChooser fontChooser = 
                                    new PduiFontChooser(PduiCheckBox.this.myCheckBox.getFont());
            Font fnt = fontChooser.getChosenFont();
            if (fnt != null) {
               PduiCheckBox.this.setFont(fnt);
               PduiCheckBox.this.setControlFontChanged(true);
            }            
         }
      });
      list.add(new PduiProperty("Change Font:", colorChooser));
      
      return list;
   } // getProperties


   /**
    * Executes changes in the property pane.
    * Has to be called from Controls!
    */
   public void changedProperty(PduiProperty p) {
      super.changedProperty(p);
      Checker.assertSwingThread();
      if (p.getName().equals("Text:")) {
         myText = ((PduiEditText) p.getEditControl()).getText();
         setLabel(myText);
         setSizeHints();
      }
      else if ("Hintergrundfarbe:".equals(p.getName()) && getMainFrame().isConnected() ){
         getMainFrame().getChangeLogger().recordChange(getControlID()
                    ,""+getComponent().getBackground().getRGB()
                    ,11);
      }
   } // changedProperty


   // access functions
   //------------------------------------------------------------
   /** returns the type identifier */
   public int getTypeIdentifier() {
      return 9;
   }

   /** returns the description */
   public String getDescription() {
      return "Kästchen";
   }


   /**
    * May the input focus set to this one.
    * @return true, if this control can be focused, false otherwise
    */
   public boolean canReceiveFocus(int line) {
       // An enabled checkbox can always take focus. A disabled one leaves the decision to the
       // superclass.
       if (isEnabled()) {
         return true;
      }
      else{
      	return super.canReceiveFocus(line);
      }
   } // canReceiveFocus


   /**
    * Disables this control.
    */
   public void disable() {
      super.disable();
      // The state is checked again after super.disable(), and only a real change reaches the Swing
      // component. The same holds in enable().
      if(!isEnabled()){
         new JGSwingCmd() { public void run() {
            myCheckBox.setEnabled(false);
         }}.goLater();
      }
   } // disable


   /**
    * Enables this control.
    */
   public void enable() {
      super.enable();
      if(isEnabled()){
         new JGSwingCmd() { public void run() {
            myCheckBox.setEnabled(true);
         }}.goLater();
      }
   } // enable


   /**
    * Sets focus to this control.
    */
   public void focusGained(boolean again) {
      // The again flag is ignored, and focus is requested on every call.
      new JGSwingCmd() { public void run() {
         myCheckBox.requestFocus();
      }}.goLater();
   } // focusGained


   /**
    * Returns the current content of the control.
    */
   public String getContent() {
      return getText();
   }


   /**
    * Returns the current content of the given line.
    */
   public String getContent(int line) {
      return getLine(line);
   }

   /**
    * Returns the values of all lines, separated by newlines.
    */
   public String getText() {
      String result="";
      // Lines are joined by "\n" with no trailing newline, and no lines give "".
      for(int i = 0; i < getLineCount(); i++){
         if(i > 0) result += "\n";
         result += getLine(i);
      }
      return result;
   } // getText


   /**
    * Sets the value of the given line.
    */
   public void setText(final String text, final int line, final boolean updateContentCache) {
      new JGSwingCmd() { public void run() {
         myCheckBox.setTextLine(text, line);
      }}.goLater();
      // check if there is a data manager to get new data from
      if(updateContentCache && getInputManager() != null){
      	// Keyboard toggles call this with updateContentCache false.
      	getInputManager().updateContentCache(new PduiFocusPos(this, line), getLine(line));
      }
   } // setText
   
   
   /**
    * Sets the value of the given line.
    */
   public void setText(String text, int line) {
      this.setText(text, line, true);
   } // setText


   /**
    * Calls the translation engine for this view.
    */
   public void doI18n(String data) {
      // Only the displayed label changes. myText, which is written and edited, keeps its value.
      setLabel(data);
      repaint();
   } // doI18n


   /**
    * Sets the label.
    * fits only the label into the jCheckbox.
    * @param text new text for this label
    */
   public void setLabel(String text) {
   	// The label shows the text passed through the translation table, not the raw text.
   	String translation = Gui.getOptions().translationTable.translate(text);
      // determine available width
      Font f = myCheckBox.getFont();
      FontMetrics fm = myCheckBox.getFontMetrics(f);
      int maxWidth = Math.max(getShape().width, fm.stringWidth(text));
      int textWidth = fm.stringWidth(translation);
      boolean toLong = maxWidth < textWidth;
		if(!toLong){
         myCheckBox.setLabel(translation);
			return;
		}
      // determine new font and size to use
      double scale = maxWidth / ((double) textWidth);
      double newFontSize = Math.floor(myCheckBox.getFont().getSize2D() * scale);
      // set tooltip
      if (toLong) myCheckBox.setToolTipText(translation);
      // font size is at least the configured minimum
      newFontSize = Math.max(newFontSize, Gui.getOptions().minFontSize);
      Font newFont = myCheckBox.getFont().deriveFont((float)newFontSize);
      myCheckBox.setFont(newFont);
      // shorten the label further to fit in the space
      textWidth = myCheckBox.getFontMetrics(newFont).stringWidth(translation);
      toLong = (textWidth > maxWidth);
      if (!toLong){
         myCheckBox.setLabel(translation);
      	return;
      }
      int tailWidth
         = myCheckBox.getFontMetrics(newFont).stringWidth("...");
      while (textWidth > maxWidth && translation.length() > 0) {
         translation = translation.substring(0, translation.length() - 1);
         textWidth = myCheckBox.getFontMetrics(newFont).stringWidth(translation) + tailWidth;
      }
      myCheckBox.setLabel(translation);
   } // setLabel


   /** compares both text values */
   public static boolean textEquals(String s1, String s2) {
      // Two values are equal when both or neither mean yes, so "J" equals "1" and "n" equals "".
      // If either side is "\b" the result is always false, even against itself.
      return meansYes(s1) == meansYes(s2) && !"\b".equals(s1) && !"\b".equals(s2);
   }


   /**
    * tollerant comparison of checkbox  <tt>true</tt> values
    */
   public static boolean meansYes(String s) {
      // Null and anything other than these exact single characters mean no, so "yes" or "true"
      // return false.
      return s != null
         && (s.equals("j")
            || s.equals("J")
            || s.equals("y")
            || s.equals("Y")
            || s.equals("1"));
   } // meansYes


   /**
    * Removes the given KeyListener from this control.
    */
   public void removeKeyListener(KeyListener l) {
      Checker.assertSwingThread();
      myCheckBox.removeKeyListener(l);
   } // removeKeyListener


   /**
    * Sets the main frame object for this control.
    * @param frame frame to be used
    */
   public void setMainFrame(PduiFrame frame){
      super.setMainFrame(frame);
      // The size hints need the frame, so they are recomputed once it is known.
      setSizeHints();
   } // setMainFrame


   /**
    * Returns the work packet that should be executed when a mouse click happens
    * on this control in the line 'clickedLine'.
    * @param clickedLine line that this control has been clicked in
    * @return work packet, null if there is no such action
    */
   protected PduiWorkPacket getMouseClickAction(final int clickedLine){
      if(getMainFrame() == null){
         return null;
      }
      else if(this.isEditable() && !JGTextAreaCell.isLocked(this.getContent(clickedLine))
              && (this.getActiveScreenRecord() == null
                  || getMainFrame().getActiveControlMode() == 0
                  || (getMainFrame().getActiveControlMode() == 2
                      && clickedLine < getActiveScreenRecord().getRowCount()))){
         // a record screen row is clicked
         return new PduiWorkPacket(){
               public void run() {
                  // The click condition is checked again when the packet runs, because the frame
                  // mode or the active screen record may have changed since it was built.
                  if (getMainFrame().getActiveControlMode() == 0
                      || (getMainFrame().getActiveControlMode() == 2
                          && (getActiveScreenRecord() == null
                              || clickedLine < getActiveScreenRecord().getRowCount()))) {
                     toggle(clickedLine, false);
                  }
               }
         };
      }
      else{
      	// do nothing
      	return null;
      }
   } // getMouseClickAction
   
   
   /**
    * Toggles the checkbox state.
    */
   public void toggle(){
      toggle(getSelectedLine());
   } // toggle


   /**
    * Toggles the checkbox state.
    */
   public void toggle(int line){
      toggle(line, true);
   } // toggle


   /**
    * Toggles the checkbox state.
    */
   public void toggle(int line, boolean updateContentCache){
      // The new state comes from the current line text, so a line holding neither yes/no value
      // becomes checked.
      setSelected(line, !isSelected(line), updateContentCache);
      // Every toggle fires the after-field handling, whether it came from a key or from a mouse
      // click.
      stateChanged(); // if after field funciton exists, call it
   } // toggle


   /**
    * Unchecks all scroll lines.
    */
   public void reset(){
      super.reset();
      // Lines are cleared with the content-cache update enabled, one per scroll line.
      for (int i = 0; i < getScrollLineCount(); i++){
      	setSelected(i, false);
      }
   } // reset


   /**
    * Tells weather or not the line is chceked or not.
    * @return true, if the line is checked, false otherwise
    */
   public boolean isSelected(int line) {
      JGCheckBoxRenderer checkbox = (JGCheckBoxRenderer)myCheckBox.getRenderer();
      // Only text exactly equal to the renderer's checked value counts as selected. Any other
      // text, including the unchecked value, reads as unchecked.
      return getLine(line).equals(checkbox.getCheckedValue());
   } // isSelected
   
   
   /**
    * Sets the checked state of the given line.
    */
   public void setSelected(int line, boolean flag){
      setSelected(line, flag, true);
   } // setSelected


   /**
    * Sets the checked state of the given line.
    */
   public void setSelected(int line, boolean flag, boolean updateContentCache){
      JGCheckBoxRenderer checkbox = (JGCheckBoxRenderer)myCheckBox.getRenderer();
      if(flag){
         setText(checkbox.getCheckedValue(), line, updateContentCache);
      }
      else{
         setText(checkbox.getUncheckedValue(), line, updateContentCache);
      }
   } // setSelected


   /**
    * Sets the font of this component.
    * @param f new font
    */
   public void setFont(final Font f){
   	// The no-argument constructor leaves myCheckBox null until read() creates it, so a font set
   	// before that point is ignored.
   	if(myCheckBox == null){
   		return;
   	}
      new JGSwingCmd() { public void run() {
         myCheckBox.setFont(f);
      }}.go();
      setSizeHints();
   } // setFont


   /**
    * Sets the size hints on the swing thread.
    */
   private void setSizeHints() {
      // myCheckBox is null until a constructor with text or read() has run, and getCellHeight()
      // needs a GUI. Without either, the hints are computed later from setMainFrame(), setLines()
      // or repaint().
      if(myCheckBox == null || getGui() == null){
      	return;
      }
      new JGSwingCmd(){
         public void run(){
            // recalculate size
            Insets insets = myCheckBox.getInsets();
            int standardHeight = getCellHeight();
            myCheckBox.getEditor().setPreferredSize(null);
            myCheckBox.getEditor().setMaximumSize(null);
            Dimension preferredEditorSize;
            // If the preferred size cannot be computed, the size hints are left unchanged.
            try{
               preferredEditorSize = myCheckBox.getEditor().getPreferredSize(); 
            }
            catch(NullPointerException npe){
               // preferred size not accessible
               return;
            }
            preferredEditorSize.height = standardHeight;
            myCheckBox.getEditor().setPreferredSize(preferredEditorSize);
            myCheckBox.getRenderer().setPreferredSize(preferredEditorSize);
            // With 3 lines of 18 px and top and bottom insets of 1, the height is 3*18+2 = 56.
            int height = getLineCount() * standardHeight
               + insets.top + insets.bottom;
            int width = (preferredEditorSize.width)
               + insets.left + insets.right;
           
            // Minimum, maximum and preferred sizes are all the same, which pins the area to
            // exactly this size.
            myCheckBox.setMaximumSize(new Dimension(width, height));
            myCheckBox.setMinimumSize(new Dimension(width, height));
            myCheckBox.setPreferredSize(new Dimension(width, height));
            setSize(myCheckBox.getMinimumSize());
         }
      }.goLater();
   } // setSizeHints


   /**
    * Adds a KeyListener to this control.
    */
   public void addKeyListener(KeyListener l) {
      Checker.assertSwingThread();
      myCheckBox.addKeyListener(l);
   } // addKeyListener


   /**
    * Is called, when a state change occurs in the checkbox.
    */
   public void stateChanged() {
      if (getMainFrame() != null
           && getMainFrame().getInputManager() != null) {
         // call after-field
         new JGSwingCmd(){ public void run(){
            // Run through goOutside(), like the after-field call on the down key.
            getMainFrame().getInputManager().syncAndFireAfterField();
         }}.goOutside();
      }
   } // stateChanged
   
   
   /**
    * Sets the type code of the corresponding table column.
    * @param typeToken type code of corresponding table column
    */
   public void setDbType(String typeToken){
   	super.setDbType(typeToken);
      // check if yes/no or number checkbox
      if(getDbType() == 0){
         // y/n checkbox
         ((JGCheckBoxEditor)myCheckBox.getEditor()).setYesNoValues("y", "n");
         ((JGCheckBoxEditor)myCheckBox.getRenderer()).setYesNoValues("y", "n");
      }
      else{
         // 1/0 checkbox
         ((JGCheckBoxEditor)myCheckBox.getEditor()).setYesNoValues("1", "0");
         ((JGCheckBoxEditor)myCheckBox.getRenderer()).setYesNoValues("1", "0");
      }
   } // setDbType


   // inner class
   //----------------------------------------------------------
   /** Icon for check box. */
   public static class CheckBoxIcon implements Icon, UIResource {
      private Color myFocusedBackgroundColor;
   	public CheckBoxIcon(Color focusedBackgroundColor){
         // A null colour falls back to the window colour, which is also the unfocused fill.
         myFocusedBackgroundColor
            = (focusedBackgroundColor != null) ?
                 focusedBackgroundColor : SystemColor.window;
      } // constructor

      public void paintIcon(Component c, Graphics g, int x, int y) {
         JCheckBox cb = (JCheckBox) c;
         ButtonModel model = cb.getModel();

         // outer shade (3D look)
         if (!cb.isBorderPaintedFlat()) {
            g.setColor(UIManager.getColor("CheckBox.background"));
            // The box is drawn as two nested sunken rectangles 1 px apart, with a 9 px inner field
            // at offset 2.
            g.fill3DRect(x, y, csize, csize, false);
            g.setColor(UIManager.getColor("CheckBox.shadow"));
            g.fill3DRect(x + 1, y + 1, csize - 2, csize - 2, false);
            // inner field
            if (c.hasFocus()) {
               g.setColor(myFocusedBackgroundColor);
            }
            else {
               g.setColor(SystemColor.window);
            }
            g.fillRect(x + 2, y + 2, csize - 4, csize - 4);
         }
         else { // paint flat box
            g.setColor(UIManager.getColor("CheckBox.shadow"));
            g.drawRect(x + 1, y + 1, csize - 3, csize - 3);
            // inner field

            if (!model.isEnabled()) {
               g.setColor(UIManager.getColor("CheckBox.disabledBackground"));
            }
            else if (model.isPressed() && model.isArmed()) {
               g.setColor(UIManager.getColor("CheckBox.background"));
            }
            else { // mouse is outside
               g.setColor(UIManager.getColor("CheckBox.highlight"));
            }
            g.fillRect(x + 2, y + 2, csize - 4, csize - 4);
         } // if

         // paint checkmark
         if (model.isSelected()) {
            // Every checkmark pixel lies between offsets 3 and 9, inside the 13 px box.
            g.setColor(Color.black);
            g.drawLine(x + 9, y + 3, x + 9, y + 3);
            g.drawLine(x + 8, y + 4, x + 9, y + 4);
            g.drawLine(x + 7, y + 5, x + 9, y + 5);
            g.drawLine(x + 6, y + 6, x + 8, y + 6);
            g.drawLine(x + 3, y + 7, x + 7, y + 7);
            g.drawLine(x + 4, y + 8, x + 6, y + 8);
            g.drawLine(x + 5, y + 9, x + 5, y + 9);
            g.drawLine(x + 3, y + 5, x + 3, y + 5);
            g.drawLine(x + 3, y + 6, x + 4, y + 6);
         }
      } // paintIcon

      public int getIconWidth() {
         return csize;
      }

      public int getIconHeight() {
         return csize;
      }

      /**
       * Width and height are both 13 px. The checkmark offsets above assume this size.
       */
      private final static int csize = 13;
   } // inner class CheckBoxIcon


   /**
    * Recomputes the size hints and repaints this component.
    */
   public void repaint(){
      Checker.assertSwingThread();
      // The size is recomputed first, so a changed label or font is painted at its new size.
      setSizeHints();
      super.repaint();
   } // repaint


} // class
