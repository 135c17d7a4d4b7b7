/*
 * Starts the Audience Network SDK through a single static call that takes any Context.
 */
package ad.inflater.channel.fan;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class FANConfiguration {

    public static void initSdk(Context context){
        AudienceNetworkAds.initialize(context);
    }
}
