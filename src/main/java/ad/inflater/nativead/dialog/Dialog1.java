/*
 * Supplies the default look of the dialog-style native ad template: a white ad background, a 16sp
 * black title, 14sp grey body text, an all-caps CTA with a corner value of 0, and an enabled media
 * view. The inherited constructor calls each default method once and stores the results. These
 * methods therefore run during the super call and may rely only on the context that the base class
 * assigns first.
 */
package ad.inflater.nativead.dialog;

import ad.inflater.nativead.template.GenericNativeTemplate;
import ad.inflater.nativead.template.NativeTemplate;

import android.content.Context;
import android.graphics.Typeface;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public class Dialog1 extends GenericNativeTemplate {

    public Dialog1(Context context) {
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
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp14"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_grey"))
                .setTextAllCaps(false);
    }

    @Override
    public TextViewOptions defaultCtaOptions() {
        // A corner value of 0 gives the CTA square edges, where the banner and Infeed1New
        // templates use larger values. Only the CTA text is forced to upper case in this template.
        return TextViewOptions.create()
                .setCorner(0)
                .setBgColor(ResourceUtil.getColor(context, "ad_inflater_color_default_cta_bg"))
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp16"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_white"))
                .setTextAllCaps(true);
    }

    @Override
    public ViewOptions defaultIconOptions() {
        // No option here calls setClickable, unlike the banner and in-feed templates.
        return ViewOptions.create();
    }

    @Override
    public ViewOptions defaultMediaViewOptions() {
        // Media is enabled, while both banner templates disable it.
        return ViewOptions.create().setEnabled(true);
    }

    @Override
    public TextViewOptions defaultTitleOptions() {
        return TextViewOptions.create()
                .setTextSize(ResourceUtil.getDimen(context, "ad_inflater_sp16"))
                .setTextStyle(Typeface.NORMAL)
                .setTextColor(ResourceUtil.getColor(context, "ad_inflater_color_black"))
                .setTextAllCaps(false);
    }

    @Override
    public int getLayout() {
        // The layout is looked up by its resource name through ResourceUtil rather than by an R
        // constant.
        return ResourceUtil.getLayoutId(context, "layout_native_ad_template_dialog_style_1");
    }

    @Override
    public NativeTemplate getNativeTemplate() {
        // This is a fixed constant for the class; GenericNativeTemplate.init separately stores the
        // enum value it was created from in the nativeTemplate field.
        return NativeTemplate.DIALOG_1;
    }
}
