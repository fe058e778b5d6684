/*
 * Creates a smart-banner AdView for the given RelativeLayout and requests an ad as soon as the
 * loader is constructed. The view is put into the container only from the onAdLoaded callback,
 * where it replaces whatever the container held, so the layout is left as it was when no ad
 * arrives.
 */
package com.zalvenix.extraforall;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalvenix.smmantra.R;

public class BannerAdLoader {
    private AdView adView;
    Context context;
    RelativeLayout container;

    public BannerAdLoader(Context mContext, RelativeLayout layout) {
        context = mContext;
        container = layout;
        loadBanner();
    }

    public void loadBanner() {
        adView = new AdView(context);
        adView.setAdUnitId(context.getResources().getString(R.string.smart_banner_id));
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Show the banner in the container only once an ad has arrived
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Clearing first keeps a single banner in the container even if onAdLoaded fires
                // again.
                container.removeAllViews();
                container.addView(adView, params);
            }
        });
    }
}
