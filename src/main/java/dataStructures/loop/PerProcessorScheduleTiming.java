package dataStructures.loop;

import java.util.ArrayList;
import java.util.List;

import valriVex.ScheduledNode;

/**
 * Timing information per Processor
 */
public class PerProcessorScheduleTiming extends ArrayList<PartialTimingInformation>{
	public PerProcessorScheduleTiming() {
	}
	
	public PerProcessorScheduleTiming(List<PartialTimingInformation> processorTiming) {
		addAll(processorTiming);
	}

	/**
	 * Nodes are assumed ordered by start, and touching nodes join one block. [0,2), [2,5) and
	 * [7,9) give blocks (0,5) and (7,2), with offsets as absolute times.
	 */
	public void initializeFromSchedule(List<ScheduledNode> schedule) {
		clear();
		if (schedule.isEmpty()) {
			return;
		}
		int start=schedule.get(0).getFixedStartTime();
		int end=schedule.get(0).getFixedEndTime();
		for (int index=1;index<schedule.size();index++) {
			ScheduledNode next=schedule.get(index);
			if (next.getFixedStartTime()!=end) {
				add(new PartialTimingInformation(start, end-start));
				start=next.getFixedStartTime();
				end=next.getFixedEndTime();
			}
			else {
				end=next.getFixedEndTime();
			}
		}
		add(new PartialTimingInformation(start, end-start));
	}

	/**
	 * Returns 0 when empty. getEnd uses the last block, so blocks must be kept in order.
	 */
	public int getStart() {
		if (isEmpty()) {
			return 0;
		}
		return get(0).getStart(0);
	}

	public int getEnd() {
		if (isEmpty()) {
			return 0;
		}
		return get(size()-1).getEnd(0);
	}

	/**
	 * @param other
	 *            Instruction mapped to this processor
	 * @param shift
	 *            Time by which the other timing is shifted
	 * @return whether no two instructions will overlap on the processor following a repeat of the schedule on either
	 *         the processor (if it is listed as other, at 0) or on itself (if it is listed as other, at the schedule's
	 *         latency), indicating that:
	 *         <ul>
	 *         <li>If the schedule fits with itself it can be repeated indefinitely</li>
	 *         <li>If the schedule fits with other it can be combined to it as a prologue</li>
	 *         </ul>
	 *         If the two do not fit together, they are either both prologue schedules, or the other is an epilogue
	 *         specific to this schedule.
	 */
	public boolean fits(PerProcessorScheduleTiming other, int shift) {
		// An empty side always fits.
		if (isEmpty() || other.isEmpty()) {
			return true;
		}
		// Other is shifted while local stays at base 0. The break relies on local being ordered by
		// start. Intervals are half-open, so local [0,4) fits other [4,6) but not [3,6).
		for (PartialTimingInformation partial: other) {
			int start = partial.getStart(shift);
			int end = partial.getEnd(shift);
			for (PartialTimingInformation local:this) {
				if (local.getStart(0)>=end) {
					break;
				}
				if (local.getEnd(0)>start) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Clears this timing and returns one block covering count repeats. With base 0, latency 10, a
	 * block from 2 to 8 and count 3, the result is (2,26), ending at 28, which is 20+8.
	 */
	public PerProcessorScheduleTiming extend(int base, int latency, int count) {
		int originalExecution = getEnd()-getStart();
		int execution=latency*count;
		if (originalExecution!=latency) {
			int startOffset = getStart()-base;
			int endOffset=latency-originalExecution-startOffset;
			execution = execution-startOffset-endOffset;
		}
		int start = getStart();
		clear();
		PartialTimingInformation extended = new PartialTimingInformation(start,execution);
		PerProcessorScheduleTiming extendedTiming=new PerProcessorScheduleTiming();
		extendedTiming.add(extended);
		return extendedTiming;
	}

}
