/*
 * Registers this device's push token with the server on the IntentService worker thread.
 * onHandleIntent fetches the token for the configured sender ID, makes sure an fr_code is stored
 * in preferences, and hands the token, the code and the stored "niklogged" nickname to
 * sendRegistrationToServer. sendRegistrationToServer calls NotificationApi and broadcasts
 * "registrationComplete" with the returned notification count. Any exception in this path stores
 * isSentToken as false.
 */
package info.evlalor.testler_ve_sinaqlar.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import info.evlalor.testler_ve_sinaqlar.R;
import info.evlalor.testler_ve_sinaqlar.background.NotificationApi;
import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import java.util.Random;

public class RegistrationIntentService extends IntentService {


    PrefsStore prefs;


    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            prefs = new PrefsStore(this);

            long fr_code = new  PrefsStore(RegistrationIntentService.this).getLong("fr_code");
            if(fr_code<0) {
                // No code stored yet: generate an 8-digit one
                fr_code = 10000000 + new Random().nextInt(9000000);
                // The code falls between 10000000 and 18999999, because nextInt(9000000) gives 0
                // to 8999999. It is saved so later runs reuse it.
                new PrefsStore(RegistrationIntentService.this).putLong("fr_code", fr_code);
            }
            sendRegistrationToServer(token,fr_code,new  PrefsStore(RegistrationIntentService.this).getString("niklogged"));


        } catch (Exception e) {
            // prefs is assigned only after getToken succeeds. If an earlier step fails before this
            // instance has set it, nothing is recorded.
            if(prefs!=null)
                prefs.putBoolean("isSentToken", false);
        }
    }




    /**
     * Sends the new token to the server and broadcasts the returned notification count.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token,long fr_code,String nik) {
        // Sends the value stored under "token" along with the new token. It relies on prefs, which
        // onHandleIntent assigns before calling here.
        int count=(new NotificationApi()).registerToken(prefs.getString("token"),token,fr_code,nik);

       Intent intent = new Intent("registrationComplete");
       intent.putExtra("notifCount",count);
       sendBroadcast(intent);
    }

}
