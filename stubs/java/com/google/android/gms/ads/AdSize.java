// Stand-in for the ads service's ad sizes: only the banner's height counts here.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Fixed at 50 dp; the library's smart banner varies with screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
