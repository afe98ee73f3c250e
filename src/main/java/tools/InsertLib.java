/*
 * Walks the tree below the working directory and rewrites each file named makefile, in any letter
 * case. It removes every line that mentions prolibpam and adds a prolibpam linker line after each
 * line containing pduiback.
 */
package tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class InsertLib
{
  /**
   * A name starting with prolib is rejected even for directories, so their subtrees are never
   * scanned.
   */
  private static final FileFilter FILTER = new FileFilter()
  {
    public boolean accept(File file)
    {
      if (file.getName().toLowerCase().startsWith("prolib"))
        return false;
      if (file.isDirectory())
        return true;
      if (file.getName().toLowerCase().equals("makefile"))
        return true;
      return false;
    }
  };

  public static void search(File dir) throws Exception
  {
    System.out.println("Scanning Directory: " + dir.getAbsolutePath());
    File[] files = dir.listFiles(FILTER);
    // listFiles gives null when dir cannot be listed.
    if (files == null)
      return;
    for (File file : files)
      if (file.isDirectory())
        search(file);
      else
        modify(file);
  }

  public static void modify(File file) throws Exception
  {
    System.out.println("Processing: " + file.getAbsolutePath());
    ArrayList<String> lines = new ArrayList<String>();
    BufferedReader reader = new BufferedReader(new FileReader(file));
    String aLine;
    while ((aLine = reader.readLine()) != null)
      lines.add(aLine);
    reader.close();
    // Opening the writer truncates the file, which is why every line was read into memory first.
    // Dropping the old prolibpam lines keeps reruns from stacking copies of the added line.
    PrintWriter writer = new PrintWriter(file);
    for (String line : lines)
    {
      if (line.contains("prolibpam"))
        continue;
      writer.println(line);
      if (line.contains("pduiback"))
        writer.println("     -L../../PAM/prolibpam -lprolibpam \\");
    }
    writer.close();
  }

  /**
   * Puts the library path before the last double quote. For example,
   * AdditionalDependencies="a.lib" becomes AdditionalDependencies="a.lib
   * ..\prolib\release\prolibpam.lib".
   */
  public static String modify(String line)
  {
    if (!line.contains("AdditionalDependencies"))
      return line;
    if (line.contains("prolibpam"))
      return line;
    StringBuffer buffer = new StringBuffer(line);
    int index = buffer.lastIndexOf("\"");
    buffer.insert(index, " ..\\prolib\\release\\prolibpam.lib");
    System.out.println("modified");
    return buffer.toString();
  }
  
  public static void main(String[] args) throws Exception
  {
    File dir = new File(".");
    search(dir);
  }
}
