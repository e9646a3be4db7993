package schedulingComponents;

import hopes.cic.xml.TaskGroupForScheduleType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import model.app.Actor;
import model.architecture.GenericArch;
import model.architecture.Pool;

import nordeRen.PriorityAssigner;

/**
 * List scheduling of one iteration of the actors' firings on the processors of an architecture.
 * The constructor prepares it and schedule() runs it.
 */
public abstract class Scheduler {

	/**
	 * Processor schedules by index, pool after pool.
	 */
	protected Map<Integer, ProcessorSchedule> schedule;
	protected List<SchedulableNode> schedulableNodes = new ArrayList<>();

	public Scheduler(List<Actor> actors, GenericArch arch) {
		schedule = new TreeMap<>();
		for (Pool pool : arch.getPools()) {
			for (int id = 0; id < pool.getNrOfProcessors(); id++) {
				schedule.put(schedule.size(), createProcessorSchedule(pool, id));
			}
		}
		Map<Actor, SchedulableNode> nodes = new LinkedHashMap<>();
		actors.forEach(actor -> nodes.put(actor, new SchedulableNode(actor)));
		actors.forEach(actor -> actor.getChannels()
				.forEach(channel -> nodes.get(actor).connectTo(nodes.get(channel.destination()), channel)));
		schedulableNodes.addAll(nodes.values());
		PriorityAssigner.calculate(schedulableNodes);
	}

	/**
	 * Takes the given processor schedules as they are; there is nothing left to schedule.
	 */
	public Scheduler(Map<Integer, ProcessorSchedule> preinitialized, GenericArch arch) {
		schedule = preinitialized;
	}

	protected abstract ProcessorSchedule createProcessorSchedule(Pool pool, int id);

	public Map<Integer, ProcessorSchedule> getSchedule() {
		return schedule;
	}

	public List<SchedulableNode> getSchedulableNodes() {
		return schedulableNodes;
	}

	public abstract TaskGroupForScheduleType getSaveableSchedule();

	/**
	 * Places every firing of one iteration. At each time, tokens that have arrived go into their
	 * queues, and each free processor takes the first ready node that its pool runs, by its own
	 * order. Time then moves to the next token arrival or processor end.
	 * 
	 * @throws IllegalStateException
	 *             when firings are left that can never become ready, or when tokens are left on a
	 *             channel without initial tokens
	 */
	public void schedule() {
		int time = 0;
		while (schedulableNodes.stream().anyMatch(SchedulableNode::hasFiringsLeft)) {
			final int now = time;
			schedulableNodes.forEach(node -> node.release(now));
			boolean placed = false;
			for (ProcessorSchedule processor : schedule.values()) {
				if (processor.getEndTime() > now) {
					continue;
				}
				String poolName = processor.getProcessorInfo().getPoolName();
				SchedulableNode next = schedulableNodes.stream()
						.filter(SchedulableNode::isReady)
						.filter(node -> node.getActor().getExecTime(poolName) != null)
						.min(processor::compareSchedulableNodes)
						.orElse(null);
				if (next != null) {
					processor.schedule(next, now);
					placed = true;
				}
			}
			if (!placed) {
				time = nextEventAfter(now);
			}
		}
		schedulableNodes.forEach(SchedulableNode::finish);
	}

	private int nextEventAfter(int time) {
		int next = schedulableNodes.stream().mapToInt(SchedulableNode::nextTokenTime).min().orElse(Integer.MAX_VALUE);
		for (ProcessorSchedule processor : schedule.values()) {
			if (processor.getEndTime() > time) {
				next = Math.min(next, processor.getEndTime());
			}
		}
		if (next == Integer.MAX_VALUE) {
			throw new IllegalStateException("Firings left that never become ready: " + schedulableNodes.stream()
					.filter(SchedulableNode::hasFiringsLeft)
					.map(node -> node.getActor().getActorName())
					.collect(Collectors.toList()));
		}
		return next;
	}
}
