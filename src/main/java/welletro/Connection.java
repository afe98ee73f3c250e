/*
 * Carries the same text protocol as CommAddr over a tunnel channel rather than a socket. Incoming
 * tunnel data is pushed in with append, which writes into a pipe that the read methods consume.
 * Every blocking read of a token, int or byte block runs as a task on a single-thread executor,
 * and the caller waits for its Future. Outgoing ints and strings are queued as byte arrays in
 * myBuffer and handed to TunnelClient.sendToTunnel in queue order by flush, which sendBytes calls
 * first. close stops the executor and marks the connection closed.
 */
package welletro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import garvinia.GarviNia;

import zenderen.Messages;
import zenderen.ProgressViewer;

/**
* Reads and writes through a tunnel connection.
* Reads are performed on a single worker thread.
**/
public class Connection
{
    
    /**
     * Static, so one charset encodes sendString data and decodes readString results for all
     * connections.
     */
    private static Charset charSet = Charset.defaultCharset();

	private PipedOutputStream myInputBuffer;
	private PipedInputStream myInputStream;
	/**
	 * FIFO queue of outgoing chunks; a string adds two entries, its length prefix and its bytes.
	 */
	private LinkedList<byte[]> myBuffer = new LinkedList<byte[]>();
	private TunnelClient myTunnelClient;
	private int myTunnelID;
	private boolean myIsClosed = false;
	/**
	 * A single thread means queued reads run one at a time, in the order they were submitted.
	 */
	private ExecutorService myExecutor = Executors.newSingleThreadExecutor();

	public Connection(TunnelClient tunnelClient, int tunnelID)
	{
		myTunnelClient = tunnelClient;
		myTunnelID = tunnelID;
		try
		{
			myInputBuffer = new PipedOutputStream();
			myInputStream = new PipedInputStream(myInputBuffer);
		}
		catch (Exception ex)
		{
			// If the pipe cannot be set up, the failure is only printed and both stream fields
			// remain null.
			ex.printStackTrace();
		}
	}

	public void append(byte[] bytes) throws IOException
	{
		// Blocks while the pipe buffer is full, until a read task drains it.
		myInputBuffer.write(bytes);
		myInputBuffer.flush();
	}

	public void skip(int n) throws IOException
	{
		if (n > 0)
		{
			// Runs on the calling thread, not through the executor.
			myInputStream.skip(n);
		}
	}

	public int available()
	{
		int result = 0;
		try
		{
			result = myInputStream.available();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;

	}

	public void sendBytes(byte[] b) throws IOException
	{
		flush();

		try
		{
			myTunnelClient.sendToTunnel(myTunnelID, b);
		}
		catch (Exception ex)
		{
			// Only IOExceptions reach the caller; other exceptions are dropped.
			if (ex instanceof IOException)
				throw (IOException) ex;
		}
	}

	/**
	 * The worker assembles four bytes big-endian, as in CommAddr. Future.get rethrows a worker
	 * failure wrapped in an ExecutionException; the catch turns it into an IOException with its
	 * message, plus its cause when GarviNia.isJavaNewer("1.6") is true.
	 */
	public int read4ByteInt(final InputStream in) throws IOException 
	{
		try
		{
			Callable<Integer> worker = new Callable<Integer>()
			{
				public Integer call() throws Exception
				{
					int result = 0;
					for (int i = 3; i >= 0; i--)
					{
						int b = in.read();
						if (b < 0)
							throw new IOException();
						result = result | (b << (i * 8));
					}
					return result;
				}};

			Future<Integer> futureResult = myExecutor.submit(worker);
			return futureResult.get().intValue();
		}
		catch (Exception ie)
		{
			ie.printStackTrace();
			if(GarviNia.isJavaNewer("1.6"))
				throw new IOException(ie.getMessage(), ie.getCause());
			throw new IOException(ie.getMessage());
		}
	}

	public int read4ByteInt() throws IOException
	{
		int result = read4ByteInt(myInputStream);
		return result;
	}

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
		return (c == ' ' || c == '\t' || c == '\n');
	}

	/**
	 * Same token rules as CommAddr.readToken: leading whitespace is skipped, one trailing
	 * whitespace byte is consumed, and end of stream before any token returns "".
	 */
	private String readToken(final InputStream i) throws IOException
	{
		try
		{
			Callable<String> worker = new Callable<String>()
			{
				public String call() throws Exception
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
				}};

			Future<String> futureResult = myExecutor.submit(worker);
			return futureResult.get();
		}
		catch (Exception ie)
		{
			ie.printStackTrace();
			if(GarviNia.isJavaNewer("1.6"))
				throw new IOException(ie.getMessage(), ie.getCause());
			throw new IOException(ie.getMessage());
		}
	}

	private ByteBuffer readBytes(final int n, final InputStream i) throws IOException
	{
		try
		{
			Callable<ByteBuffer> worker =  new Callable<ByteBuffer>()
			{
				public ByteBuffer call() throws Exception
				{
					ProgressViewer pv = new ProgressViewer(Messages.getString("Connection.Datentransfer"), Messages.getString("Connection.BitteWarten"), n);
					
					ByteBuffer result;
					// large transfers are buffered in a memory-mapped temporary file
					if(n < 5000000)
						result = ByteBuffer.allocate(n);
					else
					{
						File tempFile = File.createTempFile("buffer", null);
						tempFile.deleteOnExit();
						RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
						try
						{
							result = raf.getChannel().map(FileChannel.MapMode.PRIVATE, 0, n);
						}
						finally
						{
							raf.close();
						}
					}
					byte[] buffer = new byte[2000];
					int bytesRead = 0;
					while (bytesRead < n)
					{
						int read = i.read(buffer, 0, Math.min(buffer.length, n-bytesRead));
						if (read < 0)
						{
							pv.dispose();
							throw new IOException("Unexpected end of stream after " + bytesRead + " of " + n + " bytes");
						}
						bytesRead += read;
						result.put(buffer, 0, read);
						pv.setProgress(bytesRead);
						
					}
					// Rewinds to position 0 so the caller sees the block from its start.
					result.rewind();
			        pv.dispose();
					
					return result;
				}};

			Future<ByteBuffer> futureResult = myExecutor.submit(worker);
			return futureResult.get();
		}
		catch (Exception ie)
		{
			ie.printStackTrace();
			if(GarviNia.isJavaNewer("1.6"))
				throw new IOException(ie.getMessage(), ie.getCause());
			throw new IOException(ie.getMessage());
		}
	}

	/**
	 * NumberFormatException can only come from parseInt here, since readToken wraps its own
	 * failures as IOException. An empty or non-numeric token yields an empty buffer, and a
	 * negative length throws.
	 */
	public ByteBuffer readBytes(InputStream i) throws IOException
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
			return ByteBuffer.allocate(0);
		}
		if (length < 0)
			throw new IOException("Invalid length: " + length);
		return readBytes(length, i);
	}

	/**
	 * Zur Anzeige aller darstellbaren Charsets
	 * @param args
	 */
	public static void main(String[] args)
	{
		SortedMap<String, Charset> sets = Charset.availableCharsets();
		for(String s : sets.keySet())
			System.out.println(s);
	}
	
	public String readString() throws IOException
	{
		try
		{
			// Both branches decode with charSet; the older one passes the charset name, which can
			// throw a checked encoding exception.
			if (GarviNia.isJavaNewer("1.6"))
				return new String(readBytes(myInputStream).array(), charSet);
			return new String(readBytes(myInputStream).array(), charSet.name());
		}
		catch (Exception ex)
		{
			if (ex instanceof IOException)
				throw (IOException) ex;
			ex.printStackTrace();
			return "";
		}
	}

	public ByteBuffer readBytes() throws IOException
	{
		try
		{
			return readBytes(myInputStream);
		}
		catch (Exception ex)
		{
			if (ex instanceof IOException)
				throw (IOException) ex;
			ex.printStackTrace();
			return ByteBuffer.allocate(0);
		}
	}

	public boolean readBool() throws IOException
	{
		return (readInt() != 0);
	}

	public int readInt() throws IOException
	{
		// Unlike CommAddr.readInt, an empty token at end of stream raises NumberFormatException
		// instead of returning 0.
		int result = Integer.parseInt(readToken(myInputStream));
		return result;
	}

	public void sendInt(int n)
	{
		// Queued as its own chunk; the digits and the trailing space are plain ASCII in any common
		// default charset.
		myBuffer.add((n + " ").getBytes());
	}

	public void sendString(String s)
	{
		if(s == null) return;
		byte[] stringData;
		// The length prefix counts encoded bytes. If the name-based encoding fails, the data stays
		// empty and "0 " is queued.
		if(GarviNia.isJavaNewer("1.6"))
			stringData = s.getBytes(charSet);
		else
		{
    		stringData = new byte[0];
    		try
    		{
    			stringData = s.getBytes(charSet.name());
    		}
    		catch (Exception e)
            {
                //Diese Exception wird ein intelligent ausgewaehter Charset verhindern
                e.printStackTrace();
            }
		}
		myBuffer.add((stringData.length + " ").getBytes());
		myBuffer.add(stringData);
	}

	public TunnelClient getTunnelClient()
	{
		return myTunnelClient;
	}

	public void flush() throws IOException
	{
		try
		{
			while(myBuffer.size() > 0)
			{
				byte[] buffer = myBuffer.poll();
				// Empty chunks, such as the data of an empty string, are dropped without a tunnel
				// call.
				if (buffer.length > 0)
				{
					myTunnelClient.sendToTunnel(myTunnelID, buffer);
				}
			}
		}
		catch (Exception ex)
		{
			if (ex instanceof IOException)
				throw (IOException) ex;
		}
	}

	public void close()
	{
		// Reads already submitted still finish; later reads are rejected by the executor and
		// surface as IOException. The pipe and the tunnel are left open.
		myExecutor.shutdown();
		myIsClosed = true;
	}

	public boolean isClosed()
	{
		return myIsClosed;
	}
	
	public static void setCharset(Charset c)
	{
		charSet = c;
	}
	
	public static Charset getCharset()
	{
		return charSet;
	}
}
