/*
 * Supplies the look of the INFEED_3 native ad template: the layout to inflate and default options
 * for the ad container, media, icon, title, body and call-to-action. Apart from its enum constant,
 * its layout name and the CTA corner, each default equals the one in Infeed2. Resources are
 * resolved by name through ResourceUtil with the context kept by GenericNativeTemplate. The CTA
 * chain is also identical to Infeed4's.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Infeed3 extends GenericNativeTemplate {
    public Infeed3(Context context) {
        super(context);
    }

    /**
     * Must agree with the INFEED_3 entry in NativeTemplate.classByTemplate, which maps the
     * constant back to this class.
     */
    @Override public NativeTemplate getNativeTemplate() {
        return NativeTemplate.INFEED_3;
    }

    /**
     * The layout name is a plain string, so the compiler does not check that it matches a layout
     * file.
     */
    @Override public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_infeed_style_3");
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
     * A normal-weight title is what separates this style from Infeed3New, which builds the same
     * chain with Typeface.BOLD.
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
        // Corner 100 here against 5 in Infeed2, whose CTA is otherwise the same.
        return TextViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_default_cta_bg"))
                .setCorner(100)
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_white"))
                .setTextAllCaps(true)
                .setClickable(true);
    }
}
