/*
 * Wraps an SSBar in a PduiControl so that a progress value and a label can be shown, edited
 * through a property sheet, copied and written to or read from a stream. Text given to setText may
 * start with an integer followed by PROGRESS_TEXT_SEPARATOR. The number sets the bar value, or
 * turns on indeterminate mode when it is negative, and the rest becomes the label, which is
 * translated and then fitted to the control width. write and read must keep the same field order:
 * label, scalable, placeholder, bold and indeterminate flags, two RGB ints, then a font line.
 * getProperties builds editor controls and changedProperty applies their values by property name,
 * so the name strings in both methods must match.
 */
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
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;
import garvinia.JGSwingCmd;
import garvinia.SSBar;

/**
 * Keeps its editable state in the fields below and its visible state in the SSBar, which is the
 * component handed out by getComponent.
 */
public class PduiProgressBar extends PduiControl implements Cloneable
{
   /**
    * Every color, font, value and orientation accessor works on this bar. It is null on an
    * instance made by the package-private constructor until read creates it, which is why getText
    * checks for null.
    */
   private SSBar myProgressBar;
   /**
    * Holds the label part of the last text given to setText, without the numeric prefix and before
    * translation. write stores this value and getText returns it.
    */
   private String myLabelText;
   /**
    * Set from the "Platzhalter:" property. When it is true, leaving design time paints the
    * foreground in the control color.
    */
   private boolean myIsPlaceholder;
   private boolean myIsBold;
   /**
    * Returned by allowsResize for every direction. Both constructors set it to true and read
    * restores it from the stream.
    */
   private boolean myIsScalable;
   /**
    * The foreground color set by the int constructor. clone gives this color to the copy when the
    * foreground was not changed.
    */
   private Color myDefaultColor;
   /**
    * While this is true, setText keeps the bar indeterminate whatever number is passed.
    */
   private boolean myIsIndeterminated;

   /**
    * Separates the numeric prefix from the label. For example, "30" + separator + "30 %" gives a
    * bar value of 30 and the label "30 %".
    */
   static final String PROGRESS_TEXT_SEPARATOR =
      new Character('\u001b').toString();

   /**
    * @return The cloned PduiProgressBar.
    */
   public Object clone()
   {
      // super.clone copies the state, then the bar is replaced so that the copy does not share its
      // Swing component or its listeners with the original.
      Checker.assertSwingThread();
      PduiProgressBar result = (PduiProgressBar) super.clone();
      result.myProgressBar = new SSBar();
      if (Gui.getOptions().inputFont != null)
         result.myProgressBar.setFont(Gui.getOptions().inputFont);

      // Registers the clone, not the original, as the mouse listener of the new bar.
      result.myProgressBar.addMouseMotionListener(result);
      result.myProgressBar.addMouseListener(result);
      result.myProgressBar.setOrientation(myProgressBar.getOrientation());
      // Only the flag is copied. The font is carried over below only when the font was marked as
      // changed.
      result.myIsBold = myIsBold;

      // A changed background is copied. Otherwise the system control color is applied and the flag
      // is cleared afterwards, so the copy still counts as unchanged.
      if (isControlBackgroundChanged())
      {
         result.setControlColor(myProgressBar.getBackground(), null);
      }
      else
      {
         result.setControlColor(SystemColor.control, null);
         result.setControlBackgroundChanged(false);
      }

      // Same rule as the background, except that an unchanged foreground falls back to
      // myDefaultColor.
      if (isControlForegroundChanged())
      {
         result.setControlColor(null, myProgressBar.getForeground());
      }
      else
      {
         result.setControlColor(null, myDefaultColor);
         result.setControlForegroundChanged(false);
      }

      if (isControlFontChanged())
      {
         result.setFont(myProgressBar.getFont());
         result.setControlFontChanged(true);
      }
      return result;
   }// clone()

   /**
    * The field order must match read exactly. read reads the placeholder, bold, color and font
    * fields only for protocol versions 5, 15 and 34 and later.
    */
   public void write(OutputStream out) throws IOException
   {
      super.write(out);

      // Only the label is stored, without the numeric prefix. After read, setText gets text
      // without a separator, so the bar value starts at 0.
      GarviNia.writeString(out, myLabelText, getBuilder().getCharset());

      GarviNia.writeBool(out, myIsScalable);

      GarviNia.writeBool(out, myIsPlaceholder);

      GarviNia.writeBool(out, myIsBold);

      GarviNia.writeBool(out, myIsIndeterminated);

      // 0 means "unchanged" and read skips it. An opaque color never has a getRGB of 0, because
      // its alpha byte is 255.
      if (isControlBackgroundChanged())
      {
         GarviNia.writeInt(out, myProgressBar.getBackground().getRGB());
      }
      else
      {
         GarviNia.writeInt(out, 0);
      }
      if (isControlForegroundChanged())
      {
         GarviNia.writeInt(out, myProgressBar.getForeground().getRGB());
      }
      else
      {
         GarviNia.writeInt(out, 0);
      }

      // Writes "name,style,size", for example "Dialog,1,12", or the word "default". read splits
      // this line back into a Font.
      if (isControlFontChanged())
         GarviNia.println(out, myProgressBar.getFont().getFontName() + "," +
            myProgressBar.getFont().getStyle() + "," + myProgressBar.getFont()
               .getSize());
      else
         GarviNia.println(out, "default");

      // Turns extension 45 on and then back to 0, matching the calls in read for protocol 45 and
      // later.
      if (out instanceof JGOutputStream)
         ((JGOutputStream)out).useExtension(45);
      
      if (out instanceof JGOutputStream)
         ((JGOutputStream)out).useExtension(0);

   }// write(OutputStream out)

   /**
    * Must run on the Swing thread. It creates a new bar, restores the fields in write order and
    * then applies the label last.
    */
   protected void read(JGInputStream in) throws IOException
   {
      super.read(in);


      Checker.assertSwingThread();

      // The label is read first because it comes first in the stream. It is applied only at the
      // end, once font, bold and indeterminate state are set, so the width fitting uses the final
      // font.
      String text = in.readString();
      myProgressBar = new SSBar();
      if (Gui.getOptions().inputFont != null)
         myProgressBar.setFont(Gui.getOptions().inputFont);


      myIsScalable = in.readBool();

      // Older streams lack these flags, so they keep their defaults: false for the placeholder,
      // and false for bold because of Java field initialization.
      if (in.getProtocol() >= 5)
         myIsPlaceholder = in.readBool();

      if (in.getProtocol() >= 15)
         myIsBold = in.readBool();

      myIsIndeterminated = in.readBool();
      
      Color bgColor = null;
      Color fgColor = null;
      Font ctrlFont = null;
      // Colors and font exist only from protocol 34 on. An int of 0 leaves that color at the bar's
      // own default.
      if (in.getProtocol() >= 34)
      {
         int tempInt = in.readInt();
         if (tempInt != 0)
            bgColor = new Color(tempInt);
         tempInt = in.readInt();
         if (tempInt != 0)
            fgColor = new Color(tempInt);

         String tempProperty = in.readToken();
         if (!tempProperty.equals("default"))
         {
            // tempFlag takes the larger of the comma index and the index of "null". It is negative
            // only when the token contains neither, which means a font name was split at a blank.
            // For example, the tokens "Times", "New" and "Roman,0,12" are joined into "Times New
            // Roman,0,12".
            int temp1 = tempProperty.indexOf(',');
            int temp2 = tempProperty.indexOf("null");
            int tempFlag;
            if (temp1 > temp2)
               tempFlag = temp1;
            else
               tempFlag = temp2;

            // font names may contain blanks: read tokens until the separator shows up
            while (tempFlag < 0)
            {
               tempProperty = tempProperty + " " + in.readToken();
               tempFlag = tempProperty.indexOf(',');
            }
            // The literal "null" leaves ctrlFont null, and setFont(null) is then called with it.
            if (!tempProperty.equals("null"))
            {
               // nextToken(",") also makes the comma the delimiter for the later nextToken() call.
               // So "Dialog,1,12" gives the name Dialog, style 1 and size 12. A non-numeric style
               // or size throws NumberFormatException, and read does not catch it.
               StringTokenizer token = new StringTokenizer(tempProperty);
               String name = token.nextToken(",");
               int style = Integer.parseInt(token.nextToken(","));
               int size = Integer.parseInt(token.nextToken());
               ctrlFont = new Font(name, style, size);
            }
            setFont(ctrlFont);
            setControlFontChanged(true);
         }
         // Colors are applied after the font and only when they were stored as non-zero.
         if (bgColor != null)
            setControlColor(bgColor, null);
         if (fgColor != null)
            setControlColor(null, fgColor);
      }

      myProgressBar.addMouseListener(this);
      myProgressBar.addMouseMotionListener(this);
      // The bar's indeterminate state is set before setText, which checks the same flag.
      myProgressBar.setIndeterminate(myIsIndeterminated);
      setBold(myIsBold);

      setText(text);
      // Pushes the stored shape size onto the newly created bar.
      setShape(getShape());
      if (in.getProtocol() >= 45)
      {
         in.useExtension(45);
      }
      
      if (in.getProtocol() >= 45)
      {
         in.useExtension(0);
      }
   }

   /**
    * Creates a progress bar with the defined minimum and maximum.
    */
   public PduiProgressBar(int min, int max)
   {
      // Must run on the Swing thread.
      Checker.assertSwingThread();
      myIsPlaceholder = false;

      myProgressBar = new SSBar();
      // Sets the range that later setText values are applied against. The sample value 30 assumes
      // the range allows it.
      myProgressBar.setMinimum(min);
      myProgressBar.setMaximum(max);

      if (Gui.getOptions().inputFont != null)
         myProgressBar.setFont(Gui.getOptions().inputFont);

      myProgressBar.addMouseListener(this);
      myProgressBar.addMouseMotionListener(this);
      // Adds an attribute marking this control as a progress bar.
      addAttribute("_isProgressBar");
      myIsBold = false;

      // Starts with sample text. The separator is at index 2, "30" parses to 30 and becomes the
      // bar value, and setText below then takes "30 %" as the label.
      myLabelText = 30 + PROGRESS_TEXT_SEPARATOR + "30 %";
      int seperatorIndex =
         myLabelText.indexOf(PduiProgressBar.PROGRESS_TEXT_SEPARATOR);
      if (seperatorIndex >= 0)
      {
         String percentString = myLabelText.substring(0, seperatorIndex);
         try
         {
            int myTryPercent = Integer.parseInt(percentString);
            myProgressBar.setValue(myTryPercent);
         }
         catch (NumberFormatException nfe)
         {
            nfe.printStackTrace();
         }
      }
      else
      {
         myProgressBar.setValue(0);
      }
      setText(myLabelText);
	  
      myIsScalable = true;

      // Pins the current minimum size. changedProperty clears it again on a font change. The shape
      // becomes at least 10 by 10, otherwise the minimum width plus 2 and the minimum height plus
      // 1.
      myProgressBar.setMinimumSize(myProgressBar.getMinimumSize());
      Rectangle shape = getShape();
      shape.width =
         Math.max(10, myProgressBar.getMinimumSize().width + 2);
      shape.height =
         Math.max(10, myProgressBar.getMinimumSize().height + 1);
      setShape(shape);

      // Both flags are set, so write stores these colors even before the user changes anything.
      myDefaultColor = new Color(0, 128, 255);
      setControlColor(SystemColor.control, myDefaultColor);
      setControlBackgroundChanged(true);
      setControlForegroundChanged(true);
      myProgressBar.setIndeterminate(myIsIndeterminated);

   }// PduiProgressBar(int min, int max)

   /**
    * Creates an empty PduiProgressBar; the bar itself is set up by read().
    */
   PduiProgressBar()
   {
      // The bar stays null here; read creates it.
      myIsPlaceholder = false;

      myIsScalable = true;
   }

   public void setText(String text)
   {
      // For example, "-1" + separator + "Busy" gives value 0, indeterminate mode and the label
      // "Busy". If the prefix is not a number, the previous label is kept but is still fitted
      // below. Text without a separator becomes the whole label, sets value 0 and leaves
      // indeterminate mode as it was.
      int seperatorIndex = text.indexOf(PduiProgressBar.PROGRESS_TEXT_SEPARATOR);
      if (seperatorIndex >= 0)
      {
         String percentString = text.substring(0, seperatorIndex);
         try
         {
            int myTryPercent = Integer.parseInt(percentString);
            if ((myTryPercent < 0) || myIsIndeterminated)
            {
               myProgressBar.setValue(0);
               myProgressBar.setIndeterminate(true);
            }
            else
            {
               myProgressBar.setValue(myTryPercent);
               myProgressBar.setIndeterminate(false);
            }
            myLabelText = text.substring(seperatorIndex + 1);
         }
         catch (NumberFormatException nfe)
         {
         } // not a number: the previous label text is kept
      }
      else
      {
         myLabelText = text;
         myProgressBar.setValue(0);
      }

      Checker.assertSwingThread();

      // At design time the shape only grows, up to the bar's minimum width plus 2, and never goes
      // below 10.
      if (isDesignTime())
      {
         Rectangle shape = getShape();

         shape.width =
            Math.max(myProgressBar.getMinimumSize().width + 2, shape.width);
         if (shape.width < 10)
            shape.width = 10;
         setShape(shape);
      }
      FontMetrics fm =
         myProgressBar.getFontMetrics(myProgressBar.getFont());
      // Measures the translated label against the shape width minus the insets.
      String translation = Gui.getOptions().translationTable.translate(myLabelText);
      int maxWidth =
         (int) getShape().getWidth() - getInsets().left -
            getInsets().right;

      int newWidth = fm.stringWidth(translation);
      int origWidth = fm.stringWidth(text);
      // The text counts as too long only if it exceeds both the available width and the width of
      // the raw text, which includes the prefix. With maxWidth 100, a translation of 150 and raw
      // text of 120, the text is too long.
      boolean toLong =
         ((newWidth > maxWidth) && (newWidth > origWidth));

      if (!toLong)
      {
         myProgressBar.setString(translation);
         return;
      }

      // Find a resonable font size - try to fit the text on the
      // progress bar by scaling the font size.
      double scale = (double) maxWidth / (double) newWidth;
      // With maxWidth 100, newWidth 150 and a 12 pt font, the new size is floor(12 × 0.667) = 8,
      // raised to minFontSize if it is smaller. The smaller font stays on the bar for later calls.
      double newSize = Math.floor(myProgressBar.getFont().getSize2D() * scale);
      newSize = Math.max(newSize, Gui.getOptions().minFontSize);
      Font result = myProgressBar.getFont().deriveFont((float) newSize);

      myProgressBar.setFont(result);

      newWidth =
         myProgressBar.getFontMetrics(result).stringWidth(translation);
      toLong = ((newWidth > maxWidth) && (newWidth > origWidth));

      if (!toLong)
      {
         myProgressBar.setString(translation);
         return;
      }

      // Last resort: characters are dropped one at a time and the text is re-measured with the
      // width of "..." added, until it fits or is empty. The tooltip is set only on this path, so
      // an earlier tooltip remains after later text that fits.
      int tailWidth =
         myProgressBar.getFontMetrics(result).stringWidth("...");

      // As last resort truncate chars - set a tool tip text showing the
      // full text
      myProgressBar.setToolTipText(translation);

      while ((newWidth > maxWidth) && (newWidth > origWidth) && (translation.length() > 0))
      {
         translation = translation.substring(0, translation.length() - 1);
         newWidth = myProgressBar.getFontMetrics(result).stringWidth(translation) + tailWidth;
      }
      myProgressBar.setString(translation + "...");

   }// setText()

   public JComponent getComponent()
   {
      return myProgressBar;
   }// getComponent()

   /**
    * The direction is ignored.
    */
   public boolean allowsResize(int direction)
   {
      return myIsScalable;
   }// allowsResize(int direction)

   public void setShape(Rectangle shape)
   {
      // A null shape is ignored.
      if (shape == null)
         return;

      super.setShape(shape);

      Dimension newSize = new Dimension(shape.width, shape.height);

      // The bar gets both its size and its preferred size from the shape.
      myProgressBar.setSize(newSize);
      myProgressBar.setPreferredSize(newSize);

   }// setShape(Rectangle shape)

   protected void setDefaultBorder()
   {
      // At design time, a bar whose string is empty gets a black highlight instead of the default
      // border.
      if (isDesignTime() && "".equals(myProgressBar.getString()))
      {
         highlight(true, Color.black);
      }
      else
      {
         super.setDefaultBorder();
      }
   }// setDefaultBorder

   /**
    * get a list of properties
    */
   public ArrayList getProperties()
   {
      // Each call builds new editor controls and listeners. changedProperty matches them back only
      // by name, so these names must stay identical to the ones compared there.
      final ArrayList list = super.getProperties();
      // Marked as changed and user-editable. It edits the label without the numeric prefix.
      list.add(new PduiProperty("Text:", new PduiEditText(myLabelText),
         true, true));

      // Offers the two choices "Ja" and "Nein". changedProperty treats only "Ja" as true.
      PduiBasicTable table = new PduiBasicTable(1, new String[][]
                                                               {
                                                                  {
                                                                     "Ja"
                                                                  },
                                                                  {
                                                                     "Nein"
                                                                  }});
      PduiMatchedEdit control = new PduiMatchedEdit(table, 4);
      control.setFreeEditable(false);

      if (myIsPlaceholder)
         control.setText("Ja");
      else
         control.setText("Nein");

      list.add(new PduiProperty("Platzhalter:", control));

      //Background and Foreground Color
      final PduiButton bgColorChooser =
         new PduiButton("Change Background");

      // The button shows the color as its own background. The listener stores the chosen color
      // there and marks the property changed, and changedProperty reads it back from the button.
      // Cancelling the dialog returns null and changes nothing.
      bgColorChooser.setBackgroundColor(getBackgroundColor());
      final PduiProperty bgColorChooserProperty =
         new PduiProperty("Background Color:", bgColorChooser, false);

      bgColorChooser.addActionListener(new PduiActionListener()
      {
         public void actionOccured(PduiControl c, long d)
         {
            Color bgColor =
               JColorChooser.showDialog(getComponent(),
                  "Choose Background Color", getBackgroundColor());
            //the change between the actual background color and the new
            //background color

            if (bgColor != null)
            {
               bgColorChooser.setBackgroundColor(bgColor);
               bgColorChooserProperty.setPropertyChanged(true);
            }
         }// actionOccured
      });

      list.add(bgColorChooserProperty);
      final PduiButton fgColorChooser =
         new PduiButton("Change Foreground");
      // The foreground is also carried as the button's background color, not its foreground.
      fgColorChooser.setBackgroundColor(getForegroundColor());
      final PduiProperty fgColorChooserProperty =
         new PduiProperty("Foreground Color:", fgColorChooser, false);

      fgColorChooser.addActionListener(new PduiActionListener()
      {
         public void actionOccured(PduiControl c, long d)
         {
            Color fgColor =
               JColorChooser.showDialog(getComponent(),
                  "Choose Foreground Color", getForegroundColor());
            //the change between the actual foreground color and the new
            //foreground color

            if (fgColor != null)
            {
               fgColorChooser.setBackgroundColor(fgColor);
               fgColorChooserProperty.setPropertyChanged(true);
            }
         }// actionOccured
      });

      list.add(fgColorChooserProperty);

      final PduiButton systemColorRestore =
         new PduiButton("System Color");
      final PduiProperty systemColorRestoreProperty =
         new PduiProperty("Restore Default Colors:",
            systemColorRestore, false);

      // This button only marks the property changed. changedProperty then calls
      // restoreDefaultColor.
      systemColorRestore.addActionListener(new PduiActionListener()
      {
         public void actionOccured(PduiControl c, long d)
         {
            systemColorRestoreProperty.setPropertyChanged(true);
         }// actionOccured
      });

      list.add(systemColorRestoreProperty);

      //font changer
      final PduiButton fontChanger = new PduiButton("Change Font");
      fontChanger.setFont(getFont());
      final PduiProperty fontChangerProperty =
         new PduiProperty("Change Font:", fontChanger, false);

      // The button's font carries the font chosen in PduiFontChooser, and changedProperty reads it
      // from there.
      fontChanger.addActionListener(new PduiActionListener()
      {
         public void actionOccured(PduiControl c, long d)
         {
            PduiFontChooser fontChooser =
               new PduiFontChooser(getFont());

            Font fnt = fontChooser.getChosenFont();

            //the change between the actual font and the new font
            if (fnt != null)
            {
               fontChanger.setFont(fnt);
               fontChangerProperty.setPropertyChanged(true);
            }
         }// actionOccured
      });
      list.add(fontChangerProperty);

      table = new PduiBasicTable(1, new String[][]
                                                {
                                                   {
                                                      "Ja"
                                                   },
                                                   {
                                                      "Nein"
                                                   }});
      control = new PduiMatchedEdit(table, 4);
      control.setFreeEditable(false);
      if (myIsBold)
         control.setText("Ja");
      else
         control.setText("Nein");
      list.add(new PduiProperty("Fett:", control));

      table = new PduiBasicTable(1, new String[][]
                                                {
                                                   {
                                                      "Horizontal"
                                                   },
                                                   {
                                                      "Vertikal"
                                                   }});
      control = new PduiMatchedEdit(table, 6);
      control.setFreeEditable(false);
      // Any orientation other than horizontal is shown as "Vertikal".
      if (myProgressBar.getOrientation() == SwingConstants.VERTICAL)
         control.setText("Vertikal");
      else
         if (myProgressBar.getOrientation() == SwingConstants.HORIZONTAL)
            control.setText("Horizontal");
         else
            control.setText("Vertikal");
      //default value!
      list.add(new PduiProperty("Text Ausrichtung:", control));

      table = new PduiBasicTable(1, new String[][]
                                                {
                                                   {
                                                      "Ja"
                                                   },
                                                   {
                                                      "Nein"
                                                   }});
      control = new PduiMatchedEdit(table, 4);
      control.setFreeEditable(false);
      if (myIsIndeterminated)
         control.setText("Ja");
      else
         control.setText("Nein");
      list.add(new PduiProperty("Unbestimmte Laufzeit:", control));

      return list;
   }// getProperties()

   /**
    * called when a property is changed by the user.
    */
   public void changedProperty(PduiProperty p)
   {
      // Dispatches on the property name. The color, restore and font branches clear the changed
      // flag after applying their value.
      super.changedProperty(p);

      if (p.getName().equals("Background Color:"))
      {
         Color tempColor =
            ((PduiButton) p.getEditControl()).getBackgroundColor();
         setBackgroundColor(tempColor);
         p.setPropertyChanged(false);
      }
      else
         if (p.getName().equals("Foreground Color:"))
         {
            Color tempColor =
               ((PduiButton) p.getEditControl()).getBackgroundColor();
            setForegroundColor(tempColor);
            p.setPropertyChanged(false);
         }
         else
            if (p.getName().equals("Restore Default Colors:"))
            {
               restoreDefaultColor();
               p.setPropertyChanged(false);
            }
            else
               if (p.getName().equals("Change Font:"))
               {
                  Rectangle shape = getShape();
                  Font tempFont =
                     ((PduiButton) p.getEditControl()).getFont();
                  setFont(tempFont);
                  // Clearing the pinned minimum lets the bar compute a new one from the new font.
                  // The height follows that minimum, while the width only grows.
                  myProgressBar.setMinimumSize(null);
                  shape.height =
                     Math.max(10, myProgressBar.getMinimumSize().height + 1);
                  shape.width =
                     Math.max(myProgressBar.getMinimumSize().width, shape.width);
                  setShape(shape);
                  p.setPropertyChanged(false);
               }
               else
                  if (p.getName().equals("Text:"))
                  {
                     // Applies the text only when it differs from the current label. The change is
                     // recorded with code 7 only while the main frame is connected.
                     if (!getText().equals(((PduiEditText) p.getEditControl()).getText()))
                     {
                        setText(((PduiEditText) p.getEditControl()).getText());

                        // only record changes when connected
                        if (getMainFrame().isConnected())
                        {
                           getMainFrame().getChangeLogger().recordChange(getControlID(), getText(), 7);
                        }
                     }
                  }
                  else
                     if (p.getName().equals("Platzhalter:"))
                     {
                        // Takes effect at the next setDesignTime call that leaves design time.
                        myIsPlaceholder =
                           ((PduiMatchedEdit) p.getEditControl()).getText()
                              .equals("Ja");
                     }
                     else
                        if (p.getName().equals("Fett:"))
                        {
                           setBold(((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"));
                        }
                        else
                           if (p.getName().equals("Text Ausrichtung:"))
                           {
                              String choice =
                                 ((PduiMatchedEdit) p.getEditControl()).getText();
                              // Any other choice leaves the orientation as it is.
                              if (choice.equals("Vertikal"))
                                 myProgressBar
                                    .setOrientation(SwingConstants.VERTICAL);
                              if (choice.equals("Horizontal"))
                                 myProgressBar
                                    .setOrientation(SwingConstants.HORIZONTAL);
                           }
                           else
                              if (p.getName().equals("Unbestimmte Laufzeit:"))
                              {
                                 String choice =
                                    ((PduiMatchedEdit) p.getEditControl()).getText();
                                 // This also forces later setText calls to stay indeterminate.
                                 myIsIndeterminated =
                                    choice.equals("Ja");
                                 myProgressBar
                                    .setIndeterminate(myIsIndeterminated);
                              }
   }// changedProperty(PduiProperty p)

   /**
    * sets the background color of the progress bar
    * 
    * @param color
    *           The color to be set as background.
    */
   public void setBackgroundColor(Color color)
   {
      // Sets the bar's background directly and marks it changed, while setForegroundColor goes
      // through setControlColor.
      myProgressBar.setBackground(color);
      setControlBackgroundChanged(true);
      repaint();
   }// setBackgroundColor(Color color)

   /**
    * gets the background color of the progress bar
    * 
    * @return The background color of the component.
    */
   public Color getBackgroundColor()
   {
      return myProgressBar.getBackground();
   }// getBackgroundColor()

   /**
    * sets the foreground color of the progress bar
    * 
    * @param color
    *           The foreground color of the progress bar.
    */
   public void setForegroundColor(Color color)
   {
      setControlColor(null, color);
      repaint();
   }// setForegroundColor(Color color)

   /**
    * gets the foreground color of the progress bar
    * 
    * @return The foreground color of the progress bar.
    */
   public Color getForegroundColor()
   {
      return myProgressBar.getForeground();
   }// getForegroundColor()

   /**
    * sets the font of the progress bar
    */
   public void setFont(Font font)
   {
      super.setFont(font);
      setControlFontChanged(true);
   }// setFont()

   /**
    * gets the current font.
    */
   public Font getFont()
   {
      return myProgressBar.getFont();
   }// getFont()

   /**
    * sets every color back to default
    */
   public void restoreDefaultColor()
   {
      // Clears both flags, so write stores 0 for both colors.
      setControlColor(SystemColor.control, SystemColor.controlText);
      setControlBackgroundChanged(false);
      setControlForegroundChanged(false);
   }//restoreDefaultColor

   /**
    * sets the text to bold
    */
   public void setBold(final boolean bold)
   {
      // The style and myIsBold are changed inside the JGSwingCmd. Other style bits are kept:
      // ITALIC (2) with bold becomes 3.
      new JGSwingCmd()
      {
         public void run()
         {
            myIsBold = bold;
            Font oldFont = myProgressBar.getFont();
            int style = oldFont.getStyle();
            if (bold)
               style |= Font.BOLD;
            else
               style &= ~Font.BOLD;
            myProgressBar.setFont(oldFont.deriveFont(style));
         }
      }.goLater();
   }// setBold()

   public int getTypeIdentifier()
   {
      // A fixed type number for this control.
      return 12;
   }// getTypeIdentifier

   public String getDescription()
   {
      return "Fortschrittsbalken";
   }// getDescription

   /**
    * set all properties to design time -> placeholders are hidden at run time
    * 
    * @param state
    */
   public void setDesignTime(boolean state)
   {
      super.setDesignTime(state);

      Checker.assertSwingThread();

      // At run time, a placeholder's foreground takes the control color.
      if (myIsPlaceholder && !isDesignTime())
         myProgressBar.setForeground(SystemColor.control);
   }// setDesignTime(boolean state)
   public String getText()
   {
      // Returns null before read has created the bar.
      if (myProgressBar == null)
         return null;
      else
         return myLabelText;
   } // getText()

   /**
    * set the colors from attributes, inverting them when the attributes
    * are reversed
    * 
    * @param attributes
    */
   public void setAttributes(DisplayAttributes attributes)
   {
      //here inverse color
      PduiOptions options = getOptions();
      // In reverse mode, the option colors are used when set. Otherwise each channel is inverted,
      // so (0,128,255) becomes (255,127,0) and any alpha is dropped. Outside reverse mode, the
      // current colors are applied again unchanged.
      Color background = myProgressBar.getBackground();
      Color foreground = myProgressBar.getForeground();

      if (attributes.isReverse())
      {
         if ((options != null) && (options.reverseBackground != null))
            background = options.reverseBackground;
         else
            background =
               new Color(255 - background.getRed(),
                  255 - background.getGreen(), 255 - background
                     .getBlue());

         if ((options != null) && (options.reverseForeground != null))
            foreground = options.reverseForeground;
         else
            foreground =
               new Color(255 - foreground.getRed(),
                  255 - foreground.getGreen(), 255 - foreground
                     .getBlue());
      }
      myProgressBar.setBackground(background);
      myProgressBar.setForeground(foreground);
   }// setAttributes(DisplayAttributes attributes)

   /**
    * get a special property by name, null if not found
    * @param name
    * @return the property with the given name, or null
    */
   public PduiProperty getControlProperty(String name)
   {
     // Builds the property list through getProperties and returns the first entry whose name is
     // equal, or null if none matches. Each call yields new property objects.
     PduiProperty retVal = null;

     ArrayList list = getProperties();
     for (int i = 0; i < list.size(); i++)
     {
       PduiProperty p = (PduiProperty)getProperties().get(i);
       String temp = p.getName();
       if (temp.equals(name))
       {
         retVal = p;
         break;
       }
     }

     return retVal;
   }

}// class PduiProgressBar
