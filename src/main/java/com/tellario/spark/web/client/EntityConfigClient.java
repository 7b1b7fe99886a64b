package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

/**
 * Client for entity configs on the orgs app base path of the current principal.
 */
public class EntityConfigClient extends WebClient {

    public EntityConfigClient() {
        super(WebBaseUrl.ORGS_APP_BASE_PATH);
    }

    /**
     * The server returns the effective config for the label as HOCON/JSON text; a null label sends
     * no label parameter.
     */
    public Config getCurrentEffectiveLabeledConfig(String label) {
        String url = "/entity-config/labeled/current/effective";
        String effectiveConfig = getUrl(url, String.class, getSingleQueryParam("label", label)).getOutput();
        return ConfigFactory.parseString(effectiveConfig);
    }
}
