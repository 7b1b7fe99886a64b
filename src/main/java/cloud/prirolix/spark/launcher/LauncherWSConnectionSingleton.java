/*
 * Sends a WebSocket message after enriching it from the current principal. For a versioned Spark
 * base URL it copies selected request headers into the message's query parameters and, for
 * versioned bodies, fills in version, root DAG context and version tag ids. For job-execution
 * bodies it copies the job and execute type from the job currently running. The enriched body then
 * goes to the injected WebSocketConnectionSingleton. A current BasePrincipal is required, because
 * its base URL is read without a null check.
 */
package cloud.prirolix.spark.launcher;

import com.tellario.core.model.SparkWebVersionedBaseUrl;
import com.tellario.core.model.VersionContextForClient;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.context.versioning.VersionedAccessType;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.identity.BasePrincipalHelper;
import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.SparkJobVO;
import com.tellario.spark.model.exec.ws.messaging.JobExecutingMessageBody;
import com.tellario.spark.model.exec.ws.messaging.VersionedWebSocketMessageBody;
import com.tellario.websocket.WebSocketConnectionSingleton;
import com.google.inject.Inject;

public class LauncherWSConnectionSingleton {

    private final WebSocketConnectionSingleton webSocketConnectionSingleton;

    @Inject
    public LauncherWSConnectionSingleton(WebSocketConnectionSingleton webSocketConnectionSingleton) {
        this.webSocketConnectionSingleton = webSocketConnectionSingleton;
    }

    public <T extends Models.WebSocketMessageBody> void send(T messageBody) {

        WebBaseUrl webBaseUrl = BasePrincipal.getCurrent().getWebBaseUrl();

        // With assertions enabled, a versioned body sent under a non-versioned base URL fails
        // here; with assertions off, it is sent without version fields.
        assert !(messageBody instanceof VersionedWebSocketMessageBody) || (webBaseUrl instanceof SparkWebVersionedBaseUrl);

        if (webBaseUrl instanceof SparkWebVersionedBaseUrl) {

            SparkWebVersionedBaseUrl sparkWebVersionedBaseUrl = (SparkWebVersionedBaseUrl) webBaseUrl;

            // Carry selected request headers over as query params of the message
            if (webBaseUrl.getHeaders().containsKey("biTemporalProps")) {
                // Each header is copied only when present, and the cast requires its value to be a
                // String.
                messageBody.getQueryParams().put("biTemporalProps", (String) webBaseUrl.getHeaders().get("biTemporalProps"));
            }
            if (webBaseUrl.getHeaders().containsKey("timeLabel")) {
                messageBody.getQueryParams().put("timeLabel", (String) webBaseUrl.getHeaders().get("timeLabel"));
            }

            if (webBaseUrl.getHeaders().containsKey("currentJobId")) {
                messageBody.getQueryParams().put("currentJobId", (String) webBaseUrl.getHeaders().get("currentJobId"));
            }

            if (messageBody instanceof VersionedWebSocketMessageBody) {
                VersionContextForClient versionContextForClient = ((VersionedWebSocketMessageBody) messageBody);
                // Raw version-id access wins and uses the principal's own version id. Otherwise
                // the URL's id is copied only when positive, so a null, 0 or negative URL id
                // leaves the body's existing version id untouched.
                if ((BasePrincipal.getCurrent() != null) && (BasePrincipalHelper.getCurrentVersionedAccessType() == VersionedAccessType.RAW_VERSION_ID_BASED)){
                    versionContextForClient.setVersionId(BasePrincipalHelper.getCurrentVersionId());
                }else {
                    if ((sparkWebVersionedBaseUrl.getVersionId() != null) && (sparkWebVersionedBaseUrl.getVersionId() > 0)){
                        versionContextForClient.setVersionId(sparkWebVersionedBaseUrl.getVersionId());
                    }

                }
                // Root DAG context id and version tag id are copied unconditionally, null values
                // included.
                versionContextForClient.setRootDAGContextId(sparkWebVersionedBaseUrl.getRootDAGContextId());
                versionContextForClient.setVersionTagId(sparkWebVersionedBaseUrl.getVersionTagId());
            }

        }

        JobExecutingMessageBody currentExecutingJobMessage = LauncherBasePrincipalHelper.getCurrentExecutingJobMessage();

        if (messageBody instanceof JobExecutingMessageBody){
            // Outside an executing job nothing is overwritten, and the body keeps whatever job it
            // was built with.
            if (currentExecutingJobMessage != null) {
                SparkJobVO currentExecutingJobVO = currentExecutingJobMessage.getJobVO();
                ((JobExecutingMessageBody) messageBody).setJobVO(currentExecutingJobVO);
                ((JobExecutingMessageBody) messageBody).setExecuteJobVOType(currentExecutingJobMessage.getExecuteJobVOType());
            }
        }

        webSocketConnectionSingleton.send(messageBody);
    }
}
