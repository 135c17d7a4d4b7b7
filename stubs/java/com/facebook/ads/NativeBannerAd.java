// Stand-in for com.facebook.ads.NativeBannerAd of Facebook Audience Network: a native ad without
// media.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        register(clickableViews);
    }
}
