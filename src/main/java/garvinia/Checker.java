/*
 * Two static guards that throw IllegalStateException unless the calling thread is, or is not, the
 * Swing event dispatch thread.
 */
package garvinia;

import javax.swing.SwingUtilities;

public class Checker
{
   public static void assertSwingThread()
   {
      if (!SwingUtilities.isEventDispatchThread())
      {
         throw new IllegalStateException("not swing event thread");
      }
   }

   public static void assertNotSwingThread()
   {
      if (SwingUtilities.isEventDispatchThread())
      {
         throw new IllegalStateException("running in swing event thread");
      }
   }
}
