/*
 * Carries the options of a data source that reads or writes application objects: the struct type
 * id, the read/write mode, and optional rule and metric labels. It can be built from a string
 * option map, which must hold a non-blank struct type id, or from typed values, and both paths go
 * through init. The mode reaches JSON as its int value while Jackson ignores the enum accessors,
 * and the nested enum maps both string and int forms back to a mode, falling back to READ. Public
 * constants name option keys and CSV settings.
 */
package com.tellario.spark.model.datatype.sparkwrite;

import com.tellario.core.model.ErrorCodes;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppObjectDataSourceVO implements Serializable {
    public static final String APP_OBJECT_INSERT_TO_STAGING_PARENT_FILTER_NAME_PLACEHOLDER = "###table_name_placeholder###";
    /**
     * Of the key constants, only this one, APPLICABLE_RULES and APPLICABLE_METRICS are read by the
     * map constructor; the mode is read under the literal key readWriteMode.
     */
    public static final String STRUCT_TYPE_ID_KEY = "structTypeId";
    public static final String STRUCT_TYPE_NAME_KEY = "structTypeName";
    public static final String APPLICATION_DATA_TYPE_ID_KEY = "applicationDataTypeId";
    public static final String APPLICATION_DATA_TYPE_NAME_KEY = "applicationDataTypeName";
    public static final String APP_GROUP_KEY ="rootDAGContextId";
    public static final String APP_GROUP_NAME_KEY ="rootDAGContextName";
    public static final String APPLICABLE_RULES ="rulelabels";
    public static final String APPLICABLE_METRICS = "metric";
    public static final byte EOF = 0;
    public static final String CSV_DELIMITER = "|";
    public static final String CSV_DELIMITER_COMMA = ",";
    public static final String CSV_QUOTE_CHARACTER = "\"";
    public static final String CSV_ESCAPE_CHARACTER = "\\";
    public static final String CSV_NULL_STRING = "null_string";
    public static final String CSV_LINE_SEPARATOR = "\n";
    public static final String CSV_ENCODING = "UTF-8";

    private Long  structTypeId;
    private String ruleLabels;
    private String metric;
    private AppObjectReadWriteMode appObjectReadWriteMode;

    public String getMetric() {
        return metric;
    }

    public String getRuleLabels() {
        return ruleLabels;
    }

    public void setRuleLabels(String ruleLabels) {
        this.ruleLabels = ruleLabels;
    }

    public void setMetric(String metricLabels) {
        this.metric = metricLabels;
    }

    /**
     * Leaves every field null, so a mode must be set before getAppObjectReadWriteModeValue is
     * called, because that method dereferences it.
     */
    public AppObjectDataSourceVO() {
    }
    /**
     * Example: {structTypeId: " 42 ", readWriteMode: "WRITE"} gives id 42 and mode WRITE with null
     * rules and metrics. A missing or blank id throws the exception prepared for error code 4006,
     * and a non-numeric id throws NumberFormatException from Long.valueOf.
     */
    public AppObjectDataSourceVO(Map<String, String> dataSourceOptions){
        if(dataSourceOptions.containsKey(STRUCT_TYPE_ID_KEY) && !dataSourceOptions.get(STRUCT_TYPE_ID_KEY).isBlank()){
            var  structTypeIdString        = dataSourceOptions.get(STRUCT_TYPE_ID_KEY);
            var applicableRules = dataSourceOptions.get(APPLICABLE_RULES);
            var applicableMetrics = dataSourceOptions.get(APPLICABLE_METRICS);
            // A missing mode defaults to READ's string value, and an unrecognised one also ends up
            // as READ through valueOfMode.
            var readWriteModeString = dataSourceOptions.getOrDefault("readWriteMode", AppObjectReadWriteMode.READ.getStringValue());
            init(Long.valueOf(structTypeIdString.trim()), AppObjectReadWriteMode.valueOfMode(readWriteModeString), applicableRules, applicableMetrics);
        }
        else throw ErrorCodes.prepareException(4006L);
    }

    public AppObjectDataSourceVO( Long structTypeId, AppObjectReadWriteMode  appObjectReadWriteMode, String rules, String metrics){
        init( structTypeId, appObjectReadWriteMode, rules, metrics);
    }
    private void init( Long  structTypeId, AppObjectReadWriteMode  appObjectReadWriteMode, String rules, String metrics) {
        this.structTypeId = structTypeId;
        this.appObjectReadWriteMode = appObjectReadWriteMode;
        this.ruleLabels = rules;
        this.metric = metrics;

    }

    public Long getStructTypeId() {
        return structTypeId;
    }
    public void setStructTypeId(Long structTypeId) {
        this.structTypeId = structTypeId;
    }

    @JsonIgnore
    public AppObjectReadWriteMode getAppObjectReadWriteMode() {
        return appObjectReadWriteMode;
    }

    @JsonIgnore
    public void setAppObjectReadWriteMode(AppObjectReadWriteMode appObjectReadWriteMode) {
        this.appObjectReadWriteMode = appObjectReadWriteMode;
    }
    /**
     * The JSON-visible form of the mode: 1 for READ, 2 for WRITE.
     */
    public int getAppObjectReadWriteModeValue() {
        return appObjectReadWriteMode.getIntValue();
    }
    /**
     * Any int other than 1 or 2 becomes READ rather than failing.
     */
    public void setAppObjectReadWriteModeValue(int appObjectReadWriteMode) {
        setAppObjectReadWriteMode(AppObjectReadWriteMode.valueOf(appObjectReadWriteMode));
    }


    /**
     * Each mode has a lower-case string and an int code, and both are looked up through maps
     * filled once when the enum class initializes.
     */
    public enum AppObjectReadWriteMode {
        READ(1, "read"),
        WRITE(2, "write");

        final String stringValue;
        final int intValue;

        public String getStringValue() {
            return stringValue;
        }

        public int getIntValue() {
            return intValue;
        }

        AppObjectReadWriteMode(int intValue, String stringValue) {
            this.intValue = intValue;
            this.stringValue = stringValue;
        }

        private static final Map<String, AppObjectReadWriteMode> stringValueMap = new HashMap<>();
        private static final Map<Integer, AppObjectReadWriteMode> intValueMap = new HashMap<>();

        static {
            for (AppObjectReadWriteMode appObjectReadWriteMode: values()) {
                stringValueMap.put(appObjectReadWriteMode.stringValue, appObjectReadWriteMode);
            }
        }

        static {
            for (AppObjectReadWriteMode appObjectReadWriteMode: values()) {
                intValueMap.put(appObjectReadWriteMode.intValue, appObjectReadWriteMode);
            }
        }

        /**
         * Lower-cases the input before the lookup, so "Write" gives WRITE, while an unknown string
         * such as "append" gives READ.
         */
        public static AppObjectReadWriteMode valueOfMode(String stringValue) {
            return stringValueMap.getOrDefault(stringValue.toLowerCase(), READ);
        }
        public static AppObjectReadWriteMode valueOf(int value) {
            return intValueMap.getOrDefault(value, READ);
        }

    }
}
