package garvinia;

import java.io.InputStream;
import java.nio.ByteBuffer;

import welletro.Connection;

/**
 * One command or parameter as read from the backend. The bytes stay as they came (large
 * transfers arrive memory-mapped); the text is decoded with the connection's charset.
 */
public class CommandEntry
{
   private ByteBuffer myData;

   public CommandEntry(ByteBuffer data)
   {
      myData=data;
   }

   public CommandEntry(byte[] data)
   {
      this(ByteBuffer.wrap(data));
   }

   public byte[] getData()
   {
      byte[] result=new byte[myData.remaining()];
      myData.duplicate().get(result);
      return result;
   }

   /**
    * Reads the bytes without copying them.
    */
   public InputStream asStream()
   {
      final ByteBuffer data=myData.duplicate();

      return new InputStream()
      {
         public int read()
         {
            return data.hasRemaining() ? data.get() & 0xff : -1;
         }

         public int read(byte[] b, int off, int len)
         {
            if (!data.hasRemaining())
               return -1;

            len=Math.min(len,data.remaining());
            data.get(b,off,len);
            return len;
         }

         public int available()
         {
            return data.remaining();
         }
      };
   }

   public String toString()
   {
      return new String(getData(),Connection.getCharset());
   }

   /**
    * True against a String or CommandEntry with the same text, e.g. command.get(0).equals("aa").
    */
   public boolean equals(Object o)
   {
      return (o instanceof String || o instanceof CommandEntry) && toString().equals(o.toString());
   }

   public int hashCode()
   {
      return toString().hashCode();
   }
}
