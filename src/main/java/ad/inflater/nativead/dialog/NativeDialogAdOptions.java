/*
 * Empty subtype that binds NativeAdViewOptions' type parameter to itself.
 */
package ad.inflater.nativead.dialog;

import ad.inflater.nativead.NativeAdViewOptions;

public class NativeDialogAdOptions extends NativeAdViewOptions<NativeDialogAdOptions> {

}
