/*
 * Covers the quit dialog, the other-games close popup, the spinner and OpenURL. The quit strings
 * are put before every test. The static c_otherGamesDialog switch is reset afterwards, because it
 * outlives the test and makes ShowQuitDialog show an AnimasClosePopup instead of an AlertDialog.
 */
package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

public class DialogsTest extends GameHost {

    @Before
    public void quitStrings() {
        AnimasStringTable.PutString("app_library_name", "Animas");
        AnimasStringTable.PutString("animas_quit_message", "Quit the game?");
        AnimasStringTable.PutString("animas_dialog_btn_yes", "Yes");
        AnimasStringTable.PutString("animas_dialog_btn_no", "No");
    }

    @After
    public void plainQuitDialog() {
        ReflectionHelpers.setStaticField(AnimasActivity.class, "c_otherGamesDialog", false);
    }

    /**
     * Turns the popup on, sets its image URL, shows it, and returns the dialog shown last.
     */
    private AnimasClosePopup closePopup(String imageURL) {
        ReflectionHelpers.setStaticField(AnimasActivity.class, "c_otherGamesDialog", true);
        AnimasClosePopup.s_imageURL = imageURL;
        activity.ShowQuitDialog();
        return (AnimasClosePopup) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backKeyOpensOneQuitDialogAndYesQuits() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // A back key down and up together must open exactly one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Animas", shadowOf(quit).getTitle().toString());
        assertEquals("Quit the game?", shadowOf(quit).getMessage().toString());
        assertEquals("No", quit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Yes sends Quit to the game with no parameters.
        assertEquals(Arrays.asList("Quit []"), received());
    }

    @Test
    public void noOnlyCloses() {
        activity.ShowQuitDialog();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(quit.isShowing());
        // No only closes the dialog and sends nothing to the game.
        assertEquals(Arrays.asList(), received());
    }

    @Test
    public void otherGamesPopupShowsItsPictureAndExitQuits() throws InterruptedException {
        // The picture is a file URI into the source tree's drawables. It loads off the main
        // thread, so waitFor polls until the view has a drawable.
        AnimasClosePopup popup = closePopup(new File("src/main/res/drawable/app_icon.png").toURI().toString());
        ImageView picture = popup.findViewById(R.id.closepopup_image);
        waitFor(() -> picture.getDrawable() != null);
        popup.findViewById(R.id.closepopup_exit).performClick();
        assertEquals(Arrays.asList("Quit []"), received());
    }

    @Test
    public void otherGamesPopupWithoutItsPictureStillCancels() throws InterruptedException {
        // An address that nothing is expected to answer makes the download fail. The failure is
        // logged under "Unity", and the test waits for that before cancelling.
        AnimasClosePopup popup = closePopup("http://127.0.0.1:1/none.png");
        waitFor(() -> logs("Unity").stream().anyMatch(log -> log.startsWith("DownloadImageToViewTask exception")));
        popup.findViewById(R.id.closepopup_cancel).performClick();
        assertFalse(popup.isShowing());
        // Cancel closes the popup and, unlike Exit, sends nothing.
        assertEquals(Arrays.asList(), received());
    }

    @Test
    public void spinnerShowsAndHides() {
        activity.ShowSpinner();
        // Showing and hiding are posted to the main looper, so each check idles first.
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(10).getVisibility());
        activity.HideSpinner();
        idle();
        assertEquals(View.GONE, activity.findViewById(10).getVisibility());
    }

    @Test
    public void openURLStartsBrowser() {
        activity.OpenURL("http://127.0.0.1/news");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // OpenURL starts a view intent whose data is the URL unchanged.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
    }
}
