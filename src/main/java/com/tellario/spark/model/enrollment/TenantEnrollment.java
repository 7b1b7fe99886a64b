/*
 * Enrolls a user with a role in a tenant, keeping the tenant id in the inherited enrollment entity
 * id. Jackson maps entity type value 4 to this class, and its role-id overrides behave like the
 * base methods.
 */
package com.tellario.spark.model.enrollment;

import com.tellario.core.model.enrollment.EnrollmentRoleEnum;
import com.tellario.core.model.org.Tenant;

public class TenantEnrollment extends Enrollment<Tenant> {

    public TenantEnrollment() {
        super(null, Tenant.class);
    }

    public TenantEnrollment(Long enrollmentId, long tenantId, long userId, short roleId) {
        super(enrollmentId, tenantId, EnrollmentRoleEnum.valueOf(roleId), Tenant.class, userId);
    }

    @Override
    public short getRoleId() {
        return (short) getEnrollmentRoleEnum().value();
    }

    @Override
    public void setRoleId(short roleId) {
        this.setEnrollmentRoleEnum(EnrollmentRoleEnum.valueOf(roleId));
    }

    /**
     * Alias for the inherited enrollment entity id.
     */
    public long getTenantId() {
        return getEnrollmentEntityId();
    }

    public void setTenantId(long tenantId) {
        setEnrollmentEntityId(tenantId);
    }
}
