/*
 * Serves one signing request. It reads a SignPacket, writes the data to a new temp file in the
 * input folder and waits for another process to remove that file. It then polls the output folder
 * for a file with the same base name and returns that file's bytes in the packet. Each wait is
 * bounded by the timeout option; a timeout sends back code -11 or -12 without data.
 */
package pelmeza;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

import garvinia.GarviNia;

import zenderen.Gui;

public class Worker implements Runnable {
	Socket socket;
	ObjectOutputStream oos;
	ObjectInputStream ois;
	SignPacket packet;

	public Worker(Socket socket) throws IOException {
		this.socket =socket;
	}

	/**
	 * Matches entries in the parent folder whose name up to the first dot equals the search name
	 * up to its first dot. Example: "pds42.tmp" matches "pds42.pdf". Returns the first match in
	 * listing order, or null.
	 */
	public static File scanForFile(File searchFile) {
		final String filename = searchFile.getName().split("\\.")[0];
		File directory = searchFile.getParentFile();
		File[] files = directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.split("\\.")[0].equals(filename);
			}
		});
		if (files.length > 0) return files[0];
		else return null;
	}

	/**
	 * Sleeps 200 ms before each scan, even the first, and returns null if nothing has appeared by
	 * the deadline.
	 */
	public static File waitForPelmeZaOut(File file) throws InterruptedException {
		System.out.println("Warte auf Ausgabedatei in: " + file.getParent());
		long endTime = System.currentTimeMillis() + Gui.getOptions().pelmeZaTimeout;
		File result = null;

		do {
			Thread.sleep(200);
			result = scanForFile(file);
		} while (result == null && System.currentTimeMillis() < endTime);

		return result;
	}

	/**
	 * Checks before sleeping, so a file that is already gone returns true at once; returns false
	 * if it still exists after the timeout.
	 */
	public static boolean waitForPelmeZaIn(File file) throws InterruptedException {
		System.out.println("Warte bis Datei: " + file.getAbsolutePath() + " nicht mehr existiert");
		long endTime = System.currentTimeMillis() + Gui.getOptions().pelmeZaTimeout;

		while (file.exists()) {
			if (System.currentTimeMillis() > endTime) return false;
			Thread.sleep(200);
		}
		return true;
	}

	public void run() {
		try {
			oos = new ObjectOutputStream(socket.getOutputStream());
			ois = new ObjectInputStream(socket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(SignPacket.class.getName()) && !name.equals(byte[].class.getName())) {
						throw new InvalidClassException(name, "Unexpected class in SignPacket stream");
					}
					return super.resolveClass(desc);
				}
			};

			packet = (SignPacket) ois.readObject();

			// The suffix keeps the dot, so "report.pdf" gives ".pdf" and a name without a dot
			// gives no suffix; createTempFile adds the "pds" prefix and a unique middle part.
			String fileExtension = "";
			if (packet.filename.contains(".")) {
				fileExtension = packet.filename.substring(Math.max(0, packet.filename.lastIndexOf(".")));
			}
			File outputFile = File.createTempFile("pds", fileExtension, new File(Gui.getOptions().pelmeZaInputFolder));
			GarviNia.byteArray2File(packet.filedata, outputFile);

			// On timeout the unconsumed input file is deleted so it is not processed later.
			boolean ok = waitForPelmeZaIn(outputFile);
			if (!ok) {
				outputFile.delete();
				packet.resultCode = -11;
				packet.message = GarviNia.ERROR_MESSAGES.getString("" + packet.resultCode);
				packet.filedata = null;
				System.out.println(packet.message);
			} else {
				System.out.println("Pelmeza Server hat die Unsignierte Datei übernommen");
			}

			// Only the base name of this path matters, because scanForFile compares base names and
			// accepts any extension.
			File inputFile = new File(new File(Gui.getOptions().pelmeZaOutputFolder), outputFile.getName());
			if (ok) {
				inputFile = waitForPelmeZaOut(inputFile);
				if (inputFile != null) {
					System.out.println("Pelmeza Server hat die signierte Datei " + inputFile.getName() + " erstellt");
					packet.filedata = GarviNia.file2ByteArray(inputFile);
					// The reply keeps the client's base name and takes the extension after the
					// first dot of the produced file. Example: "letter.doc" with produced
					// "pds42.pdf" becomes "letter.pdf".
					String baseName = packet.filename.contains(".") ? packet.filename.substring(0, packet.filename.lastIndexOf(".")) : packet.filename;
					packet.filename = baseName + "." + inputFile.getName().split("\\.")[1];
					inputFile.delete();
				} else {
					packet.resultCode = -12;
					packet.message = GarviNia.ERROR_MESSAGES.getString("" + packet.resultCode);
					System.out.println(packet.message);
					packet.filedata = null;
				}
			}

			// The packet is sent even with an error code. If an exception occurs earlier, nothing
			// is written and the client's read fails.
			oos.writeObject(packet);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after both success and failure so the connection is always closed.
		try {
			System.out.println("Schliesse Verbindung zu: " + socket.getRemoteSocketAddress());
			if (oos != null) oos.close();
			if (ois != null) ois.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
