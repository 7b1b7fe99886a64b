/*
 * Declares another WebSocketMessageBody subtype that has no members beyond those of its base.
 */
package com.tellario.spark.model.exec.ws.messaging.status;

import com.tellario.core.model.ws.messaging.Models;

public class SWLHStatusCheckVO extends Models.WebSocketMessageBody {
	
	

}
