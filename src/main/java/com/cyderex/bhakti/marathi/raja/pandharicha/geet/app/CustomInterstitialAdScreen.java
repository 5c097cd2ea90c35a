package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * <p>
 * This class is used for showing custom interstitial ads received from
 * the ad server.
 */
public class CustomInterstitialAdScreen extends Activity implements View.OnClickListener {
  private final String TAG = "CustomInterstitialAdScreen";

  // This constant represents the click URL tag for ads.
  protected static final String AD_CLICK_URL = "Ad_Click_URL";

  private String adClickURL;

  ImageView interstitialAdView;

  ImageView crossImage;

  /**
   * Called when the activity is first created. This is where the saved custom
   * interstitial ad image is shown.
   *
   * @param savedInstanceState If the activity is being re-initialized after
   *                           previously being shut down then this Bundle contains the data it
   *                           most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise
   *                           it is null.
   *
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.custom_interstitial_ad_screen);

      // The extras may be absent, leaving adClickURL null; a click on the ad image still passes it
      // to openURLInBrowser.
      Bundle bundle = getIntent().getExtras();

      if (bundle != null) {
        adClickURL = bundle.getString(AD_CLICK_URL);
      }

      interstitialAdView = findViewById(R.id.customIntersAd);
      crossImage = findViewById(R.id.adCloseButton);

      interstitialAdView.setOnClickListener(this);
      crossImage.setOnClickListener(this);

      // Must run after interstitialAdView is bound, since it sets the bitmap on that view.
      showCustomInterstitialAd();
    } catch (Exception e) {
      Log.e(TAG, "onCreate(): " + e.toString());
    }
  }

  /**
   * Show interstitial custom ad to user.
   */
  private void showCustomInterstitialAd() {
    try {
      // Reads the image MainActivity saved before starting this screen; MainActivity deletes the
      // file in onDestroy. If it is missing, the exception is logged and the screen stays blank.
      InputStream inputStream = openFileInput(MainActivity.INTERSTIAL_AD_IMAGE);
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
      interstitialAdView.setImageBitmap(bitmap);
    } catch (Exception e) {
      Log.e(TAG, "showCustomInterstitialAd(): " + e.toString());
    }
  }

  /**
   * This method is called when a view is clicked. After click we check if click
   * is performed on cross image then we close the activity else if we click on
   * Ad image then we open a browser with the corresponding ad link present in
   * adClickURL variable.
   *
   * @param v The view that was clicked.
   */
  @Override
  public void onClick(View v) {
    try {
      int viewID = v.getId();
      if (viewID == R.id.adCloseButton) {
        finish();
      } else if (viewID == R.id.customIntersAd) {
        // The screen closes after opening the browser, so returning does not show the same ad
        // again.
        Utilities.openURLInBrowser(adClickURL, CustomInterstitialAdScreen.this);
        finish();
      }
    } catch (Exception e) {
      Log.e(TAG, "onClick(): " + e.toString());
    }
  }
}
