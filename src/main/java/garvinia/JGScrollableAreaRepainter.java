/*
 * Collects repaint requests from any thread into a table keyed by root pane, then by control,
 * holding either a set of cell indexes or the shared REPAINT_ALL marker. One low-priority daemon
 * thread waits on myWorkIndicator, which repaint signals, and swaps the filled table for an empty
 * one under this object's lock. The detached table is passed to the Swing event thread, where each
 * root pane's showing controls are sorted by screen position and redrawn whole or cell by cell.
 */
package garvinia;

import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JRootPane;

// A JGScrollableAreaRepainter buffers repaints to a JGScrollableArea and
// paints them all at once on a background worker's signal.

public class JGScrollableAreaRepainter {
        /**
         * While false, the worker leaves requests buffered; setting it back to true does not
         * signal, so they wait for the next repaint call.
         */
        private boolean myHasAutoflush = true;
        /**
         * Read and replaced only while holding this object's lock, by repaint and by the worker.
         */
        private Hashtable myRepaintBuffer = new Hashtable();
        /**
         * Marker compared by identity and never filled; mapping a control to it means a full
         * redraw that absorbs later cell requests.
         */
        private static final HashSet REPAINT_ALL = new HashSet();
        private Waitable myWorkIndicator = new Waitable();

        public JGScrollableAreaRepainter() {
                Thread worker = new Thread("JGScrollableAreaRepainter") {
                        public void run() {
                                JGScrollableAreaRepainter repainter = JGScrollableAreaRepainter.this;
                                while (true) {
                                        myWorkIndicator.waitForSignal();
                                        Hashtable buffer = null;
                                        // Same lock as repaint and setHasAutoflush, so each
                                        // request lands either in the swapped-out table or in the
                                        // new one.
                                        synchronized (repainter) {
                                                if (myHasAutoflush && myRepaintBuffer.size() > 0) {
                                                        buffer = myRepaintBuffer;
                                                        myRepaintBuffer = new Hashtable();
                                                }
                                        }
                                        // Flushing after the lock is released keeps repaint
                                        // callers from waiting on the hand-off to Swing.
                                        if (buffer != null)
                                                flush(buffer);

                                        yield();
                                }
                        }
                };
                // As a daemon the thread does not keep the JVM alive.
                worker.setPriority(Thread.MIN_PRIORITY);
                worker.setDaemon(true);
                worker.start();
        }

        public synchronized void setHasAutoflush(boolean flag) {
                myHasAutoflush = flag;
        }

        /**
         * A negative cell asks for a full redraw. Example: repaint(c, 3), repaint(c, 5),
         * repaint(c, 3) buffers {3, 5}; then repaint(c, -1) replaces it with REPAINT_ALL, and a
         * later repaint(c, 7) adds nothing.
         */
        public synchronized void repaint(JGScrollableArea control, int cell) {
                // Requests for controls that are not visible or have no root pane are dropped
                // without signalling.
                if (!GarviNia.isVisible(control)) return;

                JRootPane rootPane = control.getRootPane();
                if (rootPane == null) return;
                TreeMap rootPaneTable = (TreeMap)myRepaintBuffer.get(rootPane);
                if (rootPaneTable == null) {
                        // Controls are kept by identity and sorted by screen position at flush
                        // time, so within one root pane they are flushed in reading order.
                        rootPaneTable = new TreeMap(newIdentityOrder());
                        myRepaintBuffer.put(rootPane, rootPaneTable);
                }

                if (cell < 0) {
                        rootPaneTable.put(control, REPAINT_ALL);
                } else {
                        HashSet s = (HashSet)rootPaneTable.get(control);
                        if (s == null) s = new HashSet();
                        // Adding to REPAINT_ALL would turn the shared marker into a cell set for
                        // every control mapped to it.
                        if (s != REPAINT_ALL) {
                                s.add(new Integer(cell));
                                rootPaneTable.put(control, s);
                        }
                }
                myWorkIndicator.signal();
        }

        /**
         * Called on the worker thread, so goLater queues the task instead of running it inline;
         * the table is no longer reachable from the repainter's field.
         */
        private static void flush(Hashtable buffer) {
                // Swing must be single threaded
                new JGSwingCmd() {
                        public void run() {
                                Enumeration panes = buffer.keys();
                                while (panes.hasMoreElements()) {
                                        JRootPane rootPane = (JRootPane)panes.nextElement();
                                        TreeMap controls = (TreeMap)buffer.get(rootPane);
                                        flushRootPane(controls, rootPane);
                                }
                        }
                }.goLater();
        }
        
        private static void flushRootPane(TreeMap buffer, JRootPane rootPane) {
                Checker.assertSwingThread();

                if (buffer.isEmpty()) return;
                // Repaint every buffered control that is still showing, either
                // completely or only the buffered cells.

                rootPane.setDoubleBuffered(true);
                buffer.keySet();
                // Sorting a separate list by screen position leaves the TreeMap's own identity
                // order, which its lookups rely on, untouched.
                ArrayList order = new ArrayList();
                Iterator it = buffer.keySet().iterator();
                while (it.hasNext()) {
                        Object c = it.next();
                        if (((JGScrollableArea)c).isShowing()) order.add(c);
                }
                Collections.sort(order, mySortOrder);
                it = order.iterator();
                while (it.hasNext()) {
                        JGScrollableArea control = (JGScrollableArea)(it.next());
                        if (control.isShowing()) {
                                HashSet cells = (HashSet)buffer.get(control);
                                if (cells == REPAINT_ALL) {
                                        doRepaint(control);
                                        continue;
                                }
                                if (cells != null) {
                                        Iterator i = cells.iterator();
                                        while (i.hasNext()) {
                                                Integer cell = (Integer)i.next();
                                                doRepaint(control, cell.intValue());
                                        }
                                }
                        }
                }
        }

        private static void doRepaint(JGScrollableArea control) {
                Checker.assertSwingThread();
                control.repaintNow();
        }

        private static void doRepaint(JGScrollableArea control, int cell) {
                Checker.assertSwingThread();
                control.repaintCellNow(cell);
        }

        // Orders keys by when each was first seen, so distinct controls never compare equal
        // and the order does not change while they are buffered.
        private static Comparator newIdentityOrder() {
                // Each call gives a fresh comparator with its own sequence table, so each root
                // pane's TreeMap numbers its controls from 0.
                return new Comparator() {
                        private final IdentityHashMap mySeq = new IdentityHashMap();
                        public int compare(Object o1, Object o2) {
                                return seq(o1) - seq(o2);
                        }
                        private int seq(Object o) {
                                Integer n = (Integer)mySeq.get(o);
                                if (n == null) {
                                        // The number is the count seen so far: the first control
                                        // gets 0, the next new one 1, so compare(first, second) is
                                        // -1. Looking up an unseen control also registers it.
                                        n = new Integer(mySeq.size());
                                        mySeq.put(o, n);
                                }
                                return n.intValue();
                        }
                };
        }

        // Make the combined repaint look natural (top to bottom, left to
        // right, so they'll paint in reading order)
        private static Comparator mySortOrder = new Comparator() {
                // Example: a control at x 200, y 50 sorts before one at x 10, y 60, since y is
                // compared first; at equal y the smaller x comes first.
                public int compare(Object o1, Object o2) {
                        // Put controls in order
                        try {
                                java.awt.Point r1 = ((JGScrollableArea)o1).getLocationOnScreen();
                                java.awt.Point r2 = ((JGScrollableArea)o2).getLocationOnScreen();
                                if (r1.y < r2.y) return -1;
                                if (r1.y > r2.y) return 1;
                                if (r1.x < r2.x) return -1;
                                else if (r1.x > r2.x) return 1;
                                return 0;
                        } catch (IllegalComponentStateException ex) {
                                // The component isn't showing, so its position
                                // can't be read; order by hash code instead.

                                if (o1.hashCode() < o2.hashCode()) return -1;
                                if (o1.hashCode() > o2.hashCode()) return 1;
                                return 0;
                        }
                }
                public boolean equals(Object o) {
                        return this == o;
                }
        };
}
