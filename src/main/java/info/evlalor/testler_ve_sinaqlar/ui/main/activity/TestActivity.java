/*
 * Shows the native_add_test layout and loads one ad into its NativeExpressAdView using a default
 * AdRequest built with no extra options.
 */
package info.evlalor.testler_ve_sinaqlar.ui.main.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import info.evlalor.testler_ve_sinaqlar.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.native_add_test);

        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
