/*
 * Has no fields or methods; only the type of an instance carries meaning.
 */
package app.auth;

public class PurchaseChangeEvent {
}
