/*
 * Image view that clips its drawing to a rounded-rectangle path covering its whole bounds.
 * onLayout caches the width and height, and onDraw applies the clip only when both exceed 12
 * pixels. Below API 18 the view uses a software layer, because clipPath is not supported on
 * hardware-accelerated canvases on those versions.
 */
package com.rendara.airworkcallno;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageViewV2 extends AppCompatImageView {
    public float viewWidth, viewHeight;

    public CircleImageViewV2(Context context) {
        this(context, null);
    }

    public CircleImageViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //4.3以下
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is cached here for onDraw, so no clip is applied before the first layout, while
        // both values are still zero.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (viewWidth > 12 && viewHeight > 12) {
            Path path = new Path();
            // The eight values are the x and y radii of the four corners, starting at top-left and
            // going clockwise. Since all are zero, the clip equals the plain view rectangle.
            float[] radiusArr = new float[8];
            RectF bounds = new RectF(0,0,viewWidth,viewHeight);
            radiusArr[0] = 0;
            radiusArr[1] = 0;
            radiusArr[2] = 0;
            radiusArr[3] = 0;
            radiusArr[4] = 0;
            radiusArr[5] = 0;
            radiusArr[6] = 0;
            radiusArr[7] = 0;
            path.addRoundRect(bounds, radiusArr, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
