/*
 * Client for the context service's deploy endpoints: deploying and undeploying root contexts to
 * consumer-app releases by posting lists of ConsumerAppTagContext, undeploying the current
 * deployment of one context, and reading consumer-app tags. Each method maps to one HTTP request
 * and returns the service's reply.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.context.ConsumerAppTagContext;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

public class DAGContextDeployResourceClient extends WebClient {

    public DAGContextDeployResourceClient() {
        this(true);
    }

    public DAGContextDeployResourceClient(boolean useProxy) {
        super(WebBaseUrl.CONTEXT_APP_BASE_PATH, useProxy);
    }

    public List<Long> deployRootContextToReleases(List<ConsumerAppTagContext> consumerAppTagContexts) {
        String url = "/dag-context-deploy/deploy";
        // Sends the list as JSON and reads back a List<Long>; the GenericType subclass keeps the
        // element type at runtime. The list-based undeploy method below has the same shape.
        return postUrl(url, consumerAppTagContexts, new GenericType<List<Long>>() {}, MediaType.APPLICATION_JSON, null, null).getOutput();
    }

    public List<Long> undeployRootContextFromReleases(List<ConsumerAppTagContext> consumerAppTagContexts) {
        String url = "/dag-context-deploy/undeploy";
        return postUrl(url, consumerAppTagContexts, new GenericType<List<Long>>() {}, MediaType.APPLICATION_JSON, null, null).getOutput();
    }

    /**
     * Unlike the list overload, this one issues a DELETE with the id in the {dag-context-id} path
     * segment and returns an Integer.
     */
    public int undeployRootContextFromReleases(Long dagContextId) {
        String url = "/dag-context-deploy/current/deploy/{dag-context-id}";
        return deleteUrl(url, Integer.class, getSinglePathParam("dag-context-id", dagContextId), null).getOutput();
    }

    public List<ConsumerAppTagContext> getConsumerAppTagsForEnvironment(long consumerAppId) {
        String url = "/dag-context-deploy/{consumerAppId}/tag";
        return getGenericUrl(url, new GenericType<List<ConsumerAppTagContext>>() {}, getSinglePathParam("consumerAppId", consumerAppId), null).getOutput();
    }

    public List<ConsumerAppTagContext> getAllConsumerAppTags() {
        String url = "/dag-context-deploy/tag/all";
        return getGenericUrl(url, new GenericType<List<ConsumerAppTagContext>>() {}).getOutput();
    }
}
