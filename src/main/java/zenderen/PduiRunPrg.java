/*
 * Launches the command line given as the String argument. Only after setWaiting(true) does it
 * block until the process ends and replace the result with the exit code.
 */
package zenderen;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

import garvinia.JGSwingCmd;

/**
 * Starts an external program and optionally waits for its exit code.
 */
public class PduiRunPrg extends PduiWorkPacket
{
  private boolean myIsWaiting = false;

  public void setWaiting(boolean flag)
  {
    myIsWaiting = flag;
  }

  /**
   * Reads and discards a stream on a daemon thread, so a child writing a lot of output cannot
   * block on a full pipe while we wait, and the thread never keeps the JVM alive.
   */
  private static void drain(final InputStream in)
  {
    Thread t = new Thread()
    {
      public void run()
      {
        byte[] buf = new byte[4096];
        try
        {
          while (in.read(buf) != -1)
            ;
        }
        catch (IOException ex)
        {}
      }
    };
    t.setDaemon(true);
    t.start();
  }

  public void run()
  {
    String arg = (String)getArgument();
    try
    {
      Process p = Runtime.getRuntime().exec(arg);
      if (myIsWaiting)
      {
        drain(p.getInputStream());
        drain(p.getErrorStream());
      }
      setResult("");
      boolean terminated = false;
      // An interrupt only retries waitFor; the loop ends once the process has exited.
      while (myIsWaiting && !terminated)
        try
        {
          p.waitFor();
          terminated = true;
        }
        catch (InterruptedException ex)
        {}
      if (myIsWaiting)
        setResult(Integer.toString(p.exitValue()));
    }
    catch (final IOException ex)
    {
      new JGSwingCmd()
      {
        public void run()
        {
          JOptionPane.showMessageDialog(null,ex.getMessage(),"Fehler in runPrg",JOptionPane.ERROR_MESSAGE);
          PduiRunPrg.this.setResult("-1");
        }
      }.go();
    }
  }
}
