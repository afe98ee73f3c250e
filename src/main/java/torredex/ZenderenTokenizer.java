/*
 * Works like ZenderenGuiTokenizer but also splits at double quotes, so name="a,b" yields name, a
 * and b in one flat vector.
 */
package torredex;

import java.util.StringTokenizer;
import java.util.Vector;

public class ZenderenTokenizer {

	Vector tokens = new Vector();
	
	
	public ZenderenTokenizer(Vector tobetokenized) {
		for (int i = 0; i < tobetokenized.size(); ++i) {
			String line = tobetokenized.elementAt(i).toString();
			StringTokenizer tokenizer = new StringTokenizer(line, "\",=");
			while (tokenizer.hasMoreElements()) { 
				tokens.addElement(tokenizer.nextElement());
			}
		}
	}

}
