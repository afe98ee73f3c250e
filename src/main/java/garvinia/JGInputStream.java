package garvinia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Reads what JGOutputStream and GarviNia.println/writeString write. The whole input is read on
 * construction and split at the markers into the main part (extension 0) and the numbered
 * extensions; input without markers is all main part. Every extension is read sequentially on its
 * own, so all controls share its position.
 */
public class JGInputStream
{
   private InputStream myIn;

   private HashMap<Integer, ByteArrayInputStream> myExtensions=new HashMap<Integer, ByteArrayInputStream>();

   private ByteArrayInputStream myCurrentStream;

   // Formulare ohne Extension 65 sind in windows-1252 geschrieben (Vorgabe des PduiBuilder)
   private Charset myCharset=Charset.forName("windows-1252");

   private int myProtocol=0;

   public JGInputStream(InputStream in) throws IOException
   {
      myIn=in;

      ByteArrayOutputStream buffer=new ByteArrayOutputStream();
      byte[] b=new byte[4096];
      for (int n=in.read(b); n>=0; n=in.read(b))
         buffer.write(b,0,n);

      // ISO-8859-1 maps each byte to one char, so string positions are byte positions.
      Charset latin1=Charset.forName("ISO-8859-1");
      String data=new String(buffer.toByteArray(),latin1);
      String ext="\n"+JGOutputStream.EXTENSION_MARKER+"\n";
      String end="\n"+JGOutputStream.END_MARKER+"\n";

      int number=0;
      int pos=0;
      while (true)
      {
         int nextExt=data.indexOf(ext,pos);
         int nextEnd=data.indexOf(end,pos);
         int stop=data.length();
         if (nextExt>=0)
            stop=nextExt;
         if (nextEnd>=0 && nextEnd<stop)
            stop=nextEnd;

         myExtensions.put(number,new ByteArrayInputStream(data.substring(pos,stop).getBytes(latin1)));

         if (stop!=nextExt)
            break;

         // "<n>\n" follows the marker
         int eol=data.indexOf('\n',stop+ext.length());
         number=Integer.parseInt(data.substring(stop+ext.length(),eol));
         pos=eol+1;
      }

      myCurrentStream=myExtensions.get(0);
   }

   /**
    * 0 returns to the main part. Any other number switches to that extension and tells whether the
    * input holds it; a missing one leaves the current part in use.
    */
   public boolean useExtension(int n)
   {
      ByteArrayInputStream extension=myExtensions.get(n);

      if (extension==null)
         return false;

      myCurrentStream=extension;
      return true;
   }

   public int getProtocol()
   {
      return myProtocol;
   }

   public void setProtocol(int protocol)
   {
      myProtocol=protocol;
   }

   /**
    * Charset of the strings; tokens are in the platform charset, as GarviNia.println writes them.
    */
   public void setCharset(Charset charset)
   {
      myCharset=charset;
   }

   /**
    * Skips leading whitespace (\r included) and consumes exactly one whitespace byte after the token.
    */
   public String readToken() throws IOException
   {
      int b=myCurrentStream.read();
      while (b>=0 && Character.isWhitespace(b))
         b=myCurrentStream.read();

      if (b<0)
         throw new EOFException();

      ByteArrayOutputStream token=new ByteArrayOutputStream();
      while (b>=0 && !Character.isWhitespace(b))
      {
         token.write(b);
         b=myCurrentStream.read();
      }
      return token.toString();
   }

   public int readInt() throws IOException
   {
      return Integer.parseInt(readToken());
   }

   public long readLong() throws IOException
   {
      return Long.parseLong(readToken());
   }

   public float readFloat() throws IOException
   {
      return Float.parseFloat(readToken());
   }

   public boolean readBool() throws IOException
   {
      return readInt()!=0;
   }

   public byte readByte() throws IOException
   {
      int b=myCurrentStream.read();

      if (b<0)
         throw new EOFException();

      return (byte)b;
   }

   /**
    * "<byteCount> <bytes>", decoded with the charset set by setCharset.
    */
   public String readString() throws IOException
   {
      int n=readInt();

      if (n<0 || n>myCurrentStream.available())
         throw new EOFException();

      byte[] data=new byte[n];
      myCurrentStream.read(data,0,n);
      return new String(data,myCharset);
   }

   /**
    * The revision is written raw (without length), so it is the rest of the current extension.
    */
   public String readCVSRevision()
   {
      byte[] data=new byte[myCurrentStream.available()];
      myCurrentStream.read(data,0,data.length);
      return new String(data);
   }

   public void close() throws IOException
   {
      myIn.close();
   }
}
