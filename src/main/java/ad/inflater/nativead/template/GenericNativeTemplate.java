/*
 * Base class for native ad templates. Each subclass supplies a layout id and default view options,
 * and this class caches them in public fields that the option getters return. The constructor
 * fills every field by calling the subclass's overridden methods, so templates differ only in what
 * those methods return. init builds a template from a NativeTemplate value by reflection and
 * records that value, which the constructor itself does not set.
 */
package ad.inflater.nativead.template;

import ad.inflater.AdInflaterLogger;
import ad.inflater.nativead.template.option.GenericNativeAdViewOptions;

import android.content.Context;

import androidx.annotation.LayoutRes;

import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

abstract public class GenericNativeTemplate extends GenericNativeAdViewOptions {

    @LayoutRes
    public abstract int getLayout();
    public abstract TextViewOptions defaultTitleOptions();

    public abstract TextViewOptions defaultBodyOptions();

    public abstract TextViewOptions defaultCtaOptions();

    public abstract ViewOptions defaultAdViewOptions();

    public abstract ViewOptions defaultIconOptions();

    public abstract ViewOptions defaultMediaViewOptions();

    public abstract NativeTemplate getNativeTemplate();

    /**
     * Set only by init after construction, so it stays null for templates created directly with
     * new.
     */
    public NativeTemplate nativeTemplate;
    public @LayoutRes int layout;
    public Context context;
    public TextViewOptions titleOptions;
    public TextViewOptions bodyOptions;
    public TextViewOptions ctaOptions;
    public ViewOptions adViewOptions;
    public ViewOptions iconOptions;
    public ViewOptions mediaViewOptions;

    public GenericNativeTemplate(Context context) {
        // context must be assigned first. The overridden default methods below run during this
        // super call, before any subclass field initializer, and they read context to resolve
        // resources.
        this.context = context;
        this.layout = getLayout();
        this.titleOptions = defaultTitleOptions();
        this.bodyOptions = defaultBodyOptions();
        this.ctaOptions = defaultCtaOptions();
        this.adViewOptions = defaultAdViewOptions();
        this.iconOptions = defaultIconOptions();
        this.mediaViewOptions = defaultMediaViewOptions();
    }

    // Instantiates the template class registered for the given template through its Context constructor
    public static GenericNativeTemplate init(Context context, NativeTemplate nativeTemplate) {
        // Requires a constructor that takes exactly one Context. Any failure, including an
        // exception thrown inside that constructor, is logged and the method returns null.
        try {
            GenericNativeTemplate genericNativeTemplate = nativeTemplate.getClazz()
                    .getDeclaredConstructor(Context.class).newInstance(context);
            genericNativeTemplate.nativeTemplate = nativeTemplate;
            return genericNativeTemplate;
        } catch (Exception e) {
            AdInflaterLogger.getInstance(context).log(e);
        }
        return null;
    }

    /**
     * The getters return the cached objects themselves, so changes made through a getter or a
     * field persist for this template.
     */
    @Override
    public ViewOptions getAdViewOptions() {
        return adViewOptions;
    }

    @Override
    public TextViewOptions getBodyOptions() {
        return bodyOptions;
    }

    @Override
    public TextViewOptions getCtaOptions() {
        return ctaOptions;
    }

    @Override
    public ViewOptions getIconOptions() {
        return iconOptions;
    }

    @Override
    public ViewOptions getMediaViewOptions() {
        return mediaViewOptions;
    }

    @Override
    public TextViewOptions getTitleOptions() {
        return titleOptions;
    }
}
