/*
 * Snapshot of an OkHttp response: status code, the whole body as a string, and headers.
 */
package app.network;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpResponse {

  private int code;
  private String body;
  private Headers headers;

  HttpResponse(int code, String body, Headers headers) {
    this.code = code;
    this.body = body;
    this.headers = headers;
  }

  static HttpResponse fromResponse(Response response) throws IOException {
    // The body is read fully into memory here, which also closes it.
    String body = response.body() == null ? null : response.body().string();
    return new HttpResponse(response.code(), body, response.headers());
  }

  public String getBody() {
    return body;
  }

  public int getCode() {
    return code;
  }

  public String getHeader(String name) {
    // Header names match case-insensitively; for a repeated header the last value is returned, and
    // a missing one gives null.
    return headers.get(name);
  }
}
