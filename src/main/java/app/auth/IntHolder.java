/*
 * Holds a single int that is set at construction and only read after that.
 */
package app.auth;

public class IntHolder {
    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
