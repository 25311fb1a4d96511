/*
 * Reports whether the user has referred anyone, from a count read from preferences once, when the
 * singleton is first created.
 */
package com.altarel.photo.filter.editor.managers;

import com.altarel.photo.filter.editor.application.PhotoApplication;

public class ReferralManager {

    private static ReferralManager instance;

    private int referralCount = 0;

    private ReferralManager() {
        referralCount = PrefsHelper.getIntPref(PhotoApplication.getInstance(), "PREFF_REFERRAL_COUNT", 0);
    }

    public static ReferralManager getInstance() {
        if (instance == null) {
            instance = new ReferralManager();
        }
        return instance;
    }

    /**
     * True for a count of one or more; preference changes made later are not seen.
     */
    public boolean hasReferred() {
        return referralCount >= 1;
    }
}
