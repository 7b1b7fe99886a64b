/*
 * Log levels with int codes and a code lookup; TRACE has code 4, between WARN and ERROR, so
 * comparing codes does not rank it below DEBUG.
 */
package com.tellario.spark.model.exec;

import java.util.HashMap;
import java.util.Map;

public enum LogLevel {
    DEBUG(1),
    INFO(2),
    WARN(3),
    TRACE(4),
    ERROR(5);

    int value;

    private static Map map = new HashMap<Integer, LogLevel>();

    static {
        for (LogLevel logLevel : LogLevel.values()) {
            map.put(logLevel.value, logLevel);
        }
    }

    public static LogLevel valueOf(int jobLogLevel) {
        return (LogLevel) map.get(jobLogLevel);
    }

    public int getValue() {
        return value;
    }

    LogLevel(int value) {
        this.value = value;
    }

}
