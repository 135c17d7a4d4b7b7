/*
 * Supplies the look of the INFEED_2_NEW native ad template: a layout resource name plus default
 * options for the ad container, media, icon, title, body and call-to-action. It matches Infeed2
 * line for line except for its enum constant, its layout, a bold title and the call-to-action
 * styling. Styling meant for both variants has to be changed in both classes. Every value is
 * resolved by resource name through ResourceUtil against the context passed to the superclass.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Infeed2New extends GenericNativeTemplate {
    public Infeed2New(Context context) {
        super(context);
    }

    /**
     * NativeTemplate.classByTemplate maps INFEED_2_NEW to this class, so the constant returned
     * here and that entry must agree.
     */
    @Override public NativeTemplate getNativeTemplate() {
        return NativeTemplate.INFEED_2_NEW;
    }

    /**
     * A resource name checked only at run time: if it does not match the layout file, the compiler
     * does not report it.
     */
    @Override public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_infeed_style_2_new");
    }

    @Override public ViewOptions defaultAdViewOptions() {
        return ViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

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
     * The bold title is one of the places this style departs from Infeed2, whose title is normal
     * weight.
     */
    @Override public TextViewOptions defaultTitleOptions() {
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.BOLD)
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
        // Same chain as Infeed2 apart from the background color, corner 0 instead of 5, and bold
        // text.
        return TextViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_cta_blue"))
                .setCorner(0)
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.BOLD)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_white"))
                .setTextAllCaps(true)
                .setClickable(true);
    }
}
