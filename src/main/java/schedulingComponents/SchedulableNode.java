package schedulingComponents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.app.Actor;

import valriVex.ForwardConnection;
import valriVex.PendingToken;
import valriVex.ProcessorIdentifier;
import valriVex.ScheduledNode;
import valriVex.ScheduledSourceQueue;

/**
 * One actor while it is being scheduled: its firings in one iteration, the connections that pass
 * its tokens on and the queues of source groups that its firings take.
 */
public class SchedulableNode {

	private final Actor actor;
	/**
	 * One entry per firing in an iteration. PriorityAssigner adds to and inverts them.
	 */
	private final int[] priorityArray;
	private int fired = 0;

	private final List<ForwardConnection> connections = new ArrayList<>();
	/**
	 * One queue per incoming channel, keyed by its source.
	 */
	private final Map<SchedulableNode, ScheduledSourceQueue> sourceQueues = new LinkedHashMap<>();
	private final List<PendingToken> pendingTokens = new ArrayList<>();

	public SchedulableNode(Actor actor) {
		this.actor = actor;
		this.priorityArray = new int[actor.getRepetition()];
		Arrays.fill(priorityArray, actor.getFastestExecTime());
	}

	/**
	 * A channel with initial tokens is a feedback arc: the first firings of the destination take
	 * no sources, and it is left out of getDestinations and getSources.
	 */
	void connectTo(SchedulableNode destination, Actor.Channel channel) {
		ForwardConnection connection = new ForwardConnection(this, destination, channel.consumed(), channel.produced());
		ScheduledSourceQueue queue = new ScheduledSourceQueue();
		if (channel.initialTokens() > 0) {
			connection.setFeedbackArc(true);
			queue.setHasFeedback(channel.initialTokens());
			queue.initializeWithTokens();
		}
		connections.add(connection);
		destination.sourceQueues.put(this, queue);
	}

	public Actor getActor() {
		return actor;
	}

	public int[] getPriorityArray() {
		return priorityArray;
	}

	/**
	 * The priority of the next firing.
	 */
	public int getPriority() {
		return priorityArray[fired];
	}

	public List<SchedulableNode> getDestinations() {
		return connections.stream()
				.filter(ForwardConnection::isTrueDestination)
				.map(ForwardConnection::getDestination)
				.collect(Collectors.toList());
	}

	public List<SchedulableNode> getSources() {
		return sourceQueues.entrySet().stream()
				.filter(it -> !it.getValue().isFeedback())
				.map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	/**
	 * Keeps the token until release reaches its time.
	 */
	public void scheduleToken(PendingToken token) {
		pendingTokens.add(token);
	}

	/**
	 * Moves the tokens available at time into their queues, oldest group first.
	 */
	void release(int time) {
		for (Iterator<PendingToken> it = pendingTokens.iterator(); it.hasNext();) {
			PendingToken token = it.next();
			if (token.getTime() <= time) {
				token.getSources().descendingIterator().forEachRemaining(sourceQueues.get(token.getNode())::add);
				it.remove();
			}
		}
	}

	/**
	 * The earliest time at which a kept token becomes available, or Integer.MAX_VALUE.
	 */
	int nextTokenTime() {
		return pendingTokens.stream().mapToInt(PendingToken::getTime).min().orElse(Integer.MAX_VALUE);
	}

	boolean hasFiringsLeft() {
		return fired < priorityArray.length;
	}

	boolean isReady() {
		return hasFiringsLeft() && sourceQueues.values().stream().allMatch(ScheduledSourceQueue::hasSourcesAvailable);
	}

	/**
	 * Fires the next firing on processor at time, taking one group from every source queue.
	 */
	ScheduledNode fire(ProcessorIdentifier processor, int time) {
		ScheduledNode scheduled = new ScheduledNode(actor, processor, time);
		sourceQueues.values().forEach(queue -> queue.assignSources(scheduled));
		scheduled.updateSourceConnections();
		connections.forEach(connection -> connection.passForward(scheduled.getFixedEndTime(), scheduled));
		fired++;
		return scheduled;
	}

	void finish() {
		sourceQueues.values().forEach(ScheduledSourceQueue::finish);
	}
}
