package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.List;

/**
 * Styled parts of a text: tappable links, a coloured required mark, emphasised phrases.
 */
public class SpanUtils {

    /** A phrase of the text that becomes a link: its click span and its color resource. */
    public static class ClickableLink {
        final ClickableSpan span;
        final String text;
        final int colorRes;

        public ClickableLink(ClickableSpan span, String text, int colorRes) {
            this.span = span;
            this.text = text;
            this.colorRes = colorRes;
        }
    }

    /** A phrase of the text shown in a color (an int color), a typeface style and a size in px. */
    public static class IconItem {
        final int color;
        final int style;
        final float size;
        final String text;

        public IconItem(int color, int style, float size, String text) {
            this.color = color;
            this.style = style;
            this.size = size;
            this.text = text;
        }
    }

    /** The text with every occurrence of mark in the given color (e.g. "Phone *"). */
    public static CharSequence applyRequiredMark(String text, String mark, int color) {
        SpannableString span = new SpannableString(text);
        for (int i = text.indexOf(mark); i >= 0; i = text.indexOf(mark, i + mark.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Shows the text in the view with the first occurrence of each link's phrase tappable. */
    public static void setClickableLinks(TextView view, String text, List<ClickableLink> links) {
        SpannableString span = new SpannableString(text);
        for (ClickableLink link : links) {
            int start = link.text == null ? -1 : text.indexOf(link.text);
            if (start < 0) {
                continue;
            }
            int end = start + link.text.length();
            span.setSpan(link.span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(view.getContext().getColor(link.colorRes)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The text with the first occurrence of each item's phrase styled as the item says. */
    public static CharSequence buildText(String text, List<IconItem> items) {
        SpannableString span = new SpannableString(text);
        for (IconItem item : items) {
            int start = item.text == null ? -1 : text.indexOf(item.text);
            if (start < 0) {
                continue;
            }
            int end = start + item.text.length();
            span.setSpan(new ForegroundColorSpan(item.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(item.style), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(Math.round(item.size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
