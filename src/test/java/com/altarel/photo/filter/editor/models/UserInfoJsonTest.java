/*
 * Parses a sample login answer with plain Gson and checks that UserInfo's getters reach values
 * nested under body, its token and its referral info, including snake_case keys such as
 * referral_code.
 */
package com.altarel.photo.filter.editor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The login answer is read under its SerializedName keys, which differ from the field names. */
public class UserInfoJsonTest {

    @Test
    public void readsLoginAnswerUnderItsJsonKeys() {
        String json = "{\"loginmode\":2,\"body\":{\"isNewProfile\":1,"
                + "\"token\":{\"accessToken\":\"tok\",\"expiry\":99},"
                + "\"userReferralInfo\":{\"referral_code\":\"RC7\",\"referral_link\":\"link/RC7\"}}}";
        UserInfo info = new Gson().fromJson(json, UserInfo.class);
        assertEquals(2, info.getLoginMode());
        // isNewProfile arrives as the number 1 and must read back as true.
        assertTrue(info.isNewProfile());
        assertEquals("tok", info.getAccessToken());
        assertEquals("RC7", info.getReferralCode());
        assertEquals("link/RC7", info.getReferralLink());
    }
}
