/*
 * Checks push handling and token registration against the local servers. AppGcmListenerService
 * turns a message's "price" JSON into a notification whose tap, through MainActivity, opens the
 * message's URL, and shows nothing for messages without that key or with broken JSON. Both first
 * launch and a token refresh must register the token, which is confirmed through the saved
 * preferences and the server's registrations.txt log.
 */
package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import static com.cyderex.bhakti.marathi.raja.pandharicha.geet.app.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  private Context context;

  @Before
  public void startServer() throws Exception {
    TestServer.start();
    context = RuntimeEnvironment.getApplication();
  }

  @Test
  public void messageShowsNotificationWhoseTapOpensURL() {
    Bundle data = new Bundle();
    // In the Java literal each key and value sits between backslash-escaped quotes, as in
    // {\"title\":...}, and the service is expected to read that escaped form.
    data.putString("price", "{\\\"title\\\":\\\"New song\\\",\\\"description\\\":\\\"Listen now\\\","
        + "\\\"action_value\\\":\\\"https://example.com/song\\\"}");
    Robolectric.setupService(AppGcmListenerService.class).onMessageReceived("sender", data);

    List<Notification> notifications = notifications();
    assertEquals(1, notifications.size());
    Notification notification = notifications.get(0);
    assertEquals("New song", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Listen now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // getSavedIntent gives the intent inside the PendingIntent, which is what a tap would start;
    // MainActivity built with it must open the URL and finish.
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.com/song", view.getDataString());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void messagesWithoutPriceOrWithMalformedJSONShowNothing() {
    AppGcmListenerService service = Robolectric.setupService(AppGcmListenerService.class);
    Bundle noPrice = new Bundle();
    noPrice.putString("title", "Ignored");
    service.onMessageReceived("sender", noPrice);
    Bundle malformed = new Bundle();
    // The JSON text stops after a key, so it cannot be parsed.
    malformed.putString("price", "{\"title\":");
    service.onMessageReceived("sender", malformed);

    assertEquals(0, notifications().size());
  }

  @Test
  public void firstLaunchRegistersTokenWithServer() throws Exception {
    // Each test gets fresh preferences, so this launch counts as a first one and must start
    // registration.
    Robolectric.setupActivity(MainActivity.class);
    assertRegistered();
  }

  @Test
  public void tokenRefreshRegistersAgain() throws Exception {
    Robolectric.setupService(AppInstanceIDListenerService.class).onTokenRefresh();
    assertRegistered();
  }

  /**
   * Waits for the sent flag, which getGCMRegistrationToken sets only when the server answers
   * Success. The log only ever grows, because TestServer deletes only .json files, but the new
   * token's random value picks out this test's line. appid and regId must be next to each other,
   * matching the order the form is built in: name, package, token, email.
   */
  private void assertRegistered() throws Exception {
    final SharedPreferences preferences = context.getSharedPreferences(MainActivity.PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);
    waitFor(() -> preferences.getBoolean(MainActivity.SN_IS_GCM_REG_ID_SENT_TO_SERVER, false));
    assertTrue(preferences.getBoolean(MainActivity.SN_IS_GCM_REG_ID_RECEIVED, false));
    String token = preferences.getString(MainActivity.SN_GCM_REG_ID, null);

    String registrations = new String(Files.readAllBytes(new File(TestServer.ADS, "registrations.txt").toPath()), "UTF-8");
    assertTrue(registrations.contains("appid=" + context.getPackageName() + "&regId=" + URLEncoder.encode(token, "UTF-8")));
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }
}
