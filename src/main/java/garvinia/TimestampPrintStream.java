package garvinia;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Puts a time stamp in front of every line written. setWriteTimeStamp switches this off for all
 * instances (e.g. in developer mode).
 */
public class TimestampPrintStream extends PrintStream
{
   private static boolean myWriteTimeStamp=true;

   private boolean myIsLineStart=true;

   public TimestampPrintStream(OutputStream out)
   {
      super(out,true);
   }

   public static void setWriteTimeStamp(boolean writeTimeStamp)
   {
      myWriteTimeStamp=writeTimeStamp;
   }

   public void write(int b)
   {
      write(new byte[] {(byte)b},0,1);
   }

   // print/println also end up here
   public synchronized void write(byte[] buf, int off, int len)
   {
      int start=off;
      for (int i=off; i<off+len; i++)
      {
         if (buf[i]=='\n')
         {
            writeLine(buf,start,i+1-start);
            start=i+1;
         }
      }
      writeLine(buf,start,off+len-start);
   }

   private void writeLine(byte[] buf, int off, int len)
   {
      if (len==0)
         return;

      if (myIsLineStart && myWriteTimeStamp)
      {
         byte[] stamp=new SimpleDateFormat("[dd.MM.yyyy HH:mm:ss.SSS] ").format(new Date()).getBytes();
         super.write(stamp,0,stamp.length);
      }
      super.write(buf,off,len);
      myIsLineStart=buf[off+len-1]=='\n';
   }
}
