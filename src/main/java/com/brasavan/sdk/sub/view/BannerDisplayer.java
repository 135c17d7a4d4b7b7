/*
 * Shows drawable resource IDs in a Banner that is found by name under an Activity, a Fragment, or
 * a Context plus View. Each constructor looks the view up and then calls initBanner. initBanner
 * installs a loader that decodes each ID into a new ImageView, a scaling page transformer and a
 * touch logger. Callers then pass IDs to bindData and control playback with startAutoPlay and
 * stopAutoPlay, all forwarded to the same banner.
 */
package com.brasavan.sdk.sub.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bralevex.boom.Boom;

import java.util.List;

/**
 * @description banner展示器
 */
public class BannerDisplayer {
    public static final String TAG = "IMBA";

    public Banner                       banner;
    /**
     * Created by initBanner; it turns one Integer resource ID into an ImageView page.
     */
    public BannerLoader<Integer, ImageView> bannerLoader;

    public BannerDisplayer(Activity activity, String bannerName) {
        this.banner = Boom.findViewById(activity, bannerName);
        initBanner();
    }

    public BannerDisplayer(Fragment fragment, String bannerName) {
        fragment.getContext();
        this.banner = Boom.findViewById(fragment, bannerName);
        initBanner();
    }

    public BannerDisplayer(Context context, View view, String bannerName) {
        this.banner = Boom.findViewById(context, view, bannerName);
        initBanner();
    }

    public final void initBanner() {
        bannerLoader = new BannerLoader<Integer, ImageView>() {
            @Override
            public void bindView(Context context, Integer resId, ImageView imageView) {
                // Decodes the full-size resource on every bind, so resId must name an image that
                // BitmapFactory can decode.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public ImageView getView(Context context) {
                return new ImageView(context);
            }
        };
        banner.setBannerLoader(bannerLoader);
        banner.setPageTransformer(new ScaleCenterTransformer());
        banner.setOnBannerTouchListener(new Banner.BannerTouchListener() {
            @Override
            public void onTouch() {
                Log.d(TAG, "banner touched");
            }
        });
    }

    public void bindData(List<Integer> data) {
        banner.setData(data);
    }

    public void startAutoPlay() {
        banner.startAutoPlay();
    }

    public void stopAutoPlay() {
        banner.stopAutoPlay();
    }
}
