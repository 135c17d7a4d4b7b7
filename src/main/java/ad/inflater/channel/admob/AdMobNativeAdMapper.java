/*
 * Binds a loaded Google Mobile Ads unified native ad to the inflater's native ad view. map()
 * clears the target view and wraps the inflated ad layout in a UnifiedNativeAdView. It then copies
 * the headline, body, call to action, icon and media into the inflater view and registers each
 * matching child view with the SDK wrapper. The fields it reads (nativeAdView, nativeAd, layoutAd,
 * adTitle and the rest) are inherited from NativeAdMapper, so they must be set before map() runs.
 * Any exception is logged, not thrown.
 */
package ad.inflater.channel.admob;

import ad.inflater.AdInflaterLogger;
import ad.inflater.nativead.NativeAdInflaterView;
import ad.inflater.nativead.NativeAdMapper;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdMobNativeAdMapper extends NativeAdMapper {

    public AdMobNativeAdMapper(Context context, NativeAdInflaterView adInflaterView) {
        super(context, adInflaterView);
    }

    @Override
    public void map() {
        try {
            if (nativeAdView == null) return;

            // Reset runs before the nativeAd check, so calling map() with no ad still leaves the
            // view empty.
            nativeAdView.reset();
            if (nativeAd == null) return;

            // If nativeAd holds another type, the cast throws ClassCastException, which the catch
            // logs, leaving the view reset and empty.
            UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) nativeAd;
            UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
            // layoutAd must have no parent yet, since Android's addView throws
            // IllegalStateException for a view that already has one.
            adView.addView(layoutAd);
            nativeAdView.addView(adView);

            nativeAdView.setAdTitle(unifiedNativeAd.getHeadline());
            adView.setHeadlineView(adTitle);

            if (adBody != null) {
                nativeAdView.setAdBody(unifiedNativeAd.getBody());
                adView.setBodyView(adBody);
            }

            nativeAdView.setAdCallToAction(unifiedNativeAd.getCallToAction());
            adView.setCallToActionView(adCallToAction);

            // An icon view is created only when the layout has an icon slot and the ad supplies an
            // icon; otherwise no icon view is registered.
            if (layoutAdIcon != null && unifiedNativeAd.getIcon() != null) {
                ImageView imageViewAppIcon = new ImageView(context);
                imageViewAppIcon.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));
                imageViewAppIcon.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                nativeAdView.setAdIcon(imageViewAppIcon);
                adView.setIconView(imageViewAppIcon);
            }

            if(adMediaView != null) {
                MediaView mediaView = new MediaView(context);
                mediaView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));
                mediaView.setMediaContent(unifiedNativeAd.getMediaContent());
                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

                adView.setMediaView(mediaView);
                nativeAdView.setAdMediaView(mediaView);
            }

            // Called after every asset view is set on adView, so the SDK binds the ad to the full
            // set of registered views.
            adView.setNativeAd(unifiedNativeAd);

        } catch (Exception e) {
            AdInflaterLogger.getInstance(context).log(e);
        }

    }
}
