/*
 * Carries a launcher host status and a running-task count as a WebSocket message body. The status
 * enum is hidden from JSON by @JsonIgnore, so Jackson writes and reads it as the int
 * swlhStatusValue property. That property converts with the status type's getValue and valueOf.
 */
package com.tellario.spark.model.exec.ws.messaging.status;

import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.SparkWebLauncherHost;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SWLHStatusVO extends Models.WebSocketMessageBody {

	private SparkWebLauncherHost.SWLHStatus swlhStatus;
	private Long numberOfTasksRunning;
	
	
	public SWLHStatusVO() {
		
	}
	
	public SWLHStatusVO(SparkWebLauncherHost.SWLHStatus swlhStatus, Long numberOfTasksRunning) {
		super();
		this.swlhStatus = swlhStatus;
		this.numberOfTasksRunning = numberOfTasksRunning;
	}

	@JsonIgnore
	public SparkWebLauncherHost.SWLHStatus getSwlhStatus() {
		return swlhStatus;
	}
	
	@JsonIgnore
	public void setSwlhStatus(SparkWebLauncherHost.SWLHStatus swlhStatus) {
		this.swlhStatus = swlhStatus;
	}
	
    /**
     * Requires the status to be set: after the no-arg constructor it is null, and this call throws
     * NullPointerException.
     */
    public int getSwlhStatusValue() {
        return getSwlhStatus().getValue();
    }
    
    public void setSwlhStatusValue(int swlhStatus) {
    	setSwlhStatus( SparkWebLauncherHost.SWLHStatus.valueOf(swlhStatus) );
    }
    
	public Long getNumberOfTasksRunning() {
		return numberOfTasksRunning;
	}

	public void setNumberOfTasksRunning(Long numberOfTasksRunning) {
		this.numberOfTasksRunning = numberOfTasksRunning;
	}
	
}
