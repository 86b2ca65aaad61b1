/*
 * Two static helpers that put a Kakao error or a plain message in front of the user: a long toast,
 * or an alert with a single OK button.
 */
package com.kakao.system.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Shows Kakao errors to the user: a toast with the error's status and message, or a dialog.
 */
public class MessageUtil {

	public static void toastForError(Context context, int httpStatus, int kakaoStatus, JSONObject result) {
		// A null result leaves the message empty, so the toast still shows both statuses, ending
		// in ", ".
		String message = result == null ? "" : result.optString("message");
		Toast.makeText(context, "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", " + message, Toast.LENGTH_LONG).show();
	}

	public static void alert(Activity activity, String message) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
	}
}
