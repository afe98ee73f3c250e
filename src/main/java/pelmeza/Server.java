/*
 * Accepts connections on the configured port and hands each one to a Worker on a fixed-size thread
 * pool. At most the configured number of requests run at once; further ones wait in the pool's
 * queue.
 */
package pelmeza;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import zenderen.Gui;

public class Server extends Thread {
	private ServerSocket serverSocket;
	private Executor e;

	public Server(int port, int threads) throws IOException {
		super("Pelmeza Serverthread");

		serverSocket = new ServerSocket(port);
		e = Executors.newFixedThreadPool(threads);
	}

	@Override
	public void run() {
		System.out.println("Warte auf eingehende Verbindungen auf Port: " + serverSocket.getLocalPort());

		while (true) {
			try {
				Socket socket = serverSocket.accept();
				System.out.println("Eingehende Verbindung: " + socket.getRemoteSocketAddress());
				// A failure to submit is printed, and the loop keeps accepting.
				try {
                    e.execute(new Worker(socket));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		// Gui is created first because the port and thread count come from its options.
		new Gui(args[0]);
		new Server(Gui.getOptions().pelmeZaServerPort, Gui.getOptions().pelmeZaServerThreads).start();
	}
}
