/*
 * Listens on a server socket, on the given port or on a system-chosen one for port 0. It reports
 * its reachable addresses in the space-separated "a b c d port" form that CommAddr parses.
 */
package welletro;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
* Class for commUnication Inter Face.
**/
public class WelleTro extends ServerSocket
{

	public WelleTro() throws IOException
	{
		this(0);
	}

	public WelleTro(int port) throws IOException
	{
		super(port);
	}

	private static String ipToInternalFormat(InetAddress ip, int port)
	{
		if(ip instanceof Inet6Address)
			throw new IllegalArgumentException("No IPv6 Support: " + ip.getHostAddress());

		String withDots = ip.getHostAddress() + ".";
		String result = "";
		int oldDot = -1;
		for (int i = 0; i < 4; i++)
		{
			int dot = withDots.indexOf(".", oldDot + 1);
			result = result + withDots.substring(oldDot + 1, dot) + " ";
			oldDot = dot;
		}
		result = result + Integer.toString(port);
		return result;
	}

	public String getAddress()
	{
		try
		{
			// Uses the local host's address rather than the address the socket is bound to; an
			// unknown host ends the JVM.
			return ipToInternalFormat(InetAddress.getLocalHost(), getLocalPort());
		}
		catch (UnknownHostException ex)
		{
			ex.printStackTrace();
			System.exit(1);
			return "";
		}
	}

	public String[] getAllAddresses()
	{
		try
		{
			String hostname = InetAddress.getLocalHost().getHostName();
			InetAddress[] ips = InetAddress.getAllByName(hostname);
			ArrayList result = new ArrayList();
			// IPv6 addresses are filtered out here, so ipToInternalFormat never sees one from this
			// list.
			for(int i = 0; i < ips.length; i++)
				if(ips[i] instanceof Inet4Address)
					result.add(ipToInternalFormat(ips[i], getLocalPort()));
			return (String[])result.toArray(new String[result.size()]);
		}
		catch (UnknownHostException ex)
		{
			ex.printStackTrace();
			System.exit(1);
			return null;
		}
	}
}
