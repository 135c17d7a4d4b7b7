/*
 * A fluent holder for per-ad style overrides that NativeAdInflaterView.setTemplateStyle merges
 * into a template. Each setter assigns a group field inherited from GenericNativeAdViewOptions and
 * returns this, so calls can be chained after create.
 */
package ad.inflater.nativead;

import ad.inflater.nativead.template.option.GenericNativeAdViewOptions;

import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public class NativeAdViewOptions<G extends NativeAdViewOptions> extends GenericNativeAdViewOptions {
    public static NativeAdViewOptions<?> create() {
        return new NativeAdViewOptions<>();
    }

    /**
     * Each setter replaces the whole group object. A group left null is skipped entirely during
     * the merge, and within a group only the values reported as set are copied.
     */
    public NativeAdViewOptions setAdViewOptions(ViewOptions adViewOptions) {
        this.adViewOptions = adViewOptions;
        return this;
    }

    public NativeAdViewOptions setBodyOptions(TextViewOptions bodyOptions) {
        this.bodyOptions = bodyOptions;
        return this;
    }

    public NativeAdViewOptions setCtaOptions(TextViewOptions ctaOptions) {
        this.ctaOptions = ctaOptions;
        return this;
    }

    public NativeAdViewOptions setIconOptions(ViewOptions iconOptions) {
        this.iconOptions = iconOptions;
        return this;
    }

    public NativeAdViewOptions setMediaViewOptions(ViewOptions mediaViewOptions) {
        this.mediaViewOptions = mediaViewOptions;
        return this;
    }

    public NativeAdViewOptions setTitleOptions(TextViewOptions titleOptions) {
        this.titleOptions = titleOptions;
        return this;
    }
}
