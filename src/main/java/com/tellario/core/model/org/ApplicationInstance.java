/*
 * Enrollment entity type that also defines the query parameter name for an application instance
 * id.
 */
package com.tellario.core.model.org;

import com.tellario.core.model.enrollment.EnrollmentEntity;

public interface ApplicationInstance extends EnrollmentEntity{

    public static final String QUERY_PARAM_FOR_APP_INSTANCE_ID = "appInstanceId";
}
