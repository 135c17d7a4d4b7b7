/*
 * Renders every NativeTemplate value into a fresh NativeAdInflaterView. For each one it checks
 * that the view's template instance has the entry's class, that the layout is named
 * layout_native_ad_template_*, and that the layout name contains "dialog" exactly for DIALOG
 * entries. It also checks that the call-to-action and ad-choice views exist, that a media view
 * exists exactly when media is enabled, and that the template's title style is applied. It then
 * checks that fromString matches names regardless of case and returns INFEED_3_NEW for unknown or
 * null names.
 */
package ad.inflater.nativead.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ad.inflater.nativead.NativeAdInflaterView;

import android.app.Activity;

import fast.unblockproxy.secureconnect.vpn.ad.NativeAdInflaterViewListenerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeTemplateTest {

    @Test
    public void everyTemplateRendersItsLayoutAndUnknownNamesFallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (NativeTemplate value : NativeTemplate.values()) {
            // A new view for each value keeps one template's inflated layout from affecting the
            // next check.
            NativeAdInflaterView view = new NativeAdInflaterView(activity);
            view.setTemplateStyle(value, new NativeAdInflaterViewListenerImpl());
            GenericNativeTemplate template = view.template;
            assertEquals(value, template.nativeTemplate);
            assertEquals(value.getClazz(), template.getClass());
            String layout = activity.getResources().getResourceEntryName(template.getLayout());
            assertTrue(layout.startsWith("layout_native_ad_template_"));
            // Comparing the two booleans checks both directions: a DIALOG entry must use a dialog
            // layout, and no other entry may.
            assertEquals(value + " " + layout, value.name().startsWith("DIALOG"), layout.contains("dialog"));
            // The template's root layout is placed as the view's first child.
            assertSame(view.getLayoutAd(), view.getChildAt(0));
            assertNotNull(value + " call to action", view.getAdCallToAction());
            assertNotNull(value + " ad choice", view.getLayoutAdChoice());
            // a template with media keeps a media view in its layout
            assertEquals(value + " media", template.getMediaViewOptions().isEnabled(), view.getAdMediaView() != null);
            // the template's title style reaches the view
            assertEquals(template.getTitleOptions().getTextSize(), view.getAdTitle().getTextSize(), 0.01f);
            assertEquals(template.getTitleOptions().getTextColor(), view.getAdTitle().getCurrentTextColor());
        }
        // "Infeed_1_New" differs in case from the constant's name, so the match ignores case.
        assertEquals(NativeTemplate.INFEED_1_NEW, NativeTemplate.fromString("Infeed_1_New"));
        assertEquals(NativeTemplate.INFEED_3_NEW, NativeTemplate.fromString("no_such_template"));
        assertEquals(NativeTemplate.INFEED_3_NEW, NativeTemplate.fromString(null));
    }
}
