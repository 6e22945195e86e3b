// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): initialising only
// logs the app id it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }
}
