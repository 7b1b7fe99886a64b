/*
 * Entity with no fields of its own, whose factory builds an instance from a Typesafe Config
 * through the shared BaseCoreEntity.fromConfig helper.
 */
package com.tellario.aws.configuration;

import com.tellario.core.model.BaseCoreEntity;
import com.typesafe.config.Config;

public class OpticloudResponse implements  BaseCoreEntity {
    public static OpticloudResponse fromConfig(Config opticloudResponseAsConfig) {
        OpticloudResponse optiCloudResponse = BaseCoreEntity.fromConfig(opticloudResponseAsConfig, OpticloudResponse.class);
        return optiCloudResponse;
    }
}
