package dataStructures.loop;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.stream.Collectors;

import valriVex.ScheduledNode;

import schedulingComponents.ProcessorSchedule;

/**
 * Contains information on the schedule of a single filter function on multiple processors, grouped per processor.
 */
public class CrossProcessorSchedule {
	/**
	 * Start time of this repeating schedule. Node times are absolute, and rebase and
	 * getTimedSchedule shift nodes by the difference from this value.
	 */
	protected int base;

	/**
	 * The number of graph instances in this schedule.
	 */
	protected int nrOfIterationsContained = 0;

	/**
	 * Time between connected graph instances.
	 */
	protected int latency;

	/**
	 * Per processor, a sorted list of scheduled nodes.
	 */
	protected List<PerProcessorSchedule> schedule = new ArrayList<>();

	/**
	 * Nodes in the graph wihout incoming edges.
	 */
	protected List<ScheduledNode> entryNodes = new ArrayList<>();

	/**
	 * Nodes in the graph without outgoing edges.
	 */
	protected List<ScheduledNode> exitNodes = new ArrayList<>();

	/**
	 * Create a schedule for the given processors
	 * 
	 * @param processors
	 *            Processors with their own mapping, combined into this object
	 * @param base
	 *            Time at which this repeating schedule starts
	 * @param exitNodeNames
	 *            Names of the scheduled nodes that are to be marked as exit nodes
	 */
	public CrossProcessorSchedule(List<ProcessorSchedule> processors, int base, List<String> exitNodeNames) {
		// Must be set before extracting, because extractScheduledInfo reads base to take each
		// processor's busy state.
		this.base = base;
		processors.forEach(processor -> extractScheduledInfo(processor, exitNodeNames));
		nrOfIterationsContained = 1;
		// Widest span over processors: spans 2..10 and 0..5 give 8. Throws IllegalStateException
		// when the processor list is empty.
		latency = findBaseIncrease();
	}

	/**
	 * Initialize this <code>CrossProcessorSchedule</code> with a <code>ProcessorSchedule</code>
	 * 
	 * @param processor
	 *            Scheduled filter method calls
	 */
	private void extractScheduledInfo(ProcessorSchedule processor, List<String> exitNodeNames) {
		PerProcessorSchedule scheduleInfo = new PerProcessorSchedule();
		processor.getSchedule().forEach(it -> {
			// Any node without source nodes counts as an entry node.
			if (it.getSrcNodes().isEmpty()) {
				entryNodes.add(it);
			}
			// Exit nodes are chosen by name, so every node carrying a listed name is marked.
			if (exitNodeNames.contains(it.getName())) {
				exitNodes.add(it);
			}
			scheduleInfo.add(it);
		});
		scheduleInfo.setTiming(new PerProcessorScheduleTiming(processor.getBusystateInRange(base)));
		schedule.add(scheduleInfo);
	}

	/**
	 * Base stays 0 and counts start at 0. With no arguments the schedule is empty and latency is
	 * 0.
	 */
	public CrossProcessorSchedule(CrossProcessorSchedule... combinable) {
		for (CrossProcessorSchedule mapping : combinable) {
			combineCrossProcessorMapping(mapping);
		}
	}

	private void combineCrossProcessorMapping(CrossProcessorSchedule addedSchedule) {
		// The first schedule is copied. Later ones are merged processor by processor by index, so
		// the added schedule needs at least as many processors. Processors that only the added
		// schedule has start out empty here.
		if (!schedule.isEmpty()) {
			while (schedule.size() < addedSchedule.schedule.size()) {
				PerProcessorSchedule empty = new PerProcessorSchedule();
				empty.setTiming(new PerProcessorScheduleTiming());
				schedule.add(empty);
			}
			int size = schedule.size();
			// A single shift is used for every processor. It is the largest per-processor merge
			// point, so it is never negative.
			int shift = findSlot(addedSchedule.schedule);
			for (int i = 0;i<size;i++) {
				// Ordered by start so that combine() sees blocks in time order and can join
				// touching ones.
				PriorityQueue<PartialTimingInformation> sameProcTimingInfo=new PriorityQueue<>((a,b)->a.getStart(0)-b.getStart(0));
				sameProcTimingInfo.addAll(schedule.get(i).timing);
				// Shifted copies are made, so the added schedule's own timing blocks stay
				// unchanged.
				addedSchedule.schedule.get(i).timing.stream()
					.map(partialTimingInfo -> new PartialTimingInformation(partialTimingInfo,shift))
					.forEach(sameProcTimingInfo::add);
				PriorityQueue<ScheduledNode> sameProcSchedInfo=new PriorityQueue<>((a,b)->a.getFixedStartTime()-b.getFixedStartTime());
				sameProcSchedInfo.addAll(schedule.get(i));
				// This moves the added schedule's nodes in place to base shift. Only the first
				// index actually shifts, because later calls find base already equal to shift.
				addedSchedule.getTimedSchedule(shift, i).forEach(sameProcSchedInfo::add);
				schedule.get(i).clear();
				schedule.get(i).addAll(sameProcSchedInfo);
				schedule.get(i).sort(sameProcSchedInfo.comparator());
				schedule.get(i).timing=combine(sameProcTimingInfo);
			}
		} else {
			combineToEmptyState(addedSchedule);
		}
		addEntryAndExitNodes(addedSchedule);
		// Iteration counts add up across combined schedules.
		nrOfIterationsContained += addedSchedule.nrOfIterationsContained;
		latency = schedule.stream()
				.filter(it->!it.isEmpty())
				.mapToInt(it -> it.get(it.size()-1).getFixedEndTime()-it.get(0).getFixedStartTime())
				.max()
				.orElse(0);	/*
							 * Assume no cross count dependencies, so the cross processor schedule latency is the
							 * max of the latencies
							 */
	}

	/**
	 * Sets the current schedule equal to the given <code>CrossProcessorMapping</code>. Can not be called for
	 * <code>CrossProcessorSchedule</code>s that already contain an instruction-mapping
	 * 
	 * @param addedCrossProcSchedule
	 *            Mapping included in this object.
	 */
	private void combineToEmptyState(CrossProcessorSchedule addedCrossProcSchedule) {
		// The node lists are new but hold the same ScheduledNode instances as the added schedule.
		addedCrossProcSchedule.schedule.stream().map(PerProcessorSchedule::deepCopy).forEach(schedule::add);
	}

	/**
	 * Adds the entry and exit nodes from the given <code>CrossProcessorSchedule</code> to the lists maintained in the
	 * current <code>CrossProcessorSchedule</code>. Does not connect these nodes.
	 * 
	 * @param mapping
	 *            CrossProcessorSchedule where entry and exit nodes are to be added to the current
	 */
	private void addEntryAndExitNodes(CrossProcessorSchedule mapping) {
		// Appended without removing duplicates. The nodes are not connected here.
		entryNodes.addAll(mapping.getEntryNodes());
		exitNodes.addAll(mapping.getExitNodes());
	}

	/**
	 * Combine the schedule from the same processor rebased around the entity's base
	 * 
	 * @param sameProcInfo
	 *            The schedule of each processor rebased around the entity's base.
	 */
	private PerProcessorScheduleTiming combine(PriorityQueue<PartialTimingInformation> sameProcInfo) {
		// Blocks are polled in start order. A block that starts exactly where the active one ends
		// extends it: [0,3) and [3,5) become [0,5), while [0,3) and [4,5) stay apart. An empty
		// queue gives an empty timing.
		PerProcessorScheduleTiming combined = new PerProcessorScheduleTiming();
		PartialTimingInformation active = null;
		PartialTimingInformation next;
		while ((next = sameProcInfo.poll()) != null) {
			if (active == null) {
				active = next;
			}
			else {
				if (!active.append(next)) {
					combined.add(active);
					active = next;
				}
			}
		}
		if (active != null) {
			combined.add(active);
		}
		return combined;
	}

	/**
	 * @return All partial blocks of timing, grouped per processor.
	 */
	public List<PerProcessorScheduleTiming> getTiming() {
		return schedule.stream()
			.map(it -> it.timing)
			.collect(Collectors.toList());
	}

	/**
	 * @return The number of instances of the filter contained in this <code>CrossProcessorSchedule</code>
	 */
	public int getNrOfInstancesContained() {
		return nrOfIterationsContained;
	}

	/**
	 * @return the amount of time which needs to pass before a second iteration can be started. Without prologue,
	 *         epilogue or dependencies between loop instances, this means that the mapping can be repeated every
	 *         'latency' time-units.
	 */
	private int findBaseIncrease() {
		// Throws IllegalStateException when there are no per-processor schedules.
		return schedule.stream()
			.mapToInt(it -> findBaseIncrease(it))
			.max()
			.orElseThrow(IllegalStateException::new);
	}

	/**
	 * Find the time for the other schedule to start so that it fits in the current one
	 * 
	 * @param addedSchedule
	 *            Schedule to be added
	 * @return slot to add
	 */
	private int findSlot(List<PerProcessorSchedule> addedSchedule) {
		int slot = 0;
		// The local schedule is indexed with the added schedule's processor indexes.
		for (int i = 0;i<addedSchedule.size();i++) {
			PerProcessorScheduleTiming local=schedule.get(i).timing;
			PerProcessorScheduleTiming added=addedSchedule.get(i).timing;
			slot=Math.max(slot, findMergePoint(local,added));
		}
		return slot;
	}

	/**
	 * Returns the shift relative to the first block of other. An empty other needs no shift.
	 */
	private int findMergePoint(PerProcessorScheduleTiming local, PerProcessorScheduleTiming other) {
		if (other.isEmpty()) {
			return 0;
		}
		int originalOffset=other.get(0).getStart(0);
		// First start is the gap at or after the block's own position that is long enough for the
		// first block of other.
		int slot=findSlotAfter(local, originalOffset, other.get(0).getExecutionTime());
		while(!local.fits(other, slot)) {
			int newSlot=findSlotAfter(local, slot, other.get(0).getExecutionTime());
			// The slot grows by at least 1 each pass. Once it passes every local block, fits()
			// holds, so the loop ends.
			slot=Math.max(newSlot, slot+1);
		}
		// Converted back to a relative shift, for example slot 7 with originalOffset 2 gives 5.
		return slot-originalOffset;
	}

	/**
	 * @param schedule A schedule in which the identical instructions already take up at least one time instance
	 * @return the time after which a repeat of the input schedule would not overlap with the original schedule
	 */
	private int findBaseIncrease(List<ScheduledNode> schedule) {
		if (schedule.isEmpty()) {
			return 0;
		}
		// Assumes the list is ordered by start. First start 4 and last end 12 give 8.
		return schedule.get(schedule.size()-1).getFixedEndTime()-schedule.get(0).getFixedStartTime();
	}

	/**
	 * Walks blocks in list order and stops at the first gap of at least length after time. With
	 * blocks [0,4) and [6,10), offset 0 gives 10 for length 3 and 4 for length 2. An empty timing
	 * gives 0 whatever the offset.
	 */
	private int findSlotAfter(List<PartialTimingInformation> timing, int offset, int length) {
		if (timing.isEmpty()) {
			return 0;
		}
		int time = offset;
		for (PartialTimingInformation usedTime: timing) {
			if (usedTime.getStart(base)-time>=length) {
				break;
			}
			time = Math.max(time, usedTime.getEnd(base));
		}
		return time;
	}

	/**
	 * @param time Base schedule time
	 * @param index Processor index
	 * @return All the control or data nodes in the original CFG that are mapped to the given index.
	 */
	public List<ScheduledNode> getTimedSchedule(int time, int index) {
		// Not read-only, because it may move this schedule's nodes.
		if (base!=time) {
			rebase(time);
		}
		return schedule.get(index);
	}

	/**
	 * Shift all slots in the schedule to set it to a new base.
	 * 
	 * @param time
	 *            Base to rebase around
	 */
	public void rebase(int time) {
		int dif=time-base;
		// Only nodes move. The timing blocks are left as they are.
		schedule.forEach(it->it.shift(dif));
		base=time;
	}

	public List<PartialTimingInformation> getTimeInfo(int index){
		return schedule.get(index).timing;
	}

	/**
	 * @return a list of all nodes in the DFG that have no incoming edges.
	 */
	public List<ScheduledNode> getEntryNodes() {
		return entryNodes;
	}

	/**
	 * @return a list of all nodes in the DFG that have no outgoing edges.
	 */
	public List<ScheduledNode> getExitNodes() {
		return exitNodes;
	}

	/**
	 * @return The schedule time taken by the last operation on the schedule to finish
	 */
	public int getExecutionTime() {
		return schedule.stream()
				.filter(it->!it.isEmpty())
				.mapToInt(schedule -> schedule.get(schedule.size()-1).getFixedEndTime()-base).max()
				.orElse(0);
	}

	/**
	 * @param processors Processors this mapping must be scheduled on
	 * @param time Offset for the schedule
	 * @return Whether the processors are free to execute this mapping at the given offset
	 */
	public boolean schedulableOn(List<ProcessorSchedule> processors, int time) {
		for (int i = 0;i<processors.size();i++) {
			// Processor i is checked against schedule i, stopping at the first processor that is
			// not free.
			if (!processors.get(i).schedulable(schedule.get(i).timing, time)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the schedule to timing base 0 and gets rid of information on the graph represented by the schedule
	 */
	public void simplify() {
		// Rebasing first makes the recomputed timing relative to 0.
		rebase(0);
		schedule.forEach(PerProcessorSchedule::reCalculateTiming);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality look only at the per-processor timing. Nodes, base, counts and latency
		// are ignored.
		result = prime * result + ((getTiming() == null) ? 0 : getTiming().hashCode());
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
		CrossProcessorSchedule other = (CrossProcessorSchedule) obj;
		if (getTiming() == null) {
			if (other.getTiming() != null)
				return false;
		} else if (!getTiming().equals(other.getTiming()))
			return false;
		return true;
	}

	/**
	 * The nodes mapped to one processor, together with its busy blocks.
	 */
	class PerProcessorSchedule extends ArrayList<ScheduledNode>{
		PerProcessorScheduleTiming timing;

		void shift(int dif) {
			for (ScheduledNode scheduled:this) {
				scheduled.shift(dif);
			}
		}

		void setTiming(PerProcessorScheduleTiming processorBasedTiming) {
			this.timing=processorBasedTiming;
		}

		PerProcessorSchedule deepCopy() {
			PerProcessorSchedule copy=new PerProcessorSchedule();
			// New lists and timing blocks are made, but the nodes themselves are shared.
			copy.timing=new PerProcessorScheduleTiming(this.timing.stream()
				.map(partialTimingInfo -> new PartialTimingInformation(partialTimingInfo, 0))
				.collect(Collectors.toList()));
			copy.addAll(this);
			return copy;
		}

		void reCalculateTiming() {
			timing=new PerProcessorScheduleTiming();
			// Expects the nodes to be ordered by start.
			timing.initializeFromSchedule(this);
		}
		
	}
}
