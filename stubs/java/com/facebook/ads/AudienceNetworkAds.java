// Stand-in for com.facebook.ads.AudienceNetworkAds of Facebook Audience Network. The stand-in serves
// its ads itself, so there is nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
