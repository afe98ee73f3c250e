/*
 * Multiplexes three logical connections, daylight, direct link and abort link, over one gateserver
 * socket, and for protocol 7 and above adds packet ids, acknowledgements and reconnect with
 * resend. login asks the protocol version, authenticates, then starts a receive thread and the
 * event loop; the receive thread reads framed packets and appends each payload to the matching
 * Connection. Outgoing data is copied and queued on a send worker, numbered under mySendLock and
 * kept in myOpenPackets until an ack covering its id arrives. When checkTunnel finds the socket
 * closed or a packet overdue, tryReconnect reopens the socket with the reconnect id, and the
 * receive thread resends every open packet while holding the send lock.
 */
package welletro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;

import garvinia.GarviNia;
import garvinia.JGThread;
import garvinia.JGWorkerThread;

import zenderen.DlgLogin;
import zenderen.EventLoop;
import zenderen.Gui;
import zenderen.Messages;
import zenderen.ProgressViewer;

/**
 * This class implements tunneling over the gateserver.
 * <p>
 * Inititalize the TunnelClient with username, password, databasename and
 * gateserver address. Then call <tt>login</tt>, which will connect and login
 * to all backends. The (daylight) connection is registered with the given
 * EventLoop and the loop thread is started.
 */
public class TunnelClient {
    /**
     * Targets in the wire header: 1 to 3 select a Connection, 4 marks an acknowledgement frame.
     */
    public static final int DAYLIGHT = 1;

    public static final int DIRECT_LINK = 2;

    public static final int ABORTLINK = 3;
    
    public static final int ACK = 4;

    /**
     * Replaced by tryReconnect under the object lock on every reconnect attempt.
     */
    private CommAddr myGateserver;

    /** This string is used to identify a tunnel for a reconnect known to gateserver */
    private String myReconnectId = "";

    /** If non-0 indicates the protocol version of the gateserver */
    private int myGateserverProtocolVersion = 0;

    private Connection myDaylight;

    private Connection myDirectLink;

    private Connection myAbortLink;

    private String myUser;

    private String myPassword;

    private String myDatabase;

    private String myGateserverAddress;

    private ArrayList myActionListeners = new ArrayList();
    
    /**
     * Static, so across all instances at most one reconnect dialog is shown at a time; other
     * reconnecting tunnels retry without one.
     */
    private static Semaphore myReconnectDialogSemaphore = new Semaphore(1); 

    /**
     * Default reconnect window; login replaces it when the gateserver sends a timeout after the
     * reconnect id.
     */
    private int myReconnectTimeoutSecs = 180;
    
    /**
     * Seconds a sent packet may stay unacknowledged, and also the minimum gap between two full
     * scans in checkTunnel.
     */
    private int myPacketTimeoutSecs = 5;
    
    /**
     * Read timeout for protocol 7 and above; a timeout only ends one fetch, after which the loop
     * checks the tunnel and reads again.
     */
    private int mySocketTimeoutSecs = 10;
    
    private boolean myIsReconnectEnabled = true;
    
    /**
     * Raised only in sendToTunnelFromWorker, so new packets get ids 1, 2, 3 and so on.
     */
    private long myLastPacketIdSent = 0;
    
    /**
     * Id of the last packet handed to a Connection; the next accepted packet must carry this plus
     * one.
     */
    private long myLastPacketReceived = 0;
    
    /**
     * Time in seconds of the last ack; also set after a successful reconnect so the timeout clock
     * starts over.
     */
    private long myLastAckReceived = 0;
    
    private long myLastTunnelCheck = 0;

    /**
     * A payload kept for resend; sent is false from prepareResend until it goes out again. Packet
     * does not override equals, so lookups compare by identity.
     */
    private class Packet{
        int tunnelId;
        byte[] payLoad;
        long packetId;
        long timeStamp;
        boolean sent;
    }
    /**
     * Packets are appended in send order, so ids ascend from front to back; processPackageAck
     * relies on this to drop acked packets from the front.
     */
    private LinkedList<Packet> myOpenPackets = new LinkedList<Packet>();
    
    /**
     * True while prepareResend's hold on the send lock is pending; resendPackets clears it when it
     * releases that lock.
     */
    private boolean myNeedDrainQueue = false;

    /**
     * Lock-Semaphor that is free, when it is allowed, to send over the tunnel.
     * Only one thread at a time competes for the connection.
     */
    private Semaphore mySendLock = new Semaphore(1, true);
    
    /**
     * Sends are handed to this worker as Runnables; the receive thread quits it when the tunnel
     * ends.
     */
    private JGWorkerThread mySendWorker = new JGWorkerThread("sendWorker", true);

    /*-------------------------------------------------------------------------
     * Constructors, Listener administration
     *-----------------------------------------------------------------------*/

    public TunnelClient(String username, String password, String database,
            String gateserver) {
        myUser = username;
        myPassword = password;
        myDatabase = database;
        myGateserverAddress = gateserver;
        // All three Connections exist from construction, before any socket is opened.
        myDaylight = new Connection(this, DAYLIGHT);
        myDirectLink = new Connection(this, DIRECT_LINK);
        myAbortLink = new Connection(this, ABORTLINK);
    }

    /**
     * Copies only credentials, database and address; protocol version, reconnect id and packet
     * state start fresh.
     */
    public TunnelClient(TunnelClient tunnelClient) {
        this(tunnelClient.getUsername(), 
            tunnelClient.getPassword(), 
            tunnelClient.getDatabase(), 
            tunnelClient.myGateserverAddress);
    }

    public void addTunnelListener(ActionListener listener) {
        myActionListeners.add(listener);
    }

    public boolean removeTunnelListener(ActionListener listener) {
        return myActionListeners.remove(listener);
    }

    /**
     * Listeners run synchronously on the caller's thread in registration order; login uses this to
     * report progress texts.
     */
    private void fireActionPerformed(String command) {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                command);
        for (int i = 0; i < myActionListeners.size(); i++) {
            ((ActionListener) myActionListeners.get(i)).actionPerformed(e);
        }
    }

    /*-------------------------------------------------------------------------
     * Tunnel management: Listener, fetch, send
     *-----------------------------------------------------------------------*/
    public void startTunnelThread() {
        // The loop goes on while the tunnel is healthy, or after a successful reconnect;
        // tryReconnect runs only when checkTunnel fails. Socket timeouts are ignored so the loop
        // can recheck; other IO errors close the socket when reconnect is enabled, so the next
        // checkTunnel returns false and a reconnect starts.
        new Thread("TunnelClient") {
            public void run() {
                while (checkTunnel() || tryReconnect()) {
                    try {
                        // A pending resend finishes before new data is read, so the open packets
                        // go out again in id order.
                        if (myNeedDrainQueue) {
                            resendPackets();
                        }
                        fetchFromTunnel();
                    } catch (IOException ex) {
                        if (!(ex instanceof SocketTimeoutException)
                                && myIsReconnectEnabled) {
                            myGateserver.close();
                            ex.printStackTrace(); // will not kill MainThread
                            // - main thread will bomb
                            // on next access
                        }
                    } catch (NumberFormatException ex) {
                        // Garbled framing also closes the socket, whether or not reconnect is
                        // enabled.
                        myGateserver.close();
                        ex.printStackTrace(); // will not kill MainThread
                        // - main thread will bomb
                        // on next access
                    }
                }
                // After the loop ends, reconnect is switched off and everything is closed, so this
                // tunnel cannot be revived.
                myIsReconnectEnabled = false;
                myDaylight.close();
                myDirectLink.close();
                myAbortLink.close();
                myGateserver.close();
                mySendWorker.quit();
            }
        }.start();
    }

    /**
     * Must only be called from receive-thread because this is the only one who can send packets w/o being locked.
     * @throws IOException
     */
    private void resendPackets() throws IOException {
        // Each packet is resent and its ack awaited before the next, so only one packet is in
        // flight during a resend, and data read while waiting is still delivered. The lock taken
        // by prepareResend is released only after all are acknowledged; if an IO error cuts this
        // short, flag and lock stay set and the next reconnect reuses the held lock.
        for (Packet p = getUnsentPacket(); p != null; p = getUnsentPacket() ) {
            sendToTunnel(p.tunnelId, p.payLoad, p.packetId, true);
            p.timeStamp = System.currentTimeMillis() / 1000;
            p.sent = true;
            waitForAck(p);
        }
        myNeedDrainQueue = false;
        mySendLock.release();
    }
    
    /**
     * Returns the first packet, in id order, still marked unsent, or null when none is left.
     */
    private Packet getUnsentPacket() {
        synchronized(myOpenPackets) {
            Iterator it = myOpenPackets.iterator();
            while (it.hasNext()) {
                Packet p = (Packet)it.next();
                if (!p.sent) {
                    return p;
                }
            }
        }
        return null;
    }
    
    /**
     * Reads frames until an ack removes p; a read timeout comes out as an exception and ends the
     * resend.
     */
    private void waitForAck(Packet p) throws IOException {
        while(!isAcknowledged(p)) {
            fetchFromTunnel();
        }
        return;
    }
    
    /**
     * A packet counts as acknowledged once processPackageAck has removed it from myOpenPackets.
     */
    private boolean isAcknowledged(Packet p) {
        synchronized(myOpenPackets) {
            Iterator it = myOpenPackets.iterator();
            while (it.hasNext()) {
                Packet other = (Packet)it.next();
                if (p.equals(other))
                    return false;
            }
            return true;
        }
    }
    
    /**
     * Returns false only when the socket is closed, or a sent packet has waited longer than
     * myPacketTimeoutSecs with no ack in that time; the full scan runs at most once per that
     * interval. With 5 seconds, a packet sent at t=100 and a last ack at t=98 make a check at
     * t=106 fail, since 106-98 is not below 5 and 106-100 exceeds 5.
     */
    private boolean checkTunnel() {
        if (myGateserver.isConnected() == false) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000;
        if (now - myLastTunnelCheck < myPacketTimeoutSecs ) {
            return true;
        }
        synchronized(myOpenPackets) {
            if (now - myLastAckReceived < myPacketTimeoutSecs) {
                // last ack was fresh - all recent packets are by concept 
                // acknowledged
                return true;
            }
            Iterator it = myOpenPackets.iterator();
            while (it.hasNext()) {
                Packet p = (Packet)it.next();
                if ((p.sent) && (now - p.timeStamp > myPacketTimeoutSecs)) {
                    System.out.println("Packet " +p.packetId+ " is overdue for tunnel " + myReconnectId +
                    ". Initiating reconnect.");
                    myLastTunnelCheck = System.currentTimeMillis() / 1000;
                    return false;
                }
            }
        }
        myLastTunnelCheck = System.currentTimeMillis() / 1000;
        return true;
        
    }

    public void enableReconnect(boolean flag) {
        myIsReconnectEnabled = flag;
    }

    /**
     * At login the version is still 0, so no timeout is set here; login sets one after
     * authentication.
     */
    private CommAddr openTunnelSocket() throws IOException {
        CommAddr result = new CommAddr(myGateserverAddress);
        result.setTcpNoDelay(true);
        if (myGateserverProtocolVersion >= 7) {
            result.setSoTimeout(mySocketTimeoutSecs * 1000);
        }
        result.setReuseAddress(true);
        return result;
    }

    /**
     * Only protocol 7 and above can reconnect. Retries every 500 ms after a failure until the
     * gateserver answers or myReconnectTimeoutSecs pass; an answer of 0 is a rejection and ends
     * the attempts at once.
     */
    private boolean tryReconnect() {
        if (!myIsReconnectEnabled || myGateserverProtocolVersion < 7) {
            return false;
        }
        myGateserver.close();
        System.out.println("Tunnel " + myReconnectId + 
                " lost connection to gateserver. Will try to reconnect.");
        ProgressViewer dlg = null;
        // tryAcquire does not block, so a second tunnel reconnecting at the same time goes on
        // without a dialog.
        if (myReconnectDialogSemaphore.tryAcquire()) {
            dlg = new ProgressViewer(Messages
                    .getString("TunnelClient.NetzwerkverbindungUnterbrochen"),
                    Messages
                            .getString("TunnelClient.VersucheNeuenVerbindungsaufbau"),
                    myReconnectTimeoutSecs);
        }            
        long start = System.currentTimeMillis() / 1000;
        Boolean result = null;
        while ((result == null) && (System.currentTimeMillis() / 1000 < start + myReconnectTimeoutSecs)) {
            if (dlg != null) {
                dlg.setProgress((int)(System.currentTimeMillis() / 1000 - start));
            }
            try {
                // Held on the same monitor as sendAck and sendToTunnel, so they never write while
                // the socket is being replaced.
                synchronized(this) {
                    myGateserver.close();
                    myGateserver = openTunnelSocket();
                    myGateserver.sendString("-10");
                    // The trailing space ends the id token, the same space-terminated form used by
                    // ack and data headers.
                    myGateserver.sendBytes((myReconnectId + " ").getBytes());
                    myGateserver.flush();
                }
                if (myGateserver.readInt() == 0) {
                    System.out.println("Reconnect for tunnel " + myReconnectId +
                            " was rejected by gateserver");
                    result = new Boolean(false);
                } else {
                    System.out.println("Reconnect for tunnel " + myReconnectId +
                        " succeeded");
                    result = new Boolean(true);
                }
            } catch (Exception ex) {
                // Any failure, including a read timeout, waits and retries until the deadline.
                GarviNia.sleep(500);
            };
        }
        if (result == null || !result.booleanValue()) {
            System.out.println("Reconnect for tunnel " + myReconnectId +
                    " failed");
        }
        if (dlg != null) {
            dlg.dispose();
            myReconnectDialogSemaphore.release();
        }            
        // On success every open packet is queued for resend, and the fresh ack time keeps
        // checkTunnel from flagging the old overdue packets again at once.
        if (result!= null && result.booleanValue()) {
            prepareResend();
            myLastAckReceived = System.currentTimeMillis() / 1000;
            return true;
        }
        return false;
    }

    /** 
     * Locks the sender, so that only the receiving thread sends while the
     * open packets are resent, and marks all open packets as unsent.
     */
    private void prepareResend() {
        // Acquires only when no resend is already pending, since a pending one still holds the
        // single permit and a second acquire would block the receive thread.
        try {
            if (!myNeedDrainQueue) {
                mySendLock.acquire();
            }
        } catch (InterruptedException e) {
        }
        myNeedDrainQueue = true;
        synchronized(myOpenPackets) {
            Iterator it = myOpenPackets.iterator();
            while (it.hasNext()) {
                Packet p = (Packet)it.next();
                p.sent = false;
            }
        }
    }
    
    /**
     * Reads one packet from the gateserver and dispatches it to its connection.
     * @throws IOException
     */
    private void fetchFromTunnel() throws IOException {
        // A frame starts with an int target; an ack is followed by the acknowledged id, other
        // frames by a packet id (protocol 7 and above) and a byte block.
        int target = myGateserver.readInt();
        if (target == ACK) {
            processPackageAck(myGateserver.readLong());
            return;
        }
        long packetId = 0;
        if (myGateserverProtocolVersion >= 7) {
            packetId = myGateserver.readLong();
        }
        byte[] bytes;
        try {
            bytes = myGateserver.readBytes();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new IOException("IO-error in readBytes");
        }
        // Frames with target 0 or an empty payload are consumed and dropped without an ack.
        if (target != 0 && bytes.length > 0) {
            // Send Ack before Receiving to prevent server-runout
            if (packetId <= myLastPacketReceived + 1) {
                sendAck(packetId);
            }
            // Skip packets that are not the next expected one
            if (myGateserverProtocolVersion >= 7 && packetId != myLastPacketReceived + 1) {
                return;
            }
            myLastPacketReceived = packetId;
            switch (target) {
            case DAYLIGHT:
                myDaylight.append(bytes);
                break;
            case DIRECT_LINK:
                myDirectLink.append(bytes);
                break;
            case ABORTLINK:
                myAbortLink.append(bytes);
                break;
            // An unknown target throws, which the receive thread handles like any other IO error.
            default:
                System.out
                        .println("Tunnelworker received ilegal target: "
                                + target);
                throw new IOException(
                        "Tunnelworker received ilegal target: "
                                + target);
            }
        }
    }

    /**
     * Shares the object monitor with sendToTunnel, so an ack is never written into the middle of a
     * data frame.
     */
    private synchronized void sendAck(long packetId) throws IOException {
        if (myGateserverProtocolVersion < 7) {
            return;
        }
        myGateserver.sendBytes(("" + ACK + " " + packetId + " ").getBytes());
        myGateserver.flush();
    }
    
    /**
     * The payload is cloned so the caller may reuse its buffer; the send itself happens later on
     * the worker.
     */
    public void sendToTunnel(final int id, byte[] payload) {
        final byte[] data = payload.clone();
        mySendWorker.addPacket(new Runnable(){
            public void run() {
                sendToTunnelFromWorker(id, data);
            }});
    }

    /**
     * Ids are assigned under the send lock, so new packets wait out a resend and are numbered
     * after it.
     */
    public void sendToTunnelFromWorker(int id, byte[] payload) {
        try {
            mySendLock.acquire();
        } catch (InterruptedException e) {
        }
        sendToTunnel(id, payload, myLastPacketIdSent += 1, false);
        mySendLock.release();
    }

    /**
     * Builds a header of target, payload length and, for protocol 7 and above, packet id, each
     * followed by a space, and writes it with the payload in one block; target 1, 3 bytes and id
     * 42 give "1 3 42 " plus the three bytes. A new packet is saved even when the socket is closed
     * or the write fails, so it is resent after a reconnect.
     */
    public synchronized void sendToTunnel(int id, byte[] payLoad, long packetId, boolean isResend) {
        if (isResend) {
            System.out.println("Tunnel " + myReconnectId + " resends packet " + packetId);
        }
        String headerString = "" + id + " " + payLoad.length + " ";
        if (myGateserverProtocolVersion >= 7) {
            headerString += (packetId + " ");
        }
        byte[] header = headerString.getBytes();
        byte[] data = new byte[header.length + payLoad.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(payLoad, 0, data, header.length, payLoad.length);
        if (myGateserver.isConnected()) {
            try {
                myGateserver.sendBytes(data);
                myGateserver.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (!isResend) {
            savePacket(id, payLoad, packetId);
        }
    }
    
    private void savePacket(int id, byte[] payLoad, long packetId) {
        // Older gateservers send no acks that could remove saved packets, so nothing is kept below
        // protocol 7.
        if (myGateserverProtocolVersion < 7) {
            // It is no leak.
            return;
        }
        Packet p = new Packet();
        p.tunnelId = id;
        p.payLoad = payLoad;
        p.packetId = packetId;
        p.timeStamp = System.currentTimeMillis() / 1000;
        p.sent = true;
        synchronized(myOpenPackets) {
            myOpenPackets.add(p);
        }
    }    

    /**
     * Acks are cumulative: every open packet with an id up to the acked one is dropped, so open
     * ids 5, 6, 7 and an ack for 6 leave only 7.
     */
    private void processPackageAck(long packetId) {
        synchronized(myOpenPackets) {
            myLastAckReceived = System.currentTimeMillis() / 1000;
            while (!myOpenPackets.isEmpty()) {
                if (myOpenPackets.getFirst().packetId <= packetId) {
                    myOpenPackets.removeFirst();
                } else {
                    break;
                }
            }
        }
    }
    
    public Connection getAbortLink() {
        return myAbortLink;
    }

    /*-------------------------------------------------------------------------
     * Login
     *-----------------------------------------------------------------------*/

    /**
     * Connect and login to all backends and insert Tunnel into eventLoop.
     * 
     * @param eventLoop
     *            eventLoop to register with.
     * @param loopThread
     *            eventLoop.mainLoop will run in this thread
     * @param prg
     *            arguments for gateserver, to identify the right backend
     * @param args
     *            arguments for gateserver, to identify the right backend
     */
    public synchronized boolean login(EventLoop eventLoop, JGThread loopThread, String prg,
            String[] args, DlgLogin dlg, boolean silent) {
        int success;
        try {
            fireActionPerformed(Gui.getOptions().translationTable.translate(
                    Messages.getString("TunnelClient.KontaktiereServer"))); //$NON-NLS-1$
            myGateserver = openTunnelSocket();
        } catch (IOException ex) {
            ex.printStackTrace();
            if (!silent) {
                JOptionPane
                        .showMessageDialog(
                                dlg,
                                Gui
                                        .getOptions()
                                        .translationTable
                                        .translate(
                                                Messages
                                                        .getString("TunnelClient.ServerNichtErreichbar")),
                                //$NON-NLS-1$
                                Gui.getOptions().translationTable
                                        .translate(Messages
                                                .getString("TunnelClient.Fehler")),
                                //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        String message;
        try {
            // Asked on a separate connection before the login request; a known version is not
            // asked again.
            askGateserverProtocolVersion();
            // Login-send should not time out
            myGateserver.setSoTimeout(0);
            fireActionPerformed(Gui.getOptions().translationTable.translate(
                    Messages.getString("TunnelClient.PruefeZugang")));
            // Login request: command -3, client protocol 7, credentials, authentication method,
            // database, local address, program and arguments; a configured db prefix argument is
            // sent first and counted in the length.
            myGateserver.sendString("-3");
            myGateserver.sendString(Integer.toString(7));
            myGateserver.sendString(myUser);
            myGateserver.sendString(myPassword);
            myGateserver.sendString(Gui.getOptions().authenticationMethod);
            myGateserver.sendString(myDatabase);
            myGateserver.sendString("" + myGateserver.getLocalIp() + " " + 0);
            myGateserver.sendString(prg);
            if (Gui.getOptions().sendDbPrefixArg != null) {
                myGateserver.sendInt(args.length + 1);
                myGateserver.sendString(Gui.getOptions().sendDbPrefixArg
                        + myDatabase);
            } else {
                myGateserver.sendInt(args.length);
            }
            for (int i = 0; i < args.length; i++) {
                myGateserver.sendString(args[i]);
            }
            myGateserver.flush();
            // The reply is a status code followed by a message.
            success = myGateserver.readInt();
            message = myGateserver.readString();
        } catch (InterruptedIOException exi) {
            exi.printStackTrace();
            if (!silent) {
                JOptionPane
                        .showMessageDialog(
                                dlg,
                                Gui
                                        .getOptions()
                                        .translationTable
                                        .translate(
                                                Messages
                                                        .getString("TunnelClient.ServerNichtErreichbarInterrupt")),
                                Gui.getOptions().translationTable.translate(Messages.getString("TunnelClient.Fehler")), JOptionPane.ERROR_MESSAGE //$NON-NLS-1$ //$NON-NLS-2$
                        );
            }
            try {
                myGateserver.close();
            } catch (Exception ex2) {
            }
            return false;
        } catch (IOException ex) {
            if (!silent) {
                JOptionPane
                        .showMessageDialog(
                                dlg,
                                Gui
                                        .getOptions()
                                        .translationTable
                                        .translate(
                                                Messages
                                                        .getString("TunnelClient.Kommunikationsfehler")),
                                //$NON-NLS-1$
                                Gui.getOptions().translationTable
                                        .translate(Messages
                                                .getString("TunnelClient.Fehler")),
                                //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
            }
            try {
                myGateserver.close();
            } catch (Exception ex2) {
            }
            return false;
        }
        switch (success) {
        // 0 and 4 are rejections, 1 and 5 success; any other code is treated as an unknown answer.
        case 0:
        case 4:
            // Error - close receiver
            myGateserver.close();
            if (!silent) {
                if (message.equals("Zugriff verweigert")) { //$NON-NLS-1$
                    message = Messages
                            .getString("TunnelClient.ZugriffVerweigert"); //$NON-NLS-1$
                }
                JOptionPane.showMessageDialog(dlg, message, Messages
                        .getString("TunnelClient.FehlerAuthorisierung"),
                        //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
            }
            return false;
        case 1:
        case 5:
            // Connection successful and authorized
            try {
                // The next string is the reconnect id, optionally followed by a slash and the
                // reconnect timeout in seconds, so "abc/60" gives id abc and 60 seconds; a
                // malformed timeout aborts the login.
                String[] info =myGateserver.readString().split("/");
                myReconnectId = info[0];
                if (info.length >= 2) {
                    myReconnectTimeoutSecs = Integer.parseInt(info[1]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                myGateserver.close();
                return false;

            }
            eventLoop.registerTunnelClient(this);
            // The read timeout is set only now because the login exchange ran without one.
            if (myGateserverProtocolVersion >= 7) {
                myGateserver.setSoTimeout(mySocketTimeoutSecs * 1000);
            }
            startTunnelThread();
            eventLoop.setBackendConnection(myDaylight, myDirectLink);
            // Start the event loop
            loopThread.start(); 
            break;
        default:
            System.err.println("Unrecognized answer from gateserver: "
                    + success);
            myGateserver.close();
            return false;
        }
        return true;
    }

    /**
     * A non-numeric reply is taken as version 6, which keeps acks and reconnect off.
     */
    private void askGateserverProtocolVersion() throws IOException {
        if (myGateserverProtocolVersion > 0) {
            return;
        }
        CommAddr gateserver = new CommAddr(myGateserverAddress);
        try {
            gateserver.sendString("-6");
            gateserver.flush();
            try {
                myGateserverProtocolVersion = Integer.parseInt(gateserver.readString());
            } catch (NumberFormatException ex) {
                myGateserverProtocolVersion = 6; 
            }
            if (myGateserverProtocolVersion >= 7) {
                gateserver.setSoTimeout(mySocketTimeoutSecs * 1000);
            } else {
                gateserver.setSoTimeout(0);
            }
        } finally {
            gateserver.close();
        }
        System.out.println("Gateserver protocol is " + myGateserverProtocolVersion);
    }

    public String getServerIP() {
        return myGateserver.getRemoteIP();
    }

    public int getServerPort() {
        return myGateserver.getRemotePort();
    }

    public String getUsername() {
        return myUser;
    }

    public String getPassword() {
        return myPassword;
    }

    public String getDatabase() {
        return myDatabase;
    }
    
    /**
     * Switches reconnect off first so the receive thread stops at its next failure, then, for
     * protocol 7 and above, sends command -11 with the reconnect id on a fresh connection.
     */
    public void quit() {
        enableReconnect(false);
        if (myGateserverProtocolVersion < 7) {
            return;
        }
        CommAddr gs = null;
        try {
            gs = new CommAddr(myGateserverAddress);
            gs.sendString("-11");
            gs.sendBytes((myReconnectId + " ").getBytes());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (gs != null) {
                gs.close();
            }
        }
    }
}
