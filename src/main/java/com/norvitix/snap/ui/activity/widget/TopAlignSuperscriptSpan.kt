/*
 * Draws superscript text at half size and raises it by the drop in ascent times (1 -
 * shiftPercentage), so a fraction of 0 aligns its top with the full-size text.
 */
package com.norvitix.snap.ui.activity.widget

import android.text.TextPaint
import android.text.style.SuperscriptSpan

class TopAlignSuperscriptSpan(shiftPercentage: Float) : SuperscriptSpan() {
    private var fontScale = 2 // 默认为2

    private var shiftPercentage = 0f //上移比例,取值0~1,相对于上标字的高度做百分比

    init {
        if (shiftPercentage > 0 && shiftPercentage < 1) {
            this.shiftPercentage = shiftPercentage
        }
    }

    override fun updateDrawState(tp: TextPaint) {
        val ascentChanged1 = tp.ascent()
        tp.textSize = tp.textSize / fontScale
        val ascentChanged2 = tp.fontMetrics.ascent
        // For example, ascents of -40 and -20 with a fraction of 0.25 give -20 × 0.75 = -15, which
        // raises the text 15px.
        tp.baselineShift += (ascentChanged1 - ascentChanged1 * shiftPercentage - (ascentChanged2 - shiftPercentage * ascentChanged2)).toInt()
    }

    override fun updateMeasureState(tp: TextPaint) {
        updateDrawState(tp)
    }
}
