/*
 * Builds actors and graphs for tests and runs the full scheduler over them, so each test starts
 * from a finished schedule.
 */
package evremex;

import java.util.List;

import model.app.Actor;
import model.app.SDFGraph;
import model.architecture.GenericArch;
import model.architecture.Pool;

import valriVex.ScheduledNode;

/**
 * Builds small graphs on a pool "cpu" and schedules them as a user does.
 */
public class Graphs {

	public static Actor actor(String name, int repetition, int execTime) {
		Actor actor = new Actor(name, repetition);
		actor.setExecTime("cpu", execTime);
		return actor;
	}

	public static EvreMexScheduler scheduled(int processors, Actor... actors) {
		// All actors form one mode named "mode" on one pool "cpu" of the given size.
		return scheduled(new GenericArch(List.of(new Pool("cpu", processors))), new SDFGraph("mode", List.of(actors)));
	}

	public static EvreMexScheduler scheduled(GenericArch arch, SDFGraph... graphs) {
		EvreMexScheduler scheduler = new EvreMexScheduler(List.of(graphs), arch);
		scheduler.schedule();
		return scheduler;
	}

	public static List<ScheduledNode> on(EvreMexScheduler scheduler, int processor) {
		// Processor indexes count pool after pool from 0; the list returned is the processor's own
		// schedule list.
		return scheduler.getSchedule().get(processor).getSchedule();
	}
}
