/*
 * Shutdown command body carrying one setting, the status update interval in seconds.
 */
package com.tellario.spark.model.exec.ws.messaging.command;

import com.tellario.core.model.ws.messaging.Models;

public class SWLHShutdownCommandVO extends Models.WebSocketMessageBody {
    /**
     * Defaults to 30 when never set; the setter accepts any int, including zero or negative
     * values.
     */
    private int statusUpdateIntervalInSeconds = 30;

    public int getStatusUpdateIntervalInSeconds() {
        return statusUpdateIntervalInSeconds;
    }

    public void setStatusUpdateIntervalInSeconds(int statusUpdateIntervalInSeconds) {
        this.statusUpdateIntervalInSeconds = statusUpdateIntervalInSeconds;
    }
}
