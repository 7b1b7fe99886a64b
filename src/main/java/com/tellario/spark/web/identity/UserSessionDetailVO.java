/*
 * Holds a session's tenant, consumer app, instance, user, two role lists, browsed entity type,
 * wsUrl and release number as a mutable bean. Every field but the browsed entity type has a
 * setter; that one is set only through the full or copy constructor and is read back as an
 * integer.
 */
package com.tellario.spark.web.identity;

import com.tellario.core.model.User;
import com.tellario.core.model.enrollment.EntityTypeEnum;
import com.tellario.core.model.org.ConsumerApp;
import com.tellario.core.model.org.Instance;
import com.tellario.core.model.org.Tenant;

import java.util.List;

public class UserSessionDetailVO {

    private Tenant tenant;
    private ConsumerApp consumerApp;
    private Instance instance;
    private User user;
    private List<String> roles;
    private List<String> realRoles;
    /**
     * Kept as the enum internally; callers see only its value through the getter.
     */
    private EntityTypeEnum currentEntityTypeBeingBrowsed;
    private String wsUrl;
    private String releaseNumber;



    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public ConsumerApp getConsumerApp() {
        return consumerApp;
    }

    public void setConsumerApp(ConsumerApp consumerApp) {
        this.consumerApp = consumerApp;
    }

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public UserSessionDetailVO() {
    }

    /**
     * Stores each argument as given, with no null checks and no copies of the role lists.
     */
    public UserSessionDetailVO(Tenant tenant, ConsumerApp consumerApp, Instance instance, User user,
                               List<String> roles, List<String> realRoles,
                               EntityTypeEnum currentEntityTypeBeingBrowsed, String wsUrl,String releaseNumber) {
        super();
        this.tenant = tenant;
        this.consumerApp = consumerApp;
        this.instance = instance;
        this.user = user;
        this.roles = roles;
        this.realRoles = realRoles;
        this.currentEntityTypeBeingBrowsed = currentEntityTypeBeingBrowsed;
        this.wsUrl = wsUrl;
        this.releaseNumber = releaseNumber;
    }

    /**
     * Shallow copy: the new object shares the original's tenant, user and role list instances, so
     * changing a list through one is visible in the other, while later setter calls on one leave
     * the other's fields alone.
     */
    public UserSessionDetailVO(UserSessionDetailVO orig) {
        this(orig.tenant, orig.consumerApp, orig.instance, orig.user, orig.roles, orig.realRoles, orig.currentEntityTypeBeingBrowsed, orig.wsUrl,orig.releaseNumber);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
    /**
     * Kept separate from roles; the two lists are never merged or compared here.
     */
    public List<String> getRealRoles() {
        return realRoles;
    }

    public void setRealRoles(List<String> realRoles) {
        this.realRoles = realRoles;
    }

    /**
     * Returns the enum's int value instead of the enum, or null when no entity type was set, for
     * example after the no-arg constructor.
     */
    public Integer getCurrentEntityTypeBeingBrowsed() {
        return currentEntityTypeBeingBrowsed == null ? null : currentEntityTypeBeingBrowsed.getValue();
    }

    public String getWsUrl() {
        return wsUrl;
    }

    public void setWsUrl(String wsUrl) {
        this.wsUrl = wsUrl;
    }
    
    /**
     * Returned exactly as stored, null unless set by a constructor or setter.
     */
    public String getReleaseNumber() {
        return releaseNumber;
    }

    public void setReleaseNumber(String releaseNumber) {
        this.releaseNumber = releaseNumber;
    }
}
