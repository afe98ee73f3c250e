package pduimacroplayer;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import garvinia.VWEventTracer;
import zenderen.PduiFrame;

/**
 * Spielt eine Makrodatei mit Robot in ein Fenster ab. Das Format ist das, was
 * garvinia.VWEventTracer aufzeichnet (Strg+F3 bis F4): je Ereignis ein short-Typ, bei Tasten
 * int id und int keyCode, bei der Maus int id, short x, short y (relativ zum Fenster) und int
 * modifiers, danach die Wartezeit als long in Millisekunden.
 */
public class PduiMacroPlayer implements Runnable
{
    private static final int EVENT_KEY = 2;
    private static final int EVENT_MOUSE = 4;

    private PduiFrame myFrame;
    private ObjectInputStream myIn;
    private Robot myRobot;

    /**
     * Öffnet die Datei schon hier, damit ein Fehler beim Aufrufer gemeldet wird.
     */
    public PduiMacroPlayer(PduiFrame frame, String file) throws IOException, AWTException
    {
        myFrame = frame;
        myIn = new ObjectInputStream(new FileInputStream(file));
        myRobot = new Robot();
    }

    public void run()
    {
        try
        {
            while (true)
            {
                // Andere Typen haben keine Daten, nur die Wartezeit.
                switch (myIn.readShort())
                {
                    case EVENT_KEY:
                    {
                        int id = myIn.readInt();
                        int keyCode = myIn.readInt();
                        if (id == KeyEvent.KEY_PRESSED)
                            myRobot.keyPress(keyCode);
                        else if (id == KeyEvent.KEY_RELEASED)
                            myRobot.keyRelease(keyCode);
                        break;
                    }
                    case EVENT_MOUSE:
                    {
                        int id = myIn.readInt();
                        int x = myIn.readShort();
                        int y = myIn.readShort();
                        int modifiers = myIn.readInt();
                        if (id == MouseEvent.MOUSE_PRESSED)
                            myRobot.mousePress(modifiers & VWEventTracer.MOUSE_BUTTONS);
                        else if (id == MouseEvent.MOUSE_RELEASED)
                            myRobot.mouseRelease(modifiers & VWEventTracer.MOUSE_BUTTONS);
                        else if (id == MouseEvent.MOUSE_MOVED)
                            myRobot.mouseMove(x + myFrame.getX(), y + myFrame.getY());
                        break;
                    }
                }
                Thread.sleep(myIn.readLong());
            }
        }
        catch (EOFException e)
        {
            // Dateiende: das Makro ist ganz abgespielt.
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Strg war beim Start (Strg+F9) gedrückt und soll nicht hängen bleiben.
        myRobot.keyRelease(KeyEvent.VK_CONTROL);
        try
        {
            myIn.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
