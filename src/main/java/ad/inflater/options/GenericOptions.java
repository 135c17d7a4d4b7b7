/*
 * Holds the per-channel ad settings: an enabled flag that starts on, an ad unit id, and a
 * media-view flag that starts off. The setters cast this to G, so a chain started on a subclass
 * keeps that subclass type. setHasMediaView returns nothing, so it ends a chain.
 */
package ad.inflater.options;

/**
 *  Generic ad options.
 */
public class GenericOptions<G extends GenericOptions> {
    public boolean isEnabled = true;
    public String adUnitId = "";
    public boolean hasMediaView = false;
    public String getAdUnitId() {
        return adUnitId;
    }
    public boolean isEnabled() {
        return isEnabled;
    }
    public G setEnabled(boolean enabled) {
        isEnabled = enabled;
        return (G)this;
    }
    public G setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return (G)this;
    }
    public boolean isHasMediaView() {
        return hasMediaView;
    }
    public void setHasMediaView(boolean hasMediaView) {
        this.hasMediaView = hasMediaView;
    }

    public static GenericOptions<?> create() {
        return new GenericOptions();
    }
}
