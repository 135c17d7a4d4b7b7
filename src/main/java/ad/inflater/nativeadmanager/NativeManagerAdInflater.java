/*
 * Loads a native-manager ad for the current channel and relays its events. createAd builds the
 * channel's manager class by reflection and passes this object as its listener. Loaded, click and
 * impression events therefore arrive here, get logged under a short event name and are forwarded
 * to the caller's listener. getNativeAdList then wraps each loaded native ad in its own
 * NativeAdInflater.
 */
package ad.inflater.nativeadmanager;

import ad.inflater.AdInflaterLogger;
import ad.inflater.GenericAdInflater;
import ad.inflater.constant.Constant;
import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.nativead.NativeAdInflater;
import ad.inflater.options.GenericOptions;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class NativeManagerAdInflater extends GenericAdInflater<GenericNativeManagerAd , NativeManagerAdInflaterListener>
        implements NativeManagerAdInflaterListener {
    public static class Builder extends GenericAdInflater.Builder<
            NativeManagerAdInflater,
            NativeManagerAdInflater.Builder,
            NativeManagerAdInflaterListener>{
        public Builder(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        public NativeManagerAdInflater build() {
            return new NativeManagerAdInflater(this);
        }
    }

    public NativeManagerAdInflater(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    public String getType() {
        return Constant.NATIVE_MANAGER;
    }

    @Nullable
    @Override
    public GenericNativeManagerAd createAd() {
        GenericNativeManagerAd ad = null;
        try{
            // Both class names come from the channel, so each channel supplies its own manager and
            // options types; a class that cannot be found throws and is logged below.
            Class<?> nativeAdManagerClass = getContext().getClassLoader().loadClass(channel.getNativeManagerClassName());
            Class<?> nativeAdManagerOptionsClass = getContext().getClassLoader().loadClass(channel.getNativeManagerOptionsClassName());
            // The manager class must declare a constructor taking exactly Context, its options
            // class and this listener interface, matching GenericNativeManagerAd's constructor.
            Constructor<?> nativeAdManagerCon = nativeAdManagerClass.getDeclaredConstructor(Context.class , nativeAdManagerOptionsClass , NativeManagerAdInflaterListener.class);
            // This check runs only after both classes resolve; a channel with no entry or a null
            // entry gives null without logging anything.
            if(!options.containsKey(channel)) return null;
            GenericOptions opt = options.get(channel);
            if(opt == null) return null;
            // Passing this as the listener routes the new ad's callbacks through the overrides
            // below.
            Object[] args = new Object[]{getContext() , opt , this};
            if (!nativeAdManagerCon.isAccessible()) {
                nativeAdManagerCon.setAccessible(true);
            }
            ad = (GenericNativeManagerAd)nativeAdManagerCon.newInstance(args);
        }
        catch (Exception e){
            AdInflaterLogger.getInstance(getContext()).log(e);
        }
        return ad;
    }

    @Override
    public String getEventPrefix(boolean showChannel) {
        // A channel named "abc" gives "abc_nm_" when showChannel is true; otherwise just "nm_".
        return showChannel ? channel.getName()+"_nm_" : "nm_";
    }

    @Override
    public void onAdLoaded(GenericNativeManagerAd ad) {
        // The flag is set before forwarding, so a listener that reads it during the callback
        // already sees true.
        isAdLoaded = true;
        log("success");
        if(listener != null) listener.onAdLoaded(ad);
    }

    @Override
    public void onAdClicked(GenericNativeManagerAd ad) {
        log("click");
        if(listener != null) listener.onAdClicked(ad);
    }

    @Override
    public void onAdImpression(GenericNativeManagerAd ad) {
        log("impress");
        if(listener != null) listener.onAdImpression(ad);
    }

    /**
     * Builds a new list on each call: every native ad held by the loaded manager becomes a new
     * NativeAdInflater, in the same order, sharing this inflater's context, channel and placement
     * name.
     */
    public List<NativeAdInflater> getNativeAdList() {
        List<NativeAdInflater> adInflaters = new ArrayList<>();
        for(int i = 0; i < ad.getNativeAdList().size(); i++){
            GenericNativeAd genericNativeAd = (GenericNativeAd) ad.getNativeAdList().get(i);
            NativeAdInflater adInflater = new NativeAdInflater(getContext(), genericNativeAd, getChannel());
            adInflater.setAdPlacementName(getAdPlacementName());
            adInflaters.add(adInflater);
        }
        return adInflaters;
    }
}
