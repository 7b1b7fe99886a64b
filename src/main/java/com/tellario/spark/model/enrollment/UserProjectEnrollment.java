/*
 * Enrolls a user with a role in a project, using DAGContext as the entity type and the inherited
 * enrollment entity id as the project id. The base class's Jackson subtype list has no entry for
 * this class.
 */
package com.tellario.spark.model.enrollment;

import com.tellario.core.model.context.DAGContext;
import com.tellario.core.model.enrollment.EnrollmentRoleEnum;

public class UserProjectEnrollment extends Enrollment<DAGContext> {

    public UserProjectEnrollment() {
        super(null, DAGContext.class);
    }

    public UserProjectEnrollment(Long enrollmentId, long projectId, short roleId, Long userId) {
        super(enrollmentId, projectId, EnrollmentRoleEnum.valueOf(roleId), DAGContext.class, userId);
    }

    public long getProjectId() {
        return enrollmentEntityId;
    }

    /**
     * The boxed Long is unboxed into the long id, so passing null throws NullPointerException.
     */
    public void setProjectId(Long projectId) {
        setEnrollmentEntityId(projectId);
    }

}
