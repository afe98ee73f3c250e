package zenderen;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;

/**
 * Base class for streams which are output to the client instead of being displayed.
 * This contains the functionality which is common to the different stream types.
 */
public abstract class PduiStream {

    public static final int TYPE_PROPRT=1;
    public static final int TYPE_HTML=2;
    public static final int TYPE_DISK=3;
    public static final int TYPE_REPGEN=4;
    
    /**
     * This is the registry of open streams. A handle is a 1-based index into this list. Entries
     * are never removed, only replaced by null, so the list only grows.
     */
    private static ArrayList myRegisteredStreams = new ArrayList();
	
    /** 
     * Fully-qualified path and filename
     */
    private File myFile;
	
    /** 
     * Stream to write the contents to
     */
    private OutputStream myStream;
	
    /**
     * Handler Gui object
     */
    private Gui myGui;
	
    /**
     * Constructor. Creates stream for a file.
     * @throws IOException 
     */
    protected PduiStream (File f, Gui gui) throws IOException {
        myFile=f;
        myGui = gui;
        try {
            myStream = new FileOutputStream(myFile);
        }
        catch (IOException ex) {
            // The error is logged and then rethrown, so the caller sees a failed creation.
            ex.printStackTrace();        
            throw ex;
        }
    }
	
    /**
     * Constructor. Creates stream for a temporary file with the given extension.
     */
    protected PduiStream (final String fileExtension, Gui gui) throws IOException {
        myGui = gui;
        final IOException[] failure = new IOException[1];
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    try {
                    	// The temporary file is deleted when the JVM exits. On an IOException the
                    	// error is printed and then rethrown by the constructor.
                    	myFile = File.createTempFile("pdui", fileExtension);
                    	myFile.deleteOnExit();
                        // This output is buffered, so getContent() must flush before it reads the
                        // file.
                        myStream =  new BufferedOutputStream( new FileOutputStream (myFile) );
                    }
                    catch (IOException ex) {
                    	ex.printStackTrace();        
                    	failure[0] = ex;
                    }
                    return null; 
                }
            }
        );   
        if (failure[0] != null)
            throw failure[0];
    }
	
    public Gui getGui() {
        return myGui;
    }
    
    
    /**
     * End data capture and execute stream. This only closes the stream. Subclasses
     * must do the actual work.
     */
    public void execute() {
        // The handle is released before the file is closed, so getRegisteredStream() returns null
        // for this stream from now on.
        unregister();
        try {
            myStream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();        
        }
    }
	
    /**
     * Deregister the stream. Its slot in the registry is set to null so that
     * the handles of the other streams stay valid.
     */
    public void unregister() {
    	synchronized (myRegisteredStreams)
		{
	        // The stream must still be registered here. After a first unregister, indexOf no
	        // longer finds it.
	        int index = myRegisteredStreams.indexOf(this);
	        myRegisteredStreams.remove(index);
	        // The slot is kept as null so the later entries keep their positions and their handles
	        // stay valid.
	        myRegisteredStreams.add(index,null);
		}
    }
	
    /**
     * Affect processing options. Called between stream creation and execution when
     * we get either a customizing option, or an options like page size of word count.
     * 
     * @param optionName  option name
     * @param optionValue	option string value
     */
    public void setOption (String optionName, String optionValue) {
        // default: ignore
    }
	
    /**
     * Write data to the stream
     */
    public void print (byte[] s) {
        try {
            myStream.write(s);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Write data to the stream
     */
    public void print (String s) {
        try {
            // Text is encoded with the platform default charset.
            myStream.write(s.getBytes());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Register a print or report output stream and get a new stream handle for it.
     * 
     * @param s the new PduiStream object
     * @return current stream handle or -1 if no valid stream was passed in
     */
    public static int registerStream (PduiStream s) {
        if (s == null)
            return -1;
        synchronized (myRegisteredStreams)
		{
	        myRegisteredStreams.add(s);
	        // The handle is the new size, which is the 1-based position. For example, the first
	        // stream gets 1 and the second gets 2, even if stream 1 has already been unregistered.
	        return myRegisteredStreams.size();
		}
    }
	
    /**
     * Find a previously created (and still active) print or report output stream.
     * 
     * @param id	stream handle
     * @return stream object, or null if no matching object was found.
     */
    public static PduiStream getRegisteredStream (int id) {
        if (id < 1)
            return null;
        synchronized (myRegisteredStreams)
		{
	        // An unregistered handle yields null from its emptied slot.
	        if (id > myRegisteredStreams.size())
	            return null;
	        return (PduiStream) myRegisteredStreams.get(id-1);
		}
    }
	

    /**
     * Get full path and file name of the stream result file.
     * 
     * @return path and filename
     */
    protected String getFileName() {
        return myFile.getAbsolutePath();
    }

    /**
     * Get generated content from the file, or an empty string on error.
     * Caution: can be still under generation
     * 
     * @return contents or empty string
     */
    protected String getContent() {
    	try
    	{
    		// sync file data
    		myStream.flush();
    		// return the text
    		StringBuffer buffer=new StringBuffer();
    		RandomAccessFile raf=new RandomAccessFile(myFile,"r");
    		String b;
    		// Every line is returned with a trailing "\n", including a last line that had none. CR
    		// LF line endings become "\n". RandomAccessFile.readLine reads each byte as one
    		// character.
    		while((b=raf.readLine())!=null) 
    			buffer.append(new String(b.getBytes("ISO-8859-1"), welletro.Connection.getCharset())+"\n");
    		raf.close();
    		return buffer.toString();
    	}
    	catch( IOException e ) 
    	{
    		return "";
    	}
    }
}
