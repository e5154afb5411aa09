/*
 * Follows a first start without a cached login: the main screen sees an invalid cache and starts
 * the login activity. There a blank password gives a prompt toast, and a wrong password gives a
 * failure toast and leaves the cache invalid. The right password closes the screen with the login
 * and three boards cached. loginAsync with a wrong password is checked for its own, slightly
 * different toast text.
 */
package com.pelravex.localcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void invalidCacheOpensLoginWhichLogsInAndCachesBoards() throws Exception {
        TestSupport.startCloud();
        assertTrue(WebManager.getInstance().isCloudServerReachable());
        LocalControlMainActivity main = Robolectric.buildActivity(LocalControlMainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalControlLoginActivity.class.getName(), next.getComponent().getClassName());

        LocalControlLoginActivity login = Robolectric.buildActivity(LocalControlLoginActivity.class, next).setup().get();
        TextInputLayout user = login.findViewById(R.id.login_user);
        TextInputLayout pass = login.findViewById(R.id.login_pass);
        TextView button = login.findViewById(R.id.login_btn);
        user.getEditText().setText(TestSupport.USER);

        // Only spaces: the expected toast shows that such a password is treated as empty.
        pass.getEditText().setText("   ");
        button.performClick();
        TestSupport.waitUntil("blank password toast", () -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()));

        pass.getEditText().setText("wrong");
        button.performClick();
        TestSupport.waitUntil("refused login toast", () -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must not mark the cache valid.
        assertFalse(CloudCache.isCloudCacheValid());
        WebManager.getInstance().loginAsync(TestSupport.USER, "wrong");
        TestSupport.waitUntil("refused async login toast", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));

        pass.getEditText().setText(TestSupport.PASSWORD);
        button.performClick();
        // Login runs in the background, so the test waits for the activity to finish instead of
        // checking at once.
        TestSupport.waitUntil("login screen closes", login::isFinishing);
        assertTrue(CloudCache.isCloudCacheValid());
        assertEquals(3, CloudCache.getCachedBoardInfoCopy().size());
        assertEquals("一号密室", CloudCache.getCachedBoardInfoCopy().get(0).getBoardName());
    }
}
