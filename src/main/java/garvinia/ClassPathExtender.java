/*
 * Extends the system class loader's search path at run time by reflectively calling the protected
 * URLClassLoader.addURL. The String and File overloads funnel into addURL. Each reports success as
 * a boolean and prints stack traces instead of throwing.
 */
package garvinia;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassPathExtender
{
   public static boolean addFile(final String s)
   {
      File f = new File(s);
      return addFile(f);
   }

   public static boolean addFile(final File f)
   {
      if (f.exists())
      {
         System.out.println("Loading: " + f.getAbsolutePath());
      }
      else
      {
         System.err.println("Could not load: " + f.getAbsolutePath());
      }

      // A missing file is still added; the existence check only chooses which message is printed.
      try
      {
         return addURL(f.toURI().toURL());
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return false;
      }
   }

   public static boolean addURL(final URL u)
   {
      URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
      Class sysclass = URLClassLoader.class;

      try
      {
         Method method = sysclass.getDeclaredMethod("addURL", URL.class);
         // Required because addURL is protected in URLClassLoader.
         method.setAccessible(true);
         method.invoke(sysloader, u);
         return true;
      }
      catch (Throwable t)
      {
         t.printStackTrace();
         return false;
      }
   }
}
