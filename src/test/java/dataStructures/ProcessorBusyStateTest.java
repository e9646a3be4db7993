/*
 * Tests the busy-time view that ProcessorBusyState builds over a list of scheduled nodes: free-gap
 * checks, progression through gaps, and busy blocks measured from a base time.
 */
package dataStructures;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dataStructures.loop.PartialTimingInformation;
import valriVex.ScheduledNode;

class ProcessorBusyStateTest {

	/**
	 * Pairs the arguments as start, end; nodes keep the order given, which need not be sorted.
	 */
	private static ProcessorBusyState busy(int... startEnds) {
		List<ScheduledNode> schedule = new ArrayList<>();
		for (int i = 0; i < startEnds.length; i += 2) {
			schedule.add(new ScheduledNode("N", startEnds[i], startEnds[i + 1], null));
		}
		return new ProcessorBusyState(schedule);
	}

	@Test
	void gapsOfAScheduleAreFreeUntilUsed() {
		ProcessorBusyState state = busy(10, 12, 2, 5, 5, 8);
		// Busy 2-8 and 10-12: a start at 0 for 2 fits, 3 lies inside 2-5, and 8 to 11 runs into
		// 10.
		assertEquals(List.of(true, false, false, true), List.of(state.schedulable(0, 2), state.schedulable(3, 1),
				state.schedulable(8, 3), state.schedulable(12, 5)));
		assertEquals(0, state.earliestFree());
		state.movePast(1);
		assertEquals(List.of(8, 8, 12), List.of(state.earliestFree(), state.earliestProgressionAfter(0), state.earliestProgressionAfter(8)));
		state.resetProgression();
		assertEquals(0, state.earliestFree());

		state.scheduled(0, 2);
		state.scheduled(20, 3);
		assertEquals(List.of(8, false, true), List.of(state.earliestFree(), state.schedulable(0, 1), state.schedulable(15, 2)));
		assertEquals(5.0 / 23, state.getUtilization(0));
	}

	@Test
	void busySpansAreListedFromStartLatestFirst() {
		// Touching blocks 2-5 and 5-8 merge; from base 3 that is offset 0, length 5, while 10-12
		// becomes offset 7, length 2, listed latest first.
		assertEquals(List.of(new PartialTimingInformation(7, 2), new PartialTimingInformation(0, 5)), busy(2, 5, 5, 8, 10, 12).getBusyFrom(3));
		assertEquals(List.of(new PartialTimingInformation(4, 3), new PartialTimingInformation(1, 2)), busy(0, 2, 4, 6, 7, 10).getBusyFrom(3));
		assertEquals(List.of(new PartialTimingInformation(0, 5)), busy(2, 10).getBusyFrom(5));
		assertEquals(List.of(new PartialTimingInformation(0, 5)), busy(0, 10).getBusyFrom(5));
		// A block that ends exactly at the base is not listed.
		assertEquals(List.of(), busy(0, 10).getBusyFrom(10));
	}
}
