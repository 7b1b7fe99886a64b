/*
 * A principal variant that also reports the id of its SWLH host.
 */
package com.tellario.core.model.identity;

public interface SWLHPrincipal extends BasePrincipal {
    Long getSWLHostId();
}
