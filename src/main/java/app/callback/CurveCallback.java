/*
 * Passes four Float lists together: the combined RGB curve, then R, G and B.
 */
package app.callback;

import java.util.ArrayList;

public interface CurveCallback {
    void onCurveUpdated(ArrayList<Float> rgb, ArrayList<Float> r, ArrayList<Float> g, ArrayList<Float> b);
}
