package zenderen;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

// Unterklasse von PlainDocument, die die Eingabe von nicht-numerischen
// oder negativen Zeichen verbietet.

class PositivNumberDocument extends PlainDocument
{
	public void insertString(int offs, String str, AttributeSet a)
	{
		try
		{
			// Any text that is not an int, such as letters or a lone "-", is rejected silently
			// because the exception is swallowed.
			Integer.parseInt(str); // Fehler, falls nicht numerisch
			super.insertString(offs, str, a);
			// The whole text is checked, e.g. inserting "-3" in front of "7" gives "-37", which is
			// removed again.
			int value = Integer.parseInt(super.getText(0, super.getLength()));
			if (value<0)
				super.remove(offs, str.length()); // Eingabe rückgängig machen
		}
		catch (Exception ex)
		{}
	}
}
