// Stand-in for com.facebook.ads.AdOptionsView of Facebook Audience Network: the AdChoices mark of
// a native ad, here the plain word "Ad".
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        addView(label);
    }
}
