/*
 * Builds a SpannableStringBuilder from the text and gives the first occurrence of each listed
 * fragment its own size, colour and typeface style, all applied together.
 */
package com.norvitix.mpsdk.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

public final class SpanneUtil {
    public static SpannableStringBuilder formatStyleString(String originalText, List<StyleContentModel> styleList) {
        // Null, empty or whitespace-only text returns an empty builder without reading styleList.
        if (StringUtil.isStringEmpty(originalText)) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(originalText);
        for (StyleContentModel model : styleList) {
            // Only the first occurrence is styled, and fragments that do not appear are skipped.
            // For "Pay 10 now" with content "10", the spans cover indexes 4 to 6.
            int start = originalText.indexOf(model.content);
            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(model.textColor);
            if (start != -1) {
                // EXCLUSIVE_EXCLUSIVE stops text inserted later at either edge from taking on the
                // style. The one-argument AbsoluteSizeSpan treats the size as pixels.
                spannableString.setSpan(new AbsoluteSizeSpan(model.textSize), start, start + model.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(textColorSpan, start, start + model.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(model.textStyle), start, start + model.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Public mutable fields; textStyle is passed to StyleSpan as a Typeface style constant.
     */
    public static class StyleContentModel {

        public int textColor;
        public int textStyle;
        public int textSize;
        public String content;

        public StyleContentModel(int textColor, int textStyle, int textSize, String content) {
            this.textColor = textColor;
            this.textStyle = textStyle;
            this.textSize = textSize;
            this.content = content;
        }
    }
}
