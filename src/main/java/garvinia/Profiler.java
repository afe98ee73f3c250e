/*
 * Collects timestamped text events in memory and writes them to a file when flush is called. Times
 * are measured from the last reset, and a stamp repeating the last event's text becomes that
 * event's duration. The idleMeter thread stamps "IDLE" on globalInstance in an endless loop at
 * minimum priority.
 */
package garvinia;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A simple profiler which records time stamped events
 * and writes them to a file.
 *
 */
public class Profiler {
	
	private PrintWriter myOut;
	private ArrayList myEvents;
	private long myTimeBase;

	/**
	 * Created when the class loads; if the file cannot be opened, myOut stays null and flush
	 * discards events without writing.
	 */
	public static Profiler globalInstance = new Profiler("c:\\profile.txt");
	
	public Profiler(String outputFile) {
		try {
			myOut = new PrintWriter(new FileOutputStream(outputFile));
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}		
		myEvents = new ArrayList();
		myTimeBase = 0;	
	}
	
	public synchronized void stamp(String text) {
		// Before any reset, the time base is 0, so t is absolute epoch milliseconds.
		long t = System.currentTimeMillis() - myTimeBase; 
		if (myEvents.size() > 0) {
			Event last = (Event) myEvents.get(myEvents.size()-1);
			// Example: "A" stamped at 100 and again at 250 leaves one event at 100 with a duration
			// of 150.
			if (last.myComment.equals(text)) {
				last.myDuration = t - last.myTimeStamp;
				return;
			}
		}
			myEvents.add(new Event(t, text));
	}
	
	public synchronized void reset(String text) {
		myTimeBase = System.currentTimeMillis();
		myEvents.add(new Event(0, text));
	}
	
	public synchronized void flush() {
		for(int i=0; myOut != null && i<myEvents.size(); i++) {
			((Event) myEvents.get(i)).write(myOut);
		}
		// The list is cleared even when nothing could be written.
		myEvents = new ArrayList();
		if (myOut != null)
			myOut.flush();
	}
	
	class Event {
		
		public String myComment;
		public long myTimeStamp;
		public long myDuration;
		
		public Event(long timeStamp, String comment) {
			myTimeStamp = timeStamp;
			myComment = comment;
			myDuration = 0;
		}
		
		public void write(PrintWriter out) {
			out.print(" ");
			// The timestamp is printed in seconds; the duration is printed in milliseconds, and
			// only when it is positive.
			out.print(myTimeStamp / 1000.0);
			out.print("\t"+myComment);
			if (myDuration > 0)
				out.print(" ("+myDuration+")");
			out.println();
		}
	}

	/**
	 * This thread must be started explicitly; the overridden start lowers its priority first.
	 */
	public static Thread idleMeter = new Thread () {
	public void run() {
		while(true) {
			Profiler.globalInstance.stamp("IDLE");
	}}
	
	public void start() {
		setPriority(MIN_PRIORITY);
		super.start();
	}};
		
	
	
}
