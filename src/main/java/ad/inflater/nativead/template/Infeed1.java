/*
 * Supplies the defaults for the first in-feed template: a white ad background, a 14sp title and
 * 12sp body both in white, a square-cornered all-caps CTA on the default CTA background, and an
 * enabled media view with a white background. The title, body, CTA, icon and media are all marked
 * clickable. The inherited constructor reads these methods once and can use only the context it
 * assigned beforehand.
 */
package ad.inflater.nativead.template;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public final class Infeed1 extends GenericNativeTemplate {

    public Infeed1(Context context) {
        super(context);
    }

    @Override
    public ViewOptions defaultAdViewOptions() {
        return ViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white"));
    }

    @Override
    public TextViewOptions defaultBodyOptions() {
        // The body and title both use white text, unlike Infeed1New's grey body and black title.
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp12"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_white"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override
    public TextViewOptions defaultCtaOptions() {
        // A corner value of 0 gives square edges, against Infeed1New's value of 100.
        return TextViewOptions.create()
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_default_cta_bg"))
                .setCorner(0)
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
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
        // Unlike in the banner templates, media is enabled here and given a white background.
        return ViewOptions.create().setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_white")).setEnabled(true).setClickable(true);
    }

    @Override
    public TextViewOptions defaultTitleOptions() {
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_white"))
                .setTextAllCaps(false)
                .setClickable(true);
    }

    @Override
    public int getLayout() {
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_infeed_style_1");
    }

    @Override
    public NativeTemplate getNativeTemplate() {
        // This constant must match the enum entry registered for Infeed1; otherwise this method
        // and the field set by init would disagree.
        return NativeTemplate.INFEED_1;
    }
}
