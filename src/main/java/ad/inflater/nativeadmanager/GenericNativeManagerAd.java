/*
 * Abstract base for an ad that loads several native ads at once and keeps them in a list typed by
 * the native ad class C. The constructor passes context, manager options and listener up to
 * GenericAd, and destroy runs the parent teardown before emptying and dropping the list.
 */
package ad.inflater.nativeadmanager;

import ad.inflater.GenericAd;
import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.options.GenericNativeManagerOptions;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public abstract class GenericNativeManagerAd<C extends GenericNativeAd> extends GenericAd<GenericNativeManagerOptions , NativeManagerAdInflaterListener> {
    /**
     * Starts empty and is filled by subclasses; destroy sets it to null, so getNativeAdList
     * returns null afterwards.
     */
    public List<C> nativeAdList = new ArrayList<>();
    /**
     * Defaults to one; this field is separate from the adNum held in GenericNativeManagerOptions.
     */
    public int adNum = 1;
    public GenericNativeManagerAd(@NonNull final Context context,
                                  @NonNull GenericNativeManagerOptions options,
                                  @NonNull NativeManagerAdInflaterListener listener) {
        super(context, options, listener);
    }

    @CallSuper
    @Override
    public void destroy() {
        super.destroy();
        if(nativeAdList != null) nativeAdList.clear();
        nativeAdList = null;
    }

    public List<C> getNativeAdList() {
        return nativeAdList;
    }
}
