package app.youtube;

import android.content.Context;

/**
 * Style lookup of the player's own views.
 */
public final class PlayerStyles {

    private PlayerStyles() {
    }

    /** The default style attribute of the player's panels: none, so a panel keeps the plain look its constructor gives it. */
    public static int getDefStyleAttr(Context context) {
        return 0;
    }
}
