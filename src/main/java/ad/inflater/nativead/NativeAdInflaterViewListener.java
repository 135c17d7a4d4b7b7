package ad.inflater.nativead;

import android.widget.ImageView;

/**
 * Interface of load ads image icon and mediaview by third parties
 */
public interface NativeAdInflaterViewListener {
    /**
     * Load ads image or ads icon by third parties Glide, Picasso, Universal Image Loader,... or other
     * @param imageUrl Url of ads image or ads icon
     * @param imageView ImageView set up for loading
     */
    void loadBanner(String imageUrl, ImageView imageView);

    /**
     * Called by setAdIcon(String) with a new ImageView that is already added to the icon layout
     * and sized MATCH_PARENT.
     */
    void loadIcon(String imageUrl, ImageView imageView);

    /**
     * Load ad choice image by third parties Glide, Picasso, Universal Image Loader,... or other
     * @param imageUrl Url of ads choice
     * @param imageView ImageView set up for loading
     */
    void loadAdChoice(String imageUrl, ImageView imageView);
}
