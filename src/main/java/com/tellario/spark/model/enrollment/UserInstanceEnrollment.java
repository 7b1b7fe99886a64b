/*
 * Enrolls a user with a role in an instance, keeping the instance id in the inherited enrollment
 * entity id. Jackson maps entity type value 1 to this class.
 */
package com.tellario.spark.model.enrollment;

import com.tellario.core.model.enrollment.EnrollmentRoleEnum;
import com.tellario.spark.model.org.Instance;

public class UserInstanceEnrollment extends Enrollment<Instance> {

    public UserInstanceEnrollment() {
        super(null, Instance.class);
    }

    public UserInstanceEnrollment(Long enrollmentId, long instanceId, Long userId, short roleId) {
        super(enrollmentId, instanceId, EnrollmentRoleEnum.valueOf(roleId), Instance.class, userId);
    }

    public long getInstanceId() {
        return getEnrollmentEntityId();
    }

    public void setInstanceId(long instanceId) {
        setEnrollmentEntityId(instanceId);
    }
}
