/*
 * Abstract base for binding an ad object to a NativeAdInflaterView. The constructor copies the
 * view's child references through its getters, setNativeAd stores the ad, and subclasses implement
 * map to fill those views. The mapper should be built after the view has been inflated, or the
 * copied references are null.
 */
package ad.inflater.nativead;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class NativeAdMapper {
    public Context context;
    public ViewGroup layoutAd;
    public TextView adTitle, adBody, adCallToAction;
    public ViewGroup layoutAdIcon;
    public NativeAdInflaterMediaView adMediaView;
    public ViewGroup layoutAdChoice;
    /**
     * Held as Object, so map implementations must cast it to their own ad type.
     */
    public Object nativeAd;

    public NativeAdInflaterView nativeAdView;

    public NativeAdMapper(Context context, NativeAdInflaterView nativeAdView) {
        this.context = context;
        this.nativeAdView = nativeAdView;

        // References are copied once. If the view is later reset and inflated again, these still
        // point to the earlier, detached views.
        this.layoutAd = this.nativeAdView.getLayoutAd();
        this.adTitle = this.nativeAdView.getAdTitle();
        this.adBody = this.nativeAdView.getAdBody();
        this.adCallToAction = this.nativeAdView.getAdCallToAction();
        this.layoutAdIcon = this.nativeAdView.getAdIcon();
        this.adMediaView = this.nativeAdView.getAdMediaView();
        this.layoutAdChoice = this.nativeAdView.getLayoutAdChoice();
    }

    public void setNativeAd(Object nativeAd) {
        this.nativeAd = nativeAd;
    }

    public abstract void map();
}
