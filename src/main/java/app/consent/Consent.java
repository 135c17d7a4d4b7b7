package app.consent;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Process-wide holder of the options and a weak context. Created once by initialize() and read
 * back through instance().
 */
public class Consent {

    public static volatile Consent sInstance;

    /**
     * Holds context in a weak reference.
     */
    public WeakReference<Context> contextRef;
    public ConsentOptions options;

    public Consent(Context context, ConsentOptions options) {
        this.contextRef = new WeakReference<>(context);
        // Null options fall back to the builder defaults, so options is never null after
        // construction.
        if (options != null) this.options = options;
        else this.options = new ConsentOptions.Builder().build(); // using default options
    }

    public static void initialize(Context context, ConsentOptions options) {
        // Double-checked locking on the volatile field. Later calls keep the first context and
        // options and ignore their arguments.
        if (sInstance == null) {
            synchronized (Consent.class) {
                if (sInstance == null) {
                    sInstance = new Consent(context, options);
                }
            }
        }
    }

    /**
     * @return Already initialized instance of Consent, or null if not initialized yet
     */
    public static Consent instance() {
        return sInstance;
    }

    /**
     * Show the privacy policy page
     */
    public static void showPolicy() {
        instance().showConsent(Type.POLICY);
    }

    public ConsentOptions getConsentOptions() {
        return options;
    }

    /**
     * Show an consent screen
     */
    public void showConsent(String type) {
        contextRef.get().startActivity(instance().getConsentOptions().getConsentIntent(contextRef.get(), type));
    }
}
