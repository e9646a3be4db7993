/*
 * Prunes the dependency edges between scheduled nodes so that each node keeps, per processor, only
 * its most restrictive neighbour. minimizeDependencies first gives every node in a processor
 * schedule that processor if it has none. For each node it then narrows the destinations to the
 * earliest-starting one per processor and the sources to the latest-starting one per processor,
 * unlinking the dropped side in both directions. Finally it drops links to nodes on the node's own
 * processor. The node graph is shared and changed in place, so later nodes see edges already
 * pruned by earlier ones.
 */
package clustering;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import valriVex.ProcessorIdentifier;
import valriVex.ScheduledNode;

import schedulingComponents.ProcessorSchedule;
import schedulingComponents.Scheduler;

public class CommonClusteringUtil {

	/***
	 * Remove non-necessary dependencies, regarding situations when two or more (or possibly even none)
	 * of neighbouring nodes on the same processor can be used to represent an earliest/latest dependency on such one.
	 * Similarly to situation where multiple neighbouring nodes are assigned to a same processor, only most restrictive
	 * ones should be used.
	 * Relationships between such neighbouring nodes are assumed to be already established, but also assumed to
	 * contain some over-restrictive dependencies.
	 * 
	 * @param scheduler
	 */
	public static void minimizeDependencies(Scheduler scheduler) {
		// Assignment has to come first, because grouping in findMinimalConnections and the
		// same-processor check both read getScheduledProcessor.
		for(ProcessorSchedule it: scheduler.getSchedule().values())
		{
			it.getSchedule().stream().filter(scheduled -> scheduled.getScheduledProcessor() == null)
				.forEach(sch -> sch.setScheduledProcessor(it.getProcessorInfo()));
		}
		
		for(ProcessorSchedule processorSchedule: scheduler.getSchedule().values()) {
			processorSchedule.getSchedule().forEach(node ->  {
				updateDstNodes(node);
				updateSrcNodes(node);
				removeSameProcessorDependencies(node);
			});
		}
	}
	
	private static List<ScheduledNode> findMinimalSrcNodes(ScheduledNode scheduledNode)
	{
		return findMinimalConnections(scheduledNode.getSrcNodes(), CommonClusteringUtil::later);
	}
	
	private static List<ScheduledNode> findMinimalDstNodes(ScheduledNode scheduledNode) {
		return findMinimalConnections(scheduledNode.getDstNodes(), CommonClusteringUtil::earlier);
	}
	
	/**
	 * Keeps one node per processor: the first one seen, replaced only when condition holds
	 * strictly against the kept one, so ties keep the earlier list entry. Example with later:
	 * sources starting at 3 and 7 on one processor and at 5 on another yield the nodes at 7 and 5,
	 * in HashMap order.
	 */
	private static List<ScheduledNode> findMinimalConnections(List<ScheduledNode> connectedNodes, BiPredicate<Integer, Integer> condition)
	{
		Map<ProcessorIdentifier,ScheduledNode> state = new HashMap<>();
		
		for(ScheduledNode node: connectedNodes)
		{			
			ProcessorIdentifier processor = node.getScheduledProcessor();
			if(!state.containsKey(processor)) {
				state.put(processor, node);
			}
			else {
				if( condition.test(node.getFixedStartTime(), state.get(processor).getFixedStartTime()))
				{
					state.put(processor, node);
				}
			}
		}
		return state.values().stream().collect(Collectors.toList());
	}
	
	private static boolean later(int startTime1, int startTime2)
	{
		if(startTime1 > startTime2) {
			return true;
		}
		return false;
	}
	
	private static boolean earlier(int startTime1, int startTime2)
	{
		if(startTime1 < startTime2) {
			return true;
		}
		return false;
	}
	
	private static void updateDstNodes(ScheduledNode scheduledNode)
	{
		updateDstNodes(scheduledNode, findMinimalDstNodes(scheduledNode));
	}
	
	private static void updateDstNodes(ScheduledNode scheduledNode, List<ScheduledNode> newDstNodes)
	{
		// Dropped destinations must also lose this node from their source lists, otherwise the two
		// directions of each edge would disagree.
		scheduledNode.getDstNodes()
					 .stream()
					 .filter(it -> !newDstNodes.contains(it))
					 .forEach(it -> it.getSrcNodes().remove(scheduledNode));
		scheduledNode.setDstNodes(newDstNodes);
	}
	
	private static void updateSrcNodes(ScheduledNode scheduledNode)
	{
		List<ScheduledNode> newSrcNodes = findMinimalSrcNodes(scheduledNode);
		scheduledNode.getSrcNodes()
					 .stream()
					 .filter(it -> !newSrcNodes.contains(it))
					 .forEach(it -> it.getDstNodes().remove(scheduledNode));
		scheduledNode.setSrcNodes(newSrcNodes);
	}
	
	public static void removeSameProcessorDependencies(ScheduledNode scheduledNode)
	{
		scheduledNode.getSrcNodes().removeAll(findSameMappingDependency(scheduledNode, scheduledNode.getSrcNodes()));
		scheduledNode.getDstNodes().removeAll(findSameMappingDependency(scheduledNode, scheduledNode.getDstNodes()));
	}
	
	/**
	 * Nodes with no processor are filtered out before comparing, so unassigned neighbours are
	 * kept.
	 */
	private static List<ScheduledNode> findSameMappingDependency(ScheduledNode scheduledNode, List<ScheduledNode> dependencies)
	{
		return dependencies.stream()
					.filter(it -> it.getScheduledProcessor() != null)
					.filter(scheduledNode::sameProcessorAs)
					.collect(Collectors.toList());
	}

}
