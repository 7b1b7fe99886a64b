/*
 * Describes one web process running on a launcher host, and the commands that can be sent to it,
 * in a shape Jackson can map. The status enum, the timestamp and the Typesafe Config
 * identification are hidden from JSON. They are exposed instead as int codes, ISO text and
 * rendered config text through paired Value or String accessors. SWLHPCommand records a command
 * aimed at a host or at a host process. Three enums give each command field an int code, with a
 * static lookup map that the Value setters use to turn codes back into constants.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.Entity;
import com.tellario.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;

public class SparkWebLauncherHostWebProcess extends Entity {
    // this is the process base URL.
    private String sparkWebLauncherBaseUrl;

    private Long consumerAppId;

    private long swlhId;

    private SparkWebLauncherHost.SWLHStatus swlhStatus;

    private OffsetDateTime currentStatusUpdatedOn;

    private String affinityLabel;

    // details to identify the process uniquely given a swlhid
    @JsonIgnore
    private Config hostProcessIdentification = ConfigFactory.empty();

    public SparkWebLauncherHostWebProcess() {
    }
    /**
     * Takes the status as its int code and the identification as config text, and converts both
     * through the Value setters. The identification parse merges into the empty config the field
     * starts with. The host reference is not set here, so getAffinityLabel returns null until
     * setSparkWebLauncherHost is called.
     */
    public SparkWebLauncherHostWebProcess(Long id, String sparkWebLauncherBaseUrl, Long consumerAppId, long swlhId, int swlhStatus, OffsetDateTime currentStatusUpdatedOn, String hostProcessIdentification) {
        super(id);
        this.sparkWebLauncherBaseUrl = sparkWebLauncherBaseUrl;
        this.consumerAppId = consumerAppId;
        this.swlhId = swlhId;
        setSwlhStatusValue(swlhStatus);
        this.currentStatusUpdatedOn = currentStatusUpdatedOn;
        setHostProcessIdentificationValue(hostProcessIdentification);

    }

    public String getSparkWebLauncherBaseUrl() {
        return sparkWebLauncherBaseUrl;
    }

    public void setSparkWebLauncherBaseUrl(String sparkWebLauncherBaseUrl) {
        this.sparkWebLauncherBaseUrl = sparkWebLauncherBaseUrl;
    }

    public long getSwlhId() {
        return swlhId;
    }

    public void setSwlhId(long swlhId) {
        this.swlhId = swlhId;
    }

    public Long getConsumerAppId() {
        return consumerAppId;
    }

    public void setConsumerAppId(Long consumerAppId) {
        this.consumerAppId = consumerAppId;
    }

    /**
     * Needs a status to have been set first. With none, getValue is called on null and a
     * NullPointerException is thrown.
     */
    public int getSwlhStatusValue() {
        return swlhStatus.getValue();
    }

    /**
     * The int-to-enum conversion is done by SWLHStatus.valueOf(int) on the host class. JSON reads
     * and writes the status through this pair as swlhStatusValue.
     */
    public void setSwlhStatusValue(int swlhStatus) {
        setSwlhStatus(SparkWebLauncherHost.SWLHStatus.valueOf(swlhStatus));
    }

    @JsonIgnore
    public SparkWebLauncherHost.SWLHStatus getSwlhStatus() {
        return swlhStatus;
    }

    @JsonIgnore
    public void setSwlhStatus(SparkWebLauncherHost.SWLHStatus swlhStatus) {
        this.swlhStatus = swlhStatus;
    }

    /**
     * Serialized under currentStatusUpdatedOn as ISO-8601 text from OffsetDateTime.toString. A
     * missing timestamp becomes an empty string rather than null.
     */
    @JsonProperty("currentStatusUpdatedOn")
    public String getCurrentStatusUpdatedOnString() {
        if (currentStatusUpdatedOn == null) {
            return "";
        }
        return currentStatusUpdatedOn.toString();
    }

    @JsonIgnore
    public OffsetDateTime getCurrentStatusUpdatedOn() {
        return currentStatusUpdatedOn;
    }

    public void setCurrentStatusUpdatedOn(OffsetDateTime currentStatusUpdatedOn) {
        this.currentStatusUpdatedOn = currentStatusUpdatedOn;
    }

    /**
     * Reverses the getter. Null or empty input leaves the current value unchanged instead of
     * clearing it, so an empty string written by the getter reads back as no change. Non-empty
     * text must be an ISO-8601 offset date-time, or OffsetDateTime.parse throws
     * DateTimeParseException.
     */
    @JsonProperty("currentStatusUpdatedOn")
    public void setCurrentStatusUpdatedOnString(String strCurrentStatusUpdatedOn) {
        if (!(StringUtils.isNullOrEmpty(strCurrentStatusUpdatedOn))) {
            OffsetDateTime currentStatusUpdatedOn = OffsetDateTime.parse(strCurrentStatusUpdatedOn);
            setCurrentStatusUpdatedOn(currentStatusUpdatedOn);
        }
    }

    /**
     * Renders the identification as JSON text without comments or origin details, but with line
     * breaks and indentation. The starting empty config renders as an empty object.
     */
    public String getHostProcessIdentificationValue() {
        return getHostProcessIdentification()
                .root()
                .render(ConfigRenderOptions.concise().setFormatted(true));
    }

    /**
     * Parses the text as HOCON and layers it over the current config with withFallback, so keys in
     * the new text win and keys found only in the old config are kept. For example, current
     * {pid=1, node=a} plus "pid=2" gives {pid=2, node=a}. Keys cannot be removed this way. Null is
     * ignored, and text that does not parse throws a ConfigException.
     */
    public void setHostProcessIdentificationValue(String hostIdentificationValue) {
        if (hostIdentificationValue != null) {
            setHostProcessIdentification(ConfigFactory
                    .parseString(hostIdentificationValue)
                    .withFallback(this.getHostProcessIdentification())
            );
        }
    }

    @JsonIgnore
    public Config getHostProcessIdentification() {
        return hostProcessIdentification;
    }

    /**
     * Replaces the config as a whole, unlike the Value setter, which merges. JSON goes through the
     * Value pair instead.
     */
    @JsonIgnore
    public void setHostProcessIdentification(Config hostProcessIdentification) {
        this.hostProcessIdentification = hostProcessIdentification;
    }

    // this property points to the sparkWebLauncherHost for which this sparkWebLauncherHostProcess is running.
// we use this to be used as a reference object
    private SparkWebLauncherHost sparkWebLauncherHost;

    /**
     * Reads the label from the linked host rather than from the affinityLabel field, and returns
     * null when no host is linked.
     */
    public String getAffinityLabel() {
        if (sparkWebLauncherHost == null) {
            return null;
        }
        return sparkWebLauncherHost.getAffinityLabel();
    }

    public SparkWebLauncherHost getSparkWebLauncherHost() {
        return sparkWebLauncherHost;
    }

    public void setSparkWebLauncherHost(SparkWebLauncherHost sparkWebLauncherHost) {
        this.sparkWebLauncherHost = sparkWebLauncherHost;
    }

    /**
     * swlhPId names the target process and swlhId its host; swlhCommandForEntity says which of the
     * two the command addresses. The status starts as WAITING, so a new command needs no explicit
     * status.
     */
    public static class SWLHPCommand extends Entity {
        private Long swlhPId;
        private Long swlhId;
        private SWLHCommandForEntity swlhCommandForEntity;
        private SWLHCommandType swlhCommandType;
        private SWLHCommandStatus swlhCommandStatus = SWLHCommandStatus.WAITING;

        public SWLHPCommand() {
        }

        /**
         * Each int code is turned into an enum constant through that enum's lookup. An unknown
         * code stores null, and the matching Value getter then throws NullPointerException.
         */
        public SWLHPCommand(Long id, Long swlhpId, Long swlhId, int swlhCommandType, int swlhCommandStatus, int swlhCommandForEntity) {
            super(id);
            swlhPId = swlhpId;
            this.swlhId = swlhId;
            setSwlhCommandForEntityValue(swlhCommandForEntity);
            setSwlhCommandTypeValue(swlhCommandType);
            setSwlhCommandStatusValue(swlhCommandStatus);
        }

        public Long getSwlhPId() {
            return swlhPId;
        }

        public void setSwlhPId(Long swlhPId) {
            this.swlhPId = swlhPId;
        }

        public Long getSwlhId() {
            return swlhId;
        }

        public void setSwlhId(Long swlhId) {
            this.swlhId = swlhId;
        }

        @JsonIgnore
        public SWLHCommandForEntity getSwlhCommandForEntity() {
            return swlhCommandForEntity;
        }

        @JsonIgnore
        public void setSwlhCommandForEntity(SWLHCommandForEntity swlhCommandForEntity) {
            this.swlhCommandForEntity = swlhCommandForEntity;
        }

        public int getSwlhCommandForEntityValue() {
            return this.swlhCommandForEntity.getValue();
        }

        public void setSwlhCommandForEntityValue(int swlhCommandForEntity) {
            setSwlhCommandForEntity(SWLHCommandForEntity.valueOf(swlhCommandForEntity));
        }

        @JsonIgnore
        public SWLHCommandType getSwlhCommandType() {
            return swlhCommandType;
        }

        @JsonIgnore
        public void setSwlhCommandType(SWLHCommandType swlhCommandType) {
            this.swlhCommandType = swlhCommandType;
        }

        /**
         * Reads through the getter rather than the field, unlike the other two Value getters. The
         * null rule is the same.
         */
        public int getSwlhCommandTypeValue() {
            return this.getSwlhCommandType().getValue();
        }

        public void setSwlhCommandTypeValue(int swlhCommandType) {
            setSwlhCommandType(SWLHCommandType.valueOf(swlhCommandType));
        }

        @JsonIgnore
        public SWLHCommandStatus getSwlhCommandStatus() {
            return swlhCommandStatus;
        }

        @JsonIgnore
        public void setSwlhCommandStatus(SWLHCommandStatus swlhCommandStatus) {
            this.swlhCommandStatus = swlhCommandStatus;
        }

        public int getSwlhCommandStatusValue() {
            return swlhCommandStatus.getValue();
        }

        public void setSwlhCommandStatusValue(int swlhCommandStatus) {
            setSwlhCommandStatus(SWLHCommandStatus.valueOf(swlhCommandStatus));
        }
    }

    /**
     * Which kind of entity a command targets, with stored codes 1 and 2.
     */
    public enum SWLHCommandForEntity {
        SWLH(1), // Spark Web Launcher Host
        SWLHP(2); // Spark WebLauncher Host Process (process of the swlh, a swlh might have multiple process attached)

        /**
         * A raw map from Integer code to constant, filled once in the static block after all
         * constants exist. The int key is autoboxed on both put and get.
         */
        private static Map map = new HashMap();

        static {
            for (SWLHCommandForEntity swlhCommandForEntity : SWLHCommandForEntity.values()) {
                map.put(swlhCommandForEntity.value, swlhCommandForEntity);
            }
        }

        /**
         * Overloads the built-in valueOf(String) with a lookup by code. valueOf(2) gives SWLHP,
         * and a code with no constant gives null.
         */
        public static SWLHCommandForEntity valueOf(int swlhCommandForEntity) {
            return (SWLHCommandForEntity) map.get(swlhCommandForEntity);
        }

        public int getValue() {
            return this.value;
        }

        /**
         * The map is keyed by this code, so codes must stay distinct, or a later constant would
         * replace an earlier one in the lookup.
         */
        int value;

        SWLHCommandForEntity(int value) {
            this.value = value;
        }
    }

    /**
     * Command kinds by code. Getters and setters use these numbers, not ordinal positions, so
     * reordering constants is harmless but changing a number changes what existing codes decode
     * to.
     */
    public enum SWLHCommandType {
        SHUTDOWN(1), // Shutdown the spark host app process
        RESTART(2), // Restart spark host app in same state
        FORCE_SHUTDOWN(3),
        KILL(4); // Kill/Destroy the swlhP Container

        private static Map map = new HashMap();

        static {
            for (SWLHCommandType swlhCommand : SWLHCommandType.values()) {
                map.put(swlhCommand.value, swlhCommand);
            }
        }

        /**
         * Same lookup as the other enums: valueOf(4) gives KILL, and valueOf(0) gives null.
         */
        public static SWLHCommandType valueOf(int swlhCommandType) {
            return (SWLHCommandType) map.get(swlhCommandType);
        }

        public int getValue() {
            return this.value;
        }

        int value;

        SWLHCommandType(int value) {
            this.value = value;
        }
    }

    /**
     * Lifecycle of a command by code, from WAITING (1) through PROCESSING (2) to one of the two
     * end states.
     */
    public enum SWLHCommandStatus {
        WAITING(1),
        PROCESSING(2),
        DONE_SUCCESSFULLY(3),
        DONE_FAILURE(4);

        private static Map map = new HashMap();

        static {
            for (SWLHCommandStatus swlhCommandStatus : SWLHCommandStatus.values()) {
                map.put(swlhCommandStatus.value, swlhCommandStatus);
            }
        }

        /**
         * Returns null for codes outside 1 to 4, and setSwlhCommandStatusValue stores that null as
         * is.
         */
        public static SWLHCommandStatus valueOf(int swlhCommandStatus) {
            return (SWLHCommandStatus) map.get(swlhCommandStatus);
        }

        public int getValue() {
            return this.value;
        }

        int value;

        SWLHCommandStatus(int value) {
            this.value = value;
        }
    }

}
