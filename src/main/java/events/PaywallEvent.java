/*
 * Carries no data; posting an instance is itself the signal.
 */
package events;

public class PaywallEvent {
}
