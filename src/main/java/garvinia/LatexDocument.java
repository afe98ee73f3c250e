/*
 * Keeps styled text whose bold, italic and underline runs and dash-bulleted lines map to a small
 * subset of LaTeX. importLaTeX walks a LaTeX string one character at a time, turning the commands
 * it knows into attribute changes and appending each plain character through insertString. Every
 * insertion, and every removal not made inside a replace, passes the whitespace around the change
 * to correctRegion, which collapses double spaces and adds or removes newlines next to text and
 * dash bullets. getLaTeX reads the document back, opening and closing brace groups as attributes
 * change and wrapping lines that begin with a dash in an itemize block, while getHTML delegates to
 * Swing's MinimalHTMLWriter.
 */
package garvinia;

import java.awt.Color;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.MinimalHTMLWriter;

/**
 * A DefaultStyledDocument which imports and exports LaTeX
 * or HTML.
 *
 */
public class LatexDocument extends DefaultStyledDocument {	
	
	/**
	 * These are used only as distinct values, autoboxed and pushed on the open-group stack in
	 * getLaTeX; they are never combined as bits.
	 */
	private static final int	BOLD = 1,
											ITALIC = 2,
											UNDERLINED = 4;

	public LatexDocument() {
		super();
	}

	/**
	 * Appends to whatever the document already holds. A backslash followed by anything other than
	 * the eight recognised commands is dropped on its own, and the characters after it are
	 * inserted as text.
	 */
	public void importLaTeX(String content) {
		SimpleAttributeSet style = new SimpleAttributeSet();
		SimpleAttributeSet paragraphStyle = new SimpleAttributeSet();
		StyleConstants.setForeground(style, Color.black);
		StyleConstants.setSpaceAbove(paragraphStyle, 0);

		// Holds the names of open style groups, so each '}' turns off the style opened most
		// recently. A '}' with an empty stack pops nothing and changes no style.
		Stack styles = new Stack();
		
		// "\item " sets this to "-", which is prefixed to the next inserted character and then
		// cleared, so "\item x" becomes "-x".
		String lastBullet = "";
				
		try {
			for(int i=0; i < content.length(); i++) {
					if (content.charAt(i) == '\\') {
						if (i+8 < content.length() && 
							 content.substring(i, i+8).equals("\\textbf{")) {
							 StyleConstants.setBold(style, true);
							 styles.push("bold");
							 // Adding 7 plus the loop's i++ skips all eight characters of
							 // "\textbf{", so the next character read is the first one inside the
							 // braces; the other branches skip their command the same way.
							 i += 7;
						}
						else if (i+8 <= content.length() && 
							 content.substring(i, i+8).equals("\\textit{")) {
							 StyleConstants.setItalic(style, true);
							 styles.push("italic");
							 i += 7;
						}
						else if (i+11 <= content.length() && 
							 content.substring(i, i+11).equals("\\underline{")) {
							 StyleConstants.setUnderline(style, true);
							 styles.push("underline");
							 i += 10;
						}
						else if (i+15 <= content.length() && 
							 content.substring(i, i+15).equals("\\begin{itemize}")) {
							 // List begin and end markers are consumed without any output; list
							 // structure comes back only as "-" bullets.
							 i += 14;
						}
						else if (i+17 <= content.length() && 
							 content.substring(i, i+17).equals("\\begin{enumerate}")) {
							 i += 16;
						}
						else if (i+6 <= content.length() && 
							 content.substring(i, i+6).equals("\\item ")) {
							 lastBullet = "-";
							 i += 5;
						}
						else if (i+13 <= content.length() && 
							 content.substring(i, i+13).equals("\\end{itemize}")) {
							 i += 12;
						}
						else if (i+15 <= content.length() && 
							 content.substring(i, i+15).equals("\\end{enumerate}")) {
							 i += 14;
						}
					}
					else if (i+1 <= content.length() && 
						 content.substring(i, i+1).equals("}")) {
						 Object lastStyle = "";
						 if (!styles.empty()) lastStyle = styles.pop();
						 if (lastStyle.equals("bold"))
								 StyleConstants.setBold(style, false);
						 else if (lastStyle.equals("italic"))
								 StyleConstants.setItalic(style, false);
						 else if (lastStyle.equals("underline"))
								 StyleConstants.setUnderline(style, false);
					}
					else {
						// Each character is inserted on its own, so insertString's correction runs
						// after every one; a second space in a row, for example, is removed as
						// soon as it arrives.
						String insert = lastBullet + content.substring(i, i+1);
						insertString(getLength(), insert, style);
						lastBullet = "";				
					}
				}
			}
		catch(BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts normally, then widens the touched range across neighbouring spaces, newlines and
	 * dashes and lets correctRegion normalise it in insert mode, where newlines may be added.
	 */
	public void insertString(int offs, 
						String text, 
						AttributeSet attributes) throws BadLocationException {
		super.insertString(offs, text, attributes);
		int start = findDirtyStart(offs); 
		int end = findDirtyEnd(offs+text.length()); 
		correctRegion(start, end, true);
	}

	/**
	 * Scans back from pos-1 over spaces, newlines and dashes and returns the index of the first
	 * other character, which is included in the region, or 0. Example: text "ab \n-" with pos 5
	 * skips indices 4, 3 and 2 and returns 1.
	 */
	private int findDirtyStart(int pos) throws BadLocationException {
		if (pos <= 0) return pos;
		String s = getText(0, pos);
		pos--;
		while (pos>=0) {
			char c = s.charAt(pos);
			if (c != ' ' && c != '\n' && c != '-') break;
			pos--;
		}		
		return (pos<0)?0:pos;
	}

	/**
	 * Works like findDirtyStart in the forward direction: it starts one past pos, skips spaces,
	 * newlines and dashes, and clamps the result to getLength().
	 */
	private int findDirtyEnd(int pos) throws BadLocationException {
		if (pos>=getLength()) return pos;
		String s = getText(0, getLength());
		pos++;
		while (pos<getLength()) {
			char c = s.charAt(pos);
			if (c != ' ' && c != '\n' && c != '-') break;
			pos++;
		}		
		return (pos>=getLength())?getLength():pos;
	}
	
	/**
	 * An ordinary removal is corrected with insert=false, so correctRegion can only delete
	 * characters here, never add them.
	 */
	public void remove(int offset, int length) throws BadLocationException {
		remove(offset, length, false);
	}
		
	/**
	 * With replace=true the correction is skipped, because replace goes on to insertString, which
	 * corrects the combined region once.
	 */
	public void remove(int offset, 
								int length,
								boolean replace) throws BadLocationException {
		super.remove(offset, length);
		if (!replace) {
			int start = findDirtyStart(offset); 
			int end = findDirtyEnd(offset); 
			correctRegion(start, end, false);
		}
	}

	public void replace(int offset, 
							  int length,
							  String text,
							  AttributeSet attrs) throws BadLocationException {
		remove(offset, length, true);
		insertString(offset, text, attrs);
	}
	
	/**
	 * Walks start..end inclusive and compares each character with the previous one; an index at or
	 * past the end reads as '.', so the last real character is still followed by a comparison.
	 * nlCounter counts the newlines met in the region and is reset once a non-newline follows a
	 * newline.
	 */
	private void correctRegion(int start, int end, boolean insert) throws BadLocationException {
		char lastchar = '.';
		int nlCounter = 0;
		for(int i=start; i<=end; i++) {
			char c = '.';
			if (i < getLength()) c = getText(i, 1).charAt(0);
			if (c == '\n') nlCounter++;
			switch(lastchar) {
				case ' ' :
					// Remove double spaces
					if (c == ' ') {
						// Deleting through super bypasses this class's correction; i and end step
						// back because the text has shifted left by one.
						super.remove(i, 1);
						i--;
						end--;
					}
					break;
				// After a newline: a dash following an even count, or other text following an odd
				// count, calls for a fix. Example: "a\n\n-b" reaches '-' with a count of 2, so one
				// newline is removed, giving "a\n-b".
				case '\n' :
					boolean doit = false;
					switch (c) {
						case '\n' : 
							break;
						case '-' :
							if (nlCounter % 2 == 0) doit = true;
							break;
						default :
							if (nlCounter % 2 == 1) doit = true;
							break;
					}
					// In insert mode, text other than a dash gets one more newline, so "a\nb"
					// becomes "a\n\nb"; otherwise the newline before it is removed.
					if (doit) {
						if (insert && c != '-') {
							// Going through super avoids re-entering this correction; end grows by
							// one because the text has shifted right.
							super.insertString(i, "\n", new SimpleAttributeSet());
							nlCounter = 0;
							end++;
						} else {
							// Deletes the newline before i. i -= 2 plus the loop increment
							// revisits i-1, which now holds the current character, and c is
							// reloaded so lastchar is correct for that pass.
							super.remove(i-1, 1);
							i -= 2;
							nlCounter--;
							end--;
							c = '.';
							if (i >= 0) {c = getText(i, 1).charAt(0);}
						}
					} else if (c != '\n')
						nlCounter = 0;
					break;
			}
			lastchar = c;
		}
	}
	
	/**
	 * A dash right after a newline becomes "\item ", first opening an itemize block if none is
	 * open. Example: "\n-x" gives "\n\begin{itemize}\item x\end{itemize}".
	 */
	public String getLaTeX() {
		StringBuffer result = new StringBuffer("");
		Stack styles = new Stack();		
		boolean itemize = false;
		try {		
			char lastChar = 0;
			for(int i=0; i<getLength(); i++) {			
				char c = getText(i, 1).charAt(0);
				if (c == '-' && lastChar == '\n') {
					closeAllStyles(styles, result);
					if (!itemize) {
						result.append("\\begin{itemize}");
						itemize = true;
					}
					result.append("\\item ");
					c = 0;					
				}
				else if (c == '\n' && lastChar == '\n') {
					if (itemize) {						
						closeAllStyles(styles, result);
						result.append("\\end{itemize}");
					} 
					itemize = false;
					// Setting c to 0 drops the second newline and also resets lastChar, so a third
					// newline in a row is written out instead of being consumed.
					c = 0;					
				}
				// closeStyle pops every group above the target, so styles still active here are
				// closed as well; the open checks below then reopen them. Example: with bold then
				// italic open, bold ending writes "}}" followed by "\textit{".
				if (!isBold(i) &&
					 styles.contains(BOLD))
					 closeStyle(styles, BOLD, result);
				if (!isItalic(i) &&
							styles.contains(ITALIC))
					 closeStyle(styles, ITALIC, result);
				if (!isUnderlined(i) &&
							styles.contains(UNDERLINED))
					 closeStyle(styles, UNDERLINED, result);
				if (isBold(i) &&
					 !styles.contains(BOLD)) {
					 styles.push(BOLD);
					 result.append("\\textbf{");
				}
				if (isItalic(i) &&
					 !styles.contains(ITALIC)) {
					 styles.push(ITALIC);
					 result.append("\\textit{");
				}
				if (isUnderlined(i) &&
					 !styles.contains(UNDERLINED)) {
					 styles.push(UNDERLINED);
					 result.append("\\underline{");
				}
				
				if (c != 0) result.append(c);
				lastChar = c;				
			}
			closeAllStyles(styles, result);
			if (itemize) result.append("\\end{itemize}");
		}
		catch(BadLocationException ex) {
			ex.printStackTrace();
		}
		// Double quotes become single quotes, and %, &, # and _ are escaped after the whole text
		// is built; none of the generated commands contain those characters.
		String s = result.toString().replace('"', '\'');
		s = s.replace("%", "\\%");
		s = s.replace("&", "\\&");
		s = s.replace("#", "\\#");
		s = s.replace("_", "\\_");
		return s;
	}
	
	/**
	 * Writes one brace for each open group, then empties the stack; every closing brace is the
	 * same, so their order does not matter.
	 */
	private void closeAllStyles(Stack styles, StringBuffer s) {
		if (styles.contains(BOLD))
			s.append("}");
		if (styles.contains(ITALIC))
			s.append("}");
		if (styles.contains(UNDERLINED))
			s.append("}");
		styles.removeAllElements();		
	}
	
	/**
	 * Closes groups from the top down to and including the requested style; if that style is not
	 * on the stack, it ends with the stack empty.
	 */
	private void closeStyle(Stack styles, int style, StringBuffer s) {
		while (!styles.isEmpty()) {
			s.append("}");
			if (styles.pop().equals(style)) return;			
		}
	}
	
	/**
	 * Returns true if the character at position pos is bold.
	 */
	public boolean isBold(int pos) {
		// getCharacterElement picks the run containing pos; a missing attribute yields null, which
		// counts as false.
		return new Boolean(true).equals(
			getCharacterElement(pos)
			.getAttributes()
			.getAttribute(StyleConstants.Bold));		
	}
	
	public boolean isItalic(int pos) {
		return new Boolean(true).equals(
			getCharacterElement(pos)
			.getAttributes()
			.getAttribute(StyleConstants.Italic));
	}

	public boolean isUnderlined(int pos) {
		return new Boolean(true).equals(
			getCharacterElement(pos)
			.getAttributes()
			.getAttribute(StyleConstants.Underline));		
	}

	/**
	 * end is inclusive, hence a length of end-start+1; replace=false merges this flag into the
	 * existing attributes, so the other styles stay as they are.
	 */
	public void setBold(boolean flag, int start, int end) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setBold(attr, flag);
		setCharacterAttributes(start, end-start+1, attr, false);
	}

	public void setItalic(boolean flag, int start, int end) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setItalic(attr, flag);
		setCharacterAttributes(start, end-start+1, attr, false);
	}

	public void setUnderlined(boolean flag, int start, int end) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setUnderline(attr, flag);
		setCharacterAttributes(start, end-start+1, attr, false);
	}

	/**
	 * IOException and BadLocationException are caught and ignored, and whatever the writer
	 * produced is used as it stands.
	 */
	public String getHTML() {
		StringWriter out = new StringWriter();
		MinimalHTMLWriter html = new MinimalHTMLWriter(out, this);
		try {		
			html.write();
		} catch (IOException e1) {
		} catch (BadLocationException e1) {
		}		
		// Returns only the text between <body> and </body>, without the tags.
		String result = out.toString();
		result = result.substring(result.indexOf("<body>")+6, result.indexOf("</body>"));
		return result;
	}


}
