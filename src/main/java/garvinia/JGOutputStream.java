/*
 * Splits writes between a wrapped stream and numbered side channels, then on close appends each
 * channel after the main output. useExtension picks the target: 0 is the wrapped stream, and any
 * other number gets its own in-memory buffer created on first use. close writes, per buffer, an
 * EXTENSION_MARKER line, the channel number line and the buffered bytes, then an END_MARKER line,
 * and closes the wrapped stream.
 */
package garvinia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class JGOutputStream extends OutputStream 
{
   private OutputStream myDefaultStream;  

   /**
    * Target of every write; stays on the last stream chosen by useExtension.
    */
   private OutputStream myCurrentStream;

   /**
    * Maps Integer channel numbers to ByteArrayOutputStream buffers; entries are never removed.
    */
   private Hashtable myExtensions=new Hashtable();

   public static String EXTENSION_MARKER="@_e_x_t_@";
   public static String END_MARKER="@_e_n_d_@";

   public JGOutputStream(OutputStream defaultStream)
   {
      super();
            
      myDefaultStream=defaultStream;
      
      myCurrentStream=defaultStream;
   }
   
   public void useExtension(int n)
   {
      myCurrentStream=getStream(n);
   }

   private OutputStream getStream(int n)
   {
      if (n==0)
         return myDefaultStream;

      // Negative numbers are handled like positive ones, each with its own buffer.
      Integer key=new Integer(n);
   
      OutputStream result=(OutputStream)myExtensions.get(key);
   
      if (result==null)
      {
         result=new ByteArrayOutputStream();
      
         myExtensions.put(key,result);
      }
   
      return result;
   }
   
   public void write(byte[] b) throws IOException
   {
      myCurrentStream.write(b);
   }
   
   public void write(int b) throws IOException
   {
      myCurrentStream.write(b);
   }
   
   public void write(byte[] b, int off, int len) throws IOException
   {
      myCurrentStream.write(b,off,len);
   }
  
   /**
    * Only the wrapped stream is flushed; extension bytes stay in memory until close.
    */
   public void flush() throws IOException
   {
      myDefaultStream.flush();
   }
   
   private void writeExtensionMarker(int n) throws IOException
   {      
      // For channel 3 this writes a newline, EXTENSION_MARKER, a newline, then "3" and a newline;
      // getBytes uses the platform default charset.
      myDefaultStream.write(("\n"+EXTENSION_MARKER+"\n").getBytes());
      
      String s=Integer.toString(n)+"\n";
      
      myDefaultStream.write(s.getBytes());
   }

   public void close() throws IOException
   {
      myDefaultStream.flush();

      // Hashtable enumeration order is unspecified, so sections need not appear in numeric order.
      Enumeration keys=myExtensions.keys();

      while (keys.hasMoreElements())
      {
         Integer key=(Integer)keys.nextElement();

         ByteArrayOutputStream os=(ByteArrayOutputStream)myExtensions.get(key);
         
         os.flush();
         
         writeExtensionMarker(key);
         
         myDefaultStream.write(os.toByteArray());
         
         os.close();
      }

      myDefaultStream.write(("\n"+END_MARKER+"\n").getBytes());

      myDefaultStream.close();   
   }
}
