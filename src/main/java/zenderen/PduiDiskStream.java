/*
 * Opens a PduiStream on the file at the given path.
 */
package zenderen;

import java.io.File;
import java.io.IOException;

public class PduiDiskStream extends PduiStream
{
	public PduiDiskStream(String filename, Gui gui) throws IOException
	{
		super(new File(filename), gui);
	}
}
