/*
 * Unchecked exception for configuration errors. It declares no constructors, so only the
 * no-argument default one exists.
 */
package com.tellario.aws.configuration;

public class ConfigurationException extends RuntimeException {

}
