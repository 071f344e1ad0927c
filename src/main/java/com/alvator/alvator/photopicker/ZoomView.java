/*
 * Shows an image whose matrix can be pinch-zoomed, double-tap-zoomed and dragged. Each global
 * layout pass calls fitImageToView, which resets the shared imageMatrix to a centered fit and
 * derives every zoom limit from fitScale. onTouchEvent feeds each event first to the double-tap
 * detector, which posts ZoomAnimator steps. Otherwise the event goes to the scale detector, whose
 * onScale callback scales the matrix, and onTouchEvent then handles dragging itself. The scaling
 * paths call clampToBounds to pull edges back over gaps, and captureBitmap renders the view and
 * crops a horizontal band from it.
 */
package com.alvator.alvator.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "ZoomView";
    /**
     * Taken from the fresh identity matrix in the constructor, so it holds 1.
     */
    private float baseScale = 0;
    private boolean firstLayout = true;
    /**
     * A reused buffer for reading the matrix, so getCurrentScale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    private final Matrix imageMatrix;
    private ScaleGestureDetector scaleDetector = null;
    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetector gestureDetector;


    private float maxTouchDistance;
    private float minTouchDistance;
    private float scaleThreshold;
    private int imageWidth;
    private int imageHeight;

    private float fitScale;
    private float maxScale;
    private float minScale;
    private float doubleTapScale;

    private int viewWidth;
    private int viewHeight;

    /**
     * Anchor of the current drag step, moved only after a move is applied, so moves below the
     * threshold add up.
     */
    private float downX, downY;
    private float moveX, moveY;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        imageMatrix = new Matrix();
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap cycles from fit to twice fit, then to four times fit, then back; for
                // example, a fitScale of 0.5 goes 0.5 → 1.0 → 2.0 → 0.5.
                if (getCurrentScale() < doubleTapScale) {
                    postDelayed(new ZoomAnimator(doubleTapScale, false), 10);
                } else if (getCurrentScale() < maxScale) {
                    postDelayed(new ZoomAnimator(maxScale, false), 10);
                } else {
                    postDelayed(new ZoomAnimator(fitScale, true), 10);
                }
                return true;
            }
        };

        // The MATRIX scale type is what lets setImageMatrix control how the drawable is drawn.
        this.setScaleType(ScaleType.MATRIX);
        this.baseScale = getCurrentScale();

        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        this.scaleDetector = new ScaleGestureDetector(context, this);

    }


    /**
     * Every postScale in this class uses the same factor on both axes, so the X scale entry is the
     * zoom level.
     */
    private float getCurrentScale() {
        this.imageMatrix.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    private void fitImageToView() {
        imageMatrix.reset();
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            // container view size
            viewWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
            viewHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();

            // For a 1080x1920 content area and a 2160x1080 image, widthScale is 0.5 and
            // heightScale about 1.78, so fitScale is 0.5, doubleTapScale 1.0, maxScale 2.0 and
            // minScale 0.25.
            float widthScale = 1.0f * viewWidth / imageWidth;
            float heightScale = 1.0f * viewHeight / imageHeight;

            fitScale = Math.min(widthScale, heightScale);

            doubleTapScale = fitScale * 2;
            maxScale = fitScale * 4;
            minScale = fitScale / 2;

            // move to center
            float deltaX = (viewWidth - imageWidth) / 2;
            float deltaY = (viewHeight - imageHeight) / 2;
            // The translation puts the image centre on the view centre and the scale then works
            // about that centre; with the example above the shift is (-540, 420).
            imageMatrix.postTranslate(deltaX, deltaY);
            imageMatrix.postScale(fitScale, fitScale, viewWidth / 2, viewHeight / 2);
            this.setImageMatrix(imageMatrix);
            firstLayout = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed on detach, so every layout pass while attached refits the
        // image and discards any zoom.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean isTouched=false;
        // A double tap consumed here skips the scale detector and the drag handling for that
        // event.
        if (gestureDetector.onTouchEvent(event)) {
            isTouched=true;
        } else {
            this.scaleDetector.onTouchEvent(event);
            int deltaX;
            int deltaY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    moveX = event.getX();
                    moveY = event.getY();

                    deltaX = (int) (moveX - downX);
                    deltaY = (int) (moveY - downY);

                    // Distance from the last anchor; under 10 px the event is swallowed without
                    // moving the anchor, so slow drags still build up until they pass the
                    // threshold.
                    double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                    // ignore tiny movements
                    if (distance < 10) {
                        return true;
                    }

                    // An exact float comparison; at the fit scale the matrix is rebuilt centered
                    // instead of being panned.
                    if (getCurrentScale() == fitScale) {
                        imageMatrix.reset();
                        // move to center
                        float dx = (viewWidth - imageWidth) / 2;
                        float dy = (viewHeight - imageHeight) / 2;
                        imageMatrix.postTranslate(dx, dy);
                        imageMatrix.postScale(fitScale, fitScale, viewWidth / 2, viewHeight / 2);
                        this.setImageMatrix(imageMatrix);
                        return super.onTouchEvent(event);
                    }

                    RectF bounds = getDrawableRectF();

                    // A rightward move is dropped when the left edge is already inside the view,
                    // and a leftward one when the right edge is; for example, bounds.left 20 with
                    // deltaX 15 gives 0.
                    deltaX = (deltaX > 0 && bounds.left > 0) ? 0 : deltaX;
                    deltaX = (deltaX < 0 && bounds.right < getWidth()) ? 0 : deltaX;


                    deltaY = (deltaY > 0 && bounds.bottom > getHeight() && bounds.top > 0) ? 0 : deltaY;
                    deltaY = (deltaY < 0 && bounds.top < 0 && bounds.bottom < getHeight()) ? 0 : deltaY;
                    // translate the image
                    imageMatrix.postTranslate(deltaX, deltaY);
                    this.setImageMatrix(imageMatrix);

                    // The current point becomes the new anchor, so each step translates only by
                    // the change since the previous step.
                    downX = moveX;
                    downY = moveY;
                }
                break;
                default:
                    break;
            }
            isTouched=true;
        }
        return isTouched;
    }


    /**
     * Runs shrinkOnce while the remaining count minus 5 stays positive; for sp 12 it shrinks at 12
     * and at 7, giving two shrinks.
     */
    private void shrinkSteps(int sp) {
        if (sp - 5 > 0) {
            shrinkOnce();
            shrinkSteps(sp - 5);
        }
    }

    private void shrinkOnce() {
        // Each step shrinks the image by 0.01% about the view centre and does nothing once the
        // scale is at or below 0.55.
        if (getCurrentScale() > 0.55f) {
            this.imageMatrix.postScale(0.9999f, 0.9999f, getWidth() / 2, getHeight() / 2);
            this.setImageMatrix(imageMatrix);
        }
    }

    @Override
    public void onGlobalLayout() {
        this.fitImageToView();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Only a zoom-in below maxScale or a zoom-out above fitScale passes the guard; returning
        // true tells the detector the factor was handled.
        float currentScale = getCurrentScale();
        float scaleFactor = detector.getScaleFactor();

        // no drawable or exceed max or min scale
        if (getDrawable() == null || !((currentScale < maxScale && scaleFactor > 1) ||
                (currentScale > fitScale && scaleFactor < 1))) {
            return true;
        }

        // The factor is clamped so the result stays in [fitScale, maxScale]; for example, a
        // current scale of 1.8 with factor 1.2 would give 2.16, so the factor becomes 2.0 / 1.8 ≈
        // 1.11.
        if (currentScale * scaleFactor < fitScale) {
            scaleFactor = fitScale / currentScale;
        }
        if (currentScale * scaleFactor > maxScale) {
            scaleFactor = maxScale / currentScale;
        }

        imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        // Clamping before setImageMatrix keeps a zoom-out about an off-centre focus from leaving a
        // visible gap at an edge.
        clampToBounds();
        this.setImageMatrix(imageMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Maps the drawable's intrinsic rectangle through the current matrix to get its on-screen
     * bounds; with no drawable the result is an empty rectangle at the origin.
     */
    private RectF getDrawableRectF() {
        Matrix matrix = imageMatrix;
        Drawable drawable = getDrawable();

        RectF rectF = new RectF();
        if (drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }

        return rectF;
    }

    /**
     * Zeroes a positive deltaX when the right edge reaches or passes the view width, and otherwise
     * zeroes a negative deltaX when the left edge is at or before 0.
     */
    private int clampHorizontal(RectF rectF, int deltaX) {
        if (rectF.right >= getWidth()) {
            deltaX = (deltaX > 0) ? 0 : deltaX;
        } else if (rectF.left <= 0) {
            deltaX = (deltaX < 0) ? 0 : deltaX;
        }
        return deltaX;
    }

    /**
     * The same rule vertically, checking the bottom against the height first and then the top
     * against 0.
     */
    private int clampVertical(RectF rectF, int deltaY) {
        if (rectF.bottom >= getHeight()) {
            deltaY = (deltaY > 0) ? 0 : deltaY;
        } else if (rectF.top <= 0) {
            deltaY = (deltaY < 0) ? 0 : deltaY;
        }

        return deltaY;
    }

    private void clampToBounds() {
        float deltaX = 0, deltaY = 0;
        RectF rect = getDrawableRectF();
        int imgViewWidth = getWidth();
        int imgViewHeight = getHeight();
        // An axis is corrected only where the image covers the content area, with 0.01 absorbing
        // float rounding; for a 1000 px content width with no padding and bounds 50..1250, deltaX
        // is -50. If both edges show a gap, the right-edge shift wins.
        if ((rect.width() + 0.01) >= (imgViewWidth - getPaddingRight() - getPaddingLeft())) {
            if (rect.left > getPaddingLeft()) {
                deltaX = -rect.left + getPaddingLeft();
            }
            if (rect.right < imgViewWidth - getPaddingRight()) {
                deltaX = imgViewWidth - getPaddingRight() - rect.right;
            }
        }
        if ((rect.height() + 0.01) >= (imgViewHeight - getPaddingTop() - getPaddingBottom())) {
            if (rect.top > getPaddingTop()) {
                deltaY = -rect.top + getPaddingTop();
            }
            if (rect.bottom < imgViewHeight - getPaddingBottom()) {
                deltaY = imgViewHeight - getPaddingBottom() - rect.bottom;
            }

        }
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Runs on the view's message queue and re-posts itself every 16 ms, scaling about the view
     * centre by a fixed step each time.
     */
    private class ZoomAnimator implements Runnable {
        private float targetScale;
        private boolean zoomOut = false;
        private final float stepUp = 1.06f;
        private final float stepDown = 0.5f;

        private float stepFactor;

        public ZoomAnimator(float targetScale, boolean zoomOut) {
            this.targetScale = targetScale;
            this.zoomOut = zoomOut;
            // zoom in
            if (getCurrentScale() < targetScale) {
                stepFactor = stepUp;
            } else {
                stepFactor = stepDown;
            }
        }


        @Override
        public void run() {
            imageMatrix.postScale(stepFactor, stepFactor, getWidth() / 2, getHeight() / 2);
            clampToBounds();
            setImageMatrix(imageMatrix);

            float scale = getCurrentScale();
            // Going from 1.0 toward 2.0 takes 12 steps (1.06^12 ≈ 2.012), after which the factor
            // 2.0 / 2.012 lands on the target; a 0.5 step toward a lower target ends after one
            // step, because the scale is no longer below the target.
            if ((stepFactor > 1 && scale < targetScale) ||
                    (stepFactor < 1 && scale < targetScale)) {
                postDelayed(this, 16);
            } else {
                // correct to the exact target scale
                float factor = targetScale / scale;
                imageMatrix.postScale(factor, factor, getWidth() / 2, getHeight() / 2);
                clampToBounds();
                setImageMatrix(imageMatrix);
            }
        }
    }


    public Bitmap captureBitmap() {
        // Sized to the whole view including padding, and draw renders the current matrix state
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        //利用bitmap生成画布
        Canvas canvas = null;

        //把view绘制到画布上
        Bitmap result = null;
        if (bitmap != null) {
            // For example, a 720x1000 view with 20 px side padding yields a 680x600 crop at x 20,
            // y 200, while a 400-tall view yields y 0 and a height of 400.
            canvas = new Canvas(bitmap);
            this.draw(canvas);
            // A band of up to 600 px around the middle, inside the left and right padding.
            result = Bitmap.createBitmap(bitmap, super.getPaddingLeft(), Math.max(0, (this.getHeight() / 2) - 300),
                    this.getWidth() - super.getPaddingLeft() - super.getPaddingRight(), Math.min(600, this.getHeight()));
        }

        return result;
    }

}
