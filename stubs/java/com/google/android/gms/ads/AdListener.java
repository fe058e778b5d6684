// Stand-in for the ads service's listener.
package com.google.android.gms.ads;

/**
 * Only two of the library listener's callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
