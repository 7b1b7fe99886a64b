/*
 * Lists two execution contexts, WEB and AGENT, with no other members.
 */
package com.tellario.core.model.identity;

public enum AppExecutionContextType {
    WEB,
    AGENT
}
