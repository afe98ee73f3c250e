/*
 * Records a window's input to a file chosen by the user and plays it back with java.awt.Robot.
 * startTracingAWTEvents opens the file on a new thread and installs a toolkit listener that writes
 * each mouse, key and action event as a tagged record ending in the delay since the previous one;
 * pressing terminateKey stops it. runRecordedEvents reads the records on its own thread and
 * presses keys and buttons and moves the pointer. Both entry points return early while
 * isAnythingRunning finds either volatile flag set.
 */
package garvinia;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class VWEventTracer {
  
    /**
     * Shared by the listener and stopTracingAWTEvents; set when the chosen file opens and cleared
     * on stop.
     */
    private static ObjectOutputStream myObjectOutputStream;
    private static FileOutputStream  myFileOutputStream;
    private static AWTEventListener   myAWTEventListener;
    /**
     * Time of the last written record, or of the start of recording; each record's delay is
     * measured from it.
     */
    private static long time;
    /**
     * Mask for addAWTEventListener; the motion bit means moves and drags are recorded as mouse
     * records too.
     */
    private static final long myEvents = (AWTEvent.ACTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                                      | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                                       );
    /**
     * Tags written as a short at the head of each record; replay switches on them to know which
     * fields follow.
     */
    private static final int EVENT_ACTION             = 1;
    private static final int EVENT_KEY                = 2;
    private static final int EVENT_MOUSE              = 4;
    private static final int EVENT_MOUSE_MOTION       = 8;

    /** The button bits of a recorded mouse event's modifiers, the part that replay presses. */
    public static final int MOUSE_BUTTONS = InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK;

    /**
     * Set before the save dialog opens, so a second start is refused while it shows; cleared on
     * cancel, on a failed open and on stop.
     */
    private static volatile boolean myIsTraceRunning  = false;
    private static volatile boolean myIsApplyRunning  = false;

    /**
     * Returns at once; recording runs in the toolkit listener after the chooser thread ends.
     * terminateKey is a KeyEvent key code compared with each pressed or released key.
     */
    public static void startTracingAWTEvents(final Window window, final int terminateKey){        
        if(isAnythingRunning(window)){
          return;
        }
        myIsTraceRunning = true;
        
        Thread fileChooserThread = new Thread(){
            public void run(){

                JFileChooser fc = new JFileChooser();
                fc.setSelectedFile(new File("events.bin"));
                fc.setDialogTitle("Ereignisdatei speichern...");
                if(fc.showSaveDialog(window) != JFileChooser.APPROVE_OPTION){
                  myIsTraceRunning = false;
                  return;
                }
                String filePath = fc.getSelectedFile().getPath();
                
                try{
                  myFileOutputStream   = new FileOutputStream(filePath);
                  // Constructing the object stream writes a stream header, which the
                  // ObjectInputStream in runRecordedEvents reads back before the first record.
                  myObjectOutputStream = new ObjectOutputStream(myFileOutputStream);
                } catch(Exception e){
                  myFileOutputStream   = null;
                  myObjectOutputStream = null;
                  System.out.println("Fehler beim Schreiben der Event-Datei");
                  e.printStackTrace();
                  myIsTraceRunning = false;
                  return;
                }
                
                // start recording:
                VWEventTracer.time = System.currentTimeMillis();
                myAWTEventListener = new AWTEventListener(){
                    public void eventDispatched(AWTEvent e){
                        // A mouse record is tag, event id, x and y as 16-bit values, modifiers,
                        // then the delay written below.
                        if(e instanceof MouseEvent){
                            MouseEvent me = (MouseEvent)e;
                            int x = me.getX();
                            int y = me.getY();
                            Component c = (Component)me.getSource();
                            // This converts the position so it is relative to window. Each
                            // component's offset in its parent is added. A Window's position is on
                            // screen, so subtracting window's position makes it relative again.
                            // Events whose source does not lie in window or a window it owns are
                            // not recorded.
                            while(c != window){
                              // Dropped events write nothing and leave time unchanged, so their
                              // gap is added to the next record's delay.
                              if(c == null){
                                return;
                              }
                              x += c.getX();
                              y += c.getY();
                              // Example: a click at (10,5) in a popup owned by window, popup at
                              // screen (500,300), window at (400,200), becomes 510,305 and then
                              // 110,105.
                              if(c instanceof Window){
                                c = ((Window)c).getOwner();
                                x -= window.getX();
                                y -= window.getY();
                              } else {
                                c = c.getParent();
                              }
                            }
                            try{
                              VWEventTracer.myObjectOutputStream.writeShort   (EVENT_MOUSE);
                              VWEventTracer.myObjectOutputStream.writeInt     (me.getID()  );
                              // writeShort keeps only the low 16 bits and readShort sign-extends,
                              // so only coordinates from -32768 to 32767 come back intact.
                              VWEventTracer.myObjectOutputStream.writeShort   (x           );
                              VWEventTracer.myObjectOutputStream.writeShort   (y           );
                              VWEventTracer.myObjectOutputStream.writeInt     (me.getModifiers());
                            } catch(Exception ex){
                              System.out.println("Fehler beim schreiben in Datei");
                              ex.printStackTrace();
                            }
                            
                        } 
                        
                        if(e instanceof KeyEvent){
                            // Returning here skips the delay write as well, so typed events leave
                            // nothing in the file and pressed and released are the only key
                            // records.
                            if(e.getID() == KeyEvent.KEY_TYPED){
                              return;
                            } // key typed events are not recorded
                            // Key events are not filtered by source, so keys dispatched to any
                            // window are recorded.
                            KeyEvent ke = (KeyEvent)e;
                            int kc = ke.getKeyCode();
                            if(kc == terminateKey){
                              stopTracingAWTEvents(window);                              
                            }
                            try{
                              VWEventTracer.myObjectOutputStream.writeShort   (EVENT_KEY);
                              VWEventTracer.myObjectOutputStream.writeInt     (ke.getID() );
                              VWEventTracer.myObjectOutputStream.writeInt     (ke.getKeyCode() );
                            } catch(Exception ex){
                              System.out.println("Fehler beim schreiben in Datei");
                              ex.printStackTrace();
                            }
                        }
                        
                        try{
                          // Other events, from the action mask, get only the tag, so their record
                          // is tag plus delay.
                          if(!(e instanceof MouseEvent) && !(e instanceof KeyEvent)){
                            VWEventTracer.myObjectOutputStream.writeShort(EVENT_ACTION);
                          }
                          // Every record ends with the milliseconds since the previous one, e.g.
                          // events at 1000 and 1250 ms store 250.
                          VWEventTracer.myObjectOutputStream.writeLong((System.currentTimeMillis()-VWEventTracer.time));
                        } catch(Exception ex){
                          System.out.println("Fehler beim schreiben in Datei");
                          ex.printStackTrace();
                        }
                        
                        VWEventTracer.time = System.currentTimeMillis();
                        
                    }
                };
                // Registered only after the stream has opened; the toolkit then calls it for
                // matching events of every window.
                Toolkit.getDefaultToolkit().addAWTEventListener(myAWTEventListener, myEvents);


            }
        };
        fileChooserThread.start();

    }

    /**
     * Called from inside the listener when terminateKey arrives; close errors are printed, then
     * the listener is removed, state cleared and a modal message shown.
     */
    private static void stopTracingAWTEvents(Window window){
        
        try{
          myObjectOutputStream.flush();
          myObjectOutputStream.close();
        } catch(Exception e){
          e.printStackTrace();
        }
        Toolkit.getDefaultToolkit().removeAWTEventListener(myAWTEventListener);
        myAWTEventListener   = null;
        myObjectOutputStream = null;
        myFileOutputStream   = null;
        myIsTraceRunning     = false;
        JOptionPane.showMessageDialog(window, "Aufzeichnung beendet.");
    }

    /**
     * Returns at once; the chooser, reading and replay all run on a new thread, driving the real
     * mouse and keyboard through Robot.
     */
    public static void runRecordedEvents(final Window window){
        if(isAnythingRunning(window)){
          return;
        }

        Thread fileChooserThread = new Thread(){
            public void run(){

                JFileChooser fc = new JFileChooser();
                fc.setSelectedFile(new File("events.bin"));
                fc.setDialogTitle("Ereignisdatei \u00f6ffnen...");
                if(fc.showOpenDialog(window) != JFileChooser.APPROVE_OPTION){
                  return;
                }
                String filePath = fc.getSelectedFile().getPath();
                
                // Set only once a file is approved, so cancelling the dialog leaves no flag to
                // clear.
                myIsApplyRunning = true;
    
                FileInputStream   fis       = null;
                ObjectInputStream ois       = null;
                Robot             robot     = null;
                long              sleepTime = 0;
    
                try{
                  fis       = new FileInputStream(filePath);
                  ois       = new ObjectInputStream(fis);
                } catch(Exception e){
                  fis       = null;
                  ois       = null;
                  System.out.println("Fehler beim \u00d6ffnen der Event-Datei");
                  e.printStackTrace();
                  myIsApplyRunning = false;
                  return;
                }
    
                try{
                  // Robot construction can throw, for example in a headless environment; the
                  // opened stream is closed before giving up.
                  robot = new Robot();
                } catch(Exception e){
                  System.out.println("Konnte Robot nicht initialisieren");
                  e.printStackTrace();
                  closeStream(ois);
                  myIsApplyRunning = false;
                  return;
                }
                
                // The loop ends only through the catch below; reaching the end of the file raises
                // EOFException from readShort and takes that path like any read error.
                while(true){
                  try{
                    int event = ois.readShort();
                    // Action records have no case, so only their delay is read.
                    switch(event){
                      case EVENT_KEY: {
                        int keyActID           = ois.readInt();
                        int keyCode            = ois.readInt();
    
                        if     (keyActID == KeyEvent.KEY_PRESSED ){
                          robot.keyPress(keyCode);
                        }else if(keyActID == KeyEvent.KEY_RELEASED){
                          robot.keyRelease(keyCode);
                        }
                        break;
                      }
                      
                      case EVENT_MOUSE: {
                        int mouseActID          = ois.readInt  ();
                        int x                   = ois.readShort();
                        int y                   = ois.readShort();
                        int modifiers           = ois.readInt  ();
                        
                        if     (mouseActID == MouseEvent.MOUSE_PRESSED ){
                          // Masking keeps the BUTTON1 to BUTTON3 bits, the form Robot.mousePress
                          // and mouseRelease take.
                          robot.mousePress(modifiers & MOUSE_BUTTONS);
                        }else if(mouseActID == MouseEvent.MOUSE_RELEASED){
                          robot.mouseRelease(modifiers & MOUSE_BUTTONS);
                        }else if(mouseActID == MouseEvent.MOUSE_MOVED   ){
                          robot.mouseMove(x + window.getX(), y + window.getY());
                        }
                        break;
                      }
                    }
                    // The stored delay is the gap that came before this event while recording;
                    // replay waits it out after performing the event.
                    sleepTime = ois.readLong();
                    Thread.sleep(sleepTime);
                  } catch(Exception e){
                    e.printStackTrace();
                    // Released on every end of the replay, so a run that stops between a Control
                    // press and its release does not leave Control held.
                    robot.keyRelease(KeyEvent.VK_CONTROL);
                    closeStream(ois);
                    myIsApplyRunning = false;
                    JOptionPane.showMessageDialog(window, "Ausf\u00fchrung beendet.");
                    return;
                  }
                }
            
            }
        };
        fileChooserThread.start();
        
    }
    
    private static void closeStream(ObjectInputStream ois){
      try{
        ois.close();
      } catch(Exception e){
        e.printStackTrace();
      }
    }

    /**
     * Shows a message over window and returns true when a recording or a replay is active; false
     * lets the caller start.
     */
    private static boolean isAnythingRunning(Window window){
      if(myIsTraceRunning){
        JOptionPane.showMessageDialog(window, "Es l\u00e4uft gerade eine Aufzeichnung.");
        return(true);
      }
      if(myIsApplyRunning){
        JOptionPane.showMessageDialog(window, "Eine Aufzeichnung wird gerade ausgef\u00fchrt.");
        return(true);
      }
      return(false);
    }

}
