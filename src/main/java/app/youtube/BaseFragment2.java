package app.youtube;

import android.content.Context;

/**
 * Text of the player's message panel.
 */
public class BaseFragment2 {

    public final String message;

    public BaseFragment2(Context context) {
        message = "This video can't be played here.";
    }
}
