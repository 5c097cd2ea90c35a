package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

/**
 * <P>
 * This class receives push messages from the GCM server. When a push
 * notification is received, it extracts the JSON contents, creates a
 * notification and shows the notification to the user.
 */
public class AppGcmListenerService extends GcmListenerService {
  private final String TAG = "AppGcmListenerService";

  // The key used to refer to the notification JSON body.
  private final String MESSAGE_TAG = "price";

  /**
   * Called when a new message is received by the GCM service on the device.
   * Checks to see if the message contains data that can be parsed and if so 
   * a notification is created for that note.
   * 
   * @param from the sender ID.
   * @param data the payload of the message received from the server.
   *
   * @see com.google.android.gms.gcm.GcmListenerService #onMessageReceived(java.lang.String, android.os.Bundle)
   */
  @Override
  public void onMessageReceived(String from, Bundle data) {
    try {
      Log.d(TAG, "From: " + from + " Data: " + data);
      // The push payload carries its JSON body as a string under the "price" key; messages without
      // that key are ignored.
      String message = data.getString(MESSAGE_TAG);

      if (message != null) {
        // Turn escaped quotes (\") in the JSON string back into plain quotes.
        message = message.replaceAll("\\\\\"", "\"");

        Log.d(TAG, "Message: " + message);
        // A malformed body throws here and is only logged by the catch below, so no notification
        // is shown.
        JSONObject jsonObj = new JSONObject(message);

        // optString yields an empty string for absent keys, so a partial body still produces a
        // notification.
        String notificationTitle = jsonObj.optString(MainActivity.NOTIFICATION_TITLE_TAG);
        String notificationDescription = jsonObj.optString(MainActivity.NOTIFICATION_DESCRIPTION_TAG);
        String notificationClickURL = jsonObj.optString(MainActivity.NOTIFICATION_CLICK_URL_TAG);
        
        Utilities.showNotification(this, notificationTitle, notificationDescription, notificationClickURL);
      }
    } catch (Exception e) {
      Log.e(TAG, "onMessageReceived(): " + e, e);
    }
  }
}
