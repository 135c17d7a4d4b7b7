// Stand-in for com.google.android.gms.ads.AdActivity of Google Mobile Ads: shows the interstitial
// InterstitialAd.show() opened, as its text and a Close button. Showing reports the impression, a
// tap on the text the click, Close or Back the closing.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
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
        text.setText(ad.adUnitId + "\nAd of " + ad.adUnitId);
        text.setOnClickListener(v -> ad.adListener.onAdClicked());
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        layout.addView(text);
        layout.addView(close);
        setContentView(layout);
        ad.adListener.onAdImpression();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        finish();
        ad.adListener.onAdClosed();
    }
}
