package model.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A task of an SDF graph: fired repetition times in one graph iteration, on any pool that it has an
 * execution time for.
 */
public class Actor {

	/**
	 * An outgoing channel: each firing of the source produces tokens that firings of destination
	 * consume. Initial tokens make it a feedback channel.
	 */
	public record Channel(Actor destination, int produced, int consumed, int initialTokens) {
	}

	private final String actorName;
	private final int repetition;
	private int commTime = 0;
	/**
	 * Per pool name: the execution time, its minimum and its maximum.
	 */
	private final Map<String, int[]> execTimes = new HashMap<>();
	private final List<Channel> channels = new ArrayList<>();

	public Actor(String actorName, int repetition) {
		this.actorName = actorName;
		this.repetition = repetition;
	}

	public String getActorName() {
		return actorName;
	}

	public int getRepetition() {
		return repetition;
	}

	public void setExecTime(String poolName, int execTime) {
		setExecTime(poolName, execTime, execTime, execTime);
	}

	public void setExecTime(String poolName, int execTime, int minExecTime, int maxExecTime) {
		execTimes.put(poolName, new int[] { execTime, minExecTime, maxExecTime });
	}

	/**
	 * Null when the actor does not run on the pool.
	 */
	public Integer getExecTime(String poolName) {
		int[] times = execTimes.get(poolName);
		return times == null ? null : times[0];
	}

	public int getMinExecTime(String poolName) {
		return execTimes.get(poolName)[1];
	}

	public int getMaxExecTime(String poolName) {
		return execTimes.get(poolName)[2];
	}

	/**
	 * The execution time on the pool where it is smallest.
	 */
	public int getFastestExecTime() {
		return execTimes.values().stream().mapToInt(times -> times[0]).min().orElse(0);
	}

	public int getCommTime() {
		return commTime;
	}

	public void setCommTime(int commTime) {
		this.commTime = commTime;
	}

	public List<Channel> getChannels() {
		return channels;
	}

	public void connectTo(Actor destination, int produced, int consumed, int initialTokens) {
		channels.add(new Channel(destination, produced, consumed, initialTokens));
	}
}
