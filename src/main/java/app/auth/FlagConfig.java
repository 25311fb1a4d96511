/*
 * Wraps one boolean, given at construction and exposed only through getValue.
 */
package app.auth;

public class FlagConfig {
    private final boolean value;

    public FlagConfig(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
