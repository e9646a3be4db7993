/*
 * Holds a mutable closed time range; clone makes a separate object with equal bounds.
 */
package dataStructures;

/**
 * A closed range of times, [min, max]. The empty constructor gives [0,0].
 */
public class TimeInterval {

	private int min;
	private int max;

	public TimeInterval() {
		this(0, 0);
	}

	public TimeInterval(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() { return min; }
	public int getMax() { return max; }

	public void setMin(int min) { this.min = min; }
	public void setMax(int max) { this.max = max; }

	/**
	 * Moves both bounds by offset, keeping max - min; [1,3] shifted by 10 becomes [11,13].
	 */
	public void shift(int offset) {
		min += offset;
		max += offset;
	}

	@Override
	public TimeInterval clone() {
		return new TimeInterval(min, max);
	}
}
