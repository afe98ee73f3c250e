/*
 * Management interface for pending data packets and 4GL file details.
 */
package zenderen;

public interface EventLoopMBean {
	public String[] getPendingDataPackets();
	public void closePendingDataPackets();
	public String get4GLFilename();
	public String get4GLRevision();
	public String get4GLBuildTime();
}
