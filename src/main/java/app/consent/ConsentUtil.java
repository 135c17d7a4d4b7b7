/*
 * Builds the consent sentence for a TextView, with a tappable link to the privacy policy and, when
 * a EULA URL is set, a link to the EULA. It reads options from the shared Consent instance, so
 * Consent.initialize must run first. Each link opens ConsentActivity through getConsentIntent.
 */
package app.consent;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bralevex.boom.Boom;

public class ConsentUtil {

    public static void setConsentAgreementTextView(final Context context, TextView textView) {
        if (context == null || textView == null) {
            return;
        }
        // Consent not initialized yet, or missing options, is logged and the text is left as it is.
        if (Consent.instance() == null || Consent.instance().getConsentOptions() == null) {
            try {
                // The exception is created only so that a stack trace gets logged.
                throw new InstantiationException("Consent SDK must be init before used");
            } catch (InstantiationException ex) {
                ex.printStackTrace();
            }
            return;
        }
        // An empty or null EULA URL switches to the consent_agree format, which takes only the
        // policy title; otherwise consent_agree_w_uela takes both titles, EULA first and policy
        // second.
        boolean eulaUrlNullOrEmpty = TextUtils.isEmpty(Consent.instance().getConsentOptions().getEulaUrl());
        String eulaText = Boom.getStringById(context, "consent_end_user_license_agreement_title").trim();
        String ppText = Boom.getStringById(context, "consent_privacy_policy_title").trim();
        String consentText = String.format(Boom.getStringById(context, "consent_agree_w_uela"), eulaText, ppText);
        if (eulaUrlNullOrEmpty) {
            consentText = String.format(Boom.getStringById(context, "consent_agree"), ppText);
        }
        SpannableStringBuilder linkSpannableBuilder = new SpannableStringBuilder(consentText);

        if (!eulaUrlNullOrEmpty) {
            // The three-argument constructor gives accent text, a dark pressed color, an underline
            // and no background.
            TouchableSpan eulaClickSpan = new TouchableSpan(
                    context.getResources().getColor(R.color.colorAccent),
                    context.getResources().getColor(R.color.colorPrimaryDark),
                    true) {
                @Override
                public void onClick(View view) {
                    // The shared instance is looked up when the link is tapped, not when the text
                    // is built.
                    context.startActivity(Consent.instance().getConsentOptions().getConsentIntent(context, Type.EULA));
                }
            };

            // The link covers the first occurrence of the title within the formatted sentence.
            linkSpannableBuilder.setSpan(eulaClickSpan, linkSpannableBuilder.toString().indexOf(eulaText), linkSpannableBuilder.toString().indexOf(eulaText) + eulaText.length(), 0);
        }
        TouchableSpan ppClickSpan = new TouchableSpan(
                context.getResources().getColor(R.color.colorAccent),
                context.getResources().getColor(R.color.colorPrimaryDark),
                true) {
            @Override
            public void onClick(View view) {
                context.startActivity(Consent.instance().getConsentOptions().getConsentIntent(context, Type.POLICY));
            }
        };
        linkSpannableBuilder.setSpan(ppClickSpan, linkSpannableBuilder.toString().indexOf(ppText), linkSpannableBuilder.toString().indexOf(ppText) + ppText.length(), 0);

        // LinkMovementMethod routes taps to each span's onClick, and the transparent highlight
        // hides the selection tint on a tapped link.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(linkSpannableBuilder, TextView.BufferType.SPANNABLE);
    }
}
