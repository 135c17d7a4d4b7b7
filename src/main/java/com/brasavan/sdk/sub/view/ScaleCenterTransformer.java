/*
 * Shrinks pages as they move off centre, with the pivot on the bottom edge. The centred page at
 * position 0 is full size, a page one width away is at scale, and pages further out stay at scale.
 */
package com.brasavan.sdk.sub.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ScaleCenterTransformer implements ViewPager.PageTransformer {

    public float scale = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();
        page.setPivotY(page.getHeight());
        page.setPivotX(pageWidth / 2);
        if (position < -1) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setPivotX(pageWidth);
        } else if (position > 1) {
            page.setPivotX(0);
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else if (position < 0) {
            // At position -0.5 the factor is 0.85 + 0.15 × 0.5 = 0.925, and the pivot sits at
            // three quarters of the width, toward the centre.
            float scaleFactor = scale + (1 - scale) * (1 + position);
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setPivotX(pageWidth * (0.5f + 0.5f * (-position)));
        } else {
            float scaleFactor = scale + (1 - scale) * (1 - position);
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // This mirrors the left case: at position 0.5 the pivot is at a quarter of the width.
            page.setPivotX(pageWidth * 0.5f * (1 - position));
        }
    }
}
