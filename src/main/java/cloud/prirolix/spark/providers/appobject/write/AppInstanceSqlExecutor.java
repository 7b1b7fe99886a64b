/*
 * Runs an app extension custom script through AppExtensionResourceClient and reports the outcome
 * through two caller-supplied callbacks instead of throwing. Warning messages go to the plain log
 * consumer. A validation error or a generic result error goes to the error consumer together with
 * a matching exception. A null result or a null warning list is recorded only in the class logger.
 */
package cloud.prirolix.spark.providers.appobject.write;

import com.tellario.core.model.ValidationException;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.exec.ws.messaging.AppExtensionCustomScript;
import com.tellario.spark.model.exec.ws.messaging.AppExtensionCustomScriptResult;
import com.tellario.spark.web.client.AppExtensionResourceClient;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppInstanceSqlExecutor {
    private static final Logger logger = LogManager.getLogger(AppInstanceSqlExecutor.class);
    /**
     * Receives progress and warning lines. agentErrorLogger receives a message plus the exception
     * built for it.
     */
    protected final Consumer<String> agentLogger;
    protected final BiConsumer<String, Throwable> agentErrorLogger;

    public AppInstanceSqlExecutor(Consumer<String> agentLogger, BiConsumer<String, Throwable> agentErrorLogger) {
        this.agentLogger = agentLogger;
        this.agentErrorLogger = agentErrorLogger;
    }

    public void executeAppExtensionScript(AppExtensionCustomScript appExtensionCustomScript, WebBaseUrl webBaseUrl) {
        AppExtensionResourceClient client = new AppExtensionResourceClient(webBaseUrl);
        executeAppExtensionScript(appExtensionCustomScript, client);
    }

    public void executeAppExtensionScript(AppExtensionCustomScript appExtensionCustomScript) {
        // Same as the URL overload, but builds the client with its no-argument constructor.
        AppExtensionResourceClient client = new AppExtensionResourceClient();
        executeAppExtensionScript(appExtensionCustomScript, client);
    }
    
    private void executeAppExtensionScript(AppExtensionCustomScript appExtensionCustomScript, AppExtensionResourceClient client) {
        // The lambda is given to the client as a callback, and the client decides when to invoke
        // it. Each invocation adds a waiting line to the agent log.
        AppExtensionCustomScriptResult appExtensionCustomScriptResult = client.executeCustomScript(appExtensionCustomScript, () -> {
            agentLogger.accept("Waiting for sql execution output");
        });

        if (appExtensionCustomScriptResult == null)
            logger.error("The response to the call client.executeCustomScript was null");
        else if (appExtensionCustomScriptResult.getWarningMessages() == null)
            logger.error("response.getWarningMessages() is null");

        if (appExtensionCustomScriptResult != null && appExtensionCustomScriptResult.getWarningMessages() != null)
            appExtensionCustomScriptResult.getWarningMessages().forEach(agentLogger);

        // Validation errors take precedence: when both flags are set, only the validation error is
        // reported. Neither branch throws, so a failed script returns normally to the caller.
        if (appExtensionCustomScriptResult != null && appExtensionCustomScriptResult.isValidationError())
            agentErrorLogger.accept(appExtensionCustomScriptResult.getValidationErrorCollection().toString(), new ValidationException(appExtensionCustomScriptResult.getValidationErrorCollection()));
        else if (appExtensionCustomScriptResult != null && appExtensionCustomScriptResult.isResultErrored())
            agentErrorLogger.accept(appExtensionCustomScriptResult.getThrowableGenericErrorMessage(), new RuntimeException(appExtensionCustomScriptResult.getThrowableGenericErrorMessage()));
    }
}
