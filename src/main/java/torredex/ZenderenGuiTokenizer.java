/*
 * Splits every line at commas and equals signs into one flat token vector and keeps double quotes;
 * empty fields between adjacent delimiters vanish, so "a=,b" gives a and b.
 */
package torredex;

import java.util.StringTokenizer;
import java.util.Vector;

public class ZenderenGuiTokenizer {

	Vector tokens = new Vector();

	public ZenderenGuiTokenizer(Vector tobetokenized) {
		for (int i = 0; i < tobetokenized.size(); ++i) {
			String line = tobetokenized.elementAt(i).toString();
			StringTokenizer guiTokenizer = new StringTokenizer(line, ",=");
			while (guiTokenizer.hasMoreElements()) { 
				tokens.addElement(guiTokenizer.nextElement());
			}
		}
	}

}
