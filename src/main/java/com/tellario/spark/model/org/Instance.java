/*
 * Extends the core organisation instance model so that an instance-level SWLH strategy object can
 * be built from the inherited strategy fields. Both constructors pass everything straight to the
 * parent.
 */
package com.tellario.spark.model.org;

import com.tellario.spark.model.SWLHExecutionType;
import com.tellario.spark.model.SWLHInstanceLevelStrategy;
import com.tellario.spark.model.SWLHType;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class Instance extends com.tellario.core.model.org.Instance {

	public Instance() {
		super();
	}

	public Instance(Long id, String instanceName, short instanceType, String instanceDescription,
			Integer swlhStrategy, String instanceCode, Long tenantId) {
		super(id, instanceName, instanceType, instanceDescription, swlhStrategy, instanceCode, tenantId);
	}
	
	@JsonIgnore
	public SWLHInstanceLevelStrategy getSwlhInstanceLevelStrategy() {
		if(this.getSwlhStrategy() == null ) return null;
		SWLHInstanceLevelStrategy swlhInstanceLevelStrategy = new SWLHInstanceLevelStrategy(null, this.getId(),
				this.getSwlhStrategyValue(), SWLHType.UNKNOWN.getValue(), SWLHExecutionType.UNKNOWN.getValue(), "{}");
		return swlhInstanceLevelStrategy;
	}
}
