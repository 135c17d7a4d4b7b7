// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAdView of Google Mobile Ads: the frame
// around a native ad's views. setNativeAd makes the asset views report clicks and reports the
// impression on the main looper.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setIconView(View view) {
        assetViews.add(view);
    }

    public void setMediaView(MediaView view) {
        assetViews.add(view);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        for (View view : assetViews) {
            if (view != null) {
                view.setOnClickListener(v -> ad.click());
            }
        }
        new Handler(Looper.getMainLooper()).post(ad::recordImpression);
    }
}
