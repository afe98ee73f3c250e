package garvinia;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI of JGTextRenderer: a cell that is not being edited shows its text like a text field,
 * i.e. only echo characters when the renderer has an echo char (password fields).
 */
public class JGBasicLabelUI extends BasicLabelUI
{
   private JGTextRenderer myRenderer;

   public JGBasicLabelUI(JGTextRenderer renderer)
   {
      myRenderer=renderer;
   }

   protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon,
                             Rectangle viewR, Rectangle iconR, Rectangle textR)
   {
      if (myRenderer.getEchoChar()!='\000' && text!=null)
      {
         char[] echo=new char[text.length()];
         Arrays.fill(echo,myRenderer.getEchoChar());
         text=new String(echo);
      }
      return super.layoutCL(label,fontMetrics,text,icon,viewR,iconR,textR);
   }
}
