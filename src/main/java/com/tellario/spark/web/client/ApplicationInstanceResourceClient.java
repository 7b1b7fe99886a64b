/*
 * Reads application instance schemas and persisted application types over HTTP under the data type
 * base path, optionally through a proxy. The map-based getCurrentAppInstance validates and parses
 * two ids from data source options, then delegates to the id-based overload, which fills a path
 * with two placeholders. The other lookups take an application group instance id in the path and
 * return lists.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.ErrorCodes;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersisted;
import com.tellario.spark.model.datatype.persisted.ApplicationTypePersistedInstanceSchema;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;

public class ApplicationInstanceResourceClient extends WebClient {
  public ApplicationInstanceResourceClient() {
    // Defaults useProxy to true.
    this(true);
  }

  public ApplicationInstanceResourceClient(boolean useProxy) {
    super(WebBaseUrl.DATA_TYPE_BASE_PATH, useProxy);
  }

  public ApplicationTypePersistedInstanceSchema getCurrentAppInstance() {
    String url = "/application-instance/current";

    ApplicationTypePersistedInstanceSchema returnValue = getUrl(
        url,
        ApplicationTypePersistedInstanceSchema.class)
        .getOutput();

    return returnValue;
  }

  public ApplicationTypePersistedInstanceSchema getCurrentAppInstance(
      Map<String, String> dataSourceOptions) {
    // applicationDataTypeId is checked first, so when both options are missing or blank the 4007
    // exception is thrown. The 4008 exception is thrown only when applicationDataTypeId is present
    // but rootDAGContextId is missing or blank.
    if (dataSourceOptions.containsKey("applicationDataTypeId")
        && !dataSourceOptions.get("applicationDataTypeId").isBlank()) {
      if (dataSourceOptions.containsKey("rootDAGContextId")
          && !dataSourceOptions.get("rootDAGContextId").isBlank()) {
        String applicationDataTypeIdString = dataSourceOptions.get("applicationDataTypeId");
        // Values are trimmed before parsing, so a value of " 42 " parses to 42; a non-numeric
        // value throws NumberFormatException rather than one of the coded exceptions.
        long applicationDataTypeId = Long.parseLong(applicationDataTypeIdString.trim());
        String rootDAGContextIdString = dataSourceOptions.get("rootDAGContextId");
        long rootDAGContextId = Long.parseLong(rootDAGContextIdString.trim());
        return getCurrentAppInstance(
            rootDAGContextId,
            applicationDataTypeId);
      } else {
        throw ErrorCodes.prepareException(4008L);
      }
    } else {
      throw ErrorCodes.prepareException(4007L);
    }
  }

  public ApplicationTypePersistedInstanceSchema getCurrentAppInstance(
      long rootDAGContextId,
      long applicationDataTypeId) {
    String url = "/application-instance/current/ag/{appGroupId}/adt/{applicationTypeId}";

    // rootDAGContextId fills the appGroupId placeholder, so ids 3 and 8 produce
    // /application-instance/current/ag/3/adt/8.
    Map<String, Object> pathTemplate = PathTemplateBuilder.newBuilder()
        .withTemplateValue("appGroupId", rootDAGContextId)
        .withTemplateValue("applicationTypeId", applicationDataTypeId)
        .getTemplateValues();

    ApplicationTypePersistedInstanceSchema returnValue = getUrl(
        url,
        ApplicationTypePersistedInstanceSchema.class,
        pathTemplate,
        null)
        .getOutput();

    return returnValue;
  }

  public List<ApplicationTypePersistedInstanceSchema> getApplicationTypePersistedInstanceSchemaByAppGroupInstanceId(
      long applicationGroupInstanceId) {
    String url = "/application-instance/ag-instance/{applicationGroupInstanceId}";

    Map<String, Object> templateValues =
        PathTemplateBuilder.newBuilder()
            .withTemplateValue("applicationGroupInstanceId", applicationGroupInstanceId)
            .getTemplateValues();

    // GenericType preserves the List element type, so the body is read as a list of schemas; no
    // query params are sent.
    List<ApplicationTypePersistedInstanceSchema> returnValue =
        getGenericUrl(
            url,
            new GenericType<List<ApplicationTypePersistedInstanceSchema>>() {
            },
            templateValues,
            null)
            .getOutput();

    return returnValue;
  }

  public List<ApplicationTypePersisted> getApplicationTypePersistedByAppGroupInstanceId(
      long appGroupInstanceId, long versionTagId, long dagContextId) {
    String url = "/application-instance/ag-instance/{applicationGroupInstanceId}/app";

    Map<String, Object> templateValues =
        PathTemplateBuilder.newBuilder()
            .withTemplateValue("applicationGroupInstanceId", appGroupInstanceId)
            .getTemplateValues();

    // Only the group instance id goes in the path, while dagContextId and versionTagId travel as
    // query params.
    MultivaluedMap<String, String> queryParams = QueryParamBuilder.newBuilder().withParam(
        "dagContextId", dagContextId)
        .withParam(
            "versionTagId", versionTagId)
        .getQueryParams();

    List<ApplicationTypePersisted> returnValue =
        getGenericUrl(
            url,
            new GenericType<List<ApplicationTypePersisted>>() {
            },
            templateValues,
            queryParams)
            .getOutput();

    return returnValue;
  }
}
