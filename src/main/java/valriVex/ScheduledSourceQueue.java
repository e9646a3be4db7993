/*
 * Queues the source batches for one node, and each batch lists the scheduled executions one run
 * consumes. A feedback token count seeds the queue with that many empty batches. finish throws if
 * batches remain on a queue without feedback.
 */
package valriVex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScheduledSourceQueue extends LinkedList<List<ScheduledNode>> {
    private int feedbackTokenCount = 0;

    public boolean hasSourcesAvailable() {
        return !isEmpty();
    }

    /**
     * pop throws NoSuchElementException on an empty queue, so check hasSourcesAvailable first.
     */
    public void assignSources(ScheduledNode node) {
        node.getSrcNodes().addAll(pop());
    }

    public void finish() {
        if (!isFeedback() && !isEmpty()){
            throw new IllegalStateException("Something went wrong! There are sources that have not been assigned!");
        }
    }

    public void setHasFeedback(int tokenCount) {
        feedbackTokenCount = tokenCount;
    }

    public boolean isFeedback() {
        if (feedbackTokenCount > 0) return true;
        else return false;
    }

    /**
     * clear drops any earlier batches first. A count of 2 leaves exactly two empty batches, and a
     * count of 0 leaves the queue empty.
     */
    public void initializeWithTokens() {
        clear();
        for(int count = feedbackTokenCount; count > 0; count--) {
            push(new ArrayList<ScheduledNode>()); // empty used for feedback token
        }
    }
}
