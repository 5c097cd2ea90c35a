/*
 * Runs MainActivity under Robolectric against the local servers that TestServer starts, and checks
 * the launch screen, the share and info buttons, the title's reload and how custom banner and
 * interstitial ads from the ad server take the place of AdMob's. Each test writes the JSON the ad
 * server should answer before it sets up the activity. TestServer.waitFor waits for background
 * work by sleeping and idling the main looper until a condition holds. Looper time is moved
 * forward with idleFor to reach timed steps. Two reflective helpers read the private interstitial
 * runnable and count its queued posts on the main looper.
 */
package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import static com.cyderex.bhakti.marathi.raja.pandharicha.geet.app.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The asset page the web view is expected to load at launch, and again after a tap on the title.
   */
  private static final String INDEX = "file:///android_asset/index.html";

  /**
   * Deletes every served .json from earlier tests, so an ad request with no file written by this
   * test gets {"type":0}, meaning no custom ad.
   */
  @Before
  public void startServer() throws Exception {
    TestServer.start();
  }

  @Test
  public void launchShowsTitleIconsPageAndAdMobBannerWithoutCustomAd() throws Exception {
    final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.appTitle)).getText().toString());
    assertTrue(activity.findViewById(R.id.shareIcon).isShown());
    assertTrue(activity.findViewById(R.id.infoIcon).isShown());
    WebView webView = activity.findViewById(R.id.webView);
    assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(webView.getSettings().getBuiltInZoomControls());
    assertFalse(webView.getSettings().getMediaPlaybackRequiresUserGesture());

    // The banner's visibility is expected to change only after the ad server's answer is handled,
    // so the test polls instead of asserting at once.
    waitFor(() -> activity.adView.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, activity.customAdLayout.getVisibility());
  }

  @Test
  public void shareOpensChooserWithStoreLink() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    activity.findViewById(R.id.shareIcon).performClick();

    // getNextStartedActivity pops the first intent the activity started; the share click must
    // start a chooser that wraps an ACTION_SEND intent.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("text/plain", share.getType());
    assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(activity.getString(R.string.app_name) + ". https://play.google.com/store/apps/details?id="
        + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void infoOpensPopupWhoseSubscribeOpensPublisherPage() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    activity.findViewById(R.id.infoIcon).performClick();

    Intent info = shadowOf(activity).getNextStartedActivity();
    assertEquals(InformationPopup.class.getName(), info.getComponent().getClassName());
    // The popup is built from the captured intent, the way the system would start it.
    InformationPopup popup = Robolectric.buildActivity(InformationPopup.class, info).setup().get();
    popup.findViewById(R.id.subscribe).performClick();

    Intent view = shadowOf(popup).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("play.google.com", view.getData().getHost());
  }

  @Test
  public void tappingTitleReloadsPage() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Loading another page first shows that the title click loads INDEX again, rather than the URL
    // being left over from launch.
    activity.webView.loadUrl("https://example.com/elsewhere");
    activity.findViewById(R.id.appTitle).performClick();

    assertEquals(INDEX, shadowOf(activity.webView).getLastLoadedUrl());
  }

  @Test
  public void customBannerReplacesAdMobUntilItsTimeEnds() throws Exception {
    // The server answers the banner request (d=1) with d1.json: type 1, a 30-second time and the
    // 1x1 GIF served as ad.gif.
    TestServer.serve("d1.json", "{\"type\":1,\"time\":30,\"image_url\":\"" + TestServer.AD_IMAGE_URL
        + "\",\"url\":\"https://example.com/banner\"}");
    final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    // The image download runs off the main thread; a child in customAdLayout marks it done, and a
    // non-null drawable shows the GIF bytes were decoded.
    waitFor(() -> activity.customAdLayout.getChildCount() > 0);
    GifDecoderView gif = (GifDecoderView) activity.customAdLayout.getChildAt(0);
    assertNotNull(gif.getDrawable());
    assertEquals(View.VISIBLE, activity.customAdLayout.getVisibility());
    assertEquals(View.GONE, activity.adView.getVisibility());

    gif.performClick();
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.com/banner", view.getDataString());

    // Advancing looper time by the JSON's 30 seconds must bring the AdMob banner back and hide the
    // custom one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertEquals(View.VISIBLE, activity.adView.getVisibility());
    assertEquals(View.GONE, activity.customAdLayout.getVisibility());
  }

  @Test
  public void customInterstitialShowsSavedImageAndItsButtonsWork() throws Exception {
    // d2P.json is what the server sends for the request with d=2 and o=P, since it joins the two
    // values into the file name "d2P".
    TestServer.serve("d2P.json", "{\"type\":1,\"image_url\":\"" + TestServer.AD_IMAGE_URL
        + "\",\"url\":\"https://example.com/interstitial\"}");
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    // The activity starts an intent only after the ad image has been saved to its private file, so
    // the test waits for that intent.
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent adIntent = shadowOf(activity).getNextStartedActivity();
    assertEquals(CustomInterstitialAdScreen.class.getName(), adIntent.getComponent().getClassName());
    File image = activity.getFileStreamPath(MainActivity.INTERSTIAL_AD_IMAGE);
    assertTrue(image.exists());

    // Two screens are built from the same intent: the image click must open the URL and finish,
    // and the close button must finish without starting anything.
    CustomInterstitialAdScreen screen = Robolectric.buildActivity(CustomInterstitialAdScreen.class, adIntent).setup().get();
    ImageView adImage = screen.findViewById(R.id.customIntersAd);
    assertNotNull(adImage.getDrawable());
    adImage.performClick();
    assertEquals("https://example.com/interstitial", shadowOf(screen).getNextStartedActivity().getDataString());
    assertTrue(screen.isFinishing());

    CustomInterstitialAdScreen closed = Robolectric.buildActivity(CustomInterstitialAdScreen.class, adIntent).setup().get();
    closed.findViewById(R.id.adCloseButton).performClick();
    assertTrue(closed.isFinishing());
    assertNull(shadowOf(closed).getNextStartedActivity());

    // Destroying the activity is expected to delete the saved image file.
    controller.pause().stop().destroy();
    assertFalse(image.exists());
  }

  @Test
  public void interstitialFallsBackToAdMobWhenImageCannotBeSaved() throws Exception {
    // The server has no missing.png and answers 404, so getInputStream throws, the image is not
    // saved and the activity must fall back to AdMob's interstitial.
    TestServer.serve("d2P.json", "{\"type\":1,\"image_url\":\"https://www.ads-server.example/missing.png\"}");
    final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    final Runnable reload = interstitialRunnable(activity);
    // Exactly one queued run of the private runnable shows that the AdMob path was taken.
    waitFor(() -> pendingRuns(reload) == 1);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(activity.getFileStreamPath(MainActivity.INTERSTIAL_AD_IMAGE).exists());
  }

  @Test
  public void adMobInterstitialReloadKeepsOnePendingRun() throws Exception {
    final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    final Runnable reload = interstitialRunnable(activity);
    waitFor(() -> pendingRuns(reload) == 1);

    // Each 10-minute advance lets any due run execute; finding exactly one pending run afterwards
    // shows that each run leaves one new post behind rather than piling up copies.
    for (int i = 0; i < 3; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
      assertEquals(1, pendingRuns(reload));
    }
  }

  /**
   * Depends on the private field keeping the name "interstitialRunnable"; a rename makes
   * getDeclaredField throw and the test fail.
   */
  private static Runnable interstitialRunnable(MainActivity activity) throws Exception {
    Field field = MainActivity.class.getDeclaredField("interstitialRunnable");
    field.setAccessible(true);
    return (Runnable) field.get(activity);
  }

  /**
   * Counts the main looper's queued runs of the runnable.
   */
  private static int pendingRuns(Runnable runnable) {
    try {
      // Walks the MessageQueue's private linked list, head mMessages then each Message.next, which
      // also holds delayed messages not yet due; any reflection failure is rethrown as an
      // AssertionError so the test fails.
      Field head = MessageQueue.class.getDeclaredField("mMessages");
      Field next = Message.class.getDeclaredField("next");
      head.setAccessible(true);
      next.setAccessible(true);
      int count = 0;
      for (Message message = (Message) head.get(Looper.getMainLooper().getQueue()); message != null;
          message = (Message) next.get(message)) {
        // Compares by identity because the activity posts this very Runnable object.
        count += message.getCallback() == runnable ? 1 : 0;
      }
      return count;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
