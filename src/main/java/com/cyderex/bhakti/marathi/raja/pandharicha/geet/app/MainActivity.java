package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * <P>
 * This activity is the main entry point to the application. It is the launcher
 * activity and shows banner and interstitial advertisements.
 **/
public class MainActivity extends Activity implements View.OnClickListener {
  private final String TAG = "MainActivity";

  // Set IS_DEBUGGING_ENABLE to false for publishing final apk to market.
  private final boolean IS_DEBUGGING_ENABLE = false;

  protected static final String PREFRENCE_FILE_NAME = "Preferences";

  protected static final String SN_GCM_REG_ID = "GcmRegID";

  protected static final String SN_IS_GCM_REG_ID_SENT_TO_SERVER = "IsGcmRegIDSentToServer";

  protected static final String SN_IS_GCM_REG_ID_RECEIVED = "IsGcmRegIDReceived";

  protected static final String NAME_PARAMETER = "name";

  protected static final String PACKAGE_PARAMETER = "appid";

  protected static final String GCM_REG_ID_PARAMETER = "regId";

  protected static final String GCM_EMAIL_PARAMETER = "email";

  protected static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

  /**
   * Endpoint that receives the GCM registration token, sent with the name, appid, regId and email
   * parameters.
   */
  protected static final String GCM_REG_API = "http://www.apps-server.example/registerappuser.php";

  protected static final String ADS_HTTP_URL_DOMAIN = "http://www.ads-server.example";

  protected static final String ADS_HTTPS_URL_DOMAIN = "https://www.ads-server.example";

  protected static final String SUCCESS = "Success";

  // Ad server links for the custom banner and interstitial ads.
  private final String CUSTOM_BANNER_AD_LINK = ADS_HTTPS_URL_DOMAIN + "/showmobileads.php?d=1";

  private final String CUSTOM_INTERSTITIAL_SMARTPHONE_AD_LINK = ADS_HTTPS_URL_DOMAIN + "/showmobileads.php?d=2";

  private final String CUSTOM_INTERSTITIAL_TABLET_AD_LINK = ADS_HTTPS_URL_DOMAIN + "/showmobileads.php?d=3";

  private final String LANDSCAPE_PARAMETER_AND_VALUE = "o=L";

  private final String PORTRAIT_PARAMETER_AND_VALUE = "o=P";

  // Minimum sum of screen height and width (in pixels) for a device to count
  // as a tablet.
  private final int TABLET_RESOLUTION = 1792;

  protected static final int LOLLIPOP_API_LEVEL = 21;

  protected static final String NOTIFICATION_TITLE_TAG = "title";

  protected static final String NOTIFICATION_DESCRIPTION_TAG = "description";

  protected static final String NOTIFICATION_CLICK_URL_TAG = "action_value";

  protected static final String NOTIFICATION_CLICK_URL_BUNDLE_TAG = "NotificationClickURL";

  protected static final String INTERSTIAL_AD_IMAGE = "InterstitialAd.png";

  // AdMob interstitial ad unit ID.
  private final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

  private InterstitialAd interstitial;

  // Get the Views in this activity
  LinearLayout mainView;

  ImageView shareIcon;

  ImageView infoIcon;

  TextView appTitle;

  TextView back;

  TextView forward;

  TextView refresh;

  WebView webView;

  AdView adView;

  LinearLayout customAdLayout;

  byte[] adImageBytes;

  Handler interstitialHandler = new Handler();

  /**
   * 600000 ms = 10 min between interstitial reloads.
   */
  private final int INTERSTITIAL_AD_RELOAD_TIME = 600000; // 10 min.

  /**
   * This method is called when activity is created
   * 
   * @param savedInstanceState Bundle contains data previously saved.
   *
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);

      boolean startMainScreen = true;

      Bundle notificationBundle = getIntent().getExtras();
      if (notificationBundle != null) {
        String notificationClickURL = notificationBundle.getString(NOTIFICATION_CLICK_URL_BUNDLE_TAG);

        // A notification tap starts this activity with a URL; the URL is opened and the activity
        // finishes without building the main screen.
        if (!TextUtils.isEmpty(notificationClickURL)) {
          startMainScreen = false;
          handleNotificationAction(notificationClickURL);
        }
      }

      // View fields stay null when this block is skipped, which is why later code null-checks
      // them.
      if (startMainScreen) {
        // Get views
        mainView = findViewById(R.id.mainView);
        adView = findViewById(R.id.adView);
        customAdLayout = findViewById(R.id.customAdLayout);
        shareIcon = findViewById(R.id.shareIcon);
        infoIcon = findViewById(R.id.infoIcon);
        webView = findViewById(R.id.webView);
        appTitle = findViewById(R.id.appTitle);

        shareIcon.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
        appTitle.setOnClickListener(this);

        // Web view settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // javascript is required for
                                                // this app
        webSettings.setBuiltInZoomControls(true);

        // Allow media in the web view to play without a user gesture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check.
          webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // HTML content of app is located in assets folder
        webView.loadUrl("file:///android_asset/index.html");

        startBannerAdLoadingProcess();

        startInterstitialAdLoadingProcess();

        // The token is requested only until the received flag is saved as true, so normal launches
        // skip registration.
        SharedPreferences preferences = getSharedPreferences(PREFRENCE_FILE_NAME, MODE_PRIVATE);
        boolean isGCMIDReceived = preferences.getBoolean(SN_IS_GCM_REG_ID_RECEIVED, false);

        if (!isGCMIDReceived) {
          Utilities.getGCMRegistrationToken(MainActivity.this);
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "onCreate(): " + e.toString());
    }
  }

  /**
   * Open a web page when user clicks on a notification.
   * 
   * @param actionValue the value to process.
   */
  private void handleNotificationAction(String actionValue) {
    try {
      Utilities.openURLInBrowser(actionValue, MainActivity.this);
      finish();
    } catch (Exception e) {
      Log.e(TAG, "handleNotificationAction(): " + e.toString());
    }
  }

  /**
   * Show brief information about application in popup
   */
  private void showInformationPopup() {
    Intent infoScreen = new Intent(this, InformationPopup.class);
    startActivity(infoScreen);
  }

  /**
   * This method is called when devices sharing service is available.
   */
  private void share() {
    // Prepare the share body
    String shareBody = getText(R.string.app_name).toString() + ". " + "https://play.google.com/store/apps/details?id=com.cyderex.bhakti.marathi.raja.pandharicha.geet.app";

    // Create intent for normal sharing
    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");

    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
    startActivity(Intent.createChooser(sharingIntent, getText(R.string.share_title).toString()));
  }

  /**
   * Request a custom banner ad from the ad server; without one, load the AdMob banner.
   */
  private void startBannerAdLoadingProcess() {
    try {
      Thread t = new Thread(new Runnable() {
        public void run() {
          try {
            // Network call, so it runs off the UI thread.
            CustomAdInfo customAdInfo = Utilities.getCustomAd(CUSTOM_BANNER_AD_LINK, MainActivity.this);

            boolean loadGoogleBannerAds = true;

            // Any type other than NO_ADS replaces the AdMob banner until its time limit ends.
            if (customAdInfo != null && customAdInfo.getAdType() != CustomAdInfo.NO_ADS) {
              loadGoogleBannerAds = false;
              showCustomBannerAd(customAdInfo);
            }

            if (loadGoogleBannerAds) {
              loadGoogleBannerAds();
            }
          } catch (Exception e) {
            Log.e(TAG, "startBannerAdLoadingProcess() Thread: " + e.getMessage());
          }
        }
      });
      t.start();
    } catch (Exception e) {
      Log.e(TAG, "startBannerAdLoadingProcess(): " + e.getMessage());
    }
  }

  /**
   * Checks if the screen is in landscape mode.
   * 
   * @return true if landscape mode else false.
   */
  private boolean isLandscapeMode() {
    boolean result = false;
    try {
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

      Display display = windowManager.getDefaultDisplay();
      int orientation = display.getRotation();

      // Rotation is relative to the natural orientation, so on a device that is naturally
      // landscape this reports portrait.
      if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
        result = true;
      }
    } catch (Exception e) {
      Log.e(TAG, "isLandscapeMode(): " + e.toString());
    }

    return result;
  }

  /**
   * Posted after the custom banner time limit to switch back to the AdMob banner.
   */
  private Runnable bannerRunnable = new Runnable() {

    public void run() {
      loadGoogleBannerAds();

    }
  };

  /**
   * Load a banner ad received from the ad server
   */
  private void showCustomBannerAd(final CustomAdInfo customAdInfo) {
    try {
      // Downloads the image on the calling thread; only view changes go to the UI thread.
      adImageBytes = Utilities.getBitmapAdBytesArray(customAdInfo.getAdImageURL());
      runOnUiThread(new Runnable() {
        public void run() {
          try {
            GifDecoderView gif = new GifDecoderView(MainActivity.this);
            gif.setBytes(adImageBytes);
            gif.startAnimation();
            gif.setAdjustViewBounds(true);
            customAdLayout.addView(gif);
            customAdLayout.setVisibility(View.VISIBLE);

            // set the tag for click URL.
            gif.setTag(customAdInfo.getAdClickURL());

            // add onclick listener on ad image to follow the ad click URL.
            gif.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                // The click URL is taken from the tag set above, so each ad view keeps its own
                // URL.
                String adClickURL = v.getTag().toString();
                Utilities.openURLInBrowser(adClickURL, MainActivity.this);
              }
            });

            // Hide google banner ad
            if (adView != null) {
              adView.setVisibility(View.GONE);
            }

            Handler bannerHandler = new Handler();
            // Limit is in seconds; for example 30 gives a delay of 30000 ms. A limit of 0 swaps
            // back almost at once.
            bannerHandler.postDelayed(bannerRunnable, customAdInfo.getBannerAdShowTimeLimit() * 1000);
          } catch (Exception e) {
            Log.e(TAG, "showCustomBannerAd(): " + e.toString(), e);
          }
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "showCustomBannerAd(): " + e.getMessage());
    }
  }

  /**
   * Loads banner ad received from AdMob
   */
  private void loadGoogleBannerAds() {
    try {
      // Load the google banner ad on the UI thread
      runOnUiThread(new Runnable() {
        public void run() {
          AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

          AdRequest adRequest = adRequestBuilder.build();

          // Must run on the UI thread; showing adView also hides the custom banner so only one is
          // visible.
          adView.loadAd(adRequest);
          adView.setVisibility(View.VISIBLE);

          // Hide custom banner ad
          if (customAdLayout != null) {
            customAdLayout.setVisibility(View.GONE);
          }
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "loadGoogleBannerAds(): " + e.toString());
    }
  }

  /**
   * Reschedules itself every 10 minutes, so the interstitial repeats while the handler keeps it
   * queued.
   */
  private Runnable interstitialRunnable = new Runnable() {
    @Override
    public void run() {
      loadGoogleInterstitialAds();
      interstitialHandler.postDelayed(this, INTERSTITIAL_AD_RELOAD_TIME);
    }
  };

  /**
   * Loads interstital ad received from AdMob
   */
  private void loadGoogleInterstitialAds() {
    try {
      // A new InterstitialAd is created for each load.
      interstitial = new InterstitialAd(this);
      interstitial.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);

      AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

      AdRequest adRequest = adRequestBuilder.build();

      interstitial.loadAd(adRequest);
      interstitial.setAdListener(new AdListener() {
        public void onAdLoaded() {
          super.onAdLoaded();

          if (interstitial != null && interstitial.isLoaded()) {
            // The ad is shown as soon as it loads.
            interstitial.show();

            // Replaces the run that interstitialRunnable queued, so one run stays pending.
            interstitialHandler.removeCallbacks(interstitialRunnable);
            interstitialHandler.postDelayed(interstitialRunnable, INTERSTITIAL_AD_RELOAD_TIME);

          }
        }

        public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);
          Log.d(TAG, "errorCode: " + errorCode);
        }
      });
    } catch (Exception e) {
      Log.e(TAG, "loadGoogleInterstitialAds(): " + e.toString());
    }
  }

  /**
   * Start the process of getting interstitial ads from the ad server
   */
  private void startInterstitialAdLoadingProcess() {
    try {
      Thread t = new Thread(new Runnable() {
        public void run() {
          try {
            boolean loadGoogleInterstitialAds = true;

            // Pick the ad URL for the device type and screen orientation
            String adsURL = "";
            // Tablet and phone ads come from different server links, with orientation added as o=L
            // or o=P, for example "...?d=3&o=L".
            if (isTablet()) {
              adsURL = CUSTOM_INTERSTITIAL_TABLET_AD_LINK;
            } else {
              adsURL = CUSTOM_INTERSTITIAL_SMARTPHONE_AD_LINK;
            }
  
            if (isLandscapeMode()) {
              adsURL += "&" + LANDSCAPE_PARAMETER_AND_VALUE;
            } else {
              adsURL += "&" + PORTRAIT_PARAMETER_AND_VALUE;
            }
  
            // Blocking network call; this is why the whole process runs on a background thread.
            final CustomAdInfo customAdInfo = Utilities.getCustomAd(adsURL, MainActivity.this);
  
            if (customAdInfo != null) {
              // Any type other than NO_ADS replaces the AdMob interstitial for this round.
              if (customAdInfo.getAdType() != CustomAdInfo.NO_ADS) {
                loadGoogleInterstitialAds = false;
  
                Thread t = new Thread(new Runnable() {
                  public void run() {
                    try {
                      // The image download runs on its own thread, and only the activity launch is
                      // posted to the UI thread.
                      final boolean isInterstitialAdImageSaved = Utilities.saveInterstitialAdImage(customAdInfo.getAdImageURL(), INTERSTIAL_AD_IMAGE, MainActivity.this);
  
                      runOnUiThread(new Runnable() {
                        public void run() {
                          try {
                            if (isInterstitialAdImageSaved) {
                              // Show custom interstitial ad
                              Intent customInterstitialIntent = new Intent(MainActivity.this, CustomInterstitialAdScreen.class);
                              customInterstitialIntent.putExtra(CustomInterstitialAdScreen.AD_CLICK_URL, customAdInfo.getAdClickURL());
                              startActivity(customInterstitialIntent);
  
                              interstitialHandler.postDelayed(interstitialRunnable, INTERSTITIAL_AD_RELOAD_TIME);
                            } else {
                              // If the custom image could not be saved, AdMob is used instead.
                              loadGoogleInterstitialAds();
                            }
                          } catch (Exception e) {
                            Log.e(TAG, "startInterstitialAdLoadingProcess() runOnUiThread: " + e.toString());
                          }
                        }
                      });
                    } catch (Exception e) {
                      Log.e(TAG, "startInterstitialAdLoadingProcess(): " + e.toString());
                    }
                  }
                });
                t.start();
              }
            }
  
            if (loadGoogleInterstitialAds) {
              runOnUiThread(new Runnable() {
                public void run() {
                  try {
                    loadGoogleInterstitialAds();
                  } catch (Exception e) {
                    Log.e(TAG, "startInterstitialAdLoadingProcess() runOnUiThread: " + e.toString());
                  }
                }
              });
            }
          } catch (Exception e) {
            Log.e(TAG, "startInterstitialAdLoadingProcess(): " + e.toString());
          }
        }
      });
      t.start();
    } catch (Exception e) {
      Log.e(TAG, "startInterstitialAdLoadingProcess(): " + e.toString());
    }
  }

  /**
   * onClick method of this interface will be called on different button clicks.
   * according to view id on different actions will be performed.
   * 
   * @param v The view that was clicked.
   *
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  public void onClick(View v) {
    try {
      int viewID = v.getId();
      if (viewID == R.id.shareIcon) {
        share();
      } else if (viewID == R.id.infoIcon) {
        showInformationPopup();
      } else if (viewID == R.id.appTitle) {
        if (webView != null) {
          // Reload the web view
          webView.loadUrl("about:blank");
          webView.loadUrl("file:///android_asset/index.html");
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "onClick(): " + e.toString());
    }
  }

  /**
   * This method checks if this app is running on a tablet or not.
   * 
   * @return true if tablet else false.
   */
  private boolean isTablet() {
    boolean result = false;
    try {
      DisplayMetrics displaymetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      int height = displaymetrics.heightPixels;
      int width = displaymetrics.widthPixels;

      // Uses raw pixel sum, not physical size, so dense phones may count as tablets.
      if ((height + width) >= TABLET_RESOLUTION) {
        result = true;
      }
    } catch (Exception e) {
      Log.e(TAG, "isTablet(): " + e.toString());
    }
    return result;
  }

  /**
   * Perform any final cleanup before an activity is destroyed.
   *
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    try {
      super.onDestroy();
      // Removes the saved custom interstitial image so the next launch does not reuse it.
      deleteFile(MainActivity.INTERSTIAL_AD_IMAGE);

      if (webView != null) {
        webView.loadUrl("about:blank");
      }

      // Stops the 10-minute reload loop so it does not keep running after the activity is
      // destroyed.
      interstitialHandler.removeCallbacks(interstitialRunnable);
    } catch (Exception e) {
      Log.e(TAG, "onDestroy(): " + e.toString());
    }
  }

  /**
   * This method will convert dp to px
   * 
   * @param dp : dp which needs to be converted to px
   * @return : px value of dp
   */
  public int convertToPx(int dp) {
    // Get the screen's density scale
    final float scale = getResources().getDisplayMetrics().density;
    // Convert the dps to pixels, based on density scale
    return (int) (dp * scale + 0.5f);
  }
}
