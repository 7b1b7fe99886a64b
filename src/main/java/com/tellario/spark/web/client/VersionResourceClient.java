/*
 * Calls the context app's version endpoints to commit, discard, and list or fetch tagged versions,
 * each through the inherited WebClient and returning only the decoded body.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.context.versioning.CommitPacketVO;
import com.tellario.spark.model.context.versioning.Version;
import com.tellario.spark.model.context.versioning.VersionTag;

import java.util.List;

import javax.ws.rs.core.GenericType;

public class VersionResourceClient extends WebClient {

	/**
	 * Defaults to routing through the optional proxy client when it is available.
	 */
	public VersionResourceClient() {
		this(true);
	}

	public VersionResourceClient(boolean useProxy) {
		super(WebBaseUrl.CONTEXT_APP_BASE_PATH, useProxy);
	}

	public Version commitInternal(CommitPacketVO commitPacketVO) {
		final String url = "/version/commit/internal";
		return super.postUrl(url, commitPacketVO, Version.class).getOutput();
	}

	public int discardVersion(Long draftVersionId, CommitPacketVO commitPacketVO) {
		final String url = "/version/discard/{draftVersionId}";
		return super.postUrl(url, commitPacketVO, Integer.class, getSinglePathParam("draftVersionId", draftVersionId)).getOutput();
	}

	public List<Version> getAllVersionTags(Long rootDAGContextId, VersionTag.VersionTagType tagType) {
		final String url = "/version/tag";

		QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
		// A null or non-positive id drops this filter instead of sending it.
		if(rootDAGContextId != null && rootDAGContextId > 0) {
			queryParamBuilder.withParam("rootDAGContextId", rootDAGContextId.longValue());
		}
		if(tagType != null) {
			queryParamBuilder.withParam("tagType", tagType.getValue());
		}

		// The anonymous GenericType subclass keeps the List<Version> element type at runtime;
		// template values are null because the URL has no placeholders.
		return this.getGenericUrl(url, new GenericType<List<Version>>() {
		}, null, queryParamBuilder.getQueryParams()).getOutput();
	}

	public Version getCurrentVersionTag(Long rootDAGContextId) {
		final String url = "/version/current/tag";

		// Unboxing means a null rootDAGContextId throws NullPointerException here, unlike
		// getAllVersionTags, which simply omits it.
		return this.getUrl(url, Version.class, getSingleQueryParam("rootDAGContextId", rootDAGContextId.longValue())).getOutput();
	}

	public Version getTaggedVersionByTagId(long versionTagId) {
		final String url = "/version/tag-by-id";

		return this.getUrl(url,Version.class, getSingleQueryParam("versionTagId", versionTagId)).getOutput();
	}
}
