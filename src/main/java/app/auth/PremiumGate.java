package app.auth;

import com.altarel.photo.filter.editor.billing.PurchaseManager;

/**
 * Answers whether paid content may be used; it only reads the purchase state that
 * PurchaseManager keeps (which asks LoginManager for a logged-in user).
 */
public class PremiumGate {

    public static boolean isPremium() {
        return PurchaseManager.getInstance().hasPurchased();
    }

    /**
     * A feature outside the free set is unlocked only by a purchase; -1 stands for any feature.
     */
    public static boolean isUnlockedFeature(int feature) {
        return isPremium();
    }
}
