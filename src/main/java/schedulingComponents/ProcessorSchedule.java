package schedulingComponents;

import dataStructures.ProcessorBusyState;
import dataStructures.loop.PartialTimingInformation;

import hopes.cic.xml.ScheduleGroupType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import valriVex.ProcessorIdentifier;
import valriVex.ScheduledNode;

/**
 * The firings placed on one processor, in the order they were placed.
 */
public abstract class ProcessorSchedule {

	protected List<ScheduledNode> schedule = new ArrayList<>();
	private final ProcessorIdentifier processorInfo;

	public ProcessorSchedule(String poolName, BigInteger id) {
		this.processorInfo = new ProcessorIdentifier(poolName, id);
	}

	public List<ScheduledNode> getSchedule() {
		return schedule;
	}

	public ProcessorIdentifier getProcessorInfo() {
		return processorInfo;
	}

	/**
	 * Orders the ready nodes: the smallest is placed first.
	 */
	protected abstract int compareSchedulableNodes(SchedulableNode o1, SchedulableNode o2);

	public abstract ScheduleGroupType toXMLElement();

	protected void schedule(SchedulableNode next, int currentTime) {
		schedule.add(next.fire(processorInfo, currentTime));
	}

	/**
	 * The time from which nothing placed here runs any more.
	 */
	int getEndTime() {
		return schedule.stream().mapToInt(ScheduledNode::getFixedEndTime).max().orElse(0);
	}

	public boolean schedulable(List<PartialTimingInformation> timing, int time) {
		return busyState().schedulable(timing, time);
	}

	/**
	 * Busy blocks from base on, as offsets from base, in ascending start order.
	 */
	public List<PartialTimingInformation> getBusystateInRange(int base) {
		List<PartialTimingInformation> busy = busyState().getBusyFrom(base);
		Collections.reverse(busy);
		return busy;
	}

	/**
	 * Built from the schedule, so that it holds for given schedules as well as for placed ones.
	 */
	private ProcessorBusyState busyState() {
		return new ProcessorBusyState(schedule);
	}
}
