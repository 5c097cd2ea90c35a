/*
 * Holds one custom ad's settings as plain fields, plus constants naming their JSON keys.
 * MainActivity shows any type other than NO_ADS, uses the image and click URLs, and for banners
 * uses the time limit to switch back to AdMob.
 */
package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

/**
 * This class holds the ad information.
 *
 */
class CustomAdInfo {
  // Ad type value meaning that no custom ad is available.
  protected static final int NO_ADS = 0;

  protected static final String AD_TYPE_JSON_TAG = "type";

  protected static final String TIME_JSON_TAG = "time";

  protected static final String IMAGE_URL_JSON_TAG = "image_url";

  protected static final String IMAGE_URL_1_JSON_TAG = "image_url1";

  protected static final String CLICK_URL_JSON_TAG = "url";

  /**
   * Starts at 0, which equals NO_ADS, so an instance whose type is never set counts as no ad.
   */
  private int adType;

  /**
   * In seconds: MainActivity multiplies it by 1000 for postDelayed, so 30 gives a 30000 ms delay.
   */
  private int bannerAdShowTimeLimit;

  /**
   * Each URL defaults to an empty string, so its getter returns "" rather than null until set.
   */
  private String adImageURL = "";
  
  private String adImageURLLandscapeBanner = "";
  
  private String adClickURL = "";

  protected void setAdType(int _adType) {
    adType = _adType;
  }

  protected int getAdType() {
    return adType;
  }

  protected void setAdImageURL(String _adImageURL) {
    adImageURL = _adImageURL;
  }

  protected String getAdImageURL() {
    return adImageURL;
  }

  protected void setAdImageURLLandscapeBanner(String _adImageURLLandscapeBanner) {
    adImageURLLandscapeBanner = _adImageURLLandscapeBanner;
  }

  protected String getAdImageURLLandscapeBanner() {
    return adImageURLLandscapeBanner;
  }
  
  protected void setAdClickURL(String _adClickURL) {
    adClickURL = _adClickURL;
  }

  protected String getAdClickURL() {
    return adClickURL;
  }

  protected void setBannerAdShowTimeLimit(int timeLimit) {
    bannerAdShowTimeLimit = timeLimit;
  }

  protected int getBannerAdShowTimeLimit() {
    return bannerAdShowTimeLimit;
  }
}
