/*
 * Shows a small always-on-top window in the lower right corner of the usable screen area, listing
 * one text line per tracked socket with its local and remote endpoints and a state string.
 * setSocketState records or removes a socket's line and starts a 200 ms one-shot timer; when it
 * fires, the list is rebuilt, sorted, and the window repacked and moved. Several changes within
 * those 200 ms thus cause a single refresh.
 */
package welletro;

import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JList;
import javax.swing.JWindow;
import javax.swing.Timer;

import garvinia.Checker;
import garvinia.JGSwingCmd;

public class SocketWatch extends JWindow implements ActionListener {
    /**
     * Created lazily by getInstance; the private constructor makes every caller share this one
     * window.
     */
    private static SocketWatch instance; 
    private JList socketList;
    private HashMap stateMap;
    private Timer refreshTimer;
    private SocketWatch() {
        socketList = new JList();
        stateMap = new HashMap();
        setAlwaysOnTop(true);
        setLayout(new FlowLayout());
        getContentPane().add(socketList);
        setWindowLocation();
        setVisible(true);
        refreshTimer = new Timer(200, this);
        refreshTimer.setRepeats(false);
    }

    public static SocketWatch getInstance() {
        if (instance == null) {
            instance = new SocketWatch();
        }
        return instance;
    }
    /**
     * A null state removes the socket's line, any other state replaces it. The timer is restarted
     * only when idle, so the refresh comes 200 ms after the first change of a burst, not after the
     * last.
     */
    public void setSocketState(final Socket socket, final String state) {
        new JGSwingCmd() {
            public void run() {
                if (state != null) {
                    String socketDescription = 
                        socket.getLocalAddress().getHostAddress() 
                        + ":" + socket.getLocalPort() 
                        + " <-> " + socket.getInetAddress().getHostAddress() 
                        + ":" + socket.getPort();
                    stateMap.put(socket, socketDescription + " : " + state);
                } else {
                    stateMap.remove(socket);
                }
                if (!refreshTimer.isRunning()) {
                    refreshTimer.restart();
                }
            }
        }.goLater();
    }

    public void actionPerformed(ActionEvent e) {
        updateList();
    }

    private void updateList() {
        Checker.assertSwingThread();
        Object[] newList;
        synchronized (stateMap) {
            newList = stateMap.values().toArray();
        }
        // Each line begins with the local address text, so sorting orders the list by local
        // endpoint.
        Arrays.sort(newList);
        socketList.setListData(newList);
        setWindowLocation();
    }

    private void setWindowLocation() {
        GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle windowBounds = localGraphicsEnvironment.getMaximumWindowBounds();
        pack();
        // pack runs first so getWidth and getHeight reflect the new list before the window is
        // anchored to the bottom-right corner.
        setLocation(windowBounds.width - getWidth(), windowBounds.height - getHeight());
    }
}
