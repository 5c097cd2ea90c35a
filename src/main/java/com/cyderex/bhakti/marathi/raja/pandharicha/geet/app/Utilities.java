package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * <P>
 * Helpers shared by the activities and services: notifications, push registration, the ad server
 * and links.
 */
class Utilities {
  private static final String TAG = "Utilities";

  private static final String NOTIFICATION_CHANNEL_ID = "notifications";

  /**
   * Shows a notification; tapping it starts MainActivity with the click URL.
   */
  protected static void showNotification(Context context, String title, String description, String clickURL) {
    try {
      // Each notification keeps its own id and click URL.
      int notificationID = (int) System.currentTimeMillis();
      Intent intent = new Intent(context, MainActivity.class);
      intent.putExtra(MainActivity.NOTIFICATION_CLICK_URL_BUNDLE_TAG, clickURL);
      // The id is also the request code, so each notification's PendingIntent keeps its own click
      // URL. Android 12 and later require a mutability flag.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      Notification.Builder builder;
      // Android 8 and later show no notification without a channel; creating the same id again
      // reuses that channel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
            context.getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
      } else {
        builder = new Notification.Builder(context);
      }
      // Auto-cancel removes the notification once it is tapped.
      builder.setSmallIcon(R.drawable.notification_icon).setContentTitle(title).setContentText(description)
          .setContentIntent(pendingIntent).setAutoCancel(true);
      notificationManager.notify(notificationID, builder.build());
    } catch (Exception e) {
      Log.e(TAG, "showNotification(): " + e.toString());
    }
  }

  /**
   * Obtains a registration token on a background thread, saves it and sends it to the app's server;
   * the sent flag is set only when the server answers Success.
   */
  protected static void getGCMRegistrationToken(final Context context) {
    // The token request and the HTTP call both block, and Android forbids network calls on the
    // main thread.
    new Thread(new Runnable() {
      public void run() {
        try {
          String token = InstanceID.getInstance(context).getToken(MainActivity.GCM_SENDER_ID, "GCM");

          SharedPreferences preferences = context.getSharedPreferences(MainActivity.PREFRENCE_FILE_NAME, Context.MODE_PRIVATE);
          // The sent flag is cleared with each new token, so a failed send leaves it false until a
          // later registration succeeds.
          preferences.edit().putString(MainActivity.SN_GCM_REG_ID, token)
              .putBoolean(MainActivity.SN_IS_GCM_REG_ID_RECEIVED, true)
              .putBoolean(MainActivity.SN_IS_GCM_REG_ID_SENT_TO_SERVER, false).commit();

          Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
          // With no visible Google account the email parameter is sent empty.
          String email = accounts.length > 0 ? accounts[0].name : "";

          String parameters = parameter(MainActivity.NAME_PARAMETER, context.getString(R.string.app_name))
              + "&" + parameter(MainActivity.PACKAGE_PARAMETER, context.getPackageName())
              + "&" + parameter(MainActivity.GCM_REG_ID_PARAMETER, token)
              + "&" + parameter(MainActivity.GCM_EMAIL_PARAMETER, email);
          // A form body makes request() POST.
          String response = new String(request(MainActivity.GCM_REG_API, parameters), "UTF-8");

          // trim lets an answer such as "Success\n" count.
          if (MainActivity.SUCCESS.equals(response.trim())) {
            preferences.edit().putBoolean(MainActivity.SN_IS_GCM_REG_ID_SENT_TO_SERVER, true).commit();
          }
        } catch (Exception e) {
          Log.e(TAG, "getGCMRegistrationToken(): " + e.toString());
        }
      }
    }).start();
  }

  /**
   * Opens the URL in a browser or any app that views it.
   */
  protected static void openURLInBrowser(String url, Context context) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (Exception e) {
      Log.e(TAG, "openURLInBrowser(): " + e.toString());
    }
  }

  /**
   * Fetches an ad from the ad server; blocking.
   *
   * @return the ad, or null when it can't be fetched or read.
   */
  protected static CustomAdInfo getCustomAd(String url, Context context) {
    try {
      // A null body makes this a GET; an HTTP error or unreadable JSON ends in the catch and gives
      // null.
      JSONObject json = new JSONObject(new String(request(url, null), "UTF-8"));

      CustomAdInfo customAdInfo = new CustomAdInfo();
      // A missing type means NO_ADS; a missing time gives 0 and missing strings give "".
      customAdInfo.setAdType(json.optInt(CustomAdInfo.AD_TYPE_JSON_TAG, CustomAdInfo.NO_ADS));
      customAdInfo.setBannerAdShowTimeLimit(json.optInt(CustomAdInfo.TIME_JSON_TAG));
      customAdInfo.setAdImageURL(json.optString(CustomAdInfo.IMAGE_URL_JSON_TAG));
      customAdInfo.setAdImageURLLandscapeBanner(json.optString(CustomAdInfo.IMAGE_URL_1_JSON_TAG));
      customAdInfo.setAdClickURL(json.optString(CustomAdInfo.CLICK_URL_JSON_TAG));
      return customAdInfo;
    } catch (Exception e) {
      Log.e(TAG, "getCustomAd(): " + e.toString());
      return null;
    }
  }

  /**
   * Downloads an ad image; blocking.
   *
   * @return the image bytes, or null when the download fails.
   */
  protected static byte[] getBitmapAdBytesArray(String url) {
    try {
      return request(url, null);
    } catch (Exception e) {
      Log.e(TAG, "getBitmapAdBytesArray(): " + e.toString());
      return null;
    }
  }

  /**
   * Downloads an ad image into the app's private file; blocking.
   *
   * @return true if the image was saved.
   */
  protected static boolean saveInterstitialAdImage(String url, String fileName, Context context) {
    try {
      // The download finishes before the file is opened, so a failed download leaves an earlier
      // image in place.
      byte[] image = request(url, null);
      FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      outputStream.write(image);
      outputStream.close();
      return true;
    } catch (Exception e) {
      Log.e(TAG, "saveInterstitialAdImage(): " + e.toString());
      return false;
    }
  }

  /**
   * Form encoding: the value "a b&c" becomes "a+b%26c"; the name is used as it is.
   */
  private static String parameter(String name, String value) throws IOException {
    return name + "=" + URLEncoder.encode(value, "UTF-8");
  }

  /**
   * GETs the URL, or POSTs the form body when there is one, and returns the answer's body.
   */
  private static byte[] request(String url, String formBody) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      // Setting doOutput turns the request into a POST.
      if (formBody != null) {
        connection.setDoOutput(true);
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(formBody.getBytes("UTF-8"));
        outputStream.close();
      }

      // For an error status getInputStream throws, so an error page never comes back as a body.
      InputStream inputStream = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // The whole body is held in memory.
      for (int count; (count = inputStream.read(buffer)) != -1; ) {
        body.write(buffer, 0, count);
      }
      inputStream.close();
      return body.toByteArray();
    } finally {
      // Releases the connection even when reading fails.
      connection.disconnect();
    }
  }
}
