/*
 * On creation it stores itself in a static field for getContext. It then initializes consent, the
 * subscription manager and the FAN SDK, in that order, all before any activity is created.
 * isServiceAlive only checks whether AppService currently returns an instance.
 */
package fast.unblockproxy.secureconnect.vpn;

import ad.inflater.channel.fan.FANConfiguration;

import android.app.Application;

import app.consent.Consent;
import app.consent.ConsentOptions;
import app.vpn.service.AppService;

import com.brasavan.sdk.sub.IabManager;
import com.brasavan.sdk.sub.IabManagerOptions;
import com.brasavan.sdk.sub.ui.IABActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up consent pages, subscriptions and the FAN SDK before any screen opens, and hands out the
 * application as a static context.
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getContext() {
        return instance;
    }

    public static boolean isServiceAlive() {
        return AppService.instance() != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate and before the SDK setup, so getContext is non-null
        // for the rest of startup.
        instance = this;

        Consent.initialize(this, new ConsentOptions.Builder()
                .withPpUrl("YOUR_PRIVACY_POLICY_URL")
                .withEulaUrl("YOUR_EULA_URL")
                .build());

        // The subscription manager gets one default subscription SKU, IABActivity as its sub
        // activity class, and the public key.
        List<String> subsSkus = new ArrayList<>();
        subsSkus.add("YOUR_SUBS_SKU_MONTHLY");
        IabManager.initialize(this, IabManagerOptions.Builder.create()
                .withSubActivity(IABActivity.class)
                .withDefSubsSkus(subsSkus)
                .withPublicKey("YOUR_BASE64_ENCODED_PUBLIC_KEY")
                .build());

        FANConfiguration.initSdk(this);
    }
}
