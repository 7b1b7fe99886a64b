/*
 * Decides whether one affinity can serve another. When the request has a non-blank label, it uses
 * the inherited case-insensitive label match. Otherwise it compares capability lists.
 * SWLHAffinity.fromConfig builds this type whenever a capabilities entry is present.
 */
package com.tellario.core.model.config;

import java.util.List;

public class CapabilityBasedSWLHAffinity extends SWLHAffinity {

    private List<String> capabilities;

    /**
     * The label is blank, and capabilities stays null until setCapabilities is called.
     */
    public CapabilityBasedSWLHAffinity() {
        super("");
    }

    public CapabilityBasedSWLHAffinity(String label, List<String> capabilities) {
        super(label);
        this.capabilities = capabilities;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public boolean canServe(final SWLHAffinity swlhAffinityBeingAsked) {
        // A non-blank requested label takes priority and capabilities are ignored. A label of only
        // spaces trims to empty and falls through to the capability path.
        if (swlhAffinityBeingAsked.getLabel() != null && !swlhAffinityBeingAsked.getLabel().trim().isEmpty()) {
            return super.canServe(swlhAffinityBeingAsked);
        } else {
            // A plain affinity with a blank label falls back to label comparison. Otherwise this
            // side must hold every requested capability: holding [gpu, spark], a request for [gpu]
            // passes, [gpu, hdfs] fails, and an empty request passes.
            if (!(swlhAffinityBeingAsked instanceof CapabilityBasedSWLHAffinity)) {
                return super.canServe(swlhAffinityBeingAsked);
            }

            // match capabilities
            return this.getCapabilities().containsAll(((CapabilityBasedSWLHAffinity) swlhAffinityBeingAsked).getCapabilities());
        }
    }
}
