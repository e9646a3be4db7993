/*
 * Tests the clustering helpers on small schedules: time bounds derived from execution ranges, and
 * two ways of pruning the source and destination links between scheduled firings. The helpers
 * change the scheduled nodes in place, so lists fetched before a call show the result afterwards,
 * and a test that prunes twice builds a fresh scheduler.
 */
package clustering;

import static evremex.Graphs.on;
import static evremex.Graphs.scheduled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import hopes.cic.xml.MappingProcessorIdType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import dataStructures.TimeInterval;
import evremex.EvreMexProcessorSchedule;
import evremex.EvreMexScheduler;
import model.app.Actor;
import model.app.SDFGraph;
import model.architecture.GenericArch;
import model.architecture.Pool;
import schedulingComponents.ProcessorSchedule;
import valriVex.ScheduledNode;

class ClusteringTest {

	/**
	 * Turns an interval into [min, max] so that whole bounds compare with one assertEquals.
	 */
	private static List<Integer> range(TimeInterval interval) {
		return List.of(interval.getMin(), interval.getMax());
	}

	@Test
	void timeBoundsFollowSourcesAndExecutionRanges() {
		Actor a = new Actor("A", 1);
		a.setExecTime("cpu", 2, 1, 3);
		Actor b = new Actor("B", 1);
		b.setExecTime("cpu", 2, 2, 4);
		a.connectTo(b, 1, 1, 0);
		EvreMexScheduler scheduler = scheduled(1, a, b);
		TimeBoundUtil.fillStartEndRange(scheduler);
		ScheduledNode first = on(scheduler, 0).get(0), second = on(scheduler, 0).get(1);

		// A starts at 0 and ends within its range [1,3]; B's start range is A's end range, and its
		// end range adds B's [2,4] to it: 1+2=3, 3+4=7.
		assertEquals(List.of(List.of(0, 0), List.of(1, 3), List.of(1, 3), List.of(3, 7)), List.of(range(first.getStartTimeBound()),
				range(first.getEndTimeBound()), range(second.getStartTimeBound()), range(second.getEndTimeBound())));
		second.shiftBounds(10);
		assertEquals(List.of(11, 13), range(second.getStartTimeBound()));
		first.addExecTimeBound(second);
		// Adding B's bounds to A sums the execution ranges: 1+2=3 and 3+4=7.
		assertEquals(List.of(3, 7), List.of(first.getMinExecTime(), first.getMaxExecTime()));
	}

	/**
	 * S on pool a feeds both firings of T on pool b and U on a; U takes both firings of T.
	 */
	private static EvreMexScheduler fanOutAndIn() {
		Actor s = new Actor("S", 1), t = new Actor("T", 2), u = new Actor("U", 1);
		s.setExecTime("a", 1);
		t.setExecTime("b", 1);
		u.setExecTime("a", 1);
		s.connectTo(t, 2, 1, 0);
		s.connectTo(u, 1, 1, 0);
		t.connectTo(u, 1, 2, 0);
		return scheduled(new GenericArch(List.of(new Pool("a", 1), new Pool("b", 1))), new SDFGraph("m", List.of(s, t, u)));
	}

	@Test
	void minimizedDependenciesKeepTheLatestSourceAndEarliestDestinationPerOtherProcessor() {
		EvreMexScheduler scheduler = fanOutAndIn();
		List<ScheduledNode> a = on(scheduler, 0), b = on(scheduler, 1);
		// Pools a and b have one processor each, so processor 0 holds S and U and processor 1 the
		// two firings of T.
		assertEquals("[S_(0,1), U_(3,4)][T_(1,2), T_(2,3)]", a.toString() + b);
		CommonClusteringUtil.minimizeDependencies(scheduler);

		// After pruning, S keeps only the earlier T firing as destination and U only the later one
		// as source; the S-to-U link within processor 0 is gone.
		assertEquals(List.of(b.get(0)), a.get(0).getDstNodes());
		assertEquals(List.of(b.get(1)), a.get(1).getSrcNodes());
		assertEquals(List.of(List.of(a.get(0)), List.of(), List.of(), List.of(a.get(1))), List.of(b.get(0).getSrcNodes(),
				b.get(0).getDstNodes(), b.get(1).getSrcNodes(), b.get(1).getDstNodes()));
	}

	@Test
	void liberalMinimizationDropsSourcesThatEndBeforeAnother() {
		EvreMexScheduler scheduler = fanOutAndIn();
		List<ScheduledNode> a = on(scheduler, 0), b = on(scheduler, 1);
		LiberalClusteringUtil.minimizeDependencies(scheduler);
		// With no delays given, T's first firing, ending at 2 before the second ends at 3, is
		// dropped from U's sources, and T's second firing loses S as its source.
		assertEquals(List.of(b.get(1)), a.get(1).getSrcNodes());
		assertEquals(List.of(), b.get(1).getSrcNodes());

		// Without a delay for processor b, its sources stay.
		scheduler = fanOutAndIn();
		a = on(scheduler, 0);
		b = on(scheduler, 1);
		LiberalClusteringUtil.minimizeDependencies(scheduler, Map.of(scheduler.getSchedule().get(0).getProcessorInfo(), 0));
		assertEquals(List.of(b.get(0), b.get(1)), a.get(1).getSrcNodes());
	}

	@Test
	void givenProcessorSchedulesAreClusteredOnTheirProcessors() {
		ProcessorSchedule[] processors = new ProcessorSchedule[2];
		for (int id = 0; id < 2; id++) {
			MappingProcessorIdType mapping = new MappingProcessorIdType();
			mapping.setPool("cpu");
			mapping.setLocalId(BigInteger.valueOf(id));
			processors[id] = new EvreMexProcessorSchedule(mapping);
		}
		// Links are set by hand: X feeds Y and Z, and Y feeds Z, with X and Z on processor 0 and Y
		// on processor 1.
		ScheduledNode x = new ScheduledNode("X", 0, 2, null), y = new ScheduledNode("Y", 2, 4, null), z = new ScheduledNode("Z", 4, 5, null);
		processors[0].getSchedule().addAll(List.of(x, z));
		processors[1].getSchedule().add(y);
		x.setDstNodes(new ArrayList<>(List.of(y, z)));
		y.setSrcNodes(new ArrayList<>(List.of(x)));
		y.setDstNodes(new ArrayList<>(List.of(z)));
		z.setSrcNodes(new ArrayList<>(List.of(x, y)));
		// The scheduler takes both processor schedules as they are, and nothing is scheduled.
		EvreMexScheduler scheduler = new EvreMexScheduler(Map.of(0, processors[0], 1, processors[1]), new GenericArch(List.of(new Pool("cpu", 2))));
		CommonClusteringUtil.minimizeDependencies(scheduler);

		// Pruning records each node's processor from the schedule holding it, and drops the X-to-Z
		// link whose ends share processor 0.
		assertSame(processors[0].getProcessorInfo(), z.getScheduledProcessor());
		assertEquals(List.of(List.of(y), List.of(y)), List.of(x.getDstNodes(), z.getSrcNodes()));
	}
}
