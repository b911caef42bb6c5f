/*
 * Stacks an image view under an overlay and places a centred square crop frame, computed from the
 * layout size, over both. Pinch gestures and the centre point of all fingers both change one
 * shared matrix. After each change, applyMatrix enlarges and shifts that matrix so the mapped
 * image still covers the frame, then hands it to the image view. resetMatrix recomputes a fit that
 * covers and centres the image whenever the size changes or the image view gets a drawable of a
 * new size. The overlay and clip() both read the same frame rectangle.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnero.utils.Utils;

/**
 * 头像裁剪：图片上方盖一个居中的正方形裁剪框，图片可拖动、双指缩放，且始终铺满裁剪框。
 * {@link #clip()} 返回框内的图像。
 */
public class ClipImageLayout extends FrameLayout {

    /**
     * Child that shows the image under the shared matrix; getImageView returns it, and giving it a
     * drawable of a new size refits the image.
     */
    private ClipImageView imageView;
    private ClipBorderView borderView;
    /**
     * 裁剪框左右两侧留白
     */
    private int horizontalPadding;
    /**
     * Square crop rectangle in this layout's coordinates, set in onSizeChanged and empty until the
     * first layout; the overlay and clip() both read it.
     */
    private final Rect frame = new Rect();

    /**
     * Single image transform; pinch scaling and dragging both post onto it, and it is pushed to
     * imageView after every change.
     */
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * lastX/lastY are the finger centroid from the previous event; lastPointerCount is the finger
     * count it was measured with, and 0 forces re-anchoring.
     */
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ClipImageLayout(Context context) {
        super(context);
        init(context);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The frame side is min(w, h) minus this padding twice.
        horizontalPadding = Utils.dipToPx(context, 20);
        imageView = new ClipImageView(context);
        // MATRIX scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        borderView = new ClipBorderView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so the overlay draws on top of the image.
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch focus; applyMatrix may then enlarge further or shift the
                // image to keep the frame covered.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * 裁剪框内的图像
     */
    public Bitmap clip() {
        // Draws only imageView, so the overlay's mask and border are not in the result. imageView
        // fills the layout, so frame coordinates are valid in this bitmap. It needs a laid-out,
        // non-empty layout, because Bitmap.createBitmap throws on zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        imageView.draw(canvas);
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w=1080, h=1920 with 60 px padding gives side=960, left=60, top=480.
        int side = Math.min(w, h) - 2 * horizontalPadding;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        frame.set(left, top, left + side, top + side);
        // The fit depends on the frame, so it is recomputed whenever the frame moves.
        resetMatrix();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the children and routed to onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        // Dragging follows the centre of all fingers; a change in finger count restarts it.
        float x = 0;
        float y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        // Example: one finger at x=100, then a second lands at x=300; the centroid jumps to 200,
        // and without re-anchoring the image would jump 100 px.
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = pointerCount;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves by the centroid delta; applyMatrix then clamps the result to the frame.
                matrix.postTranslate(x - lastX, y - lastY);
                applyMatrix();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The next gesture's first event then re-anchors, whatever its finger count.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what keeps later MOVE events coming to this view.
        return true;
    }

    /**
     * Scales the image so it just covers the frame and centres it on the frame.
     */
    private void resetMatrix() {
        Drawable d = imageView.getDrawable();
        matrix.reset();
        // With no drawable, no frame or no intrinsic size, the identity matrix is applied.
        if (d == null || frame.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            imageView.setImageMatrix(matrix);
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Taking the larger ratio makes both sides cover the frame. Example: frame 960x960 at left
        // 60 and image 2000x1000 give max(0.48, 0.96) = 0.96, so the image is 1920x960 and
        // translate x = 540 - 960 = -420.
        float scale = Math.max(frame.width() / (float) dw, frame.height() / (float) dh);
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - dw * scale / 2f, frame.centerY() - dh * scale / 2f);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Keeps the image covering the whole frame, then applies the matrix.
     */
    private void applyMatrix() {
        Drawable d = imageView.getDrawable();
        if (d == null || frame.isEmpty()) {
            return;
        }
        // The drawable's bounds mapped through the matrix give its on-screen rectangle.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float minScale = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
        // A ratio above 1 means the image shrank below the frame on some side. For example,
        // 800x400 shown over a 960 frame gives 2.4, which scales it back to 1920x960 about the
        // frame centre.
        if (minScale > 1f) {
            matrix.postScale(minScale, minScale, frame.centerX(), frame.centerY());
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        float dx = 0;
        float dy = 0;
        // Since the image now spans the frame, at most one horizontal edge can leave a gap; the
        // shift closes it. The vertical check works the same way.
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    /**
     * 图片视图：换图后重新铺满裁剪框
     */
    private class ClipImageView extends ImageView {

        ClipImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            // Read before super replaces it, so the old and new sizes can be compared.
            Drawable old = getDrawable();
            super.setImageDrawable(drawable);
            // Glide's cross-fade swaps drawables of the same image; only a new size resets.
            if (old == null || drawable == null
                    || old.getIntrinsicWidth() != drawable.getIntrinsicWidth()
                    || old.getIntrinsicHeight() != drawable.getIntrinsicHeight()) {
                // Discards any pan or zoom the user made.
                resetMatrix();
            }
        }
    }

    /**
     * 裁剪框：框外半透明遮罩，框为白色边线
     */
    private class ClipBorderView extends View {
        /**
         * One paint is restyled on each draw, first as fill for the mask, then as stroke for the
         * border.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int borderWidth;

        ClipBorderView(Context context) {
            super(context);
            borderWidth = Utils.dipToPx(context, 1);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            // Translucent black covers the area outside the frame.
            paint.setColor(Color.parseColor("#aa000000"));
            canvas.drawRect(0, 0, getWidth(), frame.top, paint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
            // The side bands span only frame.top to frame.bottom, so they do not overlap the
            // full-width top and bottom bands.
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.WHITE);
            // The stroke is centred on the frame edge, half inside and half outside it.
            canvas.drawRect(frame, paint);
        }
    }
}
