package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;

/**
 * Paths are relative (no leading slash), so the base URL given must end at the REST API root, for
 * example ".../api/".
 */
public class DataBrickClient extends WebClient {

    public DataBrickClient(WebBaseUrl webBaseUrl) {
        super(webBaseUrl);
    }

    /**
     * @param json cluster specification
     * @return json object represented by string
     */
    public String createCluster(String json) {
        String url = "2.0/clusters/create";
        return postUrl(url, json, String.class, null, null).getOutput();
    }

    public String submitOneTimeRun(String json) {
        String url = "2.0/jobs/runs/submit";
        return postUrl(url, json, String.class, null, null).getOutput();
    }

    /**
     * @param runId id of the run to cancel
     * @return json object represented by string
     */
    public String terminateRun(String runId) {
        String url = "2.0/jobs/runs/cancel";
        // runId is concatenated into the JSON as-is, so a quote or backslash in it would break the
        // body.
        String data = "{\"run_id\": \"" + runId + "\" }";
        return postUrl(url, data, String.class, null, null).getOutput();
    }

    /**
     * @param runId id of the run
     * @return run status as a json object represented by string
     */
    public String getRunStatus(String runId) {
        String url = "2.0/jobs/runs/get";
        // run_id goes as a query parameter because this endpoint is a GET.
        return getUrl(url, String.class, getSingleQueryParam("run_id", runId)).getOutput();
    }

    public String getClusterStatus(String clusterId) {
        String url = "2.0/clusters/get";
        return null;
    }

    /**
     * Terminates a cluster with the POST /api/2.0/clusters/delete request.
     *
     * @param clusterId id of the cluster
     * @return json object represented by string
     */
    public String terminateCluster(String clusterId) {
        String url = "2.0/clusters/delete";
        // clusterId is inserted without escaping, in the same way as runId in terminateRun.
        String data = String.format("{\"cluster_id\": \"%s\" }", clusterId);
        return postUrl(url, data, String.class, null, null).getOutput();
    }

    /**
     * Permanently deletes a cluster with the POST /api/2.0/clusters/permanent-delete request.
     *
     * @param clusterId id of the cluster
     * @return json object represented by string
     */
    public String permanentlyDeleteCluster(String clusterId) {
        String url = "2.0/clusters/permanent-delete";
        String data = String.format("{\"cluster_id\": \"%s\" }", clusterId);
        return postUrl(url, data, String.class, null, null).getOutput();
    }

    public String getListOfClusters() {
        String url = "2.0/clusters/list";
        return getUrl(url, String.class, null).getOutput();
    }

    public static void main(String[] args) {
    }
}
