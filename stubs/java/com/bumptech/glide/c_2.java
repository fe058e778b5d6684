// Stand-in for Glide's entry point under its short name in a shrunk build; hands on to Glide 3.7.0.
package com.bumptech.glide;

import android.content.Context;

public class c_2 {
    private final RequestManager requests;

    private c_2(RequestManager requests) {
        this.requests = requests;
    }

    /** The image requests of a context. */
    public static c_2 a(Context context) {
        return new c_2(Glide.with(context));
    }

    /** The image requests of a context. */
    public static c_2 b(Context context) {
        return a(context);
    }

    /** The request for the image at that url. */
    public i a(String url) {
        return new i(requests.load(url));
    }
}
