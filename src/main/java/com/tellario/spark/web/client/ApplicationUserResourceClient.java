/*
 * Queries user and role data over HTTP under the orgs app base path. It fetches the universe of
 * roles for an optional entity, a user by name, and a user's enrollment roles narrowed by optional
 * instance and consumer app ids.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.User;
import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.identity.IdentityEnrollmentRoles;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

public class ApplicationUserResourceClient extends WebClient {
  public ApplicationUserResourceClient() {
    super(WebBaseUrl.ORGS_APP_BASE_PATH);
  }

  public ApplicationUserResourceClient(
      WebBaseUrl webBaseUrl) {
    super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.ORGS_APP_BASE_PATH));
  }

  public List<String> getCurrentRolesUniverse(Integer entityType, Long entityId) {
    String url = "/auth/roles";

    MultivaluedMap<String, String> queryParams;
    // Filters are sent only for a positive entityType, and then both entityType and entityId are
    // sent; a value of null, 0 or -1 sends an empty param map and ignores entityId.
    if (entityType != null && entityType > 0) {
      queryParams = QueryParamBuilder.newBuilder().withParam("entityType", entityType)
          .withParam("entityId", entityId)
          .getQueryParams();
    } else {
      queryParams = new MultivaluedHashMap<>();
    }

    List<String> response =
        getGenericUrl(
            url,
            new GenericType<List<String>>() {
            },
            null,
            queryParams)
            .getOutput();
    return response;
  }

  public User getUserByName(String userName) {
    String url = "/user/{userName}";

    User returnValue = getUrl(
        url,
        User.class,
        getSinglePathParam("userName", userName),
        null).getOutput();

    return returnValue;
  }

  public IdentityEnrollmentRoles getRolesByEnrollment(
      Long userId,
      Long instanceId,
      Long consumerAppId) {
    String url = "/user/enrollment-roles";

    // This check runs only when assertions are enabled with -ea; userId is the one query param
    // that is always sent.
    assert userId != null;

    QueryParamBuilder queryParamBuilder = QueryParamBuilder.newBuilder().withParam("userId", userId);

    // instanceId and consumerAppId are each added only when non-null, so userId 4 with both others
    // null queries with just userId=4.
    if (instanceId != null) {
      queryParamBuilder = queryParamBuilder.withParam("instanceId", instanceId);
    }

    if (consumerAppId != null) {
      queryParamBuilder = queryParamBuilder.withParam("consumerAppId", consumerAppId);
    }

    MultivaluedMap<String, String> queryParams = queryParamBuilder.getQueryParams();

    IdentityEnrollmentRoles identityEnrollmentRoles =
        super.getUrl(
            url,
            IdentityEnrollmentRoles.class,
            queryParams).getOutput();

    return identityEnrollmentRoles;
  }
}
