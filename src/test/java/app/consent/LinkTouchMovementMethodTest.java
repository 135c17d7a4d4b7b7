/*
 * Builds a one-line TextView whose text carries a single TouchableSpan over characters 9 to 15,
 * the word "policy", and feeds synthetic touches through LinkTouchMovementMethod. A press on the
 * span is expected to switch the span to its pressed colours and select its range. Lifting the
 * finger on the span clicks it once. Moving off the span first cancels the press, and a press
 * beside the span does nothing.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// real text measuring, so touch positions map to characters
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LinkTouchMovementMethodTest {
    /**
     * Counts calls to the span's onClick; JUnit builds a new test instance per test method, so it
     * starts at zero.
     */
    int clicks;

    /**
     * As the assertions show, the first colour is the text colour at rest, the second the pressed
     * text colour and the third the pressed background.
     */
    final TouchableSpan span = new TouchableSpan(Color.BLUE, Color.RED, Color.YELLOW) {
        @Override
        public void onClick(View widget) {
            clicks++;
        }
    };

    @Test
    public void pressedSpanDrawsPressedColoursAndClicksOnlyWhenReleasedOnIt() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        SpannableString s = new SpannableString("Read the policy now");
        s.setSpan(span, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(s, TextView.BufferType.SPANNABLE);
        // A fixed 2000 by 200 size, measured and laid out, keeps the whole sentence on one line
        // and gives the view a Layout, so getLayout below is usable and x positions map to
        // characters.
        text.setLayoutParams(new ViewGroup.LayoutParams(2000, 200));
        text.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 2000, 200);
        // The touch method and the selection checks both work on the text as the view holds it, so
        // they see the same span and selection.
        Spannable shown = (Spannable) text.getText();
        // Character 11 lies inside "policy" and character 2 inside "Read", so these x values fall
        // on and beside the span.
        float onSpan = text.getLayout().getPrimaryHorizontal(11);
        float offSpan = text.getLayout().getPrimaryHorizontal(2);
        LinkTouchMovementMethod method = new LinkTouchMovementMethod();

        TextPaint paint = new TextPaint();
        // The down event on the span must be consumed, leave the span pressed, and select exactly
        // its range 9 to 15.
        assertTrue(method.onTouchEvent(text, shown, event(MotionEvent.ACTION_DOWN, onSpan)));
        span.updateDrawState(paint);
        assertEquals(Color.RED, paint.getColor());
        assertEquals(Color.YELLOW, paint.bgColor);
        assertEquals(9, Selection.getSelectionStart(shown));
        assertEquals(15, Selection.getSelectionEnd(shown));
        // Lifting the finger on the same span fires one click and returns the span to its resting
        // look.
        method.onTouchEvent(text, shown, event(MotionEvent.ACTION_UP, onSpan));
        assertEquals(1, clicks);
        span.updateDrawState(paint);
        assertEquals(Color.BLUE, paint.getColor());
        assertEquals(0xffeeeeee, paint.bgColor);
        assertFalse(paint.isUnderlineText());

        // sliding off the span cancels the press
        method.onTouchEvent(text, shown, event(MotionEvent.ACTION_DOWN, onSpan));
        // After the move off the span nothing is pressed, so the later lift over the span neither
        // clicks nor keeps the selection; -1 means no selection.
        method.onTouchEvent(text, shown, event(MotionEvent.ACTION_MOVE, offSpan));
        assertFalse(span.pressed);
        method.onTouchEvent(text, shown, event(MotionEvent.ACTION_UP, onSpan));
        assertEquals(1, clicks);
        assertEquals(-1, Selection.getSelectionStart(shown));

        // a press beside the span presses nothing
        method.onTouchEvent(text, shown, event(MotionEvent.ACTION_DOWN, offSpan));
        method.onTouchEvent(text, shown, event(MotionEvent.ACTION_UP, offSpan));
        assertEquals(1, clicks);
    }

    /**
     * Down time and event time are equal. The extra 0.5 moves x just past the character's left
     * edge so it hits that character, and y 5 lies inside the only line.
     */
    static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x + 0.5f, 5, 0);
    }
}
