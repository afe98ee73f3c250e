package garvinia;

import javax.swing.SwingUtilities;

//  Purpose:      Provides a simple mechanism to run a command in or outside the Swing thread.

public abstract class JGSwingCmd implements Runnable {
        /**
         * Set by run() from runWithReturn() unless run() is overridden.
         */
        public Object jgresult;  // could be used to hold the result for asynch return

        // Normal code; runs unless overriden.
        public void run() {
                jgresult = runWithReturn();
        }
        public Object runWithReturn() {
                return null;
        }

        // Go ansynchronously to swing
        public void goLater(boolean justDoIt) {
                // run it immediately, since we're already in the swing thread.
                if (!justDoIt && SwingUtilities.isEventDispatchThread()) {
                        // On the event thread, without justDoIt, this runs before goLater returns.
                        // Exceptions go to GarviNia.handleException.
                        try {
                                this.run(); 
                        } catch(Exception ex)
                                {GarviNia.handleException(ex);} 
                } else {
                        try {
                                // With justDoIt true the command is always queued, even on the
                                // event thread.
                                SwingUtilities.invokeLater(this); 
                        } catch(Exception ex)
                                {ex.printStackTrace();} 
                }
        }
        public void goLater() {
                goLater(false);
        }

        // Synchronously go to swing and return the result, if this was called
        // outside Swing
        public Object go() {
                // Cleared first so a run that throws returns null.
                jgresult = null;
                if (SwingUtilities.isEventDispatchThread()) {
                        try {
                                this.run(); 
                        } catch(Exception ex)
                                {GarviNia.handleException(ex);} 
                        return jgresult;
                } else {
                        try {
                                final Runnable toRun = this;
                                Runnable thr = new Runnable() {
                                        public void run() {
                                                try {
                                                        toRun.run();
                                                } catch (Exception ex) {GarviNia.handleException(ex);}                         
                                        }
                                };
                                // Blocks until the event thread has run the command. Exceptions
                                // from run() are handled inside the wrapper.
                                SwingUtilities.invokeAndWait(thr);
                        } catch(Exception ex)
                                {ex.printStackTrace();} 
                        return jgresult;
                }
        }

        // Go to Swing asynchronously, and return without waiting for the result.
        // Can be used to implement a 'Worker Thread'.  Only works when called
        // inside the event queue.
        public Thread goOutside() {
                           // Off the event thread, the command runs synchronously and null is
                           // returned.
                           jgresult = null;
                           if (SwingUtilities.isEventDispatchThread()) {
                                   final Runnable toRun = this;
                                   // The caller gets the thread at once. Read jgresult only after
                                   // it has finished, for example after join().
                                   Thread thr = new Thread(this) {
                                           public void run() {
                                                try {
                                                        toRun.run();
                                                } catch (Exception ex) {
                                                        GarviNia.handleException(ex);
                                                }
                                           }
                                        };
                                        thr.start();

                                        return thr;
                                }
                                else {try {this.run();} catch(Exception ex)
                                        {GarviNia.handleException(ex);} return null;}
        }

        /**
         * Waits until every event queued before this call has been handled. invokeAndWait cannot
         * be called from the event thread itself.
         */
        public static void sync()
                {Assertion.enforce(!SwingUtilities.isEventDispatchThread(), "sync called from event thread");
                try {
                        SwingUtilities.invokeAndWait(new Runnable() {public void run() {}});
                } catch (Exception ex){ex.printStackTrace();}
                }

}
