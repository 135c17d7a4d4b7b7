/*
 * Builds a NativeDialogAdInflater with a header, a body, close and enter callbacks, and a nested
 * NativeAdInflater.Builder for a DIALOG_1 FAN ad, then checks what showing and dismissing do.
 * After showDialog and an idle of the main looper, the dialog is showing, its texts are set, the
 * ad has reached adPlaceholder and the nested builder's listener has fired. Tapping the close icon
 * or the body dismisses the dialog and runs the matching callback. The shared events list shows
 * the order: one load, then close, then enter.
 */
package ad.inflater.nativead.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.inflater.R;
import ad.inflater.channel.fan.FANNativeOptions;
import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.nativead.NativeAdInflater;
import ad.inflater.nativead.NativeAdInflaterListenerImpl;
import ad.inflater.nativead.template.NativeTemplate;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import fast.unblockproxy.secureconnect.vpn.ad.NativeAdInflaterViewListenerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogAdInflaterTest {

    @Test
    public void dialogShowsHeaderBodyAndAdAndReportsCloseAndEnter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        NativeDialogAdInflater inflater = new NativeDialogAdInflater.Builder(activity)
                .setHeaderTitle("Before you go")
                .setHeaderTitleColor(Color.BLACK)
                .setBodyContent("Rate the app")
                .setActionCloseListener(() -> events.add("close"))
                .setActionEnterListener(() -> events.add("enter"))
                .setAdViewListener(new NativeAdInflaterViewListenerImpl())
                .setMatrixAdOptions(new NativeAdInflater.Builder(activity)
                        .setNativeTemplate(NativeTemplate.DIALOG_1)
                        .setFANOptions(FANNativeOptions.create().setAdUnitId("fan-dialog"))
                        .setListener(new NativeAdInflaterListenerImpl() {
                            @Override
                            public void onAdLoaded(GenericNativeAd ad) {
                                events.add("loaded");
                            }
                        }))
                .build();

        inflater.showDialog();
        // The ad loads through the main looper, so idling delivers it before the title and events
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inflater.dialog.isShowing());
        assertEquals("Before you go", ((TextView) inflater.dialogView.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals("Rate the app", ((TextView) inflater.dialogView.findViewById(R.id.tv_body_content)).getText().toString());
        // the ad reached the dialog's placeholder and, through the dialog, the ad options' listener
        assertEquals("fan-dialog", inflater.adPlaceholder.getAdTitle().getText().toString());
        assertEquals(Arrays.asList("loaded"), events);

        inflater.dialogView.findViewById(R.id.iv_icon_close).performClick();
        assertFalse(inflater.dialog.isShowing());
        // The second show is not idled, and events still holds a single "loaded" when it is
        // checked at the end.
        inflater.showDialog();
        // The body view serves as the enter action: clicking it dismisses the dialog and records
        // "enter".
        inflater.dialogView.findViewById(R.id.view_body).performClick();
        assertFalse(inflater.dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "close", "enter"), events);
    }
}
