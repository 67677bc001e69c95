package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns RichText links and typed spans into clickable, coloured text.
 */
public final class TextLinkUtils {

    /**
     * Applies clickable spans to the text specified in {@link RichText#text}
     *
     * @param input text along with links and typed spans data
     * @param listener Listener which will get notified about text element selected by user
     * @param includePhotoTag if true, photo tag should be found and its text removed from the input string
     * @param color which should be used to draw all clickable spans from the input text
     *
     * @return text with clickable spans
     */
    public static CharSequence buildLinkedText(RichText input, StringListener listener,
            boolean includePhotoTag, int color) {
        // Null input gives null. Empty text is returned as it is, without spans.
        if (input == null) {
            return null;
        }

        if (TextUtils.isEmpty(input.text)) {
            return input.text;
        }

        SpannableStringBuilder text = new SpannableStringBuilder(input.text);
        List<TextLink> tagsAndLinks = input.links;
        List<TypedSpan> typedSpans = input.spans;

        TypedSpan photoTagMetadata = includePhotoTag ? findPhotoTag(input) : null;
        List<TextLink> mergedSpans = mergeSpans(tagsAndLinks, typedSpans);

        applySpans(text, mergedSpans, photoTagMetadata, listener, color);

        return text;
    }

    /**
     * With no typed spans, this returns tagsAndLinks itself, not a copy. Otherwise it returns a
     * new list sorted by start. The sort is stable, so on equal starts links stay ahead of typed
     * spans.
     */
    static List<TextLink> mergeSpans(List<TextLink> tagsAndLinks, List<TypedSpan> typedSpans) {
        if (typedSpans == null) {
            return tagsAndLinks;
        }

        List<TextLink> all = tagsAndLinks == null
                ? new ArrayList<TextLink>() : new ArrayList<TextLink>(tagsAndLinks);
        all.addAll(typedSpans);

        Collections.sort(all, new Comparator<TextLink>() {
            @Override
            public int compare(TextLink lhs, TextLink rhs) {
                return compareLinks(lhs, rhs);
            }

            // Null entries sort before all others.
            public int compareLinks(TextLink lhs, TextLink rhs){
                if(lhs == null && rhs != null) return -1;
                if(lhs != null && rhs == null) return 1;
                if(lhs == null && rhs == null) return 0;
                if(lhs.start < rhs.start) return -1;
                if(lhs.start > rhs.start) return 1;
                return 0;
            }
        });

        return all;
    }
    /**
     * Replaces spans specified in {@code text} with clickable ones
     *
     * @param text some text with spans
     * @param textLinks spans data
     * @param photoTag photo tag whose text is removed, or null
     * @param listener click listener that will receive event if the element from
     *                 the passed spans is selected
     * @param color color for drawing ClickableSpans
     */
    private static void applySpans(final SpannableStringBuilder text, List<TextLink> textLinks, TypedSpan photoTag, StringListener listener, final int color) {
        if (textLinks == null || textLinks.isEmpty()) {
            return;
        }

        // Offsets in links refer to the original text, and each replacement changes the length.
        // For example, replacing 10..20 with "@ab" gives a shift of 7, so a link at 30..35 maps to
        // 23..28. This only works when links are sorted by start and do not overlap.
        int indexShift = 0;
        for (final TextLink link : textLinks) {
            final int start = link.start - indexShift;
            final int end = link.end - indexShift;

            // Links that no longer fall inside the text are skipped.
            if (start < 0 || end > text.length()) {
                continue;
            }

            // Photo tag should be removed, all other tags and links should be replaced with
            // text within 'replacementText' field associated with particular tag / link
            if (photoTag != null && photoTag.start == link.start) {
                text.replace(start, end, "");
                int symbolsRemoved = end - start;
                indexShift += symbolsRemoved;
                continue;
            }

            // A link without replacement text is left as it is and gets no click span.
            if (TextUtils.isEmpty(link.replacementText)) {
                continue;
            }

            text.replace(start, end, link.replacementText);
            // This is negative when the replacement is longer than the original. For example, 5
            // characters replaced by 8 gives -3.
            final int symbolsRemoved = end - (start + link.replacementText.length());
            indexShift += symbolsRemoved;

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener == null) {
                        return;
                    }

                    listener.onResult(link.payload);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            };

            // end - symbolsRemoved equals start plus the replacement length, so the span covers
            // exactly the new text.
            text.setSpan(clickableSpan, start, end - symbolsRemoved, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns the last span of type "photo", or null when rawText.spans is null or has none.
     */
    private static TypedSpan findPhotoTag(RichText rawText) {
        if (rawText == null){
            return null;
        }
        List<TypedSpan> spans = rawText.spans;
        if (spans == null || spans.isEmpty()) {
            return null;
        }

        for (int i = spans.size() - 1; i >= 0; i--) {
            TypedSpan currentSpan = spans.get(i);
            if("photo".equals(currentSpan.type)) {
                return currentSpan;
            }
        }

        return null;
    }
}
