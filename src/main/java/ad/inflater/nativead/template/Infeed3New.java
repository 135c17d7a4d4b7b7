/*
 * Supplies the look of the INFEED_3_NEW native ad template: a layout name and default options for
 * the container, media, icon, title, body and call-to-action, each resolved by resource name
 * through ResourceUtil. Apart from its enum constant and layout name, every default here is
 * identical to Infeed4New, so a styling change meant for both has to be copied. It also backs the
 * fallback template, because NativeTemplate.fromString returns INFEED_3_NEW for any name it cannot
 * match.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Infeed3New extends GenericNativeTemplate {
    public Infeed3New(Context context) {
        super(context);
    }

    /**
     * INFEED_3_NEW is also the result of NativeTemplate.fromString for an unknown or null name, so
     * this class is used whenever a configured name fails to match.
     */
    @Override public NativeTemplate getNativeTemplate() {
        return NativeTemplate.INFEED_3_NEW;
    }

    /**
     * Checked only at run time, so a typo in this layout name is not caught by the compiler.
     */
    @Override public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_infeed_style_3_new");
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
     * Bold, as in every "New" variant, against the normal-weight title of Infeed3.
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
        // Same CTA as Infeed4New: blue background, corner 5 and bold text.
        return TextViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_cta_blue"))
                .setCorner(5)
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.BOLD)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_white"))
                .setTextAllCaps(true)
                .setClickable(true);
    }
}
