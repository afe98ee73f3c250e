package cyvafen;

import zenderen.PduiWorkPacket;

/**
 * Executes the command given as argument and returns its exit value.
 */
public class RunSystem extends PduiWorkPacket {

  public void run() {
    String cmd = (String) getArgument();

    setResult("");

    // Execute command...
    try {
      Process p = Runtime.getRuntime().exec(cmd);
      // Wait for it to finish
      boolean interrupted = false;
      do {
          try {
            interrupted = false;
            p.waitFor();
          }
          catch(InterruptedException ex) {
              // keep waiting when interrupted
              interrupted = true;
          }
      } while(interrupted);


      setResult(Integer.toString(p.exitValue()));

    } catch(java.io.IOException ex) {
      ex.printStackTrace();
    }

  }
}
