package zenderen;

import javax.swing.JFrame;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.Waitable;

/**
 * Hands a string from a filling thread to waiting threads. fill() and discard() both release
 * waiters through a Waitable.
 */
public class PduiDataPacket
{
	String				myData;
	String				myName;
	boolean				myHasData;
	boolean				myIsDiscarded;
	PduiFrame			myWaitingFrame;
	JFrame				myCreatorFrame;
	Waitable			myWaitable;
	String				myCreationStackTrace;
	String				myWaitingStackTrace;
	Runnable			myFillRunnable;

	/**
	 * Creates a new PduiDataPacket
	 *
	 * @param name 	   A name for the data packet
	 * @param creatorFrame  The frame associated to the data packet
	 */
	public PduiDataPacket(String name, JFrame creatorFrame)
	{
		myName = name;
		myHasData = false;
		myWaitable = new Waitable();

		myCreatorFrame = creatorFrame;
		myCreationStackTrace = GarviNia.getThreadDump(Thread.currentThread());
	}

	/**
	 * Returns whether discard() was called.
	 */
	public synchronized boolean isDiscarded()
	{
		return myIsDiscarded;
	}

	public PduiFrame getAssociatedWindow()
	{
		return myWaitingFrame;
	}

	public JFrame getCreatorFrame()
	{
		return myCreatorFrame;
	}

	/**
	 * Returns the state of the stack at PduiDataPacket construction time or null, if no trace is stored. This method exists mainly for debugging purposes.
	 */
	public String getCreationStackTrace()
	{
		return myCreationStackTrace;
	}

	/**
	 * Returns the state of the stack at the last waitForData() call or null, if it has never been called. This method exists mainly for debugging purposes.
	 */
	public String getWaitingStackTrace()
	{
		return myWaitingStackTrace;
	}

	/**
	 * Returns the name of the PduiDataPacket.
	 */
	public String getName()
	{
		return myName;
	}

	/**
	 * Discards the data packet. This will cause all blocked threads to return and wakeup blocked threads. This method should only be called, if a
	 * process no longer needs to access the data contained in this  packet AND no threads will further execute blocking calls on the data packet.
	 */
	public synchronized void discard()
	{
		myIsDiscarded = true;
		myWaitable.signal();
	}

	public synchronized boolean hasData()
	{
		return myHasData;
	}

	public synchronized void fill(String data)
	{
		myData = data;
		myHasData = true;
		// The fill runnable runs while the packet's lock is held and before waiters are woken.
		if (myFillRunnable != null) {
			myFillRunnable.run();
		}
		myWaitable.signal();
	}

	/**
	 * Not synchronized; returns null until fill() has been called.
	 */
	public String getContent()
	{
		return myData;
	}

	public String getID()
	{
		// Combines the name with the hash code in hex, e.g. "form/0x1b6d3586".
		return myName + "/0x" + Integer.toHexString(this.hashCode());
	}

	/**
	 * Blocks the calling thread until data is available.
	 *
	 * @param associatedWindow  The window associated to the data packet
	 */
	public void waitForData(PduiFrame associatedWindow)
	{
		// Unlike the no-argument overload, this one performs no Swing-thread check.
		myWaitingFrame = associatedWindow;
		collectWaitingStackTrace();
		myWaitable.waitForSignal();
	}

	/**
	 * Blocks the calling thread until data is available.
	 */
	public void waitForData()
	{
		waitForData(false); // standardmäßig nicht im Swing-Event-Thread erlaubt
	}

	/**
	 * Blocks the calling thread until data is available. Parameter allowSwingEventThread indicate if the waiting is allowed to take place in the
	 * SwingEventThread. SwingEventThread is deadlocking, if one PduiDataPacket is waiting on one other to be filled from the same thread - so it is
	 * important to set the parameter to "true", if you can make sure that filling the data packets will not be necessary from within the Swing event
	 * loop.
	 */
	public void waitForData(boolean allowSwingEventThread)
	{
		if (!allowSwingEventThread) {
			Checker.assertNotSwingThread(); // method should never be callded in the Swing event thread, because this may cause deadlocks
		}
		collectWaitingStackTrace();
		myWaitable.waitForSignal();
	}

	public String toString()
	{
		if (myWaitingFrame == null) {
			return "no window";
		} else {
			return myWaitingFrame.getFormName();
		}
	}

	private void collectWaitingStackTrace()
	{
		String traceString = "Waiting on " + myWaitable + "\n";
		traceString += GarviNia.getThreadDump(Thread.currentThread());
		// Traces from repeated waits accumulate, separated by a newline.
		if (myWaitingStackTrace == null) {
			myWaitingStackTrace = traceString;
		} else {
			myWaitingStackTrace += "\n" + traceString;
		}
	}

	public void setFillRunnable(Runnable r)
	{
		myFillRunnable = r;
	}
}
