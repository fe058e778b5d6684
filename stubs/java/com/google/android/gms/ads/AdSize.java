// Stand-in for the ads service's ad sizes: only the banner's height counts here.
package com.google.android.gms.ads;

public class AdSize {
    /** The smart banner. */
    public static final AdSize g = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
