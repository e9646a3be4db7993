package nordeRen;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import schedulingComponents.SchedulableNode;

/*We are assuming that the schedulableNodes are already expanded and they all have const (expanded) array of priority. 
 * If the task is not implicitly scheduled more than once during iteration, then arraysize will be 1.
 * Creating of expanded nodes is done during actual implementation of scheduling, and so this class 
 * works as expected only if it is called from the scheduling phase. 
 * */
public class PriorityAssigner {


    /**
     * Assigns priorities from the sinks upward. A node is ready only when all its destinations are
     * assigned, so nodes on a cycle of destinations are never reached and keep their arrays
     * unchanged.
     */
    public static void calculate(Collection<SchedulableNode> allNodes) {

        List<SchedulableNode> priorityAssigned = new ArrayList<>();
        Queue<SchedulableNode> readyToAssign = new LinkedList<>();

        // At the start nothing is assigned, so only nodes with no destinations qualify.
        readyToAssign.addAll(findReadyToAssignNodes(allNodes, priorityAssigned));

        // Atomic holder because the lambda at the end needs an effectively final variable.
        AtomicInteger maxPriorityValue = new AtomicInteger(0);

        SchedulableNode nextToAssign;

        while ((nextToAssign = readyToAssign.poll()) != null) {

            setPriorities(nextToAssign);
            priorityAssigned.add(nextToAssign);

            // Only the sources of the node just assigned are checked again. A source with several
            // destinations qualifies once its last destination is done.
            readyToAssign.addAll(findReadyToAssignNodes(nextToAssign.getSources(), priorityAssigned));

            maxPriorityValue.set(Math.max(maxPriorityValue.get(), nextToAssign.getPriority()));

        }

        // Inverts the accumulated values against the largest getPriority() seen, so the node with
        // the largest accumulated value ends at 0.
        priorityAssigned.forEach(it -> Arrays.setAll(it.getPriorityArray(), i -> maxPriorityValue.get() - it.getPriorityArray()[i]));

    }

    private static List<SchedulableNode> findReadyToAssignNodes(Collection<SchedulableNode> candidates, List<SchedulableNode> processed) {

        return candidates.stream().filter(it -> {
            return processed.containsAll(it.getDestinations());
        }).collect(Collectors.toList());

    }

    private static void setPriorities(SchedulableNode node) {

        // The index is 1-based to match getDependingPriority, which reads the instance before it.
        // That instance was already updated earlier in this loop. Values are added to what the
        // array already holds.
        for (int i = 1; i <= node.getPriorityArray().length; i++) {

            node.getPriorityArray()[i - 1] += getDependingPriority(node, i);

        }

    }


    private static int getDependingPriority(SchedulableNode node, int index) {

        final int nodeInstances = node.getPriorityArray().length;

        int maxOfDestination = node.getDestinations().stream()
                .mapToInt(destination -> {

                    int destinationInstances = destination.getPriorityArray().length;

                    // Maps instance index (1-based) to the destination instance it feeds:
                    // floor((index*destInstances - 1) / nodeInstances). Example: 2 instances to 3
                    // gives 1 to 1 and 2 to 2; 3 instances to 1 all give 0. The result always
                    // stays within 0..destInstances-1.
                    int destinationConnectedIndex =

                            BigDecimal.valueOf(index)
                                    .multiply(BigDecimal.valueOf(destinationInstances))
                                    .subtract(BigDecimal.valueOf(1))
                                    .divide(BigDecimal.valueOf(nodeInstances), 0, RoundingMode.FLOOR)
                                    .intValue();

                    return destination.getPriorityArray()[destinationConnectedIndex];

                }).max().orElse(0);

        // Instance i also waits for instance i-1 of the same task.
        if (index > 1) {

            int sameTaskDependency = node.getPriorityArray()[index - 2];
            maxOfDestination = Math.max(maxOfDestination, sameTaskDependency);

        }

        return maxOfDestination;

    }

}
