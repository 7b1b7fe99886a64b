/*
 * Builds affinity descriptors as one-key configs of the form {"label": x} and renders them as
 * concise JSON. getAsAffinityStringIfLabel turns bare labels and brace strings into a
 * parenthesized form.
 */
package com.tellario.util;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigValueFactory;

public class SWLHAffinityUtils {
    public static String DEFAULT_AFFINITY_LABEL = "default";
    /**
     * This works only because static fields initialize in declaration order; placed above
     * DEFAULT_AFFINITY_LABEL, it would see a null label.
     */
    public static String DEFAULT_AFFINITY_STRING = getDefaultAffinityString();

    public static String getDefaultAffinityString() {
        return getAsAffinityString(DEFAULT_AFFINITY_LABEL);
    }

    public static Config getDefaultAsAffinityConfig() {
        return getAsAffinityConfig(DEFAULT_AFFINITY_LABEL);
    }

    public static String getAsAffinityString(String affinityLabel) {
        return getAsAffinityConfig(affinityLabel).root().render(ConfigRenderOptions.concise());
    }

    public static Config getAsAffinityConfig(String affinityLabel) {
        return ConfigFactory.empty().withValue("label", ConfigValueFactory.fromAnyRef(affinityLabel));
    }

    public static String getAsAffinityStringIfLabel(String affinityStringOrLabel) {
        // Any text without "{" counts as a label, so "gpu" becomes {"label":"gpu"} and then
        // ("label":"gpu") after the brace swap.
        if (!affinityStringOrLabel.contains("{")) {
            affinityStringOrLabel = getAsAffinityString(affinityStringOrLabel);
        }
        affinityStringOrLabel = affinityStringOrLabel.replace("{", "(").replace("}", ")");
        return affinityStringOrLabel;
    }
}
