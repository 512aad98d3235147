package com.bribeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's resources load, and the ids the first commit's R$ files hold keep their values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsResolveByName() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(0x7f0d0009, R.mipmap.app_icon);
        assertEquals(R.mipmap.app_icon, ctx.getResources().getIdentifier("app_icon", "mipmap", "com.bribeza"));
        assertNotNull(ctx.getDrawable(R.mipmap.app_icon));
        assertEquals(0x7f130001, R.xml.network_security_config);
        assertEquals(0x7f100301, R.string.abc_action_bar_home_description);
    }
}
