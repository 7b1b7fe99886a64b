package com.tellario.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;

/**
 * One error with its code and message. The additional props Config is hidden from JSON and
 * travels as its rendered JSON text under additionalPropsValue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidationError {

    private long errorCode;
    private String message;
    private Config additionalProps;

    public ValidationError() {
    }

    public ValidationError(long errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @JsonIgnore
    public Config getAdditionalProps() {
        return additionalProps;
    }

    @JsonIgnore
    public void setAdditionalProps(Config additionalProps) {
        this.additionalProps = additionalProps;
    }

    /**
     * Null when no additional props are set.
     */
    public String getAdditionalPropsValue() {
        return additionalProps == null ? null : additionalProps.root().render(ConfigRenderOptions.concise());
    }

    public void setAdditionalPropsValue(String additionalProps) {
        this.additionalProps = additionalProps == null ? null : ConfigFactory.parseString(additionalProps);
    }
}
