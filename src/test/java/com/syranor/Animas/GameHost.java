/*
 * Base for every test. It launches AnimasActivity from the package's launch intent before each
 * test and offers readers for what the game side would see. received() keeps a cursor into the
 * UnityPlayer log, so each call returns only messages not yet seen. Call messages take their
 * parameters from popCallParam, so reading through received() keeps pops aligned with messages.
 * started() and next() turn the last started intent into a screen the test can drive.
 */
package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Plays the Android host and the game: launches AnimasActivity and reads what the game receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    /**
     * Prefix of each call line; stripping it and the closing ")" leaves the method name.
     */
    private static final String ANDROID_SIDE_CALL =
            AnimasActivity.c_unityAndroidMessageLayer + "." + AnimasActivity.c_unityCallMethodName + "(";
    protected ActivityController<AnimasActivity> controller;
    protected AnimasActivity activity;
    /**
     * Index of the first UnityPlayer message not yet returned by received().
     */
    private int seen;

    @Before
    public void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() leaves the activity created, started, resumed and visible before each test.
        controller = Robolectric.buildActivity(AnimasActivity.class, launch).setup();
        activity = controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for what background threads do, running the main looper meanwhile. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about ten seconds), idling the main looper each
        // round; the assert then fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * What the game received since the last look: "object.method(param)", or for each
     * AndroidSideCall "method [parameters]" with the parameters that the game pops.
     */
    protected List<String> received() {
        // Idling first makes work posted to the main looper log its messages before they are read.
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        List<String> messages = new ArrayList<String>();
        for (; seen < logs.size(); seen++) {
            String message = logs.get(seen).msg;
            // A line "layer.method(First)" becomes "First [a, b]": the prefix and closing ")" are
            // cut, and the popped parameters are appended.
            messages.add(message.startsWith(ANDROID_SIDE_CALL)
                    ? message.substring(ANDROID_SIDE_CALL.length(), message.length() - 1) + " " + Arrays.toString(AnimasActivity.popCallParam())
                    : message);
        }
        return messages;
    }

    /** What was logged under a tag: what a stand-in was asked, or the plug-in's own log. */
    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The activity that was started last, built from its intent and not yet created. */
    protected static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Fails with the class name when the last started activity is a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent);
    }

    /** Runs the activity that was started last, as Android does: one that finishes in onCreate goes no further. */
    protected static <T extends Activity> T next(Class<T> type) {
        ActivityController<T> controller = started(type).create();
        // A screen that finishes in onCreate is not started or resumed, as Android would skip it.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        return controller.get();
    }
}
