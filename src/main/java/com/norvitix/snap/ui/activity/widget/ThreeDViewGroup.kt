/*
 * A ShadowLayout that tilts its drawing slightly about the X axis around its center and draws its
 * children with anti-aliasing and bitmap filtering.
 */
package com.norvitix.snap.ui.activity.widget

import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.util.AttributeSet
import com.lihang.ShadowLayout

class ThreeDViewGroup : ShadowLayout {
    private val camera = Camera()
    private val m = Matrix()
    private val paintFlagsDrawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        // ViewGroups skip onDraw by default, and clearing this flag makes the onDraw below run.
        setWillNotDraw(false)
    }

    protected override fun dispatchDraw(canvas: Canvas) {
        canvas.drawFilter = paintFlagsDrawFilter
        super.dispatchDraw(canvas)
    }

    public override fun onDraw(canvas: Canvas) {
        val xCenter = width / 2
        val yCenter = height / 2
        m.reset()
        camera.save()
        camera.rotateX(-4.0f)
        camera.rotateY(0.0f)
        camera.getMatrix(m)
        camera.restore()
        // preTranslate moves the center to the origin before the rotation and postTranslate moves
        // it back, so a 300x200 view pivots at (150,100).
        m.preTranslate(-xCenter.toFloat(), -yCenter.toFloat())
        m.postTranslate(xCenter.toFloat(), yCenter.toFloat())
        canvas.concat(m)
        super.onDraw(canvas)
    }
}
