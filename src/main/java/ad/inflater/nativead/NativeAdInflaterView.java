/*
 * A Material card that inflates a native ad layout chosen by a template, styles its title, body
 * and call-to-action, and keeps references to the child views it finds in public fields.
 * setTemplateStyle stores the template and listener, copies any caller overrides into the
 * template's own option objects, and then calls inflateView. inflateView inflates the layout into
 * this card, looks up each child by resource name, applies text styles and records the views. Ad
 * content then comes in through the String and View setters, and image URLs go to the listener for
 * loading. startShimmer shows placeholders and stopShimmer restores the template colors; both read
 * the template, so setTemplateStyle must run first.
 */
package ad.inflater.nativead;

import ad.inflater.AdInflaterLogger;
import ad.inflater.nativead.template.GenericNativeTemplate;
import ad.inflater.nativead.template.NativeTemplate;
import ad.inflater.util.DrawableUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.viewoption.ResourceUtil;
import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

import com.google.android.material.card.MaterialCardView;

import io.supercharge.shimmerlayout.ShimmerLayout;


/**
 * Use to define the layout. Add this into your Android layout.
 */
@SuppressWarnings("unused")
public final class NativeAdInflaterView extends MaterialCardView {
    /**
     * Loads icon and banner images on request. inflateView refuses to finish without it, and
     * destroy clears it.
     */
    public NativeAdInflaterViewListener adViewListener;
    /**
     * Supplies the layout and all style options. setTemplateStyle changes its option objects in
     * place, and inflateView, startShimmer and stopShimmer dereference it.
     */
    public GenericNativeTemplate template;
    public TextView adCallToAction;
    public TextView adTitle;
    public ViewGroup layoutAd;
    public TextView adBody;
    /**
     * This is the container that holds icon views, not an ImageView. Both setAdIcon overloads add
     * children to it.
     */
    public ViewGroup adIcon;
    /**
     * Each flag starts as true and is overwritten only by the matching two-argument setter. In
     * this class each flag is read only through its isXClickable getter.
     */
    public boolean adTitleClickable = true;
    public boolean adBodyClickable = true;
    public boolean adIconClickable = true;
    public boolean adCallToActionClickable = true;
    public boolean adMediaViewClickable = true;
    public NativeAdInflaterMediaView adMediaView;
    /**
     * setAdChoice fills this container and makes it visible; reset empties it and hides it.
     */
    public ViewGroup layoutAdChoice;

    public NativeAdInflaterView(@NonNull Context context) {
        this(context, null, 0);
    }

    public NativeAdInflaterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdInflaterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passed as a method reference to the media view's setImageUrl. It dereferences adViewListener
     * unguarded, so the listener must still be set when the media view calls back.
     */
    private void loadBannerImage(String imageUrl, ImageView imageView) {
        adViewListener.loadBanner(imageUrl, imageView);
    }

    /**
     * After this runs, adViewListener is null, so setAdIcon(String) and setAdMediaView(String) do
     * nothing until a listener is set again.
     */
    public void destroy() {
        if (adMediaView != null) {
            adMediaView.destroy();
        }
        removeAllViews();
        adViewListener = null;
    }

    public TextView getAdBody() {
        return adBody;
    }

    public TextView getAdCallToAction() {
        return adCallToAction;
    }

    public ViewGroup getAdIcon() {
        return adIcon;
    }

    public NativeAdInflaterMediaView getAdMediaView() {
        return adMediaView;
    }

    public TextView getAdTitle() {
        return adTitle;
    }

    public ViewGroup getLayoutAd() {
        return layoutAd;
    }

    /**
     * ViewGroup of Ad Choice.
     */
    public ViewGroup getLayoutAdChoice() {
        return layoutAdChoice;
    }

    /**
     * Each call attaches a new copy of the template layout to this card without removing earlier
     * children; startShimmer calls reset first so only one copy remains. The title, call-to-action
     * and ad choice views are dereferenced without checks and must exist in the layout. The body
     * and icon container are optional.
     */
    public void inflateView() {
        // Because a root is passed, the layout is attached to this card and the returned view is
        // the card itself, so the lookups below search all of its children.
        View nativeAdLayout = inflate(getContext(), template.getLayout(), this);
        // Children are found by resource names, so every template layout must declare views with
        // these names.
        ViewGroup layoutAdIcon = nativeAdLayout.findViewById(ResourceUtil.getId(getContext(), "native_ad_ad_icon_layout"));
        ViewGroup adChoiceLayout = nativeAdLayout.findViewById(ResourceUtil.getId(getContext(), "native_ad_ad_choice_layout"));
        ViewGroup layoutAd = nativeAdLayout.findViewById(ResourceUtil.getId(getContext(), "native_ad_root_layout"));
        TextView adTitle = nativeAdLayout.findViewById(ResourceUtil.getId(getContext(), "native_ad_title_view"));
        TextView adBody = nativeAdLayout.findViewById(ResourceUtil.getId(getContext(), "native_ad_body_view"));
        NativeAdInflaterMediaView nativeAdMediaView = nativeAdLayout.findViewById(ResourceUtil.getId(getContext(), "native_ad_media_view"));
        TextView adCallToAction = nativeAdLayout.findViewById(ResourceUtil.getId(getContext(), "native_ad_cta_btn"));

        //style adTitle
        TextViewOptions titleOptions = template.getTitleOptions();
        // A color resource takes precedence over a raw color int when isSetTextColorRes is true.
        // Size works the same way, and the value is applied in pixels: a raw size of 42 with no
        // dimension resource gives 42px text.
        adTitle.setTextColor(titleOptions.isSetTextColorRes() ? ResourceUtil.getColor(getContext(), titleOptions.getTextColorRes()) : titleOptions.getTextColor());
        adTitle.setAllCaps(titleOptions.isTextAllCaps());
        adTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleOptions.isSetTextSizeRes() ? ResourceUtil.getDimen(getContext(), titleOptions.getTextSizeRes()) : titleOptions.getTextSize());
        // With a null family, Android uses the default typeface with the given style, for example
        // Typeface.BOLD.
        adTitle.setTypeface(null, titleOptions.getTextStyle());
        setAdTitle(adTitle, titleOptions.isClickable());

        //style adBody
        if (adBody != null) {
            TextViewOptions bodyOptions = template.getBodyOptions();
            adBody.setTextColor(bodyOptions.isSetTextColorRes() ? ResourceUtil.getColor(getContext(), bodyOptions.getTextColorRes()) : bodyOptions.getTextColor());
            adBody.setAllCaps(bodyOptions.isTextAllCaps());
            adBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyOptions.isSetTextSizeRes() ? ResourceUtil.getDimen(getContext(), bodyOptions.getTextSizeRes()) : bodyOptions.getTextSize());
            adBody.setTypeface(null, bodyOptions.getTextStyle());
            setAdBody(adBody, bodyOptions.isClickable());
        }

        //style adCallToAction
        TextViewOptions ctaOptions = template.getCtaOptions();
        adCallToAction.setTextColor(ctaOptions.isSetTextColorRes() ? ResourceUtil.getColor(getContext(), ctaOptions.getTextColorRes()) : ctaOptions.getTextColor());
        adCallToAction.setAllCaps(ctaOptions.isTextAllCaps());
        adCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctaOptions.isSetTextSizeRes() ? ResourceUtil.getDimen(getContext(), ctaOptions.getTextSizeRes()) : ctaOptions.getTextSize());
        adCallToAction.setTypeface(null, ctaOptions.getTextStyle());
        // The one-argument setter records the call-to-action as clickable, setting the flag to
        // true.
        setAdCallToAction(adCallToAction);

        // Only the clickable option of the icon group is applied here.
        ViewOptions iconOptions = template.getIconOptions();
        if (layoutAdIcon != null) {
            setLayoutAdIcon(layoutAdIcon, iconOptions.isClickable());
        }
        // The stored root is the view that reset detaches and that the shimmer methods animate.
        setLayoutAd(layoutAd);
        // Clearing the container removes any ad choice view left in it before this layout is
        // reused.
        adChoiceLayout.removeAllViews();
        setLayoutAdChoice(adChoiceLayout, true);

        // If the layout has no media view, the field becomes null, and the media setters then do
        // nothing.
        setMediaView(nativeAdMediaView, true, template.getMediaViewOptions().isClickable());

        // The check runs after every view has been inflated and stored, so a missing listener
        // still leaves the layout attached when the exception is thrown.
        if (adViewListener == null) {
            throw new IllegalArgumentException("Must setNativeAdInflaterViewListener not null");
        }
        setAdViewListener(adViewListener);
    }

    public boolean isAdBodyClickable() {
        return adBodyClickable;
    }

    public boolean isAdCallToActionClickable() {
        return adCallToActionClickable;
    }

    public boolean isAdIconClickable() {
        return adIconClickable;
    }

    public boolean isAdMediaViewClickable() {
        return adMediaViewClickable;
    }

    public boolean isAdTitleClickable() {
        return adTitleClickable;
    }

    /**
     * Inflates again without calling reset first, so the earlier children stay on the card.
     */
    public void reload() {
        inflateView();
    }

    /**
     * Removes the inflated views and clears the icon, media view and ad choice views.
     */
    public void reset() {
        // Detaches the root from its parent. Any exception is swallowed, which covers the
        // NullPointerException thrown when layoutAd is still null before the first inflate.
        try {
            if (layoutAd.getParent() != null) {
                ((ViewGroup) layoutAd.getParent()).removeView(layoutAd);
            }
        } catch (Exception ignored) {
        }
        removeAllViews();
        // The fields keep pointing at the old, detached views until inflateView runs again.
        // Clearing them here empties the icon container and media view of the previous ad's
        // content.
        if (adIcon != null) {
            adIcon.removeAllViews();
        }
        if (adMediaView != null) {
            adMediaView.reset();
        }
        if (adCallToAction != null) {
            // The call-to-action may have been hidden for an earlier ad, so it is shown again.
            adCallToAction.setVisibility(VISIBLE);
        }
        if (layoutAdChoice != null) {
            layoutAdChoice.removeAllViews();
            // INVISIBLE keeps the view's layout space while it is empty; setAdChoice makes it
            // VISIBLE again.
            layoutAdChoice.setVisibility(INVISIBLE);
        }
    }

    /**
     * Set text to Ad Body view, if present.
     *
     * @param adBody String of ad body
     */
    public NativeAdInflaterView setAdBody(String adBody) {
        // The body view is optional, so this is a no-op when the layout has none. The method
        // returns this for chaining.
        if (this.adBody != null) {
            this.adBody.setText(adBody);
        }
        return this;
    }

    /**
     * The one-argument overloads of these setters record the view as clickable.
     */
    public void setAdBody(TextView adBody) {
        setAdBody(adBody, true);
    }

    public void setAdBody(TextView adBody, View view) {
        this.adBody = adBody;
    }

    public void setAdBody(TextView adBody, boolean isClickable) {
        this.adBody = adBody;
        this.adBodyClickable = isClickable;
    }

    public NativeAdInflaterView setAdCallToAction(String adCallToAction) {
        // Not null-guarded, so inflateView must have found a call-to-action view first.
        this.adCallToAction.setText(adCallToAction);
        return this;
    }

    public void setAdCallToAction(TextView adCallToAction) {
        setAdCallToAction(adCallToAction, true);
    }

    public void setAdCallToAction(TextView adCallToAction, View view) {
        this.adCallToAction = adCallToAction;
    }

    public void setAdCallToAction(TextView adCallToAction, boolean isClickable) {
        this.adCallToAction = adCallToAction;
        this.adCallToActionClickable = isClickable;
    }

    /**
     * Add View of Ad Choice only
     */
    public NativeAdInflaterView setAdChoice(@NonNull View adChoice) {
        // Replaces any earlier ad choice view. layoutAdChoice must already be set by inflateView.
        layoutAdChoice.removeAllViews();
        layoutAdChoice.setVisibility(VISIBLE);
        layoutAdChoice.addView(adChoice);
        return this;
    }

    /**
     * Set image to Ad Icon view.
     * Must be set {@link NativeAdInflaterViewListener} if using this function.
     *
     * @param imageUrl url of the icon image
     */
    public NativeAdInflaterView setAdIcon(@NonNull String imageUrl) {
        // Does nothing without an icon container or a listener. Each call adds a new ImageView
        // that fills the container and asks the listener to load the URL into it. Existing
        // children are not removed, so repeated calls stack views until reset.
        if (adIcon != null && adViewListener != null) {
            ImageView adIcon = new ImageView(getContext());
            adIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.adIcon.addView(adIcon);
            adViewListener.loadIcon(imageUrl, adIcon);
        }
        return this;
    }

    /**
     * Add View of Ad Icon only.
     */
    public NativeAdInflaterView setAdIcon(@NonNull View adIcon) {
        // Takes a ready-made view, so unlike the URL overload it needs no listener. Earlier
        // children are kept.
        if (this.adIcon != null) {
            this.adIcon.addView(adIcon);
        }
        return this;
    }

    /**
     * Set image to banner view.
     * Must be set {@link NativeAdInflaterViewListener} if using this function.
     *
     * @param imageUrl url of the banner image
     */
    public NativeAdInflaterView setAdMediaView(@NonNull String imageUrl) {
        if (adMediaView != null && adViewListener != null) {
            // The listener is checked here, but the banner is loaded later through loadBannerImage
            // when the media view calls it.
            adMediaView.setImageUrl(imageUrl, this::loadBannerImage);
        }
        return this;
    }

    public NativeAdInflaterView setAdMediaView(@NonNull View nativeAdMediaView) {
        // The media view is held as a FrameLayout here, and the given view is added without
        // clearing earlier children.
        FrameLayout mediaView = adMediaView;
        if (mediaView != null) {
            mediaView.addView(nativeAdMediaView);
        }
        return this;
    }

    /**
     * Set text to Ad Title view.
     *
     * @param adTitle String of ad title
     */
    public NativeAdInflaterView setAdTitle(String adTitle) {
        // Not null-guarded, so a title view must exist, which means inflateView has run.
        this.adTitle.setText(adTitle);
        return this;
    }

    public void setAdTitle(TextView adTitle) {
        setAdTitle(adTitle, true);
    }

    public void setAdTitle(TextView adTitle, View view) {
        this.adTitle = adTitle;
    }

    public void setAdTitle(TextView adTitle, boolean isClickable) {
        this.adTitle = adTitle;
        this.adTitleClickable = isClickable;
    }

    /**
     * Sets the listener used to load icon and banner images.
     */
    public NativeAdInflaterView setAdViewListener(@NonNull NativeAdInflaterViewListener adViewListener) {
        // Only replaces the field. Views that were already inflated are not reloaded.
        this.adViewListener = adViewListener;
        return this;
    }

    public NativeAdInflaterView setLayoutAd(ViewGroup layoutAd) {
        this.layoutAd = layoutAd;
        return this;
    }

    /**
     * ViewGroup of Ad Choice.
     */
    public void setLayoutAdChoice(ViewGroup layoutAdChoice) {
        setLayoutAdChoice(layoutAdChoice, true);
    }

    public void setLayoutAdChoice(ViewGroup layoutAdChoice, boolean isClickable) {
        this.layoutAdChoice = layoutAdChoice;
    }

    /**
     * ViewGroup that holds the ad icon.
     */
    public void setLayoutAdIcon(ViewGroup layoutAdIcon) {
        setLayoutAdIcon(layoutAdIcon, true);
    }

    public void setLayoutAdIcon(ViewGroup layoutAdIcon, View view) {
        this.adIcon = layoutAdIcon;
    }

    public void setLayoutAdIcon(ViewGroup layoutAdIcon, boolean isClickable) {
        this.adIcon = layoutAdIcon;
        this.adIconClickable = isClickable;
    }

    /**
     * Set {@link NativeAdInflaterMediaView}.
     */
    public void setMediaView(NativeAdInflaterMediaView adMediaView) {
        setMediaView(adMediaView, true, true);
    }

    public void setMediaView(NativeAdInflaterMediaView nativeAdMediaView, boolean isBackgroundTransparent, boolean isClickable) {
        this.adMediaView = nativeAdMediaView;
        this.adMediaViewClickable = isClickable;
    }

    /**
     * Applies the colors and sizes of the given template, then inflates the view.
     */
    public NativeAdInflaterView setTemplateStyle(NativeTemplate nativeAdTemplateStyle, NativeAdInflaterViewListener adViewListener) {
        // Passing null options leaves the template's own styles unchanged.
        this.setTemplateStyle(nativeAdTemplateStyle, null, adViewListener);
        return this;
    }

    public NativeAdInflaterView setTemplateStyle(NativeTemplate nativeAdTemplateStyle, NativeAdViewOptions nativeAdViewOptions, NativeAdInflaterViewListener adViewListener) {
        // The NativeTemplate is converted with GenericNativeTemplate.init using this view's
        // context before the options are merged.
        this.setTemplateStyle(GenericNativeTemplate.init(getContext(), nativeAdTemplateStyle), nativeAdViewOptions, adViewListener);
        return this;
    }

    /**
     * Applies the colors and sizes of the given template, then inflates the view.
     */
    public NativeAdInflaterView setTemplateStyle(GenericNativeTemplate nativeAdTemplateStyle, NativeAdInflaterViewListener adViewListener) {
        this.setTemplateStyle(nativeAdTemplateStyle, null, adViewListener);
        return this;
    }

    public NativeAdInflaterView setTemplateStyle(GenericNativeTemplate nativeAdTemplateStyle, NativeAdViewOptions nativeAdViewOptions, NativeAdInflaterViewListener adViewListener) {
        this.template = nativeAdTemplateStyle;
        // Stored before the merge. If it is null, the inflateView call at the end throws
        // IllegalArgumentException.
        this.adViewListener = adViewListener;

        // Only fields that a caller option reports as set overwrite the template's option objects,
        // and the template keeps them for later inflates and shimmer calls. For example, title
        // options with only a text size set cause only setTextSize to run, and the template's
        // color stays.
        if (this.template != null) {
            // Override template options with the given ones
            if (nativeAdViewOptions != null) {
                // Check mapping adView
                if (nativeAdViewOptions.getAdViewOptions() != null) {
                    ViewOptions viewOptions = nativeAdViewOptions.getAdViewOptions();
                    ViewOptions adViewViewOptions = this.template.getAdViewOptions();
                    // A resource and a raw color may both be set. stopShimmer uses the resource
                    // whenever the template's isSetBgColorRes flag is true.
                    if (viewOptions.isSetBgColorRes()) {
                        adViewViewOptions.setBgColorRes(viewOptions.getBgColorRes());
                    }
                    if (viewOptions.isSetBgColor()) {
                        adViewViewOptions.setBgColor(viewOptions.getBgColor());
                    }
                    if (viewOptions.isSetBorderColorRes()) {
                        adViewViewOptions.setBorderColorRes(viewOptions.getBorderColorRes());
                    }
                    if (viewOptions.isSetBorderColor()) {
                        adViewViewOptions.setBorderColor(viewOptions.getBorderColor());
                    }
                    if (viewOptions.isSetBorderWidth()) {
                        adViewViewOptions.setBorderWidth(viewOptions.getBorderWidth());
                    }
                    if (viewOptions.isSetCorner()) {
                        adViewViewOptions.setCorner(viewOptions.getCorner());
                    }
                }

                // Check mapping icon
                if (nativeAdViewOptions.getIconOptions() != null) {
                    ViewOptions viewOptions = nativeAdViewOptions.getIconOptions();
                    ViewOptions iconViewOptions = this.template.getIconOptions();
                    // For the icon, only the clickable flag is merged.
                    if (viewOptions.isSetClickable()) {
                        iconViewOptions.setClickable(viewOptions.isClickable());
                    }
                }
                if (nativeAdViewOptions.getTitleOptions() != null) {
                    TextViewOptions viewOptions = nativeAdViewOptions.getTitleOptions();
                    TextViewOptions titleViewOptions = this.template.getTitleOptions();
                    if (viewOptions.isSetTextSizeRes()) {
                        titleViewOptions.setTextSizeRes(viewOptions.getTextSizeRes());
                    }
                    if (viewOptions.isSetTextSize()) {
                        titleViewOptions.setTextSize(viewOptions.getTextSize());
                    }
                    if (viewOptions.isSetTextColorRes()) {
                        titleViewOptions.setTextColorRes(viewOptions.getTextColorRes());
                    }
                    if (viewOptions.isSetTextColor()) {
                        titleViewOptions.setTextColor(viewOptions.getTextColor());
                    }
                    // Unlike the other fields, all caps is always assigned, using the template's
                    // current value as the argument passed to isTextAllCaps.
                    titleViewOptions.setTextAllCaps(viewOptions.isTextAllCaps(titleViewOptions.isTextAllCaps()));
                    if (viewOptions.isSetTextStyle()) {
                        titleViewOptions.setTextStyle(viewOptions.getTextStyle());
                    }
                    if (viewOptions.isSetClickable()) {
                        titleViewOptions.setClickable(viewOptions.isClickable());
                    }
                }
                if (nativeAdViewOptions.getBodyOptions() != null) {
                    TextViewOptions viewOptions = nativeAdViewOptions.getBodyOptions();
                    TextViewOptions bodyViewOptions = this.template.getBodyOptions();
                    if (viewOptions.isSetTextSizeRes()) {
                        bodyViewOptions.setTextSizeRes(viewOptions.getTextSizeRes());
                    }
                    if (viewOptions.isSetTextSize()) {
                        bodyViewOptions.setTextSize(viewOptions.getTextSize());
                    }
                    if (viewOptions.isSetTextColorRes()) {
                        bodyViewOptions.setTextColorRes(viewOptions.getTextColorRes());
                    }
                    if (viewOptions.isSetTextColor()) {
                        bodyViewOptions.setTextColor(viewOptions.getTextColor());
                    }
                    bodyViewOptions.setTextAllCaps(viewOptions.isTextAllCaps(bodyViewOptions.isTextAllCaps()));
                    if (viewOptions.isSetTextStyle()) {
                        bodyViewOptions.setTextStyle(viewOptions.getTextStyle());
                    }
                    if (viewOptions.isSetClickable()) {
                        bodyViewOptions.setClickable(viewOptions.isClickable());
                    }
                }
                if (nativeAdViewOptions.getCtaOptions() != null) {
                    TextViewOptions viewOptions = nativeAdViewOptions.getCtaOptions();
                    TextViewOptions ctaViewOptions = this.template.getCtaOptions();

                    // The call-to-action merges background, corner and text fields but not a
                    // clickable flag.
                    if (viewOptions.isSetBgColorRes()) {
                        ctaViewOptions.setBgColorRes(viewOptions.getBgColorRes());
                    }
                    if (viewOptions.isSetBgColor()) {
                        ctaViewOptions.setBgColor(viewOptions.getBgColor());
                    }
                    if (viewOptions.isSetTextSizeRes()) {
                        ctaViewOptions.setTextSizeRes(viewOptions.getTextSizeRes());
                    }
                    if (viewOptions.isSetTextSize()) {
                        ctaViewOptions.setTextSize(viewOptions.getTextSize());
                    }
                    if (viewOptions.isSetTextColorRes()) {
                        ctaViewOptions.setTextColorRes(viewOptions.getTextColorRes());
                    }
                    if (viewOptions.isSetTextColor()) {
                        ctaViewOptions.setTextColor(viewOptions.getTextColor());
                    }
                    if (viewOptions.isSetBgColor()) {
                        ctaViewOptions.setBgColor(viewOptions.getBgColor());
                    }
                    if (viewOptions.isSetCorner()) {
                        ctaViewOptions.setCorner(viewOptions.getCorner());
                    }
                    ctaViewOptions.setTextAllCaps(viewOptions.isTextAllCaps(ctaViewOptions.isTextAllCaps()));
                    if (viewOptions.isSetTextStyle()) {
                        ctaViewOptions.setTextStyle(viewOptions.getTextStyle());
                    }
                }
                if (nativeAdViewOptions.getMediaViewOptions() != null) {
                    ViewOptions viewOptions = nativeAdViewOptions.getMediaViewOptions();
                    ViewOptions mediaViewOptions = this.template.getMediaViewOptions();
                    // For the media view, only the background and clickable flag are merged;
                    // stopShimmer uses the background.
                    if (viewOptions.isSetBgColorRes()) {
                        mediaViewOptions.setBgColorRes(viewOptions.getBgColorRes());
                    }
                    if (viewOptions.isSetBgColor()) {
                        mediaViewOptions.setBgColor(viewOptions.getBgColor());
                    }
                    if (viewOptions.isSetClickable()) {
                        mediaViewOptions.setClickable(viewOptions.isClickable());
                    }
                }
            }
        }
        // Runs whether or not options were given, so each setTemplateStyle call inflates another
        // copy of the layout.
        inflateView();
        return this;
    }

    /**
     * reset runs first so that exactly one layout copy is inflated. All placeholder styling runs
     * inside a try block, and any exception is logged rather than thrown, so a missing view leaves
     * the placeholders partly applied.
     */
    public void startShimmer() {
        reset();
        inflateView();
        try {
            // One color resource, looked up by name, serves as the placeholder background for the
            // title, body, icon and call-to-action.
            @ColorInt int bgColor = ResourceUtil.getColor(getContext(), "ad_inflater_color_shimmer");
            adTitle.setBackgroundColor(bgColor);
            if (adBody != null) {
                adBody.setBackgroundColor(bgColor);
            }
            if (adIcon != null) {
                adIcon.setBackgroundColor(bgColor);
            }
            // The call-to-action gets a selector made from the placeholder color with the
            // template's corner radius, so its shape matches the finished button.
            adCallToAction.setBackground(DrawableUtil.makeSelector(bgColor, template.getCtaOptions().getCorner()));
            // The animation starts only when the layout's root is a ShimmerLayout; other roots
            // show static placeholders.
            if (layoutAd instanceof ShimmerLayout) {
                ((ShimmerLayout) layoutAd).startShimmerAnimation();
            }
            setContentPadding(0, 0, 0, 0);

            // Round corner
            if (template.getAdViewOptions().isSetCorner()) {
                setRadius(template.getAdViewOptions().getCorner());
            }
            // Border
            if (template.getAdViewOptions().isSetBorderColorRes()) {
                // As in inflateView, a border color resource wins over a raw border color.
                setStrokeColor(ResourceUtil.getColor(getContext(), template.getAdViewOptions().getBorderColorRes()));
            } else if (template.getAdViewOptions().isSetBorderColor()) {
                setStrokeColor(template.getAdViewOptions().getBorderColor());
            }
            if (template.getAdViewOptions().isSetBorderWidth()) {
                setStrokeWidth(template.getAdViewOptions().getBorderWidth());
            }
        } catch (Exception e) {
            AdInflaterLogger.getInstance(getContext()).log(e);
        }
    }

    /**
     * Expects inflateView, normally through startShimmer, to have run. Failures are logged, not
     * thrown.
     */
    public void stopShimmer() {
        try {
            adTitle.setBackgroundResource(android.R.color.transparent);
            // Title and body widths are set to WRAP_CONTENT so that they size to their text once
            // the placeholder ends.
            adTitle.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            adTitle.requestLayout();
            if (adBody != null) {
                adBody.setBackgroundResource(android.R.color.transparent);
                adBody.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            }
            if (adIcon != null) {
                adIcon.setBackgroundResource(android.R.color.transparent);
            }
            // The real call-to-action background comes from the template, preferring a color
            // resource, and uses the same corner radius as the placeholder selector.
            int ctaBgColor = template.getCtaOptions().isSetBgColorRes() ? ResourceUtil.getColor(getContext(), template.getCtaOptions().getBgColorRes()) : template.getCtaOptions().getBgColor();
            adCallToAction.setBackground(DrawableUtil.makeSelector(ctaBgColor, template.getCtaOptions().getCorner()));
            adCallToAction.requestLayout();

            if (adMediaView != null) {
                // The media view background follows the same rule, using the resource when
                // isSetBgColorRes is true and the raw color otherwise.
                int mediaViewBgColor = template.getMediaViewOptions().isSetBgColorRes() ? ResourceUtil.getColor(getContext(), template.getMediaViewOptions().getBgColorRes()) : template.getMediaViewOptions().getBgColor();
                adMediaView.setBackgroundColor(mediaViewBgColor);
            }

            if (layoutAd instanceof ShimmerLayout) {
                ((ShimmerLayout) layoutAd).stopShimmerAnimation();
            }
            layoutAd.requestLayout();
            int adViewBgColor = template.getAdViewOptions().isSetBgColorRes() ? ResourceUtil.getColor(getContext(), template.getAdViewOptions().getBgColorRes()) : template.getAdViewOptions().getBgColor();
            // The card background is applied last, using the template's ad view color.
            setCardBackgroundColor(adViewBgColor);
        } catch (Exception e) {
            AdInflaterLogger.getInstance(getContext()).log(e);
        }
    }
}
