package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.snap.R;

/**
 * The apps' message toast: a full-width bar with an optional icon before the text, at the top of
 * the screen unless another gravity is given. Colors are color resource ids.
 */
public class ToastBuilder {

    private final Context context;
    private int textColor = R.color.w;
    private int backgroundColor = R.color.br;
    private int gravity = Gravity.TOP;

    /** The anchor view only lends its context when no context is given. */
    public ToastBuilder(Context context, View anchor) {
        this.context = context != null ? context : anchor.getContext();
    }

    public ToastBuilder setTextColor(int colorRes) {
        textColor = colorRes;
        return this;
    }

    public ToastBuilder setBackgroundColor(int colorRes) {
        backgroundColor = colorRes;
        return this;
    }

    public ToastBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** duration: Toast.LENGTH_LONG for a long toast, any other value for a short one. */
    public Toast show(int duration, CharSequence message, Integer icon) {
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics()));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(context.getColor(textColor));
        text.setBackgroundColor(context.getColor(backgroundColor));
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER_VERTICAL);
        if (icon != null && icon != 0) {
            text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            text.setCompoundDrawablePadding(padding);
        }
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(gravity | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
        return toast;
    }

    public static Toast showToast(View anchor, CharSequence message, Integer icon) {
        return new ToastBuilder(anchor.getContext(), anchor).show(Toast.LENGTH_SHORT, message, icon);
    }

    public static Toast showToast(Context context, CharSequence message) {
        return new ToastBuilder(context, null).show(Toast.LENGTH_SHORT, message, null);
    }

    public static Toast showToast(Context context, int gravity, CharSequence message, Integer icon) {
        return new ToastBuilder(context, null).setGravity(gravity).show(Toast.LENGTH_SHORT, message, icon);
    }
}
