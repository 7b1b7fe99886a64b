/*
 * Lists the states a Spark job passes through, each with an int code, a final flag and a short
 * description; a static map built from all constants resolves a code back to its state.
 */
package com.tellario.spark.model.exec;

import java.util.HashMap;
import java.util.Map;

public enum JobState {
    LAUNCHED(1, false, "The application been initiated on the cluster"),
    UNKNOWN(2, false, "The application has not reported back yet."),
    CONNECTED(3, false, "The application has connected to the handle."),
    SUBMITTED(4, false, "The application has been submitted to the cluster."),
    RUNNING(5, false, "The application is running."),
    /**
     * FINISHED, FAILED, KILLED and LOST are the only final states; every other state, NONE and
     * PICKED included, is not final.
     */
    FINISHED(6, true, "The application finished with a successful status."),
    FAILED(7, true, "The application finished with a failed status."),
    KILLED(8, true, "The application was killed."),
    LOST(9, true, "The Spark Submit JVM exited with a unknown status."),
    NONE(10, false, "The default value set by the submitter"),
    PICKED(11, false, "The job has been picked by an agent"),

    ;

    int value;
    private final boolean isFinal;
    String message;

    JobState(int value, boolean isFinal, String message) {
        this.value = value;
        this.isFinal = isFinal;
        this.message = message;
    }

    private static Map map = new HashMap<Integer, JobState>();

    static {
        for (JobState state : JobState.values()) {
            map.put(state.value, state);
        }
    }

    /**
     * Returns null for a code no constant has, such as 0 or 12.
     */
    public static JobState valueOf(int jobState) {
        return (JobState) map.get(jobState);
    }

    public int getValue() {
        return value;
    }

    public boolean isFinal() {
        return isFinal;
    }
}
