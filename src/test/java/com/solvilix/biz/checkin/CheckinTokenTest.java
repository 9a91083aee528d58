package com.solvilix.biz.checkin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.yasc.SecurityToken;
import com.solvilix.yasc.Yasc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored check-in token goes out as {algorithm}:{p}:{iv}:{token}, encrypted with the key the
 * server derives from p: decrypting it that way gives back the token stored for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTokenTest {

    @Test
    public void builtTokenDecryptsToTheStoredOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.userId = 7;
        UserPreferences.saveUser(context, user);
        CheckinToken.saveCheckinToken(context, "token-of-user-7");

        String[] parts = CheckinToken.buildCheckinToken(context).split(":");
        assertEquals("a", parts[0]);
        String plain = new SecurityToken(Yasc.getMd5(parts[1])).decrypt(parts[3], parts[2]);
        assertEquals("token-of-user-7", plain);
    }
}
