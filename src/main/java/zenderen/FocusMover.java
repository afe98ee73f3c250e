/*
 * Runs job only for the instance whose run brings the shared count of unrun instances to zero.
 */
package zenderen;

abstract class FocusMover implements Runnable {

	private boolean armed = true;
	private static int instanceCount = 0;

	public FocusMover() {
		instanceCount++;
	}

	/**
	 * Example: with three created, runs take the count 3→2→1→0, and only the third run calls job.
	 */
	public void run() {
		if (!armed) return;
		armed = false;
		instanceCount--;
		if (instanceCount == 0) {
			job();
		}
	}

	abstract public void job();


}
