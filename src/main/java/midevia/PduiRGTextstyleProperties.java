/*
 * Shows three toggle buttons in a row for bold, italic and underline, and keeps a Font style bit
 * mask plus a separate underline flag in step with them. A click on any button reaches
 * actionPerformed, which flips the matching state and then passes the event on to the one
 * registered listener, renamed to the outer action command when one is set. setTextStyle and
 * setUnderlined go the other way: they write the state and update the buttons' selection, which
 * fires no action events, so the listener hears only user clicks.
 */
package midevia;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class PduiRGTextstyleProperties extends JComponent implements
                                                          ActionListener
{
   /**
    * Style bit mask in java.awt.Font terms (PLAIN, BOLD, ITALIC); underline is kept apart in
    * myIsUnderlined because Font styles have no underline bit.
    */
   private int myTextStyle;
   private boolean myIsUnderlined;

   private ActionListener myActionListener;
   private String myActionCommand;

   private JToggleButton myButtonBold;
   private JToggleButton myButtonItalic;
   private JToggleButton myButtonUnderlined;

   public PduiRGTextstyleProperties(int textStyle,
                                    boolean isUnderlined)
   {
      myTextStyle = textStyle;
      myIsUnderlined = isUnderlined;

      // XYLayout reports a fixed 0x0 size here, so the explicit preferred size set below is what
      // callers see.
      setLayout(new XYLayout(0,0));

      myButtonBold = createButton("stylebold.gif","Fettschrift","style bold",(myTextStyle & Font.BOLD) == Font.BOLD);
      myButtonItalic = createButton("styleitalic.gif","Kursivschrift","style italic",(myTextStyle & Font.ITALIC) == Font.ITALIC);
      myButtonUnderlined = createButton("styleunderlined.gif","unterstrichener Text","style underlined",myIsUnderlined);

      add("0,0",myButtonBold);
      // Offsets assume all three buttons are as wide as the bold button: each x is a multiple of
      // that width, written in XYLayout's "x,y" constraint form.
      add(myButtonBold.getPreferredSize().width + ",0",myButtonItalic);
      add((myButtonBold.getPreferredSize().width * 2) + ",0",myButtonUnderlined);
      setPreferredSize(new Dimension(myButtonBold.getPreferredSize().width * 3,myButtonBold.getPreferredSize().height));

      myActionCommand = null;
   }

   private JToggleButton createButton(String imagePath,String toolTipText,String actionCommand,boolean isSelected)
   {
      ImageIcon imageIcon = PduiRGFunctions.getImageIcon(imagePath);
      JToggleButton button = new JToggleButton(imageIcon);

      button.setMargin(new Insets(0,0,0,0));
      button.setToolTipText(toolTipText);
      button.setSelected(isSelected);

      button.addActionListener(this);
      button.setActionCommand(actionCommand);

      button.setFocusPainted(false);

      return button;
   }

   public void actionPerformed(ActionEvent e)
   {
    	if (((JToggleButton)e.getSource()).getActionCommand().equals("style bold"))
      {
         // The bit is known to be set, so subtracting Font.BOLD (1) clears it; e.g. style 3 (bold
         // italic) becomes 2.
         if ((myTextStyle & Font.BOLD) == Font.BOLD) myTextStyle-- ;
                                                else myTextStyle |= Font.BOLD;
      } /* if */

    	if (((JToggleButton)e.getSource()).getActionCommand().equals("style italic"))
      {
         // Same idea for Font.ITALIC (2): style 3 becomes 1, style 2 becomes 0.
         if ((myTextStyle & Font.ITALIC) == Font.ITALIC) myTextStyle -= 2;
                                                    else myTextStyle |= Font.ITALIC;
      } /* if */

    	if (((JToggleButton)e.getSource()).getActionCommand().equals("style underlined"))
      {
         myIsUnderlined = ! myIsUnderlined;
      } /* if */

      // Without a listener the state still changes; callers can read it later through getTextStyle
      // and isSetUnderlined.
      if (myActionListener != null)
      {
         if (myActionCommand != null)
         {
            // A fresh event keeps the source, id and modifiers but carries the outer command, so
            // the listener sees one command for all three buttons.
            ActionEvent ne = new ActionEvent(e.getSource(),e.getID(),myActionCommand,e.getModifiers());

            myActionListener.actionPerformed(ne);
         } /* if */
         else
         {
            myActionListener.actionPerformed(e);
         } /* if */
      } /* if */
   }

   public void setActionListener(ActionListener listener)
   {
      myActionListener = listener;
   }

   public void setActionCommand(String actionCommand)
   {
      myActionCommand = new String(actionCommand);
   }

   /**
    * Matches only the three inner commands, that is, events passed through unchanged when no outer
    * command is set.
    */
   public boolean isMyActionCommand(String actionCommand)
   {
      return myButtonBold.getActionCommand().equals(actionCommand) ||
             myButtonItalic.getActionCommand().equals(actionCommand) ||
             myButtonUnderlined.getActionCommand().equals(actionCommand);
   }

   public int getTextStyle()
   {
      return myTextStyle;
   }

   public boolean isSetUnderlined()
   {
      return myIsUnderlined;
   }

   public void setTextStyle(int textStyle)
   {
      myTextStyle = textStyle;

      myButtonBold.setSelected((myTextStyle & Font.BOLD) == Font.BOLD);
      myButtonItalic.setSelected((myTextStyle & Font.ITALIC) == Font.ITALIC);
   }

   public void setUnderlined(boolean isUnderlined)
   {
      myIsUnderlined = isUnderlined;

      myButtonUnderlined.setSelected(myIsUnderlined);
   }

   public void setEnabled(boolean value)
   {
      // JComponent.setEnabled does not reach child components, so each button is switched
      // explicitly.
      super.setEnabled(value);

      myButtonBold.setEnabled(value);
      myButtonItalic.setEnabled(value);
      myButtonUnderlined.setEnabled(value);
   }

} // CLASS PduiRGTextstyleProperties
