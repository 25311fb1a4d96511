/*
 * Creates HttpRequestBuilder instances, giving callers one place to obtain builders instead of
 * constructing them directly.
 */
package app.network;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

import java.util.Map;

public class HttpRequestBuilderFactory {

  public HttpRequestBuilderFactory() {}

  public HttpRequestBuilder create(HttpMethod method, String url, Map<String, String> queryParams) {
    return new HttpRequestBuilder(method, url, queryParams);
  }
}
