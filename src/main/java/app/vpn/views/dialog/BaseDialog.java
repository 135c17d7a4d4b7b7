/*
 * Base dialog whose constructor applies the subclass's outside-touch setting and then builds its
 * content through the subclass hooks.
 */
package app.vpn.views.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

public abstract class BaseDialog extends Dialog {

    public Context context;

    public BaseDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        // The hooks run inside the superclass constructor, before subclass field initializers and
        // constructor bodies run.
        initialize();
    }

    public final void initialize() {
        setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        onLayout();
    }

    public abstract boolean isCanceledOnTouchOutside();
    public abstract void onLayout();
}
