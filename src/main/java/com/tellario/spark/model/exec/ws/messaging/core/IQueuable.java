/*
 * Declares an empty marker interface, so implementing it adds no methods or state.
 */
package com.tellario.spark.model.exec.ws.messaging.core;

public interface IQueuable {

}
