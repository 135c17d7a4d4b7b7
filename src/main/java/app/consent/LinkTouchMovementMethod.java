/*
 * Tracks which TouchableSpan a finger is on, so that span shows its pressed colors. The click is
 * handed to LinkMovementMethod only when the touch ends while that span is still pressed.
 * pressedSpan carries this state from ACTION_DOWN through the later events of the same gesture.
 */
package app.consent;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    public TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findTouchedSpan(textView, spannable, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan),
                        spannable.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = findTouchedSpan(textView, spannable, event);
            // Sliding off the span cancels the press, so the later ACTION_UP finds no pressed span
            // and no click fires.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // On up or cancel, super runs only while a span is still pressed, and it performs the
            // click on ACTION_UP.
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                super.onTouchEvent(textView, spannable, event);
            }
            pressedSpan = null;
            Selection.removeSelection(spannable);
        }
        // Every event is consumed, including touches outside any span.
        return true;
    }

    public final TouchableSpan findTouchedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        // Touch coordinates are moved into layout space by removing padding and adding scroll; for
        // example, a tap at x=50 with 16px of left padding and no scroll maps to x=34.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchableSpan[] touchedSpans = spannable.getSpans(off, off, TouchableSpan.class);
        // Only the first span at the offset is used, and the range check includes the span's end.
        if (touchedSpans.length > 0 && isOffsetInSpan(off, spannable, touchedSpans[0])) {
            return touchedSpans[0];
        } else {
            return null;
        }
    }

    public final boolean isOffsetInSpan(int offset, Spannable spannable, Object span) {
        int start = spannable.getSpanStart(span);
        int end = spannable.getSpanEnd(span);
        return offset >= start && offset <= end;
    }
}
