/*
 * Offers the debug console over TCP. The constructor opens the listening socket and, on Java 1.6
 * or newer, shows a tray icon whose text includes the port. run then gives each accepted
 * connection its own DebugWorker thread until accept throws.
 */
package debug;

import java.awt.AWTException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.PduiIcon;

public class DebugServer extends Thread {
	private ServerSocket serverSocket;

	public DebugServer(int port) throws IOException, AWTException {
		super("DebugServer");
		// A null host name resolves to the loopback address, so only local clients can connect. A
		// backlog of 0 means the default.
		serverSocket = new ServerSocket(port, 0, InetAddress.getByName(null));
		if (GarviNia.isJavaNewer("1.6")) {
			GarviNia.installTrayIcon(PduiIcon.getIcon("prodress.png").getImage(), Gui.getOptions().menuTitle + "\n\nDebug-Server Port: " + serverSocket.getLocalPort());
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket s = serverSocket.accept();
				new DebugWorker(s).start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		DebugServer debugserver = new DebugServer(23);
		debugserver.start();	
	}
}
