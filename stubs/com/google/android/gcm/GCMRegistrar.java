// Small working replacement for the GCM client library's GCMRegistrar (not served). It keeps the
// registration id and the registered-on-server flag in the app's SharedPreferences and sends
// register and unregister requests to Google services, which answer with a REGISTRATION broadcast.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public final class GCMRegistrar {
    private static final String TAG = "GCMRegistrar";
    private static final String GSF_PACKAGE = "com.google.android.gsf";

    /**
     * Checks only for the Google services package; the library also rejects devices below API
     * level 8.
     */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context context, String... senderIds) {
        Log.i(TAG, "register for senders " + TextUtils.join(",", senderIds));
        context.startService(request(context, "com.google.android.c2dm.intent.REGISTER")
                .putExtra("sender", TextUtils.join(",", senderIds)));
    }

    public static void unregister(Context context) {
        Log.i(TAG, "unregister");
        context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
    }

    public static void onDestroy(Context context) {
        Log.i(TAG, "onDestroy: nothing to release");
    }

    public static String getRegistrationId(Context context) {
        // Returns the stored id as is; the library returns an empty id once the app version
        // changes.
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        // No expiry; the library's flag lapses after a set lifespan.
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    private static Intent request(Context context, String action) {
        return new Intent(action).setPackage(GSF_PACKAGE)
                .putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
