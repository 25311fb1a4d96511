/*
 * An event carrying whether camera permission was granted, read back through isGranted.
 */
package common;

public class CameraPermissionEvent {
    private final boolean value;

    public CameraPermissionEvent(boolean value) {
        this.value = value;
    }

    public boolean isGranted() {
        return value;
    }
}
