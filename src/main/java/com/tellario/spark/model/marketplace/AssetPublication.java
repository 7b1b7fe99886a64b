/*
 * Holds a published asset record: a publication kind, the kind of asset published, several asset
 * id fields, the id of another publication and a tenant id. Both kinds are stored as enums but
 * hidden from JSON by @JsonIgnore. Jackson reads and writes them as int codes through
 * publicationTypeValue and publishedAssetTypeValue, converting with each enum's getValue and
 * valueOf.
 */
package com.tellario.spark.model.marketplace;

import com.tellario.core.model.Entity;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class AssetPublication extends Entity {

	private PublicationType publicationType;
	private PublishedAssetType publishedAssetType;
    private Long assetVersionTagId;
    private Long assetConnectionTypeId;
    private Long assetHtml5WebComponentId;
    private Long assetDataConnectionId;
    private Long partOfPublicationId;
    private Long tenantId;

	/**
	 * Leaves both enums null, so the int getters throw until the enums are set.
	 */
	public AssetPublication() {
		
	}
	
	/**
	 * Converts the two int codes through the enum lookups. For example, publicationType 2 and
	 * publishedAssetType 3 give TENANT_INTERNAL and DATA_CONNECTION, while a code outside an
	 * enum's range, such as 5, stores null. The id arguments are stored as given and may be null.
	 */
	public AssetPublication(
            Long id,
			int publicationType,
			int publishedAssetType,
            Long assetVersionTagId,
            Long assetConnectionTypeId,
            Long assetHtml5WebComponentId,
			Long assetDataConnectionId,
            Long partOfPublicationId,
		    Long tenantId) {
		super(id);
        this.assetVersionTagId = assetVersionTagId;
        this.assetConnectionTypeId = assetConnectionTypeId;
        this.assetHtml5WebComponentId = assetHtml5WebComponentId;
		this.assetDataConnectionId = assetDataConnectionId;
		this.partOfPublicationId = partOfPublicationId;
		this.setPublishedAssetTypeValue(publishedAssetType);
		this.setPublicationTypeValue(publicationType);
		this.tenantId = tenantId;
	}

	@JsonIgnore
	public PublicationType getPublicationType() {
		return publicationType;
	}

	@JsonIgnore
	public void setPublicationType(PublicationType publicationType) {
		this.publicationType = publicationType;
	}
	
    /**
     * Throws NullPointerException when publicationType is null, which is the case after an unknown
     * code was set or after the no-arg constructor.
     */
    public int getPublicationTypeValue() {
        return getPublicationType().getValue();
    }
    
    public void setPublicationTypeValue(int publicationType) {
    	setPublicationType( PublicationType.valueOf(publicationType) );
    }

	@JsonIgnore
	public PublishedAssetType getPublishedAssetType() {
		return publishedAssetType;
	}

	@JsonIgnore
	public void setPublishedAssetType(PublishedAssetType publishedAssetType) {
		this.publishedAssetType = publishedAssetType;
	}
	
    /**
     * Same contract as getPublicationTypeValue, applied to the asset kind.
     */
    public int getPublishedAssetTypeValue() {
        return getPublishedAssetType().getValue();
    }
    
    public void setPublishedAssetTypeValue(int publishedAssetType) {
    	setPublishedAssetType( PublishedAssetType.valueOf(publishedAssetType) );
    }

	public Long getAssetVersionTagId() {
		return assetVersionTagId;
	}

	public void setAssetVersionTagId(Long assetVersionTagId) {
		this.assetVersionTagId = assetVersionTagId;
	}

	public Long getAssetConnectionTypeId() {
		return assetConnectionTypeId;
	}

	public void setAssetConnectionTypeId(Long assetConnectionTypeId) {
		this.assetConnectionTypeId = assetConnectionTypeId;
	}

	public Long getAssetHtml5WebComponentId() {
		return assetHtml5WebComponentId;
	}

	public void setAssetHtml5WebComponentId(Long assetHtml5WebComponentId) {
		this.assetHtml5WebComponentId = assetHtml5WebComponentId;
	}

	public Long getAssetDataConnectionId() {
		return assetDataConnectionId;
	}

	public void setAssetDataConnectionId(Long assetDataConnectionId) {
		this.assetDataConnectionId = assetDataConnectionId;
	}

	public Long getPartOfPublicationId() {
		return partOfPublicationId;
	}

	public void setPartOfPublicationId(Long partOfPublicationId) {
		this.partOfPublicationId = partOfPublicationId;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}
	
}
