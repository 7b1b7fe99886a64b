/*
 * Records one progress event of a filter run inside a job and turns it into a localized display
 * message. The short constructor pulls an error text from a detail map, stamps the current time
 * and leaves the id null, while the full constructor sets every stored field. In JSON the status
 * travels as its int code and the log date as an ISO string, and the enum and OffsetDateTime
 * accessors are hidden. initDisplayMessage should run once the fields are set, because it
 * snapshots them into the map that fills the message.
 */
package com.tellario.spark.model.exec;

import com.tellario.core.model.Entity;
import com.tellario.core.model.SerDeHelper;
import com.tellario.core.model.StringResources;
import com.tellario.core.model.identity.BasePrincipal;
import com.tellario.core.model.identity.BasePrincipalHelper;
import com.tellario.util.ExceptionUtil;
import com.tellario.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;
import java.util.Map;

/**
 * Progress event of a filter execution within a job
 *
 */
public class FilterProgressLog extends Entity {
    /**
     * Key looked up in the detail map given to the short constructor; its value becomes
     * messageError.
     */
    public static final String FILTER_PROGRESS_MESSAGE_ERROR_KEY = "message_error";
    private Long jobId;
    private long filterId;
    private FilterProgressStatus filterProgressStatus;
    private String messageError;
    private OffsetDateTime logDate;
    private String displayMessage;
    private String filterName;

    // property values used to fill in the display message
    Map<String, Object> substitutionMap;

    public FilterProgressLog() {
        // for deserialization
    }

    public FilterProgressLog(long filterId, Long jobId, FilterProgressStatus filterProgressStatus, Map<String, Object> messageAdditionalDetails, String filterName) {
        this(null, filterId, jobId, filterProgressStatus, getMessageError(messageAdditionalDetails), OffsetDateTime.now(), filterName);
    }

    /**
     * Constructor setting all the stored fields of a {@link FilterProgressLog}
     */
    public FilterProgressLog(Long id, long filterId, Long jobId, FilterProgressStatus filterProgressStatus, String messageError, OffsetDateTime logDate, String filterName) {
        super(id);
        this.filterId = filterId;
        this.jobId = jobId;
        this.filterProgressStatus = filterProgressStatus;
        this.messageError = messageError;
        this.logDate = logDate;
        this.filterName = filterName;
    }

    public long getFilterId() {
        return filterId;
    }

    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    @JsonIgnore
    public FilterProgressStatus getFilterProgressStatus() {
        return filterProgressStatus;
    }

    @JsonIgnore
    public void setFilterProgressStatus(FilterProgressStatus filterProgressStatus) {
        this.filterProgressStatus = filterProgressStatus;
    }

    /**
     * Jackson exposes the status through this int pair; reading back a code no constant has, such
     * as 150, stores a null status.
     */
    public int getFilterProgressStatusValue() {
        return filterProgressStatus.getValue();
    }

    public void setFilterProgressStatusValue(int filterProgressStatus) {
        FilterProgressStatus filterProgressStatusEnum = FilterProgressStatus.valueOf(filterProgressStatus);
        setFilterProgressStatus(filterProgressStatusEnum);
    }

    /**
     * A null map or a map without the key gives an empty string, a Throwable value goes through
     * ExceptionUtil for a readable message, and any other value is rendered with toString.
     */
    private static String getMessageError(Map<String, Object> messageAdditionalDetails) {
        if(messageAdditionalDetails == null) return "";
        if (!messageAdditionalDetails.containsKey(FILTER_PROGRESS_MESSAGE_ERROR_KEY)) return "";
        Object filterProgressErrorMessage = messageAdditionalDetails.get(FILTER_PROGRESS_MESSAGE_ERROR_KEY);
        if (filterProgressErrorMessage instanceof Throwable)
            return ExceptionUtil.getExceptionReadableMessage((Throwable) filterProgressErrorMessage);
        else return filterProgressErrorMessage.toString();
    }

    public String getMessageError() {
        return messageError;
    }

    public void setMessageError(String messageError) {
        this.messageError = messageError;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    /**
     * Returns early, leaving displayMessage untouched, when no principal is current or when
     * running in the agent. The map is built only when null or empty, so a map from an earlier
     * call is reused and later field changes do not reach the message. The message key comes from
     * the status, so the status must be set first.
     */
    public void initDisplayMessage() {
        if(BasePrincipal.getCurrent() == null) return;
        if (BasePrincipalHelper.isExecutingInAgent())
            return;
        if (substitutionMap == null || substitutionMap.isEmpty()) {
            initPropertyMap();
        }
        displayMessage = StringResources.getString(getFilterProgressStatus().getMessageKey(), substitutionMap);
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    @JsonIgnore
    public OffsetDateTime getLogDate() {
        return logDate;
    }


    public void setLogDate(OffsetDateTime logDate) {
        this.logDate = logDate;
    }

    /**
     * A blank string sets the log date to the current time; any other value must be an ISO-8601
     * date-time with offset, as the getter below writes, or parse throws.
     */
    @JsonProperty("logDate")
    public void setLogDateString(String createdOn) {
        if(StringUtils.isBlank(createdOn)) {
            setLogDate(OffsetDateTime.now());
            return;
        }
        OffsetDateTime offsetDateTime = OffsetDateTime.parse(createdOn);
        setLogDate(offsetDateTime);
    }

    @JsonProperty("logDate")
    public String getLogDateString() {
        // A null date is written as an empty string, which the setter above reads back as the
        // current time rather than as null.
        if(logDate==null) return "";
        return logDate.toString();
    }

    /**
     * Utility method to convert the properties of the object to a map so as to display
     * messages
     */
    private void initPropertyMap() {
        // Converting through an object mapper gives the same property names and values JSON
        // serialization would produce, e.g. filterName and the logDate string.
        substitutionMap =
                SerDeHelper.createObjectMapperV2().convertValue(this, Map.class);

    }


    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
}
