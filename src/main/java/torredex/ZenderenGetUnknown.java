/*
 * Collects, in input order, each section line whose keyword is not among the given keys, printing
 * each one as it is found; the keyword is the text before the first '='.
 */
package torredex;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ZenderenGetUnknown {

	Vector unknown;
	
	public ZenderenGetUnknown(Vector content, Vector keys) {
		boolean found = false;
		unknown = new Vector();
		for (int i = 0; i < content.size(); i++) {
			String line = content.elementAt(i).toString();
			StringTokenizer iniTokenizer = new StringTokenizer(line, "=");
			String keyword=null;
			try {
				keyword = iniTokenizer.nextToken();
				// StringTokenizer skips a leading '=', so "=x" would yield "x"; the keyword is set
				// to empty instead.
				if (line.startsWith("=")) {
					keyword = "";
				}
			} catch (NoSuchElementException e) {
				// A line with no token, such as an empty one, ends the scan, and later lines are
				// not checked.
				return;
			}
			for (int j = 0; j < keys.size(); j++) {
				found = false;
				if (keys.elementAt(j).toString().equals(keyword)) {
					found = true;
					break;
				}
			}
			if (!found) {
				unknown.addElement(line);
				System.out.println(line);
			}
		}
	}
}
