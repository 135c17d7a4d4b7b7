// Stand-in for com.facebook.ads.NativeAdLayout of Facebook Audience Network: the frame around a
// native ad's views.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
