/*
 * Declares a single method that returns a factor id string.
 */
package app.firebase.phone;

public interface FactorIdProvider {
    String getFactorId();
}
