/*
 * Loads a native ad for a channel and fills a view with it. The Builder collects a view, a view
 * listener and a template, and the constructor applies the template to the view. createAd builds
 * the channel's ad class by name through reflection, with that channel's options and this inflater
 * as listener. When the ad loads, mapView builds the channel's mapper class the same way to fill
 * the view. Because the inflater listens to its own ad, every ad callback passes through the
 * overrides here (logging, click tracking, hiding the view) before reaching the outer listener.
 */
package ad.inflater.nativead;

import ad.inflater.AdInflaterLogger;
import ad.inflater.Channel;
import ad.inflater.GenericAdInflater;
import ad.inflater.constant.Constant;
import ad.inflater.nativead.template.GenericNativeTemplate;
import ad.inflater.nativead.template.NativeTemplate;
import ad.inflater.options.GenericOptions;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;

public final class NativeAdInflater extends GenericAdInflater<GenericNativeAd, NativeAdInflaterListener> implements NativeAdInflaterListener {
    public NativeAdInflaterView adView;
    public NativeAdInflaterViewListener adViewListener;
    public GenericNativeTemplate customTemplate;
    public boolean adClicked;

    /**
     * Registers itself as the ad's listener first, so the ad's callbacks reach the overrides below
     * rather than the caller directly.
     */
    public NativeAdInflater(@NonNull Context context, GenericNativeAd ad, Channel channel) {
        super(context);
        this.ad = ad;
        this.ad.setListener(this);
        this.channel = channel;
    }

    @Override
    public void destroy() {
        // The base teardown runs first; the view listener and view are then released, and the view
        // is destroyed only if one was supplied.
        super.destroy();
        adViewListener = null;
        if (adView != null)
            adView.destroy();
    }

    @Override
    public String getEventPrefix(boolean showChannel) {
        // For example, a channel named "x" gives "x_nt_" when showChannel is true; otherwise the
        // prefix is always "nt_".
        return showChannel ? channel.getName() + "_nt_" : "nt_";
    }

    @Override
    public String getType() {
        return Constant.NATIVE;
    }

    public boolean isAdClicked() {
        return adClicked;
    }

    @Override
    public void load() {
        // The view is made visible with its shimmer running before the base load begins; mapView
        // stops the shimmer once an ad arrives.
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.startShimmer();
        }
        super.load();
    }

    /**
     * Loads the mapper class the channel names, builds it with (Context, view), pulls the raw ad
     * object from the ad's getNativeAd method, passes it through setNativeAd and calls map. Any
     * exception is logged and swallowed, so a failed mapping leaves the view unfilled without
     * throwing.
     */
    public void mapView(GenericNativeAd genericNativeAd, NativeAdInflaterView view) {
        try {
            // native ad with shimmer
            if (view != null)
                view.stopShimmer();

            // mapping
            Class<?> clazz = getContext().getClassLoader().loadClass(channel.getAdMapperClassName());
            // The mapper must declare a constructor taking exactly (Context,
            // NativeAdInflaterView), in that order.
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class, NativeAdInflaterView.class);
            Object[] requestParameters = new Object[2];
            requestParameters[0] = getContext();
            requestParameters[1] = view;
            if (!constructor.isAccessible())
                constructor.setAccessible(true);

            // getDeclaredMethod searches only the ad's own class, so getNativeAd must be declared
            // on the concrete channel class, not inherited.
            Object object = genericNativeAd.getClass().getDeclaredMethod("getNativeAd").invoke(genericNativeAd);
            NativeAdMapper mapper = (NativeAdMapper) constructor.newInstance(requestParameters);
            // getMethod finds public methods, inherited ones included, but the parameter type must
            // be declared as Object.
            clazz.getMethod("setNativeAd", Object.class).invoke(mapper, object);
            mapper.map();
        } catch (Exception e) {
            AdInflaterLogger.getInstance(getContext()).log(e);
        }
    }

    @Override
    public void onAdClicked(GenericNativeAd ad) {
        log("click");
        // Stays true until reset clears it, so isAdClicked reports any click since the last reset.
        adClicked = true;
        if (listener != null)
            listener.onAdClicked(ad);
    }

    @Override
    public void onAdImpression(GenericNativeAd ad) {
        log("impress");
        if (listener != null)
            listener.onAdImpression(ad);
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void reset() {
        super.reset();
        adClicked = false;
        if (adView != null)
            adView.reset();
    }

    @Override
    public GenericNativeAd createAd() {
        GenericNativeAd ad = null;
        try {
            Class<?> clazz = getContext().getClassLoader().loadClass(channel.getNativeClassName());
            Class optionsClazz = getContext().getClassLoader().loadClass(channel.getNativeOptionsClassName());
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class, optionsClazz, NativeAdInflaterListener.class);
            if (options.containsKey(channel)) {
                GenericOptions options = this.options.get(channel);
                if (options != null) {
                    // The custom template's media-view switch is written onto the stored options
                    // object itself, so the change persists in the map for later ads.
                    if (customTemplate != null)
                        options.setHasMediaView(customTemplate.getMediaViewOptions().isEnabled());

                    Object[] requestParameters = new Object[3];
                    requestParameters[0] = getContext();
                    requestParameters[1] = options;
                    // This inflater is passed as the ad's listener, which routes load, failure,
                    // click and impression callbacks through the methods here.
                    requestParameters[2] = this;
                    if (!constructor.isAccessible())
                        constructor.setAccessible(true);

                    ad = (GenericNativeAd) constructor.newInstance(requestParameters);
                }
            }
        } catch (Exception e) {
            AdInflaterLogger.getInstance(getContext()).log(e);
        }
        return ad;
    }

    @Override
    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String message, int code) {
        // Only these two codes hide the view; any other failure code leaves its visibility
        // unchanged before the base handling runs.
        if (code == ERROR_DISABLED || code == ERROR_NO_CHANNEL_LEFT)
            if (adView != null)
                adView.setVisibility(View.GONE);

        super.onAdFailedToLoad(ad, channel, message, code);
    }

    @Override
    public void onAdLoaded(GenericNativeAd ad) {
        // The loaded flag is set before mapping and notifying, so the outer listener already sees
        // the ad as loaded.
        isAdLoaded = true;
        log("success");
        mapView(ad, adView);
        if (listener != null)
            listener.onAdLoaded(ad);
    }

    /**
     * A template is only resolved and applied when a view was supplied. With a view but no custom
     * template, one is built from the NativeTemplate, which may be null if never set. Without a
     * view, customTemplate keeps whatever the builder held.
     */
    public NativeAdInflater(@NonNull Builder builder) {
        super(builder);
        adViewListener = Builder.getAdViewListener(builder);
        adView = Builder.getAdView(builder);
        NativeAdViewOptions viewOptions = Builder.getTemplateOptions(builder);
        NativeTemplate template = Builder.getNativeTemplate(builder);
        customTemplate = Builder.getCustomNativeTemplate(builder);
        adClicked = false;

        if (adView != null) {
            if (customTemplate == null)
                customTemplate = GenericNativeTemplate.init(getContext(), template);

            adView.setTemplateStyle(customTemplate, viewOptions, adViewListener);
        }
    }

    /**
     * The static getters let the inflater constructor read the builder's fields; every setter
     * returns this for chaining.
     */
    public static class Builder extends GenericAdInflater.Builder<NativeAdInflater, Builder, NativeAdInflaterListener> {
        public NativeAdInflaterView adView;
        public NativeAdInflaterViewListener adViewListener;
        public GenericNativeTemplate customNativeTemplate;
        public NativeTemplate nativeTemplate;
        public NativeAdViewOptions templateOptions;

        public Builder(@NonNull Context context) {
            super(context);
        }

        public static NativeAdInflaterViewListener getAdViewListener(Builder builder) {
            return builder.adViewListener;
        }

        public static NativeAdViewOptions getTemplateOptions(Builder builder) {
            return builder.templateOptions;
        }

        public static NativeAdInflaterView getAdView(Builder builder) {
            return builder.adView;
        }

        public static NativeTemplate getNativeTemplate(Builder builder) {
            return builder.nativeTemplate;
        }

        public static GenericNativeTemplate getCustomNativeTemplate(Builder builder) {
            return builder.customNativeTemplate;
        }

        /**
         * The view and its listener are always set together, so a view never arrives at the
         * constructor without the listener that setTemplateStyle receives.
         */
        public Builder setAdView(@NonNull NativeAdInflaterView adView, @NonNull NativeAdInflaterViewListener viewListener) {
            this.adView = adView;
            this.adViewListener = viewListener;
            return this;
        }

        public Builder setCustomNativeTemplate(@NonNull GenericNativeTemplate template) {
            this.customNativeTemplate = template;
            return this;
        }

        public Builder setNativeTemplate(@NonNull NativeTemplate template) {
            this.nativeTemplate = template;
            return this;
        }

        public Builder setNativeTemplateOptions(@NonNull NativeAdViewOptions options) {
            this.templateOptions = options;
            return this;
        }

        @Override
        public NativeAdInflater build() {
            return new NativeAdInflater(this);
        }
    }
}
