package zenderen;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

import garvinia.JGKeyboardBuffer;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;
import garvinia.JGWorkerThread;

/**
 * Steuert die 4GL-Eingabe (INPUT, INPUT ARRAY, DISPLAY ARRAY, PROMPT, CONSTRUCT) eines Satzes
 * freigegebener Controls: Fokuszyklus, Tasten, Array-Zeilen und die Ereignisse an das Backend.
 * Jedes Ereignis, auf das das Backend antworten muss, oeffnet eine Transaktion ("") bis zum
 * "am" (bzw. ak/ai/br); bis dahin werden Tasten gepuffert.
 */
public class PduiInputManager extends DefaultFocusManager
{
    /** Ein Puffer fuer alle Manager: Tasten nach einem Ereignis gehen an den naechsten Dialog. */
    private static final JGKeyboardBuffer theKeyboardBuffer = new JGKeyboardBuffer();

    private PduiFrame myFrame;
    private JGWorkerThread myWorker;
    private SyncCache myContentCache;
    private ArrayList myTransactions = new ArrayList();
    private boolean myIsEnabled = true;

    /** Der Satz aus "ai"/"ah"; PduiScreenRecord.insertRows fuegt hier neue Zeilen ein. */
    private ArrayList mySet = new ArrayList();
    private PduiScreenRecord myScreenRecord;
    private PduiFocusPos myFocus = new PduiFocusPos();
    private PduiControl myLeftControl;
    private boolean myIsWrapped;
    private boolean myIsScreenRecordMode;
    private boolean myHasFullLineHighlight;
    private boolean myEndInputPending;

    private int myRowCounter;
    private int myMaxRowCounter;
    private int myInputRow = -1;
    private int myLastSentRow = -1;
    private int myInsertedRow = -1;
    /** Zuletzt gezeigte Zeile; waehlt der Record eine andere, hat das Backend gescrollt ("ba", "cs"). */
    private int myShownRow = -1;

    private int myLastKey;
    private int myDoubleClickKey;
    private PduiKey myInsertRecordKey;
    private PduiKey myDeleteRecordKey;
    private HashSet myKeyFieldNames = new HashSet();
    private String myPendingKeyEvent;
    /** Was nach dem naechsten "am" ohne Feldangabe weiterlaeuft. */
    private PduiWorkPacket myContinuation;

    private AWTEventListener myMouseListener = new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
            if (event.getID() == MouseEvent.MOUSE_PRESSED && FocusManager.getCurrentManager() == PduiInputManager.this)
                mousePressed((MouseEvent)event);
        }
    };

    public PduiInputManager(PduiFrame frame)
    {
        myFrame = frame;
        myWorker = new JGWorkerThread("InputManager " + frame.getFormName(), true);
        myContentCache = new SyncCache(this);
        Toolkit.getDefaultToolkit().addAWTEventListener(myMouseListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    public void dispose()
    {
        Toolkit.getDefaultToolkit().removeAWTEventListener(myMouseListener);
        myWorker.quit();
    }

    public JGWorkerThread getWorker()
    {
        return myWorker;
    }

    public void setEnabled(boolean flag)
    {
        myIsEnabled = flag;
    }

    // ------------------------------------------------------------------ Transaktionen

    public void startEventTransaction(String id)
    {
        boolean first;
        synchronized (myTransactions) {
            first = myTransactions.isEmpty();
            myTransactions.add(id);
        }
        if (first) theKeyboardBuffer.startBuffering();
    }

    /**
     * Beendet alle offenen Transaktionen dieser Kennung. Ist danach keine mehr offen, werden die
     * gepufferten Tasten ausgespielt ("Pendende Eingaben erlauben"), bei einer wartenden
     * Fortsetzung erst nach ihr (unFreeze).
     */
    public void endEventTransaction(String id)
    {
        synchronized (myTransactions) {
            while (myTransactions.remove(id)) {}
        }
        if (myContinuation == null) stopBuffering();
    }

    public void endAllEventTransactions()
    {
        synchronized (myTransactions) { myTransactions.clear(); }
        stopBuffering();
    }

    /** startBuffering wird immer eingereiht, also auch das Ende dahinter. */
    private void stopBuffering()
    {
        new JGSwingCmd() {
            public void run() {
                if (!isInEventTransaction()) theKeyboardBuffer.stopBuffering();
            }
        }.goLater(true);
    }

    public boolean isInEventTransaction()
    {
        synchronized (myTransactions) { return !myTransactions.isEmpty(); }
    }

    public ArrayList<String> getOpenTransactions()
    {
        synchronized (myTransactions) { return new ArrayList<String>(myTransactions); }
    }

    // ------------------------------------------------------------------ Ereignisse

    /** Sendet "<form>.<code>"; ein Dialogereignis oeffnet eine Transaktion bis zur Antwort. */
    private void send(boolean dialog, String code, final String param, final int workPacket)
    {
        final Gui gui = myFrame.getGui();
        if (gui == null || !gui.isConnected() || myFrame.isDesignTime()) return;
        if (dialog) startEventTransaction("");
        final String event = myFrame.getFormName() + "." + code;
        Runnable r = new Runnable() {
            public void run() { gui.sendEventDirect(null, event, param, workPacket); }
        };
        // Im Worker selbst gleich senden, sonst kaemen z.B. "zs" und "zi" nach dem "zc" desselben Pakets
        if (Thread.currentThread() == myWorker) r.run(); else myWorker.addPacket(r);
    }

    private void sendAndThen(String code, String param, PduiWorkPacket then)
    {
        myContinuation = then;
        send(true, code, param, -1);
    }

    private PduiWorkPacket event(final String code, final String param, final PduiWorkPacket then)
    {
        return new PduiWorkPacket() {
            public void run() { sendAndThen(code, param, then); }
        };
    }

    /** "zeile/bildschirmzeile/zeilenzahl", wie PduiChart es fuer "zi" schickt. */
    private String rowInfo(int row)
    {
        int offset = (myScreenRecord == null) ? 0 : myScreenRecord.getScrollOffset();
        return row + "/" + Math.max(0, row - offset) + "/" + myRowCounter;
    }

    /** Antwort des Backends ("am"): leer = weiter, sonst NEXT FIELD auf dieses Feld. */
    public void unFreeze(String nextField)
    {
        PduiWorkPacket cont = myContinuation;
        myContinuation = null;
        if (nextField != null && nextField.length() > 0) {
            if (cont != null) cont.cancel();
            myEndInputPending = false;
            PduiFocusPos p = getFocusPosFromString(nextField, true);
            if (p != null) setFocusTo(p.getControl(), p.getLine(), false, true, 0, false);
        }
        else if (cont != null)
            cont.execute();
        else
            restoreFocusedControl();
        stopBuffering();
    }

    public void maybeSendCurrentLine()
    {
        int row = getRow(myFocus);
        if (myScreenRecord != null && myFocus.getControl() != null && row != myLastSentRow) {
            myLastSentRow = row;
            send(false, "zi", rowInfo(row), -1);
        }
    }

    /** "zs": letzte Taste und Feld (null = das fokussierte). */
    public void sendLastKeyAndField(PduiControl c)
    {
        if (c == null) c = myFocus.getControl();
        send(false, "zs", myLastKey + "/" + (c == null ? "" : c.getName()), -1);
    }

    public void setPendingKeyEvent(String eventCode)
    {
        myPendingKeyEvent = eventCode;
    }

    public String getPendingKeyEvent()
    {
        return myPendingKeyEvent;
    }

    /** Ohne Paket "zc"; mit Paket "zj", das Backend gibt dessen Nummer im "am" zurueck. */
    public void sendPendingKeyEvent(PduiWorkPacket p)
    {
        String code = myPendingKeyEvent;
        myPendingKeyEvent = null;
        if (code == null) return;
        if (p == null)
            sendAndThen("zc", code, null);
        else
            send(true, "zj", code, myFrame.getGui().getFrontServer().registerWorkPacket(p));
    }

    // ------------------------------------------------------------------ Content-Cache / Sync

    public void updateContentCache(PduiFocusPos pos, String content)
    {
        myContentCache.update(pos.getControl(), Math.max(0, pos.getLine()), content);
    }

    public void clearContentCache()
    {
        myContentCache.clear();
    }

    private String getFieldTag(PduiControl c, int line)
    {
        int row = getRow(new PduiFocusPos(c, line));
        return (c.getActiveScreenRecord() != null || row > 0) ? c.getName() + "@" + (row + 1) : c.getName();
    }

    /**
     * Schickt den Inhalt, wenn er vom Cache abweicht: "zg", bei Feldern mit gemerktem Inhalt
     * "zv". value null = aktueller Inhalt.
     */
    public boolean syncField(PduiControl c, int line, String value)
    {
        if (c instanceof PduiButton) return false;	// Menuepunkte ("ah") haben keinen Inhalt
        line = Math.max(0, line);
        if (value == null) value = c.getContent(line);
        if (value.equals(myContentCache.getContent(c, line))) return false;
        myContentCache.update(c, line, value);
        send(false, c.hasRememberContent() ? "zv" : "zg", getFieldTag(c, line) + "\b" + value, -1);
        return true;
    }

    public boolean syncAndFireAfterField()
    {
        return syncAndFireAfterField(myFocus.getControl());
    }

    /**
     * Wie syncAndFireAfterField(c, ...) fuer die aktuelle Zeile; eine wartende Taste
     * (setPendingKeyEvent) geht erst nach der Antwort auf das AFTER FIELD hinaus.
     */
    public boolean syncAndFireAfterField(PduiControl c)
    {
        if (c == null) return false;
        int line = (c == myFocus.getControl()) ? myFocus.getLine() : c.getSelectedLine();
        PduiWorkPacket key = null;
        if (myPendingKeyEvent != null) {
            final String code = myPendingKeyEvent;
            myPendingKeyEvent = null;
            key = new PduiWorkPacket() {
                public void run() { myPendingKeyEvent = code; sendPendingKeyEvent(null); }
            };
        }
        return syncAndFireAfterField(c, line, line, false, key);
    }

    /**
     * Verlaesst das Feld: pruefen, syncen, dann AFTER FIELD ("ze"), AFTER INSERT ("zo") und AFTER
     * ROW ("ze") beim Zeilenwechsel, bei endInput das Ende der Eingabe; jedes wartet auf das "am".
     * then laeuft danach. Liefert true, wenn die Eingabe ungueltig ist (then verfaellt).
     */
    public boolean syncAndFireAfterField(PduiControl c, int line, int nextLine, boolean endInput, PduiWorkPacket then)
    {
        int mode = myFrame.getActiveControlMode();
        if (endInput) {
            String end = myEndInputPending ? "zh" : (mode == PduiFrame.MODE_DISPLAY_ARRAY || mode == PduiFrame.MODE_PROMPT) ? "zf" : "zu";
            myEndInputPending = false;
            then = event(end, "", then);
        }
        if (c == null || mode == PduiFrame.MODE_UNDEFINED) {
            if (then != null) then.execute();
            return false;
        }
        boolean valid = (c instanceof PduiEditText)
            ? ((PduiEditText)c).isDataValid(Math.max(0, line), mode == PduiFrame.MODE_CONSTRUCT)
            : c.isDataValid(mode == PduiFrame.MODE_CONSTRUCT);
        if (!valid) {
            Toolkit.getDefaultToolkit().beep();
            if (then != null) then.cancel();
            restoreFocusedControl();
            return true;
        }
        boolean changed = syncField(c, line, null);
        myLeftControl = c;
        int row = getRow(new PduiFocusPos(c, line));
        boolean leaveRow = endInput || (myScreenRecord != null && nextLine != line);
        PduiWorkPacket chain = then;
        if (leaveRow) {
            PduiAfterFieldEvent afterRow = findAfterField("_E4GL_ROW_");
            if (afterRow != null) chain = event("ze", "" + afterRow.getCode(), chain);
            if (row == myInsertedRow) {
                myInsertedRow = -1;
                chain = event("zo", rowInfo(row), chain);
            }
        }
        PduiAfterFieldEvent after = findAfterField(c.getName());
        if (after != null && (changed || !after.isUpdateEvent())) chain = event("ze", "" + after.getCode(), chain);
        if (chain != null) chain.execute();
        return false;
    }

    private PduiAfterFieldEvent findAfterField(String name)
    {
        for (int i = 0; i < mySet.size(); i++) {
            Object o = mySet.get(i);
            if (o instanceof PduiAfterFieldEvent && PduiControl.matchesName(((PduiAfterFieldEvent)o).getFieldName(), name))
                return (PduiAfterFieldEvent)o;
        }
        return null;
    }

    private PduiBeforeFieldEvent findBeforeField(String name)
    {
        for (int i = 0; i < mySet.size(); i++) {
            Object o = mySet.get(i);
            if (o instanceof PduiBeforeFieldEvent && PduiControl.matchesName(((PduiBeforeFieldEvent)o).getFieldName(), name))
                return (PduiBeforeFieldEvent)o;
        }
        return null;
    }

    // ------------------------------------------------------------------ Fokuszyklus

    public void createFocusCycle(ArrayList set, String startField)
    {
        mySet = set;
        myScreenRecord = myFrame.getActiveScreenRecord();
        PduiFocusPos start = (startField != null && startField.length() > 0) ? getFocusPosFromString(startField, false) : null;
        if (start == null) start = step(null, 1, true);
        if (start != null) setFocusTo(start.getControl(), start.getLine(), false, true, 0, false);
    }

    public void setIsWrapped(boolean flag)
    {
        myIsWrapped = flag;
    }

    /**
     * Die Positionen in Tab-Reihenfolge. Bei einem Array mit mehrzeiligen Controls alle Felder
     * Zeile fuer Zeile (INPUT ARRAY bis einschliesslich der freien Zeile nach der letzten), sonst
     * jedes Control einmal, in der Eingabezeile.
     */
    private ArrayList<PduiFocusPos> getCycle()
    {
        ArrayList<PduiFocusPos> result = new ArrayList<PduiFocusPos>();
        ArrayList<PduiControl> controls = getActiveControls();
        int mode = myFrame.getActiveControlMode();
        boolean rows = myScreenRecord != null && !myScreenRecord.hasDistinctLines()
            && (mode == PduiFrame.MODE_DISPLAY_ARRAY || mode == PduiFrame.MODE_INPUT_ARRAY);
        if (rows) {
            int limit = myRowCounter + ((mode == PduiFrame.MODE_INPUT_ARRAY) ? 1 : 0);
            if (mode == PduiFrame.MODE_INPUT_ARRAY && myMaxRowCounter > 0) limit = Math.min(limit, myMaxRowCounter);
            for (int row = 0; row < Math.max(1, limit); row++)
                for (int i = 0; i < controls.size(); i++)
                    if (controls.get(i).getActiveScreenRecord() == myScreenRecord) result.add(new PduiFocusPos(controls.get(i), row));
        }
        for (int i = 0; i < controls.size(); i++)
            if (!rows || controls.get(i).getActiveScreenRecord() != myScreenRecord)
                result.add(new PduiFocusPos(controls.get(i), Math.max(0, myInputRow)));
        return result;
    }

    public ArrayList<PduiControl> getActiveControls()
    {
        ArrayList<PduiControl> result = new ArrayList<PduiControl>();
        for (int i = 0; i < mySet.size(); i++)
            if (mySet.get(i) instanceof PduiControl && !result.contains(mySet.get(i)))
                result.add((PduiControl)mySet.get(i));
        return result;
    }

    public PduiScreenRecord getActiveScreenRecord()
    {
        return myScreenRecord;
    }

    /** Array-Zeile einer Position: bei Records mit eigenen Controls je Zeile aus dem Record. */
    private int getRow(PduiFocusPos p)
    {
        PduiControl c = p.getControl();
        if (c == null) return -1;
        PduiScreenRecord r = c.getActiveScreenRecord();
        if (r != null && r.hasDistinctLines()) return r.getLineIdxFromControl(c);
        return Math.max(0, p.getLine());
    }

    private boolean isRowAllowed(int row)
    {
        int mode = myFrame.getActiveControlMode();
        if (myScreenRecord == null || mode == PduiFrame.MODE_INPUT) return true;
        if (mode == PduiFrame.MODE_INPUT_ARRAY)
            return row <= myRowCounter && (myMaxRowCounter <= 0 || row < myMaxRowCounter);
        return row < Math.max(1, myRowCounter);
    }

    private boolean isReachable(PduiFocusPos p)
    {
        return isRowAllowed(getRow(p)) && p.getControl().canReceiveFocus(p.getLine());
    }

    /** Naechste erreichbare Position in Richtung dir, null am Ende ohne Wrap. */
    private PduiFocusPos step(PduiFocusPos from, int dir, boolean wrap)
    {
        ArrayList<PduiFocusPos> cycle = getCycle();
        int n = cycle.size();
        int i = (from == null) ? -1 : cycle.indexOf(from);
        for (int k = 0; from != null && i < 0 && k < n; k++)
            if (cycle.get(k).getControl() == from.getControl()) i = k;
        if (i < 0 && dir < 0) i = n;
        for (int k = 1; k <= n; k++) {
            int j = i + dir * k;
            if (j >= n || j < 0) {
                if (!wrap) return null;
                j = ((j % n) + n) % n;
            }
            if (isReachable(cycle.get(j))) return cycle.get(j);
        }
        return null;
    }

    /** Tab, Enter, Autonext: zum naechsten Feld oder, am Ende ohne Wrap, Eingabe beenden. */
    private void moveFocus(int dir)
    {
        PduiFocusPos from = myFocus;
        if (from.getControl() == null) {
            restoreFocusedControl();
            return;
        }
        PduiFocusPos to = myEndInputPending ? null : step(from, dir, myIsWrapped);
        if (to == null || myFrame.getActiveControlMode() == PduiFrame.MODE_PROMPT) {
            if (dir > 0 || myEndInputPending) endInput();
        }
        else
            setFocusTo(to.getControl(), to.getLine(), true, true, 0, false);
    }

    private void endInput()
    {
        final PduiControl c = myFocus.getControl();
        final int line = myFocus.getLine();
        new JGSwingCmd() {
            public void run() { syncAndFireAfterField(c, line, line, true, null); }
        }.goOutside();
    }

    public void pduiFocusNextComponent(Component comp)
    {
        new JGSwingCmd() {
            public void run() { moveFocus(1); }
        }.goLater(true);
    }

    public void setFocusTo(PduiControl c, int line, boolean leaveField, boolean enterField, int lastKey, boolean endInputPending)
    {
        setFocusTo(c, line, leaveField, enterField, lastKey, endInputPending, null);
    }

    /**
     * Setzt den Fokus. leaveField: erst syncen und AFTER FIELD/ROW des alten Felds feuern (dann
     * wartet der Wechsel auf das "am"), enterField: BEFORE FIELD ("zd") des neuen. packet laeuft,
     * wenn der Wechsel durch ist, und verfaellt bei NEXT FIELD. endInputPending (aus "bu"): beim
     * Verlassen dieses Felds geht das ausstehende Eingabeende weiter ("zh").
     */
    public void setFocusTo(PduiControl c, int line, boolean leaveField, boolean enterField, int lastKey,
                           boolean endInputPending, final PduiWorkPacket packet)
    {
        if (c == null || !myIsEnabled) return;
        if (lastKey != 0) setLastKey(lastKey);
        final PduiFocusPos target = new PduiFocusPos(c, line);
        final PduiFocusPos old = myFocus;
        if (!leaveField) myEndInputPending = endInputPending;
        if (target.equals(old)) enterField = false;
        if (target.equals(old) || old.getControl() == null) leaveField = false;
        if (leaveField && myEndInputPending) {
            endInput();
            return;
        }
        final boolean enter = enterField;
        PduiWorkPacket move = new PduiWorkPacket() {
            public void run() { placeFocus(old, target, enter, packet); }
        };
        if (!leaveField)
            move.run();
        else if (syncAndFireAfterField(old.getControl(), old.getLine(),
                                       old.getLine() + (getRow(target) == getRow(old) ? 0 : 1), false, move)
                 && packet != null)
            packet.cancel();
    }

    private void placeFocus(final PduiFocusPos old, final PduiFocusPos p, boolean enter, PduiWorkPacket packet)
    {
        final PduiControl c = p.getControl();
        int row = getRow(p);
        boolean append = myScreenRecord != null && myFrame.getActiveControlMode() == PduiFrame.MODE_INPUT_ARRAY
            && row == myRowCounter && c.getActiveScreenRecord() == myScreenRecord;
        if (append) insertRecords(true, myScreenRecord, row, false, 1);	// freie Zeile am Ende wird belegt
        myFocus = p;
        new JGSwingCmd() {
            public void run() {
                if (old.getControl() != null && old.getControl() != c) old.getControl().focusLost();
                show(p, old.getControl() == c);
            }
        }.go();
        maybeSendCurrentLine();
        PduiBeforeFieldEvent before = enter ? findBeforeField(c.getName()) : null;
        PduiWorkPacket rest = (before == null) ? packet : event("zd", "" + before.getCode(), packet);
        if (append) {
            myInsertedRow = row;
            sendAndThen("zm", rowInfo(row), rest);
        }
        else if (rest != null)
            rest.execute();
    }

    private void show(PduiFocusPos p, boolean again)
    {
        PduiControl c = p.getControl();
        PduiScreenRecord r = c.getActiveScreenRecord();
        if (r != null)
            r.setSelectedIndex(myShownRow = getRow(p), c);
        else
            c.setSelectedLine(Math.max(0, p.getLine()));
        c.getFocus();
        c.focusGained(again);
    }

    public PduiFocusPos getFocusedControl()
    {
        return new PduiFocusPos(myFocus.getControl(), myFocus.getLine());
    }

    public void restoreFocusedControl()
    {
        if (!myIsEnabled) return;
        PduiFocusPos p = myFocus;
        if (p.getControl() == null || !p.getControl().isEnabled()) p = step(null, 1, true);
        if (p == null) return;
        PduiScreenRecord r = p.getControl().getActiveScreenRecord();
        if (r != null && !r.hasDistinctLines() && r.getSelectedIndex() != myShownRow) {
            p = new PduiFocusPos(p.getControl(), r.getSelectedIndex());
            myLastSentRow = -1;
        }
        final PduiFocusPos pos = p;
        myFocus = p;
        new JGSwingCmd() {
            public void run() { show(pos, true); }
        }.goLater();
    }

    public void clearFocus()
    {
        final PduiControl c = myFocus.getControl();
        if (c != null) new JGSwingCmd() {
            public void run() { c.focusLost(); }
        }.go();
    }

    /**
     * "name" oder "name@n" (n ab 1). Ohne "@" die aktuelle Zeile (currentRow) bzw. das erste
     * Vorkommen im Zyklus.
     */
    public PduiFocusPos getFocusPosFromString(String field, boolean currentRow)
    {
        int at = field.lastIndexOf('@');
        String name = (at < 0) ? field : field.substring(0, at);
        int row = (at < 0) ? (currentRow ? getRow(myFocus) : -1) : PduiFrame.getIndexFromFieldname(field) - 1;
        PduiFocusPos first = null;
        ArrayList<PduiFocusPos> cycle = getCycle();
        for (int i = 0; i < cycle.size(); i++) {
            PduiFocusPos p = cycle.get(i);
            if (!PduiControl.matchesName(p.getControl().getName(), name)) continue;
            if (row < 0 || getRow(p) == row) return p;
            if (first == null) first = p;
        }
        if (first != null && row >= 0 && myScreenRecord != null && !myScreenRecord.hasDistinctLines())
            return new PduiFocusPos(first.getControl(), row);
        return first;
    }

    public String getCurrentInfield(boolean isAfterField)
    {
        PduiControl c = (isAfterField && myLeftControl != null) ? myLeftControl : myFocus.getControl();
        return (c == null) ? "" : c.getName();
    }

    // ------------------------------------------------------------------ Pfeiltasten, Seiten

    public PduiControl findControlLeft(PduiControl c)  { return findControl(c, -1, 0); }
    public PduiControl findControlRight(PduiControl c) { return findControl(c, 1, 0); }
    public PduiControl findControlAbove(PduiControl c) { return findControl(c, 0, -1); }
    public PduiControl findControlBelow(PduiControl c) { return findControl(c, 0, 1); }

    /**
     * Naechstes erreichbares Control in der Richtung, das sich quer dazu mit c ueberlappt;
     * sonst der Nachbar im Zyklus, zuletzt c selbst.
     */
    private PduiControl findControl(PduiControl c, int dx, int dy)
    {
        Rectangle a = c.getBoundsOnWindow();
        PduiControl best = null;
        int bestDistance = Integer.MAX_VALUE;
        ArrayList<PduiControl> controls = getActiveControls();
        for (int i = 0; i < controls.size(); i++) {
            PduiControl o = controls.get(i);
            if (o == c || !o.canReceiveFocus(0)) continue;
            Rectangle b = o.getBoundsOnWindow();
            int distance;
            if (dx != 0) {
                if (b.y >= a.y + a.height || a.y >= b.y + b.height) continue;
                distance = (dx > 0) ? b.x - (a.x + a.width) : a.x - (b.x + b.width);
            } else {
                if (b.x >= a.x + a.width || a.x >= b.x + b.width) continue;
                distance = (dy > 0) ? b.y - (a.y + a.height) : a.y - (b.y + b.height);
            }
            if (distance >= 0 && distance < bestDistance) {
                best = o;
                bestDistance = distance;
            }
        }
        if (best == null) {
            PduiFocusPos p = step(new PduiFocusPos(c, 0), (dx + dy > 0) ? 1 : -1, true);
            best = (p == null) ? c : p.getControl();
        }
        return best;
    }

    /** Bild auf/ab: im Array um die sichtbaren Zeilen weiter. */
    public void handlePageUpDown(KeyEvent e)
    {
        e.consume();
        PduiControl c = myFocus.getControl();
        if (c == null || myScreenRecord == null) return;
        int page = Math.max(1, myScreenRecord.hasDistinctLines() ? myScreenRecord.getDim() : c.getLineCount());
        int row = getRow(myFocus) + ((e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ? page : -page);
        int last = Math.max(0, myRowCounter - 1);
        row = Math.max(0, Math.min(row, last));
        if (myScreenRecord.hasDistinctLines()) {
            myScreenRecord.setSelectedIndex(row, c);
            maybeSendCurrentLine();
        }
        else
            setFocusTo(c, row, true, true, 0, false);
    }

    // ------------------------------------------------------------------ Tasten

    public void setLastKey(int key)
    {
        myLastKey = key;
    }

    public int getLastKey()
    {
        return myLastKey;
    }

    public void setDoubleClickKey(int key)
    {
        myDoubleClickKey = key;
    }

    public int getDoubleClickKey()
    {
        return myDoubleClickKey;
    }

    public void setInsertRecordKey(String name)
    {
        myInsertRecordKey = (name.length() == 0) ? null : new PduiKey(name);
    }

    public PduiKey getInsertRecordKey()
    {
        return myInsertRecordKey;
    }

    public void setDeleteRecordKey(String name)
    {
        myDeleteRecordKey = (name.length() == 0) ? null : new PduiKey(name);
    }

    public PduiKey getDeleteRecordKey()
    {
        return myDeleteRecordKey;
    }

    public boolean isInsertRecordKey(PduiKey key)
    {
        return key != null && key.equals(myInsertRecordKey);
    }

    public boolean isDeleteRecordKey(PduiKey key)
    {
        return key != null && key.equals(myDeleteRecordKey);
    }

    /** Taste des Events und Event-Art (z.B. KeyEvent.KEY_RELEASED). */
    public boolean isInsertRecordKey(KeyEvent e, int id)
    {
        return e.getID() == id && isInsertRecordKey(new PduiKey(e.getKeyCode(), e.isControlDown()));
    }

    public boolean isDeleteRecordKey(KeyEvent e, int id)
    {
        return e.getID() == id && isDeleteRecordKey(new PduiKey(e.getKeyCode(), e.isControlDown()));
    }

    public void processKeyEvent(Component focusedComponent, KeyEvent e)
    {
        // Nur Tasten aus der Maske und ihren nicht modalen Dialogen: andere Fenster (z.B. Vorschauen, Rueckfragen) behalten ihre Tasten
        Window w = (focusedComponent instanceof Window) ? (Window)focusedComponent : SwingUtilities.getWindowAncestor(focusedComponent);
        if (myIsEnabled && !e.isConsumed() && myFrame.getActiveControlMode() != PduiFrame.MODE_UNDEFINED
            && (w == myFrame || (w != null && w.getOwner() == myFrame && !(w instanceof Dialog && ((Dialog)w).isModal())))) {
            if (theKeyboardBuffer.isBuffering()) {
                theKeyboardBuffer.processKeyEvent(focusedComponent, e);
                if (e.isConsumed()) return;
            }
            handleKey(e);
        }
        super.processKeyEvent(focusedComponent, e);
    }

    private void handleKey(KeyEvent e)
    {
        PduiControl c = myFocus.getControl();
        boolean isTab = e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == '\t';
        boolean isEnter = (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\n') && e.getModifiers() == 0
            && !(c instanceof PduiTextBlock) && !(c instanceof PduiHtmlEditor);
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            int key = (e.getKeyCode() == KeyEvent.VK_ENTER) ? FglKeyVal.getKeyVal(KeyEvent.VK_ENTER) : FglKeyVal.getKeyVal(e);
            if (key != FglKeyVal.UNKNOWN) setLastKey(key);
        }
        if (isTab || isEnter) {
            if (isEnter && c instanceof PduiButton && c.getComponent() instanceof AbstractButton) {
                if (e.getID() == KeyEvent.KEY_PRESSED) ((AbstractButton)c.getComponent()).doClick();
            }
            else if (e.getID() == KeyEvent.KEY_PRESSED && !isInEventTransaction()) {
                int mode = myFrame.getActiveControlMode();
                if (isEnter && mode == PduiFrame.MODE_DISPLAY_ARRAY) endInput();
                else moveFocus(e.isShiftDown() ? -1 : 1);
            }
            e.consume();
        }
        else if (e.getID() == KeyEvent.KEY_RELEASED && (isInsertRecordKey(e, KeyEvent.KEY_RELEASED) || isDeleteRecordKey(e, KeyEvent.KEY_RELEASED))) {
            e.consume();
            if (c == null || isInEventTransaction()) return;
            final boolean insert = isInsertRecordKey(e, KeyEvent.KEY_RELEASED);
            final PduiControl control = c;
            final int line = myFocus.getLine();
            new JGSwingCmd() {
                public void run() {
                    if (!insert) deleteRecord();
                    else if (!isFull(1)) syncAndFireAfterField(control, line, line + 1, false, new PduiWorkPacket() {	// voll: die Zeile nicht verlassen
                        public void run() { insertRecord(false, myScreenRecord); }
                    });
                }
            }.goOutside();
        }
        else if (e instanceof JGKeyboardBuffer.BufferedKeyEvent && e.getID() == KeyEvent.KEY_RELEASED
                 && e.getKeyCode() >= KeyEvent.VK_F1 && e.getKeyCode() <= KeyEvent.VK_F12)
            myFrame.keyReleased(e);		// Hotkeys aus dem Tastaturpuffer
    }

    /**
     * Mausklick in ein mehrzeiliges Control: Fokus auf die Zeile; Doppelklick schickt die Zeile und
     * den Doppelklick-Key. Klick in einen anderen Screenrecord meldet diesen im Recordmodus ("zp").
     */
    private void mousePressed(MouseEvent e)
    {
        if (!myIsEnabled || isInEventTransaction() || myFrame.getActiveControlMode() == PduiFrame.MODE_UNDEFINED) return;
        ArrayList<PduiControl> controls = getActiveControls();
        for (int i = 0; i < controls.size(); i++) {
            PduiControl c = controls.get(i);
            if (!(c instanceof PduiMultiLineControl) || !SwingUtilities.isDescendingFrom(e.getComponent(), c.getComponent()))
                continue;
            JGScrollableArea area = ((PduiMultiLineControl)c).getScrollableArea();
            final int line = (area == null || c.getLineCount() <= 1) ? 0 : Math.max(0, area.getLineFromMouseEvent(e));
            PduiWorkPacket doubleClick = null;
            if (e.getClickCount() == 2 && myDoubleClickKey != 0) doubleClick = new PduiWorkPacket() {
                public void run() {
                    maybeSendCurrentLine();
                    sendLastKeyAndField(null);
                    sendAndThen("zc", "" + myDoubleClickKey, null);
                }
            };
            PduiFocusPos p = new PduiFocusPos(c, line);
            if (isReachable(p)) setFocusTo(c, line, true, true, FglKeyVal.MOUSECLICK, false, doubleClick);
            return;
        }
        if (myIsScreenRecordMode && e.getComponent() != null && SwingUtilities.getWindowAncestor(e.getComponent()) == myFrame) {
            ArrayList all = myFrame.getMainGroup().getAll(true, true);
            for (int i = 0; i < all.size(); i++) {
                PduiControl c = (PduiControl)all.get(i);
                if (c.getComponent() == null || !SwingUtilities.isDescendingFrom(e.getComponent(), c.getComponent())) continue;
                PduiScreenRecord r = myFrame.getScreenRecordManager().getRecord(c);
                if (r != null && r != myScreenRecord) send(true, "zp", r.getName(), -1);
                return;
            }
        }
    }

    // ------------------------------------------------------------------ Array-Modus

    public boolean isScreenRecordMode()
    {
        return myIsScreenRecordMode;
    }

    public void setIsScreenRecordMode(boolean flag)
    {
        myIsScreenRecordMode = flag;
    }

    public void setFullLineHighlight(boolean flag)
    {
        myHasFullLineHighlight = flag;
    }

    public boolean hasFullLineHighlight()
    {
        return myHasFullLineHighlight;
    }

    /** Auch nach "bl": ein Fokus hinter der letzten Zeile rueckt auf sie. */
    public void setRowCounter(int n)
    {
        myRowCounter = n;
        if (myFocus.getControl() != null && getRow(myFocus) >= Math.max(1, n))
            myFocus = new PduiFocusPos(myFocus.getControl(), Math.max(0, n - 1));
    }

    public int getRowCounter()
    {
        return myRowCounter;
    }

    public void setMaxRowCounter(int n)
    {
        myMaxRowCounter = n;
    }

    public void setInputRow(int row)
    {
        myInputRow = row;
    }

    public int getInputRow()
    {
        return myInputRow;
    }

    public void setKeyFieldNames(HashSet names)
    {
        myKeyFieldNames = names;
    }

    public boolean isKeyField(PduiControl c)
    {
        return myKeyFieldNames.contains(c.getName());
    }

    public void insertRecord(boolean byBackend, PduiScreenRecord record)
    {
        insertRecords(byBackend, record, -1, !byBackend, 1);
    }

    public void insertRecord(boolean byBackend, PduiScreenRecord record, int line, boolean moveFocus)
    {
        insertRecords(byBackend, record, line, moveFocus, 1);
    }

    /** Passen count neue Zeilen nicht mehr unter die Hoechstzahl, piept es und liefert true. */
    private boolean isFull(int count)
    {
        boolean full = myMaxRowCounter > 0 && myRowCounter + count > myMaxRowCounter;
        if (full) Toolkit.getDefaultToolkit().beep();
        return full;
    }

    /**
     * Fuegt count leere Zeilen ab line (0-basiert, negativ = aktuelle Zeile) ein. Vom Benutzer
     * (byBackend false) nur bis zur Maximalzahl, dann "zm" (BEFORE INSERT); beim Verlassen der
     * Zeile folgt "zo".
     */
    public void insertRecords(boolean byBackend, PduiScreenRecord record, int line, boolean moveFocus, int count)
    {
        if (record == null) return;
        boolean active = record == myScreenRecord;
        if (line < 0) line = active ? Math.min(getRow(myFocus), myRowCounter) : 0;
        if (!byBackend && isFull(count)) return;
        // Cache zuerst: setRowCount des Records uebernimmt danach die angezeigten Zeilen
        PduiControl[] controls = record.getControls();
        for (int i = 0; i < controls.length; i++)
            if (controls[i] != null) myContentCache.insertLine(controls[i], line, count);
        boolean distinct = record.hasDistinctLines();
        if (distinct && active && line >= myRowCounter)
            record.setRowCount(record.getRowCount() + count);
        else
            record.insertRows(line - 1 - (distinct ? record.getScrollOffset() : 0), count, (active && !distinct) ? mySet : null);
        if (!active) return;
        myRowCounter += count;
        myLastSentRow = -1;
        if (moveFocus && myFocus.getControl() != null)
            setFocusTo(myFocus.getControl(), distinct ? myFocus.getLine() : line, false, false, 0, false);
        if (!byBackend) {
            myInsertedRow = line;
            PduiBeforeFieldEvent before = (myFocus.getControl() == null) ? null : findBeforeField(myFocus.getControl().getName());
            sendAndThen("zm", rowInfo(line), (before == null) ? null : event("zd", "" + before.getCode(), null));
        }
    }

    /** Entf-Taste: "zl" (BEFORE DELETE), nach dem "am" loeschen und "zn" (AFTER DELETE). */
    public void deleteRecord()
    {
        final PduiScreenRecord record = myScreenRecord;
        final int row = getRow(myFocus);
        if (record == null || row < 0 || row >= myRowCounter) return;
        sendAndThen("zl", rowInfo(row), new PduiWorkPacket() {
            public void run() {
                new JGSwingCmd() {
                    public void run() { deleteRecord(record, row, false); }
                }.go();
                sendAndThen("zn", row + "/" + Math.max(0, row - record.getScrollOffset()) + "/" + myRowCounter, new PduiWorkPacket() {
                    public void run() { if (myFocus.getControl() != null) placeFocus(myFocus, myFocus, true, null); }
                });
            }
        });
    }

    public void deleteRecord(PduiScreenRecord record, int row, boolean moveFocus)
    {
        if (record == null) return;
        boolean distinct = record.hasDistinctLines();
        PduiControl[] controls = record.getControls();
        for (int i = 0; i < controls.length; i++) {
            if (controls[i] == null) continue;
            myContentCache.removeLine(controls[i], row);
            int last = mySet.lastIndexOf(controls[i]);
            if (!distinct && last > mySet.indexOf(controls[i])) mySet.remove(last);
        }
        record.removeRow(distinct ? row - record.getScrollOffset() : row);
        if (record != myScreenRecord) return;
        myRowCounter = Math.max(0, myRowCounter - 1);
        if (myInsertedRow == row) myInsertedRow = -1;
        else if (myInsertedRow > row) myInsertedRow--;
        myLastSentRow = -1;
        PduiControl c = myFocus.getControl();
        int focusRow = getRow(myFocus);
        int newRow = Math.max(0, Math.min(focusRow > row ? focusRow - 1 : focusRow, myRowCounter - 1));
        if (c != null && focusRow != newRow && !distinct) myFocus = new PduiFocusPos(c, newRow);
        if (moveFocus && c != null) placeFocus(myFocus, myFocus, true, null);
    }
}
