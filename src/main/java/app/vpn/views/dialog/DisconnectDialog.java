/*
 * Shows a dialog asking the user to confirm a disconnect, with a slot for a native ad. onLayout
 * runs from the base constructor: it sets the layout, wires the disconnect and cancel buttons, and
 * finds the ad view. When a builder has been stored, show builds an ad inflater for that view and
 * loads it.
 */
package app.vpn.views.dialog;

import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.nativead.NativeAdInflater;
import ad.inflater.nativead.NativeAdInflaterListenerImpl;
import ad.inflater.nativead.NativeAdInflaterView;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import androidx.annotation.NonNull;

import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.ad.NativeAdInflaterViewListenerImpl;

public class DisconnectDialog extends BaseDialog {
    public NativeAdInflater inflater;
    public NativeAdInflater.Builder adBuilder;
    public NativeAdInflaterView adView;
    public DisconnectListener listener;

    public DisconnectDialog(@NonNull Context context) {
        super(context);

    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        // Touches outside the dialog don't dismiss it; the ad_cancel button dismisses it.
        return false;
    }

    @Override
    public void onLayout() {
        // The title bar is removed only below API 20.
        if (Build.VERSION.SDK_INT < 20) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.dialog_disconnect);

        // The listener is read at click time, so it may be set after construction. This button
        // doesn't dismiss the dialog.
        findViewById(R.id.disconnect_btn).setOnClickListener(view -> {
            if (listener != null) listener.onDisconnect();
        });

        findViewById(R.id.ad_cancel).setOnClickListener(view -> dismiss());

        adView = findViewById(R.id.native_ad_view);
    }

    /**
     * Returns this for chaining. The builder only takes effect if it is set before show.
     */
    public DisconnectDialog setNativeOptions(NativeAdInflater.Builder builder) {
        adBuilder = builder;
        return this;
    }

    public void setOnBtnClickListener(DisconnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();

        if (adBuilder != null) {
            // Each call to show builds and loads a new inflater, which replaces the one stored in
            // the field.
            inflater = adBuilder.setAdView(adView, new NativeAdInflaterViewListenerImpl())
                    .setListener(new NativeAdInflaterListenerImpl() {
                        @Override
                        public void onAdClicked(GenericNativeAd ad) {
                            super.onAdClicked(ad);
                            // After a click, the ad reloads through the inflater currently stored
                            // on the dialog.
                            getInflater(DisconnectDialog.this).reload();
                        }
                    })
                    .build();
            inflater.load();
        }
    }

    public static NativeAdInflater getInflater(DisconnectDialog dialog) {
        return dialog.inflater;
    }

    public interface DisconnectListener {
        void onDisconnect();
    }

}
