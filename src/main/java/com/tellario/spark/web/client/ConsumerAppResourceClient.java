/*
 * Reads consumer apps under the orgs app base path: the dev app, the full index, and one app by
 * id. The lookup by id works by filtering the full index on the client.
 */
package com.tellario.spark.web.client;

import com.tellario.core.model.WebBaseUrl;
import com.tellario.core.model.org.ConsumerApp;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ws.rs.core.GenericType;

public class ConsumerAppResourceClient extends WebClient {

  public ConsumerAppResourceClient() {
    super(WebBaseUrl.ORGS_APP_BASE_PATH);
  }
  
  public ConsumerAppResourceClient(
      WebBaseUrl webBaseUrl) {
    super(webBaseUrl.createNewWithUpdatedBasePath(WebBaseUrl.ORGS_APP_BASE_PATH));
  }

  public ConsumerApp getDevConsumerApp() {

    String url = "/consumerapp/dev";

    ConsumerApp returnValue = getUrl(
        url,
        ConsumerApp.class)
        .getOutput();

    return returnValue;
  }

  public List<ConsumerApp> getAllConsumerApps() {
    String url = "/consumerapp/index";

    List<ConsumerApp> returnValue = getGenericUrl(
        url,
        new GenericType<List<ConsumerApp>>() {
        })
        .getOutput();

    return returnValue;
  }

  public ConsumerApp getConsumerAppById(Long consumerAppId) {
    List<ConsumerApp> consumerApps = getAllConsumerApps();
    // Objects.equals compares ids null-safely, so a null consumerAppId matches apps whose id is
    // null.
    consumerApps = consumerApps.stream().filter(consumerApp -> Objects.equals(consumerApp.getId(),
        consumerAppId)).collect(Collectors.toUnmodifiableList());
    // The size check runs only when assertions are enabled. When nothing matches, get(0) throws
    // IndexOutOfBoundsException, and when several apps match, the first is returned.
    assert consumerApps.size() == 1;
    return consumerApps.get(0);
  }

}
