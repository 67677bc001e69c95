package com.norvitix.snap.ui.activity.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.style.ReplacementSpan
import com.norvitix.snap.NorviTixApplication
import unnamed.ViewAnimations
import kotlin.math.roundToInt

/**
 * A ReplacementSpan that creates a rounded background for specific text spans with custom text color.
 * @param backgroundColor The color of the background.
 * @param textColor The color of the text.
 */
class RoundedBackgroundSpanKt(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val textSize: Float
) : ReplacementSpan() {

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {

        // A copy, so stroke style and background colour stay off the paint used for the text.
        val tempPaint = Paint(paint)
        tempPaint.textSize = textSize
        tempPaint.color = backgroundColor

        // Setting the style to STROKE with a valid strokeWidth
        tempPaint.style = Paint.Style.STROKE
        tempPaint.strokeWidth = dpToPx(MAGIC_NUMBER_DP).toFloat() // Setting the stroke width (adjust the value as needed)
        tempPaint.strokeCap = Paint.Cap.ROUND // Rounded stroke cap for a more curved look


        // Calculate the desired vertical padding
        val paddingY = dpToPx(4)
        // Calculate the top and bottom coordinates of the span with padding
        val spanTop = top.toFloat()
        // Box height is textSize plus (4dp + PADDING_Y_DP) each side: textSize 30px at density 2
        // gives 30 + 2×(8 − 2) = 42px.
        val spanBottom = spanTop + paddingY + dpToPx(PADDING_Y_DP) + textSize + dpToPx(PADDING_Y_DP) + paddingY
        // Inset the background by the stroke width
        val paddingWidth = tempPaint.strokeWidth
        val tagWidth = getTagWidth(text,start,end,tempPaint).toFloat()

        // calculate center Y:
        val centerY = (bottom - top - (spanBottom - spanTop)) / 2 + dpToPx(MAGIC_NUMBER_DP)

        // Adjusting x and y to align the text vertically
        val rect = RectF(x + paddingWidth,
            spanTop + centerY - dpToPx(MAGIC_NUMBER_DP), x - paddingWidth + tagWidth, spanBottom + centerY)


        canvas.drawRoundRect(
            rect,
            dpToPx(CORNER_RADIUS), // Rounded corner radius
            dpToPx(CORNER_RADIUS),
            tempPaint
        )

        // Draw the text on top of the background with the specified text color
        paint.color = textColor
        paint.textSize = textSize
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)


        val textPaddingX = dpToPx(PADDING_X_DP)

        canvas.drawText(
            text,
            start,
            end,
            x + textPaddingX + paddingWidth,
            spanBottom - dpToPx(PADDING_Y_DP) - paddingY + centerY / 2,
            paint
        )
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Measured at the span's own textSize so the reserved width matches what draw renders; fm
        // is left untouched, so line height is unchanged.
        val tempPaint = Paint(paint)
        tempPaint.textSize = textSize
        return getTagWidth(text, start, end, tempPaint)
    }

    private fun getTagWidth(
        text: CharSequence,
        start: Int,
        end: Int,
        paint: Paint
    ): Int {
        val textWidth = paint.measureText(text.subSequence(start, end).toString())
        val paddingX = dpToPx(PADDING_X_DP)
        // Text 50px plus 6dp on each side at density 2 gives 50 + 12 + 12 = 74px.
        return (textWidth + paddingX + paddingX).roundToInt()
    }

    companion object {

        private const val CORNER_RADIUS = 10
        private const val PADDING_X_DP = 6
        private const val PADDING_Y_DP = -1
        private const val MAGIC_NUMBER_DP = 1

        private fun dpToPx(dp: Int): Float {
            return ViewAnimations.dpToPx(NorviTixApplication.getInstance().resources, dp.toFloat()).toFloat()
        }
    }
}
