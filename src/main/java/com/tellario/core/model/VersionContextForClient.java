/*
 * Exposes root DAG context, version tag and version ids for a client, plus a query-parameter form
 * of the tag.
 */
package com.tellario.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface VersionContextForClient {

    Long getRootDAGContextId();

    void setRootDAGContextId(Long rootDAGContextId);

    Long getVersionTagId();

    void setVersionTagId(Long versionTagId);

    Long getVersionId();

    void setVersionId(Long versionId);

    @JsonIgnore
    default String getVersionTagIdForQueryParam() {
        Long versionTagId = getVersionTagId();
        // A null, zero or negative tag id yields the literal isTrunk, so only a positive id is
        // sent as digits; 7 gives "7".
        return versionTagId != null && versionTagId > 0 ? String.valueOf(versionTagId) : "isTrunk";
    }

}
