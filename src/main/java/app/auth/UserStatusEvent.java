/*
 * Declares nothing, so an instance signals only through its class.
 */
package app.auth;

public class UserStatusEvent {
}
