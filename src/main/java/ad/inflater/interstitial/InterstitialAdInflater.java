/*
 * Wraps one channel's interstitial ad. createAd() builds the channel's ad class by reflection with
 * this inflater as its listener, so ad events pass through here, are logged, and are forwarded to
 * the outer listener. show() displays the loaded ad and records it in adShowed, which reset()
 * clears. Instances are made through the nested Builder.
 */
package ad.inflater.interstitial;

import ad.inflater.AdInflaterLogger;
import ad.inflater.GenericAdInflater;
import ad.inflater.constant.Constant;
import ad.inflater.options.GenericOptions;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;

public class InterstitialAdInflater extends GenericAdInflater<GenericInterstitialAd, InterstitialAdInflaterListener> implements InterstitialAdInflaterListener {

    public InterstitialAdInflater(@NonNull Builder builder) {
        super(builder);
    }

    /**
     * Set only after ad.show() returns without throwing; isAdShowed() reads it.
     */
    public boolean adShowed = false;

    @Override
    public String getType() {
        return Constant.INTERSTITIAL;
    }

    @Override
    public String getEventPrefix(boolean showChannel) {
        // Gives "<channel name>_it_" when showChannel is true and "it_" otherwise.
        return showChannel ? channel.getName() + "_" + Constant.INTERSTITIAL + "_" : Constant.INTERSTITIAL + "_";
    }


    @Override
    public GenericInterstitialAd createAd() {
        Class<?> interstitialClass = null;

        Class<?> interstitialOptionsClass = null;
        Constructor<?> constructor = null;
        GenericInterstitialAd ad = null;

        try {
            // Both classes are resolved by name through the context's class loader; the options
            // class is needed to find the constructor taking (Context, options type, listener).
            interstitialClass = getContext().getClassLoader().loadClass(channel.getInterstitialClassName());
            interstitialOptionsClass = getContext().getClassLoader().loadClass(channel.getInterstitialOptionsClassName());

            constructor = interstitialClass.getDeclaredConstructor(Context.class, interstitialOptionsClass, InterstitialAdInflaterListener.class);
            // The constructor lookup above has already run, so a missing class throws and is
            // logged even when no options are set; without options for this channel the method
            // returns null.
            if (!options.containsKey(channel)) {
                return null;
            }
            GenericOptions interstitialOptions = options.get(channel);
            if (interstitialOptions == null) {
                return null;
            }

            // Order must match the constructor's parameter order found above; passing this makes
            // the inflater the ad's listener.
            Object[] parameters = new Object[3];
            parameters[0] = getContext();
            parameters[1] = interstitialOptions;
            parameters[2] = this;

            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            // Any reflection or constructor failure is caught below, logged, and leaves ad null.
            ad = (GenericInterstitialAd) constructor.newInstance(parameters);
        } catch (Exception e) {
            AdInflaterLogger.getInstance(getContext()).log(e);
        }
        return ad;
    }

    public void show() {
        if (ad == null) {
            return;
        }

        try {
            ad.show();
            adShowed = true;
        } catch (Exception e) {
            Log.e("InterstitialAdInflater", "show: ", e);
        }
    }

    public boolean isAdShowed() {
        return adShowed;
    }

    @Override
    public void onAdLoaded(GenericInterstitialAd ad) {
        // Set before forwarding so the outer listener already sees the loaded state.
        isAdLoaded = true;
        log("success");
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdImpression(GenericInterstitialAd ad) {
        log("impress");
        if (listener != null) {
            listener.onAdImpression(ad);
        }
    }

    @Override
    public void onAdDismissed(GenericInterstitialAd ad) {
        log("dismiss");
        if (listener != null) {
            listener.onAdDismissed(ad);
        }
    }

    @Override
    public void onAdClicked(GenericInterstitialAd ad) {
        log("click");
        if (listener != null) {
            listener.onAdClicked(ad);
        }
    }

    @Override
    public void reset() {
        super.reset();
        adShowed = false;
    }

    public static class Builder extends GenericAdInflater.Builder<InterstitialAdInflater, InterstitialAdInflater.Builder, InterstitialAdInflaterListener> {

        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        public InterstitialAdInflater build() {
            return new InterstitialAdInflater(this);
        }
    }

}
