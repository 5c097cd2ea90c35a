package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * <P>
 * This service is used to handle changes to a devices Instance ID.
 * If the instance id is updated, we need to regenerate the registration token.
 */
public class AppInstanceIDListenerService extends InstanceIDListenerService {

  /**
   * Method is called if the token needs to be refreshed.
   *
   * @see com.google.android.gms.iid.InstanceIDListenerService #onTokenRefresh()
   */
  @Override
  public void onTokenRefresh() {
    // Runs whenever the Instance ID changes; the old token is no longer valid, so a fresh one is
    // requested and handled by Utilities.
    Utilities.getGCMRegistrationToken(AppInstanceIDListenerService.this);
  }
}
