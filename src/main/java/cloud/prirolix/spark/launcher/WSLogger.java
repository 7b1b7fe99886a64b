/*
 * Sends one INFO-level execution log entry to the server through ExecutionLogClient. The entry
 * carries the given message type, the SWLH id parsed from the base URL's session, the current job
 * id and any extra key/value details. Those details are turned into a Config that is attached as
 * additional properties.
 */
package cloud.prirolix.spark.launcher;

import com.tellario.core.model.PrincipalSession;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.exec.ExecutionLog;
import com.tellario.spark.model.exec.LogLevel;
import com.tellario.spark.model.exec.LogMessageType;
import com.tellario.spark.web.client.ExecutionLogClient;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class WSLogger {
    @SafeVarargs
    public static void log(WebBaseUrl webBaseUrl, LogMessageType logMessageType,
            Map.Entry<String, Object>... messageAdditionalDetail) {
        Config additionalProps = getAdditionalProps(messageAdditionalDetail);
        // SWLHP_ID is optional. When it is present, its value must be convertible to a long or
        // getLong throws.
        Long swlhpId = additionalProps.hasPath("SWLHP_ID") ? additionalProps.getLong("SWLHP_ID")
                : null;
        ExecutionLog executionLog = new ExecutionLog(null, getCurrentSWLHId(webBaseUrl),
                swlhpId, LauncherBasePrincipalHelper.getCurrentJobId(), logMessageType.getValue(),
                LogLevel.INFO.getValue(), "");
        executionLog.setAdditionalProps(additionalProps);
        new ExecutionLogClient(webBaseUrl).log(executionLog);
    }

    private static Config getAdditionalProps(
            Map.Entry<String, Object>[] messageAdditionalDetail) {
        // Collectors.toMap throws on a duplicate key or a null value. With no details the map and
        // the resulting Config are empty.
        Map<String, Object> additionalDetailsMap =
                Arrays.stream(messageAdditionalDetail).collect(
                        Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        Config additionalLogProps = ConfigFactory.parseMap(additionalDetailsMap);
        return additionalLogProps;
    }

    private static Long getCurrentSWLHId(WebBaseUrl webBaseUrl) {
        PrincipalSession principalSession = PrincipalSession.parse(webBaseUrl);
        // The assert is checked only when assertions are enabled. Long.valueOf throws
        // NumberFormatException if the session's id is not numeric.
        assert (principalSession.isSWLH());
        String swlhId = principalSession.getSwlhId();
        return Long.valueOf(swlhId);
    }
}
