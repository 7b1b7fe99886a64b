/*
 * Provides static accessors over properties kept on the current BasePrincipal: the executing job
 * message, the pipeline configuration as table rows, the filter resolution key and the root DAG
 * context id. The job and pipeline getters tolerate a missing principal by returning null or an
 * empty Config. The filter-key, update and root-DAG methods call BasePrincipal.getCurrent()
 * without a null check, so they need a principal to be set.
 */
package cloud.prirolix.spark.launcher;

import com.tellario.core.model.SparkWebVersionedBaseUrl;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.spark.model.exec.SparkJobVO;
import com.tellario.spark.model.exec.ws.messaging.ExecuteJobVOType;
import com.tellario.spark.model.exec.ws.messaging.JobExecutingMessageBody;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class LauncherBasePrincipalHelper {

    public static JobExecutingMessageBody getCurrentExecutingJobMessage() {
        if (BasePrincipal.getCurrent() == null){
            return null;
        }
        return (JobExecutingMessageBody)BasePrincipal.getCurrent().getProperty("CURRENT_EXECUTING_JOB");
    }

    public static SparkJobVO getCurrentExecutingJob() {
        if (BasePrincipal.getCurrent() == null){
            return null;
        }

        JobExecutingMessageBody jobExecutingMessageBody = getCurrentExecutingJobMessage();

        // Only a JOB_DEFINITION message yields a job; any other execute type gives null even
        // though a message exists.
        if ((jobExecutingMessageBody != null) && (jobExecutingMessageBody.getExecuteJobVOType() == ExecuteJobVOType.JOB_DEFINITION)){
            return jobExecutingMessageBody.getJobVO();
        }

        return null;
    }

    public static Long getCurrentJobId(){
        JobExecutingMessageBody jobExecutingMessageBody = getCurrentExecutingJobMessage();
        if (jobExecutingMessageBody == null){
            return null;
        }

        // Same rule as getCurrentExecutingJob: no message, or a non-definition type, means no job
        // id.
        if (jobExecutingMessageBody.getExecuteJobVOType() != ExecuteJobVOType.JOB_DEFINITION){
            return null;
        }
        return jobExecutingMessageBody.getJobVO().getJobId();
    }

    public static String getCurrentFilterResolutionKey() {
        if (!BasePrincipal.getCurrent().hasProperty("spark.core.current_filter_resolution_key")){
             // Without a resolution key the suffix is empty, so the two key builders below fall
             // back to their bare prefixes.
             return "";
        }
        return (String) BasePrincipal.getCurrent().getProperty("spark.core.current_filter_resolution_key");
    }

    public static String getCurrentWsPersistedFiltersKey() {
        // Appending the resolution key gives each resolution its own property name; for example,
        // key "A" yields "spark.core.current_ws_message_persisted_filtersA".
        return "spark.core.current_ws_message_persisted_filters"+getCurrentFilterResolutionKey();
    }

    public static String getCurrentWsFiltersKey() {
        return "spark.core.current_ws_message_filters"+getCurrentFilterResolutionKey();
    }

    public static Config getCurrentPipelineConfTableRows(){
        if (BasePrincipal.getCurrent() == null){
            // A missing principal or property both give an empty Config, so callers never receive
            // null here.
            return ConfigFactory.empty();
        }
        if (!BasePrincipal.getCurrent().hasProperty("CURRENT_PIPELINE_CONF_AS_TABLE_ROWS")){
            return ConfigFactory.empty();
        }
        return (Config)BasePrincipal.getCurrent().getProperty("CURRENT_PIPELINE_CONF_AS_TABLE_ROWS");
    }

    /**
     * Overwrites the property that getCurrentPipelineConfTableRows reads, for the current
     * principal only.
     */
    public static void updateCurrentPipelineConfTableRows(Config pipelineConfAsTableRows){
        BasePrincipal.getCurrent().setProperty("CURRENT_PIPELINE_CONF_AS_TABLE_ROWS", pipelineConfAsTableRows);
    }

    public static Long getCurrentRootDAGContextId() {
        BasePrincipal basePrincipal = BasePrincipal.getCurrent();
        WebBaseUrl webBaseUrl = basePrincipal.getWebBaseUrl();
        // Only a versioned Spark base URL carries a root DAG context id; any other WebBaseUrl
        // gives null.
        if (webBaseUrl instanceof SparkWebVersionedBaseUrl){
            return ((SparkWebVersionedBaseUrl)webBaseUrl).getRootDAGContextId();
        }
        return null;
    }
}
