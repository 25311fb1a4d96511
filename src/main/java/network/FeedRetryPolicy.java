package network;

import com.android.volley.DefaultRetryPolicy;

/**
 * Retry policy of feed requests: a longer first timeout than Volley's default, one retry.
 */
public class FeedRetryPolicy extends DefaultRetryPolicy {

    public FeedRetryPolicy() {
        super(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
