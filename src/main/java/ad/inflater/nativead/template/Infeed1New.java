/*
 * Supplies the defaults for the revised in-feed template: a white ad background, a bold 14sp black
 * title, 12sp grey body text, a bold all-caps blue CTA with a corner value of 100, and an enabled
 * media view on a white background. The title, body, CTA, icon and media are all marked clickable.
 * The inherited constructor reads these methods once and can use only the context it assigned
 * beforehand.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Infeed1New extends GenericNativeTemplate {

    public Infeed1New(Context context) {
        super(context);
    }

    @Override
    public ViewOptions defaultAdViewOptions() {
        return ViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

    @Override
    public TextViewOptions defaultBodyOptions() {
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp12"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_grey"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override
    public TextViewOptions defaultCtaOptions() {
        // Same text size as Infeed1's CTA, but bold and blue, with a corner value of 100 in place
        // of 0.
        return TextViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_cta_blue"))
                .setCorner(100)
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.BOLD)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_white"))
                .setTextAllCaps(true)
                .setClickable(true);
    }

    @Override
    public ViewOptions defaultIconOptions() {
        return ViewOptions.create().setClickable(true);
    }

    @Override
    public ViewOptions defaultMediaViewOptions() {
        // Same settings as Infeed1's media view, applied in a different order.
        return ViewOptions.create().setEnabled(true).setClickable(true).setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

    @Override
    public TextViewOptions defaultTitleOptions() {
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.BOLD)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_black"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override
    public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_infeed_style_1_new");
    }

    @Override
    public NativeTemplate getNativeTemplate() {
        // Maps to INFEED_1_NEW, which keeps this class distinct from Infeed1 both here and in the
        // field set by init.
        return NativeTemplate.INFEED_1_NEW;
    }
}
