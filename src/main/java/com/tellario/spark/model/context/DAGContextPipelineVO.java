/*
 * Bundles a DAG context with its job definition, the user who holds it locked, and a description,
 * so they travel as one value. There is only the default constructor, so every field stays null
 * until its setter runs.
 */
package com.tellario.spark.model.context;

import com.tellario.core.model.User;
import com.tellario.core.model.context.DAGContext;
import com.tellario.spark.model.exec.JobDefinition;

public class DAGContextPipelineVO {
	private DAGContext dagContext;
	private JobDefinition jobDefinition;
	private User lockedBy;
	private String description;

	public DAGContext getDagContext() {
		return dagContext;
	}

	public void setDagContext(DAGContext dagContext) {
		this.dagContext = dagContext;
	}

	public JobDefinition getJobDefinition() {
		return jobDefinition;
	}

	public void setJobDefinition(JobDefinition jobDefinition) {
		this.jobDefinition = jobDefinition;
	}

	public User getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(User lockedBy) {
		this.lockedBy = lockedBy;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
