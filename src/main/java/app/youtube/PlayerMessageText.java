package app.youtube;

import android.content.Context;

/**
 * Text of the player's message panel.
 */
public class PlayerMessageText {

    public final String message;

    public PlayerMessageText(Context context) {
        message = "This video can't be played here.";
    }
}
