/*
 * Builds an AlertDialog around an inflated template layout, fills its header and body from a
 * Builder, and can place a native ad in the dialog's ad placeholder. The constructor calls
 * buildDialog at once, so the ad starts loading before the dialog is shown; showDialog rebuilds
 * only when no dialog exists. This class sits between the NativeAdInflater and the caller's own
 * NativeAdInflaterListener: it takes the listener the ad builder held, installs itself in its
 * place and forwards each ad callback. The close icon and the body view each call their Builder
 * listener and then dismiss the dialog.
 */
package ad.inflater.nativead.dialog;

import ad.inflater.AdInflaterLogger;
import ad.inflater.Channel;
import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.nativead.NativeAdInflater;
import ad.inflater.nativead.NativeAdInflaterListener;
import ad.inflater.nativead.NativeAdInflaterView;
import ad.inflater.nativead.NativeAdInflaterViewListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.viewoption.ResourceUtil;

public class NativeDialogAdInflater implements NativeAdInflaterListener {

    /**
     * Called when the body view is clicked, before the dialog is dismissed.
     */
    public interface OnActionEnterListener {
        void onActionEnter();
    }

    /**
     * Called when the close icon is clicked, before the dialog is dismissed.
     */
    public interface OnActionCloseListener {
        void onActionClose();
    }

    public Context context;
    public Builder builder;
    public Dialog dialog;
    public View dialogView;
    public NativeAdInflaterView adPlaceholder;
    public NativeAdInflater nativeAdInflater;
    /**
     * Holds the listener the ad builder carried before this object replaced it; each ad callback
     * is forwarded here and is dropped when it is null.
     */
    public NativeAdInflaterListener listener;

    /**
     * Any exception from buildDialog is logged rather than thrown. Because the dialog is assigned
     * only as the last step, a failure leaves dialog null, and showDialog then tries to build it
     * again.
     */
    public NativeDialogAdInflater(Builder builder) {
        try {
            this.builder = builder;
            this.context = builder.context;
            buildDialog();

        } catch (Exception e) {
            AdInflaterLogger.getInstance(context).log(e);
        }
    }

    /**
     * Releases only the ad inflater; the dialog itself is not dismissed here.
     */
    public void destroy() {
        if (nativeAdInflater != null) {
            nativeAdInflater.destroy();
        }
    }

    @Override
    public void onAdFailedToLoad(GenericNativeAd nativeAd, Channel channel, String message, int code) {
        // Each of the four ad callbacks is forwarded unchanged to the original listener, if one
        // existed.
        if (listener != null) {
            listener.onAdFailedToLoad(nativeAd, channel, message, code);
        }
    }

    @Override
    public void onAdLoaded(GenericNativeAd nativeAd) {
        if (listener != null) {
            listener.onAdLoaded(nativeAd);
        }
    }

    @Override
    public void onAdClicked(GenericNativeAd genericNativeAd) {
        if (listener != null) {
            listener.onAdClicked(genericNativeAd);
        }
    }

    @Override
    public void onAdImpression(GenericNativeAd genericNativeAd) {
        if (listener != null) {
            listener.onAdImpression(genericNativeAd);
        }
    }

    public void showDialog() {
        // A rebuild here is not wrapped in a try block, so a failure during it reaches the caller,
        // unlike the build done in the constructor.
        if (dialog == null) {
            buildDialog();
        }
        dialog.show();
    }

    /**
     * Each call creates a new view and a new dialog. When ad options are set, it also creates a
     * new ad inflater that starts loading. The view is inflated with a null parent and without
     * attaching, and AlertDialog receives it later through setView.
     */
    public final void buildDialog() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        this.dialogView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "layout_dialog_template"), null, false);

        this.adPlaceholder = dialogView.findViewById(ResourceUtil.getId(context, "ad_placeholder"));

        AppCompatImageView ivIconClose = dialogView.findViewById(ResourceUtil.getId(context, "iv_icon_close"));
        // Close runs the caller's close callback first and then dismisses the dialog; an exception
        // from either step is logged, not thrown.
        ivIconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (builder != null &&  builder.actionCloseListener != null) {
                        builder.actionCloseListener.onActionClose();
                    }
                    // The isShowing check skips dismiss when the dialog was never shown or is
                    // already gone.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                } catch (Exception e) {
                    AdInflaterLogger.getInstance(context).log(e);
                }
            }
        });


        View viewBody = dialogView.findViewById(ResourceUtil.getId(context, "view_body"));
        // A tap anywhere on the body view counts as the enter action, using the same
        // callback-then-dismiss order as the close icon.
        viewBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (builder != null && builder.actionEnterListener != null) {
                        builder.actionEnterListener.onActionEnter();
                    }
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                } catch (Exception e) {
                    AdInflaterLogger.getInstance(context).log(e);
                }
            }
        });

        AppCompatImageView ivHeaderIcon = dialogView.findViewById(ResourceUtil.getId(context, "iv_header_icon"));
        View viewHeader = dialogView.findViewById(ResourceUtil.getId(context, "view_header"));
        AppCompatImageView ivBodyIcon = dialogView.findViewById(ResourceUtil.getId(context, "iv_body_icon"));
        TextView tvHeaderTitle = dialogView.findViewById(ResourceUtil.getId(context, "tv_header_title"));
        TextView tvBodyContent = dialogView.findViewById(ResourceUtil.getId(context, "tv_body_content"));

        // Builder ints default to 0 when their setters are not called. A color of 0 is fully
        // transparent in Android's ARGB format, so an unset header background or title color
        // leaves that part invisible.
        ivHeaderIcon.setImageResource(builder.headerIcon);
        viewHeader.setBackgroundColor(builder.headerBackgroundColor);
        ivBodyIcon.setImageResource(builder.bodyIcon);
        tvHeaderTitle.setTextColor(builder.headerTitleColor);

        // A null title leaves whatever text the layout defines.
        if (builder.headerTitle != null)
            tvHeaderTitle.setText(builder.headerTitle);
        // Plain body text takes precedence over the styled variant
        if (builder.bodyContent != null)
            tvBodyContent.setText(builder.bodyContent);
        else if (builder.bodyContentSpanned != null)
            tvBodyContent.setText(builder.bodyContentSpanned);

        // Without ad options the dialog still builds and shows, but no ad is placed or loaded.
        if(builder.matrixAdOptions != null) {
            nativeAdInflater = builder.matrixAdOptions
                    .setAdView(adPlaceholder, builder.adViewListener)
                    .build();
            // Order matters here: getListener must run before setListener. Otherwise it would
            // return this object, and every callback would forward to itself without end.
            listener = nativeAdInflater.getListener();
            nativeAdInflater.setListener(this);
            // Loading starts as soon as the dialog is built, not when it is shown.
            nativeAdInflater.load();
        }

        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();
    }

    /**
     * Collects dialog content and ad settings. The dialog keeps this builder and reads its fields
     * directly, both while building and at click time. Changes made after build therefore still
     * apply to click handling and to any later rebuild.
     */
    public static class Builder {

        public Context context;
        public OnActionCloseListener actionCloseListener;
        public OnActionEnterListener actionEnterListener;
        public NativeAdInflaterViewListener adViewListener;

        /**
         * A drawable resource id, passed to setImageResource.
         */
        public int headerIcon;
        /**
         * These are color ints, not resource ids; they go straight to setBackgroundColor and
         * setTextColor.
         */
        public int headerBackgroundColor;

        public int bodyIcon;

        public int headerTitleColor;

        public String headerTitle;
        public String bodyContent;
        public Spanned bodyContentSpanned;

        public NativeAdInflater.Builder matrixAdOptions;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setHeaderIcon(@NonNull int headerIcon) {
            this.headerIcon = headerIcon;
            return this;
        }

        public Builder setHeaderBackgroundColor(@NonNull int backgroundColor) {
            this.headerBackgroundColor = backgroundColor;
            return this;
        }

        public Builder setBodyIcon(@NonNull int bodyIcon) {
            this.bodyIcon = bodyIcon;
            return this;
        }

        public Builder setHeaderTitleColor(@NonNull int headerTitleColor) {
            this.headerTitleColor = headerTitleColor;
            return this;
        }

        public Builder setActionCloseListener(@NonNull OnActionCloseListener actionCloseListener) {
            this.actionCloseListener = actionCloseListener;
            return this;
        }

        public Builder setActionEnterListener(@NonNull OnActionEnterListener actionEnterListener) {
            this.actionEnterListener = actionEnterListener;
            return this;
        }

        public Builder setAdViewListener(@NonNull NativeAdInflaterViewListener adViewListener) {
            this.adViewListener = adViewListener;
            return this;
        }

        public Builder setHeaderTitle(@NonNull String headerTitle) {
            this.headerTitle = headerTitle;
            return this;
        }

        public Builder setBodyContent(@NonNull String bodyContent) {
            this.bodyContent = bodyContent;
            return this;
        }

        /**
         * Stored in a separate field from the String overload, so calling both overloads keeps
         * both values.
         */
        public Builder setBodyContent(@NonNull Spanned bodyContent) {
            this.bodyContentSpanned = bodyContent;
            return this;
        }

        /**
         * buildDialog adds the placeholder view and adViewListener to this builder and only then
         * builds it, so an adViewListener set after this call is still used.
         */
        public Builder setMatrixAdOptions(@NonNull NativeAdInflater.Builder matrixAdOptions) {
            this.matrixAdOptions = matrixAdOptions;
            return this;
        }

        public NativeDialogAdInflater build() {
            return new NativeDialogAdInflater(this);
        }
    }
}
