/*
 * Tests EvreMexScheduler end to end on small graphs: interleaving of modes, links between firings
 * and the tokens they consumed, feedback channels, rejection of mismatched repetitions, XML output
 * and pool restrictions.
 */
package evremex;

import static evremex.Graphs.actor;
import static evremex.Graphs.on;
import static evremex.Graphs.scheduled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hopes.cic.xml.TaskInstanceType;

import java.math.BigInteger;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import model.app.Actor;
import model.app.SDFGraph;
import model.architecture.GenericArch;
import model.architecture.Pool;

import valriVex.ScheduledNode;

class EvreMexSchedulerTest {

	@Test
	void modesTakeTurnsOnAProcessor() {
		// By priority alone X's second firing would come before Y's first.
		EvreMexScheduler scheduler = scheduled(new GenericArch(List.of(new Pool("cpu", 1))),
				new SDFGraph("a", List.of(actor("X", 2, 1))), new SDFGraph("b", List.of(actor("Y", 2, 1))));
		assertEquals("[X_(0,1), Y_(1,2), X_(2,3), Y_(3,4)]", on(scheduler, 0).toString());
	}

	@Test
	void firingStartsAfterTheFiringsWhoseTokensItConsumed() {
		Actor a = actor("A", 2, 2);
		Actor b = actor("B", 1, 1);
		a.setCommTime(1);
		a.connectTo(b, 1, 2, 0);
		EvreMexScheduler scheduler = scheduled(2, a, b);

		// Each A firing shows end 3, its execution time 2 plus commTime 1, so B, which needs both
		// tokens, starts at 3 on processor 0.
		assertEquals("[A_(0,3), B_(3,4)]", on(scheduler, 0).toString());
		assertEquals("[A_(0,3)]", on(scheduler, 1).toString());
		ScheduledNode consumer = on(scheduler, 0).get(1);
		// B's sources are listed in processor order, and the A firing on processor 1 records B as
		// its destination.
		assertEquals(List.of(on(scheduler, 0).get(0), on(scheduler, 1).get(0)), consumer.getSrcNodes());
		assertEquals(List.of(consumer), on(scheduler, 1).get(0).getDstNodes());
	}

	@Test
	void initialTokensLetTheFirstFiringRunWithoutSources() {
		Actor a = actor("A", 2, 1);
		Actor b = actor("B", 2, 1);
		a.connectTo(b, 1, 1, 0);
		b.connectTo(a, 1, 1, 1);
		List<ScheduledNode> nodes = on(scheduled(1, a, b), 0);

		// The one initial token on B-to-A lets A fire first; the second A firing then takes the
		// token from B's first firing.
		assertEquals("[A_(0,1), B_(1,2), A_(2,3), B_(3,4)]", nodes.toString());
		assertTrue(nodes.get(0).getSrcNodes().isEmpty());
		assertEquals(List.of(nodes.get(1)), nodes.get(2).getSrcNodes());
	}

	@Test
	void repetitionsThatDoNotMatchTheRatesFail() {
		Actor a = actor("A", 2, 1), b = actor("B", 1, 1);
		a.connectTo(b, 1, 1, 0);
		// A produces two tokens but B fires once and consumes one, so a token is left over when
		// scheduling finishes.
		IllegalStateException leftOver = assertThrows(IllegalStateException.class, () -> scheduled(1, a, b));
		assertTrue(leftOver.getMessage().contains("not been assigned"));

		Actor c = actor("C", 1, 1), d = actor("D", 2, 1);
		c.connectTo(d, 1, 1, 0);
		// D needs two tokens but C fires once and produces one, so D's second firing never becomes
		// ready and its name is reported.
		IllegalStateException starved = assertThrows(IllegalStateException.class, () -> scheduled(1, c, d));
		assertTrue(starved.getMessage().contains("[D]"));
	}

	@Test
	void scheduledFiringsBecomeXmlElementsButTheScheduleCannotBeSaved() {
		EvreMexScheduler scheduler = scheduled(1, actor("A", 2, 3));

		TaskInstanceType task = on(scheduler, 0).get(1).toXMLElement().getTask();
		// The second firing of A is repetition 1 and runs 3 to 6, after the first from 0 to 3.
		assertEquals(List.of("A", BigInteger.ONE, BigInteger.valueOf(3), BigInteger.valueOf(6)),
				List.of(task.getName(), task.getRepetition(), task.getStartTime(), task.getEndTime()));
		assertThrows(RuntimeException.class, scheduler::getSaveableSchedule);
		assertThrows(RuntimeException.class, () -> scheduler.getSchedule().get(0).toXMLElement());
	}

	@Test
	void actorsRunOnlyOnPoolsWithAnExecutionTime() {
		Actor a = actor("A", 1, 1);
		Actor b = new Actor("B", 1);
		b.setExecTime("dsp", 2);
		a.connectTo(b, 1, 1, 0);
		EvreMexScheduler scheduler = scheduled(new GenericArch(List.of(new Pool("cpu", 1), new Pool("dsp", 1))),
				new SDFGraph("m", List.of(a, b)));
		// A runs only on cpu and B only on dsp; processors are indexed pool after pool, so B is on
		// processor 1, starting when A ends at 1.
		assertEquals(List.of("[A_(0,1)]", "[B_(1,3)]"), scheduler.getSchedule().values().stream()
				.map(processor -> processor.getSchedule().toString()).collect(Collectors.toList()));
	}
}
