/*
 * Runs one debug console session over a socket. Each line read is split on spaces, and its first
 * word picks, by reflection and ignoring case, a declared method named "command" plus that word.
 * The remaining words are passed to that method as a list. The commands print to the socket: they
 * show threads, memory and open transactions, repeat another command, run the garbage collector,
 * or end the session or the whole JVM. The MBean methods reuse the same commands, so they also
 * print to this worker's socket and return null rather than text.
 */
package debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.PduiFrame;

public class DebugWorker extends Thread implements DebugWorkerMBean {
	private static final ResourceBundle STRINGS = ResourceBundle.getBundle("DebugWorker", Locale.US);

	private static final String COMMAND_METHOD_PREFIX = "command";

	private BufferedReader in;
	private PrintWriter out;

	/**
	 * Cleared only by the exit command; the read loop checks it before each prompt.
	 */
	private boolean run = true;

	public DebugWorker(Socket socket) throws IOException {
		super("DebugWorker");
		if (socket != null) {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);
		}
	}

	@Override
	public void run() {
		try {
			while (run) {
				out.print(">");
				out.flush();
				// Words are split on single spaces, so two spaces in a row yield an empty word
				// that is passed on as an argument.
				ArrayList<String> command = new ArrayList<String>(Arrays.asList(in.readLine().split(" ")));
				if (!executeCommand(command)) out.println(STRINGS.getString("command.unknown"));
			}
		} catch (Exception e) {
			// Any exception from reading or from a command ends the session; its stack trace goes
			// to the client before the streams are closed.
			e.printStackTrace(out);
		}
		try {
			out.close();
			in.close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Returns true when the input is blank or a method matched, and false only when no declared
	 * method is named "command" plus the first word. Example: "watch 1000 mem" matches
	 * commandWatch, which receives [1000, mem]; "MEM" matches commandMem because case is ignored.
	 */
	private boolean executeCommand(List<String> command) throws Exception {
		if (command.size() == 0 || command.get(0).length() == 0) return true;

		// getDeclaredMethods includes private methods, so every command method can stay private;
		// the first match in the returned order wins.
		Method[] methods = this.getClass().getDeclaredMethods();
		for (Method method : methods) {
			if (method.getName().equalsIgnoreCase(COMMAND_METHOD_PREFIX + command.get(0))) {
				if (method.getParameterTypes().length == 0) {
					method.invoke(this);
				} else {
					// This removes the command word from the caller's list, which is why
					// commandWatch passes a fresh copy on each repeat.
					command.remove(0);
					method.invoke(this, command);
				}
				return true;
			}
		}
		return false;
	}

	private void clearScreen() {
		// ANSI-Code - VT100
		out.print("\u001B" + "[2J" + "\u001B" + "[H");
		out.flush();
	}

	/**
	 * Returns null when the bundle has no "help." key for the lower-cased command.
	 */
	private String getHelpText(String command) {
		String result = null;
		try {
			result = STRINGS.getString("help." + command.toLowerCase());
		} catch (MissingResourceException e) {
		}
		return result;
	}

	private void commandHelp() {
		out.println(STRINGS.getString("command.available") + "\n");

		Method[] methods = this.getClass().getDeclaredMethods();
		for (Method method : methods) {
			String methodName = method.getName();
			// Erzeuge einen Kommandonamen, indem die Kommando-Prefix
			// abgeschnitten wird
			if (methodName.startsWith(COMMAND_METHOD_PREFIX)) {
				String command = methodName.substring(COMMAND_METHOD_PREFIX.length());
				String helpText = getHelpText(command);
				// \r returns to the start of the line and ESC[20C moves 20 columns right, so every
				// help text starts in the same column whatever the command length.
				out.println("  " + command + (helpText == null ? "" : ("\r\u001B[20C: " + helpText)));
			}
		}
	}

	private void commandExit() {
		out.println(STRINGS.getString("exit"));
		run = false;
	}

	private void commandHalt() {
		// Ends the whole JVM, not just this session.
		System.exit(0);
	}

	/**
	 * Expects an interval in milliseconds followed by a command. A non-numeric or negative
	 * interval, or no command after it, prints the syntax text. Example: "watch 2000 mem" clears
	 * the screen, shows memory, sleeps two seconds and repeats.
	 */
	private void commandWatch(List<String> command) throws Exception {
		long sleepTime = -1;
		if (command.size() > 0) {
			try {
				sleepTime = Long.parseLong(command.remove(0));
			} catch (NumberFormatException nfe) {
			}
		}

		if (!(command.size() > 0) || sleepTime < 0) {
			out.println(STRINGS.getString("watch.syntax"));
			return;
		}

		// Repeats until the client sends any input; an unknown watched command stops the loop at
		// once.
		while (!in.ready()) {
			clearScreen();
			if (!executeCommand(new ArrayList<String>(command))) {
				out.println("watch: " + STRINGS.getString("command.unknown"));
				return;
			}
			Thread.sleep(sleepTime);
		}
		// Discards the pending characters so the keystroke that stopped the watch is not read as
		// the next command.
		while (in.ready())
			// evtl. neues Kommando aus dem Puffer lesen
			in.read();
		clearScreen();
	}

	private void commandDumpThreads() {
		out.println(GarviNia.getThreadDumps());
	}

	private void commandListThreads() {
		Iterator it = Thread.getAllStackTraces().keySet().iterator();
		while (it.hasNext()) {
			Object thread = it.next();
			out.println(thread);
		}
	}

	/**
	 * Needs exactly one name; because input is split on spaces, a thread name that contains spaces
	 * cannot be given. Every thread whose name matches, ignoring case, is printed with its stack.
	 */
	private void commandDumpThread(List<String> command) {
		if (command.size() != 1) {
			out.println(STRINGS.getString("dumpthread.syntax"));
			return;
		}

		boolean found = false;
		Iterator it = Thread.getAllStackTraces().keySet().iterator();
		while (it.hasNext()) {
			Thread thread = (Thread) it.next();
			if (thread.getName().equalsIgnoreCase(command.get(0))) {
				found = true;
				out.println(thread);
				StackTraceElement[] trace = thread.getStackTrace();
				for (StackTraceElement element : trace) {
					out.println("\tat " + element);
				}
				out.println();
			}
		}

		if (!found) out.println(STRINGS.getString("dumpthread.notfound"));
	}

	private void commandMem() {
		Runtime rt = Runtime.getRuntime();

		// Bytes become megabytes through two divisions by 1024, and used is total minus free.
		// Example: 256 MB total and 100.5 MB free give 155.5 MB used. The format shows at most two
		// decimals.
		double free = (rt.freeMemory() / 1024. / 1024.);
		double current = (rt.totalMemory() / 1024. / 1024.);
		double max = (rt.maxMemory() / 1024. / 1024.);
		double used = (current - free);

		NumberFormat nf = new DecimalFormat("0.## MB");
		out.println(STRINGS.getString("mem.title"));
		out.println(nf.format(used) + " / " + nf.format(current) + " / " + nf.format(max));
	}

	private void commandGC() {
		out.println(STRINGS.getString("gc.call"));
		System.gc();
	}

	private void commandShowTransactions() {
		ArrayList openFrames = Gui.getOpenPrograms();
		for (Object obj : openFrames) {
			if (obj instanceof PduiFrame) {
				PduiFrame frame = (PduiFrame) obj;
				ArrayList<String> transactions = frame.getInputManager().getOpenTransactions();
				out.println(transactions.size() + " " + STRINGS.getString("transactions.open") + " \"" + frame.getTitle() + "\"");
				for (String s : transactions) {
					out.println("\t" + s);
				}
			}
		}
		// The no-frames text appears only when the list is empty; entries that are not PduiFrame
		// print nothing.
		if (openFrames.size() == 0) out.println(STRINGS.getString("transactions.noframes"));
	}

	/**
	 * Like the other MBean operations below, this prints to the worker's socket and returns null.
	 */
	public String showTransactions() {
		commandShowTransactions();
		return null;
	}

	public String dumpThreads() {
		commandDumpThreads();
		return null;
	}

	public String listThreads() {
		commandListThreads();
		return null;
	}

	public String dumpThread(String name) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(name);
		commandDumpThread(list);
		return null;
	}

	/**
	 * Returns used, current and max memory, computed as in commandMem, with CRLF after the first
	 * two entries.
	 */
	public String[] getMem() {
		Runtime rt = Runtime.getRuntime();
		double free = (rt.freeMemory() / 1024. / 1024.);
		double current = (rt.totalMemory() / 1024. / 1024.);
		double max = (rt.maxMemory() / 1024. / 1024.);
		double used = (current - free);
		NumberFormat nf = new DecimalFormat("0.## MB");
		String[] result = { "Used: " + nf.format(used) + "\r\n",
							"Current: " + nf.format(current) + "\r\n",
							"Max: " + nf.format(max) };
		return result;
	}

	public int getRandom() {
		// Yields a value from 0 to 99.
		return (int) (Math.random() * 100);
	}

	public void halt() {
		System.exit(0);
	}

	public void gc() {
		System.gc();
	}
}
