/*
 * Renders the app's custom views into bitmaps under Robolectric's native graphics, so real pixels
 * can be read, and checks how BaseActivity registers its handler with HandlerManager. draw lays a
 * view out at a given size and renders it; has scans a band of rows for one colour. The
 * RoundCornerImageView tests build the view with a 40 px radius, a 10 px red border and ratio 1.5,
 * then probe single pixels in the corner, border and image.
 */
package com.rendara.airworkcallno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import app.common.core.manager.HandlerManager;
import app.common.ui.BaseActivityHandler;
import com.dalletia.roundcornerimageview.RoundCornerImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    final Context context = RuntimeEnvironment.getApplication();

    RoundCornerImageView roundCornerView() {
        RoundCornerImageView view = new RoundCornerImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.radius, "40px")
                .addAttribute(R.attr.borderWidth, "10px")
                .addAttribute(R.attr.borderColor, "#ff0000")
                .addAttribute(R.attr.ratio, "1.5")
                .build());
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        return view;
    }

    @Test
    public void roundCornerImageViewDrawsARoundedImageInItsBorder() {
        RoundCornerImageView view = roundCornerView();
        // Width is exactly 300 and height at most 999; ratio 1.5 gives 300 / 1.5 = 200.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(999, View.MeasureSpec.AT_MOST));
        assertEquals(200, view.getMeasuredHeight());

        Bitmap bitmap = draw(view, 300, 200);
        // (1,1) lies outside the 40 px corner curve, so it stays transparent; (150,4) falls in the
        // 10 px top border.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
        assertEquals(Color.RED, bitmap.getPixel(150, 4));
        assertEquals(Color.BLUE, bitmap.getPixel(150, 100));
    }

    @Test
    public void roundCornerImageViewDrawsWithTheBorderAndRadiusSetFromCode() {
        RoundCornerImageView view = roundCornerView();
        // Drawing once before the setters shows that they change a view that has already been
        // drawn.
        draw(view, 300, 200);
        view.setBorderWidth(30);
        // Row 25 would be image under a 10 px border, but it is border at 30 px.
        assertEquals(Color.RED, draw(view, 300, 200).getPixel(150, 25));

        view.setBorderWidth(10);
        view.setRadius(100);
        // Measured from the corner circle's centre, (20,30) is about 22 px away with radius 40 but
        // about 106 px with radius 100, so it is cut off only after setRadius.
        assertEquals(0, Color.alpha(draw(view, 300, 200).getPixel(20, 30)));
    }

    @Test
    public void roundCornerImageViewPlacesEachImageInItsBorder() {
        RoundCornerImageView view = roundCornerView();
        // 280 x 180 is 300 x 200 less 10 px of border on each side.
        Bitmap image = Bitmap.createBitmap(280, 180, Bitmap.Config.ARGB_8888); // the area inside the border
        image.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(image);
        canvas.clipRect(140, 0, 280, 180);
        canvas.drawColor(Color.GREEN); // the right half
        view.setImageDrawable(new BitmapDrawable(context.getResources(), image));
        // At 300 x 200 the image is unscaled, so x 145 maps to image x 135, in the blue half; at
        // 580 x 380 it is doubled, so x 200 maps to (200 - 10) / 2 = 95, also blue.
        assertEquals(Color.BLUE, draw(view, 300, 200).getPixel(145, 100));
        assertEquals(Color.BLUE, draw(view, 580, 380).getPixel(200, 190));

        GradientDrawable shape = new GradientDrawable(); // no intrinsic size
        shape.setColor(Color.GREEN);
        view.setImageDrawable(shape);
        // A drawable without an intrinsic size still fills the area inside the border.
        assertEquals(Color.GREEN, draw(view, 300, 200).getPixel(150, 100));
    }

    @Test
    public void customButtonDrawsLabelSubtitleAndEachDetailLine() {
        CustomButton button = new CustomButton(context);
        // With no background, only the button's own drawing lands in the bitmap.
        button.setBackground(null);
        button.subtitle = "1-2人";
        button.setLabelAndDetails("A7", "A8,A9");
        Bitmap bitmap = draw(button, 400, 700);
        // Black must appear near the top, some white in each of three bands 120 px apart, and no
        // white in a fourth band, so drawing stops after the set content.
        assertTrue(has(bitmap, 0, 180, Color.BLACK));
        assertTrue(has(bitmap, 230, 300, Color.WHITE));
        assertTrue(has(bitmap, 350, 420, Color.WHITE));
        assertTrue(has(bitmap, 470, 540, Color.WHITE));
        assertFalse(has(bitmap, 590, 660, Color.WHITE));
    }

    @Test
    public void circleImageViewDrawsItsImageInsideItsBounds() {
        CircleImageViewV2 view = new CircleImageViewV2(context);
        GradientDrawable image = new GradientDrawable();
        image.setColor(Color.GREEN);
        image.setSize(200, 200);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageDrawable(image);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 50, 50);
        view.draw(new Canvas(bitmap));
        // The 200 px image centred in a 50 px view covers the whole view, yet (75,75), outside the
        // view's 50 x 50 bounds, stays transparent.
        assertEquals(Color.GREEN, bitmap.getPixel(25, 25));
        assertEquals(0, Color.alpha(bitmap.getPixel(75, 75)));
    }

    @Test
    public void baseActivityRegistersItsHandlerUntilDestroyed() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        assertTrue(HandlerManager.instance.handlers.contains(activity.mHandler));
        assertSame(activity, ((BaseActivityHandler) activity.mHandler).activity);
        controller.destroy();
        assertFalse(HandlerManager.instance.handlers.contains(activity.mHandler));
    }

    static Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, width, height);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static boolean has(Bitmap bitmap, int top, int bottom, int color) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
