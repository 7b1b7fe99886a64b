/*
 * Models a Spark web launcher host. It holds cluster details and host identification as Typesafe
 * Config trees, along with strategy, type, execution type and status enums, an affinity label and
 * a status timestamp. For JSON, the Config and enum accessors are hidden and exposed instead as
 * rendered strings and integer codes, which the setters parse back. merge combines a stored host
 * with an incoming update field by field and rebuilds the result through the full constructor. The
 * nested enums map integer codes to constants and classify statuses, and the affinity classes
 * decide whether a host can serve a requested label or capability set.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.BaseCoreEntity;
import com.tellario.core.model.Entity;
import com.tellario.core.model.org.SWLHStrategy;
import com.tellario.util.SWLHAffinityUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Unknown JSON properties are skipped on read instead of failing deserialization, so payloads may
 * carry fields this class does not have.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class SparkWebLauncherHost extends Entity implements BaseCoreEntity {

    public static final String HOST_PID_KEY = "pId";

    /**
     * Starts empty rather than null. This lets setClusterDetailsValue fall back onto it and lets
     * getClusterDetailsValue render it without a null check. It reaches JSON only as the rendered
     * string.
     */
    @JsonIgnore
    private com.typesafe.config.Config clusterDetails = ConfigFactory.empty();

    /**
     * Follows the same pattern as clusterDetails: empty by default and serialized only through its
     * string form.
     */
    @JsonIgnore
    private com.typesafe.config.Config hostIdentification = ConfigFactory.empty();

    /**
     * These defaults apply to hosts built by the no-arg constructor, including those from
     * createNewForStatusUpdate. The strategy default is GLOBAL_SAAS rather than NONE, so merge
     * keeps such a host's strategy when it is the current host.
     */
    private SWLHStrategy SWLHostStrategy = SWLHStrategy.GLOBAL_SAAS;

    private SWLHStatus SWLHostStatus = SWLHStatus.UNKNOWN;

    private SWLHType SWLHostType = SWLHType.AWS_EMR_BACKED;

    /**
     * Neither constructor nor merge sets this field. It stays null until setSwlhEntityAssociation
     * is called, and it is hidden from JSON.
     */
    private SWLHEntityAssociation swlhEntityAssociation;

    private SWLHExecutionType swlhExecutionType = SWLHExecutionType.POLL;

    private OffsetDateTime currentStatusUpdatedOn;

    private String affinityLabel;

    /**
     * Builds the host from stored values. The two strings are parsed as Config, and the four ints
     * become enum constants through each enum's valueOf(int), so a code with no match leaves that
     * field null. The Config setters fall back onto the current empty trees, and a null string
     * leaves its tree empty.
     */
    public SparkWebLauncherHost(Long id, String clusterDetailsValue, int SWLHostStrategy,
                                int SWLHostType, int swlhExecutionType, int currentStatus,
                                String hostIdentification, OffsetDateTime currentStatusUpdatedOn,
                                String affinityLabel) {
        super();
        this.currentStatusUpdatedOn = currentStatusUpdatedOn;
        this.affinityLabel = affinityLabel;
        this.setClusterDetailsValue(clusterDetailsValue);
        this.setSWLHostStrategyValue(SWLHostStrategy);
        this.setSWLHostTypeValue(SWLHostType);
        this.setSWLHExecutionTypeValue(swlhExecutionType);
        this.setSWLHostStatusValue(currentStatus);
        this.setId(id);
        this.setHostIdentificationValue(hostIdentification);
    }

    public SparkWebLauncherHost() {
    }

    /**
     * Sets only id and status. Every other field keeps its default, and currentStatusUpdatedOn and
     * affinityLabel stay null.
     */
    public static SparkWebLauncherHost createNewForStatusUpdate(long id, SWLHStatus swlhStatus){
        SparkWebLauncherHost sparkWebLauncherHost = new SparkWebLauncherHost();
        sparkWebLauncherHost.setId(id);
        sparkWebLauncherHost.setSWLHostStatus(swlhStatus);
        return sparkWebLauncherHost;
    }

    /**
     * Returns a new host and changes neither argument. Cluster details and host identification
     * merge with updatedHost's keys winning: current {a:1,b:2} with updated {b:3} gives {a:1,b:3}.
     * Strategy, type and execution type keep currentHost's value unless it is the unset constant.
     * Status and timestamp always come from updatedHost, even a null timestamp, and the affinity
     * label always comes from currentHost.
     */
    public static SparkWebLauncherHost merge(SparkWebLauncherHost currentHost,
                                             SparkWebLauncherHost updatedHost) {
        // These checks run only when assertions are enabled with -ea; otherwise mismatched ids or
        // labels are not checked.
        assert currentHost.getId() != null && updatedHost.getId() != null;
        assert currentHost.getId().equals(updatedHost.getId());
        assert currentHost.getAffinityLabel().equals(updatedHost.getAffinityLabel());
        return new SparkWebLauncherHost(updatedHost.getId(),
                mergeClusterDetails(currentHost, updatedHost),
                mergeSWLHostStrategy(currentHost, updatedHost),
                mergeSWLHostType(currentHost, updatedHost),
                mergeSWLHExecutionType(currentHost, updatedHost),
                updatedHost.getSWLHostStatus().getValue(),
                mergeHostIdentification(currentHost, updatedHost),
                updatedHost.getCurrentStatusUpdatedOn(),
                currentHost.getAffinityLabel());

    }

    /**
     * Renders as JSON without comments because the constructor feeds the result back through
     * setHostIdentificationValue, which parses it with ConfigFactory.parseString.
     */
    private static String mergeHostIdentification(SparkWebLauncherHost currentHost, SparkWebLauncherHost updatedHost) {

        return updatedHost.getHostIdentification()
                .withFallback(currentHost.getHostIdentification()).root()
                .render(ConfigRenderOptions.concise().setJson(true).setComments(false));

    }

    /**
     * UNKNOWN on the current host counts as unset. Current UNKNOWN with updated TRIGGER yields 2,
     * while current POLL yields 1 whatever the update holds.
     */
    private static int mergeSWLHExecutionType(SparkWebLauncherHost currentHost, SparkWebLauncherHost updatedHost) {
        return currentHost.getSWLHExecutionType() == SWLHExecutionType.UNKNOWN ?
                updatedHost.getSWLHExecutionType().getValue() :
                currentHost.getSWLHExecutionType().getValue();
    }

    private static int mergeSWLHostType(SparkWebLauncherHost currentHost, SparkWebLauncherHost updatedHost) {
        return currentHost.getSWLHostType() == SWLHType.UNKNOWN
                ? updatedHost.getSWLHostType().getValue() :
                currentHost.getSWLHostType().getValue();
    }

    /**
     * Only NONE counts as unset, so a current GLOBAL_SAAS is kept even when the update names
     * another strategy.
     */
    private static int mergeSWLHostStrategy(SparkWebLauncherHost currentHost, SparkWebLauncherHost updatedHost) {
        return currentHost.getSWLHostStrategy() == SWLHStrategy.NONE
                ? updatedHost.getSWLHostStrategy().getValue() :
                currentHost.getSWLHostStrategy().getValue();
    }

    /**
     * Uses the same rule as mergeHostIdentification: updatedHost's keys replace currentHost's, and
     * keys that only currentHost has survive.
     */
    private static String mergeClusterDetails(SparkWebLauncherHost currentHost, SparkWebLauncherHost updatedHost) {

        return updatedHost.getClusterDetails()
                .withFallback(currentHost.getClusterDetails()).root()
                .render(ConfigRenderOptions.concise().setJson(true).setComments(false));
    }

    @JsonIgnore
    public SWLHStrategy getSWLHostStrategy() {
        return SWLHostStrategy;
    }

    @JsonIgnore
    public void setSWLHostStrategy(SWLHStrategy SWLHostStrategy) {
        this.SWLHostStrategy = SWLHostStrategy;
    }

    public int getSWLHostStrategyValue() {
        return SWLHostStrategy.getValue();
    }

    public void setSWLHostStrategyValue(int SWLHostStrategy) {
        this.SWLHostStrategy = SWLHStrategy.valueOf(SWLHostStrategy);
    }

    @JsonIgnore
    public SWLHStatus getSWLHostStatus() {
        return SWLHostStatus;
    }

    @JsonIgnore
    public void setSWLHostStatus(SWLHStatus SWLHostStatus) {
        this.SWLHostStatus = SWLHostStatus;
    }

    public int getSWLHostStatusValue() {
        return SWLHostStatus.getValue();
    }

    /**
     * A code with no matching constant makes valueOf return null, and that null is what gets
     * stored.
     */
    public void setSWLHostStatusValue(int SWLHostStatus) {
        this.SWLHostStatus = SWLHStatus.valueOf(SWLHostStatus);
    }

    /**
     * The four status checks below delegate to SWLHStatus, which defines which constants each
     * check accepts.
     */
    public boolean isShutdown(){
        return getSWLHostStatus().isShutdown();
    }

    public boolean isAliveOrStarting(){
        return getSWLHostStatus().isAliveOrStarting();
    }

    public boolean isActive(){ return getSWLHostStatus().isActive();}

    public boolean isStarting(){return getSWLHostStatus().isStarting();}

    @JsonIgnore
    public SWLHType getSWLHostType() {
        return SWLHostType;
    }

    @JsonIgnore
    public void setSWLHostType(SWLHType SWLHostType) {
        this.SWLHostType = SWLHostType;
    }

    public int getSWLHostTypeValue() {
        return SWLHostType.getValue();
    }

    public void setSWLHostTypeValue(int swlHostType) {
        this.SWLHostType = SWLHType.valueOf(swlHostType);
    }

    @JsonIgnore
    public SWLHEntityAssociation getSwlhEntityAssociation() {
        return swlhEntityAssociation;
    }

    @JsonIgnore
    public void setSwlhEntityAssociation(SWLHEntityAssociation swlhEntityAssociation) {
        this.swlhEntityAssociation = swlhEntityAssociation;
    }

    @JsonIgnore
    public SWLHExecutionType getSWLHExecutionType() {
        return swlhExecutionType;
    }

    @JsonIgnore
    public void setSWLHExecutionType(SWLHExecutionType swlhExecutionType) {
        this.swlhExecutionType = swlhExecutionType;
    }

    public int getSWLHExecutionTypeValue() {
        return this.swlhExecutionType.getValue();
    }

    public void setSWLHExecutionTypeValue(int swlhExecutionType){
        this.swlhExecutionType = SWLHExecutionType.valueOf(swlhExecutionType);
    }

    /**
     * Renders the tree as indented JSON that setClusterDetailsValue can parse back.
     */
    public String getClusterDetailsValue() {
        return this.getClusterDetails().root().render(ConfigRenderOptions.concise().setFormatted(true));
    }

    /**
     * Parsed keys win but existing keys are kept, so values build up across calls: with {a:1}
     * held, setting "{b:2}" gives {a:1,b:2}. A null string is ignored.
     */
    public void setClusterDetailsValue(String clusterConfigValue) {
        if (clusterConfigValue != null) {
            this.setClusterDetails(ConfigFactory.parseString(clusterConfigValue)
                    .withFallback(getClusterDetails()));
        }
    }

    @JsonIgnore
    public com.typesafe.config.Config getClusterDetails() {
        return clusterDetails;
    }

    @JsonIgnore
    public void setClusterDetails(Config clusterDetails) {
        this.clusterDetails = clusterDetails;
    }

    public String getHostIdentificationValue() {
        return this.getHostIdentification().root().render(ConfigRenderOptions.concise().setFormatted(true));
    }

    /**
     * Follows the same build-up-and-override rule as setClusterDetailsValue.
     */
    public void setHostIdentificationValue(String hostIdentificationValue) {
        if (hostIdentificationValue != null) {
            this.setHostIdentification(ConfigFactory.parseString(hostIdentificationValue)
                    .withFallback(getHostIdentification()));
        }
    }

    @JsonIgnore
    public Config getHostIdentification() {
        return hostIdentification;
    }

    @JsonIgnore
    public void setHostIdentification(Config hostIdentification) {
        this.hostIdentification = hostIdentification;
    }

    /**
     * Published under the JSON name currentStatusUpdatedOn as the text from
     * OffsetDateTime.toString, or as an empty string when no timestamp is set.
     */
    @JsonProperty("currentStatusUpdatedOn")
    public String getCurrentStatusUpdatedOnString() {
        if(currentStatusUpdatedOn == null){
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

    public String getAffinityLabel() {
        return affinityLabel;
    }

    public void setAffinityLabel(String affinityLabel) {
        this.affinityLabel = affinityLabel;
    }

    /**
     * Both affinity views are derived from the label by SWLHAffinityUtils on each call and are
     * hidden from JSON.
     */
    @JsonIgnore
    public String getAffinityAsString() {
        return SWLHAffinityUtils.getAsAffinityString(this.affinityLabel);
    }

    @JsonIgnore
    public Config getAffinityAsConfig() {
        return SWLHAffinityUtils.getAsAffinityConfig(this.affinityLabel);
    }

    /**
     * The integer codes are what the Value accessors store. The message text is not read by any of
     * the status checks.
     */
    public enum SWLHStatus {
        ALIVE(1, "The spark web launcher host is alive"),
        NOT_REACHABLE(2, "The spark web launcher host is not reachable"),
        ERROR_STATE(3, "The spark web launcher is reachable but returns a non 200 ok response."),
        UNKNOWN(4, "The spark web launcher status is not know yet. It has likely not been updated yet"),
        EMR_CLUSTER_NOT_READY(5, "The EMR cluster is not ready yet"),
        SHUTDOWN(6, "The remote process has initiated shutdown"),
        PRE_INIT(7, "The cluster for spark web launcher host has been initialized"),
        HEARTBEAT_NOT_RECEIVED(8, "The Background Service does not seem to be connected. A ping hasn't been received on time."),
        SHUTDOWN_ACK(9, "The remote process acknowledged a clean exit."),
        FORCE_SHUTDOWN(10, "The cluster is forcibly shutdown"),
        ;

        /**
         * The static block fills this map after all constants exist, giving valueOf(int) its
         * code-to-constant lookup.
         */
        private static final HashMap<Integer, SWLHStatus> map = new HashMap<>();

        /**
         * getShutdownStatuses returns this shared list instance.
         */
        private static final Collection<SWLHStatus> shutdownStatuses = Arrays.asList(SHUTDOWN,  SHUTDOWN_ACK, FORCE_SHUTDOWN);

        static {
            for(SWLHStatus swlhStatus : SWLHStatus.values()){
                map.put(swlhStatus.value, swlhStatus);
            }
        }

        public static Collection<SWLHStatus> getShutdownStatuses(){
            return shutdownStatuses;
        }

        /**
         * The status groups nest. Starting covers EMR_CLUSTER_NOT_READY and PRE_INIT,
         * alive-or-starting adds ALIVE, and active adds HEARTBEAT_NOT_RECEIVED. NOT_REACHABLE,
         * ERROR_STATE and UNKNOWN fall in no group and are not shutdown statuses either.
         */
        public boolean isStarting(){
            return this == EMR_CLUSTER_NOT_READY || this == PRE_INIT;
        }

        public boolean isAliveOrStarting(){
            if(this == SWLHStatus.ALIVE){
                return true;
            }
            if(this.isStarting()){
                return true;
            }
            return false;
        }

        /**
         * HEARTBEAT_NOT_RECEIVED returns true here but false from isAliveOrStarting.
         */
        public boolean isActive(){
            if(this == SWLHStatus.HEARTBEAT_NOT_RECEIVED){
                return true;
            }
            return this.isAliveOrStarting();
        }

        /**
         * True only for SHUTDOWN, SHUTDOWN_ACK and FORCE_SHUTDOWN, so no status is both shutdown
         * and active.
         */
        public boolean isShutdown(){
            return getShutdownStatuses().contains(this);
        }

        int value;
        String message;

        SWLHStatus(int value, String message) {
            this.value = value;
            this.message = message;
        }

        /**
         * Looks the code up in map. A code outside 1 to 10 returns null instead of throwing,
         * unlike the built-in valueOf(String).
         */
        public static SWLHStatus valueOf(int SWLHStatus) {
            return map.get(SWLHStatus);
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Uses the same code-lookup pattern as SWLHStatus but with a raw Map, which is why valueOf
     * casts. A code with no match returns null.
     */
    public enum SWLHExecutionType{
        POLL(1),
        TRIGGER(2),
        UNKNOWN(3);
        private static Map map = new HashMap<>();

        static {
            for (SWLHExecutionType executionType : SWLHExecutionType.values()) {
                map.put(executionType.value, executionType);
            }
        }


        int value;

        SWLHExecutionType(int value){
            this.value = value;
        }

        public static SWLHExecutionType valueOf(int executionType) {
            return (SWLHExecutionType) map.get(executionType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * UNKNOWN, code 5, is the value merge treats as unset on the current host.
     */
    public enum SWLHType {
        AWS_EMR_BACKED(1),
        DATABRICKS_CLOUD_BACKED(2),
        AZURE_HD_INSIGHT_BACKED(3),
        LOCAL_DEV(4),
        UNKNOWN(5),
        AWS_ECS_BACKED_STANDALONE(6),
        AWS_EMR_SERVERLESS_BACKED(7),
        ;

        private static Map map = new HashMap<>();

        static {
            for (SWLHType swlhType : SWLHType.values()) {
                map.put(swlhType.value, swlhType);
            }
        }

        int value;

        SWLHType(int value) {
            this.value = value;
        }

        public static SWLHType valueOf(int swlhType) {
            return (SWLHType) map.get(swlhType);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A plain affinity matches on its label alone, and its no-arg constructor gives it an empty
     * label.
     */
    public static class SWLHAffinity implements BaseCoreEntity {

        private String label;

        public SWLHAffinity() {
            this("");
        }

        public SWLHAffinity(String label) {
            this.label = label;
        }


        /**
         * Reads an optional label that defaults to empty. If a capabilities object is present, its
         * values become the capability list and its keys are dropped; every value must be a string
         * or the cast fails. For example, capabilities {x = "gpu"} yields ["gpu"], and the result
         * is then the capability-based subclass.
         */
        public static SWLHAffinity fromConfig(Config config) {

            String label = config.hasPath("label")
                    ? config.getString("label")
                    : "";

            if (config.hasPath("capabilities")) {
                List<String> capabilities = config.getObject("capabilities").values().stream()
                        .map(configValue -> (String) configValue.unwrapped())
                        .collect(Collectors.toList());
                return new CapabilityBasedSWLHAffinity(label, capabilities);
            }

            return new SWLHAffinity(label);
        }

        /**
         * Matches labels without regard to case, so "Prod" serves "prod" and two empty labels
         * match each other.
         */
        public boolean canServe(SWLHAffinity swlhAffinityBeingAsked) {
            return this.getLabel().equalsIgnoreCase(swlhAffinityBeingAsked.getLabel());
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public static class CapabilityBasedSWLHAffinity extends SWLHAffinity {

        private java.util.List<String> capabilities;

        public CapabilityBasedSWLHAffinity() {
            super("");
        }

        public CapabilityBasedSWLHAffinity(String label, List<String> capabilities) {
            super(label);
            this.capabilities = capabilities;
        }

        public java.util.List<String> getCapabilities() {
            return capabilities;
        }

        public void setCapabilities(java.util.List<String> capabilities) {
            this.capabilities = capabilities;
        }

        // A labelled request is matched by label; an unlabelled capability request by its capabilities.
        @Override
        public boolean canServe(SWLHAffinity swlhAffinityBeingAsked) {

            // Blank means null, empty or whitespace only. A blank plain request falls back to
            // label matching, where a null label never matches and an empty one matches only an
            // empty host label. A blank capability request is served when this host's list holds
            // every requested capability: a host with [gpu, ml] serves [gpu] and the empty list,
            // but not [gpu, spark].
            if (swlhAffinityBeingAsked.getLabel() == null ||
                    swlhAffinityBeingAsked.getLabel().trim().isEmpty()) {

                if (!(swlhAffinityBeingAsked instanceof CapabilityBasedSWLHAffinity)) {
                    return super.canServe(swlhAffinityBeingAsked);
                }

                return this.getCapabilities()
                        .containsAll(((CapabilityBasedSWLHAffinity)swlhAffinityBeingAsked).getCapabilities());
            }

            return super.canServe(swlhAffinityBeingAsked);
        }
    }


}
