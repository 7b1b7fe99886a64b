/*
 * Carries an upgrade request for one application group instance, with an optional target version
 * tag. isTargetVersionTagIdDefined tells callers whether a usable target was supplied.
 */
package com.tellario.spark.model.datatype;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ApplicationGroupInstanceUpgradeVO {
    private long applicationGroupInstanceId;
    /**
     * Boxed so the target can be left out. Null and non-positive values both count as not defined.
     */
    private Long targetVersionTagId;

    public ApplicationGroupInstanceUpgradeVO() {
    }

    public ApplicationGroupInstanceUpgradeVO(long applicationGroupInstanceId, Long targetVersionTagId) {
        this.applicationGroupInstanceId = applicationGroupInstanceId;
        this.targetVersionTagId = targetVersionTagId;
    }

    public long getApplicationGroupInstanceId() {
        return applicationGroupInstanceId;
    }

    public void setApplicationGroupInstanceId(long applicationGroupInstanceId) {
        this.applicationGroupInstanceId = applicationGroupInstanceId;
    }

    public Long getTargetVersionTagId() {
        return targetVersionTagId;
    }

    public void setTargetVersionTagId(Long targetVersionTagId) {
        this.targetVersionTagId = targetVersionTagId;
    }

    @JsonIgnore
    public boolean isTargetVersionTagIdDefined() {
        // Example: null, 0 or -1 give false, while 5 gives true. It is kept out of JSON because it
        // is derived.
        return getTargetVersionTagId() != null && getTargetVersionTagId() > 0;
    }
}
