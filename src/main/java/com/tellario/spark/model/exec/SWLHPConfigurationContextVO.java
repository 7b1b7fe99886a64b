/*
 * Groups an instance's id and code, a consumer app's id and code, and an SWLHP id into one value
 * object that has no logic beyond its accessors.
 */
package com.tellario.spark.model.exec;

public class SWLHPConfigurationContextVO {

    private long instanceId;

    private long consumerAppId;

    private String instanceCode;

    private String consumerAppCode;

    private long SWLHPId;

    /**
     * Until they are set, ids stay at 0 and codes stay null.
     */
    public SWLHPConfigurationContextVO() {

    }

    /**
     * Arguments run both ids, then both codes, then SWLHPId. The three longs can be swapped among
     * themselves without a compile error, and so can the two strings.
     */
    public SWLHPConfigurationContextVO(long instanceId, long consumerAppId,
                                       String instanceCode,
                                       String consumerAppCode, long SWLHPId) {
        this.instanceId = instanceId;
        this.consumerAppId = consumerAppId;
        this.instanceCode = instanceCode;
        this.consumerAppCode = consumerAppCode;
        this.SWLHPId = SWLHPId;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public String getConsumerAppCode() {
        return consumerAppCode;
    }

    public void setConsumerAppCode(String consumerAppCode) {
        this.consumerAppCode = consumerAppCode;
    }

    public long getSWLHPId() {
        return SWLHPId;
    }

    public void setSWLHPId(long SWLHPId) {
        this.SWLHPId = SWLHPId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public long getConsumerAppId() {
        return consumerAppId;
    }

    public void setConsumerAppId(long consumerAppId) {
        this.consumerAppId = consumerAppId;
    }
}
