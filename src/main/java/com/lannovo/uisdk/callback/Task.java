package com.lannovo.uisdk.callback;

/**
 * A parameterless action; PrioritizedTask can wrap one.
 */
public interface Task {
    void run();
}
