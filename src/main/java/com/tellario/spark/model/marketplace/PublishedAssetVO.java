/*
 * Carries a flattened view of one published asset: its DAG context id, name, type and description,
 * its publication kind and version tag, a subscribers value, and the owning tenant's id and name.
 * It has only a full constructor, which passes the id and deleted flag to Entity and copies the
 * rest as given. Every other field is a nullable boxed or String value with a plain getter and
 * setter.
 */
package com.tellario.spark.model.marketplace;

import com.tellario.core.model.Entity;

public class PublishedAssetVO extends Entity {

    private Long dagContextId;
    private String dagContextName;
    //================== dag_context_Type===========
    private Long dagContextTypeId;
    private String dagContextDescription;

    //================== Publish asset  =============
    private Long publicationType;
    private Long assetVersionTagId;
    private String assetVersionTagName;

    /**
     * Stored as a Long with no derivation here; the constructor copies whatever value the caller
     * computed.
     */
    private Long subscribers;

    private Long tenantId;
    private String tenantName;
	
	/**
	 * Arguments map one-to-one onto fields in declaration order. isDeleted is a primitive boolean,
	 * so the deleted flag must always be supplied.
	 */
	public PublishedAssetVO(
			Long id, boolean isDeleted,
			Long dagContextId,
			String dagContextName,
			Long dagContextTypeId,
			String dagContextDescription,
			Long publicationType,
			Long assetVersionTagId,
			String assetVersionTagName,
			Long subscribers,
			Long tenantId,
			String tenantName) {
		super(id, isDeleted);
		this.dagContextId = dagContextId;
		this.dagContextName = dagContextName;
		this.dagContextTypeId = dagContextTypeId;
		this.dagContextDescription = dagContextDescription;
		this.publicationType = publicationType;
		this.assetVersionTagId = assetVersionTagId;
		this.assetVersionTagName = assetVersionTagName;
		this.subscribers = subscribers;
		this.tenantId = tenantId;
		this.tenantName = tenantName;
	} // END Constructor

    // BEGIN get/set
    public Long getDagContextId() {
        return dagContextId;
    }

    public void setDagContextId(Long dagContextId) {
        this.dagContextId = dagContextId;
    }

    public String getDagContextName() {
        return dagContextName;
    }

    public void setDagContextName(String dagContextName) {
        this.dagContextName = dagContextName;
    }

    public Long getDagContextTypeId() {
        return dagContextTypeId;
    }

    public void setDagContextTypeId(Long dagContextTypeId) {
        this.dagContextTypeId = dagContextTypeId;
    }

    public String getDagContextDescription() {
        return dagContextDescription;
    }

    public void setDagContextDescription(String dagContextDescription) {
        this.dagContextDescription = dagContextDescription;
    }

    /**
     * Returns the publication kind as a raw Long. Unlike in AssetPublication, it is not converted
     * to PublicationType, so any number is kept.
     */
    public Long getPublicationType() {
        return publicationType;
    }

    /**
     * Accepts any Long, including values that match no PublicationType constant.
     */
    public void setPublicationType(Long publicationType) {
        this.publicationType = publicationType;
    }

    public Long getAssetVersionTagId() {
        return assetVersionTagId;
    }

    public void setAssetVersionTagId(Long assetVersionTagId) {
        this.assetVersionTagId = assetVersionTagId;
    }

    public String getAssetVersionTagName() {
        return assetVersionTagName;
    }

    public void setAssetVersionTagName(String assetVersionTagName) {
        this.assetVersionTagName = assetVersionTagName;
    }

    public Long getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(Long subscribers) {
        this.subscribers = subscribers;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

}
