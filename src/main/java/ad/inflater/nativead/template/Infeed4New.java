/*
 * Supplies the look of the INFEED_4_NEW native ad template: a layout name and default options for
 * the container, media, icon, title, body and call-to-action, each resolved by resource name
 * through ResourceUtil. Against Infeed4, it keeps the bold title but makes the media view enabled,
 * clickable and white, and it uses a blue, bold CTA with corner 5. Apart from the enum constant
 * and layout, every default here equals Infeed3New.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Infeed4New extends GenericNativeTemplate {
    public Infeed4New(Context context) {
        super(context);
    }

    /**
     * Paired with the INFEED_4_NEW entry in NativeTemplate.classByTemplate, so the two must name
     * each other.
     */
    @Override public NativeTemplate getNativeTemplate() {
        return NativeTemplate.INFEED_4_NEW;
    }

    @Override public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_infeed_style_4_new");
    }

    @Override public ViewOptions defaultAdViewOptions() {
        return ViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

    /**
     * Enables media and makes it clickable, where Infeed4 only disables it.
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

    /**
     * Blue background, corner 5 and bold text, against the default background, corner 100 and
     * normal weight of Infeed4.
     */
    @Override public TextViewOptions defaultCtaOptions() {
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
