package garvinia;

import java.util.ArrayList;

/**
 * A thread with a "pending worklist". You can add "work packets" (runnables)
 * to this thread which will be executed one after another. This way you can
 * easily make some job asynchronous.
 *
 * The thread terminates once {@link #quit()} has been called and all
 * packets queued before have been executed.
 *
 */
public class JGWorkerThread extends Thread {
	private Waitable myWaitable;
	private ArrayList myPackages;
	private boolean myIsSerializing;

	public JGWorkerThread(String name, boolean serialize) {
		this(name, serialize, 5);
	}
	
	public JGWorkerThread(String name, boolean serialize, int priority) {
		super(name);
		myWaitable = new Waitable();
		myPackages = new ArrayList();
		myIsSerializing = serialize;
		setPriority(priority);
		start();
	}

	/**
	 * Only a serializing worker starts a real thread. Non-serializing ones run each packet on its
	 * own thread instead, so start() does nothing for them.
	 */
	public void start() {
		if (myIsSerializing) super.start();
	}
	
	public void run() {
		if (!myIsSerializing) return;
		Runnable r = getNextPacket();
		while(r != null) {
			try {
				if (myIsSerializing) r.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			r = getNextPacket();
		}
	}

	/**
	 * Blocks until signalled, then takes the oldest entry. addPacket and quit each queue exactly
	 * one entry and signal once.
	 */
	private Runnable getNextPacket() {
		myWaitable.waitForSignal();
		Runnable result = null;
		synchronized(myPackages) {
			result = (Runnable) myPackages.get(0);
			myPackages.remove(0);
		}
		return result;
	}

	public void quit() {
		if (myIsSerializing) {
			// The null entry is the stop marker. run() ends on it only after every packet queued
			// before it has run.
			synchronized(myPackages) {myPackages.add(null);}
			myWaitable.signal();
		}
	}
	
	public void addPacket(Runnable r) {
		if (!myIsSerializing)
			new Thread(r).start();
		else {
			synchronized(myPackages) {myPackages.add(r);	}
			myWaitable.signal();
		}
	}

	/**
	 * Waits until all packets pending at this time
	 * are executed.
	 */
	public void waitTillEmpty() {
		// In non-serializing mode this marker runs on its own thread. It then waits for nothing
		// but itself.
		final Waitable w = new Waitable();
		Runnable r = new Runnable() {public void run() {w.signal();}};
		addPacket(r);
		w.waitForSignal();
	}

	/**
	 * Waits till empty with max priority.
	 */
	public void fastWaitTillEmpty() {
		int oldPriority = getPriority();
		// Raises this worker's priority, not the caller's, for the duration of the wait.
		setPriority(Thread.MAX_PRIORITY);
		waitTillEmpty();
		setPriority(oldPriority);
	}

}
