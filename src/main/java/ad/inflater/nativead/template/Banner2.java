/*
 * Supplies the defaults for the second banner template. It shares Banner1's sizes, text colors,
 * white ad background, disabled media view and clickable title, body, CTA and icon. It differs
 * only in the CTA, which uses the default CTA background with a corner value of 8, in the title,
 * which is not bold, and in its own layout. The inherited constructor reads these methods once and
 * can use only the context it assigned beforehand.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Banner2 extends GenericNativeTemplate {

    public Banner2(Context context) {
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
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp10"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_grey"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override
    public TextViewOptions defaultCtaOptions() {
        // Only the corner value of 8 and the default CTA color separate this from Banner1's CTA.
        return TextViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_default_cta_bg"))
                .setCorner(8)
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp12"))
                .setTextStyle(Typeface.NORMAL)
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
        return ViewOptions.create().setEnabled(false);
    }

    @Override
    public TextViewOptions defaultTitleOptions() {
        // The title uses Typeface.NORMAL here, where Banner1 uses BOLD.
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp12"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_black"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override
    public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_banner_style_2");
    }

    @Override
    public NativeTemplate getNativeTemplate() {
        // This constant must match the enum entry registered for Banner2; otherwise this method
        // and the field set by init would disagree.
        return NativeTemplate.BANNER_2;
    }
}
