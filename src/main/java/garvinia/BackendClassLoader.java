package garvinia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import welletro.Connection;

import zenderen.Gui;

/**
 * Loads the resources that ResourceBundle.getBundle asks for ("<form>[_ll[_CC]].properties")
 * from the backend over the abort link, like PduiBuilder.readHelpFileFromBackend loads help
 * files. An empty answer means the file does not exist.
 */
public class BackendClassLoader extends ClassLoader
{
   private Connection myLink;

   private int myProtocol;

   public BackendClassLoader(Connection abortLink, int protocol)
   {
      myLink=abortLink;
      myProtocol=protocol;
   }

   protected URL findResource(String name)
   {
      final byte[] data=readFromBackend(name);

      if (data.length==0)
         return null;

      try
      {
         return new URL(null,"backend:"+name,new URLStreamHandler()
         {
            protected URLConnection openConnection(URL url)
            {
               return new URLConnection(url)
               {
                  public void connect()
                  {
                  }

                  public InputStream getInputStream()
                  {
                     return new ByteArrayInputStream(data);
                  }
               };
            }
         });
      }
      catch (MalformedURLException ex)
      {
         return null;
      }
   }

   private byte[] readFromBackend(String name)
   {
      // Backends below protocol 81 answer no requests on the abort link (see readHelpFileFromBackend).
      if (myProtocol<81)
         return new byte[0];

      // the request and its answer must not interleave with other users of the link
      synchronized (myLink)
      {
         try
         {
            myLink.sendString(Gui.EVENT_NEED_I18N_FILE);
            myLink.sendString(name);
            myLink.flush();

            return myLink.readBytes().array();
         }
         catch (IOException ex)
         {
            ex.printStackTrace();
            return new byte[0];
         }
      }
   }
}
