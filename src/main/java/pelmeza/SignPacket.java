/*
 * Serializable message sent in both directions: the client fills in the file name and data, and
 * the server returns them with a result code and message.
 */
package pelmeza;

import java.io.Serializable;

public class SignPacket implements Serializable {
	byte[] filedata;
	String filename;
	int resultCode;
	String message;

	public int getResultCode() {
		return resultCode;
	}

	public String getFilename() {
		return filename;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// -1 marks absent data.
		int length = filedata == null ? -1 : filedata.length;
		return "Filename: " + filename + " (" + length + " bytes)\nResult: " + resultCode + "/" + message;
	}
}
