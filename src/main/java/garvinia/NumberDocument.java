package garvinia;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

/**
 * A document which allows only the input of numbers.
 */
public class NumberDocument extends PlainDocument {
	private int minValue;
	private int maxValue;
	
	public NumberDocument(int minValue, int maxValue) {
		super();
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

    public void insertString(int offs, String newText, AttributeSet a) {
      try {
 	      // Any inserted text that is not an integer throws. The exception is swallowed, so the
 	      // input is ignored.
 	      long num = newText.equals("-") && minValue < 0 ? 0 : Integer.parseInt(newText);
         super.insertString(offs, newText, a);
         String text = super.getText(0, super.getLength());
         if (text.equals("-")) return;
         try {
            num = Integer.parseInt(text);
         } catch (NumberFormatException nfe) {
            super.remove(offs, newText.length());
            return;
         }
         // A value that can no longer reach minValue..maxValue by typing more digits has the
         // just-inserted text taken out again.
         if ((num >= 0 && num > maxValue) || (num < 0 && num < minValue)) 
         	super.remove(offs, newText.length());
       }
       catch(Exception ex) {}
    }
}
