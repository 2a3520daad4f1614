package info.evlalor.testler_ve_sinaqlar.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Token refresh is handed to RegistrationIntentService, which fetches and sends the new token.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {
    /**
     * Called when the InstanceID token changes; registers the token again.
     */
    @Override
    public void onTokenRefresh() {
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
