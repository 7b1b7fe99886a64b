/*
 * Holds the command-line options for the launch command, parsed by JCommander with "=" between
 * name and value, as in -token=value and -label=value.
 */
package cloud.prirolix.spark.launcher;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.tellario.core.model.ImmutableWebBaseUrl;
import com.tellario.spark.web.client.LoginResourceClient;

/**
 * Specify JCommander params for long running streaming job command
 */
@Parameters(separators = "=", commandDescription = "Run long running streaming job that accesses jobs over a websocket streaming receiver")
public class StreamingRunnerCommand {
    /**
     * TokenConverter turns the token text into an ImmutableWebBaseUrl during parsing; the field
     * stays null when the option is not given.
     */
    @Parameter(names = {"-token"},
            converter = TokenConverter.class,
            description = "In case of a polling spark web launcher, a token to register the launcher with the appropriate instance and/or consumer app.")
    private ImmutableWebBaseUrl webBaseUrl;

    /**
     * Defaults to an empty string; SWLHExecutionContext.attach replaces a blank label with the
     * server's label for SWLH sessions.
     */
    @Parameter(names = {"-label"}, description = "A label for the spark web launcher host/remote agent. This label must be configured in the remote agent configuration")
    private String affinityLabel = "";

    public ImmutableWebBaseUrl getWebBaseUrl() {
        return webBaseUrl;
    }

    public String getAffinityLabel() {
        return affinityLabel;
    }

    public String getCommandName() {
        return "launch";
    }

    public void refreshAuthToken() {
        // Without a token there is nothing to refresh; otherwise the field takes the refreshed
        // URL.
        if (webBaseUrl == null) return;
        this.webBaseUrl = LoginResourceClient.refreshAuthToken(this.webBaseUrl);
    }
}
