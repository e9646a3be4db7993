package example;

import java.util.List;

import evremex.EvreMexScheduler;

import model.app.Actor;
import model.app.SDFGraph;
import model.architecture.GenericArch;
import model.architecture.Pool;

/**
 * Schedules two SDF graphs, each its own mode, on a pool of two processors and prints each
 * processor's schedule as task_(start,end).
 */
public class ModeCombinedExample {

	public static void main(String[] args) {
		// Mode "decode": Parse fires twice per iteration, producing 1 token each, and Filter
		// consumes 2 in its single firing.
		Actor parse = actor("Parse", 2, 3);
		Actor filter = actor("Filter", 1, 4);
		parse.connectTo(filter, 1, 2, 0);
		// Mode "encode": Capture feeds Encode one token per firing.
		Actor capture = actor("Capture", 1, 2);
		Actor encode = actor("Encode", 1, 5);
		capture.connectTo(encode, 1, 1, 0);

		EvreMexScheduler scheduler = new EvreMexScheduler(
				List.of(new SDFGraph("decode", List.of(parse, filter)), new SDFGraph("encode", List.of(capture, encode))),
				new GenericArch(List.of(new Pool("cpu", 2))));
		scheduler.schedule();
		scheduler.getSchedule().forEach((index, processor) -> System.out.println("cpu " + index + ": " + processor.getSchedule()));
	}

	private static Actor actor(String name, int repetition, int execTime) {
		Actor actor = new Actor(name, repetition);
		actor.setExecTime("cpu", execTime);
		return actor;
	}
}
