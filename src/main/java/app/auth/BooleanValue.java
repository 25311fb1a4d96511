/*
 * Carries a single boolean that is set once at construction and read through getValue.
 */
package app.auth;

public class BooleanValue {
    private final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
