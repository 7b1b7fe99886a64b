/*
 * Empty body type; its class alone selects the registry's /start-user-terminal header.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class StartUserTerminalSessionVO extends Models.WebSocketMessageBody {
}
