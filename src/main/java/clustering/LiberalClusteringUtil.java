/*
 * Adds an edge from each node to its successor in every processor's schedule order, then removes
 * source edges made redundant by another source that finishes later. Nodes are visited in
 * ascending fixed start time. Each node gets its start/end range filled before its sources are
 * tested, then loses its same-processor links through CommonClusteringUtil. expectedDelays gives,
 * per source processor, the slack added to a source's latest end.
 */
package clustering;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.stream.Collectors;

import valriVex.ProcessorIdentifier;
import valriVex.ScheduledNode;

import schedulingComponents.ProcessorSchedule;
import schedulingComponents.Scheduler;

/***
 * Adds obvious same processor dependencies on the same processor and removes such kind of dependencies
 * which represent no dependency on significant execution block (those on such block are available from nodes
 * on the same processor. This way dependencies relations should be minimized.
 */
public class LiberalClusteringUtil {

	public static void minimizeDependencies(Scheduler scheduler) {
		List<ProcessorIdentifier> mappings = scheduler.getSchedule().values().stream().map(ProcessorSchedule::getProcessorInfo).collect(Collectors.toList());
		// By default every scheduled processor gets a delay of 0.
		minimizeDependencies(scheduler, Maps.toMap(mappings, processor -> 0));
	}

	public static void minimizeDependencies(Scheduler scheduler, Map<ProcessorIdentifier,Integer> expectedDelays) {
		addSameProcessorDependencies(scheduler);
		removeRedundantDependencies(scheduler, expectedDelays);
	}
	
	private static void addSameProcessorDependencies(Scheduler scheduler)
	{
		scheduler.getSchedule().values()
			.forEach(LiberalClusteringUtil::addSameProcessorDependencies);
	}
	
	private static void addSameProcessorDependencies(ProcessorSchedule processor)
	{
		ScheduledNode previous = null;
		for(ScheduledNode scheduled: processor.getSchedule())
		{
			if(previous != null)
			{
				// Only the source list is extended, and a predecessor already present is not added
				// twice; the first node has no predecessor.
				if(!scheduled.getSrcNodes().contains(previous))
				{
					scheduled.getSrcNodes().add(previous);
				}
			}
			previous = scheduled;
		}
	}
	
	private static void removeRedundantDependencies(Scheduler scheduler, Map<ProcessorIdentifier,Integer> possibleDelays)
	{
		Queue<ScheduledNode> scheduledQueue = new PriorityQueue<>(TimeBoundUtil::compareScheduledTime);
		scheduler.getSchedule().values().stream()
			.map(ProcessorSchedule::getSchedule)
			.forEach(scheduledQueue::addAll);
		ScheduledNode scheduled;
		while((scheduled = scheduledQueue.poll()) != null)
		{
			scheduled.fillStartEndRange();
			removeRedundantDependencies(scheduled, possibleDelays);
			CommonClusteringUtil.removeSameProcessorDependencies(scheduled);
		}
	}
	
	private static void removeRedundantDependencies(ScheduledNode scheduled, Map<ProcessorIdentifier,Integer> possibleDelays)
	{
		// Iterates over a copy because sources are removed from the live list inside the loop.
		List<ScheduledNode> allSources = new ArrayList<>(scheduled.getSrcNodes());
		for(ScheduledNode source : allSources)
		{
			Integer expectedDelay = possibleDelays.get(source.getScheduledProcessor());
			if(isRedundantDependency(source, scheduled, expectedDelay))
			{
				scheduled.getSrcNodes().remove(source);
				source.getDstNodes().remove(scheduled);
			}
		}
	}
	
	private static boolean isRedundantDependency(ScheduledNode source, ScheduledNode destination, Integer expectedDelay)
	{
		// A processor missing from the delay map means the source is never treated as redundant.
		if(expectedDelay == null)
		{
			return false;
		}
		// Redundant when another source, other than the source itself or the destination, ends no
		// earlier than the source's latest end plus the delay. For example, a max end of 10, a
		// delay of 2 and another source's min end of 12 give 10 + 2 <= 12.
		return destination.getSrcNodes().stream()
					.filter(it -> (!it.equals(source) && !it.equals(destination)))
					.anyMatch(it -> (source.getEndTimeBound().getMax() + expectedDelay <= it.getEndTimeBound().getMin()));
	}
}
