/*
 * Reports whether the device currently has an active network connection, through one shared
 * instance.
 */
package info.evlalor.testler_ve_sinaqlar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private static NetworkChecker instance;

    /**
     * The instance is created on the first call and reused on every later one.
     */
    public static NetworkChecker getInstance() {
        if (instance == null) {
            instance = new NetworkChecker();
        }
        return instance;
    }

    public boolean isOnline(Context context) {
        boolean onlineStatus = false;
        // A null context gives false instead of throwing; a connection that is still connecting
        // also counts as online.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            onlineStatus = netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return onlineStatus;
    }
}
