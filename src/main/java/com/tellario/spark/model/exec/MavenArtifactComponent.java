/*
 * Holds an artifact path together with its raw bytes. The getter returns the stored array itself,
 * so a caller that changes it also changes this object's content.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.Entity;

public class MavenArtifactComponent extends Entity {

    private String artifactPath;
    private byte[] artifactContent;

    public MavenArtifactComponent(String artifactPath, byte[] artifactContent) {
        this.artifactPath = artifactPath;
        this.artifactContent = artifactContent;
    }

    public String getArtifactPath() {
        return artifactPath;
    }

    public void setArtifactPath(String artifactPath) {
        this.artifactPath = artifactPath;
    }

    public byte[] getArtifactContent() {
        return artifactContent;
    }

    public void setArtifactContent(byte[] artifactContent) {
        this.artifactContent = artifactContent;
    }
}
