/*
 * Enumerates sources of job log messages, each with an int code, a message key and a raw-English
 * flag that is set only for SPARK_CORE, SPARK_LAUNCHER and JSON_RUNNER. A static map resolves a
 * code back to its constant.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.StringResources;
import com.tellario.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum LogMessageType {
    SPARK_CORE(1, true),
    SPARK_LAUNCHER(2, true),
    JSON_RUNNER(3, true),
    AGENT_ATTACH_STARTED(4),
    AGENT_ATTACH_COMPLETED(5),
    AGENT_PROCESS_ATTACH_STARTED(6),
    AGENT_PROCESS_ATTACH_COMPLETED(7);

    private final int value;
    private final boolean isStoresRawEnglishMessage;
    private final String messageKey;

    LogMessageType(int value) {
        this(value, "", false);
    }

    LogMessageType(int value, boolean isStoresRawEnglishMessage) {
        this(value, "", isStoresRawEnglishMessage);
    }


    /**
     * A blank key, which both shorter constructors pass, is replaced by the key StringResources
     * derives for the constant, so every constant here uses its derived key.
     */
    LogMessageType(int value, String messageKey, boolean isStoresRawEnglishMessage) {
        this.value = value;
        this.messageKey = StringUtils.isBlank(messageKey) ? StringResources.getEnumDefaultMessageKey(this) : messageKey;
        this.isStoresRawEnglishMessage = isStoresRawEnglishMessage;
    }

    private static final Map<Integer, LogMessageType> map = new HashMap<>();

    static {
        for (LogMessageType logMessageType : LogMessageType.values()) {
            map.put(logMessageType.value, logMessageType);
        }
    }

    /**
     * Returns null for any code outside 1 to 7.
     */
    public static LogMessageType valueOf(int logMessageType) {
        return map.get(logMessageType);
    }

    public int getValue() {
        return value;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public boolean isStoresRawEnglishMessage() {
        return isStoresRawEnglishMessage;
    }
}
