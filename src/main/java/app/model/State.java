/*
 * An immutable key named by a string. Two instances with the same name are equal and hash alike,
 * so either one finds the same map entry.
 */
package app.model;

/**
 * The key that cached records are filed under.
 */
public class State {
    private final String name;

    public State(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof State && name.equals(((State) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
