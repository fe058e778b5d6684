// Stand-in for the ads service: it is not rebuilt, and this one serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing, where the library starts the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
