package dataStructures.loop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import valriVex.ScheduledNode;

/**
 * A graph with a certain schedule, repeated a number of times, with each occurrence of the mapping following the
 * previous one after its latency.
 */
public class RepeatedCrossProcessorSchedule extends CrossProcessorSchedule {
	private int repeatCount;
	private Map<ScheduledNode, List<ScheduledNode>> cloneMap;

	/**
	 * extend() must run before latency is multiplied, since the copies are spaced by the single
	 * latency.
	 */
	public RepeatedCrossProcessorSchedule(int count, CrossProcessorSchedule... combinable) {
		super(combinable);
		repeatCount = count;
		extend();
		// Two combined iterations repeated 3 times give 6.
		nrOfIterationsContained*= repeatCount;
		latency*= repeatCount;
	}

	/**
	 * Replaces the schedule by repeatCount shifted copies of its nodes, connects the copies and updates the entry and
	 * exit nodes accordingly.
	 */
	private void extend() {
		// Keys are the current nodes. Each maps to repeatCount copies, with copy i shifted by i
		// times latency.
		cloneMap = new HashMap<>();
		List<PerProcessorSchedule> orderedProcBasedSchedule = new ArrayList<>();
		schedule.forEach(it -> {
			PerProcessorSchedule clonedNodesSchedule = new PerProcessorSchedule();
			it.forEach(originalScheduled -> {
				cloneMap.put(originalScheduled, extend(originalScheduled, latency));
				clonedNodesSchedule.addAll(cloneMap.get(originalScheduled));
			});
			// Copies of different nodes interleave, so they are re-sorted by start.
			clonedNodesSchedule.sort(Comparator.comparing(ScheduledNode::getFixedStartTime));
			clonedNodesSchedule.timing=it.timing.extend(base, latency, repeatCount);
			orderedProcBasedSchedule.add(clonedNodesSchedule);
		});
		// Edges and entry/exit lists are built from cloneMap before the schedule is replaced.
		fillEdges();
		markEntryAndExitNodes();
		schedule = orderedProcBasedSchedule;
	}

	/**
	 * Creates copies of the given scheduled node, shifted and layed out to fit the extended scheduled graph
	 * 
	 * @param originalScheduled
	 *            Scheduled nodes of the original schedule
	 * @param latency
	 *            time between consecutive copies
	 * @return the shifted copies, one per repetition
	 */
	private List<ScheduledNode> extend(ScheduledNode originalScheduled, int latency) {
		List<ScheduledNode> clones = new ArrayList<>();
		for (int i = 0;i<repeatCount;i++) {
			ScheduledNode cloned = (ScheduledNode) originalScheduled.clone();
			// With latency 8 and 3 repeats, the shifts are 0, 8 and 16.
			cloned.shift(latency*i);
			clones.add(cloned);
		}
		return clones;
	}

	private void fillEdges() {
		for (ScheduledNode original: cloneMap.keySet()) {
			// Edges to nodes outside this schedule are skipped by the null check in connectClones.
			original.getDstNodes().forEach(dest -> connectClones(original, dest, cloneMap));
		}
	}

	private void connectClones(ScheduledNode source, ScheduledNode destination,
					Map<ScheduledNode, List<ScheduledNode>> cloneMap) {
		List<ScheduledNode> sources = cloneMap.get(source);
		List<ScheduledNode> destinations = cloneMap.get(destination);
		if (sources != null && destinations != null) {
			// Copy i of the source is linked both ways to copy i of the destination. Copies of
			// different repetitions are not linked here.
			for (int i = 0;i<repeatCount;i++) {
				sources.get(i).getDstNodes().add(destinations.get(i));
				destinations.get(i).getSrcNodes().add(sources.get(i));
			}
			return;
		}
	}

	private void markEntryAndExitNodes() {
		// Every entry and exit node must be a key in cloneMap. Each is replaced by all of its
		// copies.
		List<ScheduledNode> entry = entryNodes.stream()
				.map(cloneMap::get)
				.flatMap(List::stream)
				.collect(Collectors.toList());
		entryNodes.clear();
		entryNodes.addAll(entry);
		List<ScheduledNode> exit = exitNodes.stream()
				.map(cloneMap::get)
				.flatMap(List::stream)
				.collect(Collectors.toList());
		exitNodes.clear();
		exitNodes.addAll(exit);
	}
}
