/*
 * Holds a single fixed integer id constant, containerId.
 */
package app.res.views;

public final class ViewIds {
    public static final int containerId = 0x7f0a081e;
}
