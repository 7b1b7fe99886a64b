/*
 * Enumerates the progress events of a filter run, each with an int code, a log level and a message
 * key used to localize the event text. Codes step by 100 from 100 to 1700, and a static map
 * resolves a code back to its constant.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.StringResources;
import com.tellario.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum FilterProgressStatus {
    NODE_CONSTRUCTED(100, LogLevel.DEBUG),
    TRANSFORM_NODE_PARSE_STARTED(200, LogLevel.DEBUG),
    TRANSFORM_NODE_PARSE_FAILED(300, LogLevel.ERROR),
    TRANSFORM_NODE_TEMP_TABLE_REGISTERED(400, LogLevel.TRACE),
    TRANSFORM_NODE_PARSE_COMPLETED(500, LogLevel.DEBUG),
    TRANSFORM_NODE_PARSE_SKIPPED(600, LogLevel.DEBUG),
    FLOW_EXECUTION_STARTED(700),
    FLOW_EXECUTION_COMPLETED(800),
    WRITE_STARTED(900),
    WRITE_COMPLETED(1000),
    WRITE_FAILED(1100, LogLevel.ERROR),
    WRITE_SKIPPED(1200),
    PREVIEW_STARTED(1300),
    PREVIEW_ENDED(1400),
    FLOW_EXECUTION_FAILED(1500),
    FLOW_EXECUTION_EFFECTIVE_CONFIG(1600),
    FLOW_EXECUTION_INFO_MESSAGE(1700)
    ;


    int value;
    private final LogLevel logLevel;
    private final String messageKey;

    /**
     * Constants that give no level get INFO.
     */
    FilterProgressStatus(int value) {
        this(value, LogLevel.INFO);
    }

    FilterProgressStatus(int value, LogLevel logLevel) {
        this(value, logLevel, "");
    }

    /**
     * A blank key is replaced by the key StringResources derives for this constant; no constant
     * here passes its own key, so every one uses the derived key.
     */
    FilterProgressStatus(int value, LogLevel logLevel, String messageKey) {
        this.value = value;
        this.logLevel = logLevel;
        this.messageKey = StringUtils.isBlank(messageKey) ? StringResources.getEnumDefaultMessageKey(this) : messageKey;
    }

    private static final Map<Integer, FilterProgressStatus> map;

    static {
        map = new HashMap<>();
        for (FilterProgressStatus filterProgressStatus : FilterProgressStatus.values()) {
            map.put(filterProgressStatus.value, filterProgressStatus);
        }
    }

    /**
     * Returns null for a code that no constant has, e.g. 150.
     */
    public static FilterProgressStatus valueOf(int value) {
        return map.get(value);
    }

    public int getValue() {
        return value;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * @return whether the log level is info and above but not trace
     */
    public boolean isInfoAndAboveButNotTrace() {
        // TRACE's code, 4, is above INFO's 2, so it is excluded before the numeric test; DEBUG (1)
        // fails the test, while INFO, WARN and ERROR pass.
        if(logLevel == LogLevel.TRACE ) return false;
        return logLevel.getValue() >= LogLevel.INFO.getValue();
    }
}
