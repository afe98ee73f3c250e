package cyvafen;

import zenderen.PduiWorkPacket;

/**
 * Delete a File.
 * <br><br>
 * 
 * Gets the file-name as a string and deletes it.<br><br>
 * 
 * Returns "1" if the file was deleted or does not exist.<br>
 * Returns "0" if something went wrong.<br><br>
 * 
 * Application: Plain
 */
public class DeleteFile extends PduiWorkPacket {

  public void run() {

    java.io.File file = new java.io.File((String)super.getArgument());
    boolean result = false;
    
    if(file.exists()) {
        result = file.delete();
    } else {
        result = true;
    }
      
    // Set Result and Close the WorkPackage
    super.setResult(result ? "1" : "0");

  }
  
  /**
   * You can test the class by running this main() method locally...
   */
  public static void main(String args[]) {
 
      DeleteFile df = new DeleteFile();
      df.setArgument("C:\\pagefile.sys");
      df.run();
      System.out.println("Result: "+df.getResult());
  }
}
