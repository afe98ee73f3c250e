package midevia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import welletro.Connection;

/**
 * Liest die .rgm Datei, die PduiRepgenStream schreibt: die Kopfzeile "Dokument", danach die Bytes
 * des Backends im Zeichensatz der Verbindung, ein Satz je Zeile (siehe PduiRGDataImport).
 */
public class PduiRGFileDataImport extends PduiRGDataImport
{
	private String myFilename;

	public PduiRGFileDataImport(String filename)
	{
		myFilename = filename;
	}

	protected BufferedReader openReader() throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(myFilename), Connection.getCharset()));
		reader.readLine(); // Kopfzeile "Dokument"
		return reader;
	}
}
