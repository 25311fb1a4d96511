/*
 * Ad listener with two events: closed, and loaded with the resulting View.
 */
package app.callback;

import android.view.View;

public interface AdCallback {
    void onAdClosed();

    void onAdLoaded(View view);
}
