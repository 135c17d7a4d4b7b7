package ad.inflater;

import ad.inflater.options.GenericAdInflaterListener;
import ad.inflater.options.GenericOptions;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one ad of type A from the first channel, in priority order, that has enabled options and
 * delivers. A channel that fails hands over to the next one; the listener hears of a failure only
 * when the inflater is disabled (ERROR_DISABLED) or no channel is left (ERROR_NO_CHANNEL_LEFT).
 */
public abstract class GenericAdInflater<A extends GenericAd, L extends GenericAdInflaterListener> {
    public static final int ERROR_DISABLED = 100001;
    public static final int ERROR_NO_CHANNEL_LEFT = 100002;

    public Context context;
    public A ad;
    public Channel channel;
    public Map<Channel, GenericOptions> options = new HashMap<>();
    public List<Channel> priority = Arrays.asList(Channel.values());
    public L listener;
    public boolean isAdLoaded;
    public boolean isEnabled = true;
    public String adPlacementName;
    /**
     * Index in priority of the channel tried last; -1 before the first.
     */
    public int channelIndex = -1;

    public GenericAdInflater(@NonNull Context context) {
        this.context = context;
    }

    public GenericAdInflater(@NonNull Builder builder) {
        this(builder.context);
        this.isEnabled = builder.isEnabled;
        this.adPlacementName = builder.adPlacementName;
        this.options.putAll(builder.options);
        this.priority = builder.priority;
        this.listener = (L) builder.listener;
    }

    public abstract String getType();

    public abstract String getEventPrefix(boolean showChannel);

    /**
     * Builds the ad of the current channel, or null when it cannot.
     */
    public abstract A createAd();

    public void load() {
        if (!isEnabled) {
            onAdFailedToLoad(null, null, "ad inflater is disabled", ERROR_DISABLED);
            return;
        }
        channelIndex = -1;
        loadNextChannel();
    }

    /**
     * Tries the channels after the last one tried, skipping those without enabled options or whose
     * ad cannot be built.
     */
    public void loadNextChannel() {
        while (++channelIndex < priority.size()) {
            GenericOptions channelOptions = options.get(priority.get(channelIndex));
            if (channelOptions == null || !channelOptions.isEnabled()) {
                continue;
            }
            channel = priority.get(channelIndex);
            if (ad != null) {
                ad.destroy();
            }
            ad = createAd();
            if (ad != null) {
                log("request");
                ad.load();
                return;
            }
        }
        onAdFailedToLoad(null, channel, "no channel left", ERROR_NO_CHANNEL_LEFT);
    }

    public void onAdFailedToLoad(A ad, Channel channel, String message, int code) {
        if (code == ERROR_DISABLED || code == ERROR_NO_CHANNEL_LEFT) {
            log("failed");
            if (listener != null) {
                listener.onAdFailedToLoad(ad, channel, message, code);
            }
            return;
        }
        log("failed_" + code);
        loadNextChannel();
    }

    public void reload() {
        reset();
        load();
    }

    public void reset() {
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
        isAdLoaded = false;
    }

    public void destroy() {
        reset();
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getAdPlacementName() {
        return adPlacementName;
    }

    public void setAdPlacementName(String adPlacementName) {
        this.adPlacementName = adPlacementName;
    }

    public Context getContext() {
        return context;
    }

    public void log(String event) {
        AdInflaterLogger.getInstance(context).log(adPlacementName, getEventPrefix(channel != null) + event);
    }

    /**
     * Setters return B, the concrete builder, so chains keep its own setters in reach.
     */
    public abstract static class Builder<I extends GenericAdInflater, B extends Builder, L extends GenericAdInflaterListener> {
        public Context context;
        public boolean isEnabled = true;
        public String adPlacementName;
        public Map<Channel, GenericOptions> options = new HashMap<>();
        public List<Channel> priority = Arrays.asList(Channel.values());
        public L listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public B setEnabled(boolean enabled) {
            this.isEnabled = enabled;
            return (B) this;
        }

        public B setAdPlacementName(String adPlacementName) {
            this.adPlacementName = adPlacementName;
            return (B) this;
        }

        public B setAdMobOptions(GenericOptions adMobOptions) {
            options.put(Channel.ADMOB, adMobOptions);
            return (B) this;
        }

        public B setFANOptions(GenericOptions fanOptions) {
            options.put(Channel.FAN, fanOptions);
            return (B) this;
        }

        /**
         * Channel names separated by commas, first tried first, e.g. "fan,admob". Unknown names are
         * skipped.
         */
        public B setAdPriority(String adPriority) {
            List<Channel> channels = new ArrayList<>();
            for (String name : adPriority.split(",")) {
                for (Channel c : Channel.values()) {
                    if (c.getName().equalsIgnoreCase(name.trim())) {
                        channels.add(c);
                    }
                }
            }
            this.priority = channels;
            return (B) this;
        }

        public B setListener(L listener) {
            this.listener = listener;
            return (B) this;
        }

        public abstract I build();
    }
}
