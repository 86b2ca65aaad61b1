/*
 * Runs one Robolectric test from a plain main method and prints what the game side would see. The
 * test launches AnimasActivity from the package's launch intent, puts the strings the quit dialog
 * reads, asks for the device UUID, shows the quit dialog and presses its positive button. It then
 * prints every UnityPlayer log message. Each call message is printed with the parameters popped
 * through popCallParam, so the pops must follow the messages in log order.
 */
package com.syranor.Animas.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.syranor.Animas.AnimasActivity;
import com.syranor.Animas.AnimasStringTable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start: plays the Android host and the game's first calls, and prints what the game receives.
 * Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * JUnitCore runs the test class directly, prints each failure's stack trace, and exits with 1
     * on any failure or 0 otherwise, so the exit code carries the result.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // the launcher starts the game's activity
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and visible before any game
        // call is made.
        AnimasActivity activity = Robolectric.buildActivity(AnimasActivity.class, launch).setup().get();

        // the game's first calls
        AnimasStringTable.PutString("app_library_name", "Animas");
        // These strings must be put before ShowQuitDialog runs; DialogsTest shows the dialog's
        // title, message and button texts come from exactly these keys.
        AnimasStringTable.PutString("animas_quit_message", "Quit the game?");
        AnimasStringTable.PutString("animas_dialog_btn_yes", "Yes");
        AnimasStringTable.PutString("animas_dialog_btn_no", "No");
        System.out.println("GetAndroidDeviceUUID() = " + activity.GetAndroidDeviceUUID());
        activity.ShowQuitDialog();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("quit dialog shown: " + shadowOf(quit).getTitle() + " / " + shadowOf(quit).getMessage());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click left queued on the main looper, so its message is logged before
        // the log is read below.
        shadowOf(Looper.getMainLooper()).idle();

        // what the game receives
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // A line counts as a call when it contains "." + c_unityCallMethodName + "(". Each
            // such line pops one parameter set, so a call with no parameters still pops and prints
            // "[]".
            boolean call = item.msg.contains("." + AnimasActivity.c_unityCallMethodName + "(");
            System.out.println("game receives " + item.msg + (call ? " " + Arrays.toString(AnimasActivity.popCallParam()) : ""));
        }
    }
}
