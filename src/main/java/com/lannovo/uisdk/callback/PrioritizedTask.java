/*
 * Runnable that wraps either a Task or an IntCallback and is Comparable, so a sorted collection
 * puts higher priorities first and breaks ties by sequence.
 */
package com.lannovo.uisdk.callback;

public class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
    private final int priority;
    private int sequence;
    private IntCallback callback;
    private Task task;

    public PrioritizedTask(int priority, Task task) {
        this.priority = priority;
        this.task = task;
    }

    public PrioritizedTask(int key, int sequence, IntCallback callback) {
        this.priority = key;
        this.callback = callback;
        this.sequence = sequence;
    }

    @Override
    public int compareTo(PrioritizedTask other) {
        // Descending by priority, then ascending by sequence: priority 5 sorts before 2, and at
        // equal priority sequence 1 sorts before 3; tasks from the Task constructor all have
        // sequence 0 and tie.
        if (this.priority < other.priority) {
            return 1;
        } else if (this.priority > other.priority) {
            return -1;
        } else if (this.sequence > other.sequence) {
            return 1;
        } else if (this.sequence < other.sequence) {
            return -1;
        }
        return 0;
    }

    public void run() {
        // A Task takes precedence; otherwise the callback receives the sequence number as its
        // value.
        if (task != null)
            task.run();
        else if (callback != null)
            callback.onSelected(sequence);
    }
}
