/*
 * Runs the app end to end inside Robolectric. A JUnit runner sets the graphics mode, and class
 * setup starts the ApiServer on a free port and points ApiClient at it. The single test then walks
 * from the launcher activity through up to ten started activities. For each screen it pumps the
 * main looper until the activity starts another one or a time budget runs out, prints the view
 * tree and, where drawing works, saves a PNG. Each step uses the intent the previous screen
 * started, so the walk ends at the first screen that starts nothing.
 */
package com.bribeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import app.network.ApiClient;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ApiServer;

/**
 * The start command (`mvn -B -q test -Prun`): starts the server replacement on a free loopback
 * port, launches the manifest's launcher activity in Robolectric, lets the main looper run and
 * follows each started activity, printing every screen reached with its view tree. Where the
 * machine can draw (x86_64, NATIVE graphics) each screen is also saved to target/screens/.
 * Not a *Test, so `mvn test` skips it.
 */
@RunWith(AppRun.Runner.class)
public class AppRun {
    /**
     * Only x86_64 hosts get NATIVE graphics and screenshots; on other hosts the run still prints
     * the view trees.
     */
    static final boolean CAN_DRAW = System.getProperty("os.arch", "").matches("amd64|x86_64");

    /** Chooses NATIVE graphics where its native library exists, before Robolectric reads the mode. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws org.junit.runners.model.InitializationError {
            // Passing the class through drawingMode sets the property inside the constructor's
            // mandatory first statement.
            super(drawingMode(test));
        }

        static Class<?> drawingMode(Class<?> test) {
            if (CAN_DRAW) System.setProperty("robolectric.graphicsMode", "NATIVE");
            return test;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port, and the base URL the server reports is the one the app's
        // client is pointed at.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, ApiServer.start(0).baseUrl());
        ApiClient.Companion.resetClient();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.current().stop();
    }

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.POST_NOTIFICATIONS", "android.permission.READ_PHONE_STATE");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(intent, 0);
        // Takes the first launcher activity this package declares; a package with none fails here
        // with an index error.
        intent.setClassName(ctx, found.get(0).activityInfo.name);
        // At most ten screens are followed, so screens that keep starting each other still end the
        // run.
        for (int step = 0; intent != null && step < 10; step++) {
            ResolveInfo target = ctx.getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> cls = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume with the intent that
            // started it.
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            Intent next = null;
            // Each of up to 40 rounds sleeps 50 ms of real time and advances the main looper by
            // 500 ms. A screen therefore gets about 2 s of real time and 20 s of virtual time to
            // start the next one.
            for (int i = 0; i < 40 && next == null; i++) {   // io threads need real time, the countdown virtual time
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next = shadowOf(a).getNextStartedActivity();
            }
            System.out.println("screen " + step + ": " + cls.getName() + (CAN_DRAW ? " -> " + screenshot(a, step + "-" + cls.getSimpleName()) : ""));
            printTree(a.getWindow().getDecorView(), "  ");
            // A null intent here ends the walk.
            intent = next;
        }
    }

    static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // A view that has not been laid out has zero size; a floor of 1x1 keeps createBitmap from
        // rejecting it.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use. File names carry the step number, so a screen
        // reached twice does not overwrite its earlier image.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void printTree(View v, String indent) {
        // Hidden and gone views are skipped together with their whole subtrees.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // Only positive ids are looked up, so NO_ID and 0 print without an id.
            if (v.getId() > 0) id = "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) {
            // an id with no name in the resources
        }
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTree(g.getChildAt(i), indent + "  ");
        }
    }
}
