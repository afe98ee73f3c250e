/*
 * Wraps a TCP socket in a text protocol. Integers travel as decimal tokens followed by a space,
 * and strings or byte blocks as a decimal byte count, a space, then the bytes. Outgoing ints and
 * strings collect in myBuffer and reach the socket only when flush or sendBytes runs. Reads parse
 * whitespace-separated tokens straight from the socket stream. The two constructors form a
 * handshake: the connecting side sends two 4-byte zeros, and the side wrapping an accepted socket
 * reads two 4-byte ints and skips as many bytes as the second one states. Console logging and
 * SocketWatch state updates happen only while logAllTraffic is set.
 */
package welletro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

import garvinia.JGInputStream;

import zenderen.Gui;
import zenderen.Messages;
import zenderen.ProgressViewer;

/**
* Reads and writes on a Socket.
*/

public class CommAddr
{

  /**
   * State passed to SocketWatch once a blocking read or skip has returned.
   */
  public static final String NW = "Not Waiting";

  private Socket mySocket;

  /**
   * Pending outgoing text from sendInt and sendString, written out in one piece by flush.
   */
  private StringBuffer myBuffer;

	/**
	 * Static, so it switches logging and socket watching for every instance at once.
	 */
	public static boolean logAllTraffic = false;

	/**
	 * ipAndPort uses the formats accepted by getInetAddressFromString and getPortFromString, for
	 * example "192 168 0 5 8080".
	 */
	public CommAddr(String ipAndPort) throws IOException
	{
		mySocket = new Socket(getInetAddressFromString(ipAndPort), getPortFromString(ipAndPort));
		if (logAllTraffic)
		{
			System.out.println("Socket 0x" + Integer.toHexString(mySocket.hashCode()) + " opened:");
			System.out.println("  From: " + mySocket.getLocalAddress().getHostAddress() + ":" + mySocket.getLocalPort());
			System.out.println("  To:   " + mySocket.getInetAddress().getHostAddress() + ":" + mySocket.getPort());
			System.out.println("  Keep alive: " + mySocket.getKeepAlive());
			System.out.println("  Reuse address: " + mySocket.getReuseAddress());
			System.out.println("  Recieve Buffer: " + mySocket.getReceiveBufferSize()); //Empfang
			System.out.println("  Send Buffer: " + mySocket.getSendBufferSize());
			System.out.println("  Socket timeout: " + mySocket.getSoTimeout());
			System.out.println("  No delay: " + mySocket.getTcpNoDelay());
		}
		// Must exist before the handshake, because sendBytes calls flush, which reads myBuffer.
		myBuffer = new StringBuffer();
		try
		{
			// Handshake: two big-endian zero ints, which the accepting constructor reads as an
			// ignored value and a skip count of 0.
			sendBytes(encode4ByteInt(0));
			sendBytes(encode4ByteInt(0));
			flush();
		}
		catch (IOException ex)
		{
			// Closes the socket before rethrowing, so a failed handshake does not leave it open.
			close();
			throw ex;
		}
	}

	public CommAddr(Socket s) throws IOException
	{
		mySocket = s;
		if (logAllTraffic) {
			System.out.println("New CommAddr with existing Socket: 0x" + Integer.toHexString(mySocket.hashCode()));
			System.out.println("  From: " + mySocket.getLocalAddress().getHostAddress() + ":" + mySocket.getLocalPort());
			System.out.println("  To:   " + mySocket.getInetAddress().getHostAddress() + ":" + mySocket.getPort());
			System.out.println("  Keep alive: " + mySocket.getKeepAlive());
			System.out.println("  Reuse address: " + mySocket.getReuseAddress());
			System.out.println("  Recieve Buffer: " + mySocket.getReceiveBufferSize()); //Empfang
			System.out.println("  Send Buffer: " + mySocket.getSendBufferSize());
			System.out.println("  Socket timeout: " + mySocket.getSoTimeout());
			System.out.println("  No delay: " + mySocket.getTcpNoDelay());
		}
		myBuffer = new StringBuffer();
		// The first handshake int is read and discarded; the second is the number of extra bytes
		// the peer sent after it.
		read4ByteInt();
		int n = read4ByteInt();
		skip(n);
	}

	public void skip(int n) throws IOException
	{
		if (n > 0)
		{
			setSocketWatch("skip " + n + " bytes");
			long remaining = n;
			while (remaining > 0)
			{
				// skip may return 0 without the stream having ended, so a single byte is read to
				// tell a stall apart from end of stream; that byte counts as one skipped. For n =
				// 5 and skip returning 3, then 0, then 1: 3, then 1 by read, then 1, giving 5.
				long skipped = mySocket.getInputStream().skip(remaining);
				if (skipped <= 0)
				{
					if (mySocket.getInputStream().read() < 0)
						throw new IOException("End of socket");
					skipped = 1;
				}
				remaining -= skipped;
			}
			setSocketWatch(NW);
			log("Skipping "+ n + " bytes", "");
		}
	}

	public String getLocalIp()
	{
		StringTokenizer st = new StringTokenizer(mySocket.getLocalAddress().getHostAddress(), ".");
		String result = st.nextToken();
		while (st.hasMoreTokens())
			result += " " + st.nextToken();
		return result;

	}

	public int getLocalPort()
	{
		return mySocket.getLocalPort();
	}

	public String getRemoteIP()
	{
		StringTokenizer st = new StringTokenizer(mySocket.getInetAddress().getHostAddress(), ".");
		String result = st.nextToken();
		while (st.hasMoreTokens())
			result += " " + st.nextToken();
		return result;
	}

	public int getRemotePort()
	{
		return mySocket.getPort();
	}

	public boolean isConnected()
	{
		// Socket.isConnected stays true after close, so isClosed is checked as well.
		return mySocket.isConnected() && !mySocket.isClosed();
	}

	/**
	 * Any failure is printed and reported as 0 bytes available.
	 */
	public int available()
	{
		int result = 0;
		try
		{
			result = mySocket.getInputStream().available();
			log("Bytes Available: " + result, "");
		}
		catch (Exception ex)
		{
			setSocketWatch(null);
			ex.printStackTrace();
		}
		return result;

	}

	public synchronized void sendBytes(byte[] b) throws IOException
	{
		// Sends buffered ints and strings first, so raw bytes always follow them in call order.
		flush();

		boolean log = b.length > 0;
		if(log) log("Writing to Socket: ", new String(b));
		try
		{
			mySocket.getOutputStream().write(b);
			mySocket.getOutputStream().flush();
			if(log) log("Writing done", "");
		}
		catch (Exception ex)
		{
			setSocketWatch(null);
			ex.printStackTrace();
			// Only IOExceptions reach the caller; other exceptions are printed and dropped.
			if (ex instanceof IOException)
				throw (IOException) ex;
		}
	}

	/**
	 * Big-endian: the first byte read is the most significant, so bytes 00 00 01 02 give 258. If
	 * the stream ends before four bytes arrive, an IOException is thrown.
	 */
	public static int read4ByteInt(InputStream in) throws IOException
	{
		int result = 0;
		try
		{
			for (int i = 3; i >= 0; i--)
			{
				int b = in.read();
				if (b < 0)
					throw new IOException();
				result = result | (b << (i * 8));
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		return result;
	}

	public int read4ByteInt() throws IOException
	{
		setSocketWatch("read4ByteInt");
		int result = read4ByteInt(mySocket.getInputStream());
		setSocketWatch(NW);
		log("Read 4 Byte int: " + result, "");
		return result;
	}

	public void setSoTimeout(int t)
	{
		try
		{
			mySocket.setSoTimeout(t);
		}
		catch (SocketException ex)
		{
			setSocketWatch(null);
			ex.printStackTrace();
		}
	}

	public void setReuseAddress(boolean flag)
	{
		try
		{
			mySocket.setReuseAddress(flag);
		}
		catch (SocketException ex)
		{
			setSocketWatch(null);
			ex.printStackTrace();
		}
	}

	public void setTcpNoDelay(boolean flag)
	{
		try
		{
			mySocket.setTcpNoDelay(flag);
		}
		catch (SocketException ex)
		{
			setSocketWatch(null);
			ex.printStackTrace();
		}
	}

	/**
	 * Inverse of read4ByteInt: 258 becomes {0, 0, 1, 2}, and negative values keep their
	 * two's-complement bytes.
	 */
	public static byte[] encode4ByteInt(int n)
	{
		byte[] packet = new byte[4];
		packet[0] = (byte) ((n >> 24) & 0xFF);
		packet[1] = (byte) ((n >> 16) & 0xFF);
		packet[2] = (byte) ((n >> 8) & 0xFF);
		packet[3] = (byte) (n & 0xFF);
		return packet;
	}

	public static boolean isWhiteSpace(char c)
	{
		// Only space, tab and newline separate tokens, so a carriage return becomes part of a
		// token.
		return (c == ' ' || c == '\t' || c == '\n');
	}

	/**
	 * Skips leading whitespace, then collects bytes until the next whitespace byte, which is
	 * consumed, or until end of stream. "  42 abc" yields "42" and leaves "abc" unread, and a
	 * stream that ends before any token yields "". Each byte becomes one char, without charset
	 * decoding.
	 */
	private static String readToken(InputStream i) throws IOException
	{
		boolean leadInSkipped = false;
		String result = "";
		while (true)
		{
			int b = i.read();
			if (b < 0)
				break;
			if (isWhiteSpace((char) b))
			{
				if (leadInSkipped)
					break;
			}
			else
			{
				leadInSkipped = true;
				result += (char) b;
			}
		}
		return result;
	}

	private static byte[] readBytes(int n, InputStream i) throws IOException
	{
		// The length is checked before the ProgressViewer is created, so a negative count opens no
		// progress display.
		if (n < 0)
			throw new IOException("Invalid length: " + n);
        ProgressViewer pv = new ProgressViewer(Messages.getString("CommAddr.Datentransfer"), Messages.getString("CommAddr.BitteWarten"), n);
		// Reads exactly n bytes in chunks of at most 64 KiB and reports progress after each chunk.
		// For n = 0 both buffers are empty and the loop does not run.
		ByteArrayOutputStream result = new ByteArrayOutputStream(Math.min(n, 65536));
		byte[] buffer = new byte[Math.min(n, 65536)];
		int bytesRead = 0;
		try
		{
			while (bytesRead < n)
			{
				int newBytes = i.read(buffer, 0, Math.min(buffer.length, n - bytesRead));
					if (newBytes < 0)
					{
                        pv.dispose();
						throw new IOException("End of socket");
					}
					result.write(buffer, 0, newBytes);
					bytesRead += newBytes;
                    pv.setProgress(bytesRead);
			}
		}
		catch (IOException ex)
		{
			pv.dispose();
			ex.printStackTrace();
			throw ex;
		}
        // The progress display is disposed on the normal path as well as in the failure paths
        // above.
        pv.dispose();
		return result.toByteArray();
	}

	/**
	 * Reads a block such as "5 hello": readToken consumes "5" and the single space after it, and
	 * then exactly 5 payload bytes follow. An empty token, meaning the stream ended, gives an
	 * empty array; a non-numeric token throws IOException.
	 */
	public static byte[] readBytes(InputStream i) throws IOException
	{
		String s = "";
		int length = 0;
		try
		{
			s = readToken(i);
			length = (Integer.parseInt(s));
		}
		catch (NumberFormatException ex)
		{
			System.out.println("Token read was \"" + s + "\"");
			ex.printStackTrace();
			if (s.length() > 0)
				throw new IOException("Invalid length: " + s);
			return new byte[0];
		}
		return readBytes(length, i);
	}

	public String readString() throws IOException
	{
		try
		{
			setSocketWatch("readString");
			// Decodes with the platform default charset, the same one sendString and flush use for
			// encoding.
			String result = new String(readBytes(mySocket.getInputStream()));
			setSocketWatch(NW);
			log("Read String: ", result);
			return result;
		}
		catch (Exception ex)
		{
			setSocketWatch(null);
			// IOExceptions propagate; any other failure is printed and turned into "".
			if (ex instanceof IOException)
				throw (IOException) ex;
			ex.printStackTrace();
			return "";
		}
	}

	public byte[] readBytes() throws IOException
	{
		try
		{
			setSocketWatch("readBytes");
			byte[] result = readBytes(mySocket.getInputStream());
			setSocketWatch(NW);
			log("Read Bytes: ", new String(result));
			return result;
		}
		catch (Exception ex)
		{
			setSocketWatch(null);
			if (ex instanceof IOException)
				throw (IOException) ex;
			ex.printStackTrace();
			return new byte[0];
		}
	}

	public boolean readBool() throws IOException
	{
		return (readInt() != 0);
	}

	public int readInt() throws IOException
	{
		setSocketWatch("read4ByteInt");
		String token = readToken(mySocket.getInputStream());
		int result = 0;
		// An empty token means the stream ended, so the socket is closed and 0 is returned; a
		// non-numeric token throws NumberFormatException.
		if (token.length() > 0)
			result = Integer.parseInt(token);
		else
			close();
		setSocketWatch(NW);
		log("Read int: " + result, "");
		return result;
	}

	public long readLong() throws IOException
	{
		setSocketWatch("readLong");
		String token = readToken(mySocket.getInputStream());
		long result = 0;
		// Same end-of-stream handling as readInt: the socket is closed and 0 is returned.
		if (token.length() > 0)
			result = Long.parseLong(token);
		else
			close();
		setSocketWatch(NW);
		log("Read long: " + result, "");
		return result;
	}

	public synchronized void sendInt(int n)
	{
		// Only buffered; nothing reaches the socket until flush or sendBytes.
		myBuffer.append(Integer.toString(n) + " ");
	}

	public static byte[] encodeString(String s, OutputStream o)
	{
		// Prefixes the string with its char count and a space, e.g. "abc" becomes "3 abc".
		return (Integer.toString(s.length()) + " " + s).getBytes();
	}

	public synchronized void sendString(String s)
	{
		// A null string sends nothing, so the peer sees no entry for it.
		if(s == null) return;
		// The prefix is the byte count in the default charset, which is what readBytes on the
		// other side expects: "äb" in UTF-8 is buffered as "3 äb".
		myBuffer.append(Integer.toString(s.getBytes().length) + " " + s);
	}

	// Accepts either four numeric address parts followed by the port, or a host name followed by the port;
	// ':' counts as a separator
	public static InetAddress getInetAddressFromString(String ipAndPort) throws IOException
	{
		ipAndPort = ipAndPort.replaceAll(":", " ");
		JGInputStream stream = new JGInputStream(new ByteArrayInputStream(ipAndPort.getBytes()));
		String token = stream.readToken();

		try
		{
			int i1 = Integer.parseInt(token);
			int i2 = stream.readInt();
			int i3 = stream.readInt();
			int i4 = stream.readInt();

			return InetAddress.getByName(Integer.toString(i1) + "." + Integer.toString(i2) + "." + Integer.toString(i3) + "." + Integer.toString(i4));

		}
		catch (NumberFormatException ex)
		{
			return InetAddress.getByName(token);
		}
	}

	public void close()
	{
		try
		{
			// A failed close is ignored; the watch reset and log happen only when close succeeds.
			mySocket.close();
			setSocketWatch(null);
			log("Closing Socket: 0x"  + Integer.toHexString(mySocket.hashCode()), "");
		}
		catch (IOException ex)
		{
		}
	}

	// Same address formats as getInetAddressFromString; returns the trailing port
	public static int getPortFromString(String ipAndPort) throws IOException
	{
		// With a numeric first token, four more ints are read and the last one is kept: "192 168 0
		// 5 8080" reads 168, 0, 5, 8080 and returns 8080. With a host name, the int that follows
		// it is the port.
		ipAndPort = ipAndPort.replaceAll(":", " ");
		JGInputStream stream = new JGInputStream(new ByteArrayInputStream((ipAndPort + " ").getBytes()));
		int port = 0;
		String token = stream.readToken();
		try
		{
			int i = Integer.parseInt(token);
			for (i = 0; i < 4; i++)
				port = stream.readInt();

		}
		catch (NumberFormatException ex)
		{
			port = stream.readInt();
		}
		return port;
	}


	public synchronized void flush() throws IOException
	{
		try
		{
			// The buffer is replaced only after its write succeeded, so the text is still pending
			// if the write throws.
			boolean log = myBuffer.length() > 0;
			if(log)
			{
				log("Writing to Socket: ", myBuffer.toString());
				mySocket.getOutputStream().write(myBuffer.toString().getBytes());
				myBuffer = new StringBuffer();
			}
			// The stream is flushed even when nothing was buffered, which also pushes out earlier
			// sendBytes data.
			mySocket.getOutputStream().flush();
			if(log) log("Writing done", "");
		}
		catch (Exception ex)
		{
			setSocketWatch(null);
			if (ex instanceof IOException)
				throw (IOException) ex;
		}
	}

	private void log(String description, String content)
	{
		if (!logAllTraffic)
			return;
		description = "0x" + Integer.toHexString(mySocket.hashCode()) + ": " + description;
		// The regex "." matches every character, giving one space per description character so
		// that continuation lines line up under the first.
		String whitespaces = description.replaceAll(".", " ");
		content = parse4GLCommand(content);
		String[] lines = content.split("\n");
		for (int i = 0; i < lines.length; i++)
			System.out.println((i == 0 ? description : whitespaces) + lines[i]);
	}

	/**
	 * If the whole content equals the value of a public String field of Gui, that field's name is
	 * logged instead; otherwise the content is returned unchanged.
	 */
	private static String parse4GLCommand(String aString)
	{
		Field[] fields = Gui.class.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			Field field = fields[i];
			try
			{
				if(String.class.equals(field.getType()))
					if(aString.equals(field.get("")))
						return field.getName();
			}
			catch (IllegalAccessException iae)
			{
				// no need to handle because this is a public field
			}
		}
		return aString;
	}

	private void setSocketWatch(String state)
	{
		// The state is null after errors or close, NW after a finished read, and a description of
		// the pending operation while one blocks.
		if (!logAllTraffic)
			return;
		SocketWatch.getInstance().setSocketState(mySocket, state);
	}
}
