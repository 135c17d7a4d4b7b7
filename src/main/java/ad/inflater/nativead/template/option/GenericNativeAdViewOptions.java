/*
 * Groups the styling options for a native ad template: view options for the ad container, media
 * view and icon, and text view options for the title, body and call-to-action. The fields are
 * public and stay null until a caller assigns them, and each getter returns its field as is.
 */
package ad.inflater.nativead.template.option;

import app.viewoption.TextViewOptions;
import app.viewoption.ViewOptions;

public class GenericNativeAdViewOptions {
        public ViewOptions adViewOptions;
        public ViewOptions mediaViewOptions;
        public ViewOptions iconOptions;
        public TextViewOptions titleOptions;
        public TextViewOptions bodyOptions;
        public TextViewOptions ctaOptions;

        public ViewOptions getAdViewOptions() {
                return adViewOptions;
        }

        public ViewOptions getIconOptions() {
                return iconOptions;
        }

        public ViewOptions getMediaViewOptions() {
                return mediaViewOptions;
        }

        public TextViewOptions getBodyOptions() {
                return bodyOptions;
        }

        public TextViewOptions getCtaOptions() {
                return ctaOptions;
        }

        public TextViewOptions getTitleOptions() {
                return titleOptions;
        }
}
