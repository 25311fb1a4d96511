/*
 * Has no fields or methods, so an instance tells a receiver nothing beyond its type.
 */
package app.auth;

public class DeviceLimitEvent {
}
