/*
 * Supplies the image loading that a native ad inflater needs. Each of the three callbacks passes
 * its URL to Picasso's shared instance, which loads it asynchronously into the given ImageView.
 */
package fast.unblockproxy.secureconnect.vpn.ad;

import ad.inflater.nativead.NativeAdInflaterViewListener;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class NativeAdInflaterViewListenerImpl implements NativeAdInflaterViewListener {
    @Override
    public void loadAdChoice(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }

    @Override
    public void loadBanner(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }

    @Override
    public void loadIcon(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }
}
