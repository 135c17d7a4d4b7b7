// Stand-in for com.facebook.ads.AudienceNetworkActivity of Facebook Audience Network: shows the
// interstitial InterstitialAd.show() opened, as its text and a Close button. Showing reports the
// impression, a tap on the text the click, Close or Back the dismissal.
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AudienceNetworkActivity extends Activity {
    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = InterstitialAd.showing;
        if (ad == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(ad.placementId + "\nAd of " + ad.placementId);
        text.setOnClickListener(v -> {
            if (ad.listener != null) {
                ad.listener.onAdClicked(ad);
            }
        });
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        layout.addView(text);
        layout.addView(close);
        setContentView(layout);
        if (ad.listener != null) {
            ad.listener.onLoggingImpression(ad);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        finish();
        if (ad.listener != null) {
            ad.listener.onInterstitialDismissed(ad);
        }
    }
}
