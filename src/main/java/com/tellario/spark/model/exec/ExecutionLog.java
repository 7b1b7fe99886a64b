/*
 * Represents one log entry of a job run, holding host and process ids, job id, message type,
 * level, text, timestamp and a Typesafe Config of extra properties. The enums are held as objects
 * but travel through JSON as int values via the *Value accessors, the timestamp travels as
 * ISO-8601 text under logDate, and the extra properties travel as a rendered string under
 * additionalPropsValue. Static factories build launcher, runner-ping and Spark-core entries, and
 * the nested SparkCoreLogMessage carries text, level and type into newSparkCoreMessage.
 * getDisplayMessage either returns the stored text or looks up a message by the type's key in
 * StringResources, using the extra properties as substitutions.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.Entity;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.StringResources;
import com.tellario.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigValueFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.OffsetDateTime;
import java.util.Map;
import java.util.stream.Collectors;

public class ExecutionLog extends Entity {

    public static final Integer DEFAULT_LOG_WINDOW_LOOK_BACK_IN_MONTHS = 6;
    public static final String ADDITIONAL_PROP_CONSUMER_APP_CODE_KEY = "consumerAppCode";
    public static final String ADDITIONAL_PROP_SWLHP_ID_KEY = "SWLHP_ID";

    private Long SWLHostId;
    private Long swlhProcessId;
    private Long jobId;
    private LogMessageType logMessageType;
    private LogLevel logLevel;
    private String message;
    private OffsetDateTime logDate;

    //holds dynamic properties that have no dedicated field; serialized through additionalPropsValue
    @JsonIgnore
    private Config additionalProps = ConfigFactory.empty();

    public ExecutionLog() {
    }

    /**
     * Decodes the int type and level into enums; logDate stays null, so getLogDateString yields an
     * empty string until a date is set.
     */
    public ExecutionLog(Long jobLogId, Long swlHostId, Long swlhProcessId, Long jobId, int jobLogMessageType, int jobLogLevel, String message) {
        super(jobLogId);
        this.SWLHostId = swlHostId;
        this.swlhProcessId = swlhProcessId;
        this.jobId = jobId;
        this.logMessageType = LogMessageType.valueOf(jobLogMessageType);
        this.logLevel = LogLevel.valueOf(jobLogLevel);
        this.message = message;
    }

    /**
     * Same as the constructor above, but also sets the log date.
     */
    public ExecutionLog(Long jobLogId, Long swlHostId, Long swlhProcessId, Long jobId, int jobLogMessageType, int jobLogLevel, String message, OffsetDateTime logDate) {
        super(jobLogId);
        this.SWLHostId = swlHostId;
        this.swlhProcessId = swlhProcessId;
        this.jobId = jobId;
        this.logMessageType = LogMessageType.valueOf(jobLogMessageType);
        this.logLevel = LogLevel.valueOf(jobLogLevel);
        this.message = message;
        this.logDate = logDate;
    }

    /**
     * Renders the full printStackTrace output, including the cause chain, into a string; null
     * gives an empty string, so a missing throwable leaves its section blank.
     */
    @Deprecated
    private static String getStackTrace(final Throwable t) {
        if (t == null) {
            return "";
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        final String sStackTrace = sw.toString(); // stack trace as a string
        return sStackTrace;
    }

    @Deprecated
    public static ExecutionLog newLauncherError(Long swlHostPId, Long jobId, String message, Throwable throwable, Throwable rootCause) {
        String finalMessage = getMessageWithExceptionAppended(message, throwable, rootCause);
        return new ExecutionLog(null, null, swlHostPId, jobId, LogMessageType.SPARK_LAUNCHER.getValue(), LogLevel.ERROR.getValue(), finalMessage);
    }

    @Deprecated
    public static String getMessageWithExceptionAppended(String message, Throwable throwable, Throwable rootCause) {
        // For message "x" and a null rootCause, this gives "x", the exception heading and trace,
        // then "The root cause is" followed by an empty section.
        return String.format("%s\nThe exception is :\n%s\nThe root cause is \n%s", message, getStackTrace(throwable), getStackTrace(rootCause));
    }

    @Deprecated
    public static ExecutionLog newLauncherInfo(Job job, String message) {
        // The job supplies the process id and job id, and the host id stays null.
        return new ExecutionLog(null, null, job.getSWLHostProcessId(), job.getId(), LogMessageType.SPARK_LAUNCHER.getValue(), LogLevel.INFO.getValue(), message);
    }

    @JsonIgnore
    public static ExecutionLog newRunnerPing(Job job, String message) {
        // Same shape as newLauncherInfo, but typed SPARK_CORE.
        return new ExecutionLog(null, null, job.getSWLHostProcessId(), job.getId(), LogMessageType.SPARK_CORE.getValue(), LogLevel.INFO.getValue(), message);
    }

    @Deprecated
    public static ExecutionLog newSparkCoreMessage(Job job, SparkCoreLogMessage sparkCoreLogMessage) {
        // Type, level and text all come from the SparkCoreLogMessage, so it must be non-null; the
        // text is read from its field directly.
        return new ExecutionLog(null, null, job.getSWLHostProcessId(), job.getId(), sparkCoreLogMessage.getLogMessageType().getValue(), sparkCoreLogMessage.getLogLevel().getValue(), sparkCoreLogMessage.message);
    }


    @Override
    public String toString() {
        // Serializes with SerDeHelper's mapper; if that fails, it falls back to plain text with
        // the message, host id and job id.
        try {
            return SerDeHelper.createObjectMapperV2().writeValueAsString(this);
        } catch (JsonProcessingException ex) {
            return "\nMessage:" + getMessage() + "\nSparkWebHostId:" + getSWLHostId() + "\nJobId:" + getJobId();
        }
    }

    /**
     * Hidden from JSON; the type travels as jobLogMessageTypeValue instead.
     */
    @JsonIgnore
    public LogMessageType getLogMessageType() {
        return this.logMessageType;
    }

    @JsonIgnore
    public void setLogMessageType(LogMessageType logMessageType) {
        this.logMessageType = logMessageType;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Throws NullPointerException if no type is set, as after the no-arg constructor;
     * getJobLogLevelValue behaves the same way for the level.
     */
    public int getJobLogMessageTypeValue() {
        return logMessageType.getValue();
    }

    public void setJobLogMessageTypeValue(int jobLogMessageTypeValue) {
        logMessageType = LogMessageType.valueOf(jobLogMessageTypeValue);
    }

    public int getJobLogLevelValue() {
        return logLevel.getValue();
    }

    public void setJobLogLevelValue(int jobLogLevelValue) {
        logLevel = LogLevel.valueOf(jobLogLevelValue);
    }

    @JsonIgnore
    public OffsetDateTime getLogDate() {
        return logDate;
    }

    public void setLogDate(OffsetDateTime logDate) {
        this.logDate = logDate;
    }

    /**
     * A blank or missing value stamps the current time, so an entry read without a date gets the
     * moment of parsing. Any other value goes to OffsetDateTime.parse, which needs ISO-8601 text
     * with an offset and throws DateTimeParseException otherwise.
     */
    @JsonProperty("logDate")
    public void setLogDateString(final String createdOn) {
        if (StringUtils.isBlank(createdOn)) {
            this.setLogDate(OffsetDateTime.now());
            return;
        }
        //consuming zone data for offsetDateTime
        final OffsetDateTime offsetDateTime = OffsetDateTime.parse(createdOn);
        this.setLogDate(offsetDateTime);
    }

    /**
     * Pairs with the setter above so JSON carries the date as text. A null date becomes an empty
     * string, which the setter turns into the current time when the JSON is read back.
     */
    @JsonProperty("logDate")
    public String getLogDateString() {
        if (logDate == null) {
            return "";
        }
        return logDate.toString();
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getSWLHostId() {
        return SWLHostId;
    }

    public void setSWLHostId(Long SWLHostId) {
        this.SWLHostId = SWLHostId;
    }

    public Long getSwlhProcessId() {
        return swlhProcessId;
    }

    public void setSwlhProcessId(Long swlhProcessId) {
        this.swlhProcessId = swlhProcessId;
    }


    /**
     * Renders the whole Config tree as formatted concise output, which setAdditionalPropsValue can
     * parse back.
     */
    public String getAdditionalPropsValue() {
        return this.additionalProps.root().render(ConfigRenderOptions.concise().setFormatted(true));
    }

    /**
     * Replaces all existing extra properties with the parsed text; HOCON parsing also accepts the
     * JSON the getter produces.
     */
    public void setAdditionalPropsValue(String additionalProps) {
        this.additionalProps = ConfigFactory.parseString(additionalProps);
    }

    @JsonIgnore
    public void setAdditionalProp(String path, String value) {
        // Config is immutable, so withValue returns a new object and the field must be reassigned.
        // The path is a HOCON path, so "a.b" creates a nested object {a:{b:value}}.
        this.additionalProps = this.additionalProps.withValue(path, ConfigValueFactory.fromAnyRef(value));
    }

    @JsonIgnore
    public Config getAdditionalProps() {
        return this.additionalProps;
    }

    @JsonIgnore
    public void setAdditionalProps(Config additionalProps) {
        this.additionalProps = additionalProps;
    }

    public String getDisplayMessage() {
        // Message types flagged to store raw English return the stored text, and the extra
        // properties are ignored.
        if (this.logMessageType.isStoresRawEnglishMessage()) {
            //we expect this message to be in English...
            return getMessage();
        }


        // Only top-level keys become substitutions, and nested objects unwrap to Maps; for
        // example, "a.b" set through setAdditionalProp yields key "a" mapped to {b=value}.
        Map<String, Object> substitutionMap = this.getAdditionalProps().root().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, o -> o.getValue().unwrapped()));
        return StringResources.getString(this.getLogMessageType().getMessageKey(), substitutionMap);
    }

    public void setDisplayMessage(String displayMessage) {
        //displayMessage is derived; the value is accepted and ignored
    }

    /**
     * Bundles text, level and type for ExecutionLog.newSparkCoreMessage; its factories fix the
     * type to SPARK_CORE or JSON_RUNNER.
     */
    public static class SparkCoreLogMessage {

        private String message;
        private LogLevel logLevel;
        private LogMessageType logMessageType;


        public SparkCoreLogMessage(String message, LogLevel logLevel, LogMessageType logMessageType) {
            this.message = message;
            this.logLevel = logLevel;
            this.logMessageType = logMessageType;
        }

        public static SparkCoreLogMessage newSparkCoreInfoMessage(String message) {
            return new SparkCoreLogMessage(message, LogLevel.INFO, LogMessageType.SPARK_CORE);
        }

        public static SparkCoreLogMessage newJsonRunnerInfoMessage(String message) {
            return new SparkCoreLogMessage(message, LogLevel.INFO, LogMessageType.JSON_RUNNER);
        }

        public static SparkCoreLogMessage newJsonRunnerDebugMessage(String message) {
            return new SparkCoreLogMessage(message, LogLevel.DEBUG, LogMessageType.JSON_RUNNER);
        }

        /**
         * Uses the outer getMessageWithExceptionAppended, so the stored text already contains both
         * stack traces.
         */
        public static SparkCoreLogMessage newJsonRunnerError(String message, Throwable throwable, Throwable rootCause) {
            String errorMessage = getMessageWithExceptionAppended(message, throwable, rootCause);
            return new SparkCoreLogMessage(errorMessage, LogLevel.ERROR, LogMessageType.JSON_RUNNER);
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public LogLevel getLogLevel() {
            return logLevel;
        }

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public LogMessageType getLogMessageType() {
            return logMessageType;
        }

        public void setLogMessageType(LogMessageType logMessageType) {
            this.logMessageType = logMessageType;
        }
    }
}
