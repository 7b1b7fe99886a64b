/*
 * Marker interface with no members, used as the class bound in EntityTypeEnum.
 */
package com.tellario.core.model.enrollment;

public interface EnrollmentEntity {

}
