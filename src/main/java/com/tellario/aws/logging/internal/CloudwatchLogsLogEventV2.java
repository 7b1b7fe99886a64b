/*
 * Declares an empty public class with no fields or methods.
 */
package com.tellario.aws.logging.internal;

public class CloudwatchLogsLogEventV2 {
}
