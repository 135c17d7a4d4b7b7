/*
 * Binds a loaded Audience Network native ad or native banner ad to the inflater's native ad view.
 * map() resets the view, wraps layoutAd in a NativeAdLayout, creates an icon MediaView and builds
 * the clickable view list from the view's per-asset click flags. It then fills the text,
 * call-to-action visibility and ad choices view before registering the layout for interaction.
 * Each branch unregisters the ad first, so remapping the same ad does not leave an old
 * registration behind. Exceptions are logged, not thrown.
 */
package ad.inflater.channel.fan;

import ad.inflater.AdInflaterLogger;
import ad.inflater.nativead.NativeAdInflaterView;
import ad.inflater.nativead.NativeAdMapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class FANNativeAdMapper extends NativeAdMapper {

    public FANNativeAdMapper(Context context, NativeAdInflaterView adInflaterView) {
        super(context, adInflaterView);
    }

    @Override
    public void map() {
        try {
            if(nativeAdView == null) return;

            nativeAdView.reset();
            // Reset runs before the nativeAd check, so calling map() with no ad still empties the
            // view.
            if(nativeAd == null) return;

            NativeAdLayout adLayout = new NativeAdLayout(context);
            adLayout.addView(layoutAd);
            nativeAdView.addView(adLayout);

            MediaView adIcon = new MediaView(context);
            adIcon.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
            nativeAdView.setAdIcon(adIcon);
            // An optional asset joins the list only when its view exists and is marked clickable;
            // for example, a clickable title plus a non-clickable body gives title and call to
            // action.
            List<View> clickableViewList = new ArrayList<>();
            if(adTitle != null && nativeAdView.isAdTitleClickable()) {
                clickableViewList.add(adTitle);
            }
            if(adBody != null && nativeAdView.isAdBodyClickable()) {
                clickableViewList.add(adBody);
            }
            if(layoutAdIcon != null && nativeAdView.isAdIconClickable()) {
                // The list receives the newly created adIcon MediaView, not the layoutAdIcon
                // container.
                clickableViewList.add(adIcon);
            }
            if(adMediaView != null && nativeAdView.isAdMediaViewClickable()) {
                clickableViewList.add(adMediaView);
            }
            // The call to action is added unconditionally, so it is always clickable.
            clickableViewList.add(adCallToAction);

            if(nativeAd instanceof NativeAd) {
                NativeAd fanNativeAd = (NativeAd) nativeAd;
                fanNativeAd.unregisterView();

                nativeAdView.setAdTitle(fanNativeAd.getAdvertiserName());
                nativeAdView.setAdBody(fanNativeAd.getAdBodyText());
                nativeAdView.setAdCallToAction(fanNativeAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                adCallToAction.setVisibility(fanNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                // The ad choices view is built with adLayout as its NativeAdLayout.
                AdOptionsView adOptionsView = new AdOptionsView(context, fanNativeAd, adLayout);
                nativeAdView.setAdChoice(adOptionsView);

                MediaView mediaView = new MediaView(context);
                nativeAdView.setAdMediaView(mediaView);

                // Registration passes the new mediaView for media and adIcon for the icon; adIcon
                // may also be in the click list.
                fanNativeAd.registerViewForInteraction(layoutAd, mediaView, adIcon, clickableViewList);
            }
            else if(nativeAd instanceof NativeBannerAd) {
                NativeBannerAd nativeBannerAd = (NativeBannerAd) nativeAd;
                nativeBannerAd.unregisterView();

                nativeAdView.setAdTitle(nativeBannerAd.getAdvertiserName());
                nativeAdView.setAdBody(nativeBannerAd.getAdBodyText());
                nativeAdView.setAdCallToAction(nativeBannerAd.getAdCallToAction());
                adCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adLayout);
                nativeAdView.setAdChoice(adOptionsView);

                // Registers only the icon as the image asset, together with the same click list.
                nativeBannerAd.registerViewForInteraction(layoutAd, adIcon, clickableViewList);
            }

        } catch (Exception e) {
            AdInflaterLogger.getInstance(context).log(e);
        }

    }
}
