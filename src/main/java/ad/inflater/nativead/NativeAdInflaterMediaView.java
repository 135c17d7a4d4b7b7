/*
 * A frame that inflates a media layout, looked up by name, as soon as it is created. It can also
 * host full-size ImageViews whose image loading is handed to a caller-supplied Listener. reset and
 * destroy both clear every child.
 */
package ad.inflater.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.viewoption.ResourceUtil;

public final class NativeAdInflaterMediaView extends FrameLayout {
    public NativeAdInflaterMediaView(Context context) {
        super(context);
        inflateLayout();
    }

    public NativeAdInflaterMediaView(Context context, AttributeSet attributes) {
        super(context, attributes);
        inflateLayout();
    }

    public NativeAdInflaterMediaView(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
        inflateLayout();
    }

    public final void inflateLayout() {
        // The layout id is resolved by name at runtime, and the inflated content is attached
        // directly to this frame.
        inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "layout_native_ad_media"), this);
    }

    public void destroy() {
        reset();
    }

    public void reset() {
        // This also removes the layout added by inflateLayout, so the frame stays empty until
        // inflateLayout is called again.
        removeAllViews();
    }

    public void setImageUrl(String imageUrl, Listener listener) {
        // With a null listener nothing is added and the URL is ignored. Each call with a listener
        // adds another ImageView, and earlier ones remain until reset.
        if (listener != null) {
            ImageView view = new ImageView(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The view is attached before loadBanner runs, so the listener always receives an
            // ImageView that is already in the frame.
            addView(view);
            listener.loadBanner(imageUrl, view);
        }
    }

    public interface Listener {
        void loadBanner(String imageUrl, ImageView bannerView);
    }
}
