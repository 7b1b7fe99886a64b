/*
 * Empty body type whose class selects the registry's /swlh-shutdown-result header.
 */
package com.tellario.spark.model.exec.ws.messaging.command;

import com.tellario.core.model.ws.messaging.Models;

public class SWLHShutDownResultVO extends Models.WebSocketMessageBody {
}
