/*
 * Carries a job code, a wait timeout and a flag for waiting on an active agent. The fields are
 * boxed, so the no-arg constructor leaves all three null, while the full constructor always sets
 * non-null values.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.BaseCoreEntity;

public class NextJobVO implements BaseCoreEntity {

    private String code;
    private Long waitTimeOut;
    private Boolean waitForActiveAgent;

    public NextJobVO() {
    }

    public NextJobVO(String code, long waitTimeOut, boolean waitForActiveAgent) {
        this.code = code;
        this.waitTimeOut = waitTimeOut;
        this.waitForActiveAgent = waitForActiveAgent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getWaitTimeOut() {
        return waitTimeOut;
    }

    public void setWaitTimeOut(Long waitTimeOut) {
        this.waitTimeOut = waitTimeOut;
    }

    public Boolean getWaitForActiveAgent() {
        return waitForActiveAgent;
    }

    public void setWaitForActiveAgent(Boolean waitForActiveAgent) {
        this.waitForActiveAgent = waitForActiveAgent;
    }
}
