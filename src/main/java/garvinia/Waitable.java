package garvinia;

/**
 * Counts like a semaphore: every signal releases exactly one waitForSignal, also when the signal
 * comes first.
 */
public class Waitable
{
   private int mySignals=0;

   public synchronized void signal()
   {
      mySignals++;
      notify();
   }

   public synchronized void waitForSignal()
   {
      while (mySignals==0)
      {
         try
         {
            wait();
         }
         catch (InterruptedException ex)
         {
            // weiter warten
         }
      }
      mySignals--;
   }
}
