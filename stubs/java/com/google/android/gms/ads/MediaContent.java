// Stand-in for com.google.android.gms.ads.MediaContent of Google Mobile Ads: the image or video of a
// native ad. The stand-in's ads have none.
package com.google.android.gms.ads;

public interface MediaContent {
}
