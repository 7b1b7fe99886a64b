/*
 * Message body that wraps a single ExecutionLog, given either through the constructor or the
 * setter. The no-argument constructor leaves it null.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.ExecutionLog;

public class ExecutionLogVO extends Models.WebSocketMessageBody  {

    private ExecutionLog executionLog;

    public ExecutionLogVO () {}

    public ExecutionLogVO (ExecutionLog executionLog) {
        this.executionLog = executionLog;
    }

    public ExecutionLog getExecutionLog() {
        return executionLog;
    }

    public void setExecutionLog(ExecutionLog executionLog) {
        this.executionLog = executionLog;
    }
}
