package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.exec.JobDefinition;

/**
 * Client for job definitions on the exec app base path of the current principal.
 */
public class JobDefinitionResourceClient extends WebClient {

    public JobDefinitionResourceClient() {
        super(WebBaseUrl.EXEC_APP_BASE_PATH);
    }

    public JobDefinition getDefaultJobDefinitionByFilterId(long persistedFilterId) {
        String url = "/job-definition/default/filter/{persistedFilterId}";
        return getUrl(url, JobDefinition.class, getSinglePathParam("persistedFilterId", persistedFilterId), null).getOutput();
    }
}
