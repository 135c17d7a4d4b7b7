/*
 * Holds styling values for one view, with a flag per value that records whether a setter supplied
 * it. V is the concrete subclass, so each setter casts this to V. A chain such as
 * TextViewOptions.create().setBgColor(c).setTextSize(s) therefore keeps the subclass type.
 */
package app.viewoption;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

/**
 * Style of one view: background, border, corner, enabled and clickable. Each setter marks its
 * value as set, so an override copies only what was given. The setters return V for chaining.
 */
public class ViewOptions<V extends ViewOptions> {
    public int bgColor;
    public int bgColorRes;
    public int borderColor;
    public int borderColorRes;
    public int borderWidth;
    public float corner;
    /**
     * enabled and clickable start true, so a fresh options object describes an enabled, clickable
     * view.
     */
    public boolean enabled = true;
    public boolean clickable = true;
    /**
     * enabled has no flag: setEnabled raises none, so there is no isSet check for it.
     */
    public boolean bgColorSet, bgColorResSet, borderColorSet, borderColorResSet, borderWidthSet, cornerSet, clickableSet;

    /**
     * The wildcard type means a chain started here returns ViewOptions, not a subclass.
     */
    public static ViewOptions<?> create() {
        return new ViewOptions<>();
    }

    /**
     * A colour value and a colour resource can both be set; their flags record which were given.
     */
    public V setBgColor(@ColorInt int bgColor) {
        this.bgColor = bgColor;
        bgColorSet = true;
        // Unchecked cast: it holds only while V is the class of this object, as it is in
        // TextViewOptions.
        return (V) this;
    }

    public V setBgColorRes(@ColorRes int bgColorRes) {
        this.bgColorRes = bgColorRes;
        bgColorResSet = true;
        return (V) this;
    }

    public V setBorderColor(@ColorInt int borderColor) {
        this.borderColor = borderColor;
        borderColorSet = true;
        return (V) this;
    }

    public V setBorderColorRes(@ColorRes int borderColorRes) {
        this.borderColorRes = borderColorRes;
        borderColorResSet = true;
        return (V) this;
    }

    /**
     * In pixels.
     */
    public V setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderWidthSet = true;
        return (V) this;
    }

    /**
     * Corner radius in pixels.
     */
    public V setCorner(float corner) {
        this.corner = corner;
        cornerSet = true;
        return (V) this;
    }

    public V setEnabled(boolean enabled) {
        this.enabled = enabled;
        return (V) this;
    }

    public V setClickable(boolean clickable) {
        this.clickable = clickable;
        clickableSet = true;
        return (V) this;
    }

    /**
     * Like the other getters, returns 0 when nothing was set; check isSetBgColor() to tell an
     * unset value from 0.
     */
    public int getBgColor() {
        return bgColor;
    }

    public int getBgColorRes() {
        return bgColorRes;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderColorRes() {
        return borderColorRes;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public float getCorner() {
        return corner;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isSetBgColor() {
        return bgColorSet;
    }

    public boolean isSetBgColorRes() {
        return bgColorResSet;
    }

    public boolean isSetBorderColor() {
        return borderColorSet;
    }

    public boolean isSetBorderColorRes() {
        return borderColorResSet;
    }

    public boolean isSetBorderWidth() {
        return borderWidthSet;
    }

    public boolean isSetCorner() {
        return cornerSet;
    }

    public boolean isSetClickable() {
        return clickableSet;
    }
}
