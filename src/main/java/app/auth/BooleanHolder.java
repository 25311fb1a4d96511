/*
 * Holds one boolean that is fixed by the constructor and can only be read afterwards.
 */
package app.auth;

public class BooleanHolder {
    private final boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
