package debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DebugServerTest
{
	private static final ResourceBundle STRINGS = ResourceBundle.getBundle("DebugWorker", Locale.US);

	private DebugServer myServer;
	private Socket mySocket;
	private Reader myIn;
	private Writer myOut;

	@Before
	public void connect() throws Exception
	{
		// Ein freier Port, wie ihn der Client aus der Option debugServer bekommt
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		myServer = new DebugServer(port);
		myServer.start();
		mySocket = new Socket("127.0.0.1", port);
		mySocket.setSoTimeout(10000);
		myIn = new InputStreamReader(mySocket.getInputStream());
		myOut = new OutputStreamWriter(mySocket.getOutputStream());
		assertEquals('>', myIn.read());
	}

	@After
	public void close() throws Exception
	{
		mySocket.close();
		Field serverSocket = DebugServer.class.getDeclaredField("serverSocket");
		serverSocket.setAccessible(true);
		((ServerSocket) serverSocket.get(myServer)).close();
	}

	private void send(String line) throws Exception
	{
		myOut.write(line + "\n");
		myOut.flush();
	}

	/** Sendet eine Zeile und liest die Antwort bis zum nächsten Prompt (am Zeilen- oder Bildanfang) oder bis zum Ende. */
	private String call(String line) throws Exception
	{
		send(line);
		StringBuilder answer = new StringBuilder();
		int c;
		while (!answer.toString().matches("(?s)(.*[\nH])?>") && (c = myIn.read()) >= 0)
			answer.append((char) c);
		return answer.toString();
	}

	@Test(timeout = 30000)
	public void commandsAnswerWithTheirTexts() throws Exception
	{
		String help = call("help");
		assertTrue(help.startsWith(STRINGS.getString("command.available")));
		for (String command : new String[] { "help", "exit", "halt", "watch", "dumpthreads", "listthreads", "dumpthread", "mem", "gc", "showtransactions" })
			assertTrue(command, help.contains(STRINGS.getString("help." + command)));
		assertTrue(call("mem").matches("(?s)" + Pattern.quote(STRINGS.getString("mem.title")) + "\n[0-9.,]+ MB / [0-9.,]+ MB / [0-9.,]+ MB\n>"));
		assertEquals(STRINGS.getString("gc.call") + "\n>", call("gc"));
		assertEquals(STRINGS.getString("transactions.noframes") + "\n>", call("showtransactions"));
		assertTrue(call("listthreads").contains("Thread[DebugWorker,"));
		assertTrue(call("dumpthreads").contains("at debug.DebugWorker.commandDumpThreads"));
		assertTrue(call("DumpThread debugworker").contains("at debug.DebugWorker.commandDumpThread("));

		// watch wiederholt das Kommando, bis eine Taste kommt
		send("watch 50 gc");
		Thread.sleep(300);
		String watch = call("");
		assertTrue(watch, watch.split(STRINGS.getString("gc.call"), -1).length > 2);

		assertEquals(STRINGS.getString("exit") + "\n", call("exit"));
	}

	@Test(timeout = 30000)
	public void wrongCommandsGetSyntaxOrUnknown() throws Exception
	{
		assertEquals(">", call(""));
		assertEquals(STRINGS.getString("command.unknown") + "\n>", call("foo"));
		assertEquals(STRINGS.getString("dumpthread.syntax") + "\n>", call("dumpthread"));
		assertEquals(STRINGS.getString("dumpthread.notfound") + "\n>", call("dumpthread nosuchthread"));
		assertEquals(STRINGS.getString("watch.syntax") + "\n>", call("watch x gc"));
		assertTrue(call("watch 10 foo").endsWith("watch: " + STRINGS.getString("command.unknown") + "\n>"));
	}
}
