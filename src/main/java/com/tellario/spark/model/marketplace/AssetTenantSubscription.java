/*
 * Holds a tenant's subscription to an asset publication: the publication id, a subscribed-to
 * instance id, and ids of a DAG context, version tag, connection type, data connection and web
 * component. Unlike the other ids, the publication id is a primitive long, so it is never null and
 * defaults to 0 when the no-arg constructor is used. No JSON annotations are present, so Jackson
 * sees every getter.
 */
package com.tellario.spark.model.marketplace;

import com.tellario.core.model.Entity;

public class AssetTenantSubscription extends Entity {

    private long assetPublicationId;
	private Long subscribedToInstanceId;
	private Long partOfSubscriptionId;
	private PublishedAssetType publishedAssetType;
	private Long rootDAGContextId;
	private Long versionTagId;
	private Long connectionTypeId;
	private Long dataConnectionId;
	private Long html5WebComponentId;


	// BEGIN constructor
	public AssetTenantSubscription() {

	}
	
	/**
	 * Full form: sets all five referenced ids, and the parent Entity receives the subscription id.
	 */
	public AssetTenantSubscription(Long assetTenantSubscriptionId, long assetPublicationId, Long subscribedToInstanceId,
                                   final Long rootDAGContextId, final Long versionTagId, final Long connectionTypeId,
                                   final Long dataConnectionId, final Long html5WebComponentId) {
		super(assetTenantSubscriptionId);
		this.assetPublicationId = assetPublicationId;
		this.subscribedToInstanceId = subscribedToInstanceId;
        this.rootDAGContextId = rootDAGContextId;
        this.versionTagId = versionTagId;
        this.connectionTypeId = connectionTypeId;
		this.dataConnectionId = dataConnectionId;
        this.html5WebComponentId = html5WebComponentId;
	}

    /**
     * Short form: sets only the publication, instance, DAG context and version tag ids.
     * connectionTypeId, dataConnectionId and html5WebComponentId stay null.
     */
    public AssetTenantSubscription(Long assetTenantSubscriptionId, long assetPublicationId, Long subscribedToInstanceId,
                                      final Long rootDAGContextId, final Long versionTagId) {
        super(assetTenantSubscriptionId);
        this.assetPublicationId = assetPublicationId;
        this.subscribedToInstanceId = subscribedToInstanceId;
        this.rootDAGContextId = rootDAGContextId;
        this.versionTagId = versionTagId;
    }
	// END constructor



	public long getAssetPublicationId() {
		return assetPublicationId;
	}

	public void setAssetPublicationId(long assetPublicationId) {
		this.assetPublicationId = assetPublicationId;
	}

	public Long getSubscribedToInstanceId() {
		return subscribedToInstanceId;
	}

	/**
	 * These accessors store and return values as given, without conversion or validation, so null
	 * ids pass through unchanged.
	 */
	public void setSubscribedToInstanceId(Long subscribedToInstanceId) {
		this.subscribedToInstanceId = subscribedToInstanceId;
	}

	public Long getRootDAGContextId() {
        return rootDAGContextId;
    }

    public void setRootDAGContextId(final Long rootDAGContextId) {
        this.rootDAGContextId = rootDAGContextId;
    }

    public Long getVersionTagId() {
        return versionTagId;
    }

    public void setVersionTagId(final Long versionTagId) {
        this.versionTagId = versionTagId;
    }

	public Long getConnectionTypeId() {
		return connectionTypeId;
	}

	public void setConnectionTypeId(final Long connectionTypeId) {
		this.connectionTypeId = connectionTypeId;
	}

	public Long getDataConnectionId() {
		return dataConnectionId;
	}

	public void setDataConnectionId(final Long dataConnectionId) {
		this.dataConnectionId = dataConnectionId;
	}

	public Long getHtml5WebComponentId() {
		return html5WebComponentId;
	}

	public void setHtml5WebComponentId(final Long html5WebComponentId) {
		this.html5WebComponentId = html5WebComponentId;
	}
}
