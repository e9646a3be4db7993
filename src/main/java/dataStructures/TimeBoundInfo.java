/*
 * Holds public start, end and execution time bound intervals together.
 */
package dataStructures;

public class TimeBoundInfo {

	public TimeInterval startTimeBound;
	public TimeInterval endTimeBound;
	public TimeInterval execTimeBound;
}
