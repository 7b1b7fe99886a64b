/*
 * Describes an application-object write: the data source options, the query id, the partition
 * count, the id of its persisted write state and the names of the fields being imported, which can
 * also be read as one comma-joined string.
 */
package com.tellario.spark.model.datatype.sparkwrite;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AppObjectWriteVO implements Serializable {
    private AppObjectDataSourceVO appObjectDataSourceVO;
    private String queryId;
    private Integer numPartitions;
    private Long appObjectWriteStateId;
    /**
     * Starts as an empty mutable list, and the getter returns that same list, so callers can add
     * fields in place.
     */
    private List<String> fieldsBeingImported = new ArrayList<>();

    public AppObjectWriteVO() {
    }

    public AppObjectWriteVO(AppObjectDataSourceVO appObjectDataSourceVO, String queryId) {
        this.appObjectDataSourceVO = appObjectDataSourceVO;
        this.queryId = queryId;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    /**
     * Unboxes the Integer field, so it throws NullPointerException until setNumPartitions has been
     * given a non-null value.
     */
    public int getNumPartitions() {
        return numPartitions;
    }

    public void setNumPartitions(Integer numPartitions) {
        this.numPartitions = numPartitions;
    }

    public AppObjectDataSourceVO getAppObjectDataSourceVO() {
        return appObjectDataSourceVO;
    }

    public void setAppObjectDataSourceVO(AppObjectDataSourceVO appObjectDataSourceVO) {
        this.appObjectDataSourceVO = appObjectDataSourceVO;
    }

    public Long getAppObjectWriteStateId() {
        return appObjectWriteStateId;
    }

    public void setAppObjectWriteStateId(Long appObjectWriteStateId) {
        this.appObjectWriteStateId = appObjectWriteStateId;
    }

    public List<String> getFieldsBeingImported() {
        return fieldsBeingImported;
    }

    public void setFieldsBeingImported(List<String> fieldsBeingImported) {
        this.fieldsBeingImported = fieldsBeingImported;
    }

    /**
     * Jackson ignores this derived string, so it is not serialized; ["id", "name"] gives
     * "id,name", and an empty list gives a string with no characters.
     */
    @JsonIgnore
    public String getFieldNamesAsCommaSeparatedList() {
        return getFieldsBeingImported()
                .stream()
                .collect(Collectors.joining(","));
    }
}
