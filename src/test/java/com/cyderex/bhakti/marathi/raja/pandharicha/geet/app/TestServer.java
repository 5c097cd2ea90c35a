package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in of the app's servers once per test run, serving target/test-ads, and waits
 * for the app's background work.
 */
class TestServer {
  static final File ADS = new File("target/test-ads");

  static final String AD_IMAGE_URL = "https://www.ads-server.example/ad.gif";

  /**
   * Starts the stand-in once, with a 1x1 GIF as ad.gif, and clears the ad answers of earlier tests.
   */
  static void start() throws Exception {
    // The property lasts for the whole JVM, so the ports are bound once although start() runs
    // before every test.
    if (System.getProperty("standin.started") == null) {
      StandInServer.start(ADS);
      System.setProperty("standin.started", "true");
      Files.write(new File(ADS, "ad.gif").toPath(),
          Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
    }
    for (File file : ADS.listFiles()) {
      if (file.getName().endsWith(".json")) {
        file.delete();
      }
    }
  }

  static void serve(String fileName, String content) throws Exception {
    Files.write(new File(ADS, fileName).toPath(), content.getBytes("UTF-8"));
  }

  /**
   * Runs the main looper until the condition holds, failing after 10 seconds.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // 200 tries 50 ms apart give 10 seconds; each idle runs what background threads posted to the
    // main looper.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }
}
