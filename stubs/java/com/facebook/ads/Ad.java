// Stand-in for com.facebook.ads.Ad of Facebook Audience Network (audience-network-sdk), which cannot
// run here: any ad of the stand-in SDK.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
