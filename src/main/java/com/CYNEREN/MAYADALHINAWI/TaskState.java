package com.CYNEREN.MAYADALHINAWI;

/**
 * State of a playlist store or expander task. A playlist manager sets CANCELLED from the main
 * thread to stop a task that its worker thread is running.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    FAILED,
    CANCELLED
}
