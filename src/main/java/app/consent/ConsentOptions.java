/*
 * Holds the policy and EULA URLs plus toolbar resource ids, and turns them into the intent that
 * launches ConsentActivity. A Builder starts from empty URLs and the library's own drawable, color
 * and dimension resources, and build copies its fields into a new options object. getConsentIntent
 * writes the ids under the extra keys that ConsentActivity.onCreate reads back.
 */
package app.consent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

public class ConsentOptions {

    /**
     * Extra keys shared with ConsentActivity, which reads each value back through the same
     * constant.
     */
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String BACK_ICON_RES = "back_icon_res";
    public static final String ACTION_BAR_COLOR_RES = "action_bar_color_res";
    public static final String TITLE_COLOR_RES = "title_color_res";
    public static final String TITLE_TEXT_SIZE_RES = "title_text_size_res";

    public String eulaUrl;
    public String ppUrl;

    public @DrawableRes
    int backIconRes;
    public @ColorRes
    int actionBarColorRes;
    public @ColorRes
    int titleColorRes;
    public @DimenRes
    int titleTextSizeRes;

    public ConsentOptions(Builder builder) {
        this.ppUrl = builder.ppUrl;
        this.eulaUrl = builder.eulaUrl;
        this.actionBarColorRes = builder.actionBarColorRes;
        this.titleTextSizeRes = builder.titleTextSizeRes;
        this.backIconRes = builder.backIconRes;
        this.titleColorRes = builder.titleColorRes;
    }

    public int getActionBarColorRes() {
        return actionBarColorRes;
    }

    public int getBackIconRes() {
        return backIconRes;
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    public String getPpUrl() {
        return ppUrl;
    }

    public int getTitleColorRes() {
        return titleColorRes;
    }

    public int getTitleTextSizeRes() {
        return titleTextSizeRes;
    }

    public Intent getConsentIntent(Context sender, String type) {
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context, such as an
        // application context.
        Intent consentIntent = new Intent(sender, ConsentActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(BACK_ICON_RES, getBackIconRes())
                .putExtra(ACTION_BAR_COLOR_RES, getActionBarColorRes())
                .putExtra(TITLE_COLOR_RES, getTitleColorRes())
                .putExtra(TITLE_TEXT_SIZE_RES, getTitleTextSizeRes());
        // A null, empty or policy type opens the privacy policy; every other value opens the EULA,
        // so a type of "terms" launches the EULA page with TYPE set to eula. The TYPE extra is
        // therefore always one of the two Type constants, and ConsentActivity accepts only those.
        if (TextUtils.isEmpty(type) || Type.POLICY.equals(type)) {
            consentIntent.putExtra(URL, getPpUrl());
            consentIntent.putExtra(TYPE, Type.POLICY);
        } else {
            consentIntent.putExtra(URL, getEulaUrl());
            consentIntent.putExtra(TYPE, Type.EULA);
        }
        return consentIntent;
    }

    public static final class Builder {
        /**
         * Defaults are empty URLs, which ConsentUtil treats as having no EULA link, and the
         * library's bundled resources for the toolbar.
         */
        public String ppUrl = "";
        public String eulaUrl = "";
        public @DrawableRes
        int backIconRes = R.drawable.consent_ic_back;
        public @ColorRes
        int actionBarColorRes = R.color.consent_action_bar_color;
        public @ColorRes
        int titleColorRes = R.color.consent_action_bar_title_color;
        public @DimenRes
        int titleTextSizeRes = R.dimen.consent_action_bar_title_text_size;

        public Builder() {
        }

        /**
         * Each setter stores the value without validation and returns the same builder, so calls
         * can be chained.
         */
        public Builder withPpUrl(String val) {
            ppUrl = val;
            return this;
        }

        public Builder withEulaUrl(String val) {
            eulaUrl = val;
            return this;
        }

        public Builder withBackIconRes(@DrawableRes int val) {
            backIconRes = val;
            return this;
        }

        public Builder withActionBarColorRes(@ColorRes int val) {
            actionBarColorRes = val;
            return this;
        }

        public Builder withTitleColorRes(@ColorRes int val) {
            titleColorRes = val;
            return this;
        }

        public Builder withTitleTextSizeRes(@DimenRes int val) {
            titleTextSizeRes = val;
            return this;
        }

        public ConsentOptions build() {
            return new ConsentOptions(this);
        }
    }
}
