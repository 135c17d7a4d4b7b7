/*
 * Supplies the look of the INFEED_2 native ad template: the layout resource to inflate and a
 * default option set for each part of the ad (container, media, icon, title, body and
 * call-to-action). Every value is looked up by resource name through ResourceUtil, using the
 * context that the constructor hands to GenericNativeTemplate. The named colors, dimensions and
 * layout must therefore exist in the app's resources.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

/**
 * Infeed Style 2 template.
 */
public final class Infeed2 extends GenericNativeTemplate {
    /**
     * The context goes up to GenericNativeTemplate, and each getter below reads it back through
     * the inherited context field for its resource lookups.
     */
    public Infeed2(Context context) {
        super(context);
    }

    /**
     * Ties this class to its enum constant, and NativeTemplate.classByTemplate maps INFEED_2 back
     * to Infeed2, so the two must stay in step.
     */
    @Override public NativeTemplate getNativeTemplate() {
        return NativeTemplate.INFEED_2;
    }

    /**
     * The layout is found by a name string at run time, so a renamed layout resource is not caught
     * by the compiler.
     */
    @Override public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_infeed_style_2");
    }

    @Override public ViewOptions defaultAdViewOptions() {
        return ViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

    /**
     * Media is enabled, clickable and white-backed here, unlike Infeed4, which only disables its
     * media view.
     */
    @Override public ViewOptions defaultMediaViewOptions() {
        return ViewOptions.create()
                .setEnabled(true)
                .setClickable(true)
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

    @Override public ViewOptions defaultIconOptions() {
        return ViewOptions.create()
                .setClickable(true);
    }

    /**
     * The title uses normal weight, as in Infeed3, while the four other Infeed styles in this
     * package set it bold.
     */
    @Override public TextViewOptions defaultTitleOptions() {
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_black"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override public TextViewOptions defaultBodyOptions() {
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp12"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_grey"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override public TextViewOptions defaultCtaOptions() {
        // Infeed2New differs here in a blue background, corner 0 and bold text.
        return TextViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_default_cta_bg"))
                .setCorner(5)
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_white"))
                .setTextAllCaps(true)
                .setClickable(true);
    }
}
