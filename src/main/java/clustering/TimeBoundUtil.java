/*
 * Fills the start/end ranges of every scheduled node across all processors, one at a time in
 * ascending fixed start time, through a priority queue ordered by compareScheduledTime.
 */
package clustering;

import java.util.PriorityQueue;
import java.util.Queue;

import valriVex.ScheduledNode;

import schedulingComponents.ProcessorSchedule;
import schedulingComponents.Scheduler;

public class TimeBoundUtil {

	public static void fillStartEndRange(Scheduler scheduler) {
		Queue<ScheduledNode> scheduledQueue = new PriorityQueue<>(TimeBoundUtil::compareScheduledTime);
		scheduler.getSchedule().values().stream()
			.map(ProcessorSchedule::getSchedule)
			.forEach(scheduledQueue::addAll);
		ScheduledNode scheduled;

		while((scheduled = scheduledQueue.poll()) != null)
		{
			scheduled.fillStartEndRange();
		}
	}
	
	public static int compareScheduledTime(ScheduledNode sn1, ScheduledNode sn2)
	{
		// Equal start times compare as 0, which leaves their order in the queue unspecified.
		return Integer.compare(sn1.getFixedStartTime(), sn2.getFixedStartTime());
	}
}
