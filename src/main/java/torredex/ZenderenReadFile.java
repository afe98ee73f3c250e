/*
 * Reads the lines of one bracketed section of the ini file into content. It scans for a line equal
 * to the header, then takes each following line up to the first empty line or the end of file. It
 * sets sectionNotFound when the scan reaches the end of file or reading fails.
 */
package torredex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ZenderenReadFile {

	Vector content;
	
	boolean sectionNotFound = false;
	
	public ZenderenReadFile (String file, String searchString) {
		content = new Vector();
		try {

			// Open zenderen.ini...
				RandomAccessFile iniasc = new RandomAccessFile(file, "r");
			
			// Search section...
				String line;
			do {
				line = iniasc.readLine();

				// Peeks one byte to detect the end of file before readLine could return null, then
				// steps back so the peeked byte is read again.
				if (iniasc.read() == -1) {
					System.out.println("Section " + searchString + " nicht gefunden.");
					iniasc.seek(iniasc.getFilePointer()-1);
					sectionNotFound = true;
					break;
				} else {
					iniasc.seek(iniasc.getFilePointer()-1);
				}
				
			} while (!line.equals(searchString));
	
			// Add Content	
			while (!sectionNotFound) {
				line = iniasc.readLine();
				
				if (line.equals("")) break;
				
				// At the end of file the line is still kept, since the last section may end
				// without a blank line.
				if (iniasc.read() == -1) {
					iniasc.seek(iniasc.getFilePointer()-1);
					content.addElement(line);	
					break;
				} else {
					iniasc.seek(iniasc.getFilePointer()-1);
					content.addElement(line);	
				}
				if (line.equals("")) break;
			}
			iniasc.close();
		} catch (IOException e) {
			e.printStackTrace(); System.out.println("Fehler beim Lesen der Datei");
			sectionNotFound = true;
		}
	}
}
