/*
 * Issues orgs-app requests for the current tenant, tenant creation and user creation through the
 * inherited WebClient, returning only each response's decoded body.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.User;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.org.Tenant;

public class TenantResourceClient extends WebClient {

	public TenantResourceClient() {
		super(WebBaseUrl.ORGS_APP_BASE_PATH);
	}

	/**
	 * Derives the base URL from the one passed in instead of from the current principal, as the
	 * no-arg constructor does.
	 */
	public TenantResourceClient(WebBaseUrl origWebBaseUrl) {
		super(origWebBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.ORGS_APP_BASE_PATH));
	}

	public Tenant getCurrentTenant() {
		String url = "/tenant/current";
		return getUrl(url, Tenant.class).getOutput();
	}

	public Long createTenantInternal(Tenant newTenant) {
		String url = "internal/tenant";
		return postUrl(url, newTenant, Long.class).getOutput();
	}

	public Long createUser(long tenantId, User user) {
		String url = "/tenant/{tenantId}/user";
		return postUrl(url, user, Long.class, getSinglePathParam("tenantId", tenantId)).getOutput();
	}
}
