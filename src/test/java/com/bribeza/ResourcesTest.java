/*
 * Checks resources under Robolectric with a plain Application, so none of the app's own start-up
 * runs. One test pins a few generated resource ids to fixed values and resolves one of them back
 * by name. The other scans the source of every layout file for fields whose hint only spells out
 * their id.
 */
package com.bribeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's resources load, the ids the first commit's R$ files hold keep their values, and hints say what their fields ask for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsResolveByName() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The expected ids are literal values, so this fails as soon as a resource change makes
        // the build assign different ids.
        assertEquals(0x7f0d0009, R.mipmap.app_icon);
        assertEquals(R.mipmap.app_icon, ctx.getResources().getIdentifier("app_icon", "mipmap", "com.bribeza"));
        assertNotNull(ctx.getDrawable(R.mipmap.app_icon));
        assertEquals(0x7f130001, R.xml.network_security_config);
        assertEquals(0x7f100301, R.string.abc_action_bar_home_description);
    }

    /** A field's hint says what it asks for, not its view's name ("Edit text" on editText, "Et email" on etEmail). */
    @Test
    public void hintsDoNotEchoTheFieldsName() throws Exception {
        int hints = 0;
        // The path is relative to the working directory, so the test must run from the module
        // root; otherwise listFiles returns null and the loop throws.
        for (java.io.File layout : new java.io.File("src/main/res/layout").listFiles()) {
            String xml = new String(Files.readAllBytes(layout.toPath()), "UTF-8");
            // Matches an id followed by a hint within one tag, because [^>]* cannot cross a
            // closing bracket; a hint written before its id is not seen.
            Matcher field = Pattern.compile("android:id=\"@\\+id/(\\w+)\"[^>]*android:hint=\"([^\"]*)\"").matcher(xml);
            for (; field.find(); hints++) {
                // The widget's name in words ("Edit text", "Et email", "Text"), not "Team name" on teamName.
                assertFalse(layout + ": " + field.group(2), field.group(2).matches("(?i)(edit|et|text|tv)\\b.*") && field.group(2).equalsIgnoreCase(field.group(1).replaceAll("([a-z])([A-Z])", "$1 $2")));
            }
        }
        // Needs at least 21 matched hints, so a broken pattern or an empty folder cannot pass by
        // matching nothing.
        assertTrue(hints > 20);
    }
}
