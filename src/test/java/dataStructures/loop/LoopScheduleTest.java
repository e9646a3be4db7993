/*
 * Tests cross-processor loop schedules taken from a two-processor schedule of A feeding two
 * firings of B: entry and exit nodes, latency, busy blocks per processor, combining two schedules
 * and repeating one.
 */
package dataStructures.loop;

import static evremex.Graphs.actor;
import static evremex.Graphs.scheduled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import model.app.Actor;
import schedulingComponents.ProcessorSchedule;
import valriVex.ScheduledNode;

class LoopScheduleTest {

	/**
	 * A on processor 0 from 0 to 2 feeds two firings of B, on both processors from 2 to 5.
	 */
	private static List<ProcessorSchedule> processors() {
		Actor a = actor("A", 1, 2);
		Actor b = actor("B", 2, 3);
		a.connectTo(b, 2, 1, 0);
		return new ArrayList<>(scheduled(2, a, b).getSchedule().values());
	}

	private static CrossProcessorSchedule loop() {
		return new CrossProcessorSchedule(processors(), 0, List.of("B"));
	}

	/**
	 * A busy block as offset from the schedule's start, and length.
	 */
	private static PartialTimingInformation block(int offset, int length) {
		return new PartialTimingInformation(offset, length);
	}

	@Test
	void loopScheduleIsTakenFromProcessorSchedules() {
		CrossProcessorSchedule single = loop();
		assertEquals("[A_(0,2)][B_(2,5), B_(2,5)]", single.getEntryNodes().toString() + single.getExitNodes());
		assertEquals(List.of(5, 1), List.of(single.latency, single.getNrOfInstancesContained()));
		// Processor 0 is busy 0-2 with A then 2-5 with B, one block of length 5; processor 1 is
		// busy only for B, offset 2, length 3.
		assertEquals(List.of(List.of(block(0, 5)), List.of(block(2, 3))), single.getTiming());
	}

	@Test
	void secondScheduleIsPlacedWhereItFits() {
		CrossProcessorSchedule combined = new CrossProcessorSchedule(loop(), loop());
		// Processor 0 is busy until 5, so the second copy starts there: A at 5-7 and B at 7-10.
		assertEquals("[A_(0,2), B_(2,5), A_(5,7), B_(7,10)]", combined.getTimedSchedule(0, 0).toString());
		assertEquals(List.of(List.of(block(0, 10)), List.of(block(2, 3), block(7, 3))), combined.getTiming());
		assertEquals(List.of(10, 2, 2, 4), List.of(combined.latency, combined.getNrOfInstancesContained(),
				combined.getEntryNodes().size(), combined.getExitNodes().size()));

		List<ProcessorSchedule> busyUntil5 = processors();
		// Fresh schedules are busy until 5 on both processors, so the combined blocks clash at
		// offset 0 but fit from 5.
		assertFalse(combined.schedulableOn(busyUntil5, 0));
		assertTrue(combined.schedulableOn(busyUntil5, 5));

		combined.simplify();
		assertEquals(List.of(List.of(block(0, 10)), List.of(block(2, 3), block(7, 3))), combined.getTiming());
		assertEquals(10, combined.getExecutionTime());
	}

	/**
	 * Y runs on processor 0 from 0 to 8, and X on processor 1 from 0 to 2. Y feeds two firings of
	 * Z, one on each processor from 8 to 10, so processor 1 is free from 2 to 8.
	 */
	@Test
	void widerScheduleAddsProcessorsAndFillsGapsInOrder() {
		Actor y = actor("Y", 1, 8);
		Actor z = actor("Z", 2, 2);
		y.connectTo(z, 2, 1, 0);
		ProcessorSchedule gapped = scheduled(2, actor("X", 1, 2), y, z).getSchedule().get(1);
		List<ProcessorSchedule> wide = new ArrayList<>(scheduled(2, actor("W", 1, 2)).getSchedule().values());
		CrossProcessorSchedule combined = new CrossProcessorSchedule(new CrossProcessorSchedule(List.of(gapped), 0, List.of()),
				new CrossProcessorSchedule(wide, 0, List.of()));
		// W fills the gap after X at 2-4, before Z at 8; the second processor of the wider
		// schedule holds nothing, so the added processor's list is empty.
		assertEquals("[X_(0,2), W_(2,4), Z_(8,10)][]", combined.getTimedSchedule(0, 0).toString() + combined.getTimedSchedule(0, 1));
		assertEquals(10, combined.latency);
	}

	@Test
	void everyRepetitionIsLinkedToItsOwnCopies() {
		RepeatedCrossProcessorSchedule repeated = new RepeatedCrossProcessorSchedule(3, loop());
		List<ScheduledNode> entries = repeated.getEntryNodes();
		assertEquals("[A_(0,2), A_(5,7), A_(10,12)]", entries.toString());
		assertEquals("[B_(2,5), B_(7,10), B_(12,15), B_(2,5), B_(7,10), B_(12,15)]", repeated.getExitNodes().toString());
		for (ScheduledNode exit : repeated.getExitNodes()) {
			// Copies are 5 apart and B starts 2 after A, so an exit starting at 12 maps to entry
			// (12-2)/5 = 2, the copy of A at 10.
			ScheduledNode source = entries.get((exit.getFixedStartTime() - 2) / 5);
			assertEquals(List.of(source), exit.getSrcNodes());
			assertTrue(source.getDstNodes().contains(exit));
		}
		assertEquals(List.of(3, 15), List.of(repeated.getNrOfInstancesContained(), repeated.latency));
		// On processor 1 the copies 2-5, 7-10 and 12-15 count as one block from 2, length 13.
		assertEquals(List.of(List.of(block(0, 15)), List.of(block(2, 13))), repeated.getTiming());
		assertEquals("[B_(2,5), B_(7,10), B_(12,15)]", repeated.getTimedSchedule(0, 1).toString());
	}
}
