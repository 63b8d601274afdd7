/*
 * Checks that wrapping an ECKUserInfo in UserInfo and calling wrap() gives back a user with the
 * same id, alliance id and alliance short name.
 */
package com.cyvalia.service.model;

import com.lanvetor.user.ECKUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void wrapGivesBackTheGameUser() {
        ECKUserInfo user = new ECKUserInfo();
        user.userId = "bob";
        user.allianceId = "wolves";
        user.allianceShortName = "WLV";
        // Only the three fields set above are compared; all others stay at their defaults.
        ECKUserInfo wrapped = new UserInfo(user).wrap();
        assertEquals("bob", wrapped.userId);
        assertEquals("wolves", wrapped.allianceId);
        assertEquals("WLV", wrapped.allianceShortName);
    }
}
