/*
 * A messaging subscriber that forwards every FilterProgressVO it receives to the peer over the
 * shared launcher WebSocket connection. When debug logging is on, it first prints the object as
 * JSON to stdout.
 */
package cloud.prirolix.spark.launcher.background;

import cloud.prirolix.spark.launcher.LauncherWSConnectionSingleton;

import com.tellario.core.model.Messaging;
import com.tellario.core.model.SerDeHelper;
import com.tellario.spark.model.exec.ws.messaging.FilterProgressVO;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FilterProgressLogger implements Messaging.Subscriber<FilterProgressVO> {
    private static final Logger logger = LogManager.getLogger(FilterProgressLogger.class);
    private final LauncherWSConnectionSingleton webSocketConnectionSingleton;

    /**
     * Package-private constructor, filled in by Guice injection.
     */
    @Inject
    FilterProgressLogger(LauncherWSConnectionSingleton webSocketConnectionSingleton) {
        this.webSocketConnectionSingleton = webSocketConnectionSingleton;
    }

    @Override
    public void update(final FilterProgressVO filterProgressVO) {
        // JSON is printed only at debug level. A serialization error is logged and the send below
        // still happens.
        if (logger.isDebugEnabled()) {
            try {
                System.out.println(SerDeHelper.createObjectMapperV2().writeValueAsString
                        (filterProgressVO));
            } catch (JsonProcessingException e) {
                logger.error(e);
            }
        }
        this.webSocketConnectionSingleton.send(filterProgressVO);
    }
}
