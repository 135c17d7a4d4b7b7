/*
 * A banner makes page views with getView and fills each with one item through bindView.
 */
package com.brasavan.sdk.sub.view;

import android.content.Context;
import android.view.View;

public interface BannerLoader<T, V extends View> {
    void bindView(Context context, T data, V view);

    V getView(Context context);
}
