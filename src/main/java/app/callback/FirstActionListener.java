/*
 * An empty interface that adds only a type to whatever implements it.
 */
package app.callback;

public interface FirstActionListener {
}
