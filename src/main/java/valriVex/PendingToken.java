/*
 * Holds what a destination receives from one ForwardConnection: the source node, the time the
 * source execution ended, and the batches of scheduled sources now released, with the newest batch
 * first.
 */
package valriVex;

import java.util.LinkedList;
import java.util.List;

import schedulingComponents.SchedulableNode;

public class PendingToken {
	private SchedulableNode node;
	private int time;
	private LinkedList<List<ScheduledNode>> srcNodes;
	
	public PendingToken(SchedulableNode node, int time, LinkedList<List<ScheduledNode>> srcNodes) {
		this.node = node;
		this.time = time;
		this.srcNodes = srcNodes;
	}

	public LinkedList<List<ScheduledNode>> getSources() {
		return srcNodes;
	}
	
	public SchedulableNode getNode() {
		return node;
	}
	
	public int getTime() {
		return time;
	}
}
