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
 	      long num = Integer.parseInt(newText);
         super.insertString(offs, newText, a);
         String text = super.getText(0, super.getLength());
         if (text.equals("-")) return;
         num = Integer.parseInt(text);
         // A value outside minValue..maxValue has the just-inserted text taken out again.
         if (num < minValue || num > maxValue) 
         	super.remove(offs, newText.length());
       }
       catch(Exception ex) {}
    }
}
