/*
 * Preview request body identical to PreviewTransformFilterVO, typed separately as its own class.
 */
package com.tellario.spark.model.exec.ws.messaging;

public class PreviewSparkReadFilterObjectsVO  extends PreviewTransformFilterVO {
}
