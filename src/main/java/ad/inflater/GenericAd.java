package ad.inflater;

import ad.inflater.options.GenericAdInflaterListener;
import ad.inflater.options.GenericOptions;

import android.content.Context;

/**
 * Base of every ad of every channel. Subclasses are built by reflection with (Context, options,
 * listener); the channel is read once from getChannel() and passed back in failure callbacks.
 */
public abstract class GenericAd<G extends GenericOptions, L extends GenericAdInflaterListener> {
    public Context context;
    public G options;
    public L listener;
    public Channel channel;

    public GenericAd(Context context, G options, L listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.channel = getChannel();
    }

    public Context getContext() {
        return context;
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public abstract Channel getChannel();

    public abstract void load();

    /**
     * Drops the listener, so callbacks that arrive after destroy reach nobody.
     */
    public void destroy() {
        listener = null;
    }
}
