/*
 * Builds rounded solid-color backgrounds and a selector that switches between a normal one and a
 * pressed one drawn in the same color darkened.
 */
package ad.inflater.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {
    
    public static Drawable createRoundedDrawable(int color, float cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(cornerRadius);
        return shape;
    }
    
    
    /**
     * Scales each RGB channel by factor and keeps alpha; results above 255 are clamped, so a
     * factor above 1 lightens. For example, red 200 at factor 0.8 rounds to 160.
     */
    public static int darkenColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }
    
    public static StateListDrawable makeSelector(int color, float radius) {
        int pressedColor = darkenColor(color, 0.8f);
        
        Drawable pressed = createRoundedDrawable(pressedColor, radius);
        Drawable normal = createRoundedDrawable(color, radius);
        
        StateListDrawable selector = new StateListDrawable();
        // The pressed entry must be added first, because StateListDrawable uses the first entry
        // that matches and the empty state set below matches every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
