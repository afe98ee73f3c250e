package garvinia;

import java.nio.charset.Charset;
import java.util.NoSuchElementException;

import welletro.Connection;

/**
 * Reads whitespace-separated tokens and "<byteCount> <bytes>" strings, e.g. the menu stream from
 * the backend. A token consumes exactly one whitespace character after it.
 */
public class JGStringTokenizer
{
   private byte[] myData;

   private int myPos=0;

   private String myWhitespaces=" \t\n\r";

   private Charset myCharset;

   /**
    * Bytes from the backend, decoded with the connection's charset.
    */
   public JGStringTokenizer(byte[] data)
   {
      myData=data;
      myCharset=Connection.getCharset();
   }

   public JGStringTokenizer(String s)
   {
      myCharset=Charset.forName("UTF-8");
      myData=s.getBytes(myCharset);
   }

   public String getWhitespaces()
   {
      return myWhitespaces;
   }

   public void setWhitespaces(String whitespaces)
   {
      myWhitespaces=whitespaces;
   }

   private boolean isWhitespace(int pos)
   {
      return myWhitespaces.indexOf((char)(myData[pos] & 0xff))>=0;
   }

   public boolean hasMoreTokens()
   {
      while (myPos<myData.length && isWhitespace(myPos))
         myPos++;

      return myPos<myData.length;
   }

   public String nextToken()
   {
      if (!hasMoreTokens())
         throw new NoSuchElementException();

      int start=myPos;
      while (myPos<myData.length && !isWhitespace(myPos))
         myPos++;

      String result=new String(myData,start,myPos-start,myCharset);
      myPos++; // the separator
      return result;
   }

   public String readString()
   {
      int n=Integer.parseInt(nextToken());
      int start=Math.min(myPos,myData.length);
      myPos=Math.min(start+n,myData.length);
      return new String(myData,start,myPos-start,myCharset);
   }
}
