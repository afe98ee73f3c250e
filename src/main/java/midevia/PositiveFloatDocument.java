/*
 * Lets a text field hold only text that parses as a float of at least zero: each insert is
 * applied, the whole text is parsed, and the insert is undone if parsing fails or gives a negative
 * value.
 */
package midevia;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

class PositiveFloatDocument extends PlainDocument
{
   public void insertString(int offs,String str,AttributeSet attributes)
   {
      try
      {
         super.insertString(offs,str,attributes);

         float value = Float.parseFloat(super.getText(0,super.getLength()));

         if (value < 0) super.remove(offs,str.length());
      } /* try */
      catch(Exception ex)
      {
         try
         {
            super.remove(offs,str.length());
         } /* try */
         catch(Exception lio_ex)
         {
            /* do nothing */
         } /* catch */
      } /* catch */
   }
}
