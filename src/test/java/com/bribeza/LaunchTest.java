/*
 * Drives the launch activity under Robolectric with the ApiServer running and checks where it goes
 * next: the login notice when no user is stored, the main screen once a user with a call pin is
 * saved. A third test checks what application start-up leaves behind: the notification channels,
 * the migration flag, and a launch screen without an action bar. The launch helper mixes real
 * sleeps with virtual looper time because part of the work runs off the main thread.
 */
package com.bribeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import com.bribeza.ui.activity.LaunchActivity;
import app.account.CallAccount;
import app.message.UserSettingsPrefs;
import com.bribeza.init.TextrApplication;
import com.bribeza.ui.activity.LoginNoticeActivity;
import com.bribeza.ui.activity.MainActivity;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1: the launch screen counts down, then routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void withoutSessionLaunchOpensLoginNotice() throws Exception {
        assertEquals(LoginNoticeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withStoredSessionLaunchOpensMain() throws Exception {
        CallAccount account = new CallAccount();
        account.setCallPin("100200");
        account.setTeamId("team-1");
        // The user is saved before the launch activity is built, so its login-state read finds
        // that user.
        TextrApplication.Companion.getInstance().getUserSessionManager().saveUser(account);
        Intent next = launch();
        // MainActivity.launch names the screen by its action; the manifest resolves it.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void startMakesTheChannelsAndMigrationFlagAndScreensHaveNoActionBar() throws Exception {
        // No activity has been built before these checks, so the channels must come from
        // application start-up.
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (String id : new String[] {"silent", "ongoing", "New Message", "Call in", "noticeMissCall"}) {
            assertNotNull(id, notifications.getNotificationChannel(id));
        }
        // The image migration runs on an io thread; with no old image folder it only sets the flag.
        assertTrue(TestServer.idleUntil(UserSettingsPrefs.Companion::hasUpdateToSdk30));
        assertNull(Robolectric.buildActivity(LaunchActivity.class, new Intent()).setup().get().getSupportActionBar());
    }

    private Intent launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.POST_NOTIFICATIONS", "android.permission.READ_PHONE_STATE");
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class, new Intent()).setup().get();
        Intent next = null;
        // Up to 50 rounds of 200 ms real time and 1 s virtual time, which is about 10 s real and
        // 50 s of countdown before giving up.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(200); // the device-info and login-state reads run on io threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(a).getNextStartedActivity();
        }
        // Returns null when nothing was started within the budget, and the callers then fail on
        // getComponent or resolveActivity.
        return next;
    }
}
