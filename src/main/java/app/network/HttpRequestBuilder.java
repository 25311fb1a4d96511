/*
 * Collects method, URL, query parameters, headers and optional multipart form parts, then runs
 * them as one synchronous OkHttp call. The add methods only record state. execute calls
 * buildRequest, which assembles the request from everything added so far, runs it on the shared
 * client and wraps the result with HttpResponse.fromResponse. Because the request is rebuilt on
 * each execute, one builder can be executed more than once.
 */
package app.network;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequestBuilder {

  /**
   * One client is shared by every builder; its limit covers the whole call, from connecting to
   * reading the response body.
   */
  private static final OkHttpClient CLIENT =
      new OkHttpClient()
          .newBuilder()
          .callTimeout(10 * 1000L, TimeUnit.MILLISECONDS) // 호출 전체 제한 시간 10초.
          .build();
  private final Map<String, String> headers;
  private final Map<String, String> queryParams;
  private final String url;
  private final HttpMethod method;
  private MultipartBody.Builder formBuilder = null;

  public HttpRequestBuilder(HttpMethod method, String url, Map<String, String> queryParams) {
    this.method = method;
    this.url = url;
    this.queryParams = queryParams;
    this.headers = new HashMap<>();
  }

  private Request buildRequest() {
    Request.Builder builder =
        new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build());

    // url must be a full http or https URL. Query values are added as already percent-encoded, so
    // callers must encode reserved characters themselves.
    HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

    for (Map.Entry<String, String> entry : queryParams.entrySet()) {
      urlBuilder = urlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
    }
    builder = builder.url(urlBuilder.build());

    for (Map.Entry<String, String> headerPair : headers.entrySet()) {
      // header replaces any earlier value of that name, and the map already keeps one value per
      // key, so each header is sent once.
      builder = builder.header(headerPair.getKey(), headerPair.getValue());
    }

    // Without form parts the body is null, which OkHttp accepts only for methods that need no
    // body. With form parts, a GET or HEAD request is rejected by OkHttp.
    RequestBody body = formBuilder == null ? null : formBuilder.build();

    return builder.method(this.method.name(), body).build();
  }

  private MultipartBody.Builder getFormBuilder() {
    // Created on the first form call, so requests without fields stay bodiless.
    if (formBuilder == null) {
      formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    }

    return formBuilder;
  }

  public HttpResponse execute() throws IOException {
    Request request = buildRequest();
    Call call = CLIENT.newCall(request);
    // Blocks the calling thread until the response arrives or the call timeout fires.
    Response response = call.execute();
    return HttpResponse.fromResponse(response);
  }

  public HttpRequestBuilder addHeader(String key, String value) {
    this.headers.put(key, value);

    return this;
  }

  public HttpRequestBuilder addHeader(Map.Entry<String, String> entry) {
    return addHeader(entry.getKey(), entry.getValue());
  }

  public String getMethodName() {
    return method.name();
  }

  public HttpRequestBuilder addFormField(String formFieldName, String value) {
    formBuilder = getFormBuilder().addFormDataPart(formFieldName, value);

    return this;
  }

  public HttpRequestBuilder addFormFile(
      String formFieldName, String fileName, String contentType, File file) {
    // The file is not read here; its bytes are streamed when the request is sent.
    RequestBody body = RequestBody.create(MediaType.parse(contentType), file);
    formBuilder = getFormBuilder().addFormDataPart(formFieldName, fileName, body);
    return this;
  }
}
