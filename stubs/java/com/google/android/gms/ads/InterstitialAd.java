// Stand-in for Google Mobile Ads' InterstitialAd (no ad service here): a load reports back to the
// listener on the main thread, as the real SDK does; show() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
  private AdListener adListener;

  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener listener) {
    adListener = listener;
  }

  /**
   * This load always succeeds; the SDK can report onAdFailedToLoad instead.
   */
  public void loadAd(AdRequest adRequest) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        loaded = true;
        if (adListener != null) {
          adListener.onAdLoaded();
        }
      }
    });
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    Log.i("InterstitialAd", "show");
  }
}
