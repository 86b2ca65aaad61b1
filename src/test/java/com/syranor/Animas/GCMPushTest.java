/*
 * Tests GCM push registration, incoming messages and the receiver's lifecycle against a local
 * PushServer, started on a free port before each test and stopped after. Google services are
 * played by installing the gsf package and sending ordered broadcasts. The manifest's receiver
 * turns those into a start of GCMIntentService, which the test then builds and runs itself.
 * Registration reaches the server over HTTP from background threads, so tests poll with waitFor.
 * Static ids and switches in GCMIntentService and GCMPush are reset first, because they outlive
 * each test.
 */
package com.syranor.Animas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pushserver.PushServer;

public class GCMPushTest extends GameHost {
    /**
     * Actions Google services broadcast for a registration result and for an incoming message.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * Its devices table maps "app device" to a registration id, e.g. "animas device1" to "reg-1".
     */
    private final PushServer server = new PushServer();
    private Application app;
    private String url;

    @Before
    public void startPushServerInANewProcess() throws Exception {
        // Port 0 lets the server pick any free port, which port() reads back.
        server.start(0);
        url = "http://127.0.0.1:" + server.port();
        app = RuntimeEnvironment.getApplication();
        GCMIntentService.m_appName = "";
        // Clears the stored registration id so an earlier test's id is not sent again.
        ReflectionHelpers.setStaticField(GCMPush.class, "m_regId", "");
        GCMPush.SetEnableGCM(true);
    }

    @After
    public void stopPushServer() {
        server.stop();
    }

    private void googleServicesInstalled() {
        // With the gsf package installed the REGISTER request can start. Without it InitGCMPush
        // logs an UnsupportedOperationException and starts nothing.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
    }

    /** Google services' broadcast reaches the manifest's receiver, which hands it on to the service. */
    private void googleServicesSend(Intent intent) {
        // The category is the package name, so the receiver's filter matches it.
        app.sendOrderedBroadcast(intent.addCategory(app.getPackageName()), null);
        idle();
        // The receiver must hand the intent on to GCMIntentService; the test builds that service
        // from the same intent and delivers the start.
        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), handedOn.getComponent().getClassName());
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, handedOn).create().startCommand(0, 1).get();
        // The service does its work on its own looper, held in mServiceLooper. That looper is
        // idled first, then the main looper for anything posted back.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        idle();
    }

    private void register() throws InterruptedException {
        googleServicesInstalled();
        activity.InitGCMPush(url);
        activity.RegistPushService("animas", "user1", "sender", "device1");
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        // Answers the REGISTER with id reg-1, then waits until the server records it under "animas
        // device1".
        googleServicesSend(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
        waitFor(() -> "reg-1".equals(server.devices.get("animas device1")));
    }

    @Test
    public void registrationReachesThePushServer() throws InterruptedException {
        register();
    }

    @Test
    public void storedIdIsSentAgain() throws InterruptedException {
        register();
        server.devices.clear();
        // Once an id is stored, InitGCMPush alone sends it to the server again, and so does
        // RegistPushService, each adding one entry.
        activity.InitGCMPush(url);
        waitFor(() -> server.devices.size() == 1);
        server.devices.clear();
        activity.RegistPushService("animas", "user1", "sender", "device1");
        waitFor(() -> server.devices.size() == 1);
    }

    @Test
    public void storedIdThePushServerRefusesIsUnregistered() throws InterruptedException {
        googleServicesInstalled();
        String urlWithQuery = url + "/?key=abc";
        activity.InitGCMPush(urlWithQuery);
        // Drops the REGISTER request so the UNREGISTER checked later is the next service started.
        shadowOf(app).getNextStartedService();
        googleServicesSend(new Intent(REGISTRATION).putExtra("registration_id", "reg-2"));
        // The id arrives before RegistPushService has set the app name, so it is logged as not
        // sent instead of reaching the server.
        waitFor(() -> logged("RegisterToANBServer : reg-2 / AppName Is Null"));
        activity.RegistPushService("animas", "user1", "sender", "device1");
        // Registering then runs a background task that ends asking to register again.
        waitFor(() -> logged("Background - On Post Execute : Reregist"));
        activity.InitGCMPush(urlWithQuery);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The next InitGCMPush with the stored id unregisters from Google services. The server
        // still holds no device, and sending reg-2 directly answers false.
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
        assertFalse(GCMIntentService.RegistToANBServer(app, "reg-2"));
        assertTrue(server.devices.isEmpty());
    }

    @Test
    public void withoutGoogleServicesNothingIsRegistered() {
        activity.InitGCMPush(url);
        assertNull(shadowOf(app).getNextStartedService());
        // Without the gsf package no request is started and the exception text is logged.
        assertTrue(logged("RegistGCM Exception : java.lang.UnsupportedOperationException: Device does not have package com.google.android.gsf"));
    }

    private static boolean logged(String message) {
        // Needs an exact match with a message logged under "Unity".
        return logs("Unity").contains(message);
    }

    @Test
    public void unregistrationAndReport() throws InterruptedException {
        register();
        // A report reaches the server as app, device, push id and user.
        assertTrue(GCMIntentService.ReportToANBServer(app, "push7"));
        assertEquals("[animas device1 push7 user1]", server.reports.toString());
        // An "unregistered" reply naming this package makes the service remove the device from the
        // server.
        googleServicesSend(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
        waitFor(server.devices::isEmpty);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent pushMessage() {
        return new Intent(RECEIVE).putExtra("msg", "Hello%20there").putExtra("uri", "http%3A%2F%2Fexample.com%2Fevent")
                .putExtra("arg", "a%26b").putExtra("id", "7");
    }

    @Test
    public void messageVibratesAndPostsNotificationThatOpensTheGame() {
        googleServicesSend(pushMessage());
        // A message vibrates for 1000 ms and posts a notification titled with the app name and
        // showing the decoded text. Tapping it opens AnimasActivity with the push id.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Notification notification = notifications().get(0);
        assertEquals("Animas", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello there", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AnimasActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("id"));
    }

    @Test
    public void aLaterPushsNotificationOpensTheGameWithThatPush() throws InterruptedException {
        googleServicesSend(pushMessage());
        // The pause gives the second notification a later "when", so the newest one can be picked
        // by time. It must carry id 8, not the first push's 7.
        Thread.sleep(10);
        googleServicesSend(pushMessage().putExtra("id", "8"));
        Notification latest = Collections.max(notifications(), Comparator.comparingLong(notification -> notification.when));
        assertEquals("8", shadowOf(latest.contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void disabledPushDropsMessages() {
        // With push disabled, a message posts no notification.
        GCMPush.SetEnableGCM(false);
        googleServicesSend(pushMessage());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void deletedMessagesNotice() {
        // A deleted_messages notice posts a notification with fixed text instead of a message.
        googleServicesSend(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertEquals("onDeletedMessages called.", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void openedFromAPushOpensItsUriAndKeepsItsArgument() {
        googleServicesSend(pushMessage());
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        AnimasActivity opened = Robolectric.buildActivity(AnimasActivity.class, tap).setup().get();
        // Clears activities started while the opened screen was set up, so the next one read is
        // the one InitGCMPush starts.
        shadowOf(app).clearNextStartedActivities();
        opened.InitGCMPush(url);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // InitGCMPush on a screen opened from a push starts the decoded uri in a browser. It keeps
        // the decoded argument and the push id in GCMPush's static fields.
        assertEquals("http://example.com/event", browser.getDataString());
        assertEquals("a&b", GCMPush.m_pushArg);
        assertEquals("7", GCMPush.m_pushID);
    }

    private long pushReceivers() {
        // Counts runtime receivers whose filter has the package name as an action; that is how the
        // push receiver is recognised.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(app.getPackageName())).count();
    }

    @Test
    public void stopEndsAndResumeRestoresThePushReceiver() {
        googleServicesInstalled();
        activity.InitGCMPush(url);
        activity.RegistPushService("animas", "user1", "sender", "device1");
        assertEquals(1, pushReceivers());
        // Stopping unregisters the push receiver, and restarting and resuming registers it again.
        controller.pause().stop();
        assertEquals(0, pushReceivers());
        controller.restart().resume();
        assertEquals(1, pushReceivers());
    }
}
