// Stand-in for Google Play services' InstanceID (no sign-in service here): hands out a new random
// registration token for each request.
package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

public class InstanceID {
  public static InstanceID getInstance(Context context) {
    return new InstanceID();
  }

  /**
   * Play services caches the token instead.
   */
  public String getToken(String authorizedEntity, String scope) {
    return UUID.randomUUID().toString();
  }
}
