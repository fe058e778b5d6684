// Stand-in for Glide's request builder under its short name in a shrunk build; hands on to Glide
// 3.7.0.
package com.bumptech.glide;

import android.widget.ImageView;

public class i {
    private final DrawableRequestBuilder<String> request;

    i(DrawableRequestBuilder<String> request) {
        this.request = request;
    }

    /** The request unchanged: its callers don't show what more the shrunk call did. */
    public i f() {
        return this;
    }

    /** Shown in the view until the image arrives. */
    public i a(int placeholder) {
        request.placeholder(placeholder);
        return this;
    }

    /** Loads the image into the view. */
    public void a(ImageView view) {
        request.into(view);
    }
}
