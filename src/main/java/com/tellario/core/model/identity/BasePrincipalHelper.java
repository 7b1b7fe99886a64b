/*
 * Reads per-request identity and context values that are stored as named properties on the
 * principal returned by BasePrincipal.getCurrent(), and casts each value to its model type.
 * Several getters build on one another: the root DAG context id and the version tag id feed both
 * the versioned base URL and the entity-type decision. Most getters use the current principal
 * directly, so a current principal must exist before they are called. Only the WebSocket header
 * getters and the execution-context getter fall back to defaults when it is absent.
 */
package com.tellario.core.model.identity;

import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.SparkWebVersionedBaseUrl;
import com.tellario.core.model.User;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.context.DAGContext;
import com.tellario.core.model.context.versioning.BaseVersion;
import com.tellario.core.model.context.versioning.VersionedAccessType;
import com.tellario.core.model.enrollment.EntityTypeEnum;
import com.tellario.core.model.org.ApplicationInstance;
import com.tellario.core.model.org.ConsumerApp;
import com.tellario.core.model.org.ConsumerAppType;
import com.tellario.core.model.org.Instance;
import com.tellario.core.model.org.Tenant;
import com.tellario.core.model.ws.messaging.Models;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.NotImplementedException;

public class BasePrincipalHelper {

    /**
     * The cast is unchecked: the caller's type argument T is never compared with the stored
     * message, so a wrong T only shows up later as a ClassCastException where the body is used.
     */
    public static<T extends Models.WebSocketMessageBody> Models.WebSocketMessage<T> getCurrentWSMessage() {
        return (Models.WebSocketMessage<T>)BasePrincipal.getCurrent().getProperty( "spark.core.current_ws_message");
    }

    public static String getCurrentWSMessageConnectionId() {
        return (String)BasePrincipal.getCurrent().getProperty( "spark.core.current_ws_message_connection_id");
    }

    /**
     * Returns "" rather than null when there is no principal, no current message or no header, so
     * callers can use the result without null checks.
     */
    public static String getCurrentWSMessageOperationsKey() {
        if( BasePrincipal.getCurrent() == null) return "";
        Models.WebSocketMessage<Models.WebSocketMessageBody> currentWSMessage = getCurrentWSMessage();
        if( currentWSMessage == null) return "";
        if( currentWSMessage.getWebSocketMessageHeader() == null) return "";
        return currentWSMessage.getWebSocketMessageHeader().getOperationsKey();
    }

    public static String getCurrentWSMessageClientConnectionId() {
        if( BasePrincipal.getCurrent() == null) return "";
        Models.WebSocketMessage<Models.WebSocketMessageBody> currentWSMessage = getCurrentWSMessage();
        if( currentWSMessage == null) return "";
        if( currentWSMessage.getWebSocketMessageHeader() == null) return "";
        return currentWSMessage.getWebSocketMessageHeader().getClientConnectionId();
    }

    /**
     * With no principal, or no stored flag, the context defaults to WEB, so isExecutingInAgent is
     * true only when AGENT was stored explicitly.
     */
    public static AppExecutionContextType getCurrentAppExecutionContextType() {
        BasePrincipal basePrincipal = BasePrincipal.getCurrent();
        if (basePrincipal == null) return AppExecutionContextType.WEB;
        if (!basePrincipal.hasProperty("CURRENT_EXECUTION_WEB_OR_AGENT_KEY")) return AppExecutionContextType.WEB;
        return (AppExecutionContextType) basePrincipal.getProperty("CURRENT_EXECUTION_WEB_OR_AGENT_KEY");

}


    public static boolean isExecutingInAgent() {
        return getCurrentAppExecutionContextType() == AppExecutionContextType.AGENT;
    }

    /**
     * Unlike getCurrentVersionTagId, this does not check for a missing version, so a version must
     * be stored under the current-version key.
     */
    public static Long getCurrentVersionId() {
        BaseVersion currentVersion = getCurrentVersion();
        return currentVersion.getId();
    }

    public static BaseVersion getCurrentVersion() {
        return (BaseVersion) BasePrincipal.getCurrent().getProperty("dagp.user.currentversion");
    }

    /**
     * Reads the raw object stored under the literal key "BITEMPORAL_PROPS" and returns the string
     * that SerDeHelper.getBase64EncodedURLSafe produces from it.
     */
    public static String getBiTemporalProps(){
        return SerDeHelper.getBase64EncodedURLSafe(BasePrincipal.getCurrent().getProperty("BITEMPORAL_PROPS"));
    }

    public static Long getCurrentVersionTagId() {
        BaseVersion currentVersion = (BaseVersion) BasePrincipal.getCurrent().getProperty("dagp.user.currentversion");
        if (currentVersion == null) return null;
        return currentVersion.getVersionTagId();
    }

    public static Long getCurrentRootDAGContextId() {
        DAGContext currentRootDAGContext = getCurrentRootDAGContext();
        if (currentRootDAGContext == null) return null;
        return currentRootDAGContext.getId();
    }

    public static boolean isCurrentRootDAGContextAnAppGroup() {
        throw new NotImplementedException("");
    }
    public static DAGContext getCurrentRootDAGContext() {
        return (DAGContext) BasePrincipal.getCurrent().getProperty("dagp.user.currentdagcontext");
    }

    /**
     * Either id may be null here, because both getters return null when their property is missing.
     */
    public static SparkWebVersionedBaseUrl getSparkWebVersionedBaseUrl() {
        return new SparkWebVersionedBaseUrl(new WebBaseUrl(BasePrincipal.getCurrent().getWebBaseUrl()), getCurrentRootDAGContextId(), getCurrentVersionTagId());
    }

    public static Tenant getCurrentTenant() {
        return (Tenant) BasePrincipal.getCurrent().getProperty("dagp.tenant_id");
    }

    public static ConsumerApp getCurrentConsumerApp() {
        BasePrincipal basePrincipal = BasePrincipal.getCurrent();
        if (basePrincipal.hasProperty("dagp.consumer_app_id")) {
            return (ConsumerApp) basePrincipal.getProperty("dagp.consumer_app_id");
        }
        return null;
    }

    public static User getCurrentUser() {
        return (User) BasePrincipal.getCurrent().getProperty("dagp.user.currentUserId");
    }

    public static Instance getCurrentInstance() {
        return (Instance) BasePrincipal.getCurrent().getProperty("dagp.instance_id");
    }

    /**
     * Returns Object because the stored value is passed through without a cast;
     * VersionedAccessType.UNDEFINED is used only when the key is absent.
     */
    public static Object getCurrentVersionedAccessType() {
        BasePrincipal currentPrincipal = BasePrincipal.getCurrent();
        if(currentPrincipal.hasProperty("VersionedAccessType")) {
            return currentPrincipal.getProperty("VersionedAccessType");
        } else
            return VersionedAccessType.UNDEFINED;
    }

    /**
     * The fully qualified name is needed because this package declares its own PrincipalSession,
     * which would otherwise shadow the model class.
     */
    public static com.tellario.core.model.PrincipalSession getPrincipalSessionFrom(ConsumerApp consumerApp) {
        return new com.tellario.core.model.PrincipalSession(String.valueOf(consumerApp.getInstanceId()), String.valueOf(consumerApp.getId()));
    }

    /**
     * String.valueOf turns a null swlhId into the text "null", not into a null argument.
     */
    public static com.tellario.core.model.PrincipalSession getPrincipalSessionFrom(ConsumerApp consumerApp, Long swlhId) {
        return new com.tellario.core.model.PrincipalSession(String.valueOf(consumerApp.getInstanceId()), String.valueOf(consumerApp.getId()), String.valueOf(swlhId));
    }

    public static boolean isDevelopmentEnvironment() {
        return BasePrincipal.getCurrent().getConsumerAppType() == ConsumerAppType.Development;
    }

    /**
     * The checks run in priority order: a session open to all instances gives TENANT, and then one
     * open to all consumer apps gives INSTANCE. The DAG context and version properties are
     * consulted only after those, and everything else gives CONSUMERAPP.
     */
    public static EntityTypeEnum getCurrentEntityType() {
        com.tellario.core.model.PrincipalSession session = BasePrincipal.getCurrent().getSession();
        if (session.isInstanceForAll()) return EntityTypeEnum.TENANT;
        if (session.isConsumerAppForAll()) return EntityTypeEnum.INSTANCE;
        // Trace: if the context key is present with a null root id, and the version key is present
        // with a null tag id, the result is VERSIONTAG. The same case without the version key, or
        // with a non-null tag id, gives PROJECT. A non-null root id falls through to CONSUMERAPP.
        if (BasePrincipal.getCurrent().hasProperty("dagp.user.currentdagcontext")) {
            if (BasePrincipalHelper.getCurrentRootDAGContextId() == null) {
                if (BasePrincipal.getCurrent().hasProperty("dagp.user.currentversion")) {
                    if (BasePrincipalHelper.getCurrentVersionTagId() == null) {
                        return EntityTypeEnum.VERSIONTAG;
                    }
                }
                return EntityTypeEnum.PROJECT;
            }
        }

        return EntityTypeEnum.CONSUMERAPP;
    }


    public static boolean isSWLHAccess() {
        return BasePrincipal.getCurrent().getSession().isSWLH();
    }

    /**
     * Get the current application instance.
     */
    public static ApplicationInstance getCurrentApplicationInstance() {
        return (ApplicationInstance) BasePrincipal.getCurrent().getProperty("dagp.application_instance");
    }

    /**
     * Get the current application group instance.
     * The application instance's type is expected to expose a method getApplicationGroupInstance(), which is looked up via reflection.
     */
    public static Object getCurrentApplicationGroupInstance() {
        //fetch from current application instance
        //there should be a method called getApplicationGroupInstance of signature void -> ApplicationGroupInstance
        //use reflection

        final Object currentApplicationInstance = getCurrentApplicationInstance();
        // The target type is resolved at run time, so any application instance class with a public
        // no-argument getApplicationGroupInstance works. A current application instance must be
        // stored, because getClass is called on it.
        Method getApplicationGroupInstanceMethod;
        try {
            getApplicationGroupInstanceMethod = currentApplicationInstance.getClass().getMethod("getApplicationGroupInstance");
            return getApplicationGroupInstanceMethod.invoke(currentApplicationInstance);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // A missing method, an access failure and an exception thrown inside the getter are
            // all rethrown as a RuntimeException wrapping the original, so callers need no checked
            // handling.
            throw new RuntimeException(e);
        }
    }

    public static boolean isGraphQLMutation() {
        // The hasProperty test comes first, so an absent flag gives false instead of unboxing a
        // missing property.
        return BasePrincipal.getCurrent().hasProperty("IS_GRAPHQL_MUTATION") && (boolean)BasePrincipal.getCurrent().getProperty("IS_GRAPHQL_MUTATION");
    }
}
