/*
 * A FeedRequest whose body is a text string, set through setText before sending, encoded as UTF-8
 * and labelled as JSON.
 */
package network;

import com.altarel.photo.filter.editor.feed.FeedRequest;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * A feed request that sends a JSON text as its body.
 */
public class TextRequest extends FeedRequest {

    private String text;

    public TextRequest(int method, String url, Class<?> responseClass,
                       Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, responseClass, listener, errorListener);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public byte[] getBody() {
        // With no text set the body is null.
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
