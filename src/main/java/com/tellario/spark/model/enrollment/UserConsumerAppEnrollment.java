/*
 * Enrolls a user with a role in a consumer app, keeping the app id in the inherited enrollment
 * entity id. Jackson maps entity type value 2 to this class, and its role-id overrides behave like
 * the base methods.
 */
package com.tellario.spark.model.enrollment;

import com.tellario.core.model.enrollment.EnrollmentRoleEnum;
import com.tellario.core.model.org.ConsumerApp;

public class UserConsumerAppEnrollment extends Enrollment<ConsumerApp> {

    public UserConsumerAppEnrollment() {
        super(null, ConsumerApp.class);
    }

    /**
     * The argument order differs from the sibling classes: user id and role come before the
     * consumer app id.
     */
    public UserConsumerAppEnrollment(Long enrollmentId, Long userId, short roleId, long consumerAppId) {
        super(enrollmentId, consumerAppId, EnrollmentRoleEnum.valueOf(roleId), ConsumerApp.class, userId);
    }

    @Override
    public short getRoleId() {
        return (short) getEnrollmentRoleEnum().value();
    }

    @Override
    public void setRoleId(short roleId) {
        this.setEnrollmentRoleEnum(EnrollmentRoleEnum.valueOf(roleId));
    }

    public long getConsumerAppId() {
        return getEnrollmentEntityId();
    }

    public void setConsumerAppId(long consumerAppId) {
        setEnrollmentEntityId(consumerAppId);
    }
}
