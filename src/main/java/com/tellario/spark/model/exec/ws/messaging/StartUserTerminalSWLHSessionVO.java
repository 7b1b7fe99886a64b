/*
 * Empty body type; its class alone selects the registry's /start-user-swlh-terminal header.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class StartUserTerminalSWLHSessionVO extends Models.WebSocketMessageBody {
}
