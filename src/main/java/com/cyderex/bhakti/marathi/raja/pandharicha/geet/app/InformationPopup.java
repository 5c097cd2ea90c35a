/*
 * Shows app information in a dialog-style activity built from the info_popup layout. Tapping the
 * subscribe image opens a Play Store developer page through an ACTION_VIEW intent.
 */
package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 *
 * <p>The class pops up information about app in dialog form. </p>
 *
 */
public class InformationPopup extends Activity {

  private final String TAG = "InformationPopup";

  ImageView subscribe;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.info_popup);

      subscribe = findViewById(R.id.subscribe);
      subscribe.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          try {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=sample+publisher");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can handle the intent, startActivity throws, and the catch below logs it
            // while the popup stays open.
            startActivity(browserIntent);
          } catch (Exception e) {
            Log.e(TAG, "onCreate(): " + e.getMessage());
          }
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "onCreate(): " + e.getMessage());
    }
  }
}
