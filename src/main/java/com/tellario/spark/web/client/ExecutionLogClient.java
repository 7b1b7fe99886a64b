package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.exec.ExecutionLog;

/**
 * Client for execution logs on the exec app base path.
 */
public class ExecutionLogClient extends WebClient {

    public ExecutionLogClient(WebBaseUrl webBaseUrl) {
        super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.EXEC_APP_BASE_PATH));
    }

    /**
     * @return the id of the stored log entry
     */
    public Long log(ExecutionLog executionLog) {
        String url = "/execution-log/index";
        return postUrl(url, executionLog, Long.class).getOutput();
    }
}
