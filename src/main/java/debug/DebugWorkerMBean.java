/*
 * JMX standard MBean interface of DebugWorker: getMem and getRandom become attributes, the rest
 * become operations.
 */
package debug;

public interface DebugWorkerMBean {
	public String dumpThreads();
	public String listThreads();
	public String dumpThread(String name);
	public String[] getMem();
	public int getRandom();
	public void halt();
	public void gc();
	public String showTransactions();
}
