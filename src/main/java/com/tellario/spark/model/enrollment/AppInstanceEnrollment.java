/*
 * Enrolls a user with a role in an application instance, keeping the instance id in the inherited
 * enrollment entity id and converting short role ids to and from EnrollmentRoleEnum. Unlike the
 * other subclasses it has its own name field, which hides the parent's role-derived name, so
 * getName returns only what setName stored.
 */
package com.tellario.spark.model.enrollment;

import com.tellario.core.model.enrollment.EnrollmentRoleEnum;
import com.tellario.core.model.org.ApplicationInstance;

public class AppInstanceEnrollment extends Enrollment<ApplicationInstance> {
    /**
     * Separate from Enrollment.name: the four-argument constructor fills the parent's field with
     * the role name, but this field stays null until setName is called.
     */
    private String name;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves role, user and ids unset, so getRoleId throws NullPointerException until a role is
     * set.
     */
    public AppInstanceEnrollment() {
        super(null, ApplicationInstance.class);
    }

    public AppInstanceEnrollment(long enrollmentId, long applicationInstanceid, long userId, short roleId) {
        super(enrollmentId, applicationInstanceid, EnrollmentRoleEnum.valueOf(roleId), ApplicationInstance.class, userId);
    }

    @Override
    public short getRoleId() {
        return (short) getEnrollmentRoleEnum().value();
    }

    @Override
    public void setRoleId(short roleId) {
        this.setEnrollmentRoleEnum(EnrollmentRoleEnum.valueOf(roleId));
    }

    public long getApplicationInstanceId() {
        return getEnrollmentEntityId();
    }

    public void setApplicationInstanceId(long applicationInstanceId) {
        setEnrollmentEntityId(applicationInstanceId);
    }
}
