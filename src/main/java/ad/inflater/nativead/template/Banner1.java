/*
 * Supplies the defaults for the first banner template: a white ad background, a bold 12sp black
 * title, 10sp grey body text, an all-caps blue CTA with a corner value of 100, and a disabled
 * media view. The title, body, CTA and icon are all marked clickable. The inherited constructor
 * reads these methods once and can use only the context it assigned beforehand.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Banner1 extends GenericNativeTemplate {

    public Banner1(Context context) {
        super(context);
    }

    @Override
    public ViewOptions defaultAdViewOptions() {
        return ViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

    @Override
    public TextViewOptions defaultBodyOptions() {
        // At 10sp the body is the smallest text here, against 12sp for the title and CTA.
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp10"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_grey"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override
    public TextViewOptions defaultCtaOptions() {
        // The corner value of 100 is far larger than Banner2's 8, and the blue background also
        // differs from Banner2's default CTA color.
        return TextViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_cta_blue"))
                .setCorner(100)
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
        // Media is turned off, which sets the banner templates apart from the dialog and in-feed
        // ones.
        return ViewOptions.create().setEnabled(false);
    }

    @Override
    public TextViewOptions defaultTitleOptions() {
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp12"))
                .setTextStyle(Typeface.BOLD)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_black"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override
    public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_banner_style_1");
    }

    @Override
    public NativeTemplate getNativeTemplate() {
        // This constant must match the enum entry registered for Banner1; otherwise this method
        // and the field set by init would disagree.
        return NativeTemplate.BANNER_1;
    }
}
