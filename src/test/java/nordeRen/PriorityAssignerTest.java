/*
 * Checks the priorities that constructing a scheduler assigns, with no scheduling run.
 */
package nordeRen;

import static evremex.Graphs.actor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import evremex.EvreMexScheduler;
import model.app.Actor;
import model.app.SDFGraph;
import model.architecture.GenericArch;
import model.architecture.Pool;
import schedulingComponents.SchedulableNode;

class PriorityAssignerTest {

	@Test
	void longestRemainingChainGetsTheSmallestValue() {
		// A fires twice for each firing of B, and B feeds A back through initial tokens.
		Actor a = actor("A", 2, 1), b = actor("B", 1, 3), c = actor("C", 1, 1);
		a.connectTo(b, 1, 2, 0);
		b.connectTo(a, 2, 1, 2);
		List<SchedulableNode> nodes = new EvreMexScheduler(List.of(new SDFGraph("m", List.of(a, b, c))),
				new GenericArch(List.of(new Pool("cpu", 1)))).getSchedulableNodes();

		// Nodes follow the actor order, so index 0 is A; with nothing fired, getPriority reads A's
		// first firing.
		assertEquals(0, nodes.get(0).getPriority());
		assertArrayEquals(new int[] { 1 }, nodes.get(1).getPriorityArray());
		// C, which has no channels, gets 3, above A's first firing and B.
		assertArrayEquals(new int[] { 3 }, nodes.get(2).getPriorityArray());
	}
}
