package com.dalletia.roundcornerimageview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

class RoundCornerImageView:ImageView {
    var imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    lateinit var borderPaint: Paint
    var shaderMatrix: Matrix? = null
    lateinit var rectF: RectF
    lateinit var innerRectF: RectF
    var borderWidth:Float = 0.0F
    set(value) {
        field = value
        invalidate()
    }
    var borderColor: Int = 0
    set(value) {
        field = value
        invalidate()
    }
    var radius = 0.0F
    set(value) {
        field = value
        invalidate()
    }
    // Half the stroke lies inside rectF, so the image corner follows the border's inner edge.
    // Radius 20 with border 4 gives 18. It follows the radius and borderWidth set last.
    private val innerRadius get() = radius - borderWidth / 2
    var ratio = 0.0F
        set(value) {
            field = value
            // The measured height depends on ratio, so this needs a new layout, not just a redraw.
            requestLayout()
        }

    constructor(context: Context?): super(context) {
        borderPaint = Paint().apply {
            isAntiAlias = true   // 抗锯齿
            style = Paint.Style.STROKE   // 只有边框
        }

        shaderMatrix = Matrix()
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        borderPaint = Paint().apply {
            isAntiAlias = true   // 抗锯齿
            style = Paint.Style.STROKE   // 只有边框
        }

        shaderMatrix = Matrix()

        val array = context?.obtainStyledAttributes(attrs,R.styleable.RoundCornerImageView)

        array?.let {
            borderWidth = it.getDimension(R.styleable.RoundCornerImageView_borderWidth,0.0F)
            borderColor = it.getColor(R.styleable.RoundCornerImageView_borderColor,0)
            radius = it.getDimension(R.styleable.RoundCornerImageView_radius,0.0F)
            ratio = it.getFloat(R.styleable.RoundCornerImageView_ratio,0.0F)
        }

        // The TypedArray must be recycled after its values are read.
        array?.recycle()
    }

    constructor(context: Context?,attrs: AttributeSet?,defStyleAttr: Int): super(context, attrs, defStyleAttr){
        borderPaint = Paint().apply {
            isAntiAlias = true   // 抗锯齿
            style = Paint.Style.STROKE   // 只有边框
        }

        shaderMatrix = Matrix()

        context?.obtainStyledAttributes(attrs,R.styleable.RoundCornerImageView,defStyleAttr,0)?.let {
            borderWidth = it.getDimension(R.styleable.RoundCornerImageView_borderWidth,0.0F)
            borderColor = it.getColor(R.styleable.RoundCornerImageView_borderColor,0)
            radius = it.getDimension(R.styleable.RoundCornerImageView_radius,0.0F)
            ratio = it.getFloat(R.styleable.RoundCornerImageView_ratio,0.0F)
            it.recycle()
        }
    }

    // 从Drawable中创建Bitmap对象并返回
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        // 如果本身就是BitmapDrawable, 直接取其bitmap即可返回
        if (drawable is BitmapDrawable)
            return drawable.bitmap
        // Opaque drawables need no alpha, so RGB_565 uses half the memory of ARGB_8888.
        val config = if (drawable.opacity != PixelFormat.OPAQUE)
            Bitmap.Config.ARGB_8888
        else
            Bitmap.Config.RGB_565
        val bitmap = if(drawable is ColorDrawable)
            // A ColorDrawable reports no intrinsic size, so a 2x2 bitmap of its uniform colour is
            // enough to stretch.
            Bitmap.createBitmap(2,2,config)
        else
            // A shape or gradient may have no intrinsic size (-1); it is then drawn at the size of
            // the area inside the border, at least one pixel.
            Bitmap.createBitmap(drawable.intrinsicWidth.takeIf { it > 0 } ?: maxOf(1, Math.round(width - borderWidth * 2)),
                    drawable.intrinsicHeight.takeIf { it > 0 } ?: maxOf(1, Math.round(height - borderWidth * 2)),config)

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (drawable == null) return

        // With no border and no corners, ImageView draws the image and applies scaleType itself.
        if (borderWidth == 0.0F && radius == 0.0F) {
            super.onDraw(canvas)
            return
        }

        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth

        val bitmap = drawableToBitmap(drawable)

        // shader that paints the bitmap
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP)

        val bitmapW = bitmap.width
        val bitmapH = bitmap.height

        val availableW = Math.round(width - borderWidth * 2)
        val availableH = Math.round(height - borderWidth * 2)

        // A negative bitmap dimension counts as matching on that axis, so only a real size
        // mismatch asks for scaling.
        val sizeMatchFlag = (bitmapW < 0 || availableW == bitmapW) && (bitmapH < 0 || availableH == bitmapH)

        val widthScale = availableW / bitmapW.toFloat()
        val heightScale = availableH / bitmapH.toFloat()
        // Taking the larger factor fills the whole area and crops the overflow. Example: bitmap
        // 100x50 in 200x200 gives 2 and 4, so scale 4 and 400x200 pixels.
        val scale = maxOf(widthScale,heightScale)

        if (bitmapW > 0 && bitmapH > 0) {
            drawable.setBounds(0, 0, bitmapW, bitmapH)  // Initialize for local matrix computation
            if (sizeMatchFlag) {
                // in case the image sizes do match, no scaling is needed, only the border's offset
                shaderMatrix?.setTranslate(borderWidth, borderWidth)
            } else if (scaleType == ScaleType.FIT_XY) {
                shaderMatrix?.setScale(widthScale, heightScale)
                shaderMatrix?.postTranslate(borderWidth, borderWidth)
            } else {
                var translateX = 0.0F
                var translateY = 0.0F
                // compare the aspect ratio of the image with the available area
                if (bitmapW * availableH > availableW * bitmapH) {
                    // the image is relatively wider: center it horizontally
                    translateX = (availableW - scale * bitmapW) * 0.5f
                } else {
                    // the image is relatively taller: center it vertically
                    translateY = (availableH - scale * bitmapH) * 0.5f
                }
                shaderMatrix?.setScale(scale, scale)
                shaderMatrix?.postTranslate(translateX + borderWidth, translateY + borderWidth)
            }
        } else {
            drawable.setBounds(0, 0, availableW, availableH)
            shaderMatrix = null
        }
        // The stroke is centered on its path, so insetting by half the border keeps the whole
        // stroke inside the view. innerRectF is inset by the full border, which is the image area.
        // Both are made at each draw, so a size, radius or border set since the last one is used.
        rectF = RectF(borderWidth / 2, borderWidth / 2, width - borderWidth / 2, height - borderWidth / 2)
        innerRectF = RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth)
        shader.setLocalMatrix(shaderMatrix)
        imagePaint.shader = shader
        // Draw rect with a radius of the inside curve of the border
        canvas.drawRoundRect(innerRectF,innerRadius,innerRadius,imagePaint)
        // Draw the border rect with a radius
        if(borderWidth > 0){
            canvas.drawRoundRect(rectF, radius, radius, borderPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(ratio != 0.0F){
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // ratio is width over height, and the height spec is ignored. Width 300 with ratio 1.5
            // gives height 200.
            val height = Math.round(width / ratio)
            setMeasuredDimension(width,height)
        } else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
