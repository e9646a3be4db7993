/*
 * Carries tokens along one edge. Every finished source execution adds paidForward copies of itself
 * to a queue. Whenever at least required copies are waiting, they are cut into batches of required
 * entries and sent to the destination as one PendingToken. The rates are reduced by their GCD when
 * the connection is built. clear drops the waiting entries.
 */
package valriVex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import schedulingComponents.SchedulableNode;

public class ForwardConnection {

	private final SchedulableNode source;
	private final SchedulableNode destination;
	
	private int required;
	private LinkedList<ScheduledNode> state = new LinkedList<ScheduledNode>();
	private int paidForward;
	private boolean feedbackArc = false;
	
	public ForwardConnection(SchedulableNode source, SchedulableNode destination, int required, int paidForward) {
		this.source = source;
		this.destination = destination;
		this.required = required;
		this.paidForward = paidForward;
		
		// Normalize!
		int multiplier = GCD(required, paidForward);
		this.required /= multiplier;
		this.paidForward /= multiplier;
	}
	
	/**
	 * This is Euclid's recursion, and GCD(a, 0) returns a.
	 */
	public int GCD(int a, int b) {
		return b == 0 ? a : GCD(b, a%b);
	}
	
	public void passForward(int endTime, ScheduledNode scheduled) {
		// one entry per token produced by this execution
		for (int i = 0; i < paidForward; i++ ) {
			state.add(scheduled);
		}
		
		// No token is sent until a full batch exists. Partial entries stay queued for later calls.
		if (state.size() < required) {
			return;
		}
		
		LinkedList<List<ScheduledNode>> readySources = new LinkedList<>();
		
		// With required 2 and paidForward 3, the first call forms one batch and leaves one entry.
		// The second call then holds 4 entries and forms two batches. push puts the newest batch
		// first.
		while (state.size() >= required) {
			List<ScheduledNode> passingForward = new ArrayList<>();
			
			for (int i = 0; i < required; i++) {
				passingForward.add(state.pop());
			}
			
			readySources.push(passingForward);
		}
	
		destination.scheduleToken(new PendingToken(source, endTime, readySources));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((destination == null) ? 0 : destination.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());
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
		ForwardConnection other = (ForwardConnection) obj;
		if (destination == null) {
			if (other.destination != null)
				return false;
		} else if (!destination.getActor().equals(other.destination.getActor()))
			return false;
		if (source == null) {
			if (other.source != null)
				return false;
		} else if (!source.getActor().equals(other.source.getActor()))
			return false;
		return true;
	}

	public SchedulableNode getDestination() {
		return destination;
	}

	/**
	 * This returns false for an edge marked as a feedback arc.
	 */
	public boolean isTrueDestination() {
		return !feedbackArc;
	}

	public void setFeedbackArc(boolean feedbackArc) {
		this.feedbackArc = feedbackArc;
	}

	public void clear() {
		state.clear();
	}


}
