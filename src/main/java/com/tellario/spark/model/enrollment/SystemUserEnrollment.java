/*
 * Enrolls a user in a role at system level, where there is no real entity: the nested empty class
 * serves as the entity type and the entity id is fixed at 0.
 */
package com.tellario.spark.model.enrollment;

import com.tellario.core.model.enrollment.EnrollmentEntity;
import com.tellario.core.model.enrollment.EnrollmentRoleEnum;

public class SystemUserEnrollment extends Enrollment<SystemUserEnrollment.SystemEnrollmentEntity> {

    public SystemUserEnrollment() {
        super(null, SystemEnrollmentEntity.class);
    }

    public SystemUserEnrollment(EnrollmentRoleEnum enrollmentRoleEnum, long userId) {
        // The enrollment id stays null here.
        super(null, 0, enrollmentRoleEnum, SystemEnrollmentEntity.class, userId);
    }

    public static class SystemEnrollmentEntity implements EnrollmentEntity {
    }
}
