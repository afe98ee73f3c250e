/*
 * Sends a file to a signing server and saves the file it returns. sign reads the file into a
 * SignPacket and connects to the host and port taken from the options. It writes the packet as a
 * serialized object and reads one reply, resolving only SignPacket and byte-array classes. A reply
 * with result code 0 is written into the destination folder under the reply's file name. Each
 * reply's code and message are stored in a static map that getErrorMessage reads.
 */
package pelmeza;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.HashMap;

import garvinia.GarviNia;

import zenderen.Gui;

/**
 * Diese Klasse bringt den Client des PelmeZa Packaging zu laufen. Eine Datei
 * wird mit einem Dateinamen und dem Inhalt auf den definierten Server
 * geschoben. Wenn dort alles klappt, wird das PelmeZa dran gehängt und die
 * Datei beim Client zurück geschoben
 */
public class Client {
	/**
	 * Filled only from replies, so a code is known only after some reply has carried it; a later
	 * reply with the same code overwrites the message.
	 */
	private static final HashMap<Integer, String> errorCodes = new HashMap<Integer, String>();

	public static SignPacket sign(File sourceFile, File destinationFolder) throws IOException {
		SignPacket packet = new SignPacket();
		packet.filename = sourceFile.getName();
		packet.filedata = GarviNia.file2ByteArray(sourceFile);
		if (packet.filedata == null) throw new IOException("File not found: " + sourceFile.getAbsolutePath());

    	String[] servername = Gui.getOptions().pelmeZaServer.split(":");
    	// A port after a colon in the server option takes precedence; otherwise the separate port
    	// option is used. A non-numeric port throws NumberFormatException.
    	int port = servername.length > 1 ? Integer.parseInt(servername[1]) : Gui.getOptions().pelmeZaServerPort;
		Socket socket = new Socket(servername[0], port);
		try {
		// The output stream is created first so its header is sent before the input constructor
		// blocks waiting for the server's header; Worker uses the same order.
		ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
		ObjectInputStream ois = new ObjectInputStream(socket.getInputStream()) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(SignPacket.class.getName()) && !name.equals(byte[].class.getName())) {
					throw new InvalidClassException(name, "Unexpected class in SignPacket stream");
				}
				return super.resolveClass(desc);
			}
		};

		oos.writeObject(packet);

		try {
			// A failed or rejected reply sets packet to null. That skips both the file write and
			// the map update, and sign returns null.
			packet = (SignPacket) ois.readObject();
		} catch (Exception e) {
			packet = null;
			e.printStackTrace();
		}

		oos.close();
		ois.close();
		} finally {
			socket.close();
		}

		// Any other outcome is printed through SignPacket.toString.
		if (packet != null && packet.resultCode == 0) {
			GarviNia.byteArray2File(packet.filedata, new File(destinationFolder, packet.filename));
		} else System.out.println(packet);
		if (packet != null) errorCodes.put(packet.resultCode, packet.message);
		return packet;
	}

	public static String getErrorMessage(int errorCode) {
		return errorCodes.get(errorCode);
	}

	public static void main(String[] args) throws IOException {
		new Gui(args[0]);
		SignPacket r = sign(new File("c:\\klo.gif"), new File("c:\\"));
		System.out.println(r.getFilename());
		System.out.println();
		System.exit(0);
	}
}
