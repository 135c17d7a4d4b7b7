// Stand-in for com.facebook.ads.MediaView of Facebook Audience Network: holds an ad's image or
// video; the stand-in's ads have none, so it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
