/*
 * Holds three fixed integer constants as public static fields.
 */
package resource.ids;

public final class ViewIds {

    public static final int firstViewId = 2131362598;
    public static final int secondViewId = 2131363431;
    public static final int thirdViewId = 2131363878;
}
