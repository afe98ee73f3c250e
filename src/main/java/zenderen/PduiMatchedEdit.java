/*
 * Combobox control that shows rows of a match table and lets the user pick one from a popup list
 * or tree, or type with autocompletion. The index column holds the stored key and the label column
 * the shown text. When a typed or set text equals a key, the line shows a display text built by
 * the combotext type, and the key is kept as the line's content value; getLine returns that key
 * until the user edits the shown text. Content can load lazily: with a filler set, fill() sends an
 * event, sets locked, and setMatchTable later delivers the rows, clears locked and wakes
 * waitForFill. Opening goes through openCombobox, which either fires the assigned key's event or
 * focuses the line and calls openSelectBox, optionally after an event-code round trip; write/read
 * serialize the state with protocol-versioned extension blocks.
 */
package zenderen;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JTable;

import garvinia.Checker;
import garvinia.ComboboxOpener;
import garvinia.JGComboboxArea;
import garvinia.JGComboboxEditor;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGKeyListener;
import garvinia.JGMouseListener;
import garvinia.JGOutputStream;
import garvinia.JGScrollableArea;
import garvinia.JGSwingCmd;
import garvinia.JGTextAreaCell;

/**
 * Kombibox.
 */

public class PduiMatchedEdit
    extends PduiEditText
    implements Cloneable, ComboboxOpener, JGKeyListener, JGMouseListener, 
			   JGTextAreaCell.AfterKeyTypedListener {

    /**
     * Upper bound in milliseconds for how long waitForFill blocks a caller while a fill request is
     * pending.
     */
    public static final long FILL_WAIT_TIMEOUT = 10000;

    /**
     * When set, opening the box fires this key's event from the shortcut table instead of showing
     * the list.
     */
    private PduiKey myAssignedKey;
    /**
     * Rows to choose from; each row is read through the index column (key) and the label column
     * (display text).
     */
    private PduiBasicTable myMatchTable;
    private int myIndexCol;

	/**
	 * Starts equal to myIndexCol; as long as both are equal, computeDisplayText always shows the
	 * key, whatever the combotext type.
	 */
	private int myLabelCol;

    /**
     * A value above 0 makes openCombobox send a "zk" event first and open the list only when the
     * server runs the callback packet.
     */
    private int myEventCode;
    /**
     * Filler name sent to the server by fill; it is set to null as soon as the request goes out,
     * so repeated fills don't resend it.
     */
    private String myFiller;
    /**
     * Kept only when the server protocol is at least 52 and the force-reload option is on;
     * openSelectBox copies it back into myFiller so the next open loads again.
     */
    private String mySavedFiller = null;
	/**
	 * True from the moment a fill request is sent until setMatchTable delivers rows; waitForFill
	 * blocks only while it is set.
	 */
	private boolean locked;

    /**
     * Non-modal preview list used only by demoComboboxOpen at design time.
     */
    private PduiListChoiceTable myListChoice;

    /**
     * 0 means the global comboboxText option applies; 1 shows the key, 2 the label, 3 both.
     */
    private int myCombotextType;
	private boolean myIsAutocompleteEnabled = true;

    /**
     * When true, isDataValidImpl accepts anything the validator accepts instead of requiring a key
     * from the match table.
     */
    private boolean myIsFreeEditable = false;

	//Values for Fetching-Combos
	private boolean myIsTree = false;
	/**
	 * Both tree flags are read only by isComboTree, and only when the server protocol is 87 or
	 * higher.
	 */
	private boolean myAllowsNodes = false;
	
    /**
     * Stellt eine (tiefe) Kopie dieser Kombi(box) her.
     * @return Kopie
     */

    public Object clone() {
		// The copy's combobox is pointed at the copy as opener, so its button opens the copy and
		// not this instance; its filler is cleared so it doesn't repeat a pending request.
		Checker.assertSwingThread();
        PduiMatchedEdit result = (PduiMatchedEdit)super.clone();
        result.myEventCode = myEventCode;
        result.myCombotextType = myCombotextType;
        result.getCombobox().setComboboxOpener(result);
        result.myFiller = null;
		result.myIsAutocompleteEnabled = myIsAutocompleteEnabled;
        result.setFreeEditable(myIsFreeEditable);
        // The shape is recorded, the size is reset to the combobox minimum, and then the recorded
        // rectangle is applied again, so the copy ends with the original bounds.
        Rectangle rect = result.getShape();
        result.setShape(result.getShape());
        result.setSize(result.getCombobox().getMinimumSize());
        result.setShape(rect);
        return result;
    }

    // I/O-Protokoll

    public void write(OutputStream out) throws IOException {
        // Field order must match read: index column, match table, key flag and key, event code,
        // then the extension blocks 43, 56 and 61, and useExtension(0) to close them.
        super.write(out);
        GarviNia.println(out, new Integer(myIndexCol));
        myMatchTable.write(out, getBuilder().getCharset());
        GarviNia.writeBool(out, myAssignedKey!=null);
        if (myAssignedKey!=null)
            myAssignedKey.write(out);
        GarviNia.println(out, new Integer(myEventCode));

        // Extension markers are set only on a JGOutputStream; a plain OutputStream receives the
        // same values with no marker.
        if (out instanceof JGOutputStream)
            ((JGOutputStream)out).useExtension(43);
        GarviNia.println(out, new Integer(myCombotextType));

        if (out instanceof JGOutputStream)
            ((JGOutputStream)out).useExtension(56);
        // Written for compatibility; read discards this value and always sets the control
        // editable.
        GarviNia.writeBool(out, isDesignedEditable());

        if (out instanceof JGOutputStream)
            ((JGOutputStream)out).useExtension(61);
        GarviNia.writeBool(out, myIsAutocompleteEnabled);

        if (out instanceof JGOutputStream)
            ((JGOutputStream)out).useExtension(0);
    }

    protected void read(JGInputStream in) throws IOException {
        // Before protocol 24 the combobox was stored in the old format, followed by a separate
        // edit control whose attributes are copied further down.
        if (in.getProtocol()<24) {
            super.readOldComboboxControl(in);
        } else {
            super.read(in);
        }
        // The scrollable area was rebuilt while reading, so this control is registered as its
        // opener again.
        getCombobox().setComboboxOpener(this);
		Checker.assertSwingThread();
        myIndexCol = in.readInt();
        // Label and index column start out equal, so the key is shown until setLabelColumn changes
        // that.
        myLabelCol = myIndexCol;
        myMatchTable = new PduiBasicTable();
        myMatchTable.read(in);
        // myFiller bleibt null, bis real etwas gefuellt wird.
        myFiller = null;

        if (in.getProtocol()<24) {
            PduiEditText oldEdit = (PduiEditText)restoreFromStream(in, getMainFrame());
            setMinColumns(oldEdit.getMinColumns());
            setMaxColumns(oldEdit.getMaxColumns());
            setDesignedEditable(oldEdit.isEditable());
            setRequired(oldEdit.isRequired());
            setUpshift(oldEdit.isUpshift());
            setAutonext(oldEdit.isAutonext());
            setPlaceholder(oldEdit.isPlaceholder());
            setInputMask(oldEdit.getInputMask());
        }
        // The assigned key exists from protocol 3 on and is preceded by a presence flag written by
        // write.
        if (in.getProtocol()>=3 && in.readBool()) {
            PduiKey key = new PduiKey();
            key.read(in);
            setAssignedKey(key);
        }

        if (in.getProtocol()>=17) {
            myEventCode = in.readInt();
        }

        // Each extension read is bracketed by useExtension(n) and useExtension(0), mirroring
        // write; an older protocol leaves the constructor defaults in place.
        if (in.getProtocol()>=43) {
            in.useExtension(43);
            myCombotextType = in.readInt();
            in.useExtension(0);
        }

        if (in.getProtocol()>=56) {
            in.useExtension(56);
            // Der gelesene Wert wird nicht ausgewertet.
            in.readBool();
            setDesignedEditable(true);
            in.useExtension(0);
        }

        if (in.getProtocol()>=61) {
            in.useExtension(61);
            myIsAutocompleteEnabled = in.readBool();
            in.useExtension(0);
        }

        // Size hints are recomputed now that the combobox button is known, as the constructor
        // does.
        setShape(getShape());
        setSize(getCombobox().getMinimumSize());
    }

    /**
     * @param indexCol Nummer der Spalte in matchTable, die den Index enthaelt.
     * @param matchTable Tab mit den Werten.
     * @param minSize Anzahl Spalten anzuzeigen.
     * @param maxSize Anzahl maximaler Spalten.
     */
    public PduiMatchedEdit(int indexCol, PduiBasicTable matchTable, int minSize, int maxSize) {
        // Every other constructor funnels into this one; the match table may be empty and is
        // replaced later by setMatchTable.
        super(minSize, maxSize, true);
        getCombobox().setComboboxOpener(this);
		Checker.assertSwingThread();
        myEventCode = 0;
        myCombotextType = 0;
        myIndexCol = indexCol;
        myLabelCol = myIndexCol; // Wenn unveraendert, bei INDEX bleiben.
        myMatchTable = matchTable;
        // Marks the control as a combobox in its attribute set.
        addAttribute("_MatchedEdit");
        myFiller = null;
        setShape(getShape());
        // Resizes to the combobox minimum, which includes the button width added in
        // computeSizeHints.
        setSize(getCombobox().getMinimumSize());
    }

    /**
     * @param indexCol Nummer der Spalte in matchTable, die den Index enthaelt.
     * @param matchTable Tab mit den Werten.
     * @param minSize Anzahl Spalten anzuzeigen.
     */
    public PduiMatchedEdit(int indexCol, PduiBasicTable matchTable, int minSize) {
        // A maximum of 0 is passed on as the maximum column count.
        this(indexCol, matchTable, minSize, 0);
    }

    /**
     * @param matchTable Tab mit den Werten.
     * @param minSize Anzahl Spalten anzuzeigen.
     * @param maxSize Anzahl maximaler Spalten.
     */
    public PduiMatchedEdit(PduiBasicTable matchTable, int minSize, int maxSize) {
        // Index column 0 is the default for all constructors without indexCol.
        this(0, matchTable, minSize, maxSize);
    }

    /**
     * @param matchTable Tab mit den Werten.
     * @param minSize Anzahl Spalten anzuzeigen.
     */
    public PduiMatchedEdit(PduiBasicTable matchTable, int minSize) {
        this(0, matchTable, minSize, 0);
    }

    /**
     * @param minSize Anzahl Spalten anzuzeigen.
     * @param maxSize Anzahl maximaler Spalten.
     */
    public PduiMatchedEdit(int minSize, int maxSize) {
        // With an empty table, setText finds no key, so texts appear unchanged until rows arrive.
        this(0, new PduiBasicTable(), minSize, maxSize);
    }

    /**
     * @param minSize Anzahl Spalten anzuzeigen.
     */
    public PduiMatchedEdit(int minSize) {
        this(0, new PduiBasicTable(), minSize, 0); }

    /**
     * Uebernimmt alle Attribute.
     */
    PduiMatchedEdit(PduiEditText edit) {
        // Turns a plain edit into a combobox that keeps its column limits and attributes.
        this(edit.getMinColumns(), edit.getMaxColumns());
        setBuilder(edit.getBuilder());
        setDesignTime(edit.isDesignTime());
        setLocation(edit.getLocation());
        setName(edit.getName());
        getCombobox().setComboboxOpener(this);
        setDesignedEditable(edit.isEditable());
        setRequired(edit.isRequired());
        setUpshift(edit.isUpshift());
        setAutonext(edit.isAutonext());
        setPlaceholder(edit.isPlaceholder());
        setInputMask(edit.getInputMask());
        myFiller = null;
        // The line count is applied last, after all single-line attributes are copied.
        setLines(edit.getLineCount());
    }

    PduiMatchedEdit() {
        setBorderStyle(2); 
    }

    /**
     * Setzt myFiller auf einen Wert.
     */

    public synchronized void setFiller(String filler) {
        // Synchronized like fill and openSelectBox, which read and clear this field; the next open
        // or setText then sends the request.
        myFiller = filler;
    }

    /**
     * Erzeugt ein scrollbares(Combobox-)Text-Element.
     * @see PduiEditText#createNewScrollableArea()
     */
    protected JGScrollableArea createNewScrollableArea() {

		// Tooltip on hover shows a line's full text only while the frame is active and only when
		// the text is wider than the visible field.
		final JGComboboxArea result = new JGComboboxArea(this);
        //Tooltip für die Combobox erzeugen/anpassen

        result.addMouseMotionListener(new MouseMotionAdapter() 
            {
                public void mouseMoved(MouseEvent e)
                {
					try
					{
						if( getMainFrame().isActive() )
						{
							String tip = createToolTipTextForLine( result.getLineFromMouseEvent(e) );			
							result.setToolTipText(tip);
						}
					}
					catch (IllegalAccessError iae) { }
                } } );

        result.setDefaultFont(getOptions().inputFont,
                              getOptions().compressFields);
        // The editor follows the designed editable flag, which setDesignedEditable keeps in sync
        // later.
        result.setEditable(isDesignedEditable());
        ((JGComboboxEditor)result.getCellEditor()).getTextAreaCell()
            .addAfterKeyTypedListener(this);
        return result;
    }

    /**
     * Erzeugt den Text fuer den ToolTip, null für keinen Tooltip.
     * @return Inhalt des ToolTips
     */
    private String createToolTipTextForLine(int line ) 
	{
    	JGComboboxArea area = getCombobox();
    	// Lines past the end get no tooltip.
    	if (line >= area.getLineCount()) 
			return null;
    	
    	String text = area.getLine(line);
		FontMetrics fm = area.getFontMetrics(area.getFont());

		//Sobald der Text größer als das Rechteck ist, wird ein Tooltip angezeigt
		if(fm.stringWidth(text) > area.getWidth() - area.getButtonSize().width)
		   return area.getLine(line);
		else 
			return null;
	}
	
    /**
     * The scrollable area is always a JGComboboxArea because createNewScrollableArea creates it.
     */
    private JGComboboxArea getCombobox() {
        return (JGComboboxArea)getScrollableArea();
    }


    protected void computeSizeHints(Dimension min, Dimension max) {
		Checker.assertSwingThread();
        super.computeSizeHints(min, max);
        // At run time with design shapes on, the designed size is used unchanged and no button
        // width is added.
        if (getBuilder()!=null && !getBuilder().isDesignTime()
            && getBuilder().getGui().getOptions().useDesignShapes) {
            // Zur Laufzeit mit Design-Shapes unveraendert lassen.
            return;
        }
        // Both hints grow by the button width so the text columns stay visible beside the button.
        min.width += getCombobox().getButtonSize().width;
        max.width += getCombobox().getButtonSize().width;
    }

    /**
     * Berechnet, welcher Text in der Combobox fuer gewaehlte Zeile steht.
     */
    private String computeDisplayText(int selectedRow) {
        // Example: myCombotextType 0 and global option 2 with label column 1 gives the label;
        // label column equal to index column forces case 1. Any type other than 1–3 returns "".
        int infoType = Gui.getOptions().comboboxText;
        if (myCombotextType!=0) {
            infoType = myCombotextType;
        }
        // Sind Index- und Labelspalte gleich, wird immer der Schluessel angezeigt.
        if(myLabelCol == myIndexCol)
            infoType = 1;
        String text = "";
        switch(infoType) {
            case 1:
                text = (String)myMatchTable.getValueAt(selectedRow,
                                                       myIndexCol);
                break;
            case 2:
                text = (String)myMatchTable.getValueAt(selectedRow,
                                                       myLabelCol);
                break;
            case 3:
                // Case 3 joins key and label with one space, e.g. key "07" and label "Berlin" give
                // "07 Berlin".
                text =
                    (String)myMatchTable.getValueAt(selectedRow,
                                                    myIndexCol)+
                    " "+
                    (String)myMatchTable.getValueAt(selectedRow,
                                                    myLabelCol);
                break;
        }
        return text;
    }


    /**
     * Berechnet, welcher Text in der Combobox angezeigt
     * werden soll, wenn content gesetzt ist.
     */
    private String computeDisplayText(String content) {
        // Lock prefix and clipping are removed before the comparison with clipped keys, so " 07"
        // with a lock prefix still matches key "07"; the first matching row wins.
        String unlockedS = GarviNia.clipped(JGTextAreaCell.unlock(content));
        int index = -1;
        for (int i=0; index<0 && i<myMatchTable.getRowCount(); i++) {
            String sl = GarviNia.clipped
                ((String)myMatchTable.getValueAt(i, myIndexCol));
            if (sl.equals(unlockedS)) {
                index = i;
            }
        }
        // Without a match the original content is returned, lock prefix included.
        if (index>=0)
            return computeDisplayText(index);
        else
            return content;
    }


    private void handleNewRowSelected(int row, int forLine, boolean isLocked) {
		Checker.assertSwingThread();
        // The lock prefix stays on the shown text, because isLocked reads it back from the last
        // generated text.
        String text = (isLocked ? JGTextAreaCell.getLockPrefix() : "") 
			+ computeDisplayText(row);
        getCombobox().setTextLine(text, forLine);
        getCombobox().setCaretPos(0);
                        
        //nicht in getText() überschreiben lassen
        getCombobox().setLastGeneratedText(text, forLine);
        //Tatsächlichen Inhaltswert aus myMatchTable immer setzen
        getCombobox().setGetContentValue((String)myMatchTable.getValueAt(
                                              row, myIndexCol), forLine);    
    }


    /**
     * Fordert Inhalt der Combobox an.
     */
    public void fill() {
        fill(-1);
    }

    /**
     * packetId is -1 from the public fill. With no filler, no request is sent; the registered
     * packet runs at once, so a waiting openSelectBox or setText continues.
     */
    private synchronized void fill(int packetId) {
        if (myFiller==null) {
            // Falls fill() mehrmals hintereinander angefordert wird,
            // muss das zusaetzliche Packet trotzdem bearbeitet werden!
            getGui().getFrontServer().runRegisteredWorkpacket
                (Integer.toString(packetId));
        } else {
            String filler = myFiller;
            // Set before sending so waitForFill blocks until setMatchTable delivers the rows.
            locked = true;
            if (getGui().getFrontServer().getProtocol()
                >= 52
                && getGui().getOptions().comboboxForceReload) {
                mySavedFiller = myFiller;
            }
            // Cleared before sending, so a second fill during the request takes the no-filler
            // branch.
            myFiller = null;
            // Sends event "<form>.zr" with "filler/controlName"; the packet id lets the server run
            // the right packet when it answers.
            getGui().sendEventDirect(getInputManager(),
                                     getMainFrame().getFormName()
                                     +"."+"zr",
                                     filler+"/"+getName(),
                                     packetId);
        }
    }

    public synchronized void waitForFill() {
        // Returns at once when no fill is pending; otherwise it waits until setMatchTable notifies
        // or the timeout runs out.
        if (locked) {
            try {
                long startTime = System.currentTimeMillis();

                wait(FILL_WAIT_TIMEOUT);

                // Only the elapsed time tells a timeout from a notify, and only the timeout prints
                // the warning.
                if (System.currentTimeMillis()-startTime>=FILL_WAIT_TIMEOUT) {
                    System.err.println("Achtung: PersistentField-Combobox "+
                                       getName()+" wurde vom Backend nicht gefüllt.");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    private synchronized void openSelectBox(final JComponent parent,
                                            final Point origin,
                                            final int buttonSize) {

        // First phase: with a pending filler, a packet is registered that ends the "fillCombobox2"
        // transaction and calls this method again on a new thread; the transaction blocks other
        // openings until then.
        if (myFiller!=null) {
            // Packet anlegen und jetzt verschicken
            int packetId = getGui().getFrontServer().registerWorkPacket
                (new PduiWorkPacket() {
                        public void run() {
                            new Thread() {
                                public void run() {
                                    getInputManager()
                                        .endEventTransaction
                                        ("fillCombobox2");
                                    openSelectBox
                                        (parent, origin, buttonSize);
                                }
                            }.start();
                        }
                    });

            getInputManager().startEventTransaction("fillCombobox2");
            fill(packetId);
        } else { // myFiller ist zwischenzeitlich leer...
            // Second phase: myFiller is null here; restoring the saved filler (null unless force
            // reload) makes the next open load again.
            myFiller = mySavedFiller;

            final String selectedComboBoxText = getText();
            // The chooser runs on the Swing thread and go returns its jgresult; input is disabled
            // and the focus manager swapped out while it is open, then both are restored.
            Integer choice = (Integer)new JGSwingCmd() {
                    public void run() {
                        getMainFrame().getInputManager().setEnabled(false);
                        FocusManager oldFocusManager =
                            GarviNia.setFocusManager(null);
                        Window oldFocusedWindow = 
                            oldFocusManager.getFocusedWindow();
                        myMatchTable.resetSearch();
						PduiListChoice listChoice = null;
						// The tree chooser is tried first; if building it throws, the table
						// chooser is used instead.
						if(isComboTree())
						{
							try
							{
								listChoice = new PduiListChoiceTree(
									myMatchTable, getMainFrame(), selectedComboBoxText, myAllowsNodes );
							}catch(Exception e){ e.printStackTrace();}
						}
						if( listChoice == null )
							listChoice = new PduiListChoiceTable(
								myMatchTable, getMainFrame(), selectedComboBoxText);
						
                        // choice is a row of myMatchTable, or negative when the chooser closed
                        // without a selection.
                        int choice = listChoice.run(parent, origin, buttonSize);
                        if (choice>=0) {
                            handleNewRowSelected(choice,
                                                 getCombobox().getSelectedLine(),
                                                 false);
                        }
                        getMainFrame().getInputManager().setEnabled(true);
                        GarviNia.setFocusManager(oldFocusManager);
                        if (oldFocusedWindow!=null)
                            oldFocusedWindow.requestFocus();
                        if (oldFocusManager instanceof PduiInputManager) {
                            ((PduiInputManager)oldFocusManager)
                                .restoreFocusedControl();
                        }
                        jgresult = new Integer(choice);
                    }
                }.go();
            // Search state is reset again so the next chooser starts without the old filter.
            myMatchTable.resetSearch();
            // After a selection, last key 4001 is recorded on the worker and after-field
            // processing is fired, as when leaving the field.
            if (choice.intValue()>=0) {
                final PduiInputManager inputManager = getInputManager();
                inputManager.getWorker().addPacket
                    (new Runnable() {
                            public void run() {
                                inputManager.setLastKey(4001);
                                inputManager.syncAndFireAfterField
                                    (PduiMatchedEdit.this);
                            }
                        });
            }
        }
    }

	/**
	 * Schaltet das Edit auf Baum-Darstellung um.
	 */
	public void setIsComboTree( boolean isTree, boolean allowsNodes )
	{
		// Read by isComboTree only when the server protocol is 87 or higher.
		myIsTree = isTree;
		myAllowsNodes = allowsNodes;
	}

	/**
	 * Enthält der Inhalt der Tabelle Daten für einen Baum?
	 * Die Funktionalität die sich hinter der Abfrage verbirgt richtet
	 * sich nach der Protokoll-Version des Backends.
	 */
	private boolean isComboTree()
	{
		// From protocol 87 on, the server tells whether the data is a tree.
		if( getGui().getFrontServer() != null &&
			getGui().getFrontServer().getProtocol() >= 87
		)
		{
			//Mit dem Protokoll > 86 wird uebergeben, ob die Fakten-Tabelle
			//Baumdaten enthält. Entsprechend der Info wird ein Baum oder eine
			//Tabelle angezeigt.
			return myIsTree;
		}
		else
		{
			//Ermittlung anhand von Spaltenindizes/leeren einträgen 
			if(myIndexCol != 0 || myLabelCol != 1)
				return false;
			if(myMatchTable.getColumnCount() != 4)
				return false;
			boolean emptyEntryFound = false;
			for (int i=0 ; i<myMatchTable.getRowCount() ; i++)
			{
				if (myMatchTable.getValueAt(i, 0).equals("")) {
					if (emptyEntryFound) {
						return true;
					} else {
						emptyEntryFound = true;
					}
				}
			}
			return false;
		}
	}

    // Beschreibungsoberflaeche

    public void demoComboboxOpen(boolean open, Point origin, int buttonSize) {
		Checker.assertSwingThread();
        if (open) {
            // Design-time preview: a non-modal table over the current rows that stays open until
            // called with open false.
            myListChoice = new PduiListChoiceTable(myMatchTable, getMainFrame(),
                                              getText());
            myListChoice.setModal(false);
            myListChoice.run(getComponent(), origin, buttonSize);
        } else if (myListChoice!=null) {
            myListChoice.dispose();
            myListChoice = null;
        }
    }

    // Runtime-Oberflaeche

    /**
     * Implementiert {@link ComboboxOpener}.
     */
    public void openCombobox(final JComponent parent,
                             final Point origin,
                             final int buttonSize,
                             final int line) {
		Checker.assertSwingThread();
        // Ignored at design time, when disabled, on a locked line, or while an event transaction
        // such as a fill is in progress.
        if(isDesignTime() || !isEnabled() ||
           isLocked(line) ||
           getInputManager().isInEventTransaction())
            return;
        // Assigned key path: the line is selected and the key's event is sent as "zc", with the
        // frame's sync setting for that key.
        if (myAssignedKey!=null) {
            getCombobox().selectLine(line);
            
            // Keine Fehlermeldung bei fehlendem Ereigniscode
            Integer event =
                getMainFrame().getShortcutTable().getEventCode(myAssignedKey);
            // A key with no event code in the shortcut table opens nothing and reports no error.
            if(event==null)
                return;
            
            boolean sync = getMainFrame().isKeySyncing(myAssignedKey);
            getMainFrame().controlTriggersEvent(this, 
                                                "zc",
                                                event.toString(), 
                                                sync);
        } else {
            PduiWorkPacket task = new PduiWorkPacket() {
                    public void run() {
                        // The task may run after a focus change, so it checks again that this
                        // control and line still have focus; otherwise nothing opens.
                        if (!hasFocus() || line != getSelectedLine()) return;
                        Gui gui = getMainFrame().getGui();
                        // With an event code on a connected run-time frame, the list opens only
                        // when the server runs the callback packet of the "zk" event.
                        if (myEventCode>0 && gui!=null &&
                            gui.isConnected() && !getMainFrame().isDesignTime()){
                            // Packet anlegen und erst nach Callback
                            // anfordern:
                            int packetId =
                                gui.getFrontServer().registerWorkPacket
                                (new PduiWorkPacket() {
                                        public void run() {
                                            openSelectBox
                                                (parent, origin, buttonSize);
                                        }
                                    });
                            gui.sendEventDirect
                                (getInputManager(), getMainFrame().getFormName()
                                 +"."+"zk",
                                 Integer.toString(myEventCode),
                                 packetId);
                        } else
                            openSelectBox(parent, origin, buttonSize);
                    }
                };
            // When another control or line has focus, the focus moves first and the task runs
            // after the move; otherwise it runs right away.
            if (!hasFocus() || getSelectedLine()!=line) {
                getMainFrame().getInputManager().setFocusTo
                    (this, line, true, true, 4001, false,
                     task);
            } else {
                task.run();
            }
        }
    }

    /**
     * Testet, ob der aktuelle Eintrag gesperrt ist.
     * @return Ob der aktuelle Eintrag gesperrt ist.
     */

    public boolean isLocked() {
        return isLocked(getCombobox().getSelectedLine());
    }

    /**
     * Testet, ob der Eintrag in der aktuellen Zeile gesperrt ist.
     * @return Ob der Eintrag gesperrt ist.
     */
    public boolean isLocked(int line) {
        // A line counts as locked when its last generated text has the lock prefix, as set by
        // handleNewRowSelected.
        return JGTextAreaCell.isLocked(getCombobox().getLastGeneratedText(line));
    }

    public void focusGained(final boolean again) {
        super.focusGained(again);
        // Deferred with goLater so the caret and selection are set after the focus handling of the
        // superclass.
        new JGSwingCmd() {
			
				public void run() {
					if (hasFocus() &&
						isEnabled() &&
						!isLocked() &&
						getCombobox().isEditable()) {
						getCombobox().getCaret().setVisible(true);
						// Only a first focus selects the line's text; a repeated focus keeps the
						// caret where it is.
						if (!again) {
							getCombobox().selectTextInLine(getSelectedLine());
						}
					}
				}
			}.goLater();
    }

    public void focusLost() {
        super.focusLost();

		//Zur Sicherheit einen Try/Catch.
		try
		{
			// Hides the shared suggestion popup so it doesn't remain after focus leaves; any Error
			// is swallowed.
			PduiToolTip.getSharedInstance().kill();
		}
		catch(Error er){}
    }

    public void mouseClicked(MouseEvent e) {
        // A click in the suggestion table takes the chosen item as the line text and then
        // simulates Enter to confirm it.
        if (e.getComponent() instanceof JTable) {
            e.consume();
            setText(PduiToolTip.getSharedInstance().getSelectedItem(), getSelectedLine());
            simulateEnterTyped();
        }

    }
    public void mousePressed(MouseEvent e) {
        // Presses in the suggestion table are consumed but still reach the superclass handler.
        if (e.getComponent() instanceof JTable) {
            e.consume();
        }
        super.mousePressed(e);
    }

   public void keyTyped(KeyEvent e) {
        // Consumes up/down and page keys in keyTyped; keyReleased also consumes Right.
        if(e.getKeyCode() == KeyEvent.VK_DOWN ||
           e.getKeyCode() == KeyEvent.VK_UP ||
		e.getKeyCode() == KeyEvent.VK_PAGE_UP ||
		e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
           )
            e.consume();
    }

    public void keyReleased(KeyEvent e) {
	if(e.getKeyCode() == KeyEvent.VK_DOWN ||
           e.getKeyCode() == KeyEvent.VK_UP ||
           e.getKeyCode() == KeyEvent.VK_RIGHT ||
		e.getKeyCode() == KeyEvent.VK_PAGE_UP ||
		e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
          )
            e.consume();
    }

	public void keyPressed(KeyEvent e) {
        // During an event transaction or when disabled, every key is consumed and the superclass
        // never sees it.
        if (!getInputManager().isInEventTransaction() && isEnabled()) {
             if( GarviNia.isControlKeyDown(e) ) {
	   
                // Ctrl+Right opens the list for the selected line.
                if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    getCombobox().openCombobox(getSelectedLine());
                    e.consume();
                }
                // While the popup is visible, Ctrl+Down and Ctrl+Up move its marker and Ctrl+Enter
                // takes its item; the superclass still gets the event.
                if( PduiToolTip.getSharedInstance().isVisible() ) {
                    if(e.getKeyCode() == KeyEvent.VK_DOWN) {
                        try{PduiToolTip.getSharedInstance().markerDown();}
                        catch(Error er){}
                        e.consume();
                    }
                    if(e.getKeyCode() == KeyEvent.VK_UP) {
                        try{PduiToolTip.getSharedInstance().markerUp();}
                        catch(Error er){}
                        e.consume();
                    }
                    if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                        String text = null;
                        try{ text = PduiToolTip.getSharedInstance().getSelectedItem(); }
                        catch(Error er){}

                        if(text != null)
                            setText(text, getSelectedLine());
                        e.consume();
                        simulateEnterTyped();
                    }
                }
			}
			super.keyPressed(e);
        }
		else
			e.consume();
    }

    private ArrayList<String[]> getPossibilities(String text) {
        // Case-insensitive substring match on key or label; the break adds each row at most once,
        // as {key, label}. "ber" matches {"07","Berlin"}; an empty text matches every row.
        text = text.toLowerCase();
        ArrayList<String[]> result = new ArrayList<String[]>();
        for (int i=0 ; i<myMatchTable.getRowCount() ; i++) {
            String[] possibleRow = {
                (String)myMatchTable.getValueAt(i, myIndexCol),
                (String)myMatchTable.getValueAt(i, myLabelCol) };
            for (String column : possibleRow) {
                if (column.toLowerCase().contains(text)) {
                    result.add(possibleRow);
                    break;
                }
            }
        }
        return result;
    }

    private void autoComplete(boolean isBackSpace) {
        // Autocompletion runs only at run time on an enabled, unlocked, editable line with no
        // transaction running and autocomplete switched on.
        if (!isDesignTime() &&
            isEnabled() &&
            !isLocked() &&
            isEditable() &&
            !getInputManager().isInEventTransaction() &&
            myMatchTable != null &&
            myIsAutocompleteEnabled) {
            try {
                JGScrollableArea myArea = getScrollableArea();
                Component cellEditor = myArea.getCellEditor();

                // Only the combobox editor has the text cell this code works on.
                if (!(cellEditor instanceof JGComboboxEditor)) return;

                JGTextAreaCell cell = 
                    ((JGComboboxEditor)cellEditor).getTextAreaCell();
                String text = cell.getText().toLowerCase();

                PduiToolTip tip = PduiToolTip.getSharedInstance();
                tip.setParent(cellEditor);
                tip.setMouseListener(this);

                // Blank text with no popup shown does nothing; with a popup shown it goes on so
                // the popup can be hidden.
                if (text.trim().length()<1 && !tip.isVisible()) return;
                ArrayList<String[]> possibilities = getPossibilities(text);

                int maxLines = Gui.getOptions().comboboxToolTip;

                // Inline completion needs a hit, no backspace, and either option value 1 or a
                // single hit; the first column that starts with the text replaces it.
                if (possibilities.size()>0 && !isBackSpace &&
                    (maxLines==1 || possibilities.size()==1)) {
                    String[] row = possibilities.get(0);
                    for (int i=0 ; i<row.length ; i++) {
                        if (row[i].toLowerCase().startsWith(text)) {
                            // Typing "ber" against "Berlin" sets "Berlin", puts the dot at 6 and
                            // moves it to 3, so "lin" is selected and the next keystroke replaces
                            // it.
                            cell.setText(row[i]);
                            cell.getCaret().setDot(cell.getText().length()); 
                            cell.getCaret().moveDot(text.length());
                            break;
                        }
                    }
                }
                // The popup list shows between 2 and maxLines-1 hits, or refreshes a single hit
                // while already shown; exactly maxLines hits neither shows nor hides it.
                if ( (possibilities.size()>1 && 
                      possibilities.size()<maxLines) ||
                     (possibilities.size()==1 && tip.isVisible()) ) {
                    tip.flushTextLines();
                    for (int o=0 ; o<possibilities.size() ; o++) {
                        tip.addTextLine(possibilities.get(o));
                    }
                    tip.show();
                    
                    tip.setSelectedRow(0);
                }
                // No hits, more than maxLines, or empty text start a 3000 ms hide timer on a
                // visible popup.
                if ( (possibilities.size()<1 || possibilities.size()>maxLines || text.length()<1) && tip.isVisible()) {
                    tip.startHideTimer(3000);
                }
            } catch (Exception ex) { ex.printStackTrace(); }
            catch (Error er) { er.printStackTrace(); }
        }
    }

    public void setMatchTable(PduiBasicTable table) {
        // Lines without generated text get setText again so keys set before the rows arrived now
        // show their display text; false prevents another fill.
        myMatchTable = table;

        //setText() fuer alle Zeilen aufrufen, die leer sind.
        for (int i=0; i<getScrollLineCount(); i++) {
            if (getCombobox().getLastGeneratedText(i)==null || 
                getCombobox().getLastGeneratedText(i).equals(""))
                setText(getLine(i), i, false);
        }
    
		// Clears locked and wakes every thread blocked in waitForFill.
		synchronized (this) {
			locked = false;
			this.notifyAll();
		}
    }

    public void clearMatchTable() {
       // Shown lines keep their text and content values; only later lookups use the empty table.
       myMatchTable = new PduiBasicTable();
	   
    }


    /**
     *Setzt den Text in einer bestimmten Zeile. Es wird eine spezielle
     *setText-Methode aufgerufen,um bei lo-key-Text aus der .gui die
     *richtigen Auspraegungsdaten zu bekommen
      */

    public void setText(String s, int line) {
        // The public variant may send a pending fill request before the lookup.
        setText(s, line, true);
    }

    public void setText(final String s, final int line,
                        final boolean fetchBoxIfNeeded) {
        // Runs on the Swing thread; a blank string is shown unchanged with no lookup.
        new JGSwingCmd() {
                public void run() {
                    int rows = myMatchTable.getRowCount();
                    int index = -1;

                    if (s.trim().length()>0) {
                        synchronized(this) {
                            final PduiInputManager inputManager =
                                getInputManager();
                            // With a pending filler, the "fillCombobox1" transaction starts and
                            // the fill is sent; the packet ends it on answer or cancel.
                            if (fetchBoxIfNeeded && myFiller!=null) {
                                int packetId = getGui().getFrontServer()
                                    .registerWorkPacket(new PduiWorkPacket() {
                                            public void run() {
                                                inputManager
                                                    .endEventTransaction
                                                    ("fillCombobox1");
                                            }
                                            public void cancel() {
                                                inputManager
                                                    .endEventTransaction
                                                    ("fillCombobox1");
                                            }
                                        });

                                // Wir muessen auf irgendeine Weise suspendieren,
                                // meinen Workerthread von hier aus stoppen, den
                                // vom Server angestossenen Handler aber starten.

                                inputManager
                                    .startEventTransaction
                                    ("fillCombobox1");
                                fill(packetId);

                                // The raw text is shown meanwhile, and its empty generated text
                                // lets setMatchTable redo it when rows arrive.
                                PduiMatchedEdit.super
                                    .setText(s, line);
                                getCombobox()
                                    .setLastGeneratedText("", line);
                                return;
                            }
                        }
                        // Same comparison as in computeDisplayText(String): unlocked, clipped text
                        // against clipped keys, first match wins.
                        String unlockedS = GarviNia.clipped(JGTextAreaCell.unlock(s));
                        for (int i=0; index<0 && i<rows; i++) {
                            String sl = GarviNia.clipped
                                ((String)myMatchTable.getValueAt(i,
                                                                 myIndexCol));
                            if (sl.equals(unlockedS)) {
                                index = i;
                            }
                        }
                    }
					// A match shows the display text and keeps the lock state of s; otherwise the
					// text is shown as given and counts as typed.
					if (index >= 0 && getGui() != null) {
						handleNewRowSelected(index, line, JGTextAreaCell.isLocked(s));
					}
					else {
                        PduiMatchedEdit.super.setText(s, line);
						getCombobox().setLastGeneratedText("", line);
					}
				}
			}.go();
    }


    /**
     * Holt den Text in der aktuellen Zeile der ScrollableArea.
     * @return Der Text in der aktuellen Zeile der ScrollableArea.
     */
    public String getText() {
        // Returns the key of the selected line, or the typed text when it was changed.
        return getLine(getCombobox().getSelectedLine());
    }


    /**
     * Holt den Text in einer bestimmten Zeile der Combobox.
     */

    public String getLine(int n) {
        String text = super.getLine(n);
        String lastGeneratedText =
            getCombobox().getLastGeneratedText(n);

        // Compares up to min(maxColumns, generated length) characters, e.g. generated "07 Berlin"
        // with 5 columns compares "07 Be".
        int columns = Math.min(getMaxColumns(),
                               lastGeneratedText.length());
        boolean modified;
        // With 0 columns (no column limit or empty generated text) the whole texts must be equal.
        if (columns<=0) {
            modified = !text.equals(lastGeneratedText);
        } else {
            try {
                modified = !text.substring(0, columns).equals
                    (lastGeneratedText.substring(0, columns));
            } catch (IndexOutOfBoundsException ex2) {
                modified = true;
            }
        }
        if (!modified) {
            // Dies soll unveraendert eingegeben werden.
            return getCombobox().getContent(n);
        } else {
            return text;
        }
    }


    /**
     * Prints the generated display text when there is one.
     */
    public String getPrintingLine(int n) {
        String result = getCombobox().getLastGeneratedText(n);
        if (result.trim().length()==0) {
            // Kein generierter Text vorhanden (z.B. nach setText(..)):
            // der Anzeigetext wird erst beim Drucken ermittelt.
            result = computeDisplayText(getLine(n));
        }
        return result;
    }


    /**
     * Entfernt eine Zeile aus der Combobox.
     * @param l Die Nummer der zu entfernenden Zeile.
     */
    public void removeLine(int l) {
        // Indexes beyond the last line are ignored.
        if(l>=getScrollableArea().getLineCount())
            return;
        ((JGComboboxArea)getScrollableArea()).removeLine(l);
    }

    public ArrayList<PduiProperty> getProperties() {
        ArrayList<PduiProperty> list = super.getProperties();
        
        // Each property editor is a non-free combobox on a one-column table, preselected by
        // setText with the current value.
        PduiBasicTable table = 
            new PduiBasicTable(1, 
                new String[][] { { "Standard" }, { "Nur Schlüssel" }, { "Nur Ausprägung" }, { "Schlüssel und Ausprägung" } });
        PduiMatchedEdit control = 
            new PduiMatchedEdit(table, 4);
        
        control.setFreeEditable(false);
        // The four choices map to combotext types 0–3 in table order; changedProperty maps them
        // back.
        switch (myCombotextType) {
            case 1: control.setText("Nur Schlüssel"); break;
            case 2: control.setText("Nur Ausprägung"); break;
            case 3: control.setText("Schlüssel und Ausprägung"); break;
            default:
                control.setText("Standard");
                break;
        }
        list.add(new PduiProperty("Anzeigetext:", control));
        table = new PduiBasicTable(1, new String[][] { { "Ja" }, { "Nein" } });
        control = new PduiMatchedEdit(table, 4);
        control.setFreeEditable(false);
        
        control.setText(myIsFreeEditable ? "Ja" : "Nein");
        list.add(new PduiProperty("Freie Eingabe erlauben:", control, true, true));

        table = new PduiBasicTable(1, new String[][] { { "Ja" }, { "Nein" } });
        control = new PduiMatchedEdit(table, 4);
        control.setFreeEditable(false);
        control.setText(myIsAutocompleteEnabled ? "Ja" : "Nein");
        list.add(new PduiProperty("Autovervollständigung:", control, true, true));
        return list;
    }

    public void changedProperty(PduiProperty p) {
        // Dispatches by the property label; "keine" clears the assigned key.
        if (p.getName().equals("Zugeordnete Taste:")) {
            String key = ((PduiMatchedEdit)p.getEditControl()).getText();
            if (!key.equals("keine")) {
                setAssignedKey(new PduiKey(key));
            } else {
                setAssignedKey(null);
            }
        } else if (p.getName().equals("Ereigniscode:")) {
            // The edit's text is parsed as an integer event code.
            myEventCode =
                Integer.parseInt(((PduiEditText)p.getEditControl()).getText());
        } else if (p.getName().equals("Anzeigetext:")) {
            String value = ((PduiMatchedEdit)p.getEditControl()).getText();
            if (value.equals("Nur Schlüssel")) {
                myCombotextType = 1;
            } else if (value.equals("Nur Ausprägung")) {
                myCombotextType = 2;
            } else if (value.equals("Schlüssel und Ausprägung")) {
                myCombotextType = 3;
            } else {
                myCombotextType = 0;
            }
        } else if (p.getName().equals("Freie Eingabe erlauben:")) {
            boolean editable =
                ((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja");
            // Only a real change is applied and, on a connected frame, recorded in the change log
            // with the new flag.
            if (myIsFreeEditable!=editable) {
                setFreeEditable(editable);
                if(getMainFrame().isConnected())
                {
                    getMainFrame().getChangeLogger()
                       .recordChange(getControlID(), Boolean.toString(editable), 10);
                }
            }
        } else if (p.getName().equals( "Autovervollständigung:" ) ) {
            myIsAutocompleteEnabled = 
				((PduiMatchedEdit)p.getEditControl()).getText().equals("Ja");
		} else {
            // Properties not handled here go to the superclass.
            super.changedProperty(p);
        }
    }

    public int getTypeIdentifier() {
        return 5; } 

    public void setFreeEditable(boolean flag) {
        myIsFreeEditable = flag;
		// The help text is refreshed, since it depends on whether free input is allowed.
		visualizeHelpText();
    }

    public boolean isFreeEditable() {
        return myIsFreeEditable; }

    public String getContent() {
        // ueberschreibt, statt direkt getContent(0)
        return getText();
    }

    /**
     * Returns the stored key of the line even when the shown text was edited; getLine checks for
     * edits.
     */
    public String getContent(int line) {
        return getCombobox().getContent(line); }

    public void setAssignedKey(PduiKey key) {
        myAssignedKey = key; }

    public String getDescription() {
        return "Auswahlfeld"; }
  
    /**
     * The label column is left unchanged; setLabelColumn sets it on its own.
     */
    public void setIndexColumn(int idx) {
        myIndexCol = idx; }

	public void setLabelColumn(int idx) {
		myLabelCol = idx;
	}

    public void reset() {
        super.reset();
        // Clears key and generated text of every line, so getLine then returns the shown text.
        for (int i=0; i<getCombobox().getLineCount(); i++) {
            getCombobox().setGetContentValue("", i);
            getCombobox().setLastGeneratedText("",i); //löscht den Inhalt
        }
    }

    /**
     * Gibt die Nr. der Tupels zurück, die im Index den übergebenen
     * String hat.
     * @param s Der Suchstring.
     * @return Die Nr. des Tupels oder -1, falls nicht vorhanden
     */
    private int findRowInSelectTable(String s) {
        for (int i = 0; i < myMatchTable.getRowCount(); i++) {
            // Exact comparison with no clipping or unlocking, unlike the setText lookups.
            if (myMatchTable.getValueAt(i, myIndexCol).equals(s))
                return i;
        }
        return -1; 
    }

    /**
     * Zeigt im Eingabefeld den Anzeigetext statt des Indextexts an,
     * wenn vorhanden
     * @param typedText Der String, der in der Kombobox steht.
     * @param line Die Zeile der Kombobox, dessen Inhalt "typedText" ist.
     */
    private void showDisplayText(String typedText, final int line) {
    	int selectedRow = findRowInSelectTable(typedText);
    	if (selectedRow >= 0) {
			// Deferred with goLater so the display text replaces the key after the current
			// validation returns.
			new JGSwingCmd() {
				public void run() {
					handleNewRowSelected(selectedRow, line, false);
				}
			}.goLater();
    	}
    }
    
    
    public boolean isDataValid(final int line, boolean isConstruct)
    {
    	// Only the selected line is rewritten before validation; other lines are validated as they
    	// are.
    	if (line == getSelectedLine())
    	{
			//Bei genau einem Treffer wird der Inhalt vor dem Pruefen
			//durch den Schluessel des Treffers ersetzt.
			new JGSwingCmd() {
				public void run() {
					String content = getCombobox().getText();
					if (content != null && content.length() > 0 &&  myIsAutocompleteEnabled) {
						ArrayList<String[]> possibilities = getPossibilities(content);
						// With exactly one hit: if already valid, the key replaces text equal to
						// key or label ignoring case; otherwise any substring suffices. "berl"
						// with row {"07","Berlin"} becomes "07".
						if (possibilities.size() == 1) {
							boolean valid = isDataValidImpl(getSelectedLine(), false);
							for (String s : possibilities.get(0)) {
								if (valid) {
									if (s.equalsIgnoreCase(content)) {
										content = possibilities.get(0)[0];
										break;
									}
								} else {
									if (s.toLowerCase().contains(content.toLowerCase())) {
										content = possibilities.get(0)[0];
										break;
									}
								}
							}
							getCombobox().setTextLine(content, getSelectedLine());
						}
					}
				}
			}.go();
    	}
		// go has run the replacement by now, so validation sees the rewritten text.
		return isDataValidImpl(line, isConstruct);
    }

    private boolean isDataValidImpl(final int line, boolean isConstruct) {
        String data = getCombobox().getContent(line);
        // Empty input outside a construct is valid only when the field is not required.
        if (data.length()==0 && !isConstruct)
            return !isRequired();
        if (isLocked(line)) {
            return true;
        }
        // Free input passes whatever the validator accepts, and a value that is a key then gets
        // its display text.
        if (myIsFreeEditable) {
            if(getValidator().isDataValid(data, getDbType(), isConstruct)) {
                showDisplayText(data, line);
                return true;
            } else
                return false;
        } else {
            if (data.equals("")) { // keine Eingabe...
                return true;
            }
            // Without free input the content must equal a key exactly; a failure clears the
            // generated text so getLine returns the typed text.
            for (int i=0; i<myMatchTable.getRowCount(); i++) {
                if (data.equals(myMatchTable.getValueAt(i, myIndexCol))) {
                    showDisplayText(data, line);
                    return true;
                }
            }
            getCombobox().setLastGeneratedText("", line);
            return false;
        }
    }

    private static void simulateEnterTyped() {
        // Pressed and released Enter go to the current focus owner, both with goLater(true) so
        // they run after the current event in that order.
        new JGSwingCmd() {
                public void run() {
                    FocusManager fm = FocusManager.getCurrentManager();
                    KeyEvent e = new KeyEvent(fm.getFocusOwner(), KeyEvent.KEY_PRESSED,
                                              System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, ' ');
                    fm.processKeyEvent(fm.getFocusOwner(), e);
                }
            }.goLater(true);

       new JGSwingCmd() {
                public void run() {
                    FocusManager fm = FocusManager.getCurrentManager();
                    KeyEvent e = new KeyEvent(fm.getFocusOwner(), KeyEvent.KEY_RELEASED,
                                              System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, ' ');
                    fm.processKeyEvent(fm.getFocusOwner(), e);
                }
            }.goLater(true);
    }

    public void afterKeyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Printable characters run inline completion and popup; delete, tab, enter and undefined
        // chars pass without autocompletion.
        if( c != KeyEvent.CHAR_UNDEFINED &&
            c != KeyEvent.VK_BACK_SPACE &&
            c != KeyEvent.VK_DELETE &&
            c != KeyEvent.VK_TAB &&
            c != KeyEvent.VK_ENTER ) {
               autoComplete(false);
                e.consume();
        }
        // Backspace updates the popup with inline completion off, so deleted characters aren't
        // completed again.
        if ( c == KeyEvent.VK_BACK_SPACE ) {
                autoComplete(true);
            e.consume();
        }
    }

   public void setDesignedEditable(boolean flag) {
       super.setDesignedEditable(flag);
       // The flag is passed on to the combobox only when its area is present.
       if (getCombobox()!=null)
           getCombobox().setEditable(flag);
   }

}
