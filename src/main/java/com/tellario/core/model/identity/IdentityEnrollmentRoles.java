/*
 * Holds the instance and the consumer app that an identity is enrolled in, with role names at
 * tenant, instance and consumer-app level, and merges those lists on request.
 */
package com.tellario.core.model.identity;

import com.tellario.core.model.org.ConsumerApp;
import com.tellario.core.model.org.Instance;

import java.util.ArrayList;
import java.util.List;

public class IdentityEnrollmentRoles {

    private Instance instance;
    private List<String> instanceRoles;
    private ConsumerApp consumerApp;
    private List<String> consumerAppRoles;
    private List<String> tenantRoles;

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public List<String> getInstanceRoles() {
        return instanceRoles;
    }

    public void setInstanceRoles(List<String> instanceRoles) {
        this.instanceRoles = instanceRoles;
    }

    public ConsumerApp getConsumerApp() {
        return consumerApp;
    }

    public void setConsumerApp(ConsumerApp consumerApp) {
        this.consumerApp = consumerApp;
    }

    public List<String> getConsumerAppRoles() {
        return consumerAppRoles;
    }

    public void setConsumerAppRoles(List<String> consumerAppRoles) {
        this.consumerAppRoles = consumerAppRoles;
    }

    public List<String> getTenantRoles() {
        return tenantRoles;
    }

    public void setTenantRoles(List<String> tenantRoles) {
        this.tenantRoles = tenantRoles;
    }

    /**
     * Builds a new list on each call in tenant, instance, consumer-app order, skipping null lists
     * and keeping duplicates. For example, tenant [a], no instance roles and app [a, b] give [a,
     * a, b].
     */
    public List<String> getRoles() {
        final ArrayList<String> roles = new ArrayList<>();

        if(tenantRoles != null) {
            roles.addAll(tenantRoles);
        }
        if(instanceRoles != null) {
            roles.addAll(instanceRoles);
        }
        if(consumerAppRoles != null) {
            roles.addAll(consumerAppRoles);
        }
        return roles;

    }
}
