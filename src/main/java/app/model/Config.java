/*
 * An immutable wrapper around one string value. Equality and hash code follow that string, so two
 * instances holding equal strings match as map keys.
 */
package app.model;

/**
 * The value a cached record holds.
 */
public class Config {
    private final String value;

    public Config(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Config && value.equals(((Config) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
