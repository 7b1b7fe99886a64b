/*
 * Holds one change-log entry for an application extension schema: a web content id, its position
 * in execution order and a log file kind. The kind is kept as an enum in memory but reaches JSON
 * only as its int code. The enum turns that code back into a constant through a lookup map built
 * once when the class loads.
 */
package com.tellario.spark.model.datatype.persisted;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public class AppExtSchemaChangeLogFile {

    public AppExtSchemaChangeLogFile() {
    }

    public AppExtSchemaChangeLogFile(long webContentId, int executionOrder, AppExtLogFileType logFileType) {
        this.webContentId = webContentId;
        this.executionOrder = executionOrder;
        this.logFileType = logFileType;
    }

    private long webContentId;
    private int executionOrder;

    public long getWebContentId() {
        return webContentId;
    }

    public void setWebContentId(long webContentId) {
        this.webContentId = webContentId;
    }

    public int getExecutionOrder() {
        return executionOrder;
    }

    public void setExecutionOrder(int executionOrder) {
        this.executionOrder = executionOrder;
    }

    /**
     * Defaults to STANDARD, so an instance built with the no-arg constructor still reports code 1
     * if no kind is ever set.
     */
    private AppExtLogFileType logFileType = AppExtLogFileType.STANDARD;

    /**
     * Hidden from Jackson so the enum itself is not written; the int property below carries it
     * instead.
     */
    @JsonIgnore
    public AppExtLogFileType getLogFileType() {
        return logFileType;
    }

    @JsonIgnore
    public void setLogFileType(AppExtLogFileType logFileType) {
        this.logFileType = logFileType;
    }

    public int getLogFileTypeValue() {
        return this.logFileType.getValue();
    }




    /**
     * Maps the stored code back through AppExtLogFileType.valueOf; for example, 2 becomes SQL.
     */
    public void setLogFileTypeValue(int logFileType) {
        this.setLogFileType(AppExtLogFileType.valueOf(logFileType));
    }






    public enum AppExtLogFileType {
        STANDARD(1),
        SQL(2)
        ;

        final int value;

        AppExtLogFileType(int value) {
            this.value = value;
        }

        private static final Map<Integer, AppExtLogFileType>
                map = new HashMap<>();
        static {
            for (AppExtLogFileType appExtLogFileType : AppExtLogFileType.values()) {
                map.put(appExtLogFileType.value, appExtLogFileType);
            }
        }

        /**
         * Returns null for a code that has no constant, such as 0 or 3.
         */
        public static AppExtLogFileType valueOf(int appExtLogFileType) {
            return map.get(appExtLogFileType);
        }

        public int getValue() {
            return value;
        }
    }


}
