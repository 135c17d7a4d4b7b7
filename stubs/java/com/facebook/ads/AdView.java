// Stand-in for com.facebook.ads.AdView of Facebook Audience Network: a banner. A load is answered on
// the main looper: an empty placement id fails with NO_FILL_ERROR_CODE, any other shows the
// placement id as a plain text banner of the AdSize's height, reports the load and the impression,
// and reports a tap as a click.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                return;
            }
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText(placementId);
            banner.setGravity(Gravity.CENTER);
            int height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
            addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            banner.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            listener.onAdLoaded(this);
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    @Override
    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
