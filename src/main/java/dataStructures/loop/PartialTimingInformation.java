/*
 * Records one busy interval on a processor as an offset from a base time plus a length; intervals
 * can be built from a time-ordered node list, copied with a shift, or merged with a directly
 * following interval.
 */
package dataStructures.loop;

import java.util.List;

import valriVex.ScheduledNode;

public class PartialTimingInformation {
	private int offSetFromBase;
	private int executionTime;
	
	public PartialTimingInformation(List<ScheduledNode> schedule, int base) {
		// Only the first and last nodes are read, so the list must be non-empty and ordered by
		// time.
		offSetFromBase=schedule.get(0).getFixedStartTime()-base;
		// Gaps between nodes count toward the length: nodes at 10–12 and 15–20 with base 5 give
		// offset 5, length 10.
		executionTime=schedule.get(schedule.size()-1).getFixedEndTime()-base-offSetFromBase;
	}

	public PartialTimingInformation(int offset, int executionTime) {
		this.offSetFromBase=offset;
		this.executionTime=executionTime;
	}

	public PartialTimingInformation(PartialTimingInformation original,int shift) {
		this.offSetFromBase=original.offSetFromBase+shift;
		this.executionTime=original.executionTime;
	}

	public boolean append(PartialTimingInformation next) {
		// Merges only on an exact touch: [2,5) absorbs [5,8) into [2,8); overlapping or gapped
		// intervals return false and stay separate.
		if (getEnd(0)!=next.getStart(0)) {
			return false;
		}
		executionTime+=next.executionTime;
		return true;
	}

	public int getExecutionTime() {
		return executionTime;
	}

	public int getStart(int base) {
		return base+this.offSetFromBase;
	}

	public int getEnd(int base) {
		return base+this.offSetFromBase+this.executionTime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + executionTime;
		result = prime * result + offSetFromBase;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PartialTimingInformation other = (PartialTimingInformation) obj;
		if (executionTime != other.executionTime)
			return false;
		if (offSetFromBase != other.offSetFromBase)
			return false;
		return true;
	}

}
