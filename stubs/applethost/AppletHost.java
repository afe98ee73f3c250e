/*
 * Stand-in for the web browser's Java plug-in (or appletviewer) that runs guiApplet.GuiApplet from
 * an applet tag of a web page: a frame holds the applet, gives it its code base and parameters,
 * calls init() and start(), and stop() and destroy() when the frame is closed.
 *
 * java -cp <classpath> applethost.AppletHost <code base: URL or directory> [name=value ...]
 *
 * The code base holds what the client reads from there: its ini (parameter config, default
 * zenderen.ini) and the folder icons/.
 */
package applethost;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import guiApplet.GuiApplet;

public class AppletHost implements AppletStub
{
    private final URL myCodeBase;

    private final Map<String, String> myParameters = new HashMap<String, String>();

    private final JFrame myFrame = new JFrame("GuiApplet");

    private AppletHost(String[] args) throws Exception
    {
        File dir = new File(args[0]);
        myCodeBase = dir.isDirectory() ? dir.toURI().toURL() : new URL(args[0]);
        for (int i = 1; i < args.length; i++)
            myParameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return myCodeBase;
    }

    public URL getCodeBase()
    {
        return myCodeBase;
    }

    public String getParameter(String name)
    {
        return myParameters.get(name);
    }

    public AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int width, int height)
    {
        myFrame.setSize(width, height);
    }

    public static void main(String[] args) throws Exception
    {
        AppletHost host = new AppletHost(args);
        final GuiApplet applet = new GuiApplet();
        applet.setStub(host);
        host.myFrame.add(applet);
        host.myFrame.setSize(800, 600);
        host.myFrame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        host.myFrame.setVisible(true);
        applet.start();
    }
}
