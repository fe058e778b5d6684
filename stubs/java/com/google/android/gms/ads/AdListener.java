// Stand-in for the ads service's listener, under the short names of a shrunk build.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void a() {
    }

    /** The ad was closed. */
    public void c() {
    }
}
