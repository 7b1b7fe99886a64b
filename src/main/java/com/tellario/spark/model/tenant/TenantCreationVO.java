/*
 * Pairs the tenant being created with its admin user so both travel as one value.
 */
package com.tellario.spark.model.tenant;

import com.tellario.core.model.User;
import com.tellario.core.model.org.Tenant;

public class TenantCreationVO {

	/**
	 * Both fields start as empty objects, so the no-arg constructor never leaves them null. The
	 * two-argument constructor and the setters store whatever they are given, null included.
	 */
	Tenant tenantBeingCreated = new Tenant();
	User tenantAdmin = new User();

	public TenantCreationVO() {
		super();
	}
	public TenantCreationVO(Tenant tenantBeingCreated, User tenantAdmin) {
		super();
		this.tenantBeingCreated = tenantBeingCreated;
		this.tenantAdmin = tenantAdmin;
	}
	public Tenant getTenantBeingCreated() {
		return tenantBeingCreated;
	}
	public void setTenantBeingCreated(Tenant tenantBeingCreated) {
		this.tenantBeingCreated = tenantBeingCreated;
	}
	public User getTenantAdmin() {
		return tenantAdmin;
	}
	public void setTenantAdmin(User tenantAdmin) {
		this.tenantAdmin = tenantAdmin;
	}

}
