/*
 * Recreates the ini file from per-section line vectors indexed as in ZenderenApplication. It
 * deletes the file, opens a new one and writes each section's bracketed header, its lines and a
 * blank separator, each line ending in CRLF.
 */
package torredex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

// Writes zenderen.ini from backup-copy
public class ZenderenRestoreFile {

	public ZenderenRestoreFile (String file, Vector[] restore) {

		try {
				
			File newfile = new File(file);
			
			// delete old file and create new
			newfile.delete();
			// Deleting first matters because mode "rw" keeps any old bytes past the end of shorter
			// new text.
			newfile.createNewFile();
				
			// Open zenderen.ini...
				RandomAccessFile iniasc = new RandomAccessFile(file, "rw");
			try {
			// writeBytes keeps only the low eight bits of each char, so each character becomes one
			// byte.
			iniasc.writeBytes("[Servers]" + "\r\n");
			int i = 0; 
			// if section empty, write an empty line
			if (restore[0].size() == 0) {
				iniasc.writeBytes("\r\n");
			}
			
			for(;i < restore[0].size();) {
				iniasc.writeBytes(restore[0].elementAt(i).toString() + "\r\n");
				i++;
			}
			// This blank line ends the section for ZenderenReadFile, which stops at the first
			// empty line.
			iniasc.writeBytes("\r\n");
			
			
			
			iniasc.writeBytes("[Databases]" + "\r\n");
			i = 0; 
			if (restore[1].size() == 0) {
				iniasc.writeBytes("\r\n");
			}
			
			for(;i < restore[1].size();) {
				iniasc.writeBytes(restore[1].elementAt(i).toString() + "\r\n");
				i++;
			}
			iniasc.writeBytes("\r\n");
			
			
			
			iniasc.writeBytes("[Gui]" + "\r\n");
			i = 0; 
			if (restore[2].size() == 0) {
				iniasc.writeBytes("\r\n");
			}
			
			for(;i < restore[2].size();) {
				iniasc.writeBytes(restore[2].elementAt(i).toString() + "\r\n");
				i++;
			}
			iniasc.writeBytes("\r\n");
			


			// Repgen, taken from index 5, is written before Login and Hotkeys. ZenderenReadFile
			// searches for each header from the start, so this order does not affect reading back.
			iniasc.writeBytes("[Repgen]" + "\r\n");
			i = 0; 
			if (restore[5].size() == 0) {
				iniasc.writeBytes("\r\n");
			}
			
			for(;i < restore[5].size();) {
				iniasc.writeBytes(restore[5].elementAt(i).toString() + "\r\n");
				i++;
			}
			iniasc.writeBytes("\r\n");
						


			iniasc.writeBytes("[Login]" + "\r\n");
			i = 0; 
			if (restore[3].size() == 0) {
				iniasc.writeBytes("\r\n");
			}
			
			for(;i < restore[3].size();) {
				iniasc.writeBytes(restore[3].elementAt(i).toString() + "\r\n");
				i++;
			}
			iniasc.writeBytes("\r\n");
			
			
			
			iniasc.writeBytes("[Hotkeys]" + "\r\n");
			i = 0; 
			if (restore[4].size() == 0) {
				iniasc.writeBytes("\r\n");
			}
			
			for(;i < restore[4].size();) {
				iniasc.writeBytes(restore[4].elementAt(i).toString() + "\r\n");
				i++;
			}
			iniasc.writeBytes("\r\n");
			
			
			
			// Translation gets no trailing blank line; ZenderenReadFile keeps a final line read at
			// the end of file.
			iniasc.writeBytes("[Translation]" + "\r\n");
			i = 0; 
			if (restore[6].size() == 0) {
				iniasc.writeBytes("\r\n");
			}
			
			for(;i < restore[6].size();) {
				iniasc.writeBytes(restore[6].elementAt(i).toString() + "\r\n");
				i++;
			}
			} finally {
				// Closed even when a write fails; the IOException then reaches the outer catch and
				// is printed.
				iniasc.close();
			}

				
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
