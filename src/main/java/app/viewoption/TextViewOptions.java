/*
 * Adds text settings to ViewOptions and keeps its pattern: each setter stores its value, raises
 * the matching Set flag and returns this. A caller can then tell a given value from a field left
 * at its default.
 */
package app.viewoption;

import android.graphics.Typeface;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;

/**
 * Style of one text view: ViewOptions plus text size, colour, style and all-caps.
 */
public class TextViewOptions extends ViewOptions<TextViewOptions> {
    /**
     * A pixel size and a dimen resource can both be set; the flags record which were given, and
     * this class does not choose between them.
     */
    public float textSize;
    public int textSizeRes;
    public int textColor;
    public int textColorRes;
    /**
     * Starts as Typeface.NORMAL, so getTextStyle() returns NORMAL before any style is set;
     * isSetTextStyle() tells the two cases apart.
     */
    public int textStyle = Typeface.NORMAL;
    public boolean textAllCaps;
    /**
     * One flag per text setter; each is raised only by its own setter and is never cleared.
     */
    public boolean textSizeSet, textSizeResSet, textColorSet, textColorResSet, textStyleSet, textAllCapsSet;

    public static TextViewOptions create() {
        return new TextViewOptions();
    }

    /**
     * In pixels.
     */
    public TextViewOptions setTextSize(float textSize) {
        this.textSize = textSize;
        textSizeSet = true;
        return this;
    }

    public TextViewOptions setTextSizeRes(@DimenRes int textSizeRes) {
        this.textSizeRes = textSizeRes;
        textSizeResSet = true;
        return this;
    }

    public TextViewOptions setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        textColorSet = true;
        return this;
    }

    public TextViewOptions setTextColorRes(@ColorRes int textColorRes) {
        this.textColorRes = textColorRes;
        textColorResSet = true;
        return this;
    }

    /**
     * A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC.
     */
    public TextViewOptions setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        textStyleSet = true;
        return this;
    }

    public TextViewOptions setTextAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        textAllCapsSet = true;
        return this;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextSizeRes() {
        return textSizeRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public int getTextStyle() {
        return textStyle;
    }

    /**
     * Returns false both when never set and when set to false; isTextAllCaps(boolean) tells these
     * apart.
     */
    public boolean isTextAllCaps() {
        return textAllCaps;
    }

    /**
     * The value set here, or defaultValue when none was set.
     */
    public boolean isTextAllCaps(boolean defaultValue) {
        // For example, after setTextAllCaps(false), isTextAllCaps(true) returns false; with no
        // call to the setter it returns true.
        return textAllCapsSet ? textAllCaps : defaultValue;
    }

    public boolean isSetTextSize() {
        return textSizeSet;
    }

    public boolean isSetTextSizeRes() {
        return textSizeResSet;
    }

    public boolean isSetTextColor() {
        return textColorSet;
    }

    public boolean isSetTextColorRes() {
        return textColorResSet;
    }

    public boolean isSetTextStyle() {
        return textStyleSet;
    }
}
