/*
 * Draws a circular ring split into coloured segments, one per recorded pause time, and draws the
 * rest of the circle in white. Callers push cumulative second counts through addPauseTime or reset
 * them with clearTime. Both calls invalidate, so onDraw repaints from stopTimes. initView can
 * replace the ring width, colour, gap and full-circle duration.
 */
package com.norvitix.snap.ui.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.norvitix.snap.R
import unnamed.DisplayUtils

class ArcTimerButton : View {
    companion object {
        const val DEGREE_OF_CIRCLE = 360
        const val STROKE_WIDTH = 10f
        const val GAP = 10f
        const val STROKE_COLOR = Color.BLUE
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    var gapWidth: Float = GAP
    /**
     * arcColor and arcWidth must stay declared above the paints, whose initializers read them;
     * otherwise the paints would be built with zero colour and width.
     */
    var arcColor: Int = ContextCompat.getColor(context, R.color.y)
    var arcWidth: Float = DisplayUtils.dpToPx(context, 10)
    private val backgroundPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.w)
        style = Paint.Style.FILL
    }
    /**
     * Number of seconds that fills the full 360 degrees.
     */
    var maxTime = 30
    private var outerWhiteStrokePaint: Paint = createOuterWhitePaint(context)
    private var strokePaint: Paint = createArcPaint()
    private val clearPaint: Paint =
        Paint().apply {
            this.color = ContextCompat.getColor(context, R.color.dgy)
            strokeWidth = STROKE_WIDTH
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            style = Paint.Style.STROKE
        }
    private val stopTimes: MutableList<Int> = mutableListOf()

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setWillNotDraw(false)
    }

    private fun createOuterWhitePaint(common: Context): Paint {
        return Paint().apply {
            color = ContextCompat.getColor(common, R.color.w)
            style = Paint.Style.STROKE
            strokeWidth = arcWidth
        }
    }

    private fun createArcPaint(): Paint {
        return Paint().apply {
            color = arcColor
            style = Paint.Style.STROKE
            strokeWidth = arcWidth
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var sumOfAngle = 0F
        var lastStopTime = 0F
        // Canvas angles run clockwise from three o'clock, so 270 starts the ring at twelve
        // o'clock.
        var lastStartAngle = 270F
        stopTimes.forEach {
            val currentStopTime = it.toFloat()
            // With maxTime 30 and stops 10 then 15, the first segment sweeps 120 degrees from 270
            // and the next 60 degrees from 390. sumOfAngle ends at 180, so the white arc starts at
            // 450 and covers the remaining 180.
            val gapAngleOfTwoStopTime = ((currentStopTime - lastStopTime) / maxTime) * DEGREE_OF_CIRCLE
            // Strokes are centred on the oval edge, so insetting by at least half the width keeps
            // them inside the view bounds.
            val inset = maxOf(STROKE_WIDTH, arcWidth / 2)
            // Each segment is drawn 2 degrees shorter than its share, leaving a small gap before
            // the next one.
            canvas.drawArc(
                inset,
                inset,
                canvas.width - inset,
                canvas.height - inset,
                lastStartAngle,
                gapAngleOfTwoStopTime - 2,
                false,
                strokePaint
            )
            sumOfAngle += gapAngleOfTwoStopTime
            lastStartAngle += gapAngleOfTwoStopTime
            lastStopTime = currentStopTime
        }
        drawWhiteOuterArc(canvas, lastStartAngle, sumOfAngle)
    }

    private fun drawInnerCircle(canvas: Canvas) {
        val cx = canvas.width / 2f
        val cy = canvas.height / 2f
        // For a width of 200 and a gapWidth of 10, the radius is 100 - (10 + 10) = 80.
        val radius = (canvas.width / 2) - (gapWidth + GAP)

        canvas.drawCircle(
            cx,
            cy,
            radius,
            backgroundPaint
        )
    }

    private fun drawWhiteOuterArc(canvas: Canvas, lastStartAngle: Float, sumOfAngle: Float) {
        val inset = maxOf(STROKE_WIDTH, arcWidth / 2)
        canvas.drawArc(
            inset,
            inset,
            canvas.width - inset,
            canvas.height - inset,
            lastStartAngle,
            DEGREE_OF_CIRCLE - sumOfAngle,
            false,
            outerWhiteStrokePaint
        )
    }

    fun addPauseTime(timeSecond: Int) {
        stopTimes.add(timeSecond)
        invalidate()
    }

    fun clearTime() {
        stopTimes.clear()
        invalidate()
    }

    fun initView(
        arcWidth: Int?,
        arcColor: Int?,
        gapWidth: Int?,
        maxTime: Int?
    ) {
        if (maxTime != null) this.maxTime = maxTime
        if (arcWidth != null) this.arcWidth = arcWidth.toFloat()
        if (arcColor != null) this.arcColor = arcColor
        if (gapWidth != null) this.gapWidth = gapWidth.toFloat()
        // The paints copy width and colour when they are built, so they are rebuilt only when one
        // of those changes. gapWidth and maxTime are read at draw time. No invalidate happens
        // here, so any change shows on the next draw.
        if (arcWidth != null || arcColor != null) {
            outerWhiteStrokePaint = createOuterWhitePaint(context)
            strokePaint = createArcPaint()
        }
    }
}
