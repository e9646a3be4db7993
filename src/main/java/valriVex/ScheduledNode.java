/*
 * Represents one placed execution of a task. It holds fixed start and end times, a processor,
 * interval bounds on start, end and execution time, and links to source, destination and reachable
 * executions. The actor-based constructor derives the end time from the pool's execution time plus
 * communication time. fillStartEndRange builds this node's bounds from its sources' end bounds, so
 * the sources must be filled first. clone copies times and bounds but not links or processor, and
 * toXMLElement writes the fixed times as one task instance.
 */
package valriVex;

import dataStructures.TimeBoundInfo;
import dataStructures.TimeInterval;

import hopes.cic.xml.ScheduleElementType;
import hopes.cic.xml.TaskInstanceType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import model.app.Actor;

public class ScheduledNode implements Cloneable {
	
	private final String taskName;
	
	private ProcessorIdentifier scheduledProcessor;

	private int startTime;
	private int endTime;

	private BigInteger cont_time = BigInteger.ZERO; 
	private BigInteger libproc_time = BigInteger.ZERO; 
	
	private TimeInterval startTimeBound;
	private TimeInterval endTimeBound;
	private TimeInterval execTimeBound;

	private List<ScheduledNode> srcNodes = new ArrayList<>();
	private List<ScheduledNode> dstNodes = new ArrayList<>();
	
	private List<ScheduledNode> reachableNodes = new ArrayList<>();


	/**
	 * With a null boundInfo the three bound fields stay null. The bound getters,
	 * fillStartEndRange, shiftBounds and clone then cannot be used.
	 */
	public ScheduledNode(String taskName, int startTime, int endTime, TimeBoundInfo boundInfo) {
		this.taskName = taskName;
		this.startTime = startTime;
		this.endTime = endTime;
		if (boundInfo != null) {
			this.startTimeBound = boundInfo.startTimeBound;
			this.endTimeBound = boundInfo.endTimeBound;
			this.execTimeBound = boundInfo.execTimeBound;
		}
	}

	public ScheduledNode(Actor actor, ProcessorIdentifier scheduledProcessor, int startTimeDelayed) {

		this.taskName = actor.getActorName();
 
		this.scheduledProcessor = scheduledProcessor;

		this.startTime = startTimeDelayed;
		// With a start of 10, an execution time of 5 and a communication time of 2, the end is 17.
		// The fixed interval therefore includes the communication time.
		this.endTime = startTime + actor.getExecTime(scheduledProcessor.getPoolName()).intValue() + actor.getCommTime();

		// Only the execution bound comes from the actor, using the pool's min and max. The start
		// and end bounds are filled later by fillStartEndRange.
		execTimeBound = new TimeInterval(actor.getMinExecTime(scheduledProcessor.getPoolName()), actor.getMaxExecTime(scheduledProcessor.getPoolName()));
		startTimeBound = new TimeInterval();
		endTimeBound = new TimeInterval();

	}

	public String getTaskName() {
		return taskName;
	}

	public ProcessorIdentifier getScheduledProcessor() {
		return scheduledProcessor;
	}

	public List<ScheduledNode> getReachableNodes() {
		return reachableNodes;
	}

	public void setReachableNodes(List<ScheduledNode> reachableNodes) {
		this.reachableNodes = reachableNodes;
	}

    /**
     * This is end minus start, so for actor-built nodes it includes the communication time.
     */
    public int getFixedExecTime() { return endTime - startTime; }
	public int getMaxExecTime() { return execTimeBound.getMax(); }
	public int getMinExecTime() { return execTimeBound.getMin(); }


	public TimeInterval getStartTimeBound() { return startTimeBound; }
	public TimeInterval getEndTimeBound() { return endTimeBound; }

	public int getFixedStartTime() {return startTime;}
	public int getFixedEndTime() {return endTime;}

	public BigInteger get_cont_time() { return cont_time; }
	public BigInteger get_libproc_time() { return libproc_time; }

	@Override
	public String toString() {
		return getVal();
	}

	public List<ScheduledNode> getSrcNodes() {
		return srcNodes;
	}

	public void setSrcNodes(List<ScheduledNode> srcNodes) {
		this.srcNodes = srcNodes;
	}

	public List<ScheduledNode> getDstNodes() {
		return dstNodes;
	}

	public void setDstNodes(List<ScheduledNode> dstNodes) {
		this.dstNodes = dstNodes;
	}

	public String getName() { return taskName; }

    /**
     * equals is called on the argument's processor, so that processor must be set. Clones have
     * none until setScheduledProcessor.
     */
    public boolean sameProcessorAs(ScheduledNode scheduledNode) {
		return scheduledNode.getScheduledProcessor().equals(this.scheduledProcessor);
	}

	// copies the time bounds; the copy starts without connections and processor
	@Override
	public Object clone() {
		TimeBoundInfo boundInfo = new TimeBoundInfo();
		boundInfo.startTimeBound = this.startTimeBound.clone();
		boundInfo.endTimeBound = this.endTimeBound.clone();
		boundInfo.execTimeBound = this.execTimeBound.clone();

		ScheduledNode cloneNode = new ScheduledNode(this.taskName, this.startTime, this.endTime, boundInfo);
		cloneNode.setSrcNodes(new ArrayList<ScheduledNode>());
		cloneNode.setDstNodes(new ArrayList<ScheduledNode>());
		cloneNode.setReachableNodes(new ArrayList<ScheduledNode>());
		return cloneNode;
	}

	/**
	 * Given sources with end bounds [5,8] and [7,9] and an execution bound of [2,4], the start
	 * becomes [7,9] and the end becomes [9,13].
	 */
	public void fillStartEndRange(){
		initializeStartRange();
		endTimeBound.setMin(startTimeBound.getMin() + execTimeBound.getMin());
		endTimeBound.setMax(startTimeBound.getMax() + execTimeBound.getMax());
	}
	
	private void initializeStartRange(){
		// The min and max are each the largest over the sources, taken separately. With no sources
		// both are 0.
		startTimeBound.setMin(srcNodes.stream().mapToInt(it -> it.endTimeBound.getMin()).max().orElse(0));
		startTimeBound.setMax(srcNodes.stream().mapToInt(it -> it.endTimeBound.getMax()).max().orElse(0));
	}
	
	/**
	 * Moves only the bounds, while shift moves only the fixed times. Call both to keep them in
	 * step.
	 */
	public void shiftBounds(int offset){

		startTimeBound.shift(offset);
		endTimeBound.shift(offset);
		
	}

	/**
	 * The min and max add separately, so [2,4] plus [1,3] gives [3,7].
	 */
	public void addExecTimeBound(ScheduledNode node){
		this.execTimeBound.setMax(this.execTimeBound.getMax() + node.execTimeBound.getMax());
		this.execTimeBound.setMin(this.execTimeBound.getMin() + node.execTimeBound.getMin());
	}

    /**
     * Links this node into each source's destination list. A second call adds duplicates.
     */
    public void updateSourceConnections() { srcNodes.forEach( src -> src.dstNodes.add(this)); }

	public void shift(int offset) {
		startTime += offset;
		endTime += offset;
	}

    public void setScheduledProcessor(ProcessorIdentifier scheduledProcessor) {
		this.scheduledProcessor = scheduledProcessor;
	}

	/**
	 * The repetition is always one, since each ScheduledNode is a single execution.
	 */
	public ScheduleElementType toXMLElement(){
		TaskInstanceType taskInstance = new TaskInstanceType();

		taskInstance.setName(getName());
		taskInstance.setRepetition(BigInteger.ONE);
		taskInstance.setStartTime(BigInteger.valueOf(getFixedStartTime()));
		taskInstance.setEndTime(BigInteger.valueOf(getFixedEndTime()));

		ScheduleElementType se = new ScheduleElementType();
		se.setTask(taskInstance);

		return se;
	}

	/**
	 * A task T placed at 10 to 17 prints as T_(10,17).
	 */
	public String getVal(){
		return getName() + "_" + "(" + startTime + "," + endTime + ")";
	}
}
