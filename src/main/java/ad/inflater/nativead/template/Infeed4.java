/*
 * Supplies the look of the INFEED_4 native ad template: a layout name and default options for the
 * container, media, icon, title, body and call-to-action, resolved by resource name through
 * ResourceUtil. Among the Infeed templates in this package, it alone turns the media view off
 * instead of making it clickable. Its CTA chain matches Infeed3's exactly.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Infeed4 extends GenericNativeTemplate {
    public Infeed4(Context context) {
        super(context);
    }

    /**
     * Must match the INFEED_4 entry in NativeTemplate.classByTemplate, which maps back to this
     * class.
     */
    @Override public NativeTemplate getNativeTemplate() {
        return NativeTemplate.INFEED_4;
    }

    @Override public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_infeed_style_4");
    }

    @Override public ViewOptions defaultAdViewOptions() {
        return ViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

    /**
     * Only the enabled flag is set, to false: unlike every other Infeed template here, no
     * clickable flag or white background is applied to the media view.
     */
    @Override public ViewOptions defaultMediaViewOptions() {
        return ViewOptions.create()
                .setEnabled(false);
    }

    @Override public ViewOptions defaultIconOptions() {
        return ViewOptions.create()
                .setClickable(true);
    }

    /**
     * Bold title, where Infeed2 and Infeed3 use normal weight.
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

    /**
     * Identical chain to Infeed3's CTA: default CTA background, corner 100, normal weight, white
     * upper-case text.
     */
    @Override public TextViewOptions defaultCtaOptions() {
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
