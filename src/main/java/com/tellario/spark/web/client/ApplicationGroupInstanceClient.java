/*
 * Manages application group instances over HTTP under the data type base path, optionally through
 * a proxy when built with useProxy. It creates preview instances, reads the current instance or a
 * filtered list of current ones, and posts upgrades and edits. Lookup by id is built on the list
 * call: it fetches every current instance and filters them in memory, so each lookup costs one
 * full list request.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.spark.model.datatype.ApplicationGroupInstance;
import com.tellario.spark.model.datatype.ApplicationGroupInstanceUpgradeVO;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;

public class ApplicationGroupInstanceClient extends WebClient {
  public ApplicationGroupInstanceClient() {
    // The no-arg constructor defaults useProxy to true, while the WebBaseUrl constructor passes no
    // proxy flag.
    this(true);
  }

  public ApplicationGroupInstanceClient(boolean useProxy) {
    super(WebBaseUrl.DATA_TYPE_BASE_PATH, useProxy);
  }

  public ApplicationGroupInstanceClient(
      WebBaseUrl webBaseUrl) {
    super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.DATA_TYPE_BASE_PATH));
  }

  public long createPreviewInstanceForDevEnvironment(Long dagContextId, Long versionTagId) {
    String url = "/application-instance/preview-ag-instance/{dagContextId}/{versionTagId}";

    Map<String, Object> templateValues =
        PathTemplateBuilder.newBuilder().withTemplateValue("dagContextId", dagContextId)
            .withTemplateValue("versionTagId", versionTagId)
            .getTemplateValues();

    // An empty string is posted as the body and both ids travel only in the path; for example, 5
    // and 9 give /application-instance/preview-ag-instance/5/9.
    String input = "";
    long returnValue =
        postUrl(url,
            input,
            Long.class,
            templateValues)
            .getOutput();

    return returnValue;

  }

  public ApplicationGroupInstance getCurrentApplicationGroupInstance(Long rootDAGContextId) {
    String url = "/application-group-admin/ag-instance";

    ApplicationGroupInstance returnValue = getUrl(
        url,
        ApplicationGroupInstance.class,
        getSingleQueryParam("rootDAGContextId", rootDAGContextId)).getOutput();
    return returnValue;
  }

  public List<ApplicationGroupInstance> getAllApplicationGroupInstances(Long rootDAGContextId,
      Long agiId) {
    String url = "/application-group-admin/ag-instance/all-current";

    // Each filter is added only when it is non-null, so calling with both arguments null sends no
    // query params and asks for all current instances.
    QueryParamBuilder queryParamBuilder = QueryParamBuilder.newBuilder();
    if (rootDAGContextId != null) {
      queryParamBuilder.withParam("rootDAGContextId", rootDAGContextId);
    }
    if (agiId != null) {
      queryParamBuilder.withParam("agiId", agiId);
    }

    MultivaluedMap<String, String> queryParams = queryParamBuilder.getQueryParams();

    // An anonymous GenericType subclass keeps the List element type at runtime, so the response
    // can be read as a list of instances.
    List<ApplicationGroupInstance> returnValue =
        getGenericUrl(
            url,
            new GenericType<List<ApplicationGroupInstance>>() {
            },
            null,
            queryParams)
            .getOutput();

    return returnValue;
  }

  // todo: this is filtering retrieved list by applicationGroupInstanceId client side, remove this
  // method, getAllApplicationGroupInstances can work with agiId
  public ApplicationGroupInstance getApplicationGroupInstanceById(long applicationGroupInstanceId) {
    List<ApplicationGroupInstance> data =
        getAllApplicationGroupInstances(null, null);
    // Takes the first instance whose id equals the argument; if none matches, the method returns
    // null instead of throwing.
    Optional<ApplicationGroupInstance> filteredData =
        data.stream().filter(app -> app.getId() == applicationGroupInstanceId).findFirst();
    if (filteredData != null && filteredData.isPresent()) {
      return filteredData.get();
    }
    return null;
  }

  public int upgradeApplicationGroupInstance(ApplicationGroupInstanceUpgradeVO applicationGroupInstanceUpgradeVO) {
    String url = "/application-group-admin/upgrade-ag-instance";

    int returnValue =
        postUrl(
            url,
            applicationGroupInstanceUpgradeVO,
            Integer.class,
            null)
            .getOutput();

    return returnValue;
  }

  public int updateApplicationGroupInstance(
      ApplicationGroupInstance applicationGroupInstance,
      Boolean updateVersionTag) {
    String url = "/application-group-admin/ag-instance/edit";

    // The edit endpoint receives the full instance as the body and the updateVersionTag flag as a
    // query param, with no path values.
    MultivaluedMap<String, String> queryParams = QueryParamBuilder.newBuilder().withParam(
        "updateVersionTag", updateVersionTag)
        .getQueryParams();

    int returnValue =
        postUrl(
            url,
            applicationGroupInstance,
            Integer.class,
            null,
            queryParams)
            .getOutput();

    return returnValue;
  }
}
