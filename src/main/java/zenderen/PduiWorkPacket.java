package zenderen;

import garvinia.GarviNia;
import garvinia.JGSwingCmd;
import garvinia.JGWorkerThread;

/**
 * Arbeitspaket, das direkt, in einem eigenen Thread oder über einen
 * JGWorkerThread ausgeführt werden kann. Die Ausführung wartet, solange das
 * Paket gesperrt ist, und entfällt, wenn es abgebrochen wurde.
 */
public abstract class PduiWorkPacket implements Runnable
{
	// ---------------------
	// Daten des Pakets

	/** Argument, das dem Paket übergeben werden kann. */
    private Object myArgument = null;
    
	/** Ergebnis, das vom Paket abgelegt und abgefragt werden kann. */
    private Object myResult = null;

    /** Gui des Pakets. */
    private Gui myGui = null;
    /** Worker-Thread, über den das Paket ausgeführt wird; ohne ihn wird direkt bzw. in einem eigenen Thread ausgeführt. */
    private JGWorkerThread myWorker;

    /** Setzt den Worker-Thread.
     * @param w JGWorkerThread */
    public void setWorker(JGWorkerThread w){myWorker = w;}
    /** Setzt das Argument.
     * @param arg Object */
    public void setArgument(Object arg){myArgument = arg;}
	/** Setzt die Gui.
	 * @param gui Gui */
	public void setGui(Gui gui){myGui = gui;}	
	/** @return die Gui des Pakets */
	public Gui getGui(){ return myGui; }
    
	/**
	 * Gemeinsame Argument-Abfrage-Funktion.
	 * @return Object
	 */
	protected Object getArgument(){ return myArgument; }

	/** Setzt das Ergebnis. */
	protected void setResult(Object obj){ myResult = obj; }

	/** @return das Ergebnis des Pakets */
	public Object getResult(){ return myResult; }
    
	// -------------
    // Ausführungszustand:
    
    /** True, solange das Paket gesperrt ist. */
    private boolean myIsLocked = false;
    /** True, wenn das Paket abgebrochen wurde. */
    private boolean myIsCanceled = false;
    /** True, wenn die Ausführung bereits angestoßen wurde; verhindert eine zweite Ausführung. */
    private boolean myHasBeenRun = false;
	
	/** Sperrt das Paket. */
    public synchronized void lock()
    {
        // Locking also clears an earlier cancel, so the packet can run again after unlock().
        myIsLocked = true;
        myIsCanceled = false;
    }

    /** Hebt die Sperre auf; das Paket darf ausgeführt werden. */
    public synchronized void unlock() {
        myIsCanceled = false;
        myIsLocked = false;
        notifyAll(); // wartende Ausführung fortsetzen
    }

	/** Setzt das Paket auf abgebrochen */
    public synchronized void cancel() {
        // Cancel also releases the lock, so a waiting execution wakes and returns false.
        myIsCanceled = true;
        myIsLocked = false;
        notifyAll(); // wartende Ausführung beenden
    }

	/**
	 * Blockiert, solange das Paket gesperrt ist.
	 * @return true, wenn das Paket ausgeführt werden darf, sonst false.
	 */
    public synchronized boolean waitForLock() {
        // The flag is checked again after every return from waitForObject.
        while (myIsLocked)
        {
            GarviNia.waitForObject(this);
        }
        return !myIsCanceled;
    }

    /**
     * Prüft, ob das Paket weder gesperrt noch abgebrochen ist.
     * @return boolean 
     */
    public boolean isReadyToRun()
    {
        // True only when neither locked nor canceled.
        return !myIsLocked && !myIsCanceled;
    }
    
    /**
	 * Führt das Paket über den Worker-Thread oder in einem neuen Thread aus,
	 * ohne auf das Ende zu warten.
     */
    public void executeNoWait()
    {
    	Runnable r = new Runnable(){
            public void run(){waitAndExecute();}
        };
        // Without a worker, each call starts its own thread.
        if (myWorker != null) myWorker.addPacket(r);
        else new Thread(r).start();
    }
    
    /**
	 * Führt das Paket über den Worker-Thread oder, ohne ihn, direkt im
	 * aufrufenden Thread aus.
     */
    public void execute()
    {
        Runnable r = new Runnable(){public void run(){waitAndExecute();}};
        // Without a worker, this blocks the caller for as long as the packet is locked.
        if (myWorker != null) myWorker.addPacket(r); else r.run();
    }
	
	private void waitAndExecute(){
		synchronized(this){
			// The flag is set before waiting, so a second call during the wait returns at once,
			// and a canceled packet never runs later.
			if(myHasBeenRun)return; // Paket bereits ausgeführt
			myHasBeenRun = true; // Paket als ausgeführt vermerken
		}
		// run() is called outside the monitor, so lock() and cancel() stay callable while it runs.
		if (waitForLock()) run();}

	// ------------------------------------
	// Überschreibbare Funktionen
	
	/** Auszuführende Arbeit, implementiert in den Subklassen. */
	public abstract void run();

	
    /** Gibt ein Runnable zurück, das run() später im Swing-Thread ausführen lässt. */
    public Runnable getGoLater()
    {	return new Runnable()
    	{public void run()
    		{new JGSwingCmd()
    			{	public void run ()
    				{PduiWorkPacket.this.run();}
    			}.goLater();
    		}
    	};
    }
}
