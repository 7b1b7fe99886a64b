/*
 * Body with no members of its own beyond the inherited message body.
 */
package com.tellario.spark.model.exec.ws.messaging;

import com.tellario.core.model.ws.messaging.Models;

public class ConsumerAppSWLHReceiverAttachVO  extends Models.WebSocketMessageBody {
}
