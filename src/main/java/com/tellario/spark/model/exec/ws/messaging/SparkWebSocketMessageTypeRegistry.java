/*
 * Maps each message body class to a fixed header of three strings, held in one static map. A
 * static initializer fills it with this module's entries. Each constructor then merges in the
 * entries from the base registry. Requests sent under "/user-terminal", such as the status check
 * and shutdown, are paired with results under "/user-remote-agent". Every entry uses "/job-stream"
 * as its third value, except the two app object and custom script entries, which use "/app-api".
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;
import com.tellario.spark.model.exec.ws.messaging.command.SWLHShutDownResultVO;
import com.tellario.spark.model.exec.ws.messaging.command.SWLHShutdownCommandVO;
import com.tellario.spark.model.exec.ws.messaging.status.SWLHStatusCheckVO;
import com.tellario.spark.model.exec.ws.messaging.status.SWLHStatusVO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SparkWebSocketMessageTypeRegistry extends Models.BaseWebSocketMessageTypeRegistry {
    /**
     * Static and shared by every instance, so a merge done by one constructor, or a change made
     * through getMessageTypes, is seen by all of them. Being a ConcurrentHashMap, it rejects null
     * keys and values.
     */
    private static final ConcurrentMap<Class<? extends Models.WebSocketMessageBody>,Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed> messageTypes = new ConcurrentHashMap<>();

    static {
        // Each class here is distinct and the map starts empty, so put and the putIfAbsent calls
        // below give the same result during this block.
        messageTypes.put(FilterSchemaVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/receive-schema","/user-remote-agent","/job-stream"));
        messageTypes.put(PreviewTransformResultVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/receive-result","/user-remote-agent","/job-stream"));
        messageTypes.put(PreviewTransformFilterVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/preview-filter","/user-terminal","/job-stream"));
        messageTypes.put(SWLHSparkStreamingReceiverAttachVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/agent-attach","/remote-agent","/job-stream"));
        messageTypes.put(Models.PingPongSWLH.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/agent-ping-pong","/remote-agent","/job-stream"));
        messageTypes.put(StartUserTerminalSessionVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/start-user-terminal","/user-terminal","/job-stream"));
        messageTypes.put(StartUserTerminalSWLHSessionVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/start-user-swlh-terminal","/user-remote-agent","/job-stream"));

        // putIfAbsent keeps the first header stored for a class; it only differs from put if the
        // same class is registered twice.
        messageTypes.putIfAbsent(ConsumerAppSWLHReceiverAttachVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/ca-agent-attach","/remote-agent","/job-stream"));
        messageTypes.putIfAbsent(Models.PingPongSWLHP.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/ca-agent-ping-pong","/remote-agent","/job-stream"));


        messageTypes.putIfAbsent(ExecuteJobVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/execute-job","/user-terminal","/job-stream"));

        messageTypes.putIfAbsent(ExecuteJobProgressUpdateVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/execute-job-progress-update","/user-remote-agent","/job-stream"));

        messageTypes.putIfAbsent(PreviewSparkReadFilterObjectsVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/read-objects","/user-terminal","/job-stream"));
        messageTypes.putIfAbsent(PreviewSparkReadFilterObjectsResultVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/receive-objects","/user-remote-agent","/job-stream"));
        messageTypes.putIfAbsent(FilterProgressVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/filter-progress","/user-remote-agent","/job-stream"));
        // The two app entries use "/app-api" as the third value where the others use
        // "/job-stream".
        messageTypes.putIfAbsent(AppObjectReadVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/read-app-object-part","/remote-agent","/app-api"));
        messageTypes.putIfAbsent(AppExtensionCustomScript.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/execute-custom-script","/remote-agent","/app-api"));

        messageTypes.putIfAbsent(SWLHStatusCheckVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/swlh-status-check","/user-terminal","/job-stream"));
        messageTypes.putIfAbsent(SWLHStatusVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/swlh-status-result","/user-remote-agent","/job-stream"));

        messageTypes.putIfAbsent(SWLHShutdownCommandVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/swlh-shutdown","/user-terminal","/job-stream"));
        messageTypes.putIfAbsent(SWLHShutDownResultVO.class,
                new Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed("/swlh-shutdown-result","/user-remote-agent","/job-stream"));

    }

    /**
     * putAll overwrites, so a base entry for a class already registered above replaces this
     * module's header. Every new instance repeats the merge into the shared static map.
     */
    public SparkWebSocketMessageTypeRegistry() {
        messageTypes.putAll(super.getMessageTypes());
    }

    /**
     * Returns the live shared map itself rather than a copy.
     */
    @Override
    public Map<Class<? extends Models.WebSocketMessageBody>,Models.WebSocketMessageHeader.WebSocketMessageHeaderFixed > getMessageTypes() {
        return messageTypes;
    }
}
