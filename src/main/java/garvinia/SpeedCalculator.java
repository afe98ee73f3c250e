package garvinia;

import java.text.DecimalFormat;

import zenderen.Messages;

/**
 * Berechnet aus den gemeldeten Werten die Geschwindigkeit
 * und die voraussichtliche Restlaufzeit.
 */
public class SpeedCalculator {

	/**
	 * The unit ranges overlap: 1 KiB to 5 KiB/s fits both B and KB. getSpeed keeps the current
	 * unit while the speed is still in its range, so the display does not flip back and forth at a
	 * boundary.
	 */
	private enum UNIT {
		
		/**
		 * A minimum of Integer.MIN_VALUE lets zero and negative speeds fall into B.
		 */
		B ( Integer.MIN_VALUE, 5*1024,  1, "B/s"),
		KB( 1024,  5*1024*1024, 1024, "KiB/s"),
		MB( 1024*1024, Integer.MAX_VALUE,   1024*1024, "MiB/s");
		
		private int min;
		private int max;
		int factor;
		String suffix;

		UNIT(int min, int max, int factor, String suffix) {
			this.min = min;
			this.max = max;
			this.factor = factor;
			this.suffix = suffix;
		}
		
		boolean isValueInRange(double value) {
			return value >= min && value <= max;
		}
		
	};

	private static final DecimalFormat FORMAT = new DecimalFormat("#0.00");
	
	private int myCurrentValue;
	private int myMaxValue;
	private long myStartTime;
	private long myUpdateTime;
	private int myDeltaValue;
	
	private UNIT myUnit = UNIT.B;
	private double mySpeed;
	private double myEta;

	public void setMaxValue(int aValue) {
		myMaxValue = aValue;
	}
	
	public void setValue(int aValue) {
		// This turns an absolute value into a delta against the last one. A smaller value than
		// before gives a negative delta.
		setDeltaValue(aValue - myCurrentValue);
	}

	public void setDeltaValue(int aValue) {
		
		// initialize our start
		if (myStartTime == 0) {
			myStartTime = System.nanoTime();
			myUpdateTime = myStartTime;
		}
		
		myCurrentValue += aValue;
		// Deltas from calls inside the one-second window add up here, so none are lost before the
		// next update.
		myDeltaValue += aValue;
		
		// update at most once per second
		long currentTime = System.nanoTime();
		long dt = currentTime - myUpdateTime; // ns
		if (dt < 1_000_000_000) {
			return;
		}
		myUpdateTime = currentTime;
		
		// if this interval is at least one second, simply calculate: speed := dv / dt
		mySpeed = myDeltaValue / (dt / 1_000_000_000.0);
		myDeltaValue = 0; // next iteration
		
		// A max of 0 means the total is unknown: the ETA is left untouched and getEta returns
		// null.
		if (myMaxValue != 0) {
			// max=100, val=25, speed=10: eta = (100-25)/10 = 7.5
			if (mySpeed != 0) {
				myEta = (myMaxValue - myCurrentValue) / mySpeed;
			} else { 
				myEta = Double.POSITIVE_INFINITY;
			}
		}
		
	}
	
	public String getSpeed() {

		// if myUnit does not fit anymore: select a new one
		if (!myUnit.isValueInRange(mySpeed)) {
			// values() follows declaration order B, KB, MB, so on a switch the smallest fitting
			// unit wins.
			for (UNIT u : UNIT.values()) {
				if (u.isValueInRange(mySpeed)) {
					myUnit = u;
					break;
				}
			}
		}
		
		int factor = myUnit.factor;
		return FORMAT.format(mySpeed / factor) + " " + myUnit.suffix;
	}

	public double getSpeedValue() {
		return mySpeed;
	}
	
	public String getEta() {
		if (myMaxValue == 0) {
			return null;
		}
		
		if (myEta == Double.POSITIVE_INFINITY) {
			return "\u221e " + Messages.getString("SpeedCalculator.seconds"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Example: 3725 s gives 1 h 2 min 5 s. Hours and minutes are left out when zero; seconds
		// are always shown.
		int eta = (int) Math.round(myEta);
		int hrs = eta / 3600;
		eta %= 3600;
		int min = eta / 60;
		eta %= 60;
		int sec = eta;
		
		String ret = "";
		if (hrs > 0) {
			ret = ret + hrs + " " + Messages.getString("SpeedCalculator.hours") + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (min > 0) {
			ret = ret + min + " " + Messages.getString("SpeedCalculator.minutes") + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		ret = ret + sec + " " + Messages.getString("SpeedCalculator.seconds"); //$NON-NLS-1$ //$NON-NLS-2$
		return ret;
	}


	public double getEtaValue() {
		return myEta;
	}


}
