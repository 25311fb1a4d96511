/*
 * Carries one immutable int, given to the constructor and returned by getValue.
 */
package app.auth;

public class IntValue {
    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
