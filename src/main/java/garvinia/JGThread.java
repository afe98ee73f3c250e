package garvinia;

/**
 * A thread that remembers its Runnable, so the event loop running in it can be found again.
 */
public class JGThread extends Thread
{
   private Runnable myRunnable;

   public JGThread(Runnable runnable)
   {
      super(runnable);
      myRunnable=runnable;
   }

   public JGThread(ThreadGroup group, Runnable runnable)
   {
      super(group,runnable);
      myRunnable=runnable;
   }

   public Runnable getRunnable()
   {
      return myRunnable;
   }
}
