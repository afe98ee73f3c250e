/*
 * Reads an INI-style client settings file into per-section line lists plus a few parsed fields,
 * and write rewrites the file from them. The constructor collects [Databases] lines into
 * databaseName, parses the server name and port from [Servers], and stores other lines by section,
 * forcing doSetup to 0 and detecting English hotkeys and a [Translation] section. write emits only
 * the sections that were read, in SECTIONS order, building [Servers], [Gui] defaults and [Hotkeys]
 * from fields rather than from stored lines. The public fields may be changed between construction
 * and write.
 */
package garvinia;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The client settings file.
 *
 */
public class ZenderenSetupFile {

   /**
    * This sets the order in which write emits sections; sections read under other headers are
    * stored but never written.
    */
   public final static String[] SECTIONS = 
         {"[Servers]", "[Databases]", "[Gui]", "[Login]", "[Repgen]", "[Hotkeys]", "[Translation]"};
   
   private File datei;
   
   private HashMap sections;
   
   public String serverName;
   
   /**
    * This value is kept when no [Servers] line parses into a name and port.
    */
   public int serverPort = 4715;
   
   public String databaseName;
   
   public boolean writeTranslationSection;
   
   public boolean hasTranslationSection;

   public int clientLanguage;
   
   public ZenderenSetupFile(String filename) {
   	
   	sections = new HashMap();
   	databaseName = "";
   	
      datei = new File(filename);         
      try {
         String currentSection = null;
         RandomAccessFile raf = new RandomAccessFile(datei, "r");
         try {
         // One byte is read only to detect the end of the file; the seek steps back so readLine
         // gets the whole line, including that byte.
         while (raf.read() != -1) {
            raf.seek(raf.getFilePointer()-1);
            String line = raf.readLine();
            // A header starts a new, empty list, so a repeated header replaces earlier lines;
            // lines before the first header are ignored.
            if (line.startsWith("[")) {
               currentSection = line;
               sections.put(currentSection, new ArrayList());
            }
            else if (currentSection != null && line.trim().length() > 0) {
               if (currentSection.equals("[Databases]")) {
               	// Each database line keeps a trailing newline, and write splits them back apart on
               	// it.
               	databaseName += line+"\n";
               } else if (currentSection.equals("[Servers]")) {
               	try {
               		// Example: "\"Server\",\"host 4715\"" gives a second field of "host 4715" once
               		// quotes are removed, and the last space splits it into name "host" and port
               		// 4715. A line without a comma throws and is printed, and a later valid line
               		// overwrites an earlier one.
               		String server = line.split(",")[1].replaceAll("\"", "");
               		int pos = server.lastIndexOf(" "); 
               		if (pos >= 0) {
               			int port = Integer.parseInt(server.substring(pos+1));
               			serverName = server.substring(0, pos);
               			serverPort = port;
               		}
               	} catch (RuntimeException e) {
               		e.printStackTrace();
               	}
               } else {
               	if (currentSection.equals("[Translation]")) hasTranslationSection = true;
               	// write() gives the English hotkeys "Help"; reading it back keeps English selected.
               	if (currentSection.equals("[Hotkeys]") && line.indexOf("\"Help\"") >= 0) clientLanguage = 2;
               	// The stored line is forced to "doSetup=0", so the rewritten file carries that
               	// value.
               	if (currentSection.equals("[Gui]") && line.startsWith("doSetup")) {
               		line = "doSetup=0";
               	}               		
               	((ArrayList) sections.get(currentSection)).add(line);
               }
            }  
         }
         } finally {
            raf.close();
         }
      }
      catch(Exception ex) {
         // A failure to open or read is printed, and fields keep what was parsed before the
         // failure.
         ex.printStackTrace();
      }                          
   }
   
   public void write() {
      // The old file is deleted first; if that fails, nothing is written.
      if (!datei.delete()) {
      	System.out.println("Löschen Fehlgeschlagen");
      	return;
      }
      try {
         PrintWriter pw = new PrintWriter(datei);
         for(int i=0; i<SECTIONS.length; i++) {
            String section = SECTIONS[i];
            // Sections absent from the read file are skipped, even if a field for them was set.
            if (sections.get(section) == null) continue;
            pw.println(section);
            if (section.equals("[Databases]")) {
               String[] lines = databaseName.split("\n");
               for(int j=0; j<lines.length; j++) {
                  pw.println(lines[j]);               	
               }
            } else if (section.equals("[Servers]")) {
               // Writes a single Server line in the quoted form the constructor parses.
               pw.println("\"Server\",\""+serverName+" "+serverPort+"\"");
            } else if (section.equals("[Gui]")) {
               pw.println("cellWidth=7");
               pw.println("useTreeMenu=1");
               pw.println("loopLoginDlg=1");
               pw.println("helpBaseURL=\"http://www.vendor.example/handbuchrelease2/\"");
               pw.println("compressFields=1");
               pw.println("oldPrintDialog=1");
               pw.println("smartMouseCursor=1");
               pw.println("htmlViewer=\"c:\\\\programme\\\\Internet Explorer\\\\iexplore.exe\"");               
               if (GarviNia.isMac()) {
               	pw.println("cellWidth=7");
               	pw.println("emailCommand=\"./vendormail.applescript s$subject c$content a$attachment r$recipient\"");
               }
               // The lines read from the file follow the defaults, so their values win.
               for(Iterator it = ((ArrayList) sections.get(section)).iterator(); it.hasNext();) {
                  pw.println((String) it.next());
               }
            }
            else if (section.equals("[Translation]")) {
            	// The header has already been printed; the stored lines follow only when
            	// writeTranslationSection is set.
            	if (writeTranslationSection) {
            		ArrayList contents = (ArrayList) sections.get(section);
            		for(Iterator it = contents.iterator(); it.hasNext();) {
            			pw.println((String) it.next());
            		}            			
            	}	
            } else if (section.equals("[Hotkeys]")) {
            	// clientLanguage is 2 when the file read contained English hotkeys; any other
            	// value writes the German labels.
            	if (clientLanguage == 2) {
            		// English hotkeys
            		pw.println("f1,f1,1,nosync,\"Help\",\"HELP\"");
  						pw.println("f2,f2,2,sync,\"Exit\",\"EXIT\"");
  						pw.println("f3,f3,3,sync,\"New\",\"MODIFY\"");
  						pw.println("f4,f4,4,sync,\"Ok\",\"OK\"");
  						pw.println("f5,f5,5,sync,\"Save\",\"GO\"");
  						pw.println("f6,f6,6,sync,\"Match\",\"\"");
  						pw.println("f7,f7,7,sync,\"Search\",\"SEARCH\"");
  						pw.println("f8,f8,8,nosync,\"Abort\",\"CANCEL\"");
  						pw.println("f9,f9,9,sync,\"\",\"\"");
  						pw.println("f10,f10,10,sync,\"\",\"\"");
  						pw.println("f11,f11,11,sync,\"Delete\",\"\"");
  						pw.println("f12,f12,12,sync,\"Insert\",\"\"");
            	} else {
  						pw.println("f1,f1,1,nosync,\"Hilfe\",\"HELP\"");
  						pw.println("f2,f2,2,sync,\"Ende\",\"EXIT\"");
  						pw.println("f3,f3,3,sync,\"Neu\",\"MODIFY\"");
  						pw.println("f4,f4,4,sync,\"Ok\",\"OK\"");
  						pw.println("f5,f5,5,sync,\"Speichern\",\"GO\"");
  						pw.println("f6,f6,6,sync,\"Match\",\"\"");
  						pw.println("f7,f7,7,sync,\"Suchen\",\"SEARCH\"");
  						pw.println("f8,f8,8,nosync,\"Zurück\",\"CANCEL\"");
  						pw.println("f9,f9,9,sync,\"\",\"\"");
  						pw.println("f10,f10,10,sync,\"\",\"\"");
  						pw.println("f11,f11,11,sync,\"Z. löschen\",\"\"");
  						pw.println("f12,f12,12,sync,\"Z. einfügen\",\"\"");
            	}
            } else {
            	// [Login] and [Repgen] copy their stored lines unchanged.
            	ArrayList contents = (ArrayList) sections.get(section);
            	for(Iterator it = contents.iterator(); it.hasNext();) {
            		pw.println((String) it.next());
            	}
            }
            // A blank line separates each section from the next.
            pw.println();
         }
         pw.close();
      }
      catch(Exception ex) {
         // By the time this runs the old file has already been deleted, so a failure here leaves
         // only what was written before it.
         ex.printStackTrace();
      }
   }   
   
}
