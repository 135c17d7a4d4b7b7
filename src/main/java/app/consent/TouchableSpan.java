/*
 * Clickable text span whose colors change while it is pressed: setPressed flips the flag, and
 * updateDrawState reads it on the next redraw.
 */
package app.consent;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TouchableSpan extends ClickableSpan {

    public int normalColor;
    public int pressedColor;
    public int backgroundColor;
    public boolean pressed;
    public boolean underlineText = false;

    public TouchableSpan(int normalColor, int pressedColor, int backgroundColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.backgroundColor = backgroundColor;
    }

    public TouchableSpan(int normalTextColor, int pressedTextColor, int backgroundColor, boolean underlineText) {
        this(normalTextColor, pressedTextColor, backgroundColor);
        this.underlineText = underlineText;
    }

    /**
     * This constructor leaves backgroundColor at 0, so updateDrawState never changes the
     * background.
     */
    public TouchableSpan(int normalTextColor, int pressedTextColor, boolean underlineText) {
        this.normalColor = normalTextColor;
        this.pressedColor = pressedTextColor;
        this.underlineText = underlineText;
    }

    public void setPressed(boolean isPressed) {
        pressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedColor : normalColor);
        // With a nonzero backgroundColor, a pressed span gets that color and an idle one gets the
        // fixed 0xffeeeeee fill.
        if (backgroundColor != 0) ds.bgColor = pressed ? backgroundColor : 0xffeeeeee;
        ds.setUnderlineText(underlineText);
    }
}
