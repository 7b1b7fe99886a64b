/*
 * Represents a labelled affinity, builds it from a Typesafe Config, and tests whether one affinity
 * can serve another by comparing labels.
 */
package com.tellario.core.model.config;

import com.tellario.core.model.BaseCoreEntity;
import com.typesafe.config.Config;

import java.util.List;
import java.util.stream.Collectors;

public class SWLHAffinity implements BaseCoreEntity
{

    public SWLHAffinity()
    {
        this("");
    }

    public SWLHAffinity(String label)
    {
        this.label = label;
    }

    /**
     * A missing label becomes "". If capabilities exists, it is read as an object and each value
     * is unwrapped and cast to String, so a non-string value throws ClassCastException. That path
     * returns a CapabilityBasedSWLHAffinity.
     */
    public static SWLHAffinity fromConfig(final Config config) {
        final String label = config.hasPath("label") ? config.getString("label") : "";
        if (config.hasPath("capabilities")) {
            List<String> capabilities = config.getObject("capabilities").values().stream().map(configValue -> (String)configValue.unwrapped()).collect(Collectors.toList());
            return new CapabilityBasedSWLHAffinity(label, capabilities);
        } else {
            return new SWLHAffinity(label);
        }
    }

    /**
     * Ignores case, so "Spark" serves "spark"; a null requested label gives false.
     */
    public boolean canServe(final SWLHAffinity swlhAffinityBeingAsked) {
        return this.getLabel().equalsIgnoreCase(swlhAffinityBeingAsked.getLabel());
    }

    private    String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
