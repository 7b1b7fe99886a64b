/*
 * Carries the result of attaching a launcher host as one value object: the host entity, a reissued
 * token string and a list of access token strings. The full constructor stores what it is given.
 * The no-argument constructor, used with the setters, lets a framework fill the fields one by one.
 */
package com.tellario.spark.model.exec;

import java.util.List;

public class SparkWebLauncherHostAttachResultVO {
    private SparkWebLauncherHost sparkWebLauncherHost;
    private String reissuedSWLHToken;
    /**
     * The list reference is stored and returned as is, so callers of the getter share the same
     * list instance.
     */
    private List<String> accessToken;

    public SparkWebLauncherHostAttachResultVO() {
    }

    public SparkWebLauncherHostAttachResultVO(SparkWebLauncherHost sparkWebLauncherHost, String reissuedSWLHToken, List<String> accessToken) {
        this.sparkWebLauncherHost = sparkWebLauncherHost;
        this.reissuedSWLHToken = reissuedSWLHToken;
        this.accessToken = accessToken;
    }

    public SparkWebLauncherHost getSparkWebLauncherHost() {
        return sparkWebLauncherHost;
    }

    public void setSparkWebLauncherHost(SparkWebLauncherHost sparkWebLauncherHost) {
        this.sparkWebLauncherHost = sparkWebLauncherHost;
    }

    public String getReissuedSWLHToken() {
        return reissuedSWLHToken;
    }

    public void setReissuedSWLHToken(String reissuedSWLHToken) {
        this.reissuedSWLHToken = reissuedSWLHToken;
    }

    public List<String> getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(List<String> accessToken) {
        this.accessToken = accessToken;
    }
}
