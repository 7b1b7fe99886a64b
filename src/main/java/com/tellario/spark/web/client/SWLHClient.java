package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.exec.SWLHPConfigurationContextVO;
import com.tellario.spark.model.exec.SparkWebLauncherHost;
import com.tellario.spark.model.exec.SparkWebLauncherHostAttachResultVO;
import com.tellario.spark.model.exec.SparkWebLauncherHostWebProcess;

/**
 * Client for the spark web launcher host (SWLH) and its processes, on the exec app base path.
 */
public class SWLHClient extends WebClient {

    public SWLHClient() {
        super(WebBaseUrl.EXEC_APP_BASE_PATH);
    }

    public SWLHClient(WebBaseUrl webBaseUrl) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.EXEC_APP_BASE_PATH));
    }

    /**
     * Attaches the host behind the current token. No request body is sent; a null label sends no
     * affinityLabel at all, and a blank one leaves the choice of label to the server.
     */
    public SparkWebLauncherHostAttachResultVO attachAndGetAccessTokens(String affinityLabel) {
        String url = "/swlh/attach";
        return postUrl(url, null, SparkWebLauncherHostAttachResultVO.class, null,
                getSingleQueryParam("affinityLabel", affinityLabel)).getOutput();
    }

    public SWLHPConfigurationContextVO attachExistingHostProcessForConsumerApp(SparkWebLauncherHostWebProcess sparkWebLauncherHostWebProcess) {
        String url = "/swlh/process/attach";
        return postUrl(url, sparkWebLauncherHostWebProcess, SWLHPConfigurationContextVO.class).getOutput();
    }

    /**
     * @return the number of hosts updated
     */
    public int updateExistingHostStatus(SparkWebLauncherHost sparkWebLauncherHost) {
        String url = "/swlh/status";
        return postUrl(url, sparkWebLauncherHost, Integer.class).getOutput();
    }
}
